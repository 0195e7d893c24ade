/*
 * Runs as a sticky background service. When "service_enabled" is true and a pattern is stored, it
 * listens for screen on and off broadcasts at priority 800. Screen-on arms a repeating
 * elapsed-time alarm whose PendingIntent restarts this same service. Screen-off starts
 * UnlockScreenService and cancels that alarm, unless "incomming_state" is set or the
 * "incomming_recent" mark is under 3 s old. The inner receiver uses the service's alarmManager and
 * alarmIntent directly, and onCreate sets both.
 */
package poke.pekashupattern.lockscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Calendar;

public class MainService extends Service{
	public boolean serviceEnabled;
	BroadcastReceiver unlockReceiver;
	private SharedPreferences prefs;
	AlarmManager alarmManager;
	public static String lockPrefsName = "com.securesolution.app.lockscreen_preferences";
	public static String appPrefsName = "MY_PREFS";
	int modePrivate = Context.MODE_PRIVATE;
	private PendingIntent alarmIntent;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences(lockPrefsName, modePrivate);
		serviceEnabled = prefs.getBoolean("service_enabled", false);
		if (serviceEnabled) {
			PatternHolder holder = Injector.getStore(this, ConfigKeys.fileKey).getObject(ConfigKeys.fileValue, PatternHolder.class);
			if ((holder == null ? null : holder.pattern) != null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.setPriority(800);
				unlockReceiver = new ReceiverUnLockScreen(this);
				registerReceiver(unlockReceiver, filter);
			}				
		}
		// The PendingIntent targets this service, so each alarm fire calls onStartCommand again.
		// With request code 0 and flags 0, a matching existing PendingIntent is reused.
		Intent alarmService = new Intent(getApplicationContext(), MainService.class);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmIntent = PendingIntent.getService(this, 0, 
				alarmService, 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and its preference checks again.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Any exception here is swallowed, including the one unregisterReceiver throws when
			// onCreate registered nothing.
			unregisterReceiver(unlockReceiver);
			if (alarmManager != null) {
				alarmManager.cancel(alarmIntent);
			}
		} catch (Exception e) {
		
		}
		
	}
	
	public class ReceiverUnLockScreen extends BroadcastReceiver {
		private MainService service;
		public String lockPrefsName = "com.securesolution.app.lockscreen_preferences";
		int modePrivate = Context.MODE_PRIVATE;
		private SharedPreferences screenPrefs;
		private SharedPreferences bootPrefs;
		public String appPrefsName = "MY_PREFS";
		
		private ReceiverUnLockScreen(MainService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			screenPrefs = context.getSharedPreferences(lockPrefsName, modePrivate);
			boolean incomingState = screenPrefs.getBoolean("incomming_state", false);
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// The first fire comes 10 s after screen-on, then one every 60 s.
				service.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime() + 10*1000,
						60*1000, service.alarmIntent);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if(!incomingState){
					int incomingRecent = screenPrefs.getInt("incomming_recent", 0);				
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR);
					int minute = cal.get(Calendar.MINUTE);
					int second = cal.get(Calendar.SECOND);
					// Seconds into the current 12-hour half-day. Locking is skipped for under 3 s
					// after "incomming_recent": with the mark at 36000 and now at 36002, nothing
					// starts. A current time earlier than the mark, as after the half-day wraps,
					// starts the unlock service at once.
					int currentTime = hour*3600+minute*60+second;
					if(currentTime - incomingRecent >= 3 || currentTime < incomingRecent){
						startUnlockService(context);
						if (service.alarmManager != null) {
							service.alarmManager.cancel(service.alarmIntent);
						}					
					}
				}
			}else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				// The filter in onCreate holds only screen on and off, so this branch and the
				// custom-action branch run only when the receiver is delivered those actions some
				// other way.
				bootPrefs = context.getSharedPreferences(lockPrefsName, modePrivate);
				boolean serviceEnabled = bootPrefs.getBoolean("service_enabled", false);
				if(serviceEnabled){
					Intent serviceIntent = new Intent(context, MainService.class);
					serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startService(serviceIntent);
					startUnlockService(context);
				}
			}else if (intent.getAction().equals("lockscreen.receiver.CUSTOM_INTENT")) {
				startUnlockService(context);
			}
		}
		
		private  void startUnlockService(Context context){
			context.startService(new Intent(context, UnlockScreenService.class));
		}
		
	}
}
