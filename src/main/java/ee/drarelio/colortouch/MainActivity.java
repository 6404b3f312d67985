/*
 * Hosts a CanvasView and keeps it in step with the stored settings. onCreate applies every stored
 * setting through applySettings. Undo, clear, save, mirror and connected lines act on the canvas
 * directly, while colour and list items open a dialog that writes a string under a key through
 * AppUtils.setString and then calls applySettings again. The undo cache entries go into the
 * instance-state bundle under "cacheFiles" and are handed back to the canvas when the activity is
 * recreated, so the drawing history survives a rotation. applySettings does not set the number of
 * points; only a list choice pushes it to the canvas.
 */
package ee.drarelio.colortouch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.telmevio.dialog.ColorPickerBuilder;
import com.telmevio.dialog.ColorSelectedListener;

import ee.drarelio.colortouch.util.AppUtils;
import ee.drarelio.colortouch.util.ImageSaver;
import ee.drarelio.colortouch.util.Settings;
import ee.drarelio.colortouch.util.UndoEntry;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private CanvasView canvasView;
    /**
     * One instance, so that the random first-start colour stays the same until one is stored.
     */
    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        canvasView = findViewById(R.id.canvas);
        settings = new Settings(this);
        applySettings();
        // A null bundle means a fresh start with no history to restore; the unchecked cast expects
        // the ArrayList that onSaveInstanceState stored under the same key.
        if (savedInstanceState != null) {
            canvasView.setCacheFiles((ArrayList<UndoEntry>) savedInstanceState.getSerializable("cacheFiles"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable needs a Serializable value, so the list from getCacheFiles and its
        // UndoEntry items must be serializable for this to be restored in onCreate.
        outState.putSerializable("cacheFiles", canvasView.getCacheFiles());
    }

    /**
     * Width goes after resetDrawParams, which resets it.
     */
    private void applySettings() {
        canvasView.setColor(settings.getString("color"));
        canvasView.setBGColor(settings.getString("bg_color"));
        canvasView.setDrawMode(settings.getInt("draw_mode"));
        canvasView.resetDrawParams();
        canvasView.setLineWidth(settings.getInt("line_width"));
        canvasView.setGridLineMode(settings.getInt("draw_gridline_mode"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.undo:
                canvasView.undo();
                return true;
            case R.id.clear:
                canvasView.clearCanvas();
                return true;
            case R.id.save:
                // The saver is built and then dropped, so everything it does begins in its
                // constructor.
                new ImageSaver(this, canvasView.bitmap, canvasView.backgroundColor);
                return true;
            case R.id.line_color:
                pickColor("color", canvasView.lineColor);
                return true;
            case R.id.bg_color:
                pickColor("bg_color", canvasView.backgroundColor);
                return true;
            case R.id.mirror:
                canvasView.toggleMirror();
                return true;
            case R.id.connected_lines:
                canvasView.toggleConnectedLines();
                return true;
            case R.id.points:
                // choose stores the text of the tapped entry, so the third entry stores "4", which
                // Settings.getInt later reads back as a number.
                choose("points", "2", "3", "4", "5", "6", "8", "10", "12");
                return true;
            case R.id.grid_lines:
                choose("draw_gridline_mode", "0", "1", "2", "3", "4");
                return true;
            case R.id.line_width:
                choose("line_width", "1", "2", "4", "8", "16");
                return true;
            case R.id.draw_mode:
                choose("draw_mode", "0", "1");
                return true;
        }
        // Items not handled above fall through to the superclass, which decides the return value.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the colour as #rrggbb and applies it; a new background also redraws the grid.
     */
    private void pickColor(final String key, int current) {
        ColorPickerBuilder.newBuilder(this)
                .setInitialColor(current)
                .useHueOnly()
                .setPositiveButton("OK", new ColorSelectedListener() {
                    @Override
                    public void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // key is "color" or "bg_color"; passing false to colorToHex drops alpha,
                        // and useHueOnly leaves the alpha slider out anyway.
                        AppUtils.setString(MainActivity.this, key, AppUtils.colorToHex(selectedColor, false));
                        // applySettings re-reads every setting, not just this key, so it also runs
                        // resetDrawParams and the width again.
                        applySettings();
                    }
                })
                .build()
                .show();
    }

    /**
     * Shows the values in a list; the one chosen is stored under key and applied at once.
     */
    private void choose(final String key, final String... values) {
        new AlertDialog.Builder(this)
                .setItems(values, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.setString(MainActivity.this, key, values[which]);
                        // Runs for every key, not only "points", and must come after setString so
                        // the value just chosen is the one read.
                        canvasView.setNumberOfPoints(settings.getInt("points"));
                        applySettings();
                    }
                })
                .show();
    }
}
