/*
 * Logs an analytics event with an empty parameter bundle when the pager settles on the page at
 * index 3. Indices count from zero, so that is the fourth page. Scroll callbacks and other pages
 * do nothing.
 */
package com.melvovik.callblocker;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final CallBlockerActivity activity;
	
	TabPageChangeListener(CallBlockerActivity activity) {
		this.activity = activity;
	}
	
	public void onPageScrollStateChanged(int state) {
		
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	public void onPageSelected(int position) {
		if (position == 3) {
			Bundle params = new Bundle();
			activity.analytics.logEvent("tab_selected_more_features", params);
		}
	}
}
