/*
 * Stand-in for the ad event listener of Google's Mobile Ads SDK (not served here). The stand-in
 * AdView serves no ad, so it calls none of these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
