/*
 * Shows a charging screen while the device is plugged in: current and maximum capacity, charging
 * speed, estimated time to full and battery level. It also plays entry animations, runs a
 * repeating rising icon, loads banner and interstitial ads and has a button that opens the log
 * screen. On each resume, checkAutoRefresh picks one of three paths: quick polling every 3 s while
 * no valid charging speed is known, periodic refresh at the configured interval once one is, or a
 * single fill of the fields. Three main-thread handlers drive these loops, each runnable
 * rescheduling itself until its callbacks are removed, and the unplugged broadcast closes the
 * screen.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.AdHelper;
import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.receiver.PowerConnectionReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hit.util.DebugLog;
import hit.util.HitBroadCast;
import hit.widgets.HITActivity;
import hit.widgets.HITApp;

public class PlugInActivity extends HITActivity {
    private TextView speed;
    private TextView current;
    private TextView max;
    private TextView time;
    private TextView health;
    private ImageView icon;

    /**
     * These three views are shrunk to a quarter when bound and grown back to full size 400 ms
     * later.
     */
    private View speedParent;
    private View icon_center;
    private View info;
    private View line;

    private AdView adView;

    /**
     * If it is shown, closing it opens the log screen, so the log button passes through the ad
     * whenever one is ready.
     */
    private InterstitialAd interstitialAd;
    private TextView refresh;

    @Override
    public void onGetView() {
        super.onGetView();
        speed = findView(R.id.speed);
        current = findView(R.id.current);
        max = findView(R.id.max);
        time = findView(R.id.time);
        health = findView(R.id.health);
        icon = findView(R.id.icon);
        speedParent = findView(R.id.speedParent);
        info = findView(R.id.info);
        icon_center = findView(R.id.icon_center);
        line = findView(R.id.line);
        adView = findView(R.id.adview);
        refresh = findView(R.id.refresh);
        // The receiver finishes this screen on the unplugged action and stays registered until
        // onDestroy.
        HitBroadCast.registerNotify(this, broadcastReceiver,
                PowerConnectionReceiver.ACTION_UNCONNECTED);
        // The first icon run starts after 3 s. Each run then schedules the next one 3 s later,
        // until onDestroy removes it.
        handlerRunIcon.postDelayed(runnableRunIcon, 3000);

        // Posted first but runs 400 ms later, after the lines below have already shrunk the views
        // and moved the line down, so the entry animation starts from that reduced state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playInAnimation();
            }
        }, 400);
        scaleBeforAnimation(speedParent);
        scaleBeforAnimation(info);
        scaleBeforAnimation(icon_center);
        // The line starts half the default screen height lower, and playInAnimation slides it back
        // to 0.
        ViewCompat.setTranslationY(line, HITApp.SCREEN_DEFAULT_HEIGTH / 2);


        interstitialAd = AdHelper.loadAdFull(this, getString(R.string.full));
        AdHelper.loadAdBanner(adView);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showLog();
            }
        });
        findView(R.id.log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is shown only once loaded; otherwise the log opens at once.
                // When the ad is shown, the listener above opens the log on close, so both paths
                // end in LogActivity.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    showLog();
                }
            }
        });
    }

    private void showLog() {
        startActivity(new Intent(this, LogActivity.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Removing a callback that is not queued does nothing, so these calls are harmless
            // when a loop has already stopped.
            handlerRefresh.removeCallbacks(runnableRefresh);
        } catch (Exception ex) {
            DebugLog.e("Ex when remove call back refresh ");
        }
        try {
            handlerQuickRefresh.removeCallbacks(runnableQuickRefresh);
        } catch (Exception ex) {
            DebugLog.e("Ex when remove call back quick refresh ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The icon loop runs from binding until here, regardless of pause and stop.
        handlerRunIcon.removeCallbacks(runnableRunIcon);
        try {
            HitBroadCast.unregisterReceiver(this, broadcastReceiver);
        } catch (Exception ex) {
        }
    }

    private void playInAnimation() {
        scaleAnimation(speedParent);
        scaleAnimation(info);
        scaleAnimation(icon_center);
        // No start() here; the property animator still begins on its own, 200 ms after the scale
        // animations.
        ViewCompat.animate(line).translationY(0).setStartDelay(200);
    }

    /**
     * Grows the view from its current scale to full size over 300 ms.
     */
    private void scaleAnimation(View info) {
        ViewCompat.animate(info).scaleX(1).scaleY(1).setDuration(300).start();
    }

    /**
     * A zero duration makes the shrink to 25% take effect at once, giving scaleAnimation a
     * starting point.
     */
    private void scaleBeforAnimation(View info) {
        ViewCompat.animate(info).scaleX(0.25f).scaleY(0.25f).setDuration(0).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAutoRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            handlerRefresh.removeCallbacks(runnableRefresh);
        } catch (Exception ex) {
        }
    }

    /**
     * Counts quick polls that found no valid speed; times 3 it gives the seconds shown in the
     * waiting label. It is reset on every checkAutoRefresh and when a valid speed arrives.
     */
    int countQuickRefresh = 0;

    /**
     * While charging with no valid speed, quick polling starts and the fields are filled once now.
     * While charging with a valid speed and auto refresh on, the periodic loop starts and fills
     * the fields on its first run. In every other case the fields are filled once and nothing
     * repeats.
     */
    public void checkAutoRefresh() {
        refresh.setText("");
        countQuickRefresh = 0;
        // Quick polling survives onPause, so the one still running is replaced, not doubled.
        handlerQuickRefresh.removeCallbacks(runnableQuickRefresh);
        // The interval is read here, so a changed setting takes effect on the next resume.
        timeRefresh = SettingHelper.getInstance().getTimeRefresh();
        boolean enable = SettingHelper.getInstance().isAutoRefresh();
        if(HITBatteryInfo.getInstance().isChargings()) {
            if (!SettingHelper.getInstance().gotSpeedValid()) {
                DebugLog.i("Run flow quick refresh");
                handlerQuickRefresh.post(runnableQuickRefresh);
                genInfo();
            } else {
                if (enable && HITBatteryInfo.getInstance().isChargings()) {
                    DebugLog.i("Run flow normal refresh");
                    handlerRefresh.post(runnableRefresh);
                } else {
                    DebugLog.i("Not run refresh");
                    genInfo();
                }
            }
        }else{
            DebugLog.i("Not run refresh");
            genInfo();
        }
    }

    // Polls every 3 seconds until a valid charging speed is available, then hands over to the normal refresh
    private final Handler handlerQuickRefresh = new Handler();
    private final Runnable runnableQuickRefresh = new Runnable() {
        public void run() {
            try {
                // Once the speed is valid, the waiting label is cleared and the periodic refresh
                // starts if it is enabled. This loop then stops by not rescheduling, and any
                // queued copy is removed.
                if (SettingHelper.getInstance().gotSpeedValid()) {
                    countQuickRefresh = 0;
                    refresh.setText("");
                    DebugLog.e("Got valid speed cancel this flow & check & run refresh ");
                    if(SettingHelper.getInstance().isAutoRefresh()){
                        handlerRefresh.post(runnableRefresh);
                    }
                    handlerQuickRefresh.removeCallbacks(runnableQuickRefresh);
                } else {
                    // The first failed poll (count 0) only slides the label up from 250 px. Later
                    // polls show the elapsed seconds, e.g. count 4 gives 12 s; from count 21 (63
                    // s, over 60) a patience message is shown instead.
                    if (countQuickRefresh > 0) {
                        int second = (countQuickRefresh * 3);
                        refresh.setText(second > 60 ? getString(R.string.lbl_pateint): ("" + getResources().getString(R.string.lbl_calculating_from, String.valueOf(second))));
                    }else{
                        ViewCompat.setTranslationY(refresh, 250);
                        ViewCompat.animate(refresh).translationY(0).start();
                    }
                    handlerQuickRefresh.postDelayed(runnableQuickRefresh, 3000);
                    countQuickRefresh++;
                }
            } catch (Exception e) {
                DebugLog.e("error when refresh");
            }
        }
    };

    private final Handler handlerRunIcon = new Handler();
    private final Runnable runnableRunIcon = new Runnable() {
        public void run() {
            try {
                icon.setVisibility(View.VISIBLE);
                // Each run restarts the icon two thirds of the screen down and raises it over 2 s.
                // The next run comes 3 s after this one, so the icon rests at the top for about 1
                // s.
                ViewCompat.setTranslationY(icon, (HITApp.SCREEN_DEFAULT_HEIGTH * 2 / 3));
                ViewCompat.animate(icon)
                        .translationY(0).setDuration(2000).setInterpolator(new FastOutLinearInInterpolator())
                        .start();
                handlerRunIcon.postDelayed(runnableRunIcon, 3000);
            } catch (Exception e) {
                DebugLog.e("error when gen info");
            }
        }
    };

    /**
     * Milliseconds between periodic refreshes, taken from settings in checkAutoRefresh.
     */
    private long timeRefresh;

    private final Handler handlerRefresh = new Handler();
    private final Runnable runnableRefresh = new Runnable() {
        @Override
        public void run() {
            try {
                DebugLog.i("run refresh:");
                genInfo();
                // Rescheduling after genInfo counts each interval from the end of the previous
                // fill; if genInfo throws, the catch skips this line and the loop ends.
                handlerRefresh.postDelayed(runnableRefresh, timeRefresh);
            } catch (Exception e) {
                DebugLog.e("error when gen info");
            }
        }
    };

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String ac = intent.getAction();
            // The action is compared ignoring case; any other action leaves the screen open.
            if (PowerConnectionReceiver.ACTION_UNCONNECTED.equalsIgnoreCase(ac)) {
                finish();
            }
        }
    };

    /**
     * Refreshes the battery singleton first, so every value read below comes from the same
     * refresh. The speed is cast to int before it is used for both the label and the time
     * estimate.
     */
    private void genInfo() {
        HITBatteryInfo batteryInfo = HITBatteryInfo.getInstance();
        batteryInfo.refresh();
        int speedCharging = (int) SettingHelper.getInstance().getCurrentSpeedCharging();
        int max = (int) HITBatteryInfo.getMaxCapacity(this);
        int current = (int) batteryInfo.getCurrentCapacity();
        String timeFull = SettingHelper.getInstance().getEstimateTimeFullBaseSpeed(this, speedCharging);

        String maxStr = getString(R.string.lbl_capacity_format, max);
        this.max.setText(maxStr);

        // Shrinks the last two characters of the formatted capacity to 75%; for a 7-character
        // string the span covers indices 5 to 7. The formatted text must be at least two
        // characters long.
        Spannable wordtoSpan = new SpannableString(this.max.getText());
        wordtoSpan.setSpan(new RelativeSizeSpan(0.75f), maxStr.length() - 2, maxStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.max.setText(wordtoSpan);

        String currentStr = getString(R.string.lbl_capacity_format, current);
        this.current.setText(currentStr);
        Spannable wordToSpan1 = new SpannableString(this.current.getText());
        wordToSpan1.setSpan(new RelativeSizeSpan(0.75f), currentStr.length() - 2, currentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.current.setText(wordToSpan1);

        speed.setText(SettingHelper.formatSpeed(speedCharging));
        time.setText(timeFull);
        health.setText(batteryInfo.getLevelFormated());
        // The icon to the left of the current capacity is chosen from the battery percent.
        this.current.setCompoundDrawablesWithIntrinsicBounds(HomeActivity.getResBasePercent(batteryInfo.getPercent()), 0, 0, 0);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_plugin;
    }

    public static void runNewInstance(Context context) {
        Intent intent = new Intent(context, PlugInActivity.class);
        // NEW_TASK allows a start from a non-activity context; CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance and clears anything above it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
