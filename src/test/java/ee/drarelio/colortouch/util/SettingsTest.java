/*
 * Checks Settings and AppUtils against the Robolectric application: a stored string is read back
 * as an int, an unset key falls back to its default (2 for line_width), an unset colour comes from
 * randomColorArray, and colorToHex keeps leading zeros.
 */
package ee.drarelio.colortouch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ee.drarelio.colortouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void getIntReadsAStoredStringAndFallsBackToItsDefault() {
        AppUtils.setString(context, "points", "8");
        Settings settings = new Settings(context);
        assertEquals(8, settings.getInt("points"));
        assertEquals(2, settings.getInt("line_width"));
    }

    @Test
    public void withNoStoredColourTheColourIsOneOfTheRandomColours() {
        String[] colours = context.getResources().getStringArray(R.array.randomColorArray);
        assertTrue(Arrays.asList(colours).contains(new Settings(context).getString("color")));
    }

    @Test
    public void colorToHexKeepsAllDigitsOfALowAlphaColour() {
        // 0x0A00FF00 has alpha 0x0A; without alpha the 24 colour bits give #00ff00, and with alpha
        // the leading zero is kept, giving #0a00ff00.
        assertEquals("#00ff00", AppUtils.colorToHex(0x0A00FF00, false));
        assertEquals("#0a00ff00", AppUtils.colorToHex(0x0A00FF00, true));
    }
}
