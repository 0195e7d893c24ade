/*
 * Acts as a launch trampoline with two outcomes chosen by the "turn_off" extra. With the extra it
 * locks the device, vibrates briefly, goes to the home screen and closes. Without it, it opens the
 * main menu and closes.
 */
package poke.pekashupattern.lockscreen;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

public class HomeActivity extends Activity {

    String turnOffExtra;
    DevicePolicyManager policyManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        Intent intent = getIntent();
        turnOffExtra = intent.getStringExtra("turn_off");

        if (turnOffExtra != null){
            policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            // lockNow needs this app to be an active device admin with the force-lock policy, or
            // it throws a SecurityException.
            policyManager.lockNow();
            Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            mVibrator.vibrate(50);

            Intent homeScreenIntent = new Intent(Intent.ACTION_MAIN);
            homeScreenIntent.addCategory(Intent.CATEGORY_HOME);
            homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeScreenIntent);
            finish();
        } else {
                    Intent i = new Intent(this, MainMenuActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
            finish();
        }

    }
}
