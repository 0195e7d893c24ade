/*
 * Robolectric tests for UnlockScreenService, the overlay lock, and for MainService, which starts
 * it. Setup grants the phone permissions and the overlay permission. lock() starts the service and
 * runs the main looper so that posted work has finished. Together the tests cover unlocking, wrong
 * tries, the background, old-SDK status-bar hiding, a call arriving after destroy, the fallback
 * when overlays are denied, and when a screen-off broadcast brings up the lock. State passes
 * through the lock preference file under keys such as "current_state", "count_unlock",
 * "service_enabled" and the "incomming_" keys.
 */
package poke.pekashupattern.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences lockPrefs = app.getSharedPreferences(MainService.lockPrefsName, Context.MODE_PRIVATE);

    @Before
    public void allowOverlayAndPhone() {
        // These runtime permissions are granted up front so that the service's phone-state
        // handling can run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS);
        // The service only draws its lock view when overlays are allowed.
        // withoutPermissionsTheMainMenuOpens turns this off to reach the fallback path.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private UnlockScreenService lock() {
        UnlockScreenService service = Robolectric.setupService(UnlockScreenService.class);
        // runToEndOfTasks runs every task queued on the main looper, including delayed ones, so
        // the lock view is attached before the tests inspect it.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return service;
    }

    private static String text(UnlockScreenService service, int id) {
        return ((TextView) service.lockView.findViewById(id)).getText().toString();
    }

    @Test
    public void storedPatternUnlocksAndAWrongOneIsRefused() {
        // The stored pattern is the left column followed by the bottom row, five cells.
        Patterns.store(app, 0, 3, 6, 7, 8);
        UnlockScreenService service = lock();
        assertTrue(service.lockView.isAttachedToWindow());
        assertEquals("lock", lockPrefs.getString("current_state", null));
        // The expected date uses the same pattern and the default locale, so this string must
        // match whatever the service formats at the time of the run.
        assertEquals(new SimpleDateFormat("EEE, yyyy MMM dd").format(new Date()), text(service, R.id.datetime));

        LockPatternView pad = (LockPatternView) service.lockView.findViewById(R.id.pattern);
        // Leaving out the final cell 8 makes the pattern wrong, even though it is a prefix of the
        // stored one.
        Patterns.draw(pad, 0, 3, 6, 7);
        assertEquals(app.getString(R.string.error_password), text(service, R.id.result));
        // Moving the clock on by 1500 ms lets the delayed reset run, after which the pad and the
        // error text are both cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(pad.getPattern().isEmpty());
        assertEquals("", text(service, R.id.result));
        // A wrong try keeps the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The full pattern unlocks. The state becomes "unlock" and count_unlock goes from 0 to 1.
        Patterns.draw(pad, 0, 3, 6, 7, 8);
        assertEquals("unlock", lockPrefs.getString("current_state", null));
        assertEquals(1, lockPrefs.getInt("count_unlock", 0));
        // The view is removed by work posted to the looper, so idle must run before the detach is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.lockView.isAttachedToWindow());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void backgroundIsTheChosenAsset() {
        // The asset name is written under "imagebackground" in the service's own preference file.
        // MainMenuActivityTest's gallery test writes this same key.
        app.getSharedPreferences(UnlockScreenService.prefsName, Context.MODE_PRIVATE)
                .edit().putString("imagebackground", "a2.jpg").commit();
        ImageView background = (ImageView) lock().lockView.findViewById(R.id.img_unlock);
        // The width 300 is the width of the decoded a2.jpg asset, which shows that the drawable
        // came from that file.
        assertEquals(300, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void onOldDevicesTheLockHidesTheStatusBar() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 13 by reflection and restored in finally, so tests that run later
        // in the same JVM see the real level again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
        try {
            assertEquals(View.STATUS_BAR_HIDDEN, lock().lockView.getSystemUiVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aCallAfterTheLockIsGoneLeavesTheServiceAlone() {
        // The service is only created and then destroyed, never started. This shows that a
        // call-state change after onDestroy does not make it stop itself.
        ServiceController<UnlockScreenService> controller = Robolectric.buildService(UnlockScreenService.class).create();
        UnlockScreenService service = controller.get();
        controller.destroy();
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutPermissionsTheMainMenuOpens() {
        // With overlays denied, the service creates no lock view, opens the main menu instead and
        // stops itself.
        ShadowSettings.setCanDrawOverlays(false);
        UnlockScreenService service = lock();
        assertNull(service.lockView);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void mainServiceLocksOnScreenOffUnlessACallIsOn() {
        Patterns.store(app, 1, 4, 7);
        // "incomming_recent" is set to 24 * 3600 = 86400 together with an enabled lock, before
        // MainService starts.
        lockPrefs.edit().putBoolean("service_enabled", true).putInt("incomming_recent", 24 * 3600).commit();
        Robolectric.setupService(MainService.class);
        // A screen-on broadcast makes MainService schedule an alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // While "incomming_state" is true, turning the screen off must not start the lock service.
        lockPrefs.edit().putBoolean("incomming_state", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Once the flag is false, the same broadcast starts UnlockScreenService.
        lockPrefs.edit().putBoolean("incomming_state", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnlockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
