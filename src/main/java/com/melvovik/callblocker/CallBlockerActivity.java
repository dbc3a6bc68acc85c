/*
 * Runs the app's main tabbed screen. On creation it sets up billing, turns call blocking on when
 * no choice is stored yet, starts BlockService if needed, builds the banner, counts an app start
 * and may show a rating dialog. It then builds four tabs and opens the black list tab, or the
 * blocked calls tab when it was opened through LogViewActivity. Foreground time builds up between
 * onResume and onPause. Past two minutes, onResume replaces the banner and forces a reload.
 * onStart counts a new start after an hour away and pushes the timer past that limit, so the next
 * resume reloads the ad.
 */
package com.melvovik.callblocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Main tabbed screen. It listens to the default shared preferences so that changes to the blocking
 * options reach BlockListCache and the service while the screen is open.
 */
public class CallBlockerActivity extends AppCompatActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {
    private MainPagerAdapter pagerAdapter  = null;
    private ViewPager pager                = null;
	AdView adView 					       = null;
	LinearLayout adContainer               = null;				
	FirebaseAnalytics analytics;
	BillingManager blockManager            = null;
	
	/**
	 * Foreground time in ms since the last forced ad refresh. onPause adds to it, and onResume
	 * resets it to 0 once it passes 120000.
	 */
	private long foregroundMillis          = 0;
	/**
	 * Set in onCreate and in each onResume; onPause subtracts it from the current time to get the
	 * span just spent in the foreground.
	 */
	private long resumedAtMillis           = 0;
	/**
	 * Stored start count as of the last countAppStart call. A value of 1 marks the first start,
	 * when refreshAds keeps ads hidden.
	 */
	private long appStarts                 = 0;
	
	/**
	 * Ads are shown only on screens that are tall enough in dp. Installs after a fixed cutoff need
	 * at least 560dp. Earlier installs need 590dp. A failed package lookup counts as a later
	 * install. Example: 1920px at density 3.0 is 640dp, so ads show either way. 1710px at density
	 * 3.0 is 570dp, so ads show only for later installs.
	 */
	public static boolean shouldShowAds(Activity activity){
		// dp height is the display's pixel height divided by the resource density, which is what
		// the dp thresholds are compared against.
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density  = activity.getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		
		// Starts as true, so a failed package lookup leaves the later-install rule, with its lower
		// 560dp threshold, in force.
		boolean installedAfterCutoff = true;
		try {
			DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			Date parsedDate = format.parse("01/10/2017");
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			long firstInstallTime = packageInfo.firstInstallTime;
						
			installedAfterCutoff = firstInstallTime > parsedDate.getTime();
		} catch(PackageManager.NameNotFoundException ex){
		} catch(ParseException ex){
			installedAfterCutoff = true;
		}
		
		return installedAfterCutoff ? dpHeight >= 560.0f : dpHeight >= 590.0f;
	}
	
