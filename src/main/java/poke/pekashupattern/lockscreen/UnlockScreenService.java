/*
 * Runs a pattern lock screen as a started service that draws full-screen windows over everything
 * else, and on devices from Android M up it first requires overlay and phone-state permissions.
 * onCreate adds the windows, swaps in its own screen-off timeout, picks a background image, wires
 * the pattern view and a call-state listener, and may load a banner ad. checkPattern and
 * loadSavedPattern decide whether a drawn pattern unlocks the screen. Unlocking or a ringing or
 * answered call stops the service, and onDestroy removes the windows and the phone listener.
 */
package poke.pekashupattern.lockscreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Overlay lock screen whose lifetime is the service's: created views live until onDestroy, and the
 * shared preference files carry lock state, unlock counts and the saved system timeout between
 * runs.
 */
public class UnlockScreenService extends Service {

    /**
     * Name of the preference file that holds background choice and the saved system screen-off
     * timeout.
     */
    public static String prefsName = "MY_PREFS";
    /**
     * Timeout the service writes while locked; it also works as a marker, since a stored or
     * current timeout equal to it is never saved as the user's own value.
     */
    public static int defaultScreenOffTimeout = 13001;
    ImageView backgroundImage;
    ImageView lockImage;
    View lockView;
    View overlayView;
    TextView dateTextView;
    public Context context;
    Handler handler;
    AdView adView;
    private TextView resultText;
    private LockPatternView patternView;
    private SharedPreferences defaultPrefs;
    SharedPreferences lockPrefs;
    private WindowManager windowManager;
    CallStateListener phoneListener;
    int privateMode = Context.MODE_PRIVATE;
    /**
     * Cleared when permissions are missing so that onCreate skips all window and listener setup.
     */
    boolean stopRequested = false;
    boolean active = true;
    // quang cao
    public int unlockCount = 0;
    /**
     * Banner ads are requested only once the stored unlock count has reached this value.
     */
    public int unlockLimit = 50;

