/*
 * Tests UndoManager on its own: entries are ordered by date whatever order they are added in, the
 * last file is the newest, removing from an empty history returns false, and clearing the cache
 * deletes files named with the undoCacheFile_ prefix but leaves others.
 */
package ee.drarelio.colortouch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UndoManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsEntriesOldestFirstAndRemovesTheNewest() {
        UndoManager history = new UndoManager(context);
        // The files are never created; only the File values are compared.
        File a = new File("a"), b = new File("b"), c = new File("c");
        // Added at 2000, 3000 and 1000 ms, so a, added last, must sort first and c must be the
        // newest.
        history.addEntry(new Date(2000), b);
        history.addEntry(new Date(3000), c);
        history.addEntry(new Date(1000), a);
        assertEquals(a, history.getEntries().get(0).file);
        assertEquals(c, history.getLastFile());
        assertTrue(history.removeLastEntry());
        assertEquals(b, history.getLastFile());
    }

    @Test
    public void removeLastEntryOnEmptyHistoryReturnsFalse() {
        assertFalse(new UndoManager(context).removeLastEntry());
    }

    @Test
    public void clearCacheFilesDeletesOnlyUndoFiles() throws Exception {
        File undo = File.createTempFile("undoCacheFile_", "", context.getCacheDir());
        File other = File.createTempFile("other", "", context.getCacheDir());
        assertTrue(new UndoManager(context).clearCacheFiles());
        assertFalse(undo.exists());
        assertTrue(other.exists());
    }
}
