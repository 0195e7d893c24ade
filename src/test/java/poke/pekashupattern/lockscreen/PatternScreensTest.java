/*
 * Tests the screens chained for setting a pattern. LockOldPasswordActivity accepts only the stored
 * pattern and then opens the editor. LockScreenEditActivity grades a new pattern, shows the save
 * button and passes its intent on to LockScreenConfirmActivity. The confirm screen accepts only
 * the same pattern and returns to MainMenuActivity with "created_pwd". A last test checks that the
 * editor's options menu flips two booleans in the default preferences.
 */
package poke.pekashupattern.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void oldPatternCheckOpensTheEditorOnlyForTheStoredPattern() {
        Patterns.store(context, 0, 1, 2, 5);
        Activity check = Robolectric.setupActivity(LockOldPasswordActivity.class);
        LockPatternView pad = (LockPatternView) check.findViewById(R.id.patternss);
        // Cells 0, 1, 2 are a prefix of the stored 0, 1, 2, 5 and are still refused, so a prefix
        // alone does not pass.
        Patterns.draw(pad, 0, 1, 2);
        assertEquals(context.getString(R.string.error_password), text(check, R.id.resultss));
        assertFalse(check.isFinishing());
        Patterns.draw(pad, 0, 1, 2, 5);
        assertEquals(LockScreenEditActivity.class.getName(), next(check));
        assertTrue(check.isFinishing());
    }

    @Test
    public void newPatternIsGradedSavedAndConfirmed() {
        Activity editor = Robolectric.setupActivity(LockScreenEditActivity.class);
        LockPatternView pad = (LockPatternView) editor.findViewById(R.id.patternedit);
        View save = editor.findViewById(R.id.btn_save);
        // A press alone, with the pattern unfinished, keeps the save button hidden.
        Patterns.touch(pad, MotionEvent.ACTION_DOWN, 6);
        assertEquals(View.GONE, save.getVisibility());
        // Six cells fall in the AVERAGE band (5 to 6 cells) of PatternStrengthEvaluator, which
        // matches the strength_average label.
        Patterns.draw(pad, 6, 3, 0, 1, 2, 5);
        assertEquals(context.getString(R.string.strength_average), text(editor, R.id.resultedit));
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertTrue(editor.isFinishing());
        Intent confirmIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(LockScreenConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());

        // The confirm screen is built from the intent the editor started, so it gets whatever the
        // editor put into that intent.
        Activity confirm = Robolectric.buildActivity(LockScreenConfirmActivity.class, confirmIntent).setup().get();
        pad = (LockPatternView) confirm.findViewById(R.id.patternss);
        // Leaving out the last cell is refused, so confirmation needs the whole pattern.
        Patterns.draw(pad, 6, 3, 0, 1, 2);
        assertEquals(context.getString(R.string.error_password), text(confirm, R.id.resultss));
        Patterns.draw(pad, 6, 3, 0, 1, 2, 5);
        Intent menu = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // The menu is opened with a "created_pwd" extra after a successful confirm.
        assertTrue(menu.hasExtra("created_pwd"));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void optionsMenuTogglesAreKeptInThePreferences() {
        Activity editor = Robolectric.setupActivity(LockScreenEditActivity.class);
        // A PopupMenu is used only to get an empty Menu. The activity's own callbacks then fill it
        // and set the items' state.
        Menu menu = new PopupMenu(editor, editor.findViewById(R.id.btn_save)).getMenu();
        editor.onCreateOptionsMenu(menu);
        editor.onPrepareOptionsMenu(menu);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor.onOptionsItemSelected(menu.findItem(R.id.toggle_display));
        // The first selection flips "displayPattern" to false, and reading with a default of true
        // proves the value was written.
        assertFalse(prefs.getBoolean("displayPattern", true));
        editor.onOptionsItemSelected(menu.findItem(R.id.toggle_display));
        // A second selection flips it back, so each selection toggles the stored value.
        assertTrue(prefs.getBoolean("displayPattern", false));
        editor.onOptionsItemSelected(menu.findItem(R.id.toggle_tactile));
        // Reading with a default of true proves that false was written for tactileFeedback.
        assertFalse(prefs.getBoolean("tactileFeedback", true));
    }
}
