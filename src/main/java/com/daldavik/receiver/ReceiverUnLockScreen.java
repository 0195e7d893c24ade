/*
 * Starts the lock services in response to broadcasts, telling them apart by action. After boot it
 * starts both the main service and the unlock service, but only when "service_enabled" is set in
 * the lock screen preferences. The custom action starts the unlock service without checking that
 * flag.
 */
package com.daldavik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import poke.pekashupattern.lockscreen.MainService;
import poke.pekashupattern.lockscreen.UnlockScreenService;

public class ReceiverUnLockScreen extends BroadcastReceiver {

	
	public static  String lockscreenPrefsName = "com.securesolution.app.lockscreen_preferences";
	public  static  String defaultPrefsName = "MY_PREFS";
	
	 private SharedPreferences prefs;
     int prefsMode = Context.MODE_PRIVATE;

    @Override
    public void onReceive(Context context, Intent intent) {
        //check if this was boot or custom
        //the check is performed by intent.getAction
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
        	
        	Log.d("ACTION", "BOOT_COMPLETED");

        	//check if the lock service is enabled
        	

		 	 prefs = context.getSharedPreferences(lockscreenPrefsName, prefsMode);
		 	
		 	 // The flag defaults to false, so nothing starts after boot until it has been written
		 	 // as true.
		 	 boolean isService = prefs.getBoolean("service_enabled", false );
		 	 
		 	if (isService) {
            Intent mainService = new Intent(context, MainService.class);
            mainService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(mainService);
            startUnlockService(context);
		 	}
           
        }
        else if(intent.getAction().equals("com.securesolution.app.lockscreen.receiver.CUSTOM_INTENT")){
            startUnlockService(context);
            Log.d("ACTION", "CUSTOM_INTENT");
        }
    }//end onReceive

    /**
     * Shared by both branches; on boot it runs after the main service has been started.
     */
    private static void startUnlockService(Context context){

        //kicks off unlock service
        context.startService(new Intent(context, UnlockScreenService.class));
    }
}
