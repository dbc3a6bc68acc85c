package com.melvovik.callblocker;

import android.os.Bundle;
import android.support.v4.view.dj;

final class TabPageChangeListener implements dj {
	
	final CallBlockerActivity activity;
	
	TabPageChangeListener(CallBlockerActivity activity) {
		this.activity = activity;
	}
	
	public void a(int position) {
		
	}

	public void a(int position, float positionOffset) {
		
	}

	public void b(int position) {
		// Index 3 is logged as the more-features tab; reordering tabs changes what this event
		// means.
		if (position == 3) {
			Bundle params = new Bundle();
			activity.analytics.logEvent("tab_selected_more_features", params);
		}
	}
}
