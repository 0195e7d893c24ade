/*
 * Acts as the app's main menu: it requests runtime and special permissions, toggles the lock
 * service, and routes to pattern editing, wallpaper choice and an image picker. loadSavedPattern
 * decides whether a pattern exists. The on/off state is the "service_enabled" flag in the lock
 * preferences file, which startLockService and stopLockService keep in step with MainService. When
 * adManager.a() is true, most menu taps show an interstitial and store the wanted action in
 * pendingAction instead of acting at once. The listener's c callback later performs that action
 * and requests the next ad. onResume and onBackPressed can close the screen early.
 */
package poke.pekashupattern.lockscreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.daldavik.gallery.GalleryBackground;
import com.cyrilix.lib.RateHelper;

import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class MainMenuActivity extends Activity {
	private SharedPreferences myPrefs;
	public static String prefsName = "MY_PREFS";
	private SharedPreferences lockPrefs;
	private SharedPreferences bannerPrefs;
	/**
	 * Same file name as MainService.lockPrefsName; both classes read "service_enabled" from it, so
	 * the two strings must match.
	 */
	public static String lockPrefsName = "com.securesolution.app.lockscreen_preferences";
	int modePrivate = Context.MODE_PRIVATE;
	Context context;
	boolean exitRequested = false;
	
	
	/**
	 * Codes stored in pendingAction so the ad callback knows which tap to complete; 0 means none
	 * is pending. The callback acts only on the password, wallpaper and gallery codes.
	 */
	int actionService = 1;
	int actionPassword = 2;
	int actionWallpaper = 3;
	int actionGallery = 4;
	int actionUninstall = 5;
	int pendingAction = 0;
	DevicePolicyManager devicePolicyManager;
	ComponentName adminComponent;
	boolean adminActive;
	String disablePolicy;
	Toast toast;
	InterstitialAd adManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		context=this;
		// On API 23 and up, the four runtime permissions are requested together with request code
		// 3 if any one is missing. Overlay and write-settings access need their settings screens,
		// opened with codes 1 and 2.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.d("HomeActivity", ">23");
			if ((ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
					|| (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					|| (ContextCompat.checkSelfPermission(this,
							Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					|| (ContextCompat.checkSelfPermission(this,
							Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED)) {
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.PROCESS_OUTGOING_CALLS }, 3);
			}
			if (!Settings.canDrawOverlays(this)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(this)) {
						Intent intent = new Intent(
								Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
										.parse("package:" + getPackageName()));
						// Code 1 is shared with the image picker. onActivityResult acts on a
						// code-1 return only when it carries a data Uri and RESULT_OK.
						startActivityForResult(intent, 1);
					}
				}
			}
			if (!Settings.System.canWrite(this)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.System.canWrite(this)) {
						Intent intent = new Intent(
								Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri
										.parse("package:" + getPackageName()));
						startActivityForResult(intent, 2);
					}
				}
			}
		}
		adManager=new InterstitialAd(this);
	    adManager.setAdUnitId(getString(R.string.admob_full_id));
		requestAd();
		final ImageView lockCheckbox =(ImageView)findViewById(R.id.img_lock_checkbox);
		ImageView changePassView =(ImageView)findViewById(R.id.img_change_pass);
		ImageView changeWallpaperView =(ImageView)findViewById(R.id.img_change_wallpaper);
		ImageView galleryView =(ImageView)findViewById(R.id.img_gallery);
		ImageView uninstallView =(ImageView)findViewById(R.id.img_uninstall);
		lockPrefs = getSharedPreferences(lockPrefsName, modePrivate);
		myPrefs = getSharedPreferences(prefsName, modePrivate);
		// With a saved pattern, the checkbox and the running service are brought into line with
		// the stored flag. Without one, the box shows unchecked and the service is neither started
		// nor stopped.
		if (loadSavedPattern(getApplicationContext()) != null) {
			boolean check = lockPrefs.getBoolean("service_enabled", false);
			if (check) {
				lockCheckbox.setImageResource(R.drawable.checkbox_enable);
				startLockService();	
			}else{
				lockCheckbox.setImageResource(R.drawable.checkbox_unenable);
				stopLockService();		
			}
			
		}else{
			lockCheckbox.setImageResource(R.drawable.checkbox_unenable);
		}
		// Cleared on every launch of the menu. MainService's receiver does not start the unlock
		// service on screen-off while this flag is true.
		SharedPreferences.Editor editor = lockPrefs.edit();
		editor.putBoolean("incomming_state", false);
		editor.commit();
		lockCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myPrefs = getSharedPreferences(prefsName, modePrivate);
				boolean check = lockPrefs.getBoolean("service_enabled", false);
				SharedPreferences.Editor editor = lockPrefs.edit();
				// Enabling needs a saved pattern. Without one, the tap opens the editor and the
				// flag stays false here.
				if (!check) {
					if (loadSavedPattern(context) != null) {
						editor.putBoolean("service_enabled", true);
						editor.commit();
						startLockService();	
						lockCheckbox.setImageResource(R.drawable.checkbox_enable);
					}else{
						Intent intent = new Intent(context, LockScreenEditActivity.class);
						startActivity(intent);
					}
					
				} else {
					editor.putBoolean("service_enabled", false);
					editor.commit();
					stopLockService();	
					lockCheckbox.setImageResource(R.drawable.checkbox_unenable);

				}
				
			}
		});
		
		changePassView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If adManager.a() is true, the tap is deferred to the ad listener through
				// pendingAction; otherwise it acts at once. An existing pattern is confirmed in
				// LockOldPasswordActivity before it can be edited.
				if(adManager.a()){
	    			Log.d("password", "chua vao");
	    			pendingAction = actionPassword;
	    			adManager.show();
	    		}else{
					myPrefs = getSharedPreferences(prefsName, modePrivate);
					if (loadSavedPattern(getApplicationContext()) != null) {
						Intent intent = new Intent(context, LockOldPasswordActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(context, LockScreenEditActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		changeWallpaperView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(adManager.a()){
	    			pendingAction = actionWallpaper;
	    			adManager.show();
	    		}else{
					Intent intent = new Intent(context, GalleryBackground.class);
					startActivity(intent);
				}
			}
		});
		galleryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(adManager.a()){
	    			pendingAction = actionGallery;
	    			adManager.show();
	    		}else{
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
				}

			}
		});
		uninstallView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes this app's device-admin status and records "uninstall" in the lock
				// preferences. The row is hidden below whenever admin is not active.
				DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
				dpm.removeActiveAdmin(adminComponent);
				SharedPreferences.Editor editor = lockPrefs.edit();
				editor.putBoolean("uninstall", true);
				editor.commit();
			}
		});
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, DemoDeviceAdminReceiver.class);
		adminActive = devicePolicyManager.isAdminActive(adminComponent);
		if (!adminActive) {
			LinearLayout uninstall=(LinearLayout)findViewById(R.id.uninstall);
			uninstall.setVisibility(View.GONE);
		}
		adManager.setAdListener(new AdListener() {
		    @Override
		    public void c() {
		    	if(pendingAction == actionWallpaper){
		    		Intent intent = new Intent(context, GalleryBackground.class);
					startActivity(intent);
		    	}
		    	else if (pendingAction == actionPassword) {
		    		if (loadSavedPattern(getApplicationContext()) != null) {
						Intent intent = new Intent(context, LockOldPasswordActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(context, LockScreenEditActivity.class);
						startActivity(intent);
					}
		    	}
		    	else if (pendingAction == actionGallery) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
		    	}
		        requestAd();
		    }
		});
		Intent intent =getIntent();
		disablePolicy = intent.getStringExtra("disable_policy");
		// A "disable_policy" extra asks the launcher to remove the "Screen Off" shortcut to
		// HomeActivity, then confirms with a toast.
		if(disablePolicy != null){
			Intent shortcutIntent = new Intent(getApplicationContext(),HomeActivity.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Screen Off");
			addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
			getApplicationContext().sendBroadcast(addIntent);
			toast = Toast.makeText(this, context.getString(R.string.disableAdmin_sucess),Toast.LENGTH_SHORT);
			toast.show();
		}
		String createdPwd = intent.getStringExtra("created_pwd");
		if(createdPwd != null){
			// When the intent carries "created_pwd", the ad is shown 2000 ms later.
			new Handler().postDelayed(showAdRunnable, 2000);
		}
	}
	
	Runnable showAdRunnable = new Runnable() {
		public void run() {
			adManager.show();
		}
	};
	
	/**
	 * Called once in onCreate and again after each c callback, so an ad is loading ahead of the
	 * next tap.
	 */
	private void requestAd(){
    	// Request for Ads
	    AdRequest adRequest  = new AdRequest.Builder()
	    .b("64D851334A1A738B47C4DF15B80A23D1")
	    .b("8F1F546F7621C8AA2E97110B5EB7B8C7")
	    .build();

	    // Load ads into Interstitial Ads
	    adManager.loadAd(adRequest );
    }
	
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent imageReturnedIntent) {
	    // Acts only on request code 1 with a non-null data Uri and RESULT_OK. The picked image's
	    // string form is stored in default preferences as "deviceimagebackground", and
	    // "imagebackground" in the prefsName file is blanked.
	    if (requestCode == 1 && imageReturnedIntent != null) {
	         Uri selectedImage = imageReturnedIntent.getData();
	         if(selectedImage != null){
	        	 if(resultCode == RESULT_OK){
	        		 SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	            	 editor.putString("deviceimagebackground", imageReturnedIntent.getDataString());		            	 
	            	 editor.commit();
	            	 myPrefs = getSharedPreferences(prefsName, modePrivate);
		          	SharedPreferences.Editor editor2 = myPrefs.edit();
		          	editor2.putString("imagebackground", "");
		          	editor2.commit();
		          	Toast.makeText(this,getString(R.string.set_wallpaper),Toast.LENGTH_SHORT).show();
	        	 }
	         }
	     }
	}
	private void stopLockService(){
		// Leaves myPrefs pointing at the lock preferences file until another method reassigns it.
		// The flag is committed before the service stops.
		myPrefs = getSharedPreferences(lockPrefsName, modePrivate);
		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putBoolean("service_enabled", false);
		editor.commit();
		stopService(new Intent(this, MainService.class));
	}
	private void startLockService(){
		// The flag is committed before starting, so MainService.onCreate reads true and can
		// register its screen receiver.
		myPrefs = getSharedPreferences(lockPrefsName, modePrivate);
		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putBoolean("service_enabled", true);
		editor.commit();
		Intent startService = new Intent(this, MainService.class);
		startService(startService);  		
	}
	
	@Override
	public void onBackPressed() {
		// If the rate dialog appears, exit is deferred: exitRequested makes the next onResume
		// finish the screen.
		boolean isRateShowing = RateHelper.showRateDialogIfNeeded(context);
		if(!isRateShowing){
			finish();
		}else{
			exitRequested = true;
		}
	}
	
	/**
	 * Reacts to changes of "service_enabled". Off stops the service. On starts it when "typelock"
	 * is "4". For "2" or "3" it opens the old-password screen if a pattern is saved, or the editor
	 * if not.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefsListener = 
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			myPrefs = getSharedPreferences(prefsName, modePrivate);
			myPrefs.getString("password", "");
			if(key.equals("service_enabled")){
				boolean check=prefs.getBoolean(key, false);
				if(check){
					lockPrefs = getSharedPreferences(lockPrefsName, modePrivate);	
					String typeLock = lockPrefs.getString("typelock", "");
					if(typeLock.equals("4")){
						startLockService();
					}else if(typeLock.equals("2") || typeLock.equals("3")){
						if (loadSavedPattern(getApplicationContext()) != null) {
							Intent intent = new Intent(context, LockOldPasswordActivity.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent(context, LockScreenEditActivity.class);
							startActivity(intent);
						}
					}
				}else{
					stopLockService();
				}
			}
		}
	};
	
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
		if(exitRequested){
			finish();
		}
		bannerPrefs = getSharedPreferences(lockPrefsName, modePrivate);
		// Calendar.HOUR is the 12-hour field, so currentTime is seconds into the current half-day,
		// 0 to 43199. Suppose "recent_open_banner" holds 36000 and now is 36900: the gap of 900 s
		// is under 1800, so the stored value becomes 36900 - 1800 + 2 = 35102 and the screen
		// finishes. A stored value later than now gives a negative gap and also finishes.
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int currentTime = hour*3600+minute*60+second;
		int recentOpen = bannerPrefs.getInt("recent_open_banner", 0);
		if(recentOpen > 0 && currentTime - recentOpen < 30*60){
			currentTime = currentTime - 30*60;
			SharedPreferences.Editor e = bannerPrefs.edit();
			e.putInt("recent_open_banner", currentTime+2);
			e.commit();
			finish();
		}
	}
	
	private static List<LockPatternView.PatternCell> loadSavedPattern(Context appContext) {
		// Returns null when nothing is stored under the key; otherwise returns the holder's list,
		// which may itself be null.
		PatternHolder result = Injector.getStore(appContext, ConfigKeys.fileKey).getObject(ConfigKeys.fileValue, PatternHolder.class);
		return result == null ? null : result.pattern;
	}
}
