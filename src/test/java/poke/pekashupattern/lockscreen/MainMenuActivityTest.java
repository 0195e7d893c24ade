/*
 * Tests MainMenuActivity's controls: the write-settings prompt, the lock toggle, changing the
 * pattern, the two kinds of wallpaper and the uninstall row. Three preference stores are involved.
 * lockPrefs holds the lock flags, myPrefs holds an asset name under "imagebackground", and the
 * default preferences hold a device picture URI under "deviceimagebackground". Choosing either
 * kind of background sets its own key and resets the other to "". The tap and image helpers return
 * the class of the next started activity and the drawable resource id shown by an image.
 */
package poke.pekashupattern.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldavik.gallery.GalleryBackground;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences lockPrefs = app.getSharedPreferences(MainMenuActivity.lockPrefsName, Context.MODE_PRIVATE);
    private final SharedPreferences myPrefs = app.getSharedPreferences(MainMenuActivity.prefsName, Context.MODE_PRIVATE);
    private final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void allowOverlayAndPhone() {
        // Storage permissions are granted in addition to the phone ones, so the wallpaper tests
        // can reach the picture chooser and the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Clicks the view and returns the class of the activity it started. This throws if nothing was
     * started.
     */
    private static String tap(Activity menu, int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    private static int image(Activity menu, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the checkbox
        // state can be compared against R.drawable ids.
        return shadowOf(((ImageView) menu.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void writeSettingsIsAskedForWhenOnlyTheOverlayIsAllowed() {
        // The write-settings app-op is refused while overlays stay allowed. Creating the menu must
        // then ask for ACTION_MANAGE_WRITE_SETTINGS with a result.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Activity menu = Robolectric.setupActivity(MainMenuActivity.class);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void lockToggleNeedsAPatternThenStartsAndStopsTheService() {
        Activity menu = Robolectric.setupActivity(MainMenuActivity.class);
        // Without a stored pattern, the toggle opens the editor and leaves the lock off.
        assertEquals(LockScreenEditActivity.class.getName(), tap(menu, R.id.img_lock_checkbox));
        assertFalse(lockPrefs.getBoolean("service_enabled", false));

        // After a pattern is stored, the same click switches the lock on and starts MainService.
        Patterns.store(app, 0, 1, 2, 5, 8);
        menu.findViewById(R.id.img_lock_checkbox).performClick();
        assertTrue(lockPrefs.getBoolean("service_enabled", false));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.checkbox_enable, image(menu, R.id.img_lock_checkbox));

        menu.findViewById(R.id.img_lock_checkbox).performClick();
        // The default here is true, so a passing check proves that false was actually written.
        assertFalse(lockPrefs.getBoolean("service_enabled", true));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.checkbox_unenable, image(menu, R.id.img_lock_checkbox));
    }

    @Test
    public void changePatternAsksForTheOldOneOnlyWhenOneIsStored() {
        // Each check builds a new menu, and the second one is built after a pattern is stored.
        // Only that second menu routes through the old-pattern check.
        assertEquals(LockScreenEditActivity.class.getName(),
                tap(Robolectric.setupActivity(MainMenuActivity.class), R.id.img_change_pass));
        Patterns.store(app, 4, 5);
        assertEquals(LockOldPasswordActivity.class.getName(),
                tap(Robolectric.setupActivity(MainMenuActivity.class), R.id.img_change_pass));
    }

    @Test
    public void galleryPicksAnAssetAsTheWallpaper() {
        // A device picture is set first, so the test can see it reset once an asset is picked.
        defaultPrefs.edit().putString("deviceimagebackground", "content://media/7").commit();
        assertEquals(GalleryBackground.class.getName(),
                tap(Robolectric.setupActivity(MainMenuActivity.class), R.id.img_change_wallpaper));
        // Robolectric does not start the gallery on its own, so it is set up directly.
        Activity gallery = Robolectric.setupActivity(GalleryBackground.class);
        LinearLayout pictures = (LinearLayout) gallery.findViewById(R.id.gallery);
        // The gallery lists two assets, and the child at index 1 maps to "a2.jpg".
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).performClick();
        assertEquals("a2.jpg", myPrefs.getString("imagebackground", null));
        assertEquals("", defaultPrefs.getString("deviceimagebackground", null));
        assertEquals(app.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void devicePictureIsKeptOnlyWhenTheChooserGivesOne() {
        // An asset background is set first, so the test can check whether the device-picture
        // result replaces it.
        myPrefs.edit().putString("imagebackground", "a2.jpg").commit();
        Activity menu = Robolectric.setupActivity(MainMenuActivity.class);
        menu.findViewById(R.id.img_gallery).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // An OK result with no data leaves the asset background untouched.
        shadowOf(menu).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("a2.jpg", myPrefs.getString("imagebackground", null));

        // An OK result with a URI stores it in the default preferences and resets the asset name
        // to "".
        shadowOf(menu).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", defaultPrefs.getString("deviceimagebackground", null));
        assertEquals("", myPrefs.getString("imagebackground", null));
        assertEquals(app.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallRowShowsOnlyForAnActiveAdminAndRemovesIt() {
        // With no active admin, the uninstall row stays hidden.
        assertEquals(View.GONE, Robolectric.setupActivity(MainMenuActivity.class).findViewById(R.id.uninstall).getVisibility());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DemoDeviceAdminReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);
        Activity menu = Robolectric.setupActivity(MainMenuActivity.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.uninstall).getVisibility());
        menu.findViewById(R.id.img_uninstall).performClick();
        // The click removes the admin and saves "uninstall" as true in the lock preferences.
        assertFalse(dpm.isAdminActive(admin));
        assertTrue(lockPrefs.getBoolean("uninstall", false));
    }
}
