/*
 * Starts BlockService on any broadcast, without checking the action or whether the service is
 * already running.
 */
package com.melvovik.callblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceRestarter extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BlockService.class));
    }
}
