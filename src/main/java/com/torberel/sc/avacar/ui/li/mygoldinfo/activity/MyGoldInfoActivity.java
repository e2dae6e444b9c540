/*
 * Shows the user's gold balance above two swipeable pages of gold records. The first page holds
 * increases (flag 0) and the second holds decreases (flag 1). The balance text comes from the
 * "gold" intent extra. The income and expense totals arrive later as a PairInt event that a page
 * fragment posts on EventBus after its first successful load. Tapping the in or out header, or
 * swiping, changes the page and keeps the two indicator images in step. The activity registers on
 * EventBus in initViews and unregisters in onDestroy.
 */
package com.torberel.sc.avacar.ui.li.mygoldinfo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.holders.PairInt;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.ui.li.mygoldinfo.adapter.GoldInfoPagerAdapter;
import com.torberel.sc.avacar.ui.li.mygoldinfo.goldlist.GoldInfoFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGoldInfoActivity extends BaseLocationActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView tvGoldIn, tvGoldOut, tvMyGold, tvBack;
    private ImageView ivCashIn, ivCashOut;
    private ViewPager viewPager;
    private GoldInfoPagerAdapter adapter;
    private List<Fragment> fragments;
    private String goldValue;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gold_info;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // EventBus throws if the same subscriber registers twice, so the guard keeps a repeated
        // initViews call from crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // This is read before initViews() because that method writes it into tvMyGold; if the
        // extra is missing, the value is null.
        goldValue = getIntent().getStringExtra("gold");
        initViews();
        initListeners();
        // The fragment list must exist before the adapter is built on the next line; otherwise the
        // adapter falls back to an empty list and the pager shows nothing.
        initFragments();
        adapter = new GoldInfoPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    private void initViews() {
        viewPager = findViewById(R.id.vpGold);
        ivCashIn = findViewById(R.id.cIn);
        ivCashOut = findViewById(R.id.cOut);
        tvGoldIn = findViewById(R.id.goldIn);
        tvGoldOut = findViewById(R.id.goldOut);
        tvMyGold = findViewById(R.id.mygold);
        tvBack = findViewById(R.id.tv_back);
        viewPager.addOnPageChangeListener(this);
        tvMyGold.setText(goldValue);
    }

    private void initListeners() {
        tvBack.setOnClickListener(this);
        findViewById(R.id.rl_in).setOnClickListener(this);
        findViewById(R.id.rl_out).setOnClickListener(this);
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        GoldInfoFragment goldInfoFragment1 = new GoldInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", 0);
        goldInfoFragment1.setArguments(bundle);

        GoldInfoFragment goldInfoFragment2 = new GoldInfoFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("flag", 1);
        goldInfoFragment2.setArguments(bundle2);
        fragments.add(goldInfoFragment1);
        fragments.add(goldInfoFragment2);
    }

    /**
     * This is delivered on the main thread, so the TextViews can be set directly. x is taken as
     * income and y as expense, matching the order the fragment posts them in. Each page posts its
     * own event, so the labels show whichever arrives last.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGoldInfo(PairInt income) {
        if (income != null) {
            tvGoldIn.setText(String.valueOf(income.x));
            tvGoldOut.setText(String.valueOf(income.y));
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Page 0 shows the cash-in indicator, and any other page shows the cash-out indicator.
        setIndicator(i == 0 ? true : false);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_in:
                // The count guard only protects setCurrentItem; the indicator is switched even
                // when the page does not exist.
                if (adapter.getCount() > 0)
                    viewPager.setCurrentItem(0);
                setIndicator(true);
                break;
            case R.id.rl_out:
                if (adapter.getCount() > 1)
                    viewPager.setCurrentItem(1);
                setIndicator(false);
                break;
        }
    }

    /**
     * Exactly one indicator is visible at a time. INVISIBLE rather than GONE keeps the header
     * layout from shifting.
     */
    private void setIndicator(boolean isFirst) {
        if (isFirst) {
            ivCashIn.setVisibility(View.VISIBLE);
            ivCashOut.setVisibility(View.INVISIBLE);
        } else {
            ivCashIn.setVisibility(View.INVISIBLE);
            ivCashOut.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
