/*
 * A drawing view that repeats each touch point around the view center as pointCount rotated
 * copies, plus a mirrored copy of each when mirror is on. It paints short segments into an
 * off-screen bitmap, which is drawn over a background color and a gridline bitmap. Touch events
 * add points through addCirclePoints, and onDraw draws dots at the newest points and calls
 * drawStrokes. Lifting the finger runs onStrokeEnd, which saves the bitmap on a new thread into an
 * UndoManager cache entry and clears the points. undo and restoreFromFile paint the last cached
 * file back into the bitmap, and setCacheFiles schedules that restore for the next onDraw.
 */
package ee.drarelio.colortouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import ee.drarelio.colortouch.util.AppUtils;
import ee.drarelio.colortouch.util.Settings;
import ee.drarelio.colortouch.util.UndoEntry;
import ee.drarelio.colortouch.util.UndoFileCache;
import ee.drarelio.colortouch.util.UndoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class CanvasView extends View {

    private float viewWidth;
    private float viewHeight;

    private int pointCount = 0;
    private boolean mirror = true;

    private Paint linePaint;
    private Paint bitmapPaint;
    private Paint dotPaint;
    private Paint gridPaint;
    private Paint fillPaint;
    private Paint textPaint;

    Bitmap bitmap;
    Bitmap gridBitmap;

    Canvas drawCanvas;
    Canvas gridCanvas;

    private float touchX = -1;
    private float touchY = -1;
    /**
     * One list per symmetric copy: pointCount lists, or twice that when mirror is on. The first
     * pointCount lists hold rotations and the rest hold their mirror images.
     */
    public ArrayList<ArrayList<GridPoint>> pointLists;
    Settings settings;

    GridPoint prevPoint;
    GridPoint lastPoint;

    Path path = new Path();

    /**
     * Each step above 0 halves the grid spacing; see getGridStep.
     */
    int gridLineMode = 0; // 0 - no gridlines
    int backgroundColor;
    int lineColor;
    /**
     * Counts saves still running on background threads. isSaveIdle reports 0 as idle.
     */
    AtomicInteger savingCounter = new AtomicInteger();
    long drawStartTime;
    long drawEndTime;

    boolean drawing = false;
    boolean initialized = false;

    private boolean connectedLines;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);

        settings = new Settings(context);

        lineColor = Color.parseColor("#ece3de");
        resetPaint();

        bitmapPaint = new Paint();

        dotPaint = new Paint();
        dotPaint.setColor(Color.GRAY);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(25);
        textPaint.setTextAlign(Paint.Align.CENTER);

        gridPaint = new Paint();
        gridPaint.setAlpha(128);

        // These settings are read before resetPoints because they decide how many point lists are
        // created.
        pointCount = settings.getInt("points");
        mirror = settings.getBoolean("mirror");
        connectedLines = settings.getBoolean("connected_lines");



        history = new UndoManager(getContext());
        resetPoints();
    }

    private void drawDot(Canvas canvas, int x, int y, int r) {
        canvas.drawCircle(x, y, r, dotPaint);
    }

    private void resetPaint() {
        Log.v("CanvasView", "Resetting default paint!");
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(2);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
    }

    private void resetPoints() {
        pointLists = new ArrayList<ArrayList<GridPoint>>();
        path = new Path();

        // For example, pointCount 6 with mirror on gives 12 lists.
        for (int i = 0;i < (mirror ? pointCount * 2 : pointCount); i++) {
            pointLists.add(new ArrayList<GridPoint>());
        }
    }

    private void redrawAll() {
        getGridStep();

        drawGridlines();
    }

    /**
     * Sizes come from onSizeChanged. Bitmap.createBitmap throws on a zero width or height, so this
     * must run after layout, which is why onDraw calls it.
     */
    private void allocateBitmaps() {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.v("CanvasView", "Allocating bitmap!");
            bitmap = Bitmap.createBitmap((int)viewWidth, (int)viewHeight, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(bitmap);
        }
        if (gridBitmap == null || gridBitmap.isRecycled()) {
            Log.v("CanvasView", "Allocating gridline bitmap!");
            gridBitmap = Bitmap.createBitmap((int)viewWidth, (int)viewHeight, Bitmap.Config.ARGB_8888);
            gridCanvas = new Canvas(gridBitmap);
        }
    }


    private void clearDrawCanvas() {
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * The shorter view side is halved once per gridLineMode step. For example, 1080x1920 with mode
     * 2 gives 1080 / 2 / 2 = 270.
     */
    private float getGridStep() {
        float gridSize;

        if (viewWidth > viewHeight) {
            gridSize = viewHeight;
        } else {
            gridSize = viewWidth;
        }

        for (int i = 0; i < gridLineMode; i++) {
            gridSize /= 2;
        }

        return gridSize;
    }

    public void drawStrokes() {
        // Each addCirclePoints call adds one point to every list, so the size of list 0 stands for
        // all lists.
        int strokePointCount = pointLists.get(0).size();

        if (strokePointCount < 2) return;
        if (drawing) return;

        drawing = true;

        // Each list draws one segment from its second-to-last point to its last point. The control
        // point is their integer midpoint, so the curve follows the straight line between them.
        for (int j = 0; j < pointLists.size(); j++) {
            prevPoint = pointLists.get(j).get(pointLists.get(j).size() - 2);
            lastPoint = pointLists.get(j).get(pointLists.get(j).size() - 1);

            path.reset();
            path.moveTo(prevPoint.col, prevPoint.row);
            path.quadTo((prevPoint.col + lastPoint.col) / 2, (prevPoint.row + lastPoint.row) / 2, lastPoint.col, lastPoint.row);
            drawCanvas.drawPath(path, linePaint);
            drawing = false;
        }

        if (connectedLines) {
            for (int i = 0; i < pointLists.size(); i++) {
                //Draw lines between the points
                for (int j = 0; j < pointLists.get(i).size(); j++) {
                    // Each point of the list is compared with its newest point. Below a squared
                    // distance of 1000, a line is drawn with 20% trimmed from each end. For
                    // example, dx=20 and dy=10 give 500, so the line runs from newest+(4,2) to
                    // point-(4,2).
                    int dx = pointLists.get(i).get(j).col - pointLists.get(i).get(pointLists.get(i).size() - 1).col;
                    int dy = pointLists.get(i).get(j).row - pointLists.get(i).get(pointLists.get(i).size() - 1).row;
                    int dist = (dx * dx) + (dy * dy);

                    // If squared distance between 2 dots is less than 1000
                    if (dist < 1000) {
                        drawCanvas.drawLine(
                                (int) (pointLists.get(i).get(pointLists.get(i).size() - 1).col + (dx * 0.2)), // X1
                                (int) (pointLists.get(i).get(pointLists.get(i).size() - 1).row + (dy * 0.2)), // Y1
                                (int) (pointLists.get(i).get(j).col - (dx * 0.2)), // X2
                                (int) (pointLists.get(i).get(j).row - (dy * 0.2)), // Y2
                                linePaint);
                    }
                }
            }
        }
    }

    /**
     * atan2(-dX, -dY) is the touch angle measured with sin on x and cos on y, so i=0 reproduces
     * the touch itself. With pointCount 4 and a touch 100 px right of center, the points land
     * right, above, left and below. The mirrored copies negate only the x offset.
     */
    public void addCirclePoints() {
        int centerX = (int) viewWidth / 2;
        int centerY = (int) viewHeight / 2;

        int dX = (int) (centerX - touchX);
        int dY = (int) (centerY - touchY);

        double initial_angle = Math.atan2(-dX, -dY);
        double dist = Math.sqrt(dX * dX + dY * dY);
        double angle_inc = (Math.PI * 2d) / pointCount;

        double angle;

        for (int i = 0; i < pointCount; i++) {
            angle = initial_angle + (i * angle_inc);

            pointLists.get(i).add(new GridPoint((int) (centerX + (dist * Math.sin(angle))), (int) (centerY + dist * Math.cos(angle))));
            if (mirror) {
                pointLists.get(pointCount + i).add(new GridPoint((int) (centerX - (dist * Math.sin(angle))), (int) (centerY + dist * Math.cos(angle))));
            }
        }
    }

    /**
     * The save thread copies whatever the bitmap holds when it runs. Clearing the lists at once
     * means the next stroke does not join onto this one.
     */
    public void onStrokeEnd() {
        //Save on end
        Thread tSave = new Thread(new Runnable() {
            @Override
            public void run() {
                saveTempFile();
            }
        });
        tSave.start();  // spawn thread

        for (int i = 0; i < pointLists.size(); i++) {
           // All lists are emptied, so onDraw falls back to its fewer-than-two-points path.
           pointLists.get(i).clear();
        }
    }

    public void clearCanvas() {
        // Clears the drawing, then empties the undo entries and their cache files, so undo has
        // nothing left to restore.
        clearDrawCanvas();
        history.resetEntries();
        history.clearCacheFiles();
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        invalidate();
    }

    /**
     * The counter goes up before the save and down after it. A failure is logged and skips adding
     * the entry, and the counter is still decremented.
     */
    public void saveTempFile() {
        savingCounter.incrementAndGet();

        try {
            UndoFileCache undoCacheFile = new UndoFileCache(getContext());
            undoCacheFile.saveBitmapToCache(bitmap);
            history.addEntry(new Date(), undoCacheFile.getCacheFile());
        } catch (Exception e) {
            Log.v("CanvasView", "saveTempFile error: " + e.getMessage());
        }
        savingCounter.decrementAndGet();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Down and move both record the position and add one point per list. After a down there is
        // only one point, so drawing starts on the first move.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
            addCirclePoints();
        }

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            touchX = event.getX();
            touchY = event.getY();
            addCirclePoints();
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onStrokeEnd();
        }

        // Every event is consumed and triggers a redraw.
        invalidate();
        return true;
    }

    /**
     * Returns false when there are no entries, the last file is missing or removal fails. On
     * success the newest entry is dropped and the canvas is repainted from the entry that is now
     * last.
     */
    public boolean undo() {
        if (history.entries.size() == 0) {
            Log.v("CanvasView", "Undo faile pole!");
        } else {
            boolean isExists = history.getLastFile().exists();
            if (!isExists) {
                Log.v("CanvasView", "Undo faili ei eksisteeri!");
            } else {
                if (!history.removeLastEntry()) return false;
                clearDrawCanvas();
                restoreFromFile();
                return true;
            }
        }
        return false;
    }

    public void restoreFromFile() {
        boolean isExists;

        // Empty history means nothing to restore, so the canvas is cleared and the status is set
        // back to OK.
        if (history.entries.size() == 0) {
            history.setStatus("OK");
            clearCanvas();
            return;
        }

        isExists = history.getLastFile().exists();
        if (!isExists) {
            Log.v("CanvasView", "Undo faili ei eksisteeri!");
        } else {
            File file = history.getLastFile();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            Bitmap mutableBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrix = new Matrix();
            Bitmap rotatedBitmap = null;

            // When the saved image and the view differ in orientation (portrait against
            // landscape), the image is rotated -90 degrees before it is drawn at the origin.
            if (viewHeight > viewWidth && mutableBitmap.getWidth() > mutableBitmap.getHeight()) {
                // Rotate restored picture as the orientation changed
                matrix.postRotate(-90);
                rotatedBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight(), matrix, true);
                drawCanvas.drawBitmap(rotatedBitmap, 0, 0, new Paint());
            } else if (viewWidth > viewHeight && mutableBitmap.getHeight() > mutableBitmap.getWidth()) {
                // Rotate restored picture as the orientation changed
                matrix.postRotate(-90);
                rotatedBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight(), matrix, true);
                drawCanvas.drawBitmap(rotatedBitmap, 0, 0, new Paint());
            } else {
                drawCanvas.drawBitmap(mutableBitmap, 0, 0, new Paint());
            }

            // All temporary bitmaps are released after drawing. The drawing bitmap keeps the
            // pixels.
            bm.recycle();
            mutableBitmap.recycle();

            if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                rotatedBitmap.recycle();
            }

            history.setStatus("OK");
            invalidate();
        }
    }

    public boolean isSaveIdle() {
        return savingCounter.get() == 0;
    }

    public ArrayList<UndoEntry> getCacheFiles() {
        return history.getEntries();
    }

    public int getDrawMode() { Log.v("CanvasView", "Draw mode is " + drawMode); return drawMode; }

    public int getLineWidth() {
        return Math.round(linePaint.getStrokeWidth());
    }

    public void resetDrawParams() {
        resetPaint();
        Log.v("CanvasView", "resetDrawParams!");

        // Mode 0 blends strokes with SCREEN at half alpha and width 2. Other modes keep the
        // defaults from resetPaint.
        if (drawMode == 0) {
            linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            linePaint.setAlpha(128);
            linePaint.setStrokeWidth(2);
        }
    }

    public void drawGridlines() {
        Log.v("CanvasView", "Drawing gridlines!");
        if (gridCanvas == null) {
            Log.e("CanvasView", "Gridline canvas on null! ");
            return;
        }
        gridCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // In mode 0 the gridline bitmap is left cleared, so no lines show.
        if (gridLineMode == 0) return;

        float gridStep = getGridStep();
        Log.v("CanvasView", "step: " + gridStep);

        Paint gridLine = new Paint();
        gridLine.setColor(AppUtils.contrastingColor(backgroundColor));

        gridCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Lines go outward from the center in both directions, and i=0 draws the center line
        // twice. For example, a width of 1080 with a step of 270 gives x = 540, 270 and 810.
        for (int i = 0; i < viewWidth / 2 / gridStep; i++) {
            gridCanvas.drawLine(viewWidth / 2 - (i * gridStep), 0, viewWidth / 2 - (i * gridStep), viewHeight, gridLine);
            gridCanvas.drawLine(viewWidth / 2 + (i * gridStep), 0, viewWidth / 2 + (i * gridStep), viewHeight, gridLine);
        }

        for (int i = 0; i < viewHeight / 2 / gridStep; i++) {
            gridCanvas.drawLine(0, viewHeight / 2 - (i * gridStep), viewWidth, viewHeight / 2 - (i * gridStep), gridLine);
            gridCanvas.drawLine(0, viewHeight / 2 + (i * gridStep), viewWidth, viewHeight / 2 + (i * gridStep), gridLine);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStartTime = System.currentTimeMillis();

        allocateBitmaps();

        // Runs on the first draw only, after the bitmaps exist; before that drawGridlines returns
        // early because gridCanvas is null.
        if (!initialized) {
            redrawAll();
            initialized = true;
        }

        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(gridBitmap, 0, 0, gridPaint);

        // setCacheFiles sets redraw. The status changes to working before the restore so the
        // restore runs once, and restoreFromFile sets it to OK.
        if (history.getStatus() == "redraw") {
            history.setStatus("working");
            restoreFromFile();
        }

        // With fewer than two points only the stroke bitmap is drawn and invalidate is skipped, so
        // redrawing stops until the next touch.
        if (pointLists.get(0).size() < 2) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            return;
        }

        // The dots go on the screen canvas, not into the bitmap, so they are never saved.
        for (int i = 0; i < pointLists.size(); i++) {
            GridPoint lp = pointLists.get(i).get(pointLists.get(i).size() - 1);
            drawDot(canvas, lp.col, lp.row, 10);
        }
        drawStrokes();

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        drawEndTime = System.currentTimeMillis();

        //Onscreen debug information
        canvas.drawText("FPS: " + (drawEndTime - drawStartTime) + ", points: " + pointLists.get(0).size(), 10, canvas.getHeight() - 20, dotPaint);
        // Calling invalidate inside onDraw keeps frames coming while a stroke is in progress.
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Only the size is stored here; existing bitmaps are not reallocated.
            viewWidth = w;
            viewHeight = h;
    }

    // Public methods
    public void setBGColor(String color) {
        Log.v("CanvasView", "set BG color to: " + color);
        // Color.parseColor throws on an unknown string. Gridlines take the contrasting color only
        // on their next redraw.
        backgroundColor = Color.parseColor(color);
    }

    public void setCacheFiles(ArrayList<UndoEntry> f) {
        // The entries are replaced and the status is set so the next onDraw restores the last one.
        history.setEntries(f);
        history.setStatus("redraw");
    }

    public void setColor(String color) {
        Log.v("CanvasView", "set color to: " + color);
        lineColor = Color.parseColor(color);
        // lineColor is kept so that resetPaint reapplies it. Stroke width is not kept.
        linePaint.setColor(lineColor);
    }

    public void setDrawMode(int mode) {
        drawMode = mode;
        Log.v("CanvasView", "draw mode set to " + drawMode);
    }

    public void setGridLineMode(int mode) {
        gridLineMode = mode;
        drawGridlines();
    }

    public void setLineWidth(float w) {
        linePaint.setStrokeWidth(w);
        Log.v("CanvasView", "Setting line width to " + w);
    }

    public void setNumberOfPoints(int n) {
        pointCount = n;
        // The lists are rebuilt for the new count, and any points of the current stroke are
        // dropped.
        resetPoints();
    }

    public void toggleConnectedLines() {
        connectedLines =! connectedLines;
        // Saved under the same key the constructor reads through Settings.
        AppUtils.setBoolean(getContext(), "connected_lines", connectedLines);
    }

    public void toggleMirror() {
        mirror =! mirror;
        // The number of lists depends on mirror, so they are rebuilt.
        resetPoints();
        AppUtils.setBoolean(getContext(), "mirror", mirror);
    }


    /**
     * Created in the constructor and used for every save, undo and restore.
     */
    UndoManager history;
    /**
     * Read by resetDrawParams; only 0 changes the paint.
     */
    int drawMode;
}
