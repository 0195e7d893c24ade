/*
 * Lets the user draw a new unlock pattern, grades its strength as it grows, and saves the finished
 * pattern. The pattern view reports start, cell-added, detected and cleared events back here.
 * Added and detected events relabel the result text and recolor the grid, while start hides the
 * save button and detection shows it again. Saving wraps the list in a PatternHolder, writes it
 * through the injected preference store, then opens the confirm screen and finishes. The display
 * and tactile options live in default shared preferences, are applied on resume, and are written
 * again whenever a menu toggle changes.
 */
package poke.pekashupattern.lockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

public class LockScreenEditActivity extends Activity implements LockPatternView.PatternListener{
	private TextView resultText;
	private LockPatternView patternView;
	private PatternStrengthEvaluator strengthEvaluator;
	/**
	 * Set once in onCreate from the view's getPattern, and no callback here reassigns it. The save
	 * button therefore writes whatever that list holds when tapped, and does nothing if the view
	 * returned null.
	 */
	public List<LockPatternView.PatternCell> patternCells;
	private Button saveButton;
	private SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CHAY VAO","LockScreenEditActivity");
		// Filled before binding so the bound layout can read the wallpaper from this observable.
		// The field is initialized at construction, so it is not null here even though it is
		// declared further down.
		wallpaperDrawable.set( WallpaperManager.getInstance(this).getFastDrawable());
		Binder.setAndBindContentView(this, R.layout.main_edit, this);
		setTitle(R.string.change_password);
		patternView = (LockPatternView)findViewById(R.id.patternedit);
		resultText = (TextView)findViewById(R.id.resultedit);
		saveButton = (Button)findViewById(R.id.btn_save);
		strengthEvaluator = new PatternStrengthEvaluator();
		patternView.setOnPatternListener(this);
		patternCells = patternView.getPattern();			
		// Starts in the cleared state: empty result text and a red grid.
		onPatternCleared();  	
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(patternCells != null){
					savePattern(getApplicationContext(), patternCells);
					Intent intent = new Intent(LockScreenEditActivity.this,LockScreenConfirmActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	public final Observable<Drawable> wallpaperDrawable = new Observable<Drawable>(
			Drawable.class);
	
	/**
	 * Back opens the main menu and closes this screen instead of returning through the back stack.
	 */
	public void onBackPressed() {
		Intent intent=new Intent(LockScreenEditActivity.this, MainMenuActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Both options default to true, and applying them here also writes them back, so both keys
        // exist after the first resume.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setDisplayPattern(prefs.getBoolean("displayPattern", true));
        setTactileFeedback(prefs.getBoolean("tactileFeedback", true));
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_options, menu);
        return true;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setMenuItemChecked(menu.findItem(R.id.toggle_display), prefs.getBoolean("displayPattern", true));
        setMenuItemChecked(menu.findItem(R.id.toggle_tactile), prefs.getBoolean("tactileFeedback", true));
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Non-checkable items keep their current state. Checkable ones flip and redraw their icon
        // before the new value is applied. Every item is reported as handled.
        boolean checked = item.isChecked();
        if (item.isCheckable()) {
            checked = !checked;
            setMenuItemChecked(item, checked);
        }
        switch (item.getItemId()) {
	        case R.id.toggle_display:
	            setDisplayPattern(checked);
	            break;
	        case R.id.toggle_tactile:
	
	            setTactileFeedback(checked);
	            break;
        }
        return true;
    }
	
	private static void setMenuItemChecked(MenuItem item, boolean enabled) {
        item.setChecked(enabled);
        item.setIcon(enabled ? android.R.drawable.button_onoff_indicator_on
                             : android.R.drawable.button_onoff_indicator_off);
    }
	 private void setTactileFeedback(boolean enabled) {
	        patternView.setTactileFeedbackEnabled(enabled);
	        // commit writes synchronously, so the value is stored before the next resume reads it.
	        prefs.edit().putBoolean("tactileFeedback", enabled).commit();
	    }
	private void setDisplayPattern(boolean enabled) {
        // Showing the pattern means leaving stealth mode, hence the inverted value.
        patternView.setInStealthMode(!enabled);
        prefs.edit().putBoolean("displayPattern", enabled).commit();
    }

	@Override
	public void onPatternStart() {
		// Hidden on each new stroke so an unfinished pattern can't be saved; only
		// onPatternDetected shows it again.
		saveButton.setVisibility(View.GONE);
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.PatternCell> cells) {
		updateStrength(cells);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.PatternCell> cells) {
		updateStrength(cells);
		saveButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPatternCleared() {
		resultText.setText("");
		patternView.setDisplayMode(LockPatternView.DisplayMode.RED);
	}

	private void updateStrength(List<LockPatternView.PatternCell> cells) {
        // Maps the evaluator's four grades to a label and a color. For example, WEAK gives the
        // weak label on a red grid, and EXCELLENT gives the excellent label on green.
        PatternStrengthEvaluator.PatternStrength strength = PatternStrengthEvaluator.evaluate(cells);

        int title = 0;
        switch (strength) {
            case WEAK: title = R.string.strength_weak; break;
            case AVERAGE: title = R.string.strength_average; break;
            case GOOD: title = R.string.strength_good; break;
            case EXCELLENT: title = R.string.strength_excellent; break;
        }
        resultText.setText(title);

        LockPatternView.DisplayMode displayMode = null;
        switch (strength) {
            case WEAK: displayMode = LockPatternView.DisplayMode.RED; break;
            case AVERAGE: displayMode = LockPatternView.DisplayMode.ORANGE; break;
            case GOOD: displayMode = LockPatternView.DisplayMode.YELLOW; break;
            case EXCELLENT: displayMode = LockPatternView.DisplayMode.GREEN; break;
        }
        patternView.setDisplayMode(displayMode);
    }

	// Stores the drawn pattern so the lock screen can check it later
	private static void savePattern(Context context, List<LockPatternView.PatternCell> cells) {
		PatternHolder holder = new PatternHolder();
		holder.pattern = cells;
		// Uses the same store and key that loadSavedPattern in the main menu and
		// MainService.onCreate read back, so changing either breaks the check for a saved pattern.
		PreferenceStore store = Injector.getStore(context, ConfigKeys.fileKey);
		store.put(ConfigKeys.fileValue, holder);
		store.commit();
	}
}
