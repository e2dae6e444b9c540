package com.torberel.sc.avacar.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment pager adapter for tab navigation.
 * <p>
 * This adapter shows a fixed list of fragments, one per page.
 * </p>
 *
 *@see AltTabFragmentAdapter
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    private Context context;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;

    /**
     * Constructor for tab fragment adapter.
     *
     * @param fm the fragment manager
     * @param context the application context
     * @param fragmentList the list of fragments to display
     */
    public TabFragmentAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        // Keeps the caller's list itself, so adding or removing fragments in it changes what getItem()
        // and getCount() return.
        this.fragments = fragmentList;
    }

    /**
     * Returns the fragment for the given position.
     *
     * @param position the position
     * @return the fragment
     */
    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    /**
     * Returns the number of fragments.
     *
     * @return the count
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

}
