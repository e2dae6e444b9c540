/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry; a null list gives a
 * pager with zero pages.
 */
package com.torberel.sc.avacar.ui.li.mygoldinfo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoldInfoPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public GoldInfoPagerAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        if (pages != null) {
            // The caller's list is kept by reference, so the activity's fragments list and this
            // adapter share the same entries.
            fragments = pages;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
