/*
 * On any broadcast, reloads BlockService if it is running and starts it otherwise, without
 * checking the intent's action.
 */
package com.melvovik.callblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, BlockService.class);
		
		if(BlockService.isRunning()){
			BlockService.reload();
		} else {
			context.startService(serviceIntent);
		}
    }
}
