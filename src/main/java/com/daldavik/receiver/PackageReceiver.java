/*
 * Restarts the lock service after a package event, but only when a pattern has been saved and the
 * "service_enabled" flag is set. Both receivers lead to the same static check. The outer one acts
 * on any broadcast it gets. The nested legacy receiver first confirms that the broadcast's data
 * names this app's own package. The check reads the pattern through the Injector store and the
 * flag from the lock screen preferences file.
 */
package com.daldavik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import poke.pekashupattern.lockscreen.ConfigKeys;
import poke.pekashupattern.lockscreen.Injector;
import poke.pekashupattern.lockscreen.LockPatternView;
import poke.pekashupattern.lockscreen.MainService;
import poke.pekashupattern.lockscreen.PatternHolder;

public class PackageReceiver extends BroadcastReceiver {
    public static  String defaultPrefsName = "MY_PREFS";
    public static  String lockscreenPrefsName = "com.securesolution.app.lockscreen_preferences";
    static int prefsMode = Context.MODE_PRIVATE;


    /**
     * Static and reassigned on every check, so it holds whichever preferences object the last call
     * loaded.
     */
    private static SharedPreferences prefs ;

    @Override
    public void onReceive(Context context, Intent intent) {
        startServiceIfEnabled(context);
    }

    private static void startServiceIfEnabled(final Context context) {

        Log.d("Package_replace", "check start service");
        prefs = context.getSharedPreferences(lockscreenPrefsName, prefsMode);
        PatternHolder holder = Injector.getStore(context, ConfigKeys.fileKey)
                .getObject(ConfigKeys.fileValue, PatternHolder.class);
        // A missing holder is treated like a missing pattern, so nothing is started.
        List<LockPatternView.PatternCell> pattern = (holder==null)?null:holder.pattern;

        boolean isService = prefs.getBoolean("service_enabled", false );

        //the main service is started only when a pattern is stored and the service is enabled
        if (pattern != null) {
            if (isService) {
                Log.d("Package_replace", "start service");


                Intent mainService = new Intent(context, MainService.class);
                mainService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(mainService);
            }
        }
    }

    public static class LegacyUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getData() != null) {
                // For a package URI the scheme-specific part is the package name, so only
                // broadcasts about this app's own package reach the check.
                String packageName = context.getPackageName();
                if(packageName.equals(intent.getData().getSchemeSpecificPart()))
                    startServiceIfEnabled(context);
            }
        }
    }
}