    /**
     * Returns null, so clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        context = this;
        handler = new Handler();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any one missing grant among overlay drawing, READ_PHONE_STATE and
            // PROCESS_OUTGOING_CALLS sends the user to MainMenuActivity and stops the service.
            if (!Settings.canDrawOverlays(this) ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.PROCESS_OUTGOING_CALLS)
                    != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, MainMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
                active = false;
            }
        }
        if (active) {

            // Zero-sized, non-focusable system overlay whose layout params request sensor portrait
            // orientation while the lock is shown.
            overlayView = new View(this);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(overlayView, params);


            lockPrefs = getSharedPreferences("com.securesolution.app.lockscreen_preferences", privateMode);
            unlockCount = lockPrefs.getInt("count_unlock", 0);


            defaultPrefs = getSharedPreferences(prefsName, privateMode);
            SharedPreferences.Editor editor = lockPrefs.edit();
            // Marks the lock as engaged; checkPattern writes "unlock" to the same key on success.
            editor.putString("current_state", "lock");
            editor.commit();
            int initScreen = android.provider.Settings.System.getInt(context.getContentResolver()
                    , android.provider.Settings.System.SCREEN_OFF_TIMEOUT, -1);
            SharedPreferences.Editor ed = defaultPrefs.edit();
            // Saves the user's timeout only when it can be read and is not the service's own
            // value. For example, a current 60000 is stored and then replaced by 13001; if a prior
            // run left 13001 in place, the earlier saved value is kept.
            if (initScreen != -1 && initScreen != defaultScreenOffTimeout) {
                ed.putInt("system_turn_off_time", initScreen);
                ed.commit();
            }
            if (initScreen != -1) {
                // Any failure to write the system setting is swallowed, leaving the user's timeout
                // in place.
                try {
                    android.provider.Settings.System.putInt(UnlockScreenService.this.getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, defaultScreenOffTimeout);
                } catch (Exception e) {

                }
            }

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            lockView = layoutInflater.inflate(
                    R.layout.activity_unlock_pattern, null);
            int mLayoutFlags;
            // Reads the version from the string SDK field; below Ice Cream Sandwich the window
            // only forces non-fullscreen, otherwise it is laid out fullscreen and hardware
            // accelerated.
            if (Integer.valueOf(android.os.Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mLayoutFlags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            } else {
                mLayoutFlags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }

            // TYPE_SYSTEM_ERROR places the lock view above ordinary windows and the status bar,
            // covering the whole screen.
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, mLayoutFlags,
                    PixelFormat.TRANSLUCENT);

            windowManager.addView(lockView, windowParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                lockView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // Sticky immersive flags hide the status and navigation bars and let them slide
                // back hidden after a user swipe.
                lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }

            backgroundImage = (ImageView) lockView
                    .findViewById(R.id.img_unlock);
            lockImage = (ImageView) lockView.findViewById(R.id.img_unlock);
            patternView = (LockPatternView) lockView.findViewById(R.id.pattern);
            resultText = (TextView) lockView.findViewById(R.id.result);
            patternView.setTactileFeedbackEnabled(true);
            patternView.setVisibility(View.VISIBLE);
            patternView.setOnPatternListener(new LockPatternView.PatternListener() {
                @Override
                public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
                    // No saved pattern means any drawn pattern unlocks; the null check also keeps
                    // checkPattern from reading the size of a missing list.
                    if (loadSavedPattern(getApplicationContext()) == null || checkPattern(pattern, getApplicationContext())) {
                        stopSelf();
                        onDestroy();
                    } else {
                        // A wrong pattern stays drawn in red for 1500 ms, then is cleared together
                        // with the error text unless the user has already started drawing again.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (!patternView.patternInProgress) {
                                    patternView
                                            .clearPattern();
                                    patternView.invalidate();
                                    resultText
                                            .setText("");
                                }

                            }
                        }, 1500);
                    }

                }

                @Override
                public void onPatternCleared() {

                }

                @Override
                public void onPatternStart() {
                }

                @Override
                public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

                }
            });
            // Releases a bitmap left from earlier use before a new one is loaded.
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }

            String tempBackground = defaultPrefs.getString("imagebackground", "");
            String tempBackgroundPath = PreferenceManager.getDefaultSharedPreferences(this).getString("deviceimagebackground",
                    "");
            // An asset name without a device image path loads that asset from the imagebackground
            // folder; a device path without an asset name loads the URI. Both empty or both set
            // fall through to the default asset a1.jpg, each scaled to the display size.
            if (!tempBackground.equals("") && tempBackgroundPath.equalsIgnoreCase("")) {
                //Set picture Background
                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                int displayWidth = display.getWidth();
                int displayHeight = display.getHeight();
                backgroundBitmap = BitmapLoader.loadAsset(this, "imagebackground" + "/" + tempBackground, displayWidth, displayHeight);

            } else if (!tempBackgroundPath.equalsIgnoreCase("") && tempBackground.equals("")) {
                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                int displayWidth = display.getWidth();
                int displayHeight = display.getHeight();
                backgroundBitmap = BitmapLoader.loadUri(this, Uri.parse(tempBackgroundPath), displayWidth, displayHeight);

            } else {
                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                backgroundBitmap = BitmapLoader.loadAsset(this, "imagebackground/a1.jpg", width, height);
            }
            if (backgroundBitmap != null) {
                backgroundImage.setImageBitmap(backgroundBitmap);
            }
            // Touching the background keeps the pattern view visible; returning false lets the
            // touch carry on to other handlers.
            backgroundImage.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    patternView.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            dateTextView = (TextView) lockView.findViewById(R.id.datetime);
            Calendar c = Calendar.getInstance();

            // Formats weekday, year, abbreviated month and day once at creation, so the text does
            // not change while the lock stays up.
            SimpleDateFormat df = new SimpleDateFormat("EEE, yyyy MMM dd");
            String formattedDate = df.format(c.getTime());
            dateTextView.setText(formattedDate);

            // The call-state listener lets an incoming or active call take down the lock;
            // onDestroy unregisters it.
            phoneListener = new CallStateListener();
            final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            // Ads are only considered on displays at least 480 by 800 pixels, and only after the
            // unlock count reaches the limit.
            if (screenWidth >= 480 && screenHeight >= 800) {
                if (unlockCount >= unlockLimit) {
                    adView = (AdView) lockView.findViewById(R.id.adView);
                    // The ad view starts hidden and is shown from the listener's a() callback.
                    adView.setVisibility(View.GONE);
                    adView.setAdListener(new AdListener() {

                        @Override
                        public void a() {
                            adView.setVisibility(View.VISIBLE);
                            super.a();
                        }

                        @Override
                        public void b() {
                            if (adView != null) {
                                Calendar c = Calendar.getInstance();
                                int hour = c.get(Calendar.HOUR);
                                int minute = c.get(Calendar.MINUTE);
                                int second = c.get(Calendar.SECOND);
                                // Converts the time of day into seconds using Calendar.HOUR, the
                                // 12-hour field; 2:05:10 gives 2*3600 + 5*60 + 10 = 7510, so
                                // values lie between 0 and 43199.
                                int currentSec = hour * 3600 + minute * 60 + second;
                                lockPrefs = getSharedPreferences("com.securesolution.app.lockscreen_preferences", privateMode);
                                SharedPreferences.Editor editor = lockPrefs.edit();
                                editor.putInt("recent_open_banner", currentSec);
                                editor.commit();
                                adView.a();
                            }
                        }
                    });

                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("8F14005C02F767CF5E526C091FCAA372").build();
                    adView.loadAd(adRequest);
                }
            }

        }


    }

    /**
     * Removes the lock and overlay windows and stops the call listener. Exceptions from removing
     * the views are caught and printed, so teardown still reaches the listener and
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            if (lockView != null && windowManager != null) {
                windowManager.removeView(lockView);
            }
            if (overlayView != null && windowManager != null) {
                windowManager.removeView(overlayView);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (phoneListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    // pattern
    @SuppressWarnings("deprecation")
    private boolean checkPattern(List<LockPatternView.PatternCell> inputPattern,
                                 Context context) {

        List<LockPatternView.PatternCell> savedPattern = loadSavedPattern(context);
        boolean isCompare = true;
        // Different lengths fail at once; with equal lengths the first cell whose row or column
        // differs stops the loop.
        if (inputPattern.size() == savedPattern.size()) {
            for (int i = 0; i < savedPattern.size(); ++i) {
                LockPatternView.PatternCell pc1 = savedPattern.get(i);
                LockPatternView.PatternCell pc2 = inputPattern.get(i);
                int row1 = pc1.getRow();
                int cell1 = pc1.getColumn();
                int row2 = pc2.getRow();
                int cell2 = pc2.getColumn();
                if (row1 != row2) {
                    isCompare = false;
                    break;
                } else if (cell1 != cell2) {
                    isCompare = false;
                    break;
                }
            }

        } else {
            isCompare = false;
        }
        if (isCompare) {
            defaultPrefs = getSharedPreferences(prefsName, privateMode);
            lockPrefs = getSharedPreferences("com.securesolution.app.lockscreen_preferences", privateMode);
            SharedPreferences.Editor editor = lockPrefs.edit();
            editor.putString("current_state", "unlock");
            editor.putBoolean("incomming_state", false);
            // The count keeps rising while it is at most the limit, so it stops at one above it: a
            // stored 50 becomes 51, and 51 is never raised again.
            if (unlockCount <= unlockLimit) {
                editor.putInt("count_unlock", unlockCount + 1);
            }
            editor.commit();
            // Puts back the timeout saved in onCreate; a missing key defaults to the service's own
            // value, which leaves the system setting untouched.
            int turnOffTime = defaultPrefs.getInt("system_turn_off_time", defaultScreenOffTimeout);
            if (turnOffTime != defaultScreenOffTimeout) {
                try {
                    android.provider.Settings.System.putInt(UnlockScreenService.this.getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, turnOffTime);
                } catch (Exception ex) {

                }
            }
            return true;
        } else {
            // The red display mode and error string remain until the delayed clear in the pattern
            // listener runs.
            patternView
                    .setDisplayMode(LockPatternView.DisplayMode.RED);
            resultText.setText(R.string.error_password);
            return false;
        }
    }

    /**
     * Reads the stored PatternHolder from the preference store under the ConfigKeys names and
     * returns its cell list, or null when nothing has been saved.
     */
    private static List<LockPatternView.PatternCell> loadSavedPattern(Context context) {
        PreferenceStore dataStore = PreferenceStore.getInstance(context,
                ConfigKeys.fileKey);
        PatternHolder patternHolder = dataStore.getObject(ConfigKeys.fileValue,
                PatternHolder.class);
        if (patternHolder == null) {
            return null;
        } else {
            return patternHolder.pattern;
        }
    }


    /**
     * Background currently shown on the lock view; onCreate recycles any earlier bitmap before
     * replacing it.
     */
    Bitmap backgroundBitmap = null;

    // Detect change state phone
    final class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Ringing and off-hook both stop the service and remove the lock so the call screen
            // can be reached; idle and other states leave the lock in place.
            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING:
                    stopSelf();
                    onDestroy();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    stopSelf();
                    onDestroy();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                default:
                    break;
            }

        }
    }


}
