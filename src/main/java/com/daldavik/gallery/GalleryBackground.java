/*
 * Lists every file in the asset folder as a thumbnail in the gallery layout, each loaded through
 * BitmapLoader at 200 by 200. Tapping a thumbnail saves that file name in the private preferences
 * file and blanks the device-image entry in the default preferences. It then shows a toast and
 * closes the picker.
 */
package com.daldavik.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;

import poke.pekashupattern.lockscreen.BitmapLoader;
import poke.pekashupattern.lockscreen.R;

// The wallpaper picker: the pictures in assets/imagebackground, one of which the lock screen shows
public class GalleryBackground extends Activity {

	public static String defaultPrefsName = "MY_PREFS";
	public static String assetFolder = "imagebackground";
	int prefsMode = Context.MODE_PRIVATE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		LinearLayout gallery = (LinearLayout) findViewById(R.id.gallery);
		String[] names;
		try {
			names = getAssets().list(assetFolder);
		} catch (IOException e) {
			// If the folder cannot be listed, the gallery simply stays empty and no error is
			// shown.
			names = new String[0];
		}
		// Each listener captures its own final name, so a tap always stores the file of the
		// thumbnail that was tapped.
		for (final String name : names) {
			ImageView thumbnail = new ImageView(this);
			// AssetManager.list gives bare file names, so the folder is joined back on to form the
			// asset path.
			thumbnail.setImageBitmap(BitmapLoader.loadAsset(this, assetFolder + "/" + name, 200, 200));
			thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setBackground(name);
				}
			});
			gallery.addView(thumbnail);
		}
	}

	private void setBackground(String name) {
		SharedPreferences.Editor editor = getSharedPreferences(defaultPrefsName, prefsMode).edit();
		editor.putString("imagebackground", name);
		// commit writes synchronously, so the choice is on disk before finish closes the activity.
		editor.commit();
		SharedPreferences.Editor deviceEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// The key is set to an empty string rather than removed, so later reads find the key with
		// an empty value.
		deviceEditor.putString("deviceimagebackground", "");
		deviceEditor.commit();
		Toast.makeText(this, getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
		finish();
	}
}
