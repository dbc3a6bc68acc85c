/*
 * Shows the blocked numbers as a list grouped by contact and runs the blacklist menu: export to
 * file, import from file and delete all. A static instance field is set on construction and in
 * onStart, and cleared in onDestroy. It lets listeners and the static refresh, loadWithDialog and
 * loadFile methods reach the live fragment. Storage actions first check the write permission; when
 * it is missing they request it with a code that onRequestPermissionsResult maps back to the same
 * action. Imports run in LoadFileTask, which dismisses the shared progressDialog when it finishes.
 */
package com.melvovik.callblocker;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

public final class BlacklistFragment extends Fragment {
	
	/**
	 * Shared with LoadFileTask, which dismisses it and sets it to null in onPostExecute. onDestroy
	 * does the same if a load is still pending.
	 */
	ProgressDialog progressDialog = null;
    /**
     * The most recently created or started fragment, or null after onDestroy. loadWithDialog and
     * loadFile require it to be non-null.
     */
    private static BlacklistFragment instance = null;
	
	public BlacklistFragment() {
        instance = this;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without this call, onCreateOptionsMenu is not invoked for this fragment.
		setHasOptionsMenu(true);

		// Looked up through the activity, which exists by the time onActivityCreated runs.
		FloatingActionButton addButton = getActivity().findViewById(R.id.buttonAdd);
		addButton.setOnClickListener(new AddButtonClickListener(this));
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent pageIntent) {
		// refresh list in any case
		refreshList();
		
		switch(requestCode) {
		case 10001:
			// returned from file explorer
			if (resultCode == Activity.RESULT_OK) {

				// Only the URI path is used. If it contains a colon, the text between the first
				// colon and any next one is kept. For example,
				// "/document/primary:Download/list.txt" becomes "Download/list.txt".
				Uri fileUri = pageIntent.getData();
				String fileName = fileUri.getPath();
				String[] fileNameSplit = fileName.split(":");

				if (fileNameSplit.length > 1){
					fileName = fileNameSplit[1];
				}
				
				// The dialog is assigned before the task starts so that LoadFileTask can dismiss
				// it when it finishes.
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_file));
				LoadFileTask loadTask = new LoadFileTask(this);
				loadTask.execute(new String[] { fileName });
			}
			break;

