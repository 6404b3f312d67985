/*
 * Static helpers for color contrast, dp-to-pixel conversion, random integers and reads and writes
 * on the context's default SharedPreferences.
 */
package ee.drarelio.colortouch.util;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class AppUtils {

	/**
	 * Computes perceived brightness y in 0..1 from weighted RGB, then returns black when y is
	 * above 0.5, else white; e.g. #ece3de gives y of about 0.90, so black.
	 */
	public static int contrastingColor(int colorToInvert) {
		double y = (0.299 * Color.red(colorToInvert) + 0.587 * Color.green(colorToInvert) + 0.114 * Color.blue(colorToInvert)) / 255;
		return (1 - y) < 0.5 ? Color.BLACK : Color.WHITE;
	}

	public static int dpToPx(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates toward zero: 3 dp at density 1.5 gives 4.5, so 4 px.
		return (int) (dp * scale);
	}

	public static int randomInt(Integer min, Integer max) {
		// Both bounds are inclusive: min 0 and max 4 span the five values 0..4.
		return (int) Math.floor(Math.random() * (max - min + 1)) + min;
	}

	public static String colorToHex(int color, boolean alpha) {
		// Padded to 8 hex digits; without alpha, the first two are dropped, e.g. 0xFFECE3DE
		// gives #ece3de.
		return "#" + (alpha ? String.format("%08x", color) : String.format("%08x", color).substring(2));
	}

	public static String getString(Context context, String key, Object defaults) {
		// defaults must be a String or null, or the cast throws.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, (String) defaults);
	}

	public static void setBoolean(Context context, String key, Boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putBoolean(key, value).commit();
	}

	public static void setString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putString(key, value).commit();
	}

	public static boolean hasPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
	}

	public static Boolean getBoolean(Context context, String key, Object defaults) {
		// defaults must be a non-null Boolean, since it is unboxed into the default argument.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, (Boolean) defaults);
	}
}
