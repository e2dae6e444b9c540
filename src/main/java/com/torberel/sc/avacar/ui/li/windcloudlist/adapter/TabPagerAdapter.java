package com.torberel.sc.avacar.ui.li.windcloudlist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.o;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends o {
    private List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(l fm, List<Fragment> fragments) {
        super(fm);
        // A null list leaves the empty default, so b() returns 0 and a() throws for any position.
        if (fragments != null) this.fragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }
    @Override
    public int b() {
        return fragments.size();
    }
}
