/*
 * Gives a new PreferenceStore over the named private file on each call.
 */
package poke.pekashupattern.lockscreen;

import android.content.Context;

public final class Injector {

	public static PreferenceStore getStore(Context context, String name) {
		return PreferenceStore.getInstance(context, name);
	}
}
