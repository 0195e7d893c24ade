// Stand-in for Google Mobile Ads' InterstitialAd (not served here, not rebuilt): no ad ever loads,
// a() (is an ad loaded) answers false, show() shows nothing and no listener is called.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }

    public boolean a() {
        return false;
    }
}
