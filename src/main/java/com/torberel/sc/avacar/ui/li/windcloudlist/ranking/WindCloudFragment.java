/*
 * A fragment that shows one ranking board in a ListView, with a header row holding the current
 * user's avatar, own rank and yesterday's figure. Setup waits until the fragment first becomes
 * visible: initViews then builds the list and header and asks a WindCloudPresenter to load, and
 * the presenter answers through the WindCloudView methods. The selected tab arrives as a sticky
 * EventBus event and is stored in tabPosition, which the presenter reads through resetFlags to
 * choose the board. EventBus registration happens when the layout id is requested and is undone in
 * onDestroyView.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.ranking;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.holders.SizeBox;
import com.torberel.sc.avacar.ui.base.BaseFragment;
import com.torberel.sc.avacar.ui.li.windcloudlist.adapter.WindAndCloudAdapter;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.EventBusCheckChange;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;
import com.torberel.sc.avacar.ui.user.personalcenter.UserInfoActivity;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WindCloudFragment extends BaseFragment implements AbsListView.OnScrollListener, WindCloudView {
    ListView listView;

    TextView emptyView;
    View headerView;
    private WindCloudPresenter presenter;

    /**
     * adapter对象
     */
    private WindAndCloudAdapter adapter;
    /**
     * The adapter is built on this same list, so showRankList replaces its contents in place and
     * calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<WindAndCloudData.DataBean.Bean> items = new ArrayList<>();//总的数据源

    /**
     * 判断item的flag
     * 0 是里程排行   1 是时长排行  2 是评分排行
     */
    private int tabPosition;

    /**
     * 头部控件
     */
    private CircleImageView avatarView;
    private TextView numText;
    private TextView travelText;
    /**
     * Created in initViews alongside the header views.
     */
    private Handler handler;
    /**
     * Counts how many times the fragment has become visible, so the full view setup runs only on
     * the first visible transition.
     */
    private int loadCount;

    @Override
    public int getLayoutId() {
        // Registering here means sticky tab and SizeBox events are delivered as soon as the layout
        // is requested, before the presenter exists; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        return R.layout.fragment_windclouditem;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Only the loading indicator is shown here; the list, header and data request wait for the
        // first visible transition.
        showLoading();
    }

    private void initViews() {
        presenter = new WindCloudPresenter(this);
        handler = new Handler();
        //显示头布局
        listView = (ListView) rootView.findViewById(R.id.mLV);
        // The header is inflated without a parent and added as a list header, so it scrolls with
        // the rows and onScroll can track its top edge.
        headerView = View.inflate(rootView.getContext(), R.layout.windandcloud_itemhead, null);
        avatarView = (CircleImageView) headerView.findViewById(R.id.mPhoto);
        numText = (TextView) headerView.findViewById(R.id.mNum);
        travelText = (TextView) headerView.findViewById(R.id.mTravel);
        emptyView = (TextView) rootView.findViewById(R.id.tv_nodata);
        adapter = new WindAndCloudAdapter(items);
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        // The request is asynchronous; its results come back through hideLoading, showRankList and
        // showUserInfo.
        presenter.loadData();
        avatarView.setOnClickListener(v -> UserInfoActivity.start(getActivity()));
        listView.setOnScrollListener(this);
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
        super.onUserVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            loadCount++;
        }
        // Example: the first visible transition sets loadCount to 1 and runs initViews; the second
        // sets it to 2 and is skipped because adapter is already set. Setup runs again only if
        // adapter is still null.
        if (isVisibleToUser && (loadCount == 1 || adapter == null)) {
            initViews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onSelectChanged(EventBusCheckChange event) {
        // The position is stored before any early return, so even an initial or early event
        // decides which board the first load shows.
        tabPosition = event.position;
        if (event.isInit) {
            return;
        }
        // Before initViews has run there is no presenter; the stored tabPosition is used once
        // loadData completes, and the event stays sticky.
        if (presenter == null) {
            return;
        }
        presenter.refresh();
        // The event is removed only after a real refresh, so a later registration does not refresh
        // again for the same tab change.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true)
    public void onTypeChanged(SizeBox box) {
        // Only a SizeBox with size 0 is dropped from the sticky cache; any other size stays and is
        // redelivered to later subscribers.
        if (box.size == 0) {
            EventBus.getDefault().removeStickyEvent(box);
        }
    }

    @Override
    public int resetFlags() {
        return tabPosition;
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void showRankList(List<WindAndCloudData.DataBean.Bean> rank) {
        if (listView == null) {
            return;
        }
        // A null or empty board clears the rows and shows the empty-data text, while the header
        // with the user's own entry stays in the list.
        if (rank == null || rank.size() <= 0) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            items.clear();
            items.addAll(rank);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                // Rebuilds the adapter on the shared items list if none exists yet.
                adapter = new WindAndCloudAdapter(items);
                listView.setAdapter(adapter);
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUserInfo(WindAndCloudData.DataBean.UserBean user) {
        // Guards against updates that arrive after the fragment has been detached or before its
        // root view exists.
        if (isDetached() || rootView == null) {
            return;
        }
        if (numText == null) {
            handler.postDelayed(() -> showUserInfo(user), 100);
            return;
        }
        if (presenter == null) {
            return;
        }
        ImageLoader.load(avatarView, SessionStore.getUserIcon(), ImageLoader.defaultOption);
        String[] strings = presenter.buildSummary(user);
        numText.setText(strings[0]);
        // "--" is what buildSummary returns when there is no rank, and it is drawn in grey; a real
        // rank is drawn in black.
        if ("--".equals(strings[0])) {
            numText.setTextColor(0xFF999999);
        } else {
            numText.setTextColor(0xff000000);
        }
        travelText.setText(strings[1]);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getTop turns negative once the header scrolls above the list's top edge. After more than
        // 30 px the list gets an opaque white background; otherwise it stays transparent.
        int firstItemBottom = headerView.getTop();
        if (firstItemBottom < -30) {
            listView.setBackgroundColor(0xFFFFFFFF);
        } else {
            listView.setBackgroundColor(0x00000000);
        }
    }
}
