/*
 * Turns a fired alarm intent into a notification. The title, text, badge number and notification
 * id come from the intent's extras. The content intent starts the app's launch activity.
 */
package com.calrelin.android.farawaykingdom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velnotro.tree.R;

/**
 * Posts the notification that GameActivity.scheduleAlarm set up. Tapping it opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "game";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// From Android 8 a notification shows only through a channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification posted here shares one
		// PendingIntent for the launch intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = builder
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(intent.getStringExtra("alarm_title"))
				.setContentText(intent.getStringExtra("alarm_message"))
				.setNumber(intent.getIntExtra("badgeCount", 0))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		// An intent without notiID posts under id 101, and a later notification with the same id
		// replaces the earlier one.
		manager.notify(intent.getIntExtra("notiID", 101), notification);
	}
}
