// Stand-in for Google Mobile Ads' AdListener (not served here, not rebuilt): no ad ever loads, so
// nothing calls these; a() is "ad loaded", b() "ad opened", c() "ad closed" in the obfuscated SDK.
package com.google.android.gms.ads;

public class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
