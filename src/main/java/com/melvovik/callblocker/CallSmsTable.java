/*
 * Content URI for the app provider's call/SMS table; BaseColumns supplies _ID.
 */
package com.melvovik.callblocker;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CallSmsTable implements BaseColumns {
    public static final Uri CONTENT_URI;

    static {
        CONTENT_URI = Uri.parse("content://com.melvovik.callblocker.DataProvider/callsms");
    }
}
