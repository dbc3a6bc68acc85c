package com.melvovik.callblocker;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Holds the BlockListCache while running, listens for call states and ends the calls that
 * CallBlocker blocks. Also owns the ongoing status bar notification.
 */
public class BlockService extends Service {

	static final String STATUS_CHANNEL_ID = "blocking_status";
	static final int STATUS_NOTIFICATION_ID = 1;

	// Value of the type column for a blocked call.
	static final int TYPE_CALL = 1;

	// A ring reported again for the same number within this time is the same call.
	static final long SAME_CALL_MILLIS = 5000;

	// The call log is written once the call has ended, so removal waits this long.
	static final long CALL_LOG_DELAY_MILLIS = 3000;

	private static BlockService instance = null;
	private static BlockListCache blockList = null;

	private static String lastNumber = null;
	private static long lastRingTime = 0;

	private CallStateListener callStateListener = null;

	public static boolean isRunning() {
		return instance != null;
	}

	public static BlockListCache getBlockList() {
		return instance != null ? blockList : null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		blockList = new BlockListCache();
		BlockListCache.reload(this);

		this.callStateListener = new CallStateListener(this);
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(this.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		if (PrefUtils.getBoolPref(this, "pref_show_status_bar_icon", true)) {
			showStatusBarIcon();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(this.callStateListener, PhoneStateListener.LISTEN_NONE);
		this.callStateListener = null;

		hideStatusBarIcon();

		blockList = null;
		instance = null;

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Called by CallReceiver for the PHONE_STATE broadcast.
	public static void checkIncomingCall(Context context, String phoneNumber) {
		handleRing(context, phoneNumber);
	}

	// Called by the CallStateListener this service registers.
	public static void handleIncomingCall(String phoneNumber) {
		if (instance != null) {
			handleRing(instance, phoneNumber);
		}
	}

	/**
	 * The broadcast and the listener both report a ringing call; the second report of the same
	 * number shortly after the first is ignored.
	 */
	private static synchronized void handleRing(Context context, String phoneNumber) {
		String number = phoneNumber == null ? "" : phoneNumber;
		long now = System.currentTimeMillis();
		if (number.equals(lastNumber) && now - lastRingTime < SAME_CALL_MILLIS) {
			return;
		}
		lastNumber = number;
		lastRingTime = now;

		if (CallBlocker.isBlocked(context, phoneNumber)) {
			blockCall(context, number);
		}
	}

	private static void blockCall(Context context, String phoneNumber) {
		final Context appContext = context.getApplicationContext();

		endCall(appContext);

		new Thread(new RingerMuteTask(appContext)).start();

		ContentValues values = new ContentValues();
		values.put("phone", phoneNumber);
		values.put("time", System.currentTimeMillis());
		values.put("type", TYPE_CALL);
		appContext.getContentResolver().insert(CallSmsTable.CONTENT_URI, values);

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				CallUtils.removeRecentBlockedCalls(appContext);
			}
		}, CALL_LOG_DELAY_MILLIS);

		if (PrefUtils.getBoolPref(appContext, "pref_show_notifications_blocking", true)) {
			NotificationHelper.showBlockedNotification(appContext, phoneNumber);
		}
	}

	// TelecomManager.endCall exists from API 28 and needs ANSWER_PHONE_CALLS.
	private static void endCall(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			TelecomManager telecom = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
			try {
				telecom.endCall();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	// From API 24 changing to or from silent without Do Not Disturb access throws; the ringer is
	// then left as it is.
	public static void setRingerSilent(AudioManager audio, int oldRingerMode) {
		if (oldRingerMode != AudioManager.RINGER_MODE_SILENT) {
			try {
				audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setOldRingerMode(AudioManager audio, int oldRingerMode) {
		try {
			audio.setRingerMode(oldRingerMode);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	// Called by UpdateReceiver: the caches are read again from storage.
	public static void reload() {
		if (instance != null) {
			BlockListCache.reload(instance);
		}
	}

	// Called after the main switch changes, so the status bar icon shows the new state.
	public static void updateBlockingState(Context context) {
		if (instance != null) {
			updateStatusBarIcon();
		}
	}

	/**
	 * Posts the ongoing notification saying whether blocking is on.
	 */
	public static void showStatusBarIcon() {
		if (instance == null) {
			return;
		}
		Context context = instance;
		NotificationHelper.createChannel(context, STATUS_CHANNEL_ID, R.string.notification_channel_status, NotificationManager.IMPORTANCE_LOW);

		boolean blockingOn = PrefUtils.getBoolPref(context, "pref_block_calls_option", true);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, STATUS_CHANNEL_ID);
		builder.setSmallIcon(R.drawable.ic_blocking_white);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(context.getString(blockingOn ? R.string.blocking_calls_on : R.string.blocking_calls_off));
		builder.setOngoing(true);

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(STATUS_NOTIFICATION_ID, builder.build());
	}

	public static void hideStatusBarIcon() {
		if (instance == null) {
			return;
		}
		NotificationManager manager = (NotificationManager)instance.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(STATUS_NOTIFICATION_ID);
	}

	// Shows or removes the icon as pref_show_status_bar_icon says, with the current blocking state.
	public static void updateStatusBarIcon() {
		if (instance == null) {
			return;
		}
		if (PrefUtils.getBoolPref(instance, "pref_show_status_bar_icon", true)) {
			showStatusBarIcon();
		} else {
			hideStatusBarIcon();
		}
	}
}
