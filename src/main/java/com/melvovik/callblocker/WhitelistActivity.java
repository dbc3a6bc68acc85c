/*
 * Lists the whitelist contacts from ContactInfoManager, rebuilding the list in onCreate, in each
 * onStart and after a successful result for request code 10001. Item clicks and the add button go
 * to their listeners, and the home button closes the screen.
 */
package com.melvovik.callblocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

public class WhitelistActivity extends AppCompatActivity {
	/**
	 * Compared in onActivityResult; a result with another code, or one other than RESULT_OK,
	 * leaves the list unchanged.
	 */
	final int requestCode = 10001;
	
	/**
	 * Each call fetches the contacts again and sets a new adapter, so the list shows the current
	 * stored whitelist.
	 */
	final void reloadWhitelist(){
		ArrayList whitelist = ContactInfoManager.getInstance(this).getWhitelistContacts(this);
		
		ListView listWhitelist = findViewById(R.id.listWhitelist);
		
		listWhitelist.setAdapter(new ContactListAdapter(this, whitelist));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==this.requestCode){
			if(resultCode==RESULT_OK){
				this.reloadWhitelist();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(R.layout.whitelist);
		
		// onStart follows onCreate, so on first display the list is built twice.
		this.reloadWhitelist();
		
		ListView list = findViewById(R.id.listWhitelist);
		list.setOnItemClickListener(new WhitelistItemClickListener(this));
		
		findViewById(R.id.buttonAdd).setOnClickListener(new WhitelistAddListener(this));
		
		getSupportActionBar().setTitle(getString(R.string.whitelist));
		
		getSupportActionBar().setSubtitle(getString(R.string.whitelist_summary));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
		switch(item.getItemId()) {
            case android.R.id.home:
				finish();
	
				break;
			default:
				result = super.onOptionsItemSelected(item);
        }
		
        return result;
    }
	
	@Override
    public void onStart() {
        super.onStart();

        this.reloadWhitelist();
    }
}
