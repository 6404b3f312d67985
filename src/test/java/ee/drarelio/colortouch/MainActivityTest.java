/*
 * End-to-end tests of the drawing screen. start brings MainActivity through setup, while menu and
 * choose click items and dialog list entries through Robolectric shadows. touch and stroke feed
 * MotionEvents to the CanvasView and render a frame after each one, so the canvas updates as it
 * would between frames on a device. Points are placed with at, by angle and radius around the
 * canvas centre. Results are read either from the stroke layer canvas.bitmap (alpha, drawn) or
 * from a full render of the view (screen). Stored values are checked through fresh Settings
 * objects.
 */
package ee.drarelio.colortouch;

import static com.telmevio.dialog.ColorPickerBuilderTest.find;
import static com.telmevio.dialog.ColorPickerBuilderTest.hue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.color.picker.ColorPickerView;
import com.color.picker.slider.HueSlider;

import ee.drarelio.colortouch.util.AppUtils;
import ee.drarelio.colortouch.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private CanvasView canvas;

    private void start() {
        // setup runs create, start, resume and makes the activity visible; idling afterwards lets
        // posted layout work finish before the canvas is measured.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The canvas is fetched again on each start because a second start builds a new activity.
        canvas = controller.get().findViewById(R.id.canvas);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Settings settings() {
        // A new Settings on each call reads what is stored now, not what an earlier instance held.
        return new Settings(controller.get());
    }

    private void menu(int id) {
        shadowOf(controller.get()).clickMenuItem(id);
        idle();
    }

    /** Picks the entry at index from the list that the menu item opens. */
    private void choose(int id, int index) {
        menu(id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, 0);
        idle();
    }

    private Bitmap screen() {
        // Draws the whole view (background, grid and strokes) into a new bitmap; touch calls this
        // after each event so every point gets its own frame.
        Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shot));
        return shot;
    }

    /** r px out from the canvas centre at the angle (degrees, y down), then side px across. */
    private float[] at(double degrees, double r, double side) {
        // Example: at(90, 100, 0) gives (w/2, h/2 + 100) because y grows downward, and at(0, 100,
        // 6) is 6 px below the point 100 px right of the centre.
        double a = Math.toRadians(degrees);
        return new float[]{(float) (canvas.getWidth() / 2 + r * Math.cos(a) - side * Math.sin(a)),
                (float) (canvas.getHeight() / 2 + r * Math.sin(a) + side * Math.cos(a))};
    }

    private void touch(int action, float[] p) {
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
        screen();
    }

    /** Touches the points one frame each, lifts, and waits for the stroke's undo save. */
    private void stroke(float[]... points) throws InterruptedException {
        // The number of undo entries before the stroke, so the wait below can tell when this
        // stroke's entry arrives.
        int saved = canvas.getCacheFiles().size();
        for (int i = 0; i < points.length; i++) {
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, points[i]);
        }
        // The lift happens at the last point, so no new position is added.
        touch(MotionEvent.ACTION_UP, points[points.length - 1]);
        // Polls for up to 500 times 10 ms, about 5 s, until a new undo entry appears; if none
        // appears, the loop just ends and the test goes on.
        for (int i = 0; i < 500 && canvas.getCacheFiles().size() == saved; i++) {
            Thread.sleep(10);
        }
    }

    /** A stroke along the ray at the angle, from 90 to 110 px out. */
    private void stroke(double degrees) throws InterruptedException {
        // Three points 90, 100 and 110 px out, so drawn(degrees), which probes 100 px, hits the
        // middle of the stroke.
        stroke(at(degrees, 90, 0), at(degrees, 100, 0), at(degrees, 110, 0));
    }

    /** The largest alpha on the stroke layer within 2 px of x, y. */
    private int alpha(float x, float y) {
        int max = 0;
        // A 5 by 5 px window absorbs antialiasing and the rounding of float positions; the points
        // used stay well inside the bitmap, so getPixel does not go out of range.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                // canvas.bitmap holds only strokes over a transparent ground, so an alpha of 0
                // means nothing was drawn there.
                max = Math.max(max, Color.alpha(canvas.bitmap.getPixel((int) x + dx, (int) y + dy)));
            }
        }
        return max;
    }

    private int alpha(float[] p) {
        return alpha(p[0], p[1]);
    }

    /** Whether a stroke is drawn at the angle, 100 px out. */
    private boolean drawn(double degrees) {
        return alpha(at(degrees, 100, 0)) > 0;
    }

    private static void press(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void strokeIsRepeatedRoundTheCentreAndMirroredWithDotsWhileDrawing() throws Exception {
        start();
        touch(MotionEvent.ACTION_DOWN, at(10, 90, 0));
        touch(MotionEvent.ACTION_MOVE, at(10, 100, 0));
        // A point 6 px beyond the finger at 100 px; while the finger is down the frame shows grey
        // there, and after lifting it must not.
        float[] dot = at(10, 106, 0);
        assertEquals(Color.GRAY, screen().getPixel((int) dot[0], (int) dot[1]));
        touch(MotionEvent.ACTION_UP, at(10, 100, 0));
        // The default of six points puts copies every 60 degrees, and mirroring adds copies at -10
        // + 60k; for k = 1 that is 70 and 50, while 30 falls between them and stays empty.
        for (int k = 0; k < 6; k++) {
            assertTrue(drawn(10 + 60 * k));
            assertTrue(drawn(-10 + 60 * k));
        }
        assertFalse(drawn(30));
        assertNotEquals(Color.GRAY, screen().getPixel((int) dot[0], (int) dot[1]));
    }

    @Test
    public void connectedLinesJoinNearbyPointsUntilToggledOff() throws Exception {
        start();
        // The path bends 25 px off the ray, so ink on the ray itself at 115 px shows that the
        // outer points were joined.
        stroke(at(0, 100, 0), at(0, 115, 25), at(0, 130, 0));
        assertTrue(alpha(at(0, 115, 0)) > 0);
        // Connected lines start on; one toggle stores false and stops the joining.
        menu(R.id.connected_lines);
        assertFalse(settings().getBoolean("connected_lines"));
        stroke(at(30, 100, 0), at(30, 115, 25), at(30, 130, 0));
        assertEquals(0, alpha(at(30, 115, 0)));
    }

    @Test
    public void mirrorToggledOffDrawsOnlyTheRotatedCopies() throws Exception {
        start();
        menu(R.id.mirror);
        assertFalse(settings().getBoolean("mirror"));
        stroke(10);
        // With mirroring off, the 60-degree copy at 70 still appears, but the mirrored one at 50
        // does not.
        assertTrue(drawn(70));
        assertFalse(drawn(50));
    }

    @Test
    public void chosenNumberOfPointsIsStoredAndDrawn() throws Exception {
        start();
        // Index 2 of "2", "3", "4"... is "4"; four points put copies at 10, 100, 190 and 280, and
        // 70 would appear only with six.
        choose(R.id.points, 2);
        assertEquals(4, settings().getInt("points"));
        stroke(10);
        assertTrue(drawn(100));
        assertFalse(drawn(70));
    }

    @Test
    public void undoBringsBackTheDrawingBeforeTheLastStroke() throws Exception {
        start();
        // Undo on an empty history comes first and must not throw; after two strokes one undo
        // leaves the first stroke and one cache entry.
        menu(R.id.undo);
        stroke(10);
        stroke(40);
        menu(R.id.undo);
        // A frame is drawn before the stroke layer is checked.
        screen();
        assertTrue(drawn(10));
        assertFalse(drawn(40));
        assertEquals(1, canvas.getCacheFiles().size());
    }

    @Test
    public void clearEmptiesTheCanvasTheHistoryAndTheCacheFiles() throws Exception {
        start();
        stroke(10);
        menu(R.id.clear);
        assertFalse(drawn(10));
        assertTrue(canvas.getCacheFiles().isEmpty());
        // Counts files in the cache directory whose names carry the undo prefix that
        // UndoManagerTest also uses.
        assertEquals(0, controller.get().getCacheDir().list((dir, name) -> name.startsWith("undoCacheFile_")).length);
    }

    @Test
    public void saveWritesThePngRegistersItAndNamesItUnlessStorageIsNotMounted() throws Exception {
        // Storage must read as mounted before the save; the image is expected in ColorTouch under
        // external storage, registered through the MediaStore DATA column and announced in a
        // toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        stroke(10);
        menu(R.id.save);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "ColorTouch").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        ContentValues values = shadowOf(controller.get().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(saved[0].getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Image saved as: " + saved[0].getName(), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // With storage unmounted, the same menu item must only report an error in the toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        menu(R.id.save);
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("Error: External storage NOT writable"));
    }

    /** Opens the picker from the menu, checks it starts on the colour given, presses, then OK. */
    private int pick(int id, int current, float x, float y) {
        menu(id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        assertEquals(current, picker.getSelectedColor());
        HueSlider lightness = find(dialog.getWindow().getDecorView(), HueSlider.class);
        // The slider is pressed at its right end before the wheel; the background test, which
        // expects white from the wheel centre, relies on this leaving lightness at full.
        press(lightness, lightness.getWidth(), 0);
        // x and y are fractions of the picker size; (0.8, 0.5) is right of centre, giving hue 0,
        // and (0.5, 0.5) is the centre, giving no saturation.
        press(picker, picker.getWidth() * x, picker.getHeight() * y);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return picker.getSelectedColor();
    }

    @Test
    public void lineColourPickedIsStoredAndDrawn() throws Exception {
        start();
        int picked = pick(R.id.line_color, canvas.lineColor, 0.8f, 0.5f);
        assertEquals(AppUtils.colorToHex(picked, false), settings().getString("color"));
        stroke(10);
        float[] p = at(10, 100, 0);
        // The stroke pixel must have the red hue picked, within 1 degree.
        assertEquals(0, hue(canvas.bitmap.getPixel((int) p[0], (int) p[1])), 1);
    }

    @Test
    public void backgroundColourPickedIsStoredShownAndTheGridContrastsWithIt() throws Exception {
        start();
        // Grid mode 1 is chosen first so there are grid lines to compare with the new background.
        choose(R.id.grid_lines, 1);
        int picked = pick(R.id.bg_color, Color.BLACK, 0.5f, 0.5f);
        assertEquals(Color.WHITE, picked);
        assertEquals("#ffffff", settings().getString("bg_color"));
        Bitmap shot = screen();
        // (90, 50) shows bare background, while the centre column carries a grid line whose red
        // stays below 200 on white, so the grid stays visible.
        assertEquals(Color.WHITE, shot.getPixel(90, 50));
        assertTrue(Color.red(shot.getPixel(canvas.getWidth() / 2, 50)) < 200);
    }

    @Test
    public void gridLinesChosenAreStoredAndDrawn() {
        start();
        // With grid mode 0 the centre column is plain black background.
        assertEquals(Color.BLACK, screen().getPixel(canvas.getWidth() / 2, 50));
        choose(R.id.grid_lines, 1);
        assertEquals(1, settings().getInt("draw_gridline_mode"));
        assertNotEquals(Color.BLACK, screen().getPixel(canvas.getWidth() / 2, 50));
    }

    @Test
    public void lineWidthChosenIsStoredAndDrawn() throws Exception {
        start();
        // Index 4 is "16"; a point 6 px to the side of the stroke is inked only by a line that
        // wide.
        choose(R.id.line_width, 4);
        assertEquals(16, settings().getInt("line_width"));
        stroke(10);
        assertTrue(alpha(at(10, 100, 6)) > 0);
    }

    @Test
    public void drawModeChosenIsStoredAndDrawsPlainInsteadOfGlow() throws Exception {
        start();
        stroke(30);
        // The default mode leaves the stroke centre partly transparent, while mode 1 must make it
        // fully opaque.
        assertTrue(alpha(at(30, 100, 0)) < 255);
        choose(R.id.draw_mode, 1);
        assertEquals(1, settings().getInt("draw_mode"));
        stroke(0);
        assertEquals(255, alpha(at(0, 100, 0)));
    }

    @Test
    public void drawingSurvivesRotation() throws Exception {
        start();
        stroke(10);
        float[] p = at(10, 100, 0);
        int portraitWidth = canvas.getWidth();
        // "+land" turns the screen; recreate saves instance state and runs onCreate again with
        // that bundle.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        idle();
        canvas = controller.get().findViewById(R.id.canvas);
        screen();
        assertTrue(canvas.getWidth() > canvas.getHeight());
        // The drawing turns with the screen, so the portrait point (x, y) is looked up at (y,
        // portraitWidth - x).
        assertTrue(alpha(p[1], portraitWidth - p[0]) > 0);
    }

    @Test
    public void startAppliesStoredSettingsAndFirstTakesARandomColour() throws Exception {
        start();
        String[] colours = controller.get().getResources().getStringArray(R.array.randomColorArray);
        // On the first start nothing is stored, so the line colour must be one of
        // randomColorArray.
        assertTrue(Arrays.stream(colours).anyMatch(c -> Color.parseColor(c) == canvas.lineColor));

        // Settings are stored as strings, then a second start builds a new activity that reads
        // them.
        AppUtils.setString(controller.get(), "color", "#ff0000");
        AppUtils.setString(controller.get(), "bg_color", "#0000ff");
        AppUtils.setString(controller.get(), "draw_mode", "1");
        AppUtils.setString(controller.get(), "line_width", "8");
        AppUtils.setString(controller.get(), "draw_gridline_mode", "1");
        start();
        Bitmap shot = screen();
        assertEquals(Color.BLUE, shot.getPixel(90, 50));
        assertNotEquals(Color.BLUE, shot.getPixel(canvas.getWidth() / 2, 50));
        stroke(0);
        float[] p = at(0, 100, 3);
        // Width 8 puts a point 3 px off the centre line inside the stroke, and plain mode makes it
        // exactly the stored red.
        assertEquals(Color.RED, canvas.bitmap.getPixel((int) p[0], (int) p[1]));
    }
}
