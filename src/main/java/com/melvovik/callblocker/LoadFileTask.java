/*
 * Loads candidate numbers off the main thread. doInBackground passes the first path to
 * AddListDialogs.getCandidateNumbers. onPostExecute then runs on the UI thread: it closes the
 * fragment's progress dialog and either opens the add-list screen with the numbers, or shows a
 * loading error toast when the result is null.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

final class LoadFileTask extends AsyncTask {

    final BlacklistFragment fragment;

    LoadFileTask(BlacklistFragment blacklistFragment) {
        fragment = blacklistFragment;
    }

    @Override
    protected Object doInBackground(Object... arrayFiles) {
        // This cast works because every caller passes a String[], which becomes the varargs array
        // itself.
        String[] files = (String[])arrayFiles;
        return AddListDialogs.getCandidateNumbers(fragment.getActivity(),files[0]);
    }


    @Override
    protected void onPostExecute(Object phoneNumbers) {
        ArrayList foundPhoneNumbers = (ArrayList) phoneNumbers;
        Context context = fragment.getActivity();

        if (fragment.progressDialog != null){
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }

        if (foundPhoneNumbers != null){
            AddListDialogs.openAddListActivity(context, foundPhoneNumbers);
        }else{
            //Show error
            Toast toastError = Toast.makeText(context, context.getString(R.string.file_loading_error), Toast.LENGTH_SHORT);
            toastError.show();
        }
    }
}
