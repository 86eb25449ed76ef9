/*
 * Stand-in for the banner view of Google's Mobile Ads SDK, which no registry here serves and
 * which is not rebuilt: it takes the app's calls and never serves an ad, so it stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever served, so the listener is never called. */
    public void setAdListener(AdListener adListener) {
    }

    /** Takes the request; no ad is fetched or shown. */
    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
