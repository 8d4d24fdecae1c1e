/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (ad services are not rebuilt).
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
