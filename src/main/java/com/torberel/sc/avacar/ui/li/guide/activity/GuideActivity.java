/*
 * Runs a three-page intro pager and then leaves for either the login screen or the main screen.
 * initViews creates three page fragments, wires the pager and its adapter, and calls
 * onPageSelected(0) directly, so the first page's state is applied even though no page change has
 * happened. onPageSelected updates the indicator image and shows the start button only on the last
 * page. Tapping start records that the guide has been shown and closes this activity.
 */
package com.torberel.sc.avacar.ui.li.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.ActivityTracker;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.ui.li.guide.adapter.GuidePagerAdapter;
import com.torberel.sc.avacar.ui.li.guide.slide.GuidePageFragment;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.ui.user.login.LoginActivity;
import com.torberel.sc.avacar.util.AppStatusPrefs;
import com.torberel.sc.avacar.util.SessionStore;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseBleActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public ViewPager viewPager;
    public TextView desc;
    private ImageView pointImage;
    public TextView startButton;


    @Override
    public int getLayoutId() {
        return R.layout.guide_activity;
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.content);
        pointImage = (ImageView) findViewById(R.id.point);
        startButton = (TextView) findViewById(R.id.btStart);
        desc = (TextView) findViewById(R.id.des);
        startButton.setOnClickListener(this);

        List<GuidePageFragment> pages = new ArrayList<>();
        GuidePageFragment page1 = GuidePageFragment.newInstance(R.mipmap.guide1, 3, 1);
        GuidePageFragment page2 = GuidePageFragment.newInstance(R.mipmap.guide2, 3, 2);
        GuidePageFragment page3 = GuidePageFragment.newInstance(R.mipmap.guide3, 3, 3);
        pages.add(page1);
        pages.add(page2);
        pages.add(page3);
        viewPager.addOnPageChangeListener(this);
        GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        onPageSelected(0);
    }

    @Override
    protected void onBluetoothStateChanged(boolean isEnabled) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, and case 2 is the last of the three pages. The indicator stays
        // invisible on every page; only its image changes, and only on the first two pages. The
        // start button becomes visible only at position 2.
        switch (position) {
            case 0:
                pointImage.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                pointImage.setImageResource(R.mipmap.avacar_guide_point1);
                break;
            case 1:
                pointImage.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                pointImage.setImageResource(R.mipmap.avacar_guide_point2);
                break;
            case 2:
                pointImage.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.VISIBLE);
                break;
        }

        // The description is cleared for every position, including any outside 0 to 2.
        desc.setText("");

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onClick(View v) {
        // This compares the view object itself, so only the start button reacts.
        if (v == startButton) {
            startNext();
        }
    }

    public void startNext() {
        Intent intent = new Intent();
        // A null or empty token sends the user to login, and any stored token goes to the main
        // screen.
        if (TextUtils.isEmpty(SessionStore.getToken())) {
            intent.setClass(this, LoginActivity.class);
        } else {
            intent.setClass(this, MainShowActivity.class);
        }
        startActivity(intent);
        // The guide is marked as shown only after the next screen has been started, and then this
        // activity is closed by class through ActivityTracker.
        AppStatusPrefs.setFirstStartGuide();
        ActivityTracker.finishActivity(GuideActivity.class);
    }

    @Override
    public void initData() {

    }
}
