/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: ad services are not rebuilt. Every load
 * fails (see AdRequest), so it is never loaded and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final AdRequest.ListenerHolder holder = new AdRequest.ListenerHolder();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        request.fail(holder);
    }

    public void setAdListener(AdListener listener) {
        holder.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
