/*
 * Shows a list of WindAndCloudData entries in a ListView, under a header that holds the user's
 * photo, a number and a travel figure, with DayPresenter doing the work. initViews creates the
 * presenter, registers for sticky EventBus selection events, binds the list, builds the header and
 * asks the presenter to load. The presenter reports back through showUserInfo and setData. A
 * selected index of 0, 1 or 2 picks one of three presenter selections. getShareBitmap snapshots
 * the header's share area, and onDestroyView tears everything down.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.fragment.day;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.DensityUtils;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.ui.base.BaseFragment;
import com.torberel.sc.avacar.ui.li.windcloudlist.adapter.WindAndCloudAdapter;
import com.torberel.sc.avacar.ui.li.windcloudlist.fragment.WindCloudListView;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.EventBusCheckChange;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;
import com.torberel.sc.avacar.ui.user.personalcenter.UserInfoActivity;
import com.torberel.sc.avacar.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DayFragment extends BaseFragment implements WindCloudListView {

    @BindView(R.id.mLV)
    ListView mLV;
    Unbinder unbinder;
    View headerView;
    private DayPresenter presenter;
    private WindAndCloudAdapter adapter;
    /**
     * setData replaces this list instead of filling it, so the list given to the first adapter
     * stays empty.
     */
    private List<WindAndCloudData.DataBean.Bean> dataList = new ArrayList<>();
    private View shareLayout;
    private CircleImageView photoView;
    private TextView numView;
    private TextView travelView;
    /**
     * Holds the last index received from EventBusCheckChange; every value is stored and returned
     * by getSelectedPosition, including values outside 0 to 2.
     */
    private int selectedPosition;

    /**
     * The border is 118 dp and the photo 98 dp, which leaves a 10 dp ring on each side ((118 - 98)
     * / 2); dp2px converts both sizes to pixels for the header's display.
     */
    private void resizeHeader(View headerView) {
        ImageView mPhotoBorder = (ImageView) headerView.findViewById(R.id.mPhotoBorder);
        CircleImageView mPhoto = (CircleImageView) headerView.findViewById(R.id.mPhoto);
        RelativeLayout.LayoutParams pLayoutParams = (RelativeLayout.LayoutParams) mPhotoBorder.getLayoutParams();
        RelativeLayout.LayoutParams cLayoutParams = (RelativeLayout.LayoutParams) mPhoto.getLayoutParams();
        pLayoutParams.width = DensityUtils.dp2px(headerView.getContext(), 118.0F);
        pLayoutParams.height = DensityUtils.dp2px(headerView.getContext(), 118.0F);
        cLayoutParams.width = DensityUtils.dp2px(headerView.getContext(), 98.0F);
        cLayoutParams.height = DensityUtils.dp2px(headerView.getContext(), 98.0F);
        mPhotoBorder.setLayoutParams(pLayoutParams);
        mPhoto.setLayoutParams(cLayoutParams);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_windclouditem;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The presenter must exist before register, because a sticky event that was already posted
        // is delivered during register, and onSelectChanged calls into the presenter.
        presenter = new DayPresenter(this);
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, rootView);

        // Inflated without a parent and added as a list header; its photo, number and travel views
        // are kept here for showUserInfo.
        headerView = View.inflate(rootView.getContext(), R.layout.windandcloud_itemhead, null);
        shareLayout = headerView.findViewById(R.id.shareLayout);
        photoView = (CircleImageView) headerView.findViewById(R.id.mPhoto);
        numView = (TextView) headerView.findViewById(R.id.mNum);
        travelView = (TextView) headerView.findViewById(R.id.mTravel);

        resizeHeader(headerView);

        adapter = new WindAndCloudAdapter(dataList);
        mLV.setAdapter(adapter);
        mLV.addHeaderView(headerView);

        presenter.loadData();

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(getActivity());
            }
        });

        mLV.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header's top goes negative as it scrolls up. Past 30 px (for example, top
                // -40) the list turns opaque white; otherwise it stays transparent.
                int top = headerView.getTop();
                if (top < -30) {
                    mLV.setBackgroundColor(Color.WHITE);
                } else {
                    mLV.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

    }

    @Override
    public void showUserInfo(WindAndCloudData.DataBean.UserBean userBean) {
        if (presenter != null) {
            ImageLoader.load(photoView, SessionStore.getUserIcon());
            String[] strs = presenter.formatUserInfo(userBean);
            numView.setText(strs[0]);
            // The presenter's first string goes to the number view and the second to the travel
            // view; "--" is drawn grey, and any other value black.
            if ("--".equals(strs[0])) {
                numView.setTextColor(0xff999999);
            } else {
                numView.setTextColor(0xff000000);
            }
            travelView.setText(strs[1]);
        }
    }

    @Override
    public void setData(List<WindAndCloudData.DataBean.Bean> datas) {
        // Nothing happens when the views are unbound or datas is null. Otherwise a new adapter
        // wraps the new list, and the header added through addHeaderView stays in place.
        if (mLV != null && datas != null) {
            this.dataList = datas;
            adapter = new WindAndCloudAdapter(dataList);
            mLV.setAdapter(adapter);
        }
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public Bitmap getShareBitmap() {
        Bitmap bitmap = null;
        if (shareLayout == null) {
            return null;
        } else {
            // The copy is taken before the cache is disabled, because disabling it releases the
            // cached bitmap.
            shareLayout.setDrawingCacheEnabled(true);
            // 获得可绘制区域截屏
            bitmap = Bitmap.createBitmap(shareLayout.getDrawingCache());
            // 销毁缓存信息
            shareLayout.setDrawingCacheEnabled(false);
            return bitmap;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Unregistering before presenter is nulled stops further deliveries to onSelectChanged,
        // which uses presenter without a null check; showUserInfo does check, so it does nothing
        // from here on.
        EventBus.getDefault().unregister(this);
        presenter.detach();
        presenter = null;
    }

    @Subscribe(sticky = true)
    public void onSelectChanged(EventBusCheckChange change) {
        selectedPosition = change.position;
        // Positions 0, 1 and 2 map to the presenter's three selections; any other index is only
        // stored.
        switch (selectedPosition) {
            case 0:
                presenter.selectFirst();
                break;
            case 1:
                presenter.selectSecond();
                break;
            case 2:
                presenter.selectThird();
                break;
        }
    }
}
