package com.melvovik.callblocker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * When to ask for a rating. The delay runs from pref_rate_start_time, stamped on the first check
 * and again on Later. Yes or No sets pref_rate_answered, which ends the prompting.
 */
public final class RateUtils {

    public static boolean shouldShowRateDialog(Context context, long delayMillis) {
        long now = System.currentTimeMillis();
        long startTime = PrefUtils.getLongPref(context, "pref_rate_start_time");
        if (startTime == 0) {
            startTime = now;
            PrefUtils.putLongPref(context, "pref_rate_start_time", startTime);
        }
        if (PrefUtils.getBoolPref(context, "pref_rate_answered", false)) {
            return false;
        }
        return now - startTime >= delayMillis;
    }

    // Opens the app's page in the store app, if there is one
    public static void openMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public static void onRateYes(Context context, DialogInterface dialog) {
        PrefUtils.putBoolPref(context, "pref_rate_answered", true);
        dismiss(dialog);
        openMarket(context);
    }

    public static void onRateNo(Context context, DialogInterface dialog) {
        PrefUtils.putBoolPref(context, "pref_rate_answered", true);
        dismiss(dialog);
    }

    // Starts the delay again from now
    public static void onRateLater(Context context, DialogInterface dialog) {
        PrefUtils.putLongPref(context, "pref_rate_start_time", System.currentTimeMillis());
        dismiss(dialog);
    }

    // The rating row passes no dialog
    private static void dismiss(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
