package com.melvovik.callblocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checkable list of the entries given in the intent; the add button puts the checked ones in the
 * list the add type names.
 */
public class AddListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 1 and 6 add to the black list, 2 to the whitelist.
     */
    int addType = 1;

    NumberListAdapter adapter = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.add_list);

        addType = getIntent().getIntExtra(ExtraKeys.extraAddType, 1);
        ArrayList contacts = (ArrayList) getIntent().getSerializableExtra(ExtraKeys.extraFromFileList);

        ArrayList items = new ArrayList();
        for (int i = 0; i < contacts.size(); i++) {
            items.add(new ContactSelection((ContactInfo) contacts.get(i)));
        }

        ListView list = findViewById(R.id.listNumbers);
        adapter = new NumberListAdapter(this, items, (Checkable) findViewById(R.id.checkMaster));
        list.setAdapter(adapter);
        list.setOnTouchListener(new HideKeyboardOnTouchListener(this));

        EditText filterText = findViewById(R.id.editNumberFilter);
        filterText.addTextChangedListener(new ListSearchWatcher(this, list));

        findViewById(R.id.buttonAdd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shown rows hold their current state; rows hidden by the filter get theirs back from
        // checkedStates when shown again, so that is where they are read.
        HashMap states = new HashMap(adapter.checkedStates);
        for (int i = 0; i < adapter.visibleItems.size(); i++) {
            ContactSelection shown = (ContactSelection) adapter.visibleItems.get(i);
            states.put(shown.info.phoneNumbers.get(0), shown.checked);
        }

        for (int i = 0; i < adapter.numbers.size(); i++) {
            ContactInfo info = ((ContactSelection) adapter.numbers.get(i)).info;
            if (!Boolean.TRUE.equals(states.get(info.phoneNumbers.get(0)))) {
                continue;
            }
            if (addType == 2) {
                BlockList.addWhitelistNumbers(this, info.phoneNumbers);
            } else {
                CallUtils.blockContactEntry(this, info);
                if (BlockListCache.getInstance() != null) {
                    BlockListCache.addNumbers(this, info.phoneNumbers);
                }
            }
        }

        BlacklistFragment.refresh();

        setResult(RESULT_OK, new Intent());
        finish();
    }
}
