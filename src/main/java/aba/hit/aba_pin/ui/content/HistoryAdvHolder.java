/*
 * Holder for the ad row at the top of the history list. It finds the banner once, when the holder
 * is built, and asks for an ad on every bind, ignoring the item it is given, which is null.
 */
package aba.hit.aba_pin.ui.content;

import aba.hit.aba_pin.AdHelper;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.data.History;

import android.view.View;

import com.google.android.gms.ads.AdView;

import hit.util.ViewUtil;

/*
 * Special holder for AdView
 */
public class HistoryAdvHolder extends HistoryHolder{

    private AdView adView;

    public HistoryAdvHolder(View parent) {
        super(parent);
        adView = (AdView) ViewUtil.findView(parent, R.id.adview);
    }

    @Override
    public void bind(History item) {
        AdHelper.loadAdBanner(adView);
    }
}
