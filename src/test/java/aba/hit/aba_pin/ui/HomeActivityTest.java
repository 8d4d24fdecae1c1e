/*
 * Tests HomeActivity: its figures, plug line and icon while charging, the AC and USB speed
 * summaries when unplugged, and the help and rate dialogs. It also tests the refresh loop, which
 * counts seconds until a speed is valid, shows that speed in a bottom sheet, and stops when the
 * activity stops or power is unplugged. Each test sets the battery first, so the app's start-up,
 * run by opening the activity, reads that state.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.DeviceTest;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.receiver.PowerConnectionReceiver;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hit.util.HitBroadCast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends DeviceTest {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static HomeActivity open() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void showsFiguresPlugLineAndLogWhileCharging() {
        battery(40, CHARGING, AC);
        HomeActivity home = open();
        // 40 percent of the 1000 mA maximum gives 400mA. With no valid speed yet, the speed says
        // Calculating and the time Infinite.
        assertEquals("400mA", text(home, R.id.current));
        assertEquals("1000mA", text(home, R.id.max));
        assertEquals("40%", text(home, R.id.health));
        assertTrue(text(home, R.id.speed).contains("Calculating"));
        assertEquals("Infinite", text(home, R.id.time));
        // The voltage of 4200 from DeviceTest shows as 4.2.
        assertTrue(text(home, R.id.baseInfo).startsWith("Plug: AC, Vol: 4.2"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.log).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.titlePlugin).getVisibility());
        // With no saved speeds, the unplugged section shows its no-data view.
        assertEquals(View.VISIBLE, home.findViewById(R.id.unplugNoData).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.unplugHasData).getVisibility());
        TextView current = home.findView(R.id.current);
        // The left drawable of the current figure is the icon for 40 percent.
        assertEquals(R.drawable.ic_battery_40,
                shadowOf(current.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void showsSpeedRangesAndLastSpeedsWhenUnplugged() {
        battery(60, DISCHARGING, 0);
        app();
        SettingHelper.getInstance().addSpeedAcs(100);
        SettingHelper.getInstance().addSpeedAcs(300);
        SettingHelper.getInstance().addSpeedUsbs(50);
        HomeActivity home = open();
        assertEquals(View.GONE, home.findViewById(R.id.log).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.unplugNoData).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.unplugHasData).getVisibility());
        // Two AC speeds show as a min -> max range and a single USB speed as one value. The last
        // speeds are the newest ones added.
        assertEquals("100 -> 300 mA/h", text(home, R.id.acSpeed));
        assertEquals("50 mA/h", text(home, R.id.usbSpeed));
        assertEquals("300 mA/h", text(home, R.id.acLastSpeed));
        assertEquals("50 mA/h", text(home, R.id.usbLastSpeed));
    }

    @Test
    public void batteryIconFollowsPercentInTenPointSteps() {
        // Each icon covers ten points, counted down: 0 and 19.9 use the 10 icon, 95 uses the 90
        // icon, and only 100 uses the full one.
        assertEquals(R.drawable.ic_battery_10, HomeActivity.getResBasePercent(0));
        assertEquals(R.drawable.ic_battery_10, HomeActivity.getResBasePercent(19.9f));
        assertEquals(R.drawable.ic_battery_20, HomeActivity.getResBasePercent(20));
        assertEquals(R.drawable.ic_battery_90, HomeActivity.getResBasePercent(95));
        assertEquals(R.drawable.ic_battery_full, HomeActivity.getResBasePercent(100));
    }

    @Test
    public void helpShowsUntilDontShowNextTime() {
        battery(60, DISCHARGING, 0);
        open();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The negative button sets dontShowHelp, so the second open shows no new dialog and the
        // latest dialog stays the first one.
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(SettingHelper.getInstance().isDontShowHelp());
        open();
        assertSame(help, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptOnTwelfthOpenOnlyOnce() {
        battery(60, DISCHARGING, 0);
        app();
        SettingHelper.getInstance().setDontShowHelp(true);
        SharedPreferences rate = app().getSharedPreferences("rate", 0);
        // The open counter is kept in the rate preferences under time, and each open adds one.
        rate.edit().putInt("time", 10).commit();
        open();
        // The eleventh open shows no prompt.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(11, rate.getInt("time", 0));
        open();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The positive button opens the store page for the package id.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=aba.amperebattery.livecharging",
                store.getDataString());
        open();
        // After answering, a later open shows no new prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refreshCountsUpThenRunsTheLoopUntilStopped() {
        battery(40, CHARGING, AC);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Before the first tick the label shows the loading text, then it counts seconds, reading
        // 3 s after 3000 ms.
        assertEquals(home.getString(R.string.lbl_loading_speed), text(home, R.id.refresh));
        idleFor(3000);
        assertEquals("Calculating from 3 s", text(home, R.id.refresh));
        idleFor(60000);
        // After about a minute without a valid speed, the label asks for patience.
        assertEquals(home.getString(R.string.lbl_pateint), text(home, R.id.refresh));

        // a valid speed: 100 mA gained in half an hour
        SettingHelper.getInstance().getStartMomentCapacity().setCapacity(300);
        SettingHelper.getInstance().getStartMomentCapacity().setTime(System.currentTimeMillis() - SettingHelper.HOUR / 2);
        // The loop sees the valid speed within 3 s. The sheet opens a second later and closes
        // after three more.
        idleFor(3000);
        BottomSheetBehavior sheet = BottomSheetBehavior.from(home.findViewById(R.id.bottomsheet));
        idleFor(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        idleFor(3000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // The seconds idled since the start was set stretch the half hour, so 100 mA gives a
        // little under 200 and shows as 199.
        assertEquals("199 mA/h", text(home, R.id.speed));

        // Once the activity has stopped the loop no longer runs, so a minute later the sheet is
        // still collapsed.
        controller.pause().saveInstanceState(new Bundle()).stop();
        idleFor(SettingHelper.MIN);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.content);
        // ACTION_UPDATE replaces the content fragment even after the activity has stopped.
        HitBroadCast.fireNotify(app(), PowerConnectionReceiver.ACTION_UPDATE);
        idle();
        assertNotSame(before, home.getSupportFragmentManager().findFragmentById(R.id.content));
    }

    @Test
    public void aSecondResumeKeepsOneLoopAndUnplugStopsIt() {
        battery(40, CHARGING, AC);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // A pause and resume must not start a second loop, so three seconds still read 3 s.
        controller.pause().resume();
        idleFor(3000);
        assertEquals("Calculating from 3 s", text(home, R.id.refresh));

        // Unplugging followed by ACTION_UPDATE stops the loop, and the label goes back to the
        // loading text.
        battery(40, DISCHARGING, 0);
        HitBroadCast.fireNotify(app(), PowerConnectionReceiver.ACTION_UPDATE);
        idleFor(6000);
        assertEquals(home.getString(R.string.lbl_loading_speed), text(home, R.id.refresh));
    }
}
