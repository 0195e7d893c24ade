/*
 * Wraps a list of LockPatternView pattern cells in one public field.
 */
package poke.pekashupattern.lockscreen;

import java.util.List;

public class PatternHolder {
    public List<LockPatternView.PatternCell> pattern;
}
