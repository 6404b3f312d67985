/*
 * Drives ColorPickerBuilder dialogs under Robolectric with native graphics on a 360 by 640 dp mdpi
 * screen. Each test builds and shows an AlertDialog on a MainActivity, idles the main looper so
 * layout and posted work run, then looks up widgets in the decor view with find. The static
 * helpers find and hue are also imported by MainActivityTest. The tests cover wheel touches
 * reaching the change listener and OK passing on the last colour, useHueOnly leaving out the alpha
 * slider, and a plain click listener serving as the positive button when no initial colour is set.
 */
package com.telmevio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.color.picker.ColorPickerView;
import com.color.picker.slider.AlphaSlider;
import com.color.picker.slider.HueSlider;

import ee.drarelio.colortouch.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerBuilderTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    /**
     * Depth-first search in child order that checks the view itself first and returns the first
     * match, or null; for a view that is not a ViewGroup the loop does not run.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Compares colours by HSV hue in degrees, 0 up to 360, so red is 0 and yellow-green is near
     * 90.
     */
    public static float hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    /** Touches the wheel at x, y and checks the hue picked against the one drawn there. */
    private static void touch(ColorPickerView picker, float x, float y, float hue, List<Integer> changes) {
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The last colour reported to the change listener must have the expected hue within 1
        // degree.
        assertEquals(hue, hue(changes.get(changes.size() - 1)), 1);
        Bitmap wheel = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(wheel));
        // The picker is drawn into a bitmap and the pixel under the touch must show roughly that
        // hue; 6 degrees of slack allows for the drawn wheel not matching the exact touched angle.
        assertEquals(hue, hue(wheel.getPixel((int) x, (int) y)), 6);
    }

    @Test
    public void wheelTouchesReachTheChangeListenerAndOkHandsOnTheLastColour() {
        List<Integer> changes = new ArrayList<>();
        // An array lets the lambda write results: index 0 is the colour passed to OK, index 1 is
        // the first entry of allColors.
        int[] selected = new int[2];
        AlertDialog dialog = ColorPickerBuilder.newBuilder(activity)
                .setInitialColor(Color.BLUE)
                .setRenderer(ColorPickerView.Style.SQUARE)
                .setDensity(12)
                .setColorChangeListener(changes::add)
                .setPositiveButton("OK", (DialogInterface d, int color, Integer[] all) -> {
                    selected[0] = color;
                    selected[1] = all[0];
                })
                .build();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        assertEquals(Color.BLUE, picker.getSelectedColor());
        // Without useHueOnly, the dialog includes an alpha slider.
        assertNotNull(find(dialog.getWindow().getDecorView(), AlphaSlider.class));

        float cx = picker.getWidth() / 2f, cy = picker.getHeight() / 2f;
        // cx + cx / 2 lies right of the centre on the same row, so the angle, and hence the hue,
        // is 0.
        touch(picker, cx + cx / 2, cy, 0, changes);
        // cy - cy / 2 lies straight above the centre; the picker measures y upward, so this point
        // is at 90 degrees.
        touch(picker, cx, cy - cy / 2, 90, changes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int last = changes.get(changes.size() - 1);
        assertEquals(last, selected[0]);
        // Both the selected colour and the first of allColors must equal the latest change.
        assertEquals(last, selected[1]);
    }

    @Test
    public void useHueOnlyLeavesTheAlphaSliderOut() {
        AlertDialog dialog = ColorPickerBuilder.newBuilder(activity).setInitialColor(Color.RED).useHueOnly().build();
        dialog.show();
        assertNotNull(find(dialog.getWindow().getDecorView(), HueSlider.class));
        assertNull(find(dialog.getWindow().getDecorView(), AlphaSlider.class));
    }

    @Test
    public void withNoInitialColourTheDialogBuildsAndAPlainOkListenerIsThePositiveButton() {
        int[] clicked = {0};
        AlertDialog dialog = ColorPickerBuilder.newBuilder(activity)
                .setPositiveButton("OK", (DialogInterface d, int which) -> clicked[0] = which)
                .build();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The plain listener receives which = BUTTON_POSITIVE (-1), and clicked starts at 0, so
        // the assertion shows the listener ran.
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
    }
}
