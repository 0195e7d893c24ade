/*
 * Covers the two routes through HomeActivity. A plain launcher start forwards to MainMenuActivity
 * and finishes. An intent carrying the "turn_off" extra, with the demo admin active, locks the
 * device, vibrates for 50 ms, goes to the home screen and finishes.
 */
package poke.pekashupattern.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensTheMainMenu() {
        // Shows that the manifest's launcher entry resolves to HomeActivity and not directly to
        // the menu.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void screenOffShortcutLocksAndGoesHome() {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The demo receiver is made an active admin, which is the state after DeviceAdminTest's
        // enable case, where the shortcut is installed.
        shadowOf(dpm).setActiveAdmin(new ComponentName(context, DemoDeviceAdminReceiver.class));
        // This is the same extra the installed "Screen Off" shortcut carries.
        Intent shortcut = new Intent(context, HomeActivity.class).putExtra("turn_off", "turn_off");
        Activity home = Robolectric.buildActivity(HomeActivity.class, shortcut).setup().get();
        assertTrue(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        // getMilliseconds reports the duration of the last vibration requested.
        assertEquals(50, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }
}
