/*
 * Shows a ranking list with a header row for the current user, as the view side of an MVP pair.
 * When first made visible it builds the header, the adapter and a WindCloudPresenter, which loads
 * data and calls back into showBillboard, showUserInfo and refresh. Sticky EventBus events store
 * the selected tab in selectedType, which the presenter reads to pick a list. They also show a
 * loading indicator that refresh dismisses.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.presenter;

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

    // ================== 视图引用 ==================
    ListView listView;
    View headerView;
    TextView emptyView;
    private CircleImageView avatarView;
    private TextView rankView;
    private TextView travelView;
    private WindAndCloudAdapter adapter;
    /**
     * The adapter gets this list object; showBillboard refills it in place rather than replacing
     * the field.
     */
    private List<WindAndCloudData.DataBean.Bean> billboardList = new ArrayList<>();

    // ================== MVP ==================
    private WindCloudPresenter presenter;

    // ================== 状态 ==================
    private int selectedType;
    private Handler handler;
    /**
     * Set once a size-2 SizeBox event has shown loading, so later ones do not show it again.
     */
    boolean initialized;
    private int resumeCount;

    @Override
    public int getLayoutId() {
        // Registering here, when the layout id is requested, pairs with the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);
        return R.layout.fragment_windclouditem;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
    }

    /**
     * Creates the presenter, handler, list and header views and starts the first load; until it
     * runs these fields are null, which is why later methods check them.
     */
    private void resetFlags() {
        presenter = new WindCloudPresenter(this);
        handler = new Handler();
        listView = (ListView) rootView.findViewById(R.id.mLV);
        headerView = View.inflate(rootView.getContext(), R.layout.windandcloud_itemhead, null);
        avatarView = (CircleImageView) headerView.findViewById(R.id.mPhoto);
        rankView = (TextView) headerView.findViewById(R.id.mNum);
        travelView = (TextView) headerView.findViewById(R.id.mTravel);
        emptyView = (TextView) rootView.findViewById(R.id.tv_nodata);

        adapter = new WindAndCloudAdapter(billboardList);
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        presenter.loadData();

        avatarView.setOnClickListener(v -> UserInfoActivity.start(getActivity()));
        listView.setOnScrollListener(this);
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
        super.onUserVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            resumeCount++;
        }
        // Setup runs on the first visible transition, or again whenever the fragment turns visible
        // with no adapter; e.g. visible, hidden, visible gives counts 1 then 2, so the second
        // showing keeps the existing views.
        if (isVisibleToUser && (resumeCount == 1 || adapter == null)) {
            resetFlags();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    // ================== EventBus 回调 ==================

    @Subscribe(sticky = true)
    public void onSelectChanged(EventBusCheckChange event) {
        selectedType = event.position;
        // Initial events only record the index. Later ones re-show the chosen list from already
        // loaded data and are removed so a sticky redelivery does not repeat them; before setup
        // only the index is kept, for the first load to use.
        if (!event.isInit && presenter != null) {
            presenter.refreshByType();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void onTypeChanged(SizeBox sizeBox) {
        if (sizeBox.size == 2) {
            if (!initialized) {
                showLoading();
                initialized = !initialized;
            }
            EventBus.getDefault().removeStickyEvent(sizeBox);
        }
    }

    // ================== WindCloudView 接口实现 ==================

    @Override
    public int getSelectedType() {
        return selectedType;
    }

    @Override
    public void refresh() {
        dismissLoading();
    }

    @Override
    public void showBillboard(List<WindAndCloudData.DataBean.Bean> list) {
        // Before setup the call does nothing. Null or empty input empties the rows and shows the
        // no-data text; otherwise the rows are replaced and the no-data text is hidden.
        if (listView != null) {
            if (list != null && list.size() > 0) {
                billboardList.clear();
                billboardList.addAll(list);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new WindAndCloudAdapter(billboardList);
                    listView.setAdapter(adapter);
                }
                emptyView.setVisibility(View.GONE);
            } else {
                billboardList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showUserInfo(WindAndCloudData.DataBean.UserBean user) {
        if (isDetached() || rootView == null) return;

        if (rankView == null) {
            handler.postDelayed(() -> showUserInfo(user), 100);
            return;
        }

        if (presenter == null) return;

        // 更新头像
        ImageLoader.load(avatarView, SessionStore.getUserIcon(), ImageLoader.defaultOption);

        // 使用 Presenter 构建文本
        String[] texts = presenter.buildRankTexts(user);
        // texts[0] is the rank; a "--" rank means none and is drawn grey, any other rank black.
        rankView.setText(texts[0]);
        if ("--".equals(texts[0])) {
            rankView.setTextColor(0xff999999);
        } else {
            rankView.setTextColor(0xff000000);
        }
        travelView.setText(texts[1]);
    }

    // ================== ListView 滚动 ==================

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Once the header has scrolled more than 30 pixels above the list top, the list turns
        // opaque white; otherwise it stays transparent.
        if (headerView.getTop() < -30) {
            listView.setBackgroundColor(0xFFFFFFFF);
        } else {
            listView.setBackgroundColor(0x00000000);
        }
    }
}
