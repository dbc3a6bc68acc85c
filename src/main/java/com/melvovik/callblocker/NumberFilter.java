/*
 * Filters the adapter's contacts by a typed query: performFiltering runs on a worker thread and
 * publishResults swaps the result into the adapter. A contact matches when its name (or first
 * number) matches word by word, or when any of its numbers starts with the query once separators
 * are removed. Filtering builds new ContactSelection objects, so checked flags are kept in the
 * adapter's checkedStates map, keyed by first number.
 */
package com.melvovik.callblocker;

import android.telephony.PhoneNumberUtils;
import android.widget.Filter;

import java.util.ArrayList;

final class NumberFilter extends Filter {

    final NumberListAdapter adapter;

    NumberFilter(NumberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence filter) {
        Filter.FilterResults filterResults = new Filter.FilterResults();
        if (filter != null && filter.length() > 0) {
            ArrayList<ContactSelection> tmpList = new ArrayList<>();

            String lowercaseFilter = filter.toString().toLowerCase();

            for (int i = 0; i < adapter.numbers.size(); i++) {
                // Filter based on the label or the phone.
                ContactInfo contactInfo = ((ContactSelection)adapter.numbers.get(i)).info;
                // A contact with no display name falls back to its first phone number, so
                // phoneNumbers must hold at least one entry.
                String stringItem = contactInfo.displayName != null ? contactInfo.displayName : (String) contactInfo.phoneNumbers.get(0);
                stringItem = stringItem.toLowerCase();

                boolean numberMatches = false;
                for (int n = 0; n < contactInfo.phoneNumbers.size(); n++) {
                    String number = (String) contactInfo.phoneNumbers.get(n);

                    boolean matchFound = false;
                    String numberFilter = PhoneNumberUtils.stripSeparators(lowercaseFilter);
                    number = PhoneNumberUtils.stripSeparators(number);
                    if (number!=null && number.length() > 0 && numberFilter.length() > 0) {
                        // A stored leading '+' is dropped unless the query itself starts with '+'.
                        // So query "4930" matches "+4930123", while "+4930" is compared with the
                        // plus kept.
                        if (numberFilter.charAt(0) != '+' && number.charAt(0) == '+' && number.length() > 1){
                            number = number.substring(1);
                        }
                        if (number.startsWith(numberFilter)){
                            matchFound = true;
                        }
                    }
                    if (matchFound){
                        numberMatches = true;
                        break;
                    }
                }

                if (adapter.matchesFilter(stringItem, lowercaseFilter) || numberMatches){
                    // A fresh selection is created here; publishResults restores its remembered
                    // checked state.
                    tmpList.add(new ContactSelection(contactInfo));
                }
            }
            filterResults.count = tmpList.size();
            filterResults.values = tmpList;
        } else {
            // An empty or null query yields the adapter's source list itself, not a copy.
            synchronized(this) {
                filterResults.count = adapter.numbers.size();
                filterResults.values = adapter.numbers;
            }
        }
        return filterResults;
    }

    @SuppressWarnings(value = "unchecked")
    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

        adapter.visibleItems = (ArrayList) results.values;
        if (adapter.visibleItems == null) {
            adapter.visibleItems = new ArrayList();
        }

        // Restore remembered checked states
        for (int i = 0; i < adapter.visibleItems.size(); i++) {
            Object number = ((ContactSelection)adapter.visibleItems.get(i)).info.phoneNumbers.get(0);
            Boolean wasChecked = (Boolean)adapter.checkedStates.get(number);
            if (wasChecked != null) {
                ContactSelection storage = (ContactSelection) adapter.visibleItems.get(i);
                storage.checked = wasChecked;
                adapter.visibleItems.set(i, storage);
            }
        }

        // Toggles masterCheck, as the check listeners do after each checked-state change.
        adapter.masterCheck.toggle();
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();


    }
}
