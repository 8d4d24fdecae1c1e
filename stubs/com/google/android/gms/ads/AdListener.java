/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (ad services are not rebuilt).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
