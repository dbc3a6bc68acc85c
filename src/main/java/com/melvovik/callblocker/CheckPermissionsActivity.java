/*
 * Works as a gate before the main screen. On Android M and later it compares five required
 * permissions with those granted, and when none is missing, or below M, it opens
 * CallBlockerActivity and finishes. Otherwise it shows a summary and a button that either asks
 * again or opens the app's system settings. The settings path is chosen once a request was already
 * made (askPermissions records this) and the system no longer shows a rationale for some missing
 * permission. onResume runs the check again, so returning from settings or from the request dialog
 * updates the screen.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class CheckPermissionsActivity extends AppCompatActivity {
	/**
	 * Refilled by each updatePermissionState call on M and later; it stays null below M, where no
	 * check runs.
	 */
	ArrayList missingPermissions = null;
	
	/**
	 * Returns a new list of the given permissions that are not granted, in the same order; it is
	 * empty when all are granted.
	 */
	private static ArrayList filterUngranted(Context context, ArrayList named){
		ArrayList ungrantedPermissions = new ArrayList();
		
		for(String permission:(ArrayList<String>)named){
			if(ActivityCompat.checkSelfPermission(context, permission)!=PackageManager.PERMISSION_GRANTED){
				ungrantedPermissions.add(permission);
			}
		}
		
		return ungrantedPermissions;
	}
	
	/**
	 * Opens this app's details page in system settings. NEW_TASK lets the call work from any
	 * Context, and NO_HISTORY and EXCLUDE_FROM_RECENTS keep the page out of the back stack and
	 * recents.
	 */
	public static void openAppSettings(Context context){
		final Intent appInfoIntent = new Intent();
	    
		appInfoIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	    appInfoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
	    final Uri uri = Uri.parse("package:"+context.getPackageName());
	    appInfoIntent.setData(uri);
	    
		appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		
		context.startActivity(appInfoIntent);
	}
	
	// Requests the given permissions and remembers that they were asked.
	static void askPermissions(CheckPermissionsActivity activity, ArrayList permissions){
		// Request code 1001 is the one onRequestPermissionsResult handles; the asked flag makes
		// later checks look at rationales.
		ActivityCompat.requestPermissions(activity, (String[])permissions.toArray(new String[permissions.size()]), 1001);
		
		PrefUtils.putBoolPref(activity, "pref_permissions_asked", true);
	}
	
	public static boolean hasAllPermissions(Context context){
		// Below M, permissions are granted at install, so the check passes without looking at any.
		return Build.VERSION.SDK_INT<Build.VERSION_CODES.M||(filterUngranted(context, requiredPermissions()).size()==0);
	}
	
	/**
	 * Only strings that contain % are formatted, with the app name as the argument; others are
	 * returned as they are.
	 */
	private String getPermissionSummary(int id){
		String summary = getString(id);

		if(summary.contains("%")){
			summary = String.format(summary, getString(R.string.app_name));
		}
		
		return summary;
	}
	
	private void openMainActivity(){
		Intent intent = new Intent(CheckPermissionsActivity.this, CallBlockerActivity.class);
		
		startActivity(intent);
			
		finish();
	}
	
	private static ArrayList requiredPermissions(){
		ArrayList data = new ArrayList();
		
		data.add(android.Manifest.permission.READ_CONTACTS);
		data.add(android.Manifest.permission.READ_PHONE_STATE);
		data.add(android.Manifest.permission.CALL_PHONE);
		data.add(android.Manifest.permission.READ_CALL_LOG);
		data.add(android.Manifest.permission.WRITE_CALL_LOG);
		
		return data;
	}

	private void updatePermissionState(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			Button buttonContinue = findViewById(R.id.buttonContinue);
			TextView summary = findViewById(R.id.textSummary);
		
			this.missingPermissions = CheckPermissionsActivity.filterUngranted(CheckPermissionsActivity.this, CheckPermissionsActivity.requiredPermissions());
		
			if(this.missingPermissions.size()!=0){
				boolean alreadyAsked = PrefUtils.getBoolPref(this, "pref_permissions_asked", false);
				boolean alwaysDenied = false;
			
				// Before any request the system also reports no rationale, so without the asked
				// check a first-time user would be sent to settings.
				if(alreadyAsked){
					for(Object name:this.missingPermissions){
						if(!ActivityCompat.shouldShowRequestPermissionRationale(this, (String)name)){
							alwaysDenied = true;
						
							break;
						}
					}
				}
			
				if(alwaysDenied){
					summary.setText(this.getPermissionSummary(R.string.permissions_settings_summary));
					buttonContinue.setText(getString(R.string.settings));
					buttonContinue.setOnClickListener(new SettingsClickListener(this));
				} else {
					summary.setText(this.getPermissionSummary(R.string.permissions_required_summary));
					buttonContinue.setText(getString(R.string.kitkat_sms_positive));
					buttonContinue.setOnClickListener(new RetryClickListener(this));
				}
			
				// Returning keeps this screen open with its button; only the path below opens the
				// main screen.
				return;
			}
		}
		
		this.openMainActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.check_permissions);
		
		this.updatePermissionState();
		
		Button buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new CloseClickListener(this));
		
		Bundle eventsBundle = new Bundle();
		
		eventsBundle.putString("page_name", "check_permissions");
		FirebaseAnalytics.getInstance(this).logEvent("page_view", eventsBundle);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode){
			case 1001:
				boolean allowed = true;
				
				// An empty result array means the request was interrupted; it is logged and
				// counted as denied. With any denial the screen stays, and onResume refreshes its
				// state.
				if(grantResults.length>0){
					for(int result:grantResults){
						if(result!=PackageManager.PERMISSION_GRANTED){
							allowed = false;
						}
					}
				} else {
					Bundle params = new Bundle();
					
					FirebaseAnalytics.getInstance(this).logEvent("permissions_request_cancelled", params);
					
					allowed = false;
				}
				
				if(allowed){
					openMainActivity();
				}
				
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// A screen that already opened the main one, on a granted request or in onCreate, stays
		// finishing instead of opening it again.
		if(!isFinishing()) this.updatePermissionState();
	}
}
