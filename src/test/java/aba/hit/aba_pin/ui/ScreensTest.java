/*
 * Drives PlugInActivity, LogActivity, ReminderFullActivity and ApplyBrightnessActivity through
 * Robolectric, with the battery preset by the DeviceTest battery helper. An unplug broadcast sent
 * through HitBroadCast closes the plug-in and log screens. The plug-in and reminder tests then let
 * time pass after destroy, to check that no timed work still changes their views.
 */
package aba.hit.aba_pin.ui;

import aba.hit.aba_pin.DeviceTest;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.receiver.PowerConnectionReceiver;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import hit.util.HitBroadCast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends DeviceTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the broadcast lets the receivers of the open screens handle it before the
     * caller checks isFinishing.
     */
    private static void unplug() {
        HitBroadCast.fireNotify(app(), PowerConnectionReceiver.ACTION_UNCONNECTED);
        idle();
    }

    @Test
    public void plugInScreenShowsFiguresRefreshesOpensTheLogAndClosesOnUnplug() {
        battery(40, CHARGING, AC);
        ActivityController<PlugInActivity> controller = Robolectric.buildActivity(PlugInActivity.class).setup();
        PlugInActivity plugIn = controller.get();
        assertEquals("400mA", text(plugIn, R.id.current));
        assertEquals("1000mA", text(plugIn, R.id.max));
        assertEquals("40%", text(plugIn, R.id.health));
        idleFor(3000);
        assertEquals("Calculating from 3 s", text(plugIn, R.id.refresh));

        // Backdating the start to 300 mA half an hour ago lets the next refresh produce a rate.
        // The expected strings match this arithmetic: 100 mA gained over just over 30 min is about
        // 199.7 mA/h, shown as 199. The 600 mA still short of the 1000 mA maximum, at that rate,
        // is about 3 h.
        SettingHelper.getInstance().getStartMomentCapacity().setCapacity(300);
        SettingHelper.getInstance().getStartMomentCapacity().setTime(System.currentTimeMillis() - SettingHelper.HOUR / 2);
        idleFor(3000);
        assertEquals("", text(plugIn, R.id.refresh));
        assertEquals("199 mA/h", text(plugIn, R.id.speed));
        assertEquals("3 h", text(plugIn, R.id.time));

        plugIn.findView(R.id.log).performClick();
        assertEquals(LogActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        unplug();
        assertTrue(plugIn.isFinishing());
        controller.destroy();
        // The icon is hidden by hand after destroy; the 3 s idle below would show any timed task
        // that still changed it.
        View icon = plugIn.findView(R.id.icon);
        icon.setVisibility(View.INVISIBLE);
        idleFor(3000);
        assertEquals(View.INVISIBLE, icon.getVisibility());
    }

    @Test
    public void logAddsARowPerRefreshAndClosesOnUnplug() {
        battery(40, CHARGING, USB);
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        assertEquals("Calculating mA/h", text(log, R.id.speed));
        assertEquals("40%", text(log, R.id.percent));
        assertEquals("USB", text(log, R.id.type));
        RecyclerView list = log.findView(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        log.findView(R.id.refresh).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        // One minute of idling adds a third row, matching the "1 min" auto-refresh time that the
        // settings tab shows by default.
        idleFor(SettingHelper.MIN);
        assertEquals(3, list.getAdapter().getItemCount());
        unplug();
        assertTrue(log.isFinishing());
    }

    @Test
    public void reminderPlaysShakesAndGoesHome() {
        battery(99, CHARGING, AC);
        // ShadowMediaPlayer can only prepare a data source that has media info registered; this
        // gives the sound a 100 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://aba.hit.aba_pin/" + R.raw.sound),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<ReminderFullActivity> controller = Robolectric.buildActivity(ReminderFullActivity.class).setup();
        ReminderFullActivity reminder = controller.get();
        MediaPlayer player = ReflectionHelpers.getField(reminder, "mp");
        assertTrue(player.isPlaying());
        idleFor(2100);
        assertEquals(2, shadowOf((View) reminder.findView(R.id.icon)).getAnimations().size());
        reminder.findView(R.id.okay).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reminder.isFinishing());
        controller.destroy();
        // END is the state a MediaPlayer reaches after release, so destroy released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // The animation count staying at two, two seconds after destroy, shows that no further
        // animation starts once the activity is gone.
        idleFor(2000);
        assertEquals(2, shadowOf((View) reminder.findView(R.id.icon)).getAnimations().size());
    }

    @Test
    public void brightnessIsSetForTheSystemAndTheWindow() {
        battery(40, CHARGING, AC);
        ApplyBrightnessActivity activity = Robolectric.buildActivity(ApplyBrightnessActivity.class,
                new Intent(app(), ApplyBrightnessActivity.class).putExtra(SettingHelper.BRIGHTNESS, 102)).setup().get();
        assertEquals(102, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        // The window takes brightness as a 0 to 1 fraction of the 0 to 255 system range, so 102 /
        // 255 = 0.4.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(activity.isFinishing());
    }
}
