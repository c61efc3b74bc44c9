// Stand-in for the mobile ads SDK's ad listener (an ad service, not rebuilt): the app overrides
// what it wants told.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
