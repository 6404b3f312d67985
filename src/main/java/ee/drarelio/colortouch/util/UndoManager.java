/*
 * Keeps the undo history as a list of UndoEntry sorted by date, oldest first, so the newest
 * snapshot sits at the end. addEntry re-sorts after each insert, removeLastEntry and getLastFile
 * both work on that last element, and clearCacheFiles deletes the snapshot files from the cache
 * directory.
 */
package ee.drarelio.colortouch.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Undo manager.
 */
public class UndoManager {

  private static final String TAG = "UndoManager";

  public Context context;
  public ArrayList<UndoEntry> entries;
  public String status;

  public UndoManager(Context _context) {
    this.context = _context;
    this.resetEntries();
    this.status = "OK";
  }

  public void sortEntries() {
    Collections.sort(this.entries, new EntryDateComparator());
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setEntries(ArrayList<UndoEntry> entries) {
    this.entries = entries;
  }

  public synchronized void addEntry(Date date, File file) {
    this.entries.add(new UndoEntry(date, file));
    this.sortEntries();
  }

  public boolean removeLastEntry() {
    if (this.entries.size() > 0) {
      // Only the list entry is dropped; its snapshot file stays until clearCacheFiles runs.
      this.entries.remove(this.entries.size() - 1);
      return true;
    } else {
      Log.v(TAG, "Undo data size == 0!");
      return false;
    }
  }

  public File getLastFile() {
    // Requires at least one entry, otherwise it throws IndexOutOfBoundsException.
    return this.entries.get(this.entries.size() - 1).file;
  }

  public void resetEntries() {
    this.entries = new ArrayList<UndoEntry>();
  }

  public String getStatus() {
    return status;
  }

  public ArrayList<UndoEntry> getEntries() {
    return entries;
  }

  public boolean clearCacheFiles() {
    File[] cacheDirFiles = this.context.getCacheDir().listFiles();
    // listFiles returns null when the cache directory cannot be listed, and the method then
    // reports false.
    if (cacheDirFiles != null) {
      for (File f : cacheDirFiles) {
        if (f.getName().startsWith("undoCacheFile_")) {
          f.delete();
        }
      }
      return true;
    } else {
      return false;
    }
  }

}
