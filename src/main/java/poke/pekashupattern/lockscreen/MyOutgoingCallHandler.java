/*
 * Records phone call activity in private shared preferences so other code can tell whether a call
 * is under way. An outgoing-call broadcast, or a ringing or off-hook state, stores true under
 * "incomming_state". The idle state stores false and, when "current_state" reads "lock", starts
 * UnlockScreenService. Every branch also stores the current time of day under "incomming_recent".
 */
package poke.pekashupattern.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;

public class MyOutgoingCallHandler extends BroadcastReceiver {
	public static String prefsName = "com.securesolution.app.lockscreen_preferences";
	Boolean incomingState;
	private SharedPreferences prefs;
	int prefsMode = Activity.MODE_PRIVATE;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("LockScreen", "out going call" + intent.toString());
		prefs = context.getSharedPreferences(prefsName, prefsMode);
		Bundle b = intent.getExtras();
		String stateExtra = b.getString(TelephonyManager.EXTRA_STATE);
		// get current hour, minute and second
		Calendar c = Calendar.getInstance();
		// Calendar.HOUR runs 0 to 11, so the value is seconds within the half-day, from 0 to
		// 43199; for example 2:05:10 PM gives 7200+300+10 = 7510, the same as 2:05:10 AM.
		int recent = (c.get(Calendar.HOUR) * 3600) + (c.get(Calendar.MINUTE) * 60) + c.get(Calendar.SECOND);
		SharedPreferences.Editor editor = prefs.edit();
		// The action is matched first, before the state extra is read.
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			incomingState = true;
			editor.putBoolean("incomming_state", incomingState);
			editor.putInt("incomming_recent", recent);
			editor.commit();
		} else if (stateExtra.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			incomingState = true;
			editor.putBoolean("incomming_state", incomingState);
			editor.putInt("incomming_recent", recent);
			editor.commit();
		} else if (stateExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			incomingState = true;
			editor.putBoolean("incomming_state", incomingState);
			editor.putInt("incomming_recent", recent);
			editor.commit();
		} else if (stateExtra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			incomingState = false;
			editor.putBoolean("incomming_state", incomingState);
			editor.putInt("incomming_recent", recent);
			editor.commit();
			// With no stored state the default empty string never equals "lock", so the service is
			// not started.
			String currentState = prefs.getString("current_state", "");
			if (currentState.equals("lock")) {
				context.startService(new Intent(context, UnlockScreenService.class));
			}
		}
	}
}
