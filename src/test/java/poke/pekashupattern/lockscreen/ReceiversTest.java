/*
 * Robolectric tests that fire broadcasts at the manifest's receivers and check which service each
 * one starts and what it writes to the lock preferences. send() broadcasts an intent, runs the
 * main looper so the receivers act, then takes the next started service. Every test writes to
 * lockPrefs before the broadcast whose outcome depends on it.
 */
package poke.pekashupattern.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.daldavik.receiver.PackageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric resets the application between tests, so each test starts with empty preferences and
 * no started services.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened under MainService.lockPrefsName, so values written here are the ones the receivers
     * read.
     */
    private final SharedPreferences lockPrefs = app.getSharedPreferences(MainService.lockPrefsName, Context.MODE_PRIVATE);

    // Broadcasts the intent to the receivers of the manifest and gives the first service they start
    private String send(Intent intent) {
        app.sendBroadcast(intent);
        // Without idling the main looper, queued receiver work might not have run before the
        // started service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void bootStartsTheLockOnlyWhenEnabled() {
        assertNull(send(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        lockPrefs.edit().putBoolean("service_enabled", true).commit();
        assertEquals(MainService.class.getName(), send(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        // The same boot broadcast also starts UnlockScreenService, which is taken from the queue
        // second.
        assertEquals(UnlockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(UnlockScreenService.class.getName(),
                send(new Intent("com.securesolution.app.lockscreen.receiver.CUSTOM_INTENT")));
    }

    @Test
    public void updateRestartsTheServiceForAStoredPatternOfThisPackage() {
        lockPrefs.edit().putBoolean("service_enabled", true).commit();
        // Enabling the service is not enough: a package update starts nothing until a pattern is
        // stored.
        assertNull(send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)));
        // Stores a pattern built from the values 0, 4 and 8.
        Patterns.store(app, 0, 4, 8);
        assertEquals(MainService.class.getName(), send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)));
        // Robolectric registers the manifest's receivers by their actions alone and never hands them an intent with data
        PackageReceiver.LegacyUpdateReceiver legacy = new PackageReceiver.LegacyUpdateReceiver();
        // A package URI naming another package starts no service.
        legacy.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertNull(shadowOf(app).getNextStartedService());
        legacy.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void callStateFollowsTheCallAndIdleRelocks() {
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        // An outgoing call sets incomming_state but starts no service.
        assertNull(send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234")));
        assertTrue(lockPrefs.getBoolean("incomming_state", false));
        // With current_state unset, idle only clears the flag.
        assertNull(send(idle));
        assertFalse(lockPrefs.getBoolean("incomming_state", true));
        assertNull(send(ringing));
        assertTrue(lockPrefs.getBoolean("incomming_state", false));

        lockPrefs.edit().putString("current_state", "lock").commit();
        // Once current_state is "lock", idle starts UnlockScreenService and also clears the flag.
        assertEquals(UnlockScreenService.class.getName(), send(idle));
        assertFalse(lockPrefs.getBoolean("incomming_state", true));
    }
}
