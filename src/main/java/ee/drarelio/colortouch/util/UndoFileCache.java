/*
 * Writes undo snapshots as PNG temp files in the app cache directory and keeps the newest one in
 * cacheFile for the caller. The files carry the undoCacheFile_ prefix, which is the same prefix
 * UndoManager.clearCacheFiles deletes.
 */
package ee.drarelio.colortouch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stores undo bitmaps as temporary files in the cache directory.
 */
public class UndoFileCache {

  private Context context;
  public File cacheFile;

  public UndoFileCache(Context _context) {
    this.context = _context;
  }

  public File getCacheFile() {
    return this.cacheFile;
  }

  public void saveBitmapToCache(Bitmap _bitmap) {

    final String TAG = "PatternSaver";

    if (_bitmap != null) {
      File dir = this.context.getCacheDir();

      try {
        // createTempFile adds a unique part after the prefix, so each call creates a new file.
        this.cacheFile = File.createTempFile("undoCacheFile_", "", dir);
      } catch (java.io.IOException e) {
        e.printStackTrace();
      }
      try {
        OutputStream fos = new FileOutputStream(this.cacheFile);
        _bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
      } catch (java.io.FileNotFoundException e) {
        e.printStackTrace();
        Log.v(TAG, "Error: Problem with Capturing Image or Location to Store Image: " + e.toString());
        // Write failures are rethrown to the caller as unchecked exceptions.
        throw new RuntimeException(e);
      } catch (java.io.IOException e) {
        e.printStackTrace();
        throw new RuntimeException(e);
      }

    } else {
      // A null bitmap is only logged, and cacheFile keeps its previous value.
      Log.v(TAG, "Error: Unable to create bitmap!");
    }
  }
}
