/*
 * Stand-in for the initialization status of Google's Mobile Ads SDK (not served here).
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
