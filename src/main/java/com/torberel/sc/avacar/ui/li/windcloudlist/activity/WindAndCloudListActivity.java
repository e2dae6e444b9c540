/*
 * Hosts a three-page ranking screen: a ViewPager of three WindCloudFragment variants, with tab
 * titles from a string array, plus a radio group that picks the metric. initViews reads the "type"
 * extra and binds views; initData then wires listeners and checks the radio button for that type.
 * Radio changes post a sticky EventBusCheckChange and record the time, and page changes post a
 * sticky SizeBox. The share icon reads the cached day ranking and opens WShareActivity with the
 * user's rank for the selected metric.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.holders.SizeBox;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.ui.li.windcloudlist.CacheStore;
import com.torberel.sc.avacar.ui.li.windcloudlist.NumberFormatter;
import com.torberel.sc.avacar.ui.li.windcloudlist.adapter.TabPagerAdapter;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.EventBusCheckChange;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;
import com.torberel.sc.avacar.ui.log.Logger;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.Utils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WindAndCloudListActivity extends BaseBleActivity  implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, WindCloudView {
    /**
     * Public and static, so it can be read without an activity instance. onCheckedChanged updates
     * it on every metric change, in milliseconds.
     */
    public static long lastCheckTime = 0;
    /**
     * The index of the selected metric, matching shareRank's cases: 0 mileage, 1 drive time, 2
     * score. It is set only in onCheckedChanged.
     */
    private int selectedIndex;

    ViewPager viewPager;
    ImageView shareIcon;
    TextView backText;
    TabLayout tabLayout;
    TextView titleText;
    RadioGroup typeGroup;

    TabPagerAdapter pagerAdapter;
    /**
     * Holds the page last reported by onPageSelected.
     */
    public int currentPage;
    String[] typeNames;
    String[] radioTitles;
    Context context2;
    /**
     * Holds "1", "2" or "3" to choose the initially checked radio button. Any other value falls to
     * the first button.
     */
    private String typeFilter="1";

    @Override
    public int getLayoutId() {
        return R.layout.activity_windandcloudlist;
    }

    @Override
    public void initData() {
        // The listener is registered before check() below, so the initial check also runs
        // onCheckedChanged when it changes the checked id.
        typeGroup.setOnCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        backText.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

            // check() can trigger onCheckedChanged, which posts an event flagged false. The
            // explicit post flagged true comes afterwards and replaces it, because EventBus keeps
            // only the latest sticky event of each class.
            switch (typeFilter){
                case "1":
                    typeGroup.check(R.id.mRButton0);
                    EventBus.getDefault().postSticky(new EventBusCheckChange(0, radioTitles[0],true));

                    break;
                case "2":
                    typeGroup.check(R.id.mRButton1);
                    EventBus.getDefault().postSticky(new EventBusCheckChange(1, radioTitles[1],true));
                    break;
                case "3":
                    typeGroup.check(R.id.mRButton2);
                    EventBus.getDefault().postSticky(new EventBusCheckChange(2, radioTitles[2],true));
                    break;
                default:
                    typeGroup.check(R.id.mRButton0);
                    EventBus.getDefault().postSticky(new EventBusCheckChange(0, radioTitles[0],true));

            }

    }

    /**
     * No "type" extra is set here, so screens opened this way start on the first metric.
     */
    public static void start(Context context, boolean isNewTask) {
        Intent intent = new Intent(context, WindAndCloudListActivity.class);
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // A missing or empty extra, or any exception while reading it, ends up as "1".
        try{
            typeFilter=getIntent().getStringExtra("type");
            if(Utils2.isEmpty(typeFilter)){
                typeFilter="1";
            }
        }catch (Exception e){
            typeFilter="1";
        }

        viewPager = findViewById(R.id.mVp);
        shareIcon = findViewById(R.id.iv_right);
        backText = findViewById(R.id.tv_back);
        tabLayout = findViewById(R.id.mTab);
        titleText = findViewById(R.id.tv_title);
        typeGroup = findViewById(R.id.mRGroup);
        context2 = this;
        // typeNames supplies the tab titles. radioTitles supplies the labels sent with each
        // EventBusCheckChange and needs at least three entries, since indexes 0 to 2 are read.
        typeNames = getResources().getStringArray(R.array.windclouldtype);
        radioTitles = getResources().getStringArray(R.array.windclouldradiotitle);
        initTabs();
    }


    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.getInstance().trackEvent("1", 4, "app_page_07");
    }

    @Override
    protected void onBluetoothStateChanged(boolean isEnabled) {
        setTitleIcon(isEnabled);
    }


    @Override
    public void onSuccess(BaseResp response) {

    }

    @Override
    public void onFailure(Throwable t) {
        // Network failures are handed to the shared error handler. onSuccess ignores responses.
        NetworkErrorHandler.handleNetworkError(t);
    }


    private void initTabs() {
        titleText.setText(R.string.avacar_top_board);
        backText.setText(R.string.back);
        shareIcon.setImageResource(R.mipmap.share);
        shareIcon.setVisibility(View.VISIBLE);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new com.torberel.sc.avacar.ui.li.windcloudlist.ranking.WindCloudFragment());
        fragments.add(new com.torberel.sc.avacar.ui.li.windcloudlist.presenter2.WindCloudFragment());
        fragments.add(new com.torberel.sc.avacar.ui.li.windcloudlist.presenter.WindCloudFragment());

        // A limit of 2 with three pages keeps every fragment alive from any page, so swiping never
        // destroys one.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page. Titles are set afterwards: by index
        // from typeNames, or the "other" string once the array runs out.
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                if (i <= typeNames.length - 1) {
                    tab.setText(typeNames[i]);
                } else {
                    tab.setText(this.getString(R.string.other));
                }
            }
        }
    }


    public void setTitleIcon(boolean isBleOn) {
        int drawableResId = isBleOn ? R.mipmap.ble_yes : R.mipmap.ble_no;
        Drawable drawable = getResources().getDrawable(drawableResId);
        // setCompoundDrawables draws nothing without bounds, so the drawable gets its minimum size
        // first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleText.setCompoundDrawables(drawable, null, null, null);
    }



    /**
     * Reads the day-key cache whatever metric is selected. An empty cache makes Gson return null,
     * which leads to rank 0 and the no-rank toast.
     */
    public void shareRank() {
        int currentRank = 0;  // 初始化排名
        String shareSubject = "";   // 初始化分享主题
        String cachedData=CacheStore.getCache(CacheStore.dayKey);
        WindAndCloudData data = new Gson().fromJson(cachedData,WindAndCloudData.class);
        // 空指针防护
        if (data == null ||
                data.data == null ||
                data.data.user == null) {
            shareSubject = "";
            currentRank=0;
        } else{
            try {
                switch (selectedIndex) {
                    case 0:
                        shareSubject =this.getString(R.string.yesterday_distance_of_travel)+NumberFormatter.formatTrimmed(data.data.user.totalMileage)+ " km";
                        // The rank arrives as a string. If it is not numeric, parseInt throws, the
                        // message is logged and currentRank stays 0.
                        currentRank = Integer.parseInt(data.data.user.rankMileage);
                        break;
                    case 1:
                        // Example: 125 min gives "2h5min", 120 gives "2h" and 45 gives "45min". A
                        // null drive time throws here and is caught below.
                        int mt = data.data.user.totalDriveTime.intValue();
                        if (mt >= 60) {
                            shareSubject =this.getString(R.string.yesterday_drive_time)+(mt / 60) + "h" + (mt % 60 == 0 ? "" : (mt % 60 + "min"));
                        } else {
                            shareSubject =this.getString(R.string.yesterday_drive_time) + mt + "min";
                        }
                        currentRank = Integer.parseInt(data.data.user.rankDriveTime);
                        break;
                    case 2:
                        shareSubject =this.getString(R.string.yesterday_drive_score) + data.data.user.driveScore + " 分";
                        currentRank = Integer.parseInt(data.data.user.rankScore);
                        break;
                    default:
                        shareSubject = "";
                        currentRank=0;
                }
            } catch (Exception e) {
                Logger.info(e.getMessage());
            }
        }

        // A rank below 1 shows the no-rank toast instead of opening the share screen. That covers
        // no cache, a parse failure and a rank of 0 from the data.
        if(currentRank<1){
            ToastUtils.showToast(getString(R.string.no_rank));
        }
        else{
            WShareActivity.start(this, currentRank, shareSubject);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checks are ignored unless they come from the metric group.
        if (group == typeGroup) {
            lastCheckTime=System.currentTimeMillis();
            switch (checkedId) {
                case R.id.mRButton0:
                    EventBus.getDefault().postSticky(new EventBusCheckChange(0, radioTitles[0],false));
                    selectedIndex = 0;
                    break;
                case R.id.mRButton1:
                    EventBus.getDefault().postSticky(new EventBusCheckChange(1, radioTitles[1],false));
                    selectedIndex = 1;
                    break;
                case R.id.mRButton2:
                    EventBus.getDefault().postSticky(new EventBusCheckChange(2, radioTitles[2],false));
                    selectedIndex = 2;
                    break;
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the page index travels in the sticky SizeBox. Subscribers registering later still
        // receive the latest one.
        currentPage = position;
        EventBus.getDefault().postSticky(new SizeBox(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            // The share icon builds the share text from the cache rather than from the visible
            // page.
            case R.id.iv_right:
                shareRank();
                break;
        }
    }
}
