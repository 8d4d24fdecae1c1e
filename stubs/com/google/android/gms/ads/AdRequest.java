/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: ad services are not rebuilt and no ad network
 * can be reached here. Every load fails, as it would with no network.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    private AdRequest() {
    }

    /**
     * Reports a failed load to the listener that holder has when the main thread gets to it,
     * after the loading call has returned.
     */
    void fail(final ListenerHolder holder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder.listener != null) {
                    holder.listener.onAdFailedToLoad(2 /* network error */);
                }
            }
        });
    }

    static class ListenerHolder {
        AdListener listener;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
