/*
 * Shows a paged list of honor details and lets the user share an honor as an oil or mileage card.
 * If no honor summary came with the intent, the screen first loads it through allPresenter, and
 * showHonerAll then asks listPresenter for the first detail page. showDetail combines the summary
 * with that page and replaces the list, while showDetailFooter adds each later page after the rows
 * already shown. page holds the last requested page and pages the total from the last response;
 * both decide when load-more is switched off and the end row is added. Share taps go through
 * dispatchHoner, which builds a model and opens the matching share screen.
 */
package com.torberel.sc.avacar.ui.honer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.adapter.HonorDetailAdapter;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.honer2.HonerAllPresenter;
import com.torberel.sc.avacar.honer2.HonerDetailPresenter;
import com.torberel.sc.avacar.honer.impl2.HonerAllPresenterImpl;
import com.torberel.sc.avacar.honer.impl2.HonerDetailPresenterImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.honer.HonerAll;
import com.torberel.sc.avacar.net.entity.honer.HonerAllResp;
import com.torberel.sc.avacar.net.entity.honer.HonerCarStat;
import com.torberel.sc.avacar.net.entity.honer.HonerDetailResp;
import com.torberel.sc.avacar.net.entity.honer.HonerMileage;
import com.torberel.sc.avacar.net.entity.honer.HonerOil;
import com.torberel.sc.avacar.table.greendao.model.HonerDetail;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HonerDetailActivity extends BaseBleActivity implements View.OnClickListener,
        HonerDetailView, HonerAllView, XListView.XListViewListener {

    private TextView backView;

    private TextView titleView;

    private XListView listView;

    /**
     * Holds the rows on screen; showDetailFooter reads its current list to continue from the last
     * row.
     */
    private HonorDetailAdapter adapter;

    /**
     * Both presenters take this activity as their view, and their results come back through
     * showDetail, showDetailHeader, showDetailFooter, showHonerAll and onFailure.
     */
    private HonerDetailPresenter listPresenter = new HonerDetailPresenterImpl(this);

    private HonerAllPresenter allPresenter = new HonerAllPresenterImpl(this);

    /**
     * Honor summary from the intent or from loadHonerAll; while it is null, detail pages are not
     * requested and a refresh loads it again.
     */
    private HonerAll honerAll;
    /**
     * 荣誉详情列表数据
     */
    private HonerDetailResp.HonerDetailData detailData;

    /**
     * One-based number of the last requested page, reset to 1 by onRefresh and raised by
     * onLoadMore.
     */
    private int page = 1;
    /**
     * Fixed page size sent with every detail request.
     */
    private final int pageSize = 20;
    /**
     * Total page count from the latest detail response; starts at 1 so nothing can load more
     * before the first result.
     */
    private int pages = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_honer_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        loadExtras();
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.avacar_honer_detail);

        listView = (XListView) findViewById(R.id.list_view);
        listView.setXListViewListener(this);
        // Load-more stays off until a detail result shows that more than one page exists.
        listView.setPullLoadEnable(false);
        adapter = new HonorDetailAdapter(this);
        // The adapter starts with an empty list, and rows appear only after the first detail
        // result.
        adapter.setDetails(new ArrayList<>());
        listView.setAdapter(adapter);

        // The detail request needs the summary, so without it the summary is fetched first and
        // showHonerAll chains the first page load.
        if (honerAll == null) {
            allPresenter.loadHonerAll();
        } else {
            listPresenter.loadDetail(String.valueOf(page), String.valueOf(pageSize));
        }
    }

    /**
     * Reads the optional summary parcelable stored under "extras_honerAll"; with missing extras or
     * no such key, honerAll stays null.
     */
    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("extras_honerAll")) {
            honerAll = extras.getParcelable("extras_honerAll");
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the page-view event is sent each time the screen returns to the
        // front.
        EventTracker.getInstance().trackEvent("1", 4,
                "app_page_06");
    }

    @Override
    public void initData() {
        backView.setOnClickListener(this);
        // 分享荣誉
        adapter.setItemShareListener(detail -> {
            if (detail.getItemType() == 1) {
                if (detail.getHonerProgress() >= 1) {
                    dispatchHoner(detail);
                } else {
                    if (detail.getGoal() < 1) {
                        // 无累计
                        ToastUtils.showToast(getString(R.string.avacar_honer_share_no));
                    } else {
                        // 有累计
                        dispatchHoner(detail);
                    }
                }
            } else {
                dispatchHoner(detail);
            }

        });
    }

    /**
     * Only honor types 1 and 4 (oil) and 2 and 5 (mileage) open a share screen; every other type
     * returns without opening one.
     */
    private void dispatchHoner(HonerDetail detail) {
        switch (detail.getHonerType()) {
            case 1:
            case 4:
                HonerOil oil = buildOilHoner(detail);
                shareOil(oil);
                break;

            case 2:
            case 5:
                HonerMileage mileage = buildMileageHoner(detail);
                shareMileage(mileage);
                break;

            case 3:
                HonerCarStat carStat = buildCarStat(detail);
                break;
            case 6:
                carStat = buildCarStat(detail);
                break;
            default:
                break;
        }
    }

    private void shareMileage(HonerMileage mileage) {
        // The mileage share screen subtracts 50 from this target to get the number it shows.
        HonerShareActivityMileage.start(this, mileage.getTarget());
    }

    private void shareOil(HonerOil oil) {
        // The goal, as text, is the tree count the oil share screen shows without change.
        HonerShareActivityOil.start(this, oil.getTrees());
    }

    /**
     * current comes from the remaining fuel; honor and trees both take the goal as text, and
     * shareOil reads only trees.
     */
    private HonerOil buildOilHoner(HonerDetail detail) {
        HonerOil oil = new HonerOil();
        oil.setCurrent(detail.getRemainFuel());
        oil.setHonor(String.valueOf(detail.getGoal()));
        oil.setTrees(String.valueOf(detail.getGoal()));
        return oil;
    }

    /**
     * Type 5 passes the server target unchanged; other types send goal plus 50, e.g. goal 300
     * gives "350", which the share screen turns back into 300.
     */
    private HonerMileage buildMileageHoner(HonerDetail detail) {
        HonerMileage mileage = new HonerMileage();
        if (detail.getHonerType() == 5) {
            mileage.setTarget(detail.getTarget());
        } else {
            mileage.setTarget(String.valueOf(detail.getGoal() + 50));
        }
        return mileage;
    }

    /**
     * Same target rule as the mileage model: type 6 keeps the server target, other types use goal
     * plus 50.
     */
    private HonerCarStat buildCarStat(HonerDetail detail) {
        HonerCarStat carStat = new HonerCarStat();
        if (detail.getHonerType() == 6) {
            carStat.setTarget(detail.getTarget());
        } else {
            carStat.setTarget(String.valueOf(detail.getGoal() + 50));
        }
        return carStat;
    }

    @Override
    protected void onBluetoothStateChanged(boolean isOpen) {
        updateTitleIcon(isOpen);
    }

    private void updateTitleIcon(boolean isOpen) {
        // setCompoundDrawables draws with the drawable's own bounds, so the icon is sized to its
        // minimum size before it is set.
        int resId = isOpen ? R.mipmap.ble_yes : R.mipmap.ble_no;
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        }
    }

    @Override
    public void onSuccess(BaseResp resp) {
        // A plain success response is only passed to the inherited handleError; the list is not
        // changed here.
        handleError(resp);
    }

    @Override
    public void onFailure(Throwable t) {
        NetworkErrorHandler.handleNetworkError(t);
        // Only load-more advances page past 1, so roll it back to retry the same page next time.
        if (page > 1) {
            page -= 1;
        }
        // Stops both the refresh and load-more spinners so the user can try again.
        finishRefresh();
    }

    @Override
    public void onDetailLoaded() {

    }

    @Override
    public void showDetail(HonerDetailResp.HonerDetailData details) {
        this.detailData = details;
        pages = details.getPages();
        // The presenter builds the rows from the summary and this page; the whole list is then
        // replaced, not appended to.
        List<HonerDetail> honerDetails = listPresenter.buildDetailListFromAll(honerAll, details);
        // On the last page a type-4 item, keyed by the current time in milliseconds, is appended
        // as the list end; otherwise more pages can be loaded.
        if (page >= pages) {
            honerDetails.add(new HonerDetail(4,
                    String.valueOf(System.currentTimeMillis())));
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        showHoners(honerDetails);
        finishRefresh();
    }

    /**
     * Replaces the adapter's list and redraws it; callers pass the full list each time.
     */
    private void showHoners(List<HonerDetail> honers) {
        adapter.setDetails(honers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDetailHeader(HonerDetailResp.HonerDetailData details) {
        // Result of a pull-to-refresh: it replaces the whole list and decides whether more pages
        // can be loaded, as the first load does.
        showDetail(details);
        finishRefresh();
    }

    @Override
    public void showDetailFooter(HonerDetailResp.HonerDetailData details) {
        List<HonerDetail> honers = adapter.getDetails();
        // Requires the adapter to hold at least one item; an empty list throws here. The next page
        // continues from the last shown item and is shown after the rows already there.
        HonerDetail lasthoner = honers.get(honers.size() - 1);

        List<HonerDetail> honerDetails = listPresenter.buildDetailListFromDetail(lasthoner,
                details);
        honerDetails.addAll(0, honers);
        // Same end rule as showDetail: once page reaches pages, load-more is switched off and the
        // end row is added after the new rows.
        if (page >= pages) {
            listView.setPullLoadEnable(false);
            honerDetails.add(new HonerDetail(4,
                    String.valueOf(System.currentTimeMillis())));
        } else {
            listView.setPullLoadEnable(true);
        }
        showHoners(honerDetails);
        finishRefresh();
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1; without a summary it reloads the summary, and the detail
        // request then goes through loadDetail, not refreshDetail.
        page = 1;
        if (honerAll == null) {
            allPresenter.loadHonerAll();
        } else {
            listPresenter.refreshDetail(String.valueOf(page), String.valueOf(pageSize));
        }
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request, and onFailure lowers it again so the same page is
        // asked for next time.
        page += 1;
        listPresenter.updateDetail(String.valueOf(page), String.valueOf(pageSize));
    }

    /**
     * Stops whichever indicator is running and stamps the list with the time of this update.
     */
    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(currentTime());
    }

    private String currentTime() {
        // Formats as month-day and 24-hour hour:minute for the list's last-refresh label.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf.format(new Date());
    }

    @Override
    public void showHonerAll(HonerAllResp honerAllResp) {
        // Stores the summary, then requests the current page, which is 1 on first load and after
        // onRefresh.
        honerAll = honerAllResp.getData();
        listPresenter.loadDetail(String.valueOf(page), String.valueOf(pageSize));
    }
}
