/*
 * Shows a weekly list in a ListView topped by an inflated profile header, with rows and user
 * details supplied through the WindCloudListView callbacks by a DayPresenter built over
 * WindCloudNetLoader. initViews must run first: it creates the presenter, registers for events,
 * binds mLV, builds the header and starts loading. The presenter answers by calling showUserInfo
 * and setData, while sticky EventBusCheckChange events pick one of three presenter selections and
 * are remembered in position. onDestroyView reverses this setup and nulls the presenter.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.fragment.week;

import android.graphics.Bitmap;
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
import com.torberel.sc.avacar.ui.li.windcloudlist.fragment.day.DayPresenter;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.EventBusCheckChange;
import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;
import com.torberel.sc.avacar.ui.li.windcloudlist.presenter2.WindCloudNetLoader;
import com.torberel.sc.avacar.ui.user.personalcenter.UserInfoActivity;
import com.torberel.sc.avacar.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Weekly list page: a ListView with a profile header, filled by DayPresenter and switched between
 * tabs by sticky selection events.
 */
public class WeekFragment extends BaseFragment implements WindCloudListView {


    /**
     * Header inflated with a null parent in initViews; its getTop decides the list background
     * while scrolling.
     */
    View headerView;
    @BindView(R.id.mLV)
    ListView mLV;
    /**
     * Returned by ButterKnife.bind; unbinding it sets mLV to null, which setData checks for.
     */
    Unbinder unbinder;
    private WindAndCloudAdapter adapter;
    private DayPresenter presenter;
    /**
     * Starts empty so the first adapter has a list before any data arrives; setData swaps in the
     * presenter's list instead of filling this one.
     */
    private List<WindAndCloudData.DataBean.Bean> dataList = new ArrayList<>();
    private CircleImageView photoView;
    private TextView numText;
    private TextView travelText;
    /**
     * Last tab index taken from an EventBusCheckChange; 0 until one arrives.
     */
    private int position;
    /**
     * Header sub-view captured by getShareBitmap; null until initViews runs.
     */
    private View shareLayout;


    /**
     * Forces the avatar frame to 118dp square and the photo to 98dp square, overriding the header
     * layout's sizes, so the frame is 20dp larger each way. The casts to
     * RelativeLayout.LayoutParams require both views to sit in a RelativeLayout in that layout.
     */
    private void resizeHeaderViews(View header){
        ImageView photoBorder = (ImageView) header.findViewById(R.id.mPhotoBorder);
        CircleImageView photo=(CircleImageView)header.findViewById(R.id.mPhoto);
        RelativeLayout.LayoutParams photoBorderLL= (RelativeLayout.LayoutParams) photoBorder.getLayoutParams();
        RelativeLayout.LayoutParams photoLL= (RelativeLayout.LayoutParams) photo.getLayoutParams();

        photoBorderLL.width= DensityUtils.dp2px(header.getContext(),118);
        photoBorderLL.height= DensityUtils.dp2px(header.getContext(),118);

        photoLL.width= DensityUtils.dp2px(header.getContext(),98);
        photoLL.height= DensityUtils.dp2px(header.getContext(),98);

        photoBorder.setLayoutParams(photoBorderLL);
        photo.setLayoutParams(photoLL);
    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_windclouditem;
    }

    @Override
    public void initViews(Bundle convertedView) {

        // new WindCloudNetLoader() is evaluated once, when the method reference is made, so the
        // presenter keeps that one loader; it is created before register because a stored sticky
        // event is delivered during register and onSelectChanged calls the presenter.
        presenter = new DayPresenter(this, new WindCloudNetLoader()::loadData, "上周");

        EventBus.getDefault().register(this);
        // Binding fills mLV, which the steps below use, so it must come before setAdapter.
        unbinder = ButterKnife.bind(this, rootView);
        headerView=View.inflate(rootView.getContext(),R.layout.windandcloud_itemhead,null);
        shareLayout=headerView.findViewById(R.id.shareLayout);
        photoView = (CircleImageView) headerView.findViewById(R.id.mPhoto);
        numText = (TextView) headerView.findViewById(R.id.mNum);
        travelText = (TextView) headerView.findViewById(R.id.mTravel);

        resizeHeaderViews(headerView);

        adapter = new WindAndCloudAdapter(dataList);
        mLV.setAdapter(adapter);
        // The header becomes list row 0, so each dataList item sits one row below its own index.
        mLV.addHeaderView(headerView);
        // Loading starts after the adapter and header exist, so results arriving through setData
        // and showUserInfo have views to fill.
        presenter.loadData();
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(getActivity());
            }
        });

        // Opaque list background once the header has scrolled up
        mLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getTop is in pixels relative to the list: a header top of -31 or lower makes the
                // list opaque white, while -30 or higher, such as 0 at rest, keeps it transparent.
                if(headerView.getTop()<-30){
                    mLV.setBackgroundColor(0xFFFFFFFF);
                }else{
                    mLV.setBackgroundColor(0x00000000);
                }
            }
        });

    }


    @Override
    public void showUserInfo(WindAndCloudData.DataBean.UserBean user) {
        // Skipped once onDestroyView has nulled the presenter, so a reply after teardown touches
        // no views.
        if(presenter!=null){
            // The avatar comes from the stored session icon, not from the user argument.
            ImageLoader.load(photoView,SessionStore.getUserIcon());
            // Element 0 goes to numText and element 1 to travelText; a "--" in element 0 is shown
            // grey, any other value black.
            String[] strUserBean = presenter.formatUserInfo(user);
            numText.setText(strUserBean[0]);
            if ("--".equals(strUserBean[0])){
                numText.setTextColor(0xFF999999);
            }else{
                numText.setTextColor(0xFF000000);
            }
            travelText.setText(strUserBean[1]);

        }

    }

    @Override
    public void setData(List<WindAndCloudData.DataBean.Bean>dataList) {
        // A null list keeps the current rows; a null mLV means the views are unbound, so the call
        // is dropped.
        if (mLV==null||dataList==null){
            return;
        }
        this.dataList=dataList;
        // A fresh adapter is set on every call; the ListView keeps the header across the swap.
        adapter = new WindAndCloudAdapter(dataList);
        mLV.setAdapter(adapter);

    }

    @Override
    public int getSelectedPosition() {
        return position;
    }

    @Override
    public Bitmap getShareBitmap() {
        if (shareLayout==null){
            return null;
        }
        // The drawing cache is on only for this capture, and the bitmap is built from it before
        // the cache is switched off again.
        shareLayout.setDrawingCacheEnabled(true);
        Bitmap decodeStream = Bitmap.createBitmap(shareLayout.getDrawingCache());
        shareLayout.setDrawingCacheEnabled(false);
        return decodeStream;
    }

    @Override
    public void onDestroyView() {
        // Unbinding clears mLV and unregistering stops further tab events; the presenter is
        // detached before its reference is dropped.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
        presenter.detach();
        presenter=null;
    }

    @Subscribe(sticky = true)
    public void onSelectChanged(EventBusCheckChange e) {
        // Any index is stored, but only 0, 1 and 2 reach the presenter; as the subscription is
        // sticky, the latest event also arrives right at registration.
        position=e.position;
        switch (position){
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
