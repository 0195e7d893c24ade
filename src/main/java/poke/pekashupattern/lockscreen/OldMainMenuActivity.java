/*
 * Shows the lock screen settings screen and keeps the lock service in step with its
 * service_enabled checkbox. State is spread over three SharedPreferences files: the default file
 * that the preference screen writes to, MY_PREFS holding the password and image background, and
 * the lock file holding typelock and the service_enabled flag. onCreate restores the checkbox from
 * the lock file and the saved pattern, then wires the click handlers. Toggling the checkbox
 * reaches the listener, which starts MainService or first sends the user to LockScreenEditActivity
 * to draw a pattern. startLockService and stopLockService commit the flag before acting on the
 * service, and onResume re-reads it.
 */
package poke.pekashupattern.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.daldavik.gallery.GalleryBackground;
import com.cyrilix.lib.RateHelper;

import java.util.Calendar;
import java.util.List;

public class OldMainMenuActivity extends PreferenceActivity {

	Toast toast;
	public static String myPrefsName = "MY_PREFS";
	/**
	 * Registered on the default preferences in onCreate, so it fires when the checkbox persists
	 * its value there; only the service_enabled key is acted on.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			myPrefs = getSharedPreferences(myPrefsName, prefsMode);
			String valuePattern = myPrefs.getString("password", "");
			if (key.equals("service_enabled")) {
				boolean serviceEnabled = prefs.getBoolean(key, false);
				if (serviceEnabled) {
					lockPrefs = getSharedPreferences(lockPrefsName, prefsMode);
					String typeLock = lockPrefs.getString("typelock", "");
					// Type "4" needs no pattern, so the service starts at once; types "2" and "3"
					// fall through with no action here.
					if (typeLock.equals("4")) {
						startLockService();
					} else {
						if (!typeLock.equals("2") && !typeLock.equals("3")) {
							List<LockPatternView.PatternCell> value = loadLockPattern(getApplicationContext());
							if (value != null) {
								startLockService();
							} else {
								Intent intent = new Intent(context, LockScreenEditActivity.class);
								startActivity(intent);
							}
						}
					}
				} else {
					stopLockService();
				}
			}
		}
	};
	/**
	 * Private mode, shared by every getSharedPreferences call in this class.
	 */
	int prefsMode = Activity.MODE_PRIVATE;
	public static String lockPrefsName = "com.securesolution.app.lockscreen_preferences";
	private SharedPreferences myPrefs;
	private SharedPreferences lockPrefs;
	private SharedPreferences servicePrefs;
	/**
	 * Static and reassigned from findPreference in both onCreate and onResume, so it points at the
	 * most recently created screen's checkbox.
	 */
	static CheckBoxPreference serviceCheckBox;
	Context context;
	String createdShortcut;
	String disablePolicy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		addPreferencesFromResource(R.xml.preferences);
		this.context = this;
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefsChangeListener);
		Preference button = findPreference("button");
		Preference backgroundButton = findPreference("background");
		Preference devicebackgroundButton = findPreference("devicebackground");
		serviceCheckBox = (CheckBoxPreference) findPreference("service_enabled");
		lockPrefs = getSharedPreferences(lockPrefsName, prefsMode);
		List<LockPatternView.PatternCell> value = loadLockPattern(getApplicationContext());
		// The checkbox is restored only when a pattern exists and the lock file says the service
		// was on; otherwise it keeps whatever the preference screen loaded.
		if (value != null) {
			boolean enabled = lockPrefs.getBoolean("service_enabled", false);
			if (enabled) {
				serviceCheckBox.setChecked(true);
				startLockService();
			}
		}
		// commit writes synchronously, so the read just below returns "5", which is neither "4",
		// "2" nor "3" and takes the final pattern branch.
		Editor editor = lockPrefs.edit();
		editor.putString("typelock", "5");
		editor.commit();
		String typeLock = lockPrefs.getString("typelock", "");
		if (typeLock.equals("4")) {
			PreferenceCategory category = (PreferenceCategory) findPreference("category");
			// Type "4" has no pattern to edit, so the pattern button is removed from its category.
			category.removePreference(button);
		} else if (typeLock.equals("2") || typeLock.equals("3")) {
			myPrefs = getSharedPreferences(myPrefsName, prefsMode);
			String password = myPrefs.getString("password", "");
			if (password == "") {
				serviceCheckBox.setChecked(false);
				stopLockService();
			}
		} else {
			value = loadLockPattern(getApplicationContext());
			// Without a saved pattern the lock is switched off, so the service is never left
			// running with nothing to unlock against.
			if (value == null) {
				serviceCheckBox.setChecked(false);
				stopLockService();
			}
		}
		button.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				myPrefs = getSharedPreferences(myPrefsName, prefsMode);
				lockPrefs = getSharedPreferences(lockPrefsName, prefsMode);
				String typeLock = lockPrefs.getString("typelock", "");
				if (!typeLock.equals("4") && !typeLock.equals("2") && !typeLock.equals("3")) {
					List<LockPatternView.PatternCell> value = loadLockPattern(getApplicationContext());
					if (value != null) {
						// With a pattern already saved, the click opens LockOldPasswordActivity;
						// without one it goes straight to the editor. Returning true marks the
						// click as handled.
						Intent intent = new Intent(context, LockOldPasswordActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context, LockScreenEditActivity.class);
						startActivity(intent);
					}
				}
				return true;
			}
		});

		backgroundButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(context, GalleryBackground.class);
				startActivity(intent);
				// Returning false leaves the preference free to run its own default click handling
				// after the gallery opens.
				return false;
			}
		});
		
		devicebackgroundButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 is the value onActivityResult checks to recognise this picker's
				// result.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
				return false;
			}
		});
		
		Intent myIntent = getIntent();
		createdShortcut = myIntent.getStringExtra("created_shorcut");
		// Installs a launcher shortcut named "Screen Off" that opens HomeActivity with a
		// "turn_off" extra; "duplicate" false asks the launcher not to add a second copy.
		if (createdShortcut != null) {
			Intent shortcutIntent = new Intent(getApplicationContext(), HomeActivity.class);
			shortcutIntent.putExtra("turn_off", "turn_off");
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Screen Off");
			intent.putExtra("duplicate", false);
			Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.turn_off);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			getApplicationContext().sendBroadcast(intent);
		}
		disablePolicy = myIntent.getStringExtra("disable_policy");
		// Sends an uninstall broadcast with the same shortcut name and target as the install
		// above, then confirms with a toast.
		if (disablePolicy != null) {
			Intent shortcutIntent = new Intent(getApplicationContext(), HomeActivity.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Screen Off");
			intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
			getApplicationContext().sendBroadcast(intent);
			toast = Toast.makeText(this, context.getString(R.string.disableAdmin_sucess), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	// Reads the saved unlock pattern, or null if none is stored.
	private static List<LockPatternView.PatternCell> loadLockPattern(Context context) {
		// Callers treat a null result as no pattern being set, whether the holder or its pattern
		// is missing.
		PatternHolder holder = Injector.getStore(context, ConfigKeys.fileKey).getObject(ConfigKeys.fileValue, PatternHolder.class);
		return holder == null ? null : holder.pattern;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Cancelled picks, or results without a data URI, fall through and leave both background
	    // settings unchanged.
	    if (requestCode == 1) {
	        if (data != null) {
	            Uri uri = data.getData();
	            if (uri != null && resultCode == RESULT_OK) {
	            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					Editor editor = prefs.edit();
					editor.putString("deviceimagebackground", data.getDataString());
					editor.commit();
					// Clearing imagebackground in MY_PREFS leaves the picked device image as the
					// only background that is set.
					myPrefs = getSharedPreferences(myPrefsName, prefsMode);
					Editor myEditor = myPrefs.edit();
					myEditor.putString("imagebackground", "");
					myEditor.commit();
	                Toast.makeText(this, getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
	            }
	        }
	    }
	}

	private void stopLockService() {
		Log.d("LockScreen", "Stop service");
		// myPrefs is pointed at the lock file here, not MY_PREFS; other methods reload myPrefs
		// before they read it.
		myPrefs = getSharedPreferences(lockPrefsName, prefsMode);
		Editor myEditor = myPrefs.edit();
		// Clearing the flag before stopping keeps onCreate and onResume from re-checking the box
		// on the next visit.
		myEditor.putBoolean("service_enabled", false);
		myEditor.commit();
		Intent intent = new Intent(this, MainService.class);
		stopService(intent);

	}

	private void startLockService() {
		myPrefs = getSharedPreferences(lockPrefsName, prefsMode);
		Editor myEditor = myPrefs.edit();
		// The flag is committed first, so onResume and a later onCreate see the service as
		// enabled.
		myEditor.putBoolean("service_enabled", true);
		myEditor.commit();
		Intent intent = new Intent(this, MainService.class);
		startService(intent);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so Back does not take the default finish path here
		// and only offers the rating dialog.
		RateHelper.showRateDialogIfNeeded(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
  	protected void onResume() {
      super.onResume();
      final Calendar c = Calendar.getInstance();
      int hour= c.get(Calendar.HOUR) ;
      int minute = c.get(Calendar.MINUTE);
      int second = c.get(Calendar.SECOND);
      myPrefs = getSharedPreferences(myPrefsName, prefsMode);
      servicePrefs = getSharedPreferences(lockPrefsName, prefsMode);
      boolean enabled = servicePrefs.getBoolean("service_enabled", false);
      // This only ever checks the box; a cleared flag leaves the checkbox as it was.
      if(enabled){
    	  serviceCheckBox = (CheckBoxPreference) findPreference("service_enabled");
    	  serviceCheckBox.setChecked(true);
      }
	}
}
