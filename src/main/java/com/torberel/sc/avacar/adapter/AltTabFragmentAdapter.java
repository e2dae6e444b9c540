package com.torberel.sc.avacar.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.o;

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
public class AltTabFragmentAdapter extends o {

    private Context context;
    private l fragmentManager;
    private List<Fragment> fragments;

    public AltTabFragmentAdapter(l fm, Context context, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        // Keeps the caller's list itself, so changes to it show up in a() and b().
        this.fragments = fragmentList;
    }

    @Override
    public Fragment a(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

}
