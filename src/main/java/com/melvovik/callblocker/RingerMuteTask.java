/*
 * Silences the ringer for about one second, then restores the mode read at the start. It blocks
 * its thread with sleep, so it must run off the main thread. An interrupt only cuts the pause
 * short.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.media.AudioManager;

final class RingerMuteTask implements Runnable {

	final Context context;
	
	RingerMuteTask(Context context) {
		this.context = context;
	}
	
	public void run() {
		final AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		final int oldRingerMode = audio.getRingerMode();
		
		BlockService.setRingerSilent(audio, oldRingerMode);
		
		// keep the ringer silent for a moment before restoring it
		try {
			Thread.sleep(1000);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		
		BlockService.setOldRingerMode(audio, oldRingerMode);
	}
}
