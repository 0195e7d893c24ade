/*
 * Grades a lock pattern into one of four strength levels using only how many cells it has, without
 * looking at which cells they are or their order.
 */
package poke.pekashupattern.lockscreen;

import java.util.List;

public class PatternStrengthEvaluator {

	public enum PatternStrength {
		WEAK, AVERAGE, GOOD, EXCELLENT
	}

	// Grades a pattern by the number of its cells
	public static PatternStrength evaluate(List<LockPatternView.PatternCell> pattern) {
		int size = pattern.size();
		// The bands are 0 to 4 cells WEAK, 5 to 6 AVERAGE, 7 to 8 GOOD and 9 or more EXCELLENT. An
		// empty list is WEAK.
		if (size < 5) {
			return PatternStrength.WEAK;
		} else if (size < 7) {
			return PatternStrength.AVERAGE;
		} else if (size < 9) {
			return PatternStrength.GOOD;
		}
		return PatternStrength.EXCELLENT;
	}
}
