/*
 * Reads app preferences through AppUtils and falls back to a built-in default for each key.
 * Integer settings are stored as strings and parsed on read.
 */
package ee.drarelio.colortouch.util;

import android.content.Context;

import ee.drarelio.colortouch.R;

import java.util.HashMap;

/**
 * Holds the settings.
 */

public class Settings {

  private final String tag = this.getClass().getSimpleName();

  private Context context;
  private HashMap<String, Object> defaults = new HashMap<String, Object>() {
    {
      put("color", "#ece3de");
      put("bg_color", "#000000");
      put("points", 6);
      put("mirror", true);
      put("draw_mode", 0);
      put("draw_gridline_mode", 0);
      put("line_width", 2);
      put("connected_lines", true);
      put("show_intro", true);
    }
  };

  public Settings(Context _context) {
    this.context = _context;

    if (!AppUtils.hasPreference(_context, "color")) {
      // If no color, generate rnd
      String[] rndColors = this.context.getResources().getStringArray(R.array.randomColorArray);
      // The index range 0..length-1 is inclusive, so every entry in the array can be picked.
      this.defaults.put("color", rndColors[AppUtils.randomInt(0, rndColors.length - 1)]);
    }
  }

  public String getString(String key) {
    return AppUtils.getString(this.context, key, this.defaults.get(key));
  }

  public boolean getBoolean(String key) {
    return AppUtils.getBoolean(this.context, key, this.defaults.get(key));
  }

  public int getInt(String key) {
    // The Integer default is turned into a string default, e.g. points gives "6", which is parsed
    // back to 6; a key whose default is not an Integer fails the cast.
    return Integer.valueOf(AppUtils.getString(this.context, key, String.valueOf(((Integer) this.defaults.get(key)).intValue())));
  }

}
