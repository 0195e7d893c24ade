/*
 * Wraps one private SharedPreferences file, writing values as Gson JSON strings and reading them
 * back as a given class. put only stages a write in the store's single editor, and commit writes
 * the staged values out.
 */
package poke.pekashupattern.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

// Keeps objects as JSON in a private SharedPreferences file
public class PreferenceStore {

	private static final Gson gson = new Gson();

	private final SharedPreferences prefs;

	/**
	 * Puts accumulate here until commit; each getInstance call builds a new store, so another
	 * store's commit will not write them.
	 */
	private final SharedPreferences.Editor editor;

	private PreferenceStore(SharedPreferences prefs) {
		this.prefs = prefs;
		this.editor = prefs.edit();
	}

	public static PreferenceStore getInstance(Context context, String name) {
		return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public <T> T getObject(String key, Class<T> type) {
		String json = prefs.getString(key, null);
		// A missing key gives null rather than an error.
		return json == null ? null : gson.fromJson(json, type);
	}

	public void put(String key, Object value) {
		editor.putString(key, gson.toJson(value));
	}

	public void commit() {
		editor.commit();
	}
}
