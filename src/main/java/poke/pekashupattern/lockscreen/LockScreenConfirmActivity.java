/*
 * Shows the wallpaper behind a LockPatternView and checks the drawn pattern against the one stored
 * under ConfigKeys. A match opens MainMenuActivity with a "created_pwd" extra and finishes, while
 * a mismatch turns the pattern red and shows an error. The wallpaper is placed in
 * backgroundDrawable before the layout is bound, because the layout looks that field up by name.
 * Display settings are re-read on every resume.
 */
package poke.pekashupattern.lockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

// Asks for the new pattern once more, after the editor has stored it
public class LockScreenConfirmActivity extends Activity implements LockPatternView.PatternListener {

    private TextView messageView;
    private LockPatternView patternView;

    /**
     * Public, because the binder looks this field up by name through getField, which sees only
     * public fields.
     */
    public Observable<Drawable> backgroundDrawable = new Observable<Drawable>(
            Drawable.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundDrawable.set(
                WallpaperManager.getInstance(this).getFastDrawable());
        Binder.setAndBindContentView(this, R.layout.main_passwords, this);
        setTitle(R.string.confirm_password);
        patternView = (LockPatternView) findViewById(R.id.patternss);
        messageView = (TextView) findViewById(R.id.resultss);
        patternView.setOnPatternListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read in onResume, so settings changed elsewhere apply on return; the pattern is shown
        // unless the setting is false.
        patternView.setInStealthMode(!prefs.getBoolean("displayPattern", true));
        patternView.setTactileFeedbackEnabled(prefs.getBoolean("tactileFeedback", true));
    }

    @Override
    public final void onPatternStart() {
        // Clears any earlier error as soon as a new attempt starts.
        messageView.setText("");
    }

    @Override
    public final void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
    }

    @Override
    public final void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // When nothing is stored, holder is null and every attempt counts as a mismatch.
        PatternHolder holder = Injector.getStore(getApplicationContext(), ConfigKeys.fileKey)
                .getObject(ConfigKeys.fileValue, PatternHolder.class);
        // List.equals compares cell by cell in order, so the same cells drawn in another order do
        // not match.
        if (holder != null && pattern.equals(holder.pattern)) {
            Intent intent = new Intent(this, MainMenuActivity.class);
            intent.putExtra("created_pwd", "created_pwd");
            startActivity(intent);
            finish();
        } else {
            // Red stays until the next down touch clears the pattern, and onPatternCleared then
            // resets the colour to white.
            patternView.setDisplayMode(LockPatternView.DisplayMode.RED);
            messageView.setText(R.string.error_password);
        }
    }

    @Override
    public final void onPatternCleared() {
        patternView.setDisplayMode(null);
    }
}