	/**
	 * Checks run in this order: screen too short, ads removed by purchase, first start; any of
	 * these hides the container. Otherwise, with force false, an ad loads only while the container
	 * is hidden, so a visible banner is not reloaded on every resume. Example: foregroundMillis
	 * 150000 is above 120000, so force becomes true.
	 */
	private void refreshAds(boolean force){
		if(!shouldShowAds(this)){
			adContainer.setVisibility(View.GONE);
		} else {
			if(!blockManager.checkAdsRemoved(this)){
				if(this.appStarts==1){
					adContainer.setVisibility(View.GONE);
				} else {
					final long ADS_UPDATE_TIME = 120000; // two minutes
					
					if(this.foregroundMillis>ADS_UPDATE_TIME){
						force = true;
					}
					
					ConnectivityManager cm =
						(ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					boolean isConnected = activeNetwork != null &&
										  activeNetwork.isConnectedOrConnecting();
					// When connected but neither forced nor hidden, nothing changes and the
					// current banner stays.
					if(isConnected&&(force||adContainer.getVisibility()==View.GONE)){
						adView.setAdListener(new AdsListener(this));
						AdRequest adRequest =
												new AdRequest.Builder().build();
						
						try {
							adView.loadAd(adRequest);
						} catch(NullPointerException ex){
							ex.printStackTrace();
						}
						adContainer.setVisibility(View.VISIBLE);
						adView.setVisibility(View.VISIBLE);
					} else if(!isConnected) adContainer.setVisibility(View.GONE);
				}
			} else adContainer.setVisibility(View.GONE);
		}
	}
	
	private void selectPage(int page){        
        pager.setCurrentItem(page);
    }
	
	/**
	 * Reads the count, increments it and writes it back, then records the start time that onStart
	 * uses for its one-hour check. A stored count of 0 becomes 1, which refreshAds treats as the
	 * first start.
	 */
	private void countAppStart(){
		this.appStarts = PrefUtils.getLongPref(this, "pref_app_starts");
		this.appStarts++;
		PrefUtils.putLongPref(this, "pref_app_starts", this.appStarts);
		PrefUtils.putLongPref(this, "pref_app_start_time", System.currentTimeMillis());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_pager);

		try {
			this.analytics = FirebaseAnalytics.getInstance(this);
		} catch(Exception ex){}

		this.blockManager = new BillingManager(this);
		this.blockManager.inventoryListener = new PurchaseCheckListener(this);
		this.blockManager.initBilling(this);
				
		// The default is written only when the key is absent, so a stored off choice survives
		// later launches.
		if(!PreferenceManager.getDefaultSharedPreferences(this).contains("pref_block_calls_option")){
			PrefUtils.putBoolPref(this, "pref_block_calls_option", true);
		}
		
		if(!BlockService.isRunning()){
			this.startService(new Intent(this, BlockService.class));
        }
		
		adContainer = findViewById(R.id.layoutAds);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Only the banner's own visibility is set here; refreshAds then decides whether the
		// container is shown.
		if(shouldShowAds(this)) adView.setVisibility(View.VISIBLE);
		else adView.setVisibility(View.GONE);
		adContainer.addView(adView);
		
		foregroundMillis = 0;
		resumedAtMillis = System.currentTimeMillis();
		
		// The count is updated before refreshAds so its first-start check sees the current start.
		this.countAppStart();
		this.refreshAds(true);
        
		// The flag lives in the "com.melvovik.callblocker.Settings" file and is reset to 0 right
		// after it is read, so one visit through LogViewActivity affects only this creation.
		int flagViewLog = this.getSharedPreferences("com.melvovik.callblocker.Settings", Context.MODE_PRIVATE).getInt("flag_view_log", 0);
		BlockList.saveIntSetting(this, "flag_view_log", 0);
		boolean viewLog = (flagViewLog != 0);
		
        // The rating dialog can appear only on a log visit, while the allowed preference (default
        // true) holds and RateUtils agrees.
        if(viewLog&&(PrefUtils.getBoolPref(this, "pref_show_rate_popup_allowed", true))
			&&RateUtils.shouldShowRateDialog(this, 0L)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.review_text);
            builder.setPositiveButton(getResources().getString(R.string.yes), new RateYesClickListener(this));
            builder.setNeutralButton(getResources().getString(R.string.later), new RateLaterClickListener(this));
            builder.setNegativeButton(getResources().getString(R.string.no), new RateNoClickListener(this));
            builder.setOnDismissListener(new RateDismissListener(this));
            builder.create().show();
        }
		
		this.pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		
        this.pager = findViewById(R.id.pager);
		this.pager.clearOnPageChangeListeners();
        this.pager.setAdapter(pagerAdapter);
		this.pager.addOnPageChangeListener(new TabPageChangeListener(this));
		
		Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		TabLayout tabLayout = findViewById(R.id.tabs);
		
		// setupWithViewPager builds the tabs from the adapter; the getTabAt calls for indexes 0 to
		// 3 expect the adapter to supply at least four pages.
		tabLayout.setupWithViewPager(this.pager);
		tabLayout.getTabAt(0).setText(R.string.blocking_settings);
		tabLayout.getTabAt(0).setIcon(R.drawable.ic_blocking_white);
		tabLayout.getTabAt(1).setText(R.string.black_list);
		tabLayout.getTabAt(1).setIcon(R.drawable.ic_blacklist_white);
		tabLayout.getTabAt(2).setText(R.string.blocked_calls);
		tabLayout.getTabAt(2).setIcon(R.drawable.ic_log_white);
		tabLayout.getTabAt(3).setText(R.string.more_features);
		tabLayout.getTabAt(3).setIcon(R.drawable.ic_more_features);
		
		// Page 1 is the black list. On a log visit the pager then moves on to page 2, the blocked
		// calls.
		this.selectPage(1);
		
		if(viewLog) this.selectPage(2);
		
