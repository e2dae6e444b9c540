/*
 * Shows one page of gold records; the "flag" argument chooses which kind. The fragment builds one
 * request for the current user, starting at page 1, and loads that page through the presenter.
 * Each response is appended to goldItems, which the adapter shares. When the list scrolls to its
 * end, onLoadMore bumps the request's pageNum and asks for the next page. A non-empty first page
 * also posts the income and expense totals as a PairInt for the host activity.
 */
package com.torberel.sc.avacar.ui.li.mygoldinfo.goldlist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.holders.PairInt;
import com.torberel.sc.avacar.net.entity.req.ReqGetUserGoldInfo;
import com.torberel.sc.avacar.net.entity.resp.RespMyGold;
import com.torberel.sc.avacar.ui.base.BaseFragment;
import com.torberel.sc.avacar.util.SessionStore;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GoldInfoFragment extends BaseFragment implements GoldInfoView, SwipeItemClickListener, SwipeMenuRecyclerView.LoadMoreListener {

    private SwipeMenuRecyclerView recyclerView;
    private GoldInfoAdapter adapter;
    private GoldInfoPresenter presenter;
    private ReqGetUserGoldInfo request;
    private List<RespMyGold.DataBeanXX.DataBeanX.DataBean> goldItems = new ArrayList<>();
    private int pageNum = 1;
    private int flag;// 0-增加 1-减少

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gold_info;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments, flag keeps its default of 0.
        if (bundle != null)
            this.flag = bundle.getInt("flag");
        presenter = new GoldInfoPresenterImpl(this);
        // The same request object is reused for every page. onLoadMore increments its pageNum, and
        // the presenter decrements it again when a load-more request fails.
        request = new ReqGetUserGoldInfo(SessionStore.getUserId(), flag, pageNum, 10);
        initViews();
        // This needs recyclerView from initViews() above, and it must create the adapter before
        // loadData() can deliver results.
        resetFlags();
        loadData();
    }

    private void resetFlags() {
        DefaultItemDecoration decoration = new DefaultItemDecoration(context.getResources().getColor(R.color.hori_line_color));
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setSwipeItemClickListener(this);//侧滑Item点击事件
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.useDefaultLoadMore();// 使用默认的加载更多的View。
        recyclerView.setLoadMoreListener(this);// 加载更多的监听。
        adapter = new GoldInfoAdapter(goldItems);
        recyclerView.setAdapter(adapter);
        // The arguments mean "data not empty, more available", so load-more stays enabled until
        // the first response shows whether more pages exist.
        recyclerView.loadMoreFinish(false, true);
    }

    private void loadData() {
        presenter.loadGoldInfo(request);
    }

    @Override
    public void onGoldLoaded(RespMyGold myGold) {
        // A null at any level or an empty first page is ignored completely. In that case nothing
        // is posted, and the activity's totals stay as they were.
        if (null != myGold && null != myGold.data && null != myGold.data.data && null != myGold.data.data.data && 0 != myGold.data.data.data.size()) {
            goldItems.addAll(myGold.data.data.data);
            // Example: if total is 8 and the first page brings 8 items, then 8 >= 8 and load-more
            // is switched off.
            if (goldItems.size() >= myGold.data.data.total)
                recyclerView.loadMoreFinish(false, false);
            adapter.notifyDataSetChanged();
            // The totals are posted only here, after a non-empty first page, and never from later
            // pages.
            EventBus.getDefault().post(new PairInt(myGold.data.income, myGold.data.expend));// 修改金币数
        }
    }

    @Override
    public void onMoreGoldLoaded(RespMyGold myGold) {
        // A null response, which the presenter sends after a failed load-more request, falls to
        // the else branch. That branch reports (true, true), so the footer stops spinning while
        // further loads stay possible.
        if (null != myGold && null != myGold.data && null != myGold.data.data && null != myGold.data.data.data) {
            if (0 == myGold.data.data.data.size()) {
                // 已经加载到最后了。
                recyclerView.loadMoreFinish(true, false);
            } else {
                goldItems.addAll(myGold.data.data.data);
                // Example: with total 25, pages of 10 and 10 give 20 < 25, so more is available; a
                // third page of 5 reaches 25, which switches load-more off.
                if (myGold.data.data.total <= goldItems.size()) {
                    recyclerView.loadMoreFinish(false, false);
                } else
                    recyclerView.loadMoreFinish(false, true);
            }
            adapter.notifyDataSetChanged();
        } else
            recyclerView.loadMoreFinish(true, true);
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.list);
    }

    /**
     * pageNum is incremented before the request is sent; on failure the presenter rolls it back,
     * so the same page is requested on the next scroll.
     */
    @Override
    public void onLoadMore() {
        /* 加载更多的监听 */
        request.pageNum++;
        presenter.loadMoreGoldInfo(request);
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
