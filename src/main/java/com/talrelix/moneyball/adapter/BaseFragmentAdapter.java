/*
 * Serves a fixed list of fragments as pager pages, with a title for each page taken from a
 * parallel array at the same index.
 */
package com.talrelix.moneyball.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentAdapter extends FragmentPagerAdapter {

    protected List<Fragment> fragments;
    protected String[] titles;

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragments,String[] titles) {
        super(fm);
        // A null list becomes an empty list, so getCount returns 0 and no page is requested.
        this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        this.titles=titles;
    }

    @Override
    public Fragment getItem(int position) {
        return isEmpty() ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 :fragments.size();
    }

    /**
     * True only for a null list, and the constructor replaces null with an empty list.
     */
    public boolean isEmpty() {
        return fragments == null;
    }

    /**
     * Titles are indexed like fragments, so the array needs at least one entry per fragment.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
