/*
 * Stand-in for the entry point of Google's Mobile Ads SDK (not served here): there is no ad
 * service to start, so initialize does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
