package com.torberel.sc.avacar.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Alternative fragment pager adapter for tab navigation.
 * <p>
 * This adapter works the same way as TabFragmentAdapter: it shows a fixed
 * list of fragments, one per page.
 * </p>
 *
 *@see TabFragmentAdapter
 */
public class AltTabFragmentAdapter extends FragmentPagerAdapter {

    private Context context;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;

    public AltTabFragmentAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        // Keeps the caller's list itself, so changes to it show up in getItem() and getCount().
        this.fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
