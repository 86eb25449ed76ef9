/*
 * Stand-in for the initialization callback of Google's Mobile Ads SDK (not served here).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
