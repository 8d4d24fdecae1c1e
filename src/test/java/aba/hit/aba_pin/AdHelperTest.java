/*
 * Checks that AdHelper retries a banner whose load fails, by counting loadAd calls on a subclassed
 * AdView.
 */
package aba.hit.aba_pin;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

import static org.junit.Assert.*;

public class AdHelperTest extends DeviceTest {

    @Test
    public void failedBannerLoadsAreRetriedThreeTimes() {
        battery(40, DISCHARGING, 0);
        // A one-element array, so the anonymous subclass can change the count.
        int[] loads = {0};
        AdView banner = new AdView(app()) {
            @Override
            public void loadAd(AdRequest request) {
                loads[0]++;
                super.loadAd(request);
            }
        };
        AdHelper.loadAdBanner(banner);
        idle();
        // Four calls: the first load plus three retries.
        assertEquals(4, loads[0]);
    }
}
