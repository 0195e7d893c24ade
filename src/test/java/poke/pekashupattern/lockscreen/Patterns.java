/*
 * Helpers shared by the lock-screen tests. cells builds a cell list from grid indexes. store saves
 * such a list as the app's stored pattern. touch and draw send synthetic finger events at the
 * centres of cells on a laid-out pad.
 */
package poke.pekashupattern.lockscreen;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

// Cells are numbered 0 to 8, row by row
final class Patterns {

    static List<LockPatternView.PatternCell> cells(int... indexes) {
        List<LockPatternView.PatternCell> cells = new ArrayList<LockPatternView.PatternCell>();
        for (int index : indexes) {
            // Passes index / 3 and then index % 3, so index 5 becomes (1, 2) and index 7 becomes
            // (2, 1).
            cells.add(new LockPatternView.PatternCell(index / 3, index % 3));
        }
        return cells;
    }

    static void store(Context context, int... indexes) {
        // The list is wrapped in a PatternHolder and saved under the ConfigKeys file and value
        // keys, the same place the app's screens read the pattern from.
        PatternHolder holder = new PatternHolder();
        holder.pattern = cells(indexes);
        PreferenceStore store = Injector.getStore(context, ConfigKeys.fileKey);
        store.put(ConfigKeys.fileValue, holder);
        store.commit();
    }

    // Draws with a finger: pressed on the first cell, moved over the others, lifted on the last
    static void draw(LockPatternView pad, int... indexes) {
        // Without a layout the width and height are 0, every touch would land at (0, 0), and the
        // test would fail for an unclear reason.
        assertTrue("the pad is laid out", pad.getWidth() > 0 && pad.getHeight() > 0);
        for (int i = 0; i < indexes.length; i++) {
            touch(pad, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, indexes[i]);
        }
        // Reads the last index, so an empty index list throws here.
        touch(pad, MotionEvent.ACTION_UP, indexes[indexes.length - 1]);
    }

    static void touch(LockPatternView pad, int action, int index) {
        // Aims at the centre of the cell. For a 300-wide pad and index 5, x = (2 + 0.5) * 300 / 3
        // = 250.
        float x = (index % 3 + 0.5f) * pad.getWidth() / 3;
        float y = (index / 3 + 0.5f) * pad.getHeight() / 3;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        pad.dispatchTouchEvent(event);
        // The event is recycled only after dispatchTouchEvent has returned, so the pad is finished
        // with it.
        event.recycle();
    }
}
