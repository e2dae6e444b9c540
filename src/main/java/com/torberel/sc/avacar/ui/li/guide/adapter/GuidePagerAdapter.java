/*
 * Feeds a fixed list of guide page fragments to a ViewPager through FragmentPagerAdapter, which
 * keeps the created fragments in the fragment manager. The page count is the size of the list.
 */
package com.torberel.sc.avacar.ui.li.guide.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torberel.sc.avacar.ui.li.guide.slide.GuidePageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * GuidePagerAdapter
 * 引导页व्यू的adapter
 *
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {
    private List<GuidePageFragment> pages = new ArrayList<>();

    public GuidePagerAdapter(FragmentManager fm, List<GuidePageFragment> aPages) {
        super(fm);
        // A null list keeps the empty default, which gives zero pages instead of a null list.
        if (aPages != null) {
            pages = aPages;
        }
    }


    @Override
    public Fragment getItem(int i) {
        return getGuide(i);
    }

    public GuidePageFragment getGuide(int position){
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
