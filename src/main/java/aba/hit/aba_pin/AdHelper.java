/*
 * Builds and loads AdMob interstitial and banner ads. Each ad gets a listener that sends a fresh
 * request from genAdRequest when loading fails, up to three retries per ad. The public static flag
 * lets other code stop interstitial retries.
 */
package aba.hit.aba_pin;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hit.util.DebugLog;

public class AdHelper {
	/**
	 * The counter is checked before it is incremented, so failures at counts 0, 1 and 2 each
	 * trigger a reload, giving at most four load attempts per ad.
	 */
	private static final int MAX_LOAD_COUNT=3;
	private AdHelper() {
	}
	/**
	 * Read only in the interstitial failure callback. When true, a failed interstitial is not
	 * retried, but both banner methods keep retrying.
	 */
	public static boolean NOT_NEED_TO_LOAD_ADD=false;
	public static AdRequest genAdRequest(){
		AdRequest.Builder build=new AdRequest.Builder();
		return build.build();
	}
	public static InterstitialAd loadAdFull(Context context,String adID){
		final InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(adID);
		interstitialAd.loadAd(genAdRequest());
		interstitialAd.setAdListener(new AdListener() {
			int countFull=0;
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if(NOT_NEED_TO_LOAD_ADD){
					DebugLog.i("not need to load adv");
					return;
				}
				if(countFull<MAX_LOAD_COUNT ){
					interstitialAd.loadAd(AdHelper.genAdRequest());
				}
				countFull++;
			}
		});
		return interstitialAd;
	}
	public static AdView loadAdBanner(Context context,String adID){
		 final AdView adView=new AdView(context);
		 adView.setAdSize(AdSize.BANNER);
		 adView.setAdUnitId(adID);
		adView.loadAd(AdHelper.genAdRequest());
		adView.setAdListener(new AdListener() {
			int countFull=0;
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if(countFull<MAX_LOAD_COUNT ){
					adView.loadAd(AdHelper.genAdRequest());
				}
				countFull++;
			}
				
		});
		return adView;
	}
	
	public static void loadAdBanner(final AdView adView){
		adView.loadAd(AdHelper.genAdRequest());
		adView.setAdListener(new AdListener() {
			int countFull=0;
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if(countFull<MAX_LOAD_COUNT ){
					adView.loadAd(AdHelper.genAdRequest());
				}
				countFull++;
			}
				
		});
	}

}
