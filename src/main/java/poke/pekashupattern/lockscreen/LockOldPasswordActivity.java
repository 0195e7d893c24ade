/*
 * Asks the user to redraw the saved unlock pattern before letting them edit the lock screen. Each
 * added cell recolours the grid by the strength of the pattern so far. A finished pattern is
 * compared cell by cell with the one loaded from the Injector store. A match opens the edit screen
 * and closes this activity, and a mismatch shows an error. The wallpaper is exposed as an
 * observable background for the bound layout, and display and haptic settings are reread from
 * default preferences on each resume.
 */
package poke.pekashupattern.lockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.daldavik.receiver.ReceiverUnLockScreen;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

public class LockOldPasswordActivity extends Activity implements LockPatternView.PatternListener {

    BroadcastReceiver screenReceiver;
    private TextView messageView;
    private LockPatternView patternView;
    private PatternStrengthEvaluator strengthChecker;
    private SharedPreferences prefs;




    /**
     * Exposed as an Observable so the layout bound through Binder can use the current wallpaper as
     * its background.
     */
    public Observable<Drawable> backgroundDrawable = new Observable<Drawable>(
            Drawable.class);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CHAY VAO","LockOldPasswordActivity");



        backgroundDrawable.set(
                WallpaperManager.getInstance(LockOldPasswordActivity.this).getFastDrawable());

      // Must run before the findViewById calls below, since the pattern view and the message view
      // come from this layout.
      Binder.setAndBindContentView(this, R.layout.main_passwords, this);
        setTitle(R.string.old_title);

        patternView = (LockPatternView) findViewById(R.id.patternss);




        messageView = (TextView) findViewById(R.id.resultss);
        strengthChecker = new PatternStrengthEvaluator();



        patternView.setOnPatternListener(this);


        // Called once here to clear the message and start the grid in red before any input.
        onPatternCleared();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ReceiverUnLockScreen();
        // The receiver gets screen on and off broadcasts, but its onReceive acts only on the boot
        // and custom actions, so these broadcasts reach neither branch.
        registerReceiver( screenReceiver, filter );

    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean displayPattern = prefs.getBoolean("displayPattern", true);
        // Stealth mode hides the drawn path, so it is the inverse of displayPattern; writing the
        // value back stores the default true on first run.
        patternView.setInStealthMode(!displayPattern);
        prefs.edit().putBoolean("displayPattern", displayPattern).commit();
        boolean tactileFeedback = prefs.getBoolean("tactileFeedback", true);
        patternView.setTactileFeedbackEnabled(tactileFeedback);
        prefs.edit().putBoolean("tactileFeedback", tactileFeedback).commit();
    }

    @Override
    public final void onPatternStart() {
        messageView.setText("");
    }

    @Override
    public final void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
        updateStrengthColor(pattern);

    }

    @Override
    public final void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        updateStrengthColor(pattern);

        // With no stored pattern nothing is compared and no message appears, so no drawn pattern
        // leads to the edit screen.
        if (loadStoredPattern(getApplicationContext()) != null) {



            List<LockPatternView.PatternCell> patternold = loadStoredPattern(getApplicationContext());
            //the entered pattern must match the stored one cell by cell
            boolean equal ;
            // Lengths are compared first so the index loop never reads past either list; for
            // example, a stored 4-cell pattern against a drawn 5-cell one fails here without
            // looping.
            if (pattern.size() == patternold.size()) {
                equal = true;
                for (int i = 0; i < patternold.size(); i++) {
                    // Cells are matched by row and column in sequence, so the same cells drawn in
                    // a different order do not match.
                    LockPatternView.PatternCell lhs = patternold.get(i), rhs = pattern.get(i);
                    if (!(lhs.getRow() == rhs.getRow() && lhs.getColumn() == rhs.getColumn())) {
                        equal = false;
                        break;
                    }
                }
            } else
                equal = false;

            if (equal) {

                startActivity(new Intent(this, LockScreenEditActivity.class));
                // finish keeps this check off the back stack, so Back from the edit screen does
                // not return here.
                finish();


            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.error_password);
            }


        }
    }

    @Override
    public final void onPatternCleared() {
        messageView.setText("");
        patternView.setDisplayMode(LockPatternView.DisplayMode.RED);
        messageView.setBackgroundResource(0);

    }

    private void updateStrengthColor(List<LockPatternView.PatternCell> pattern) {
        // Maps the four strength levels to red, orange, yellow and green; any other result sets a
        // null display mode.
        switch (PatternStrengthEvaluator.evaluate(pattern)) {
            case WEAK:
                patternView.setDisplayMode(LockPatternView.DisplayMode.RED);
                break;
            case AVERAGE:
                patternView.setDisplayMode(LockPatternView.DisplayMode.ORANGE);
                break;
            case GOOD:
                patternView.setDisplayMode(LockPatternView.DisplayMode.YELLOW);
                break;
            case EXCELLENT:
                patternView.setDisplayMode(LockPatternView.DisplayMode.GREEN);
                break;
            default:
                patternView.setDisplayMode(null);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Opens the main menu without calling super or finish, so this activity stays on the back
        // stack beneath it.
        startActivity(new Intent(this, MainMenuActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static List<LockPatternView.PatternCell> loadStoredPattern(final Context context) {
        final PatternHolder ph = Injector.getStore(context, ConfigKeys.fileKey)
                .getObject(ConfigKeys.fileValue, PatternHolder.class);
        // A missing holder yields null, which onPatternDetected treats as no pattern set.
        return ph == null ?
                null : ph.pattern;


    }
}
