/*
 * Tests the rate dialog and how the menus use it. Each dialog button changes the counter in the
 * rate preference file. Back on MainMenuActivity or OldMainMenuActivity opens the dialog.
 * MainMenuActivity finishes when it resumes after the dialog. Once the counter is 6, back closes
 * MainMenuActivity straight away without the dialog.
 */
package poke.pekashupattern.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrilix.lib.RateDialogActivity;
import com.cyrilix.lib.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, so this reads the same file the dialog writes.
     */
    private final SharedPreferences ratePrefs = context.getSharedPreferences(RateDialogActivity.prefsFileName, 0);

    /**
     * Builds a fresh dialog, presses one button, checks that the dialog closed and returns the
     * stored counter, with 0 if it is missing.
     */
    private int pressOnDialog(int buttonId) {
        Activity dialog = Robolectric.setupActivity(RateDialogActivity.class);
        dialog.findViewById(buttonId).performClick();
        assertTrue(dialog.isFinishing());
        return ratePrefs.getInt(RateDialogActivity.counterKey, 0);
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void backOpensTheDialogAndTheMenuClosesWhenItReturns() {
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        // Drops any activity the menu started while being set up, so next() sees only what back
        // starts.
        shadowOf(menu).clearNextStartedActivities();
        menu.onBackPressed();
        assertEquals(RateDialogActivity.class.getName(), next(menu));
        assertFalse(menu.isFinishing());
        // Pausing and resuming stands for coming back from the dialog, and that is when the menu
        // finishes.
        controller.pause().resume();
        assertTrue(menu.isFinishing());

        Activity oldMenu = Robolectric.setupActivity(OldMainMenuActivity.class);
        oldMenu.onBackPressed();
        assertEquals(RateDialogActivity.class.getName(), next(oldMenu));
        assertFalse(oldMenu.isFinishing());
    }

    @Test
    public void buttonsMoveTheCounter() {
        // Starting from an empty file, each "later" adds one, giving 1 and then 2.
        assertEquals(1, pressOnDialog(ResourceIds.RateButtonIds.laterButtonId));
        assertEquals(2, pressOnDialog(ResourceIds.RateButtonIds.laterButtonId));
        // "Never" replaces the counter with 6, whatever it held before.
        assertTrue(pressOnDialog(ResourceIds.RateButtonIds.neverButtonId) > 5);

        // The file is cleared so that "ok" is tested starting from an empty counter.
        ratePrefs.edit().clear().commit();
        Activity dialog = Robolectric.setupActivity(RateDialogActivity.class);
        dialog.findViewById(ResourceIds.RateButtonIds.okButtonId).performClick();
        assertTrue(ratePrefs.getInt(RateDialogActivity.counterKey, 0) > 5);
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void afterTheSixthLaterBackClosesTheMenuAtOnce() {
        // Starting from 5, one "later" gives 6, which equals the value "never" writes, so the
        // prompt is retired.
        ratePrefs.edit().putInt(RateDialogActivity.counterKey, 5).commit();
        assertEquals(6, pressOnDialog(ResourceIds.RateButtonIds.laterButtonId));
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        shadowOf(menu).clearNextStartedActivities();
        menu.onBackPressed();
        // No dialog is started; the menu simply finishes.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(menu.isFinishing());
    }
}
