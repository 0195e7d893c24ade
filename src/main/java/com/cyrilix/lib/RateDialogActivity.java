/*
 * Shows a rating prompt whose three buttons each write a counter into a private shared-preferences
 * file and then close the screen. "Later" adds one to the stored counter, while "never" and "ok"
 * set it to neverAgain. "Ok" also opens the store page for this app's own package through a market
 * URI. Other code learns the user's choice by reading the same file and key.
 */
package com.cyrilix.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

// Asks the user to rate the app; RateHelper shows it while the counter is 5 or less
public class RateDialogActivity extends Activity {

    /**
     * The file name and key are public so that other code, including the tests, can read the
     * counter that the buttons write.
     */
    public static String prefsFileName = "rate_lib_prefs";
    public static String counterKey = "rate_counter";
    /**
     * "Never" and "ok" both write this value, 6, which is one above the largest counter at which
     * the dialog is still shown.
     */
    static int neverAgain = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features that are requested before content is set, so this
        // call must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(ResourceIds.LayoutIds.rateLayoutId);
        // The icon can only be set after FEATURE_LEFT_ICON has been requested above.
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, ResourceIds.IconIds.rateIconId);
        setTitle(R.string.rate_title);
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences(prefsFileName, MODE_PRIVATE);

        findViewById(ResourceIds.RateButtonIds.laterButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key reads as 0, so the first "later" stores 1. A counter of 5 becomes
                // 6, which equals neverAgain. commit writes synchronously, so the value is on disk
                // before finish runs.
                prefs.edit().putInt(counterKey, prefs.getInt(counterKey, 0) + 1).commit();
                finish();
            }
        });
        findViewById(ResourceIds.RateButtonIds.neverButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putInt(counterKey, neverAgain).commit();
                finish();
            }
        });
        findViewById(ResourceIds.RateButtonIds.okButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is saved before the store is opened, so the prompt stays retired
                // even when the user never comes back from the store.
                prefs.edit().putInt(counterKey, neverAgain).commit();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                finish();
            }
        });
    }
}
