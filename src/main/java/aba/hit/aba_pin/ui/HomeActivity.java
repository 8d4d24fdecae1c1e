/*
 * Shows the phone's battery state and the charging speeds the app has recorded, and keeps that
 * display current while the device charges. The HITBatteryInfo and SettingHelper singletons supply
 * the numbers, and genInfo is the one place that reads them and fills the text views. A power
 * broadcast re-runs updateStatusBattery and then checkAutoRefresh. checkAutoRefresh cancels any
 * running loop and starts one of two: a quick three-second loop, used until SettingHelper reports
 * a valid speed, or a normal loop at the user's interval. Both loops expand the bottom sheet, and
 * a delayed task collapses it and redraws. The loops are stopped in onStop and restarted from
 * onResume, and the receiver is released in onDestroy.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.AdHelper;
import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.receiver.PowerConnectionReceiver;
import aba.hit.aba_pin.ui.content.ContentFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import hit.util.DebugLog;
import hit.util.HitBroadCast;
import hit.util.SimpleAnimationListener;
import hit.widgets.HITActivity;

import java.util.Locale;

public class HomeActivity extends HITActivity {

    /**
     * Text views filled by genInfo; max and current get a shrunken suffix, and baseInfo gets HTML
     * markup.
     */
    private TextView speed, current, max, time, health, baseInfo;
    private View battery;
    private View line, wrapTitle;

    /**
     * Only one title is meant to show at a time: titlePlugIn while charging and titleUnplug
     * otherwise, swapped by updateStatusBattery.
     */
    private View titlePlugIn, titleUnplug;
    private TextView acSpeed, acLastSpeed, usbSpeed, usbLastSpeed;

    /**
     * Full-screen ad loaded in onGetView; its close callback opens the log screen, so the log is
     * reached either through the ad or directly.
     */
    private InterstitialAd interstitialAd;


    //refresh
    public static final long REAL_TIME_REFRESH = 3000;
    private final Handler handlerRefresh = new Handler();
    private final Handler handlerQuickRefresh = new Handler();
    /**
     * Interval of the normal loop in milliseconds, re-read from SettingHelper on each
     * checkAutoRefresh call.
     */
    private long timeRefresh;
    /**
     * Quick-loop ticks run since the last reset; ticks are REAL_TIME_REFRESH (3 s) apart, so the
     * count converts to elapsed seconds.
     */
    private int countQuickRefresh;
    /**
     * Status label holding either the loading text or the elapsed-time message.
     */
    private TextView refresh;
    /**
     * refresh data
     */
    private final Runnable runnableRefresh = new Runnable() {

        @Override
        public void run() {
            try {
                // Reposted first so the loop keeps going even if a later step throws and is caught
                // below.
                handlerRefresh.postDelayed(runnableRefresh, timeRefresh);
                DebugLog.i("run refresh");
                // Queues the collapse-and-redraw 3000 ms after each tick, so the sheet stays
                // expanded for about three seconds before genInfo refreshes the values.
                handlerShowLoading.postDelayed(runnableShowLoading, REAL_TIME_REFRESH);
                // behavior stays null until setupBottomSheet runs, so an early tick skips the
                // sheet instead of throwing.
                if (behavior != null && behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            } catch (Exception e) {
                DebugLog.e("error when refresh");
            }

        }
    };

    // refresh quick mode
    private final Runnable runnableQuickRefresh = new Runnable() {
        @Override
        public void run() {
            try {
                // Exit condition of the quick loop: once a valid speed is known, the counter and
                // label reset and control passes to the normal loop, but only with auto refresh
                // on; otherwise no loop keeps running.
                if (SettingHelper.getInstance().gotSpeedValid()) {
                    DebugLog.e("Got valid speed cancel this flow & check & run refresh ");
                    countQuickRefresh = 0;
                    refresh.setText(R.string.lbl_loading_speed);
                    if (SettingHelper.getInstance().isAutoRefresh()) {
                        handlerRefresh.post(runnableRefresh);
                    }
                    // Drops any quick tick already queued; returning before the repost below ends
                    // the loop.
                    handlerQuickRefresh.removeCallbacks(runnableQuickRefresh);
                    return;
                }

                // Reposted before the rest so a caught exception cannot end the loop.
                handlerQuickRefresh.postDelayed(runnableQuickRefresh, REAL_TIME_REFRESH);
                if (behavior != null && behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                // The first tick (count 0) keeps the loading label; later ticks show count × 3
                // seconds, e.g. count 5 gives 15.
                if (countQuickRefresh > 0) {
                    String mess = "";
                    int second = countQuickRefresh * 3;

                    // Past one minute (count 21 gives 63 s) the elapsed message is replaced by a
                    // fixed text.
                    if (second > 60) {
                        // huge time
                        mess = getResources().getString(R.string.lbl_pateint);
                    } else {
                        mess += getResources().getString(R.string.lbl_calculating_from, String.valueOf(second));
                    }

                    refresh.setText(mess);
                }


                DebugLog.i("run quick refresh");
                // Incremented after the label is built, so tick n, which runs about n × 3 s after
                // the loop began, shows n × 3 seconds.
                countQuickRefresh++;

            } catch (Exception exception) {
                DebugLog.e("error when quick refresh");
            }

        }
    };

    /**
     * Collapses the sheet and redraws every value; posted only by the normal loop.
     */
    private final Handler handlerShowLoading = new Handler();
    private final Runnable runnableShowLoading = new Runnable() {
        @Override
        public void run() {
            try {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                genInfo();
            } catch (Exception e) {
                DebugLog.e("error when gen info");
            }

        }
    };


    @Override
    public void onGetView() {
        // Binds the views that genInfo, the loops and updateStatusBattery later read without null
        // checks.
        speed = findView(R.id.speed);
        current = findView(R.id.current);
        max = findView(R.id.max);
        time = findView(R.id.time);
        health = findView(R.id.health);
        baseInfo = findView(R.id.baseInfo);
        battery = findView(R.id.battery);

        wrapTitle = findView(R.id.wrapTitle);
        line = findView(R.id.line);
        titlePlugIn = findView(R.id.titlePlugin);
        titleUnplug = findView(R.id.titleUnPlug);

        acSpeed = findView(R.id.acSpeed);
        usbSpeed = findView(R.id.usbSpeed);
        acLastSpeed = findView(R.id.acLastSpeed);
        usbLastSpeed = findView(R.id.usbLastSpeed);

        unplugNoData = findView(R.id.unplugNoData);
        unplugHasData = findView(R.id.unplugHasData);

        log = findView(R.id.log);
        refresh = findView(R.id.refresh);

        // The line and base-info views start hidden and are revealed by updateStatusBattery only
        // while charging.
        line.setVisibility(View.INVISIBLE);
        baseInfo.setVisibility(View.INVISIBLE);

        // The battery view slides in from the left after 500 ms and the title block from the right
        // after 800 ms.
        Animation in = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
        Animation in2 = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        battery.setAnimation(in);
        wrapTitle.setAnimation(in2);

        in.setStartOffset(500);
        in2.setStartOffset(800);

        // Starts in the unplugged title state; updateStatusBattery switches it when the device is
        // charging.
        titlePlugIn.setVisibility(View.GONE);
        titleUnplug.setVisibility(View.VISIBLE);
        log.setOnClickListener(onClickListener);

        //ads
        interstitialAd = AdHelper.loadAdFull(this, getString(R.string.full));
        // Opening the log when the ad closes makes the ad path of the click listener end on the
        // same screen as the direct path.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showLog();
            }
        });

        checkAndShowDialog();
    }

    /**
     * Launch counter in the "rate" preferences: "time" climbs from 0 to 11 over the first eleven
     * calls, and the twelfth call sets "show" and displays the prompt, after which nothing
     * happens. The flag is saved before the dialog appears, so the prompt shows only once
     * whichever button is pressed or if it is dismissed.
     */
    private void checkAndShowDialog() {
        final SharedPreferences sharedPreferences = getSharedPreferences("rate", Context.MODE_PRIVATE);
        final boolean isShow = sharedPreferences.getBoolean("show", false);
        if (isShow) {
            // ko show
        } else {
            int timeStart = sharedPreferences.getInt("time", 0);
            if (timeStart <= 10) {
                timeStart++;
                sharedPreferences.edit().putInt("time", timeStart).apply();
            } else {
                sharedPreferences.edit().putBoolean("show", true).apply();
                new AlertDialog.Builder(this)
                        .setMessage(R.string.msg_exit_app)
                        .setNegativeButton(R.string.lbl_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(R.string.lbl_okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rate();
                            }
                        })
                        .setTitle(null)
                        .show();
            }
        }
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
        // Creates behavior, which both refresh loops expand and collapse.
        setupBottomSheet();

        // Draws the current battery state once with launch timings and subscribes to power
        // updates.
        registerConnection();

        //show description
        if (!SettingHelper.getInstance().isDontShowHelp()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.lbl_description_app)
                    .setNegativeButton(R.string.lbl_okay_dont_show_next_time, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingHelper.getInstance().setDontShowHelp(true);
                        }
                    })
                    .setPositiveButton(R.string.lbl_close, null)
                    .setTitle(null)
                    .show();
        }
    }


    private void runFake() {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_home;
    }

    /**
     * Opens the log screen, either straight from the click or from the ad's close callback.
     */
    private void showLog() {
        startActivity(new Intent(this, LogActivity.class));
    }


    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a loaded ad, showing it defers the log screen to onAdClosed; otherwise the log
            // opens at once.
            if (v.getId() == R.id.log) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    showLog();
                }
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts with fresh settings and battery state the loop that onStop cancelled.
        checkAutoRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear handler when screen stop
        try {
            // Only the two loop tasks are removed here; handlerShowLoading is left as it is.
            handlerRefresh.removeCallbacks(runnableRefresh);
        } catch (Exception e) {
            DebugLog.e("Ex when remove call back refresh ");
        }

        try {
            handlerQuickRefresh.removeCallbacks(runnableQuickRefresh);
        } catch (Exception e) {
            DebugLog.e("Ex when remove call back quick refresh ");
        }
    }

    /**
     * check to run refresh
     */
    public void checkAutoRefresh() {
        // Ends the running loop, so each call leaves at most one and none once unplugged.
        handlerRefresh.removeCallbacks(runnableRefresh);
        handlerQuickRefresh.removeCallbacks(runnableQuickRefresh);

        //reset quick refresh
        countQuickRefresh = 0;
        // Resets the counter and label so a restarted quick loop counts from zero.
        refresh.setText(R.string.lbl_loading_speed);

        //normal refresh
        timeRefresh = SettingHelper.getInstance().getTimeRefresh();
        // Three outcomes: charging without a valid speed starts the quick loop and draws once now;
        // charging with a valid speed and auto refresh on queues the normal loop's first tick at
        // once; every other case draws once with genInfo and starts no loop.
        boolean isAutoRefresh = SettingHelper.getInstance().isAutoRefresh();
        if (HITBatteryInfo.getInstance().isChargings()) {
            if (!SettingHelper.getInstance().gotSpeedValid()) {
                //run quick refresh
                DebugLog.i("Run flow quick refresh");
                handlerQuickRefresh.post(runnableQuickRefresh);
                genInfo();
            } else {
                if (isAutoRefresh && HITBatteryInfo.getInstance().isChargings()) {
                    DebugLog.i("Run flow normal refresh");
                    handlerRefresh.post(runnableRefresh);
                } else {
                    DebugLog.i("Not run refresh");
                    genInfo();
                }
            }
        } else {
            DebugLog.i("Not run refresh");
            genInfo();
        }
    }

    /**
     * -> handle receiver connect event.
     */
    private final BroadcastReceiver powerConnectionReceiver = new BroadcastReceiver() {
        // Fired by HitBroadCast notifications with PowerConnectionReceiver.ACTION_UPDATE; redraws
        // with the short plug/unplug animations, then restarts the refresh logic for the new
        // charging state.
        @Override
        public void onReceive(Context context, Intent intent) {
            // do a post refresh to get new speed
            updateStatusBattery(false);
            checkAutoRefresh();
        }
    };

    /**
     * reg connect
     */
    private void registerConnection() {
        // Draws the state before registering, so the screen is filled even if no power event ever
        // arrives.
        updateStatusBattery(true);
        HitBroadCast.registerNotify(this, powerConnectionReceiver, PowerConnectionReceiver.ACTION_UPDATE);
    }

    private BottomSheetBehavior behavior;

    /**
     * Expanding the sheet lifts the log button by min_w_h, and collapsing returns it to its
     * resting position.
     */
    private void setupBottomSheet() {
        View bottomsheet = findView(R.id.bottomsheet);
        ViewCompat.setElevation(bottomsheet, getResources().getDimensionPixelOffset(R.dimen.space_small));
        behavior = BottomSheetBehavior.from(bottomsheet);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    ViewCompat.animate(log).translationY(0).start();
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    ViewCompat.animate(log).translationY(-getResources().getDimensionPixelOffset(R.dimen.min_w_h)).start();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The sheet opens 2 s after setup and closes at 8 s; these posts use their own Handlers
        // and are never removed, so both run even if a loop has moved the sheet meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 2000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }, 8000);
    }

    /**
     * @param isActivityLaunch - <code>true</code> la khi mo ap.
     */
    public void updateStatusBattery(boolean isActivityLaunch) {
        HITBatteryInfo.getInstance().refresh();
        final ContentFragment fragment = new ContentFragment();
        replaceFragment(fragment, R.id.content);
        genInfo();
        // Only BATTERY_STATUS_CHARGING counts as charging; full, discharging or unknown statuses
        // take the unplugged branch and hide the log button.
        if (HITBatteryInfo.getInstance().getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {

            log.setVisibility(View.VISIBLE);

            final Animation line = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.in_from_left);
            final Animation baseInfo = AnimationUtils.loadAnimation(HomeActivity.this, android.R.anim.fade_in);

            titlePlugIn.setVisibility(View.VISIBLE);
            this.line.setVisibility(View.VISIBLE);
            this.baseInfo.setVisibility(View.VISIBLE);
            titleUnplug.setVisibility(View.GONE);

            this.line.setAnimation(line);
            this.baseInfo.setAnimation(baseInfo);

            line.setAnimationListener(null);
            baseInfo.setAnimationListener(null);

            // Offsets are set through getAnimation(), which returns the animations attached just
            // above.
            this.line.getAnimation().setStartOffset(isActivityLaunch ? 1200 : 300);
            this.baseInfo.getAnimation().setStartOffset(isActivityLaunch ? 1500 : 400);

            // On a power event the titles cross over: the unplug title slides out after 300 ms and
            // the plug-in title slides in after 600 ms, with end listeners fixing the final
            // visibility.
            if (!isActivityLaunch) {
                final Animation unplugOut = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.out_to_right200);
                final Animation plugInIn = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.in_from_right200);

                titlePlugIn.setAnimation(plugInIn);
                titleUnplug.setAnimation(unplugOut);
                plugInIn.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        titlePlugIn.setVisibility(View.VISIBLE);
                    }
                });

                unplugOut.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        titleUnplug.setVisibility(View.GONE);
                    }
                });

                plugInIn.setStartOffset(600);
                unplugOut.setStartOffset(300);
            }
        } else {

            // Unplugged: the log button hides at once. At launch the line and info stay hidden
            // from onGetView; on a power event they animate out and end as INVISIBLE, keeping
            // their layout space, while the titles swap in reverse.
            log.setVisibility(View.GONE);
            if (!isActivityLaunch) {
                final Animation line = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.out_to_left);
                final Animation baseInfo = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.fade_out);
                final Animation unplugIn = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.in_from_right200);
                final Animation plugInOut = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.out_to_right200);

                titlePlugIn.setAnimation(plugInOut);
                titleUnplug.setAnimation(unplugIn);
                this.line.setAnimation(line);
                this.baseInfo.setAnimation(baseInfo);

                line.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        HomeActivity.this.line.setVisibility(View.INVISIBLE);
                    }
                });

                baseInfo.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        HomeActivity.this.baseInfo.setVisibility(View.INVISIBLE);
                    }
                });

                plugInOut.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        titlePlugIn.setVisibility(View.GONE);
                    }
                });

                unplugIn.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        titleUnplug.setVisibility(View.VISIBLE);
                    }
                });

                baseInfo.setStartOffset(300);
                plugInOut.setStartOffset(300);
                line.setStartOffset(400);
                unplugIn.setStartOffset(600);
            }
        }
    }

    /**
     * Generate Info
     */
    private void genInfo() {
        // Recomputes every displayed value from fresh battery data and stored speeds; called at
        // launch, on power events, by both loops and whenever no loop is started.
        final HITBatteryInfo info = HITBatteryInfo.getInstance();
        info.refresh();


        // Stored speeds are truncated to whole numbers for display, e.g. 452.9 becomes 452.
        final int mSpeedCharging = (int) SettingHelper.getInstance().getCurrentSpeedCharging();

        final int iMax = (int) HITBatteryInfo.getMaxCapacity(this);
        final int iCur = (int) info.getCurrentCapacity();

        final int usbMinSpeed = (int) SettingHelper.getInstance().getMinUsbSpeed().floatValue();
        final int usbMaxSpeed = (int) SettingHelper.getInstance().getMaxUsbSpeed().floatValue();
        final int acMinSpeed = (int) SettingHelper.getInstance().getMinAcSpeed().floatValue();
        final int acMaxSpeed = (int) SettingHelper.getInstance().getMaxAcSpeed().floatValue();

        final String estimate = SettingHelper.getInstance().getEstimateTimeFullBaseSpeed(this, mSpeedCharging);


        // Formats a capacity, then shrinks its last two characters to 75% size; the format
        // resource must end in a two-character suffix, or other characters shrink, and a result
        // shorter than two characters would throw.
        final String txtMax = getString(R.string.lbl_capacity_format, iMax);
        max.setText(txtMax);
        Spannable span = new SpannableString(max.getText());
        span.setSpan(new RelativeSizeSpan(0.75f), txtMax.length() - 2, txtMax.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        max.setText(span);

        final String txtCurrent = getString(R.string.lbl_capacity_format, iCur);
        current.setText(txtCurrent);
        span = new SpannableString(current.getText());
        span.setSpan(new RelativeSizeSpan(0.75f), txtCurrent.length() - 2, txtCurrent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        current.setText(span);

        speed.setText(SettingHelper.formatSpeed(mSpeedCharging));
        time.setText(estimate);
        health.setText(info.getLevelFormated());

        // Plug type stays "--" for any value other than USB or AC.
        String plugIn = "--";

        final int typePlugIn = info.getPlugInType();
        if (BatteryManager.BATTERY_PLUGGED_USB == typePlugIn) {
            plugIn = "USB";
        } else if (BatteryManager.BATTERY_PLUGGED_AC == typePlugIn) {
            plugIn = "AC";
        }
        // Voltage is divided by 1000 and temperature by 10, e.g. 4150 gives 4.15 and 312 gives
        // 31.2, each followed by a superscript unit mark.
        baseInfo.setText(Html.fromHtml("<b><i>Plug: </b></i>" + plugIn + ", <b><i>Vol: </b></i>" + String.valueOf(info.getVoltage() / 1000.0f)
                + "<small><sup>v</sup></small>" + ", <b><i>Temp: </b></i>" + String.valueOf(info.getTemparature() / 10.0f) + "<small><sup>o</sup></small>"));


        // All four stored speeds at zero means nothing is recorded, so the no-data panel replaces
        // the speed panel.
        if (acMinSpeed == 0 && acMaxSpeed == 0 && usbMinSpeed == 0 && usbMaxSpeed == 0) {
            unplugNoData.setVisibility(View.VISIBLE);
            unplugHasData.setVisibility(View.GONE);
        } else {
            unplugNoData.setVisibility(View.GONE);
            unplugHasData.setVisibility(View.VISIBLE);

            String speedUSB, speedAC;
            // Ranges render as min -> max, e.g. USB min 450 and max 900 give " 450 -> 900  mA/h";
            // equal values print one number, and equal zeros mean that source has no recorded
            // speed.
            final String mess = "<b> %d </b>-><b> %d </b><small><small> mA/h</small></small>";
            final String messEqua = "<b> %d <small><small> mA/h</small></small>";
            if (usbMinSpeed == usbMaxSpeed) {
                // Bang nhau
                if (usbMinSpeed == 0) {
                    speedUSB = "<small>" + getString(R.string.lbl_not_charging_with_app) + "</small>";
                } else {
                    speedUSB = String.format(Locale.getDefault(), messEqua, usbMinSpeed);
                }
            } else {
                speedUSB = String.format(Locale.getDefault(), mess, usbMinSpeed, usbMaxSpeed);
            }
            usbSpeed.setText(Html.fromHtml(speedUSB));

            if (acMinSpeed == acMaxSpeed) {
                // Bang nhau
                if (acMinSpeed == 0) {
                    speedAC = "<small>" + getString(R.string.lbl_not_charging_with_app) + "</small>";
                } else {
                    speedAC = String.format(Locale.getDefault(), messEqua, acMinSpeed);
                }
            } else {
                speedAC = String.format(Locale.getDefault(), mess, acMinSpeed, acMaxSpeed);
            }
            acSpeed.setText(Html.fromHtml(speedAC));
        }


        /**
         * Hien thi last speed
         */
        final int lastAc = (int) SettingHelper.getInstance().getLastSpeed(BatteryManager.BATTERY_PLUGGED_AC);
        // A zero last speed hides that row; the AC row also gets its icon back here, because the
        // branch below may have removed it on an earlier call.
        if (lastAc == 0) {
            acLastSpeed.setVisibility(View.GONE);
        } else {
            acLastSpeed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ac_primary, 0, 0, 0);
            acLastSpeed.setVisibility(View.VISIBLE);
            acLastSpeed.setText(SettingHelper.formatSpeed(lastAc));
        }

        final int lastUSB = (int) SettingHelper.getInstance().getLastSpeed(BatteryManager.BATTERY_PLUGGED_USB);
        if (lastUSB == 0) {
            usbLastSpeed.setVisibility(View.GONE);
        } else {
            usbLastSpeed.setVisibility(View.VISIBLE);
            usbLastSpeed.setText(SettingHelper.formatSpeed(lastUSB));
        }

        // not charging with app
        if (lastAc == 0 && lastUSB == 0) {
            acLastSpeed.setVisibility(View.VISIBLE);
            acLastSpeed.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            acLastSpeed.setText(Html.fromHtml("<small>" + getString(R.string.lbl_not_charging_with_app) + "</small>"));
        }


        // Current-capacity icon picked from the battery percentage.
        current.setCompoundDrawablesWithIntrinsicBounds(getResBasePercent(info.getPercent()), 0, 0, 0);
    }

    /**
     * Buckets the percentage by tens with truncation: 0 to 19.99 use the 10% icon, 47.5 gives 4
     * and the 40% icon, and 100 or more falls to default and the full icon. Negative values above
     * −10 truncate to 0, and −10 or below also reach default.
     */
    public static int getResBasePercent(final float percent) {
        int result;
        int mPercent = (int) (percent / 10);
        switch (mPercent) {
            case 0:
            case 1:
                result = R.drawable.ic_battery_10;
                break;
            case 2:
                result = R.drawable.ic_battery_20;
                break;
            case 3:
                result = R.drawable.ic_battery_30;
                break;
            case 4:
                result = R.drawable.ic_battery_40;
                break;
            case 5:
                result = R.drawable.ic_battery_50;
                break;
            case 6:
                result = R.drawable.ic_battery_60;
                break;
            case 7:
                result = R.drawable.ic_battery_70;
                break;
            case 8:
                result = R.drawable.ic_battery_80;
                break;
            case 9:
                result = R.drawable.ic_battery_90;
                break;
            default:
                result = R.drawable.ic_battery_full;
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in registerConnection.
        HitBroadCast.unregisterReceiver(this, powerConnectionReceiver);
    }

    /**
     * Views bound in onGetView: the two unplugged-data panels toggled by genInfo and the log
     * button whose visibility follows the charging state.
     */
    private View unplugNoData, unplugHasData, log;
}
