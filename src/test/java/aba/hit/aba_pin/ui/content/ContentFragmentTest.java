/*
 * Opens HomeActivity, switches the ContentFragment's pager to the history, settings or info tab,
 * and checks that tab's rows, controls and figures. History rows are written through DBHelper
 * before the screen is built. The settings test changes values by clicks and through a
 * number-picker dialog. It then runs SettingHelper's init again and builds a fresh screen to show
 * the values were kept.
 */
package aba.hit.aba_pin.ui.content;

import aba.hit.aba_pin.DeviceTest;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.data.DBHelper;
import aba.hit.aba_pin.data.History;
import aba.hit.aba_pin.ui.EnhanceActivity;
import aba.hit.aba_pin.ui.HomeActivity;

import android.app.Dialog;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 1000 dp tall screen lets the RecyclerView lay out every history row;
 * findViewHolderForAdapterPosition returns null for rows that are not laid out.
 */
@Config(qualifiers = "h1000dp")
public class ContentFragmentTest extends DeviceTest {

    /** The home screen with the tab at position shown; returns that tab's view. */
    private static View tab(int position) {
        app();
        // The help flag is written before HomeActivity is built, so the activity already reads it
        // during setup.
        SettingHelper.getInstance().setDontShowHelp(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ContentFragment content = (ContentFragment) home.getSupportFragmentManager().findFragmentById(R.id.content);
        ((ViewPager) content.getView().findViewById(R.id.pager)).setCurrentItem(position);
        idle();
        // Position 0 maps to HistoryFragment, 1 to SettingFragment and any other to InfoFragment.
        // The child fragment manager can also hold neighbouring pages, so the page is found by
        // type, not by index.
        Class<?> type = position == 0 ? HistoryFragment.class : position == 1 ? SettingFragment.class : InfoFragment.class;
        for (Fragment page : content.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return page.getView();
        }
        throw new AssertionError("no tab " + position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsRowsNewestFirstBelowTheAd() {
        battery(60, DISCHARGING, 0);
        app();
        DBHelper.getInstance().addHistory(new History(1, 300, 0, SettingHelper.HOUR, 200, 500));
        DBHelper.getInstance().addHistory(new History(2, 120, 0, SettingHelper.MIN * 30, 400, 460));
        RecyclerView list = tab(0).findViewById(R.id.list);
        // Two stored rows give three items because an ad holder takes position 0.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof HistoryAdvHolder);
        // Position 1 holds the row added last, so the newest rows come first.
        View newest = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("60mA/30 min", text(newest, R.id.capacity));
        assertEquals("40% -> 46%", text(newest, R.id.percent));
        assertEquals(R.drawable.ic_usb, shadowOf(((ImageView) newest.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals("300mA/1 h", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.capacity));
    }

    @Test
    public void historyShowsEmptyViewWithoutRows() {
        battery(60, DISCHARGING, 0);
        View history = tab(0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void settingsPersist() {
        battery(60, DISCHARGING, 0);
        View setting = tab(1);
        View time = setting.findViewById(R.id.autoRefreshTime);
        assertEquals("1 min", text(setting, R.id.autoRefreshTime));

        setting.findViewById(R.id.autoRefresh).performClick();
        assertFalse(SettingHelper.getInstance().isAutoRefresh());
        assertFalse(time.isEnabled());
        setting.findViewById(R.id.autoRefreshParent).performClick();
        // With auto refresh off, clicking its row opens no dialog; none has been shown yet in this
        // test, so the latest dialog is still null.
        assertNull(ShadowDialog.getLatestDialog());
        setting.findViewById(R.id.autoRefresh).performClick();
        assertTrue(time.isEnabled());

        setting.findViewById(R.id.autoRefreshParent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPicker);
        // The picker counts minutes: 90 is stored as 90 * MIN and shown as "1 h 30 min", and its
        // top value of 120 is two hours.
        assertEquals(120, picker.getMaxValue());
        picker.setValue(90);
        dialog.findViewById(R.id.okay).performClick();
        assertEquals(90 * SettingHelper.MIN, SettingHelper.getInstance().getTimeRefresh());
        assertEquals("1 h 30 min", text(setting, R.id.autoRefreshTime));
        setting.findViewById(R.id.autoRefreshParent).performClick();
        picker.setValue(5);
        dialog.findViewById(R.id.cancel).performClick();
        // Cancel keeps the saved 90 minutes, even though the picker was moved to 5.
        assertEquals(90 * SettingHelper.MIN, SettingHelper.getInstance().getTimeRefresh());

        setting.findViewById(R.id.alertFullParent).performClick();
        setting.findViewById(R.id.pluginScreenParent).performClick();
        // init runs again before these checks, which is what makes them test what was kept rather
        // than what is still in memory.
        SettingHelper.getInstance().init(app());
        assertTrue(SettingHelper.getInstance().isPlaySoundWhenFull());
        assertFalse(SettingHelper.getInstance().isShowPlugScreen());
        assertEquals(90 * SettingHelper.MIN, SettingHelper.getInstance().getTimeRefresh());

        setting.findViewById(R.id.enhance).performClick();
        assertEquals(EnhanceActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A new HomeActivity is built, so the checked switch has to come from the saved setting,
        // not from the first screen's state.
        View reopened = tab(1);
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.alertFull)).isChecked());
    }

    @Test
    public void infoShowsTheBatteryAndDevice() {
        battery(40, CHARGING, AC);
        View info = tab(2);
        assertEquals("Charging", text(info, R.id.status));
        assertEquals("AC", text(info, R.id.plugged));
        assertEquals("40%", text(info, R.id.level));
        assertEquals("Good", text(info, R.id.health));
        assertEquals("Li-ion", text(info, R.id.technology));
        assertEquals("30.5o", text(info, R.id.temperature));
        assertEquals("4.2V", text(info, R.id.voltage));
        // These rows mirror Build fields, so the expectations follow whichever host runs the test.
        assertEquals(Build.MODEL, text(info, R.id.model));
        assertEquals(Build.VERSION.RELEASE, text(info, R.id.androidVersion));
        assertEquals(Build.ID, text(info, R.id.buildID));
    }
}
