/*
 * Backs a checkable contact list. numbers holds every ContactSelection, visibleItems holds the
 * filtered subset that rows show, and checkedStates keeps each contact's checked flag by first
 * phone number so it survives filtering. NumberFilter replaces visibleItems; ItemCheckListener and
 * RowClickListener write to visibleItems and checkedStates, then toggle masterCheck. Count, item
 * lookup and checked count all read visibleItems.
 */
package com.melvovik.callblocker;

import android.content.Context;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class NumberListAdapter extends ArrayAdapter {

    private NumberFilter filter;
    private LayoutInflater inflater;
    private int layoutRes;

    /**
     * Passed to ContactIconBinder for row icons; with the default entry size it keeps at most 512
     * entries.
     */
    private LruCache cache = new LruCache<>(512);

    // The source data.
    ArrayList numbers;

    // The data to show, after filters.
    ArrayList visibleItems;

    // Remembers checked states across filtering
    HashMap checkedStates;

    // Toggled whenever a checked state changes
    Checkable masterCheck;

    public NumberListAdapter(Context context, ArrayList numbers,  Checkable master) {
        super(context, R.layout.list_add_item, numbers);
        masterCheck = master;
        this.numbers = numbers;
        // A new list holding the same ContactSelection objects as numbers.
        visibleItems = new ArrayList(this.numbers);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutRes = R.layout.list_add_item;
        checkedStates = new HashMap<>();
        for (int i = 0; i < visibleItems.size(); i++) {
            ContactSelection storage = (ContactSelection)visibleItems.get(i);
            // Contacts that share a first number share one entry, and the later contact's state
            // wins.
            checkedStates.put(storage.info.phoneNumbers.get(0), storage.checked);
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new NumberFilter(this);
        }
        return filter;
    }

    public Object getItem(int index) {
        return getItemAt(index);
    }

    public int getCount() {
        return visibleItems.size();
    }

    public ContactSelection getItemAt(int index) {
        return (ContactSelection) visibleItems.get(index);
    }

    /**
     * Counts only visible rows, so checked contacts hidden by the filter are left out.
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        for (int i = 0; i < visibleItems.size(); i++){
            if (((ContactSelection)visibleItems.get(i)).checked){
                checkedCount++;
            }
        }
        return checkedCount;
    }

    // Actual List Item Creation
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
        }

        TextView text = convertView.findViewById(R.id.listItemNumber);
        ContactInfo info = ((ContactSelection)visibleItems.get(position)).info;
        text.setText(BlacklistFile.formatNumber(info.displayName));

        View checkboxView = convertView.findViewById(R.id.checkNumber);

        // Rows whose layout has no checkbox get no click handling.
        if (checkboxView != null){
            CheckBox checkBox = (CheckBox) checkboxView;
            checkBox.setChecked(((ContactSelection)visibleItems.get(position)).checked);
            // New listeners are set on every bind, so a recycled row reports its current position.
            checkBox.setOnClickListener(new ItemCheckListener(this, position));
            convertView.setOnClickListener(new RowClickListener(this, position));
            convertView.setClickable(true);
        }

        ContactIconBinder.showContactIcon(convertView, info, info.displayName, cache);
        return convertView;
    }

    /**
     * Case-sensitive; NumberFilter passes lowercased strings. A one-word filter matches when any
     * filteree word starts with it. With more words, the first must match; then every occurrence
     * of it is removed from both strings and the rest is matched recursively. For "jo sm" against
     * "john smith", "jo" matches "john", leaving "hn smith" and " sm", and "sm" matches "smith".
     */
    boolean matchesFilter(final String filteree, final String filter){
        String[] filterWords = filter.trim().split(" ");
        boolean stringMatches = false;
        if (filterWords.length == 1){
            String[] filtereeWords = filteree.trim().split(" ");
            for (int i = 0; i < filtereeWords.length; i++) {
                if (filtereeWords[i].startsWith(filterWords[0])) {
                    stringMatches = true;
                    break;
                }
            }
        } else {
            // If matches the first word and the rest concatenated.
            // Query "a d" would match "Adam Driver"
            stringMatches = matchesFilter(filteree, filterWords[0]) &&
                    matchesFilter(
                            filteree.replace(filterWords[0], "").replace("  ", " "),
                            filter.replace(filterWords[0], "").replace("  ", " "));
        }
        return stringMatches;
    }
}
