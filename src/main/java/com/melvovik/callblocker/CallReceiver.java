/*
 * On a phone state broadcast whose state is ringing, passes the incoming number to
 * BlockService.checkIncomingCall unless the audio mode shows a call already in progress. Any
 * exception, including one from a missing state extra, is swallowed. Then, for every broadcast,
 * the service is started if it is not running.
 */
package com.melvovik.callblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			
			if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				
				AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

				if(audioManager.getMode()!=AudioManager.MODE_IN_CALL){
					BlockService.checkIncomingCall(context, incomingNumber);
				}
			}
		} catch(Exception e){}
			
		if(!BlockService.isRunning()){
			context.startService(new Intent(context, BlockService.class));
		}
	}
}
