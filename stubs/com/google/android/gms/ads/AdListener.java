// Stand-in for the Google Mobile Ads SDK, which is not served: the interstitial's callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
