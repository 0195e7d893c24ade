package poke.pekashupattern.lockscreen;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Robolectric 4.18.1's own WallpaperManager shadow names android.app.wallpaper.WallpaperDescription,
// which SDK 35 lacks, so it cannot load; this one (robolectric.properties) replaces it: the phone's
// wallpaper is a plain colour.
@Implements(WallpaperManager.class)
public class WallpaperShadow {

    /**
     * Every call returns this one shared drawable, so tests can compare what they get with
     * WALLPAPER by identity.
     */
    static final Drawable WALLPAPER = new ColorDrawable(Color.BLUE);

    @Implementation
    protected Drawable getFastDrawable() {
        return WALLPAPER;
    }
}
