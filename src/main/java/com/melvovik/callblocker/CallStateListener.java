/*
 * Reacts only to the ringing state, passing the incoming number to
 * BlockService.handleIncomingCall. The idle state and every other call state do nothing. The
 * listener itself keeps no call state between callbacks.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener { 

	private Context context = null;
	
	public CallStateListener(Context context) {
		this.context = context;
	}

	public void onCallStateChanged(int state, String incomingNumber) {
	
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: {
			
				BlockService.handleIncomingCall(incomingNumber);
				
				break;
			}
			case TelephonyManager.CALL_STATE_IDLE: {
				break;
			}
		}		
	}
}
