/*
 * Backs MainActivity's ViewPager with a list of fragments supplied by the caller, so the pages'
 * number and order follow that list.
 */
package com.quavilin.apps.hosccoforteacher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * MainActivity's pager adapter: page i is fragment i of the list.
 */
public class IndexFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public IndexFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // Keeps the caller's list itself rather than a copy.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to size minus one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
