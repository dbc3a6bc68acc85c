/*
 * Sets flag_view_log to 1, opens CallBlockerActivity with CLEAR_TOP and closes itself.
 * CallBlockerActivity reads and clears the flag in onCreate, then shows its blocked calls tab.
 */
package com.melvovik.callblocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LogViewActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        BlockList.saveIntSetting(this, "flag_view_log", 1);
        Intent resultIntent = new Intent(this, CallBlockerActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        this.startActivity(resultIntent);

        this.finish();
    }
}
