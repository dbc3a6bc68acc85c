package com.melvovik.callblocker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * One number typed by hand, added to the black list (plain or as a starts-with pattern) or to the
 * whitelist.
 */
public class AddManuallyActivity extends AppCompatActivity {

    /**
     * 1 for the black list, 2 for the whitelist.
     */
    int listType = 1;

    // The entry as addNumber stored it, read by refreshLists.
    private String addedNumber = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.add_manually);

        listType = getIntent().getIntExtra(ExtraKeys.extraAddType, 1);

        EditText editNumber = findViewById(R.id.editNumber);
        editNumber.addTextChangedListener(new AddManuallyTextWatcher(this));

        CheckBox checkStartsWith = findViewById(R.id.checkStartsWith);
        checkStartsWith.setChecked(getIntent().getBooleanExtra(ExtraKeys.extraStartsWith, false));
        checkStartsWith.setOnCheckedChangeListener(new ManualCheckedListener(this));
        // Only the black list holds starts-with entries.
        if (listType == 2) {
            checkStartsWith.setVisibility(View.GONE);
        }

        findViewById(R.id.buttonAdd).setOnClickListener(new AddManuallySaveClickListener(this));

        refreshViews();
    }

    void addNumber(int listType) {
        String number = ((EditText) findViewById(R.id.editNumber)).getText().toString();

        if (listType == 2) {
            BlockList.addWhitelistNumber(this, number);
        } else if (((CheckBox) findViewById(R.id.checkStartsWith)).isChecked()) {
            // A trailing '?' marks the entry as a prefix.
            number = PhoneNumberUtils.stripSeparators(number) + "?";
            CallUtils.addPhonePattern(this, number);
        } else {
            CallUtils.addPhoneNumber(this, number);
        }
        addedNumber = number;
    }

    void refreshLists() {
        // The running service looks up whitelist misses in storage, so only black list entries
        // are passed on.
        if (listType != 2 && addedNumber != null && BlockListCache.getInstance() != null) {
            BlockListCache.addNumber(this, addedNumber);
        }
        BlacklistFragment.refresh();
    }

    void refreshViews() {
        boolean startsWith = ((CheckBox) findViewById(R.id.checkStartsWith)).isChecked();
        ((EditText) findViewById(R.id.editNumber)).setHint(startsWith ? R.string.starts_with : R.string.input_number);
    }
}
