// Stand-in for the support library's ActivityCompat (the registry serves support-v4 only as r7,
// which lacks it): hands on to the framework's own permission request.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
