/*
 * Orders undo entries by date ascending, oldest first, for UndoManager's sort.
 */
package ee.drarelio.colortouch.util;

import java.util.Comparator;

/**
 * UndoEntry comparator by date.
 */
class EntryDateComparator implements Comparator<UndoEntry> {

  public int compareDates(UndoEntry a, UndoEntry b) {
    return a.date.compareTo(b.date);
  }

  @Override
  public int compare(UndoEntry a, UndoEntry b) {
    return compareDates(a,b);
  }

}
