/*
 * Lazily creates the single shared ContactCache. Contacts are loaded into it only if both
 * READ_CONTACTS and READ_CALL_LOG are granted at the first call. Later calls return the existing
 * instance and do not retry the load, even if the permissions are granted afterwards.
 */
package com.melvovik.callblocker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public final class ContactInfoManager {
    
	static ContactCache sharedInfo = null;
	
	public static ContactCache getInstance(Context context) {
        if (ContactInfoManager.sharedInfo == null) {
        	ContactInfoManager.sharedInfo = new ContactCache();
        	
    		int contactPerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
    		int callLogPerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
    		if (contactPerm == PackageManager.PERMISSION_GRANTED && callLogPerm == PackageManager.PERMISSION_GRANTED) {
        		ContactInfoManager.sharedInfo.loadContacts(context);
        	}
        }
		
        return ContactInfoManager.sharedInfo;
	}
}