		// Registered here and removed in onDestroy, so preference changes reach this screen only
		// while it exists.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		
		Bundle eventsBundle = new Bundle();
		FirebaseAnalytics.getInstance(this).logEvent("view_page_main", eventsBundle);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		
		if(adView!=null) {
			try {
				adView.destroy();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		pager = null;
		pagerAdapter = null;
		adView = null;
 		super.onDestroy();
		
		System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
		switch(item.getItemId()) {
            case R.id.action_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case R.id.action_whitelist:
				startActivity(new Intent(this, WhitelistActivity.class));
				break;
			default:
				result = super.onOptionsItemSelected(item);
        }
		
        return result;
    }

	@Override
	public void onPause() {
		// Adds the span since the last resume. Example: resumed at 1000 and paused at 61000 adds
		// 60000 ms.
		this.foregroundMillis += System.currentTimeMillis() - this.resumedAtMillis;
		
		if(adView!=null) adView.pause();
        
		super.onPause();
	}
    
    @Override
	public void onRestart() {
		super.onRestart();
	}

    @Override
	public void onResume() {
		super.onResume();
		
		// Without every permission, the screen hands over to CheckPermissionsActivity and closes
		// before any ad work.
		if(!CheckPermissionsActivity.hasAllPermissions(this)){
			startActivity(new Intent(this, CheckPermissionsActivity.class));
			
			finish();
		}
		else {
			final long ADS_UPDATE_TIME = 120000; // two minutes

			// Past two minutes of foreground time, the old banner is destroyed and a new one takes
			// its place for the forced reload that follows. Otherwise the existing banner is resumed.
			if((this.foregroundMillis>ADS_UPDATE_TIME)&&(adView!=null)){
				adView.destroy();
				adContainer.removeView(adView);
				adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				adContainer.addView(adView);
			}

			this.resumedAtMillis = System.currentTimeMillis();
			
			// Resetting the timer here makes the next forced reload wait for another two minutes
			// of foreground time.
			if(this.foregroundMillis>ADS_UPDATE_TIME){
				this.foregroundMillis = 0;
				this.refreshAds(true);
			} else {
				this.refreshAds(false);

				if(adView!=null) adView.resume();
			}
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each blocking flag is copied into BlockListCache only when an instance exists. The main
		// option also shows a toast and updates the service's blocking state.
		if("pref_block_calls_option".equals(key)){
			if(BlockListCache.getInstance()!=null) BlockListCache.putFlag("pref_block_calls_option", PrefUtils.getBoolPref(this, "pref_block_calls_option", true));
			
			boolean enabled = PrefUtils.getBoolPref(this, "pref_block_calls_option", true);
			PrefUtils.putBoolPref(this, "pref_block_calls_option", enabled);
			
			if(enabled) Toast.makeText(this, R.string.blocking_calls_on, Toast.LENGTH_SHORT).show();
			else Toast.makeText(this, R.string.blocking_calls_off, Toast.LENGTH_SHORT).show();
			
			// Runs after the stored value is read back, so the service sees the current choice.
			BlockService.updateBlockingState(this);
		} else if("pref_block_all_calls".equals(key)){
			if(BlockListCache.getInstance()!=null) BlockListCache.putFlag("pref_block_all_calls", PrefUtils.getBoolPref(this, "pref_block_all_calls", false));
		} else if("pref_block_hidden_calls".equals(key)){
			if(BlockListCache.getInstance()!=null) BlockListCache.putFlag("pref_block_hidden_calls", PrefUtils.getBoolPref(this, "pref_block_hidden_calls", false));
		} else if("pref_block_unknown_calls".equals(key)){
			if(BlockListCache.getInstance()!=null) BlockListCache.putFlag("pref_block_unknown_calls", PrefUtils.getBoolPref(this, "pref_block_unknown_calls", false));
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		long appStartTime = PrefUtils.getLongPref(this, "pref_app_start_time");
		
		// A stored 0 means no start has been recorded yet; one is recorded now and no extra start
		// is counted.
		if(appStartTime!=0){
			// More than 3600000 ms since the last recorded start counts a new start. Setting
			// foregroundMillis to 120001, one above the two-minute limit, makes the following
			// onResume replace the banner and force a reload.
			if((System.currentTimeMillis()-appStartTime)>3600000){ // 60 min * 60 sec * 1000 ms
				this.countAppStart();
				this.foregroundMillis = 120001;
			}
		} else PrefUtils.putLongPref(this, "pref_app_start_time", System.currentTimeMillis());
	}
	
	@Override
    public void onStop() {
		super.onStop();
	}
}
