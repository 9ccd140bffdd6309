/*
 * Posts one notification whose tap starts the given intent as an activity. On API 26 and later it
 * first creates the channel; creating an existing channel again does not add a second one. Older
 * versions use the builder without a channel.
 */
package com.ng.ad.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationUtils {
	private static final String CHANNEL = "ttgg";

	@SuppressWarnings("deprecation")
	public static void showNotificationWithIntent(Context context, int id, int icon, String ticker, String title,
			String text, Intent intent, int flags) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// The notification id is also the PendingIntent request code. A later call with the same
		// id therefore replaces the notification, and FLAG_UPDATE_CURRENT replaces the intent's
		// extras.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title)
				.setContentText(text).setContentIntent(pi).build();
		// Caller flags such as FLAG_AUTO_CANCEL are ORed onto the flags the builder set.
		notification.flags |= flags;
		nm.notify(id, notification);
	}
}
