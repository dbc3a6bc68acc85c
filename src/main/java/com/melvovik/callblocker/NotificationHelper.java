package com.melvovik.callblocker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Posts and clears the blocked-call notification. Each blocked call replaces the previous one, so
 * one id covers them all.
 */
public final class NotificationHelper {

	static final String BLOCKED_CHANNEL_ID = "blocked_calls";
	static final int BLOCKED_NOTIFICATION_ID = 2;

	// Channels exist from API 26 on; creating an existing channel again changes nothing.
	static void createChannel(Context context, String channelId, int nameId, int importance) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(channelId, context.getString(nameId), importance);
			manager.createNotificationChannel(channel);
		}
	}

	static int pendingIntentFlags() {
		// Android 12 requires the mutability flag; FLAG_IMMUTABLE exists from API 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.FLAG_UPDATE_CURRENT;
	}

	/**
	 * Says which number was blocked; a tap opens LogViewActivity, which shows the Blocked calls
	 * tab.
	 */
	static void showBlockedNotification(Context context, String phoneNumber) {
		createChannel(context, BLOCKED_CHANNEL_ID, R.string.blocked_calls, NotificationManager.IMPORTANCE_DEFAULT);

		String number = CallUtils.isInvalidNumber(phoneNumber) ? context.getString(R.string.hidden_number) : phoneNumber;

		Intent intent = new Intent(context, LogViewActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlags());

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BLOCKED_CHANNEL_ID);
		builder.setSmallIcon(R.drawable.ic_log_white);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(context.getString(R.string.notification_call_blocked, number));
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(BLOCKED_NOTIFICATION_ID, builder.build());
	}

	public static void clearNotifications(Context context) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(BLOCKED_NOTIFICATION_ID);
	}
}
