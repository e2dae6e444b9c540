/*
 * Shows a ranking list under a header row holding the signed-in user's own rank, with
 * WindCloudPresenter filling both through the WindCloudView methods. The presenter, views and
 * first fetch are built the first time the fragment becomes visible, while initViews stays empty.
 * Sticky EventBus events carry the selected tab index and a trigger for the loading indicator. The
 * fragment registers in getLayoutId and unregisters in onDestroyView. The presenter reads the tab
 * from getTabType, pushes rows and rank data back, and onRequestFinished hides the loading
 * indicator.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.presenter2;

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

public class WindCloudFragment extends BaseFragment implements AbsListView.OnScrollListener,WindCloudView {
    ListView listView;
    private WindAndCloudAdapter adapter;
    
    View headerView;
    private CircleImageView photoView;
    private TextView rankNumView;
    private TextView travelView;
    
    TextView emptyView;
    
    /**
     * Backing list handed to the adapter; showBillboard refills this same object rather than
     * assigning a new one.
     */
    private List<WindAndCloudData.DataBean.Bean> dataList = new ArrayList<>();
    private int tabIndex;
    private WindCloudPresenter presenter;
    @Override
    public int getLayoutId() {
        // Sticky events posted earlier reach the subscriber methods as soon as this registration
        // happens.
        EventBus.getDefault().register(this);
        return R.layout.fragment_windclouditem;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
    }
    
    /**
     * Builds the presenter, handler, list, header views and adapter, then starts the first fetch;
     * only onUserVisibilityChanged calls it.
     */
    private void resetFlags() {
        presenter = new WindCloudPresenter(this);
        
        handler = new Handler();
        listView = (ListView) rootView.findViewById(R.id.mLV);
        listView.setFocusable(false);
        headerView = View.inflate(rootView.getContext(),R.layout.windandcloud_itemhead,null);
        photoView = (CircleImageView) headerView.findViewById(R.id.mPhoto);
        rankNumView = (TextView) headerView.findViewById(R.id.mNum);
        travelView = (TextView) headerView.findViewById(R.id.mTravel);
        emptyView = (TextView) rootView.findViewById(R.id.tv_nodata);
        
        adapter = new WindAndCloudAdapter(dataList);
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        
        presenter.fetchData();
        photoView.setOnClickListener(v-> UserInfoActivity.start(getActivity()));
        listView.setOnScrollListener(this);
    }
    
    private Handler handler;

    private int visitCount;

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
        super.onUserVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser){
            visitCount++;
        }
        
        // Setup runs the first time the fragment is shown, or again on a later showing if the
        // adapter still does not exist; visitCount keeps counting after that.
        if (isVisibleToUser && (visitCount == 1||adapter==null)) {
            resetFlags();
        }
        
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onSelectChanged(EventBusCheckChange bean) {
        // The tab index is stored for every event, initial or not; only non-initial events
        // re-render the tab and are removed from the sticky store, and only once a presenter
        // exists.
        tabIndex = bean.position;
        if (!bean.isInit) {
            if (presenter!=null){
                presenter.showCurrentTab();
                EventBus.getDefault().removeStickyEvent(bean);
            }
        }
    }
    
    @Subscribe(sticky = true)
    public void onTypeChanged(SizeBox bean) {
        if (bean.size==1){
         
            // hasLoaded lets the loading indicator show at most once per fragment instance;
            // onRequestFinished hides it.
            if (!hasLoaded) {
                showLoading();
                hasLoaded = !hasLoaded;
            }
           
            EventBus.getDefault().removeStickyEvent(bean);
        }
    }

    @Override
    public int getTabType() {
        return tabIndex;
    }

    @Override
    public void onRequestFinished() {
        dismissLoading();
    }

    @Override
    public void showBillboard(List<WindAndCloudData.DataBean.Bean> dataList) {
        // Ignored until the views exist. Empty or null input clears the rows and shows the no-data
        // text.
        if (listView != null) {
            if (dataList != null && dataList.size() > 0) {
                this.dataList.clear();
                this.dataList.addAll(dataList);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new WindAndCloudAdapter(this.dataList);
                    listView.setAdapter(adapter);
                }
                emptyView.setVisibility(View.GONE);
            }else {
                this.dataList.clear();
                if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
    boolean hasLoaded;
    @Override
    public void showUserRank(WindAndCloudData.DataBean.UserBean userBean) {
        if (isDetached()||rootView==null){
            return;
        }
        // The header views are not found yet, so the same call is retried after 100 ms.
        if (rankNumView==null) {
            handler.postDelayed(()-> showUserRank(userBean),100);
            return;
        }
        if (presenter == null) {
            return;
        }
        
        // The avatar comes from the session store, not from userBean.
        ImageLoader.load(photoView, SessionStore.getUserIcon(), ImageLoader.defaultOption);
        
        String[] rankTexts = presenter.buildRankTexts(userBean);
        rankNumView.setText(rankTexts[0]);
        // A missing rank is drawn grey (0xff999999), a real rank black.
        if ("--".equals(rankTexts[0])) {
            rankNumView.setTextColor(0xff999999);
        } else {
            rankNumView.setTextColor(0xff000000);
        }
        travelView.setText(rankTexts[1]);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    
        // Once the header has scrolled more than 30 px above the list top, the list gets an opaque
        // white background; otherwise it stays transparent.
        if (headerView.getTop() < -30) {
            listView.setBackgroundColor(0xffffffff);
        } else {
            listView.setBackgroundColor(0x00000000);
        }
    }
}
