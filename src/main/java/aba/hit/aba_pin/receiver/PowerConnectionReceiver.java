/*
 * Reacts to the system power-connected and power-disconnected broadcasts and ignores any other
 * action. On connection it broadcasts ACTION_UPDATE, applies the saved settings profile and then
 * branches on the battery percent. Below 100 it records the start capacity and may show an
 * optimize notification and the plug-in screen. At 100 it either launches the reminder screen or
 * posts a full notification. On disconnection it saves the charging speed, broadcasts update and
 * unconnected, restores the settings and cancels the notification. Every notification here uses id
 * 100, so each new one replaces the last.
 */
package aba.hit.aba_pin.receiver;

import aba.hit.aba_pin.HITBatteryInfo;
import aba.hit.aba_pin.R;
import aba.hit.aba_pin.SettingHelper;
import aba.hit.aba_pin.ui.HomeActivity;
import aba.hit.aba_pin.ui.PlugInActivity;
import aba.hit.aba_pin.ui.ReminderFullActivity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import hit.util.DebugLog;
import hit.util.HitBroadCast;
import hit.widgets.HITActivity;

public class PowerConnectionReceiver extends BroadcastReceiver {

	public static String ACTION_UPDATE = "aba.hit.pin.ACTION_UPDATE";

	public static String ACTION_FULL = "aba.hit.pin.ACTION_FULL";
	public static String ACTION_UNCONNECTED = "aba.hit.pin.ACTION_UNCONNECTED";

	@Override
	public void onReceive(final Context context, Intent intent) {
		final HITBatteryInfo info = HITBatteryInfo.getInstance();
		// Initialised with this context before getPercent or getLevel is read below.
		info.init(context);
		final String action = intent.getAction();
		if (TextUtils.equals(Intent.ACTION_POWER_CONNECTED, action)) {
			DebugLog.i("POWER CONNECTED");
			HitBroadCast.fireNotify(context, ACTION_UPDATE);
			// apply profile when connected
			SettingHelper.apply(context);
			DebugLog.i("batteryPercent: %s level: %s", info.getPercent(),
					info.getLevel());
			// Only 100.0 or higher counts as full, so a reading of 99.9 takes the not-full path.
			if (info.getPercent() < 100.0f) {
				doWhenNotFull(context);
			} else {
				doWhenFull(context);
			}

		} else if (TextUtils.equals(Intent.ACTION_POWER_DISCONNECTED, action)) {
			DebugLog.i("POWER UNCONNECTED");
			doWhenUnplug(context);

		} else
			DebugLog.i("do nothing");
	}

	private void doWhenUnplug(final Context context) {
		SettingHelper.getInstance().saveSpeedCharging(context);
		HitBroadCast.fireNotify(context, ACTION_UPDATE);
		HitBroadCast.fireNotify(context, ACTION_UNCONNECTED);
		SettingHelper.restore(context);
		removeNotification(context);
	}

	private void doWhenFull(final Context context) {

		boolean isSound = SettingHelper.getInstance().isPlaySoundWhenFull();
		if(isSound) {
			ReminderFullActivity.runNewInstance(context);
		} else {
			fireFullNotification(context);
		}
	}

	private void doWhenNotFull(Context context) {
		SettingHelper.getInstance().saveStartChargingCapacity(context);
		if (SettingHelper.isEnable(context))
			fireFullNotification(context,
					context.getString(R.string.lbl_notification_optimize),
					context.getString(R.string.lbl_notification_optimize_msg),
					false, false);

		// The plug-in screen is started only when it is enabled in settings and
		// HITActivity.isCurrentAppShowed is false.
		if (SettingHelper.getInstance().isShowPlugScreen() && !HITActivity.isCurrentAppShowed) {
				DebugLog.e("show full plug screen");
				PlugInActivity.runNewInstance(context);
		}
	}

	public static void removeNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(100);

	}

	public static void fireFullNotification(Context context) {
		fireFullNotification(context,
				context.getString(R.string.lbl_notification_title),
				context.getString(R.string.lbl_notification_full), true, true);
		// ACTION_FULL is broadcast only by this two-argument variant. Calling the five-argument
		// overload directly, as the optimize message does, sends no broadcast.
		HitBroadCast.fireNotify(context, ACTION_FULL);
	}

	public static void fireFullNotification(Context context, String title,
			String msg, boolean ison, boolean isSound) {

		Intent intent = new Intent(context, HomeActivity.class);

		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent to HomeActivity for
		// every notification posted here.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_notify)
				.setContentTitle(title)
				.setSound(alarmSound)
				.setContentText(msg).setContentIntent(pendingIntent);

		// When isSound is true, the app's bundled raw sound replaces the default notification
		// sound set above.
		if (isSound) {
			Uri sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.sound);
			mBuilder.setSound(sound);
		}

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(100, mBuilder.build());

	}

}
