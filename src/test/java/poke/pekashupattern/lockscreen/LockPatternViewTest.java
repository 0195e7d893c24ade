/*
 * Drives a LockPatternView inflated from main_edit with synthetic touches through Patterns and
 * records every listener callback as a string in events. Comparing that list checks both which
 * callbacks fire and their order. The tests check that a cell crossed twice is added once, that a
 * new press and clearPattern empty the same list object the pad hands out, and where the strength
 * grades change.
 */
package poke.pekashupattern.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<String>();
    private LockPatternView pad;

    @Before
    public void layOutThePad() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.main_edit, null);
        // The layout is measured and laid out at 300 by 400 so the pad gets a nonzero size, which
        // Patterns needs to place its touches.
        root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300, 400);
        pad = (LockPatternView) root.findViewById(R.id.patternedit);
        pad.setOnPatternListener(new LockPatternView.PatternListener() {
            public void onPatternStart() {
                events.add("start");
            }

            public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
                events.add("added " + pattern.size());
            }

            public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
                events.add("detected " + pattern.size());
            }

            public void onPatternCleared() {
                events.add("cleared");
            }
        });
    }

    @Test
    public void fingerDrawsEachCellOnceInOrder() {
        // Cells 0, 4 and 8 run along the diagonal from top left to bottom right.
        Patterns.touch(pad, MotionEvent.ACTION_DOWN, 0);
        Patterns.touch(pad, MotionEvent.ACTION_MOVE, 4);
        assertTrue(pad.patternInProgress);
        // A second move over cell 4 must not add it again. The expected events show exactly three
        // additions.
        Patterns.touch(pad, MotionEvent.ACTION_MOVE, 4);
        Patterns.touch(pad, MotionEvent.ACTION_MOVE, 8);
        Patterns.touch(pad, MotionEvent.ACTION_UP, 8);
        assertFalse(pad.patternInProgress);
        assertEquals(Patterns.cells(0, 4, 8), pad.getPattern());
        // "cleared" comes before "start", so a press clears the pad before a new pattern begins.
        assertEquals("[cleared, start, added 1, added 2, added 3, detected 3]", events.toString());
    }

    @Test
    public void newPressAndClearPatternEmptyTheSameList() {
        // A reference to the list is kept before drawing, so the test can check that the pad keeps
        // using this same object.
        List<LockPatternView.PatternCell> pattern = pad.getPattern();
        Patterns.draw(pad, 2, 1, 0);
        // The second draw begins with a fresh press, which drops 2, 1 and 0 from the same list and
        // leaves only 6 and 7.
        Patterns.draw(pad, 6, 7);
        assertSame(pattern, pad.getPattern());
        assertEquals(Patterns.cells(6, 7), pattern);
        // clearPattern empties the list in place, so the reference held by the caller becomes
        // empty too.
        pad.clearPattern();
        assertTrue(pattern.isEmpty());
    }

    @Test
    public void strengthGradesByTheNumberOfCells() {
        // Each grade boundary is checked from both sides. For example, 4 cells is WEAK and 5 is
        // AVERAGE, while 9 cells, the whole 3 by 3 grid, is the only EXCELLENT case.
        assertEquals(PatternStrengthEvaluator.PatternStrength.WEAK, PatternStrengthEvaluator.evaluate(Patterns.cells(0, 1, 2, 3)));
        assertEquals(PatternStrengthEvaluator.PatternStrength.AVERAGE, PatternStrengthEvaluator.evaluate(Patterns.cells(0, 1, 2, 3, 4)));
        assertEquals(PatternStrengthEvaluator.PatternStrength.AVERAGE, PatternStrengthEvaluator.evaluate(Patterns.cells(0, 1, 2, 3, 4, 5)));
        assertEquals(PatternStrengthEvaluator.PatternStrength.GOOD, PatternStrengthEvaluator.evaluate(Patterns.cells(0, 1, 2, 3, 4, 5, 6)));
        assertEquals(PatternStrengthEvaluator.PatternStrength.GOOD, PatternStrengthEvaluator.evaluate(Patterns.cells(0, 1, 2, 3, 4, 5, 6, 7)));
        assertEquals(PatternStrengthEvaluator.PatternStrength.EXCELLENT, PatternStrengthEvaluator.evaluate(Patterns.cells(0, 1, 2, 3, 4, 5, 6, 7, 8)));
    }
}
