/*
 * Supplies four tabs to a view pager. It creates each tab's fragment on the first request and then
 * reuses it from a sparse array keyed by position.
 */
package com.melvovik.callblocker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

public final class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * getItem maps positions 0 to 3 to the blocking, blacklist, blocked-list and more-features
     * fragments.
     */
    private final int tabCount = 4;
    SparseArray fragments;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new SparseArray(tabCount);
    }

    // Position none, so pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment result = (Fragment)fragments.get(pos);
        if (result == null){
            if (pos == 0) {
                result = new BlockingFragment();
            } else if (pos == 1) {
                result = new BlacklistFragment();
            } else if (pos == 2) {
                result = new BlockedListFragment();
            } else if (pos == 3) {
                result = new MoreFeaturesFragment();
            }
            // A position outside 0 to 3 stores null and returns null.
            fragments.put(pos, result);
        }
        return result;
    }

    @Override
    public int getCount() {
        return tabCount;
    }


}
