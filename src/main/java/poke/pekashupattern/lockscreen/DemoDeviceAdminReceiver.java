/*
 * Reacts to device admin rights being granted or revoked. On enable it opens OldMainMenuActivity,
 * and on disable it opens MainMenuActivity, each with a marker extra.
 */
package poke.pekashupattern.lockscreen;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

// The device admin that lets the Screen Off shortcut lock the screen
public class DemoDeviceAdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		openScreen(context, OldMainMenuActivity.class, "created_shorcut");
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		openScreen(context, MainMenuActivity.class, "disable_policy");
	}

	private static void openScreen(Context context, Class<?> screen, String extra) {
		Intent intent = new Intent(context, screen);
		intent.putExtra(extra, extra);
		// The flag is required because a receiver's Context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