		case 10002:
			refreshList();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, pageIntent);
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the save, load and delete-all items handled in onOptionsItemSelected.
		inflater.inflate(R.menu.black_list_options, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		return inflater.inflate(R.layout.main, container, false);
	}
	
	@Override
	public void onDestroy() {
		// Closes a loading dialog still on screen. LoadFileTask checks this field for null, so it
		// won't dismiss the dialog a second time.
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		instance = null;
		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Context context = getActivity();
		switch (item.getItemId()) {
		
		case R.id.save_to_file:
			saveToFile(context);
			break;
			
		case R.id.load_from_file:
			startImport(context);
			break;
			
		case R.id.delete_all:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(getString(R.string.delete_all));
            alertDialog.setMessage(getString(R.string.confirm_delete_all));

            // Yes deletes every row through BlacklistDeleteAllListener; No only cancels the
            // dialog.
            alertDialog.setPositiveButton(R.string.yes, new BlacklistDeleteAllListener(this, context));

            alertDialog.setNegativeButton(R.string.no, new DeleteAllCancelListener(this));

            alertDialog.create().show();
			break;
		}

		// Items handled above still go to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
        // Set again on each start, since any instance's onDestroy clears the shared field.
        instance = this;
		// Rebuilds the list on every start so that changes made on other screens appear here.
		refreshList();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case 10003:
                // Retries export only if the first result was granted. A denial does nothing
                // further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    saveToFile(getContext());

                break;

            case 10004:
                // Import retry follows the same rule as export under its own request code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startImport(getContext());

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void saveToFile(Context context)
    {
        // Export needs the external storage write permission. Without it, the request goes out
        // with code 10003.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            // An existing file brings up a confirmation: Yes calls saveFile and No dismisses the
            // dialog.
            if (BlacklistFile.blacklistExists(context))
            {
                AlertDialog.Builder blackAlert = new AlertDialog.Builder(context);
                blackAlert.setTitle(R.string.save_to_file);
                blackAlert.setMessage(R.string.file_overwrite_dialog);

                blackAlert.setPositiveButton(context.getResources().getString(R.string.yes), new OverwriteYesListener(this));
                blackAlert.setNegativeButton(context.getResources().getString(R.string.no), new OverwriteNoDismissListener(this));

                blackAlert.create().show();
            }
            else
                saveFile();
        }
        else
            requestStoragePermission(context, 10003);
    }

    /**
     * Called directly or from OverwriteYesListener. It writes without asking, and FileOutputStream
     * replaces any existing file.
     */
    final void saveFile()
    {
        Context context = getActivity();

        // Exports the numbers from BlockList. A null path means the export failed, which is
        // reported with a toast instead.
        String strFileSaved = BlacklistFile.exportBlacklist(context, BlockList.getPhoneNumbers(context));

        if (strFileSaved != null)
        {
            AlertDialog.Builder saveAlert = new AlertDialog.Builder(context);

            // The saved path is appended straight after the message text.
            saveAlert.setMessage(context.getString(R.string.file_save_dialog) + strFileSaved);
            saveAlert.setPositiveButton(context.getResources().getString(android.R.string.ok), new SaveResultDismissListener(this));
            saveAlert.create().show();
        }
        else
        {
            Toast.makeText(context, context.getString(R.string.file_saving_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void startImport(Context context)
    {
        // Import checks the same write permission that export does, and requests it with code
        // 10004.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            AddListDialogs.showLoadFileDialog(context);
        else
            requestStoragePermission(context, 10004);
    }

    /**
     * There are three outcomes. When the system says a rationale is due, the reason is explained
     * and PermissionRequestListener asks again. Otherwise, if a request was made before, the user
     * is sent to app settings. Otherwise the permission is requested directly and that request is
     * recorded.
     */
    private void requestStoragePermission(Context context, int requestCode)
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            AlertDialog.Builder permissionAlert = new AlertDialog.Builder(context);
            permissionAlert.setMessage(context.getString(R.string.permissions_required_additional));

            permissionAlert.setPositiveButton(getString(R.string.kitkat_sms_positive), new PermissionRequestListener(this, requestCode));
            permissionAlert.setNegativeButton(getString(R.string.cancel), new PermissionCancelListener(this));
            permissionAlert.create().show();
        }
        else
        {
            // If permission has been asked already -> redirect to app settings
            if (PrefUtils.getBoolPref(context, "pref_storage_permission_asked", false))
            {
                AlertDialog.Builder permissionAlert = new AlertDialog.Builder(context);
                permissionAlert.setMessage(context.getString(R.string.permissions_settings_additional));

                permissionAlert.setPositiveButton(getString(R.string.settings), new SettingsPermissionListener(this, context));
                permissionAlert.setNegativeButton(getString(R.string.cancel), new PermissionDismissListener(this));
                permissionAlert.create().show();
            }
            else
            {
                requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
                // The flag is set straight after the first request. Later calls with no rationale
                // due then go to the settings dialog instead of asking again.
                PrefUtils.putBoolPref(context, "pref_storage_permission_asked", true);
            }
        }
    }

    /**
     * Does nothing when no fragment is live. The rating row listeners use it to rebuild the list.
     */
    public static void refresh()
    {
        if (instance != null)
            instance.refreshList();
    }

    /**
     * true opens FileExplorerDialog. false starts LoadFileTask with a null path, which is handed
     * unchanged to AddListDialogs.getCandidateNumbers.
     */
    public static void loadWithDialog(boolean showFileBrowser)
    {
        if (showFileBrowser)
        {
            final FileExplorerDialog fileExplorer = new FileExplorerDialog(instance.getActivity());
            fileExplorer.show();
        }
        else
        {
            instance.progressDialog = ProgressDialog.show(instance.getActivity(), "", instance.getString(R.string.loading_file));

            LoadFileTask loadFileTask = new LoadFileTask(Objects.requireNonNull(instance));
            loadFileTask.execute(new String[] { null });
        }
    }

    /**
     * Shows the loading dialog and starts LoadFileTask on the given path.
     */
    public static void loadFile(String filepath)
    {
        instance.progressDialog = ProgressDialog.show(instance.getActivity(), "",
                instance.getString(R.string.loading_file));

        LoadFileTask loadTask = new LoadFileTask(Objects.requireNonNull(instance));
        loadTask.execute(new String[] { filepath });
    }

    /**
     * Rebuilds the list from BlockList each time. Each stored number is matched to a cached
     * contact. A number with no match becomes a one-number ContactInfo named by lookupDisplayName.
     * Rows are then deduplicated, sorted by name, optionally topped with the rating row, and set
     * on a new adapter.
     */
    public final void refreshList() {
        Activity activity = getActivity();
        View view = getView();
        
        // Does nothing before the view exists or after the fragment has detached, so early calls
        // such as the one in onActivityResult are harmless.
        if (activity == null || view == null) return;

        ListView listBlocked = view.findViewById(R.id.listBlockedPhones);
        ContactCache cache = ContactInfoManager.getInstance(activity);
        ArrayList blockedContacts = new ArrayList();
        Vector phoneNumbers = BlockList.getPhoneNumbers(activity);
        // Keyed by contactId; records contacts that already have a row.
        Map hashIds = new HashMap();
        // Numbers already added as rows without a contact.
        ArrayList phonesAdded = new ArrayList();
        // go through phone numbers and match against contacts
        for(int curPhone = 0; curPhone < phoneNumbers.size(); curPhone++) {
            String curNumber = (String) phoneNumbers.get(curPhone);
            ContactInfo curContact = cache.findContactByNumber(curNumber);
            if (curContact == null) {
                curContact = new ContactInfo();
                curContact.displayName = cache.lookupDisplayName(activity, curNumber);
                curContact.phoneNumbers.add(curNumber);
            }
            // Entries with contactId 0 are kept once per number, and real contacts once per
            // contactId. For example, two blocked numbers of contact 7 produce one row, while two
            // unknown numbers produce two.
            if (curContact.contactId == 0 && !phonesAdded.contains(curNumber)) {
                blockedContacts.add(curContact);
                phonesAdded.add(curNumber);
            } else if (curContact.contactId != 0 && hashIds.get(curContact.contactId) == null) {
                blockedContacts.add(curContact);
                hashIds.put(curContact.contactId, curContact);
            }
        }

        // sort the contacts array by name
        Collections.sort(blockedContacts,new ContactNameComparator(cache));
        // if there are entries in the list
        boolean shouldShow = blockedContacts.size() > 0 &&
            RateUtils.shouldShowRateDialog(activity, 864000000L);
        // The blank entry is inserted after sorting so it stays at index 0. A null displayName at
        // position 0 is what ContactListAdapter draws as the rating row. The pref is cleared once
        // the row has been shown.
        if (shouldShow) {
            ContactInfo blankContact = new ContactInfo();
            blankContact.displayName = null;
            blockedContacts.add(0, blankContact);
            PrefUtils.putBoolPref(getContext(), "pref_show_rate_popup_allowed", false);
        }
        // set adapter items
        ContactListAdapter adapter = new ContactListAdapter(activity, blockedContacts);
        listBlocked.setAdapter(adapter);
        // set click listener
        listBlocked.setOnItemClickListener(new BlacklistItemClickListener(this, activity));
        // Stops row children from taking focus, so that taps reach the item click listener.
        listBlocked.setItemsCanFocus(false);

        Activity currActivity = getActivity();
        if (currActivity != null) {
            TextView txtNoBlacklisted = currActivity.findViewById(R.id.textNoBlacklisted);
            // The rating row is added only when real entries exist, so this count is zero exactly
            // when no number is blocked.
            if (blockedContacts.size() > 0)
                txtNoBlacklisted.setVisibility(View.GONE);
            else {
                final String strNoList = getString(R.string.no_blacklisted);
                final String strAddButton = "<b>+</b>";
                // strNoList is used as a format string whose placeholder receives a bold plus
                // sign. The result is parsed as HTML.
                txtNoBlacklisted.setText(Html.fromHtml(String.format(strNoList, strAddButton)));
                txtNoBlacklisted.setVisibility(View.VISIBLE);
            }
        }
    }
}
