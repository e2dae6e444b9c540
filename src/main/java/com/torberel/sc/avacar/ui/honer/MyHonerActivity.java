/*
 * Shows the user's honour summary with three pager pages (oil, mileage, car status) and loads the
 * data through a HonerAllPresenter. initView builds the pager and shows a loading dialog; the
 * presenter then calls back through HonerAllView: showHonerAll stores the result in the static
 * honerData, pushes each part to the pages through HonerEventNotifier and sums the honour total.
 * Changing page fires a hint event for that page when its record has pending hints, and the detail
 * row opens HonerDetailActivity with honerData as an extra. honerData is shared by all methods and
 * cleared in onDestroy.
 */
package com.torberel.sc.avacar.ui.honer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.adapter.AltTabFragmentAdapter;
import com.torberel.sc.avacar.event.HonerEventNotifier;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.honer2.HonerAllPresenter;
import com.torberel.sc.avacar.honer.impl2.HonerAllPresenterImpl;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.honer.HonerAll;
import com.torberel.sc.avacar.net.entity.honer.HonerAllResp;
import com.torberel.sc.avacar.ui.base.BaseActivity;
import com.torberel.sc.avacar.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MyHonerActivity extends BaseActivity implements View.OnClickListener, HonerAllView {

    private TextView backText;
    private TextView titleText;
    private ImageView userIconView;
    private TextView userNameText;
    private TextView honerInfoText;
    private ViewPager viewPager;
    private AltTabFragmentAdapter pagerAdapter;
    private HonerAllPresenter presenter;
    private LoadingDialog loadingDialog;
    /**
     * Null until a load succeeds; methods that read it check for null first, except
     * openHonerDetail and updateHonerInfo, which only run when it is set.
     */
    public static HonerAll honerData;

    /**
     * The presenter is created with the activity itself as its view, so its results arrive through
     * onSuccess, showHonerAll and onFailure.
     */
    public MyHonerActivity() {
        presenter = new HonerAllPresenterImpl(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        backText = (TextView) findViewById(R.id.tv_back);
        backText.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.avacar_honer_mine);
        userIconView = (ImageView) findViewById(R.id.iv_user_icon);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        honerInfoText = (TextView) findViewById(R.id.tv_honer_info);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages and a limit of 3, no page is dropped while swiping, so every fragment
        // stays attached to receive notifier events.
        viewPager.setOffscreenPageLimit(3);
        List<android.support.v4.app.Fragment> fragments = new ArrayList<>();
        fragments.add(new OilHonerFragment());
        fragments.add(new MileageHonerFragment());
        fragments.add(new StatusHonerFragment());
        pagerAdapter = new AltTabFragmentAdapter(getSupportFragmentManager(), this, fragments);
        viewPager.setAdapter(pagerAdapter);

        userNameText.setText(String.format(getString(R.string.avacar_honer_user), SessionStore.getNickname()));
        loadUserIcon();
        // If data is already present, it is pushed to the pages after a 500 ms delay on the main
        // thread; the check inside skips the push if the activity was destroyed or the data
        // cleared in the meantime. The total is shown at once.
        if(honerData != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed() || honerData == null) {
                        return;
                    }
                    HonerEventNotifier.getInstance().notifyOil(honerData.getActivity());
                    HonerEventNotifier.getInstance().notifyMileage(honerData.getMileage());
                    HonerEventNotifier.getInstance().notifyCarStat(honerData.getStatus());
                }
            }, 500);
            updateHonerInfo();
        }

        // A fresh load always runs, even when cached data was just shown; the dialog stays up
        // until one of the presenter callbacks hides it.
        showLoading();
        presenter.loadHonerAll();
    }

    private void onPageSelected(int position) {
        showHintForPage(position);
    }

    /**
     * Positions 0, 1 and 2 match the order of the fragments added in initView; each maps to the
     * hint check for that record, and nothing runs before data has loaded.
     */
    private void showHintForPage(int position) {
        if(honerData != null) {
            switch (position) {
                case 0:
                    trackActivityHint();
                    break;
                case 1:
                    trackMileageHint();
                    break;
                case 2:
                    trackStatusHint();
                    break;
            }
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hides the dialog and hands the response's error code to ResponseErrorHandler.
     */
    @Override
    public void onSuccess(BaseResp response) {
        hideLoading();
        ResponseErrorHandler.handleErrorCode(response.getErrorCode());
    }

    /**
     * Returns early if the activity is already destroyed, so no views or notifications are
     * touched. Otherwise the new data replaces honerData, all three pages are notified, and the
     * first page's hint is checked because the pager starts on page 0.
     */
    @Override
    public void showHonerAll(HonerAllResp resp) {
        if (isDestroyed()) {
            return;
        }
        hideLoading();
        honerData = resp.getData();
        HonerEventNotifier.getInstance().notifyOil(resp.getData().getActivity());
        HonerEventNotifier.getInstance().notifyMileage(resp.getData().getMileage());
        HonerEventNotifier.getInstance().notifyCarStat(resp.getData().getStatus());
        updateHonerInfo();
        trackActivityHint();
    }

    @Override
    public void onFailure(Throwable t) {
        hideLoading();
    }

    /**
     * Each honour value is a string parsed as an int and summed; for example "3", "5" and "2" give
     * a total of 10. A non-numeric value throws NumberFormatException.
     */
    private void updateHonerInfo() {
        int total = 0;
        total += Integer.parseInt(honerData.getActivity().getHonor());
        total += Integer.parseInt(honerData.getMileage().getHonor());
        total += Integer.parseInt(honerData.getStatus().getHonor());
        honerInfoText.setText(String.format(getString(R.string.avacar_honer_info), total));
    }

    @Override
    protected void onConnectionChanged(boolean success) {
        setConnectionIcon(success);
    }

    /**
     * Bounds must be set before setCompoundDrawables, which uses the drawable's existing bounds.
     */
    private void setConnectionIcon(boolean success) {
        int iconRes = success ? R.mipmap.ble_yes : R.mipmap.ble_no;
        Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(mContext, iconRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleText.setCompoundDrawables(drawable, null, null, null);
    }

    private void loadUserIcon() {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().dontAnimate().placeholder(R.mipmap.avacar_user_default_icon).error(R.mipmap.avacar_user_default_icon).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        com.bumptech.glide.Glide.with(this)
                .load(SessionStore.getUserIcon())
                .apply(options)
                .into(userIconView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_honer;
    }

    @Override
    public void initListener() {
        // These run after initView has built viewPager, which the page listener needs.
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.line_honer_detail).setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MyHonerActivity.this.onPageSelected(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.line_honer_detail:
                openHonerDetail();
                break;
        }
    }

    /**
     * The three hint checks only fire a notifier event when the matching record has more than zero
     * hints; each record has its own event number.
     */
    private void trackActivityHint() {
        if(honerData.getActivity().getHints() > 0) {
            HonerEventNotifier.getInstance().notifyEvent(11);
        }
    }

    private void trackMileageHint() {
        if(honerData.getMileage().getHints() > 0) {
            HonerEventNotifier.getInstance().notifyEvent(12);
        }
    }

    private void trackStatusHint() {
        if(honerData.getStatus().getHints() > 0) {
            HonerEventNotifier.getInstance().notifyEvent(13);
        }
    }

    /**
     * Passes honerData as the "extras_honerAll" extra.
     */
    private void openHonerDetail() {
        // Hands the data over as the detail screen's extra. It is still null if the load has not
        // finished yet.
        startActivity(new Intent(mContext, HonerDetailActivity.class).putExtra("extras_honerAll", honerData));
    }

    @Override
    protected void onDestroy() {
        // Clearing the static data means a new instance starts without cached values unless
        // another instance has set them since.
        super.onDestroy();
        honerData = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view each time the screen comes to the front, including after returning from
        // the detail screen.
        EventTracker.getInstance().trackEvent("1", 4, "app_page_05");
    }
}
