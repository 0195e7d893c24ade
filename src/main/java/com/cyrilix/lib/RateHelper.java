/*
 * Decides whether to open the rating dialog activity from a counter kept in that activity's shared
 * preferences file.
 */
package com.cyrilix.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class RateHelper {

    public static boolean showRateDialogIfNeeded(final Context context){
        boolean rateDialogShowed = false;

        //setup shared prefs
        SharedPreferences mainSP = context.getApplicationContext()
                .getSharedPreferences(RateDialogActivity.prefsFileName, Context.MODE_PRIVATE);
         SharedPreferences.Editor ed = mainSP.edit();

        // A missing counter reads as 0, so the dialog opens on a fresh install, and it keeps
        // opening while the stored value is 5 or less.
        if(mainSP.getInt(RateDialogActivity.counterKey,0) <= 5) {
            context.startActivity(new Intent(context, RateDialogActivity.class));
            rateDialogShowed = true;
        }

        return rateDialogShowed;
    }
}
