/*
 * Feeds a ViewPager with fragments and tab titles taken from one map. The constructor copies the
 * keys and values into two lists in the same iteration order, so index i gives the title and
 * fragment of one entry. Later changes to the map are not seen.
 */
package com.ixtaren.pilgrimdemo.main.location.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages through the given fragments in the map's iteration order; each key is its tab's title.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<String> titles;
    private final List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, Map<String, Fragment> tabs) {
        // Only the visible page is resumed; the other pages stop at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = new ArrayList<>(tabs.keySet());
        this.fragments = new ArrayList<>(tabs.values());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
