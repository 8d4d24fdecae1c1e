/*
 * Full-screen reminder that plays a sound once, shakes an icon about once a second and waits for
 * the okay button. Pressing okay shows the interstitial if it has loaded, and closing the ad leads
 * home; otherwise it goes home at once. Going home starts the home screen and then backs out of
 * this one, and onDestroy stops the shake chain and releases the player.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.AdHelper;
import aba.hit.aba_pin.R;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import hit.widgets.HITActivity;

public class ReminderFullActivity extends HITActivity {

    private View icon;
    private InterstitialAd interstitialAd;
    private MediaPlayer mp;
    private final Handler handler = new Handler();

    @Override
    public void onGetView() {
        interstitialAd = AdHelper.loadAdFull(this, getString(R.string.full));
        super.onGetView();
        View okay = findView(R.id.okay);
        icon = findView(R.id.icon);
        // Raises the okay button by the small spacing dimension.
        ViewCompat.setElevation(okay, getResources().getDimensionPixelOffset(R.dimen.space_small));
        okay.setOnClickListener(onClickListener);
        loadAnimation();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showHome();
            }
        });

        // The sound plays once per binding; the player is released in onDestroy.
        mp = MediaPlayer.create(this, R.raw.sound);
        mp.start();
    }

    private void loadAnimation() {
        try {
            playAnimation();
        } catch (Exception e) {
        }
    }

    /**
     * Each call posts one runnable; a second later it schedules the next one before shaking the
     * icon.
     */
    private void playAnimation() {
        Runnable r = new Runnable() {
            public void run() {
                // Each run schedules the next, so the icon shakes about once a second until
                // onDestroy.
                playAnimation();
                icon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
            }
        };
        handler.postDelayed(r, 1000);
    }

    private void showHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Home is started first and this screen is then backed out of, leaving home in front.
        onBackPressed();
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.okay) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    showHome();
                }
            }
        }
    };

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable on this handler, which ends the shake chain.
        handler.removeCallbacksAndMessages(null);
        mp.release();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_reminder_full;
    }

    public static void runNewInstance(Context app) {
        Intent intent = new Intent(app, ReminderFullActivity.class);
        // Same flags as the plug-in screen: a start from any context reuses an existing instance
        // rather than adding a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        app.startActivity(intent);
    }
}
