/*
 * Robolectric tests for the device-admin flow. The admin receiver opens a screen in a new task,
 * and that screen sends a launcher broadcast that installs or removes a "Screen Off" shortcut. The
 * adminChanged helper follows that chain from the receiver to the started activity and then to the
 * last broadcast. The last test drives the preference-based OldMainMenuActivity, whose "button"
 * opens the pattern editor or the old-pattern check depending on stored state, and whose
 * "service_enabled" preference saves the flag and starts MainService.
 */
package poke.pekashupattern.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // The screen that the admin receiver opens for this action, and the launcher broadcast it sends
    private Intent adminChanged(String action, Class<? extends Activity> screen, String launcherAction) {
        // The receiver is called directly with the application as its context, so the activity it
        // starts is recorded on the application's shadow rather than on an activity's.
        new DemoDeviceAdminReceiver().onReceive(app, new Intent(action));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // Android needs FLAG_ACTIVITY_NEW_TASK when a non-activity context starts an activity, so
        // the receiver must set it.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The screen is built from the exact intent the receiver sent, and setup runs its
        // lifecycle so that it sends the shortcut broadcast.
        Robolectric.buildActivity(screen, opened).setup();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked, so any earlier broadcasts on the application are
        // ignored.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals(launcherAction, shortcut.getAction());
        assertEquals("Screen Off", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Returns the intent that the shortcut would launch. The disable test ignores this value.
        return shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    @Test
    public void enablingInstallsTheScreenOffShortcut() {
        Intent shortcut = adminChanged(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED,
                OldMainMenuActivity.class, "com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals(HomeActivity.class.getName(), shortcut.getComponent().getClassName());
        // The extra's key and value are both "turn_off". HomeActivityTest sends this same extra to
        // lock the screen.
        assertEquals("turn_off", shortcut.getStringExtra("turn_off"));
    }

    @Test
    public void disablingRemovesTheShortcut() {
        adminChanged(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED,
                MainMenuActivity.class, "com.android.launcher.action.UNINSTALL_SHORTCUT");
        assertEquals(app.getString(R.string.disableAdmin_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldScreenTurnsTheLockOnAndChangesThePattern() {
        PreferenceActivity old = Robolectric.setupActivity(OldMainMenuActivity.class);
        old.findPreference("button").performClick(old.getPreferenceScreen());
        // With no pattern stored yet, the button leads to the pattern editor.
        assertEquals(LockScreenEditActivity.class.getName(),
                shadowOf(old).getNextStartedActivity().getComponent().getClassName());

        Patterns.store(app, 2, 4, 6);
        // The lock is switched on only after a pattern exists, because the second button click
        // below depends on that state.
        old.findPreference("service_enabled").performClick(old.getPreferenceScreen());
        assertTrue(app.getSharedPreferences(OldMainMenuActivity.lockPrefsName, Context.MODE_PRIVATE)
                .getBoolean("service_enabled", false));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Once a pattern is stored and the lock is on, the same button asks for the old pattern
        // first.
        old.findPreference("button").performClick(old.getPreferenceScreen());
        assertEquals(LockOldPasswordActivity.class.getName(),
                shadowOf(old).getNextStartedActivity().getComponent().getClassName());
    }
}
