/*
 * Stand-in for the Google Mobile Ads SDK's banner view: ad services are not rebuilt. It shows
 * nothing, and every load fails (see AdRequest).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final AdRequest.ListenerHolder holder = new AdRequest.ListenerHolder();

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        request.fail(holder);
    }

    public void setAdListener(AdListener listener) {
        holder.listener = listener;
    }
}
