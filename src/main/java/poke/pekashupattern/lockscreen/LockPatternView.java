/*
 * Draws a 3x3 grid of dots and turns a drag into an ordered list of distinct cells, reporting each
 * stage to a PatternListener. A down touch clears the old pattern, moves add cells that fall close
 * enough to a dot, and up or cancel reports the finished pattern. onDraw joins consecutive cells
 * with lines and enlarges chosen dots in the display mode's colour, hiding both in stealth mode.
 * Touches and clearPattern call the listener without a null check, so one must be set first.
 */
package poke.pekashupattern.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// The 3x3 pad on which the unlock pattern is drawn
public class LockPatternView extends View {

    /**
     * Equality and hash depend only on position, so List.contains and List.equals compare cells by
     * place on the grid.
     */
    public static class PatternCell {
        private int row;
        private int column;

        public PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PatternCell && ((PatternCell) o).row == row && ((PatternCell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives each of the nine cells a distinct value from 0 to 8, for example row 2, column
            // 1 gives 7.
            return row * 3 + column;
        }
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);

        void onPatternCleared();
    }

    public enum DisplayMode {
        /**
         * Color has no orange constant, so orange is given as an ARGB literal.
         */
        RED(Color.RED), ORANGE(0xFFFFA500), YELLOW(Color.YELLOW), GREEN(Color.GREEN);

        final int color;

        DisplayMode(int color) {
            this.color = color;
        }
    }

    /**
     * True from the first added cell until up or cancel, and reset by each down touch.
     */
    public boolean patternInProgress;
    private final List<PatternCell> pattern = new ArrayList<PatternCell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled;
    /**
     * Null means the pattern is drawn in white.
     */
    private DisplayMode displayMode;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public List<PatternCell> getPattern() {
        // Returns the live list rather than a copy, so it changes with the next touch; listeners
        // receive this same list.
        return pattern;
    }

    public void clearPattern() {
        pattern.clear();
        listener.onPatternCleared();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Reset before clearing, so the fresh empty pattern can accept a new first cell.
            patternInProgress = false;
            clearPattern();
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            PatternCell cell = cellAt(event.getX(), event.getY());
            // A cell is added only once per pattern. Skipped cells are not filled in, so a drag
            // from (0,0) straight to (0,2) records just those two cells.
            if (cell != null && !pattern.contains(cell) && (patternInProgress || pattern.isEmpty())) {
                if (!patternInProgress) {
                    patternInProgress = true;
                    listener.onPatternStart();
                }
                pattern.add(cell);
                if (tactileFeedbackEnabled) {
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
                listener.onPatternCellAdded(pattern);
                invalidate();
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && patternInProgress) {
            patternInProgress = false;
            listener.onPatternDetected(pattern);
        }
        // Returning true on the down touch keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    // The cell whose dot lies under the point, or null between the dots
    private PatternCell cellAt(float x, float y) {
        // For a 300 by 300 view, x 250 and y 140 give column 2 and row 1. The centre is (250,150)
        // and the reach is three radii of 16.7 px, which is 50 px. The touch lies 10 px away, so
        // cell (1,2) is returned, while cell corners fall outside the reach.
        int column = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        if (row < 0 || row > 2 || column < 0 || column > 2
                || Math.hypot(x - centerX(column), y - centerY(row)) > radius() * 3) {
            return null;
        }
        return new PatternCell(row, column);
    }

    private float centerX(int column) {
        return (column + 0.5f) * getWidth() / 3;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / 3;
    }

    private float radius() {
        // An eighteenth of the shorter side: in a 300 px view, plain dots are 16.7 px, chosen dots
        // are twice that, and lines are half that wide.
        return Math.min(getWidth(), getHeight()) / 18f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == null ? Color.WHITE : displayMode.color;
        paint.setStrokeWidth(radius() / 2);
        if (!inStealthMode) {
            paint.setColor(color);
            // Lines are drawn before the dots, so the dots cover the line ends.
            for (int i = 1; i < pattern.size(); i++) {
                PatternCell from = pattern.get(i - 1), to = pattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Builds a fresh cell for the check, relying on position-based equals.
                boolean chosen = !inStealthMode && pattern.contains(new PatternCell(row, column));
                paint.setColor(chosen ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), chosen ? radius() * 2 : radius(), paint);
            }
        }
    }
}
