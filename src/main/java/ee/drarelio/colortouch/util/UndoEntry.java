/*
 * Pairs a snapshot file with its date; UndoManager keeps entries ordered by that date.
 */
package ee.drarelio.colortouch.util;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * One undo entry.
 */
public class UndoEntry implements Serializable {

  public Date date ;
  public File file;

  public UndoEntry(Date d, File f) {
    date = d;
    file = f;
  }
}
