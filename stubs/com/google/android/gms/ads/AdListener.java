// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the ad events that an
// AdView or InterstitialAd reports; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
