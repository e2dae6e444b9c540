/*
 * Shows a vertical list of dealers near a coordinate passed in through the launching intent,
 * fetched from the service API once the views are set up. start() packs latitude and longitude as
 * the "lat" and "lng" extras. initViews() reads them back and calls loadDealers(), which installs
 * a DealerAdapter when the response holds at least one dealer. Each row can open the dealer
 * details, open a confirm-then-call phone dialog, open online booking when the dealer allows it,
 * and open a navigation chooser. The row handlers share the activity's dialNumber and destination
 * fields.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.resp.DealerDataBean;
import com.torberel.sc.avacar.net.entity.resp.RespMyDealers;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.bumptech.glide.request.RequestOptions;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.NavigationUtil;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.views.NaviChooseDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MyNearDealersActivity extends BaseBleActivity implements View.OnClickListener {

    private static final int markerColor = Color.argb(180, 3, 145, 255);
    private static final int accuracyColor = Color.argb(10, 0, 0, 180);

    private double latitude;
    private double longitude;
    private RelativeLayout dealerLayout;
    private XRecyclerView dealerList;

    private Marker locationMarker;
    private MyNearDealersActivity.DealerAdapter dealerAdapter;
    private int navStyle;
    private String dialNumber;
    private double destLatitude; // 导航终点坐标
    private double destLongitude;

    private List<RespMyDealers.DataBean> dealers = new ArrayList<>(); // 网络数据

    private List<LatLng> latLngs = new ArrayList<>();

    private List<Marker> markers = new ArrayList<>();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_neardealers_without_map;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        dealerLayout = (RelativeLayout) findViewById(R.id.layout_dealer);
        // Missing extras fall back to 0, so a launch that bypasses start() queries at coordinate
        // (0, 0).
        latitude = getIntent().getDoubleExtra("lat", 0);
        longitude = getIntent().getDoubleExtra("lng", 0);
        LinearLayout bleHead = findViewById(R.id.layout_neardealer);
        TextView back = bleHead.findViewById(R.id.tv_back_ble);
        TextView title = bleHead.findViewById(R.id.tv_title_ble);

        title.setText(R.string.near_dealer);
        back.setOnClickListener(v -> finish());


        dealerList = (XRecyclerView) findViewById(R.id.dealer_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        dealerList.setLayoutManager(layoutManager);
        // With pull-to-refresh and load-more off, the list only changes when loadDealers()
        // replaces its adapter.
        dealerList.setPullRefreshEnabled(false);
        dealerList.setLoadingMoreEnabled(false);
        dealerList.setHasFixedSize(true);
        dealerList.setNestedScrollingEnabled(false);

        // Loading starts only after the coordinates are read and the list has its layout manager;
        // the adapter itself is attached later, when the response arrives.
        loadDealers();
    }

    @Override
    public void initData() {
    }

    /**
     * 启动MyNearDealersActivity
     *
     * @param context
     */
    public static void start(Context context,double lat,double lon) {
        // Callers pass latitude then longitude; they are stored as the "lat" and "lng" extras that
        // initViews() reads.
        Intent intent = new Intent(context, MyNearDealersActivity.class);
        intent.putExtra("lat",lat);
        intent.putExtra("lng",lon);
        context.startActivity(intent);
    }

    /**
     * 获取附近经销商数据
     */
    public void loadDealers() {
        showLoading();
        // The API takes longitude before latitude, both as decimal strings: lat 31.2, lon 121.5
        // becomes getMyDealers("121.5", "31.2"). The request runs on the io scheduler and results
        // arrive on the main thread, so both callbacks may touch views.
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .getMyDealers(String.valueOf(longitude), String.valueOf(latitude))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                            // The loading indicator is dismissed on both the success and the error
                            // path.
                            dismissLoading();
                            if (resp.isSuccess() && resp.data != null) {
                                // Only a non-empty list replaces dealers and builds a new adapter.
                                // An empty list leaves whatever adapter was set before, which is
                                // none on the first load, so the list stays blank.
                                if (resp.data.size() > 0) {
                                    dealers = resp.data;
                                    dealerAdapter = new MyNearDealersActivity.DealerAdapter(MyNearDealersActivity.this, dealers);
                                    dealerList.setAdapter(dealerAdapter);
                                } else if (resp.data.size() == 0) {
                                    // 没有附近经销商
                                }
                            } else {
                                // A response that is not successful, or that carries null data, is
                                // handed to the shared handler by its error code.
                                ResponseErrorHandler.handleErrorCode(resp.getErrorCode());
                            }
                        },
                        e -> {
                            dismissLoading();
                            e.printStackTrace();
                            // Transport failures, such as no network, are logged and then passed
                            // to the shared network error handler.
                            NetworkErrorHandler.handleNetworkError(e);
                        });
    }

    /**
     * Binds RespMyDealers.DataBean items to rows. It holds the same list object as the activity's
     * dealers field. As an inner class, its handlers read and write the activity's fields and call
     * its methods directly.
     */
    private class DealerAdapter extends RecyclerView.Adapter<MyNearDealersActivity.DealerViewHolder> {

        private List<RespMyDealers.DataBean> items;
        private LayoutInflater inflater;
        /**
         * Time of the last accepted navigation tap, shared by every row of this adapter.
         */
        long lastClickTime;
        private Context context;

        /**
         * Fills one row and attaches all its click handlers. Each handler looks up
         * items.get(position) with the position captured at bind time.
         */
        public void bindHolder(MyNearDealersActivity.DealerViewHolder holder, int position) {

            // A null distance is written back into the item as "0.0" so the formatting below
            // always receives a numeric string.
            if (items.get(position).distance == null) {
                items.get(position).distance = "0.0";
            }
            ImageLoader.load(holder.itemImage, items.get(position).image, (RequestOptions) null);

            // Tapping the row or its image opens MyDealerActivity with the whole item under
            // "dealerObjectItem". It then posts finish() to run 1000 ms later instead of closing
            // this screen at once.
            holder.itemLayout.setOnClickListener(view -> {
                RespMyDealers.DataBean dealerItem = items.get(position);

                Intent intent = new Intent(MyNearDealersActivity.this, MyDealerActivity.class);
                intent.putExtra("dealerObjectItem", dealerItem);
                startActivity(intent);
                new Handler().postDelayed(
                        () -> finish(),
                        1000
                );
            });

            holder.itemImage.setOnClickListener(view -> {
                RespMyDealers.DataBean dealerItem = items.get(position);

                Intent intent = new Intent(MyNearDealersActivity.this, MyDealerActivity.class);
                intent.putExtra("dealerObjectItem", dealerItem);
                startActivity(intent);

                new Handler().postDelayed(
                        () -> finish(),
                        1000
                );
            });

            holder.nameView.setText(items.get(position).name);
            // The collect flag only toggles the icon between visible and gone; it takes no space
            // when hidden.
            if (items.get(position).collect) {
                holder.collectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.collectIcon.setVisibility(View.GONE);
            }
            // Distance is shown with one decimal place, so "2.456" becomes "2.5" and the "0.0"
            // fallback shows as "0.0".
            holder.distanceView.setText(new DecimalFormat("0.0").format(Double.valueOf(items.get(position).distance)));
            holder.placeView.setText(items.get(position).address);
            // With no number, the placeholder string is shown. The click handler below compares
            // the text against that same string, so tapping a placeholder row does nothing.
            if (TextUtils.isEmpty(items.get(position).tel)) {
                holder.phoneView.setText(getString(R.string.service_no_phone));
            } else {
                holder.phoneView.setText(items.get(position).tel);
            }
            holder.phoneView.setOnClickListener(view -> {
                if (!TextUtils.isEmpty(holder.phoneView.getText().toString()) &&
                        !holder.phoneView.getText().toString().equals(getString(R.string.service_no_phone))) {
                    // The number is stored in the activity's dialNumber field before the
                    // permission check. If CALL_PHONE is already granted, the confirmation dialog
                    // opens at once.
                    dialNumber = holder.phoneView.getText().toString();
                    // 检查是否获得了权限（Android6.0运行时权限）
                    if (EasyPermissions.hasPermissions(MyNearDealersActivity.this, Manifest.permission.CALL_PHONE)) {
                        showGpsDialog(dialNumber);
                    } else {
                        // 没有获得授权，申请授权
                        EasyPermissions.requestPermissions(MyNearDealersActivity.this,
                                getString(R.string.call_permission),
                                242,
                                Manifest.permission.CALL_PHONE);
                    }
                }
            });
            // Booking is active only when appointSwitch is true. Otherwise the text takes the
            // dealer colour and is made non-clickable.
            if (items.get(position).appointSwitch) {
                holder.bookView.setTextColor(getResources().getColor(R.color.colorFootBlue));
                holder.bookView.setClickable(true);
                holder.bookView.setOnClickListener(view -> {
                    RespMyDealers.DataBean dealerItem = items.get(position);

                    // The booking screen receives a DealerDataBean built field by field from the
                    // item, under "dealerObjectFirst", rather than the item itself.
                    DealerDataBean dealerDataBean = new DealerDataBean(
                            dealerItem.code,
                            dealerItem.name,
                            dealerItem.image,
                            dealerItem.tel,
                            dealerItem.lon,
                            dealerItem.lat,
                            dealerItem.address,
                            dealerItem.distance,
                            dealerItem.appointSwitch,
                            dealerItem.oftenSwitch
                    );

                    Intent intent = new Intent(MyNearDealersActivity.this, BookOnlineFirstActivity.class);
                    intent.putExtra("dealerObjectFirst", dealerDataBean);
                    startActivity(intent);
                });
            } else {
                holder.bookView.setTextColor(getResources().getColor(R.color.dealer));
                holder.bookView.setClickable(false);
            }

            holder.navView.setOnClickListener(view -> {
                // Navigation taps on any row within 1500 ms of the last accepted one are ignored.
                // After an accepted tap at t=0, a tap at t=1000 ms does nothing and a tap at
                // t=1600 ms proceeds.
                if ((System.currentTimeMillis() - lastClickTime) >= 1500) {
                    lastClickTime = System.currentTimeMillis();
                    // Both coordinate strings must be non-empty. They are parsed into the
                    // activity's destination fields, which the chooser callback reads once the
                    // user picks.
                    if (!TextUtils.isEmpty(items.get(position).lat) && !TextUtils.isEmpty(items.get(position).lon)) {
                        destLatitude = Double.valueOf(items.get(position).lat);
                        destLongitude = Double.valueOf(items.get(position).lon);
                        //弹出导航选择框
                        NaviChooseDialog.showNaviChooser(MyNearDealersActivity.this, navStyle, which -> {
                            // Choice 0 calls navigateToAmap and choice 1 calls navigateToBaidu;
                            // any other value does nothing.
                            switch (which) {
                                case 0:
                                    navigateToAmap(destLatitude, destLongitude);
                                    break;
                                case 1:
                                    navigateToBaidu(destLatitude, destLongitude);
                                    break;
                            }
                        });
                    } else {
                        // If either coordinate is empty, a toast is shown instead of the chooser.
                        ToastUtils.showToast(getString(R.string.near_dealer_nonavi));
                    }
                }
            });
        }

        public MyNearDealersActivity.DealerViewHolder createHolder(ViewGroup parent, int viewType) {
            // The row is inflated without attaching it to parent, because RecyclerView attaches
            // item views itself.
            View view = inflater.inflate(R.layout.view_my_dealerlist_item, parent, false);
            MyNearDealersActivity.DealerViewHolder holder = new MyNearDealersActivity.DealerViewHolder(view);
            return holder;
        }

        private DealerAdapter(Context context, List<RespMyDealers.DataBean> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(MyNearDealersActivity.DealerViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public MyNearDealersActivity.DealerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * Looks up each row's child views once per inflated row, so bindHolder only sets values and
     * listeners.
     */
    private class DealerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private ImageView itemImage;
        private TextView nameView;
        private ImageView collectIcon;
        private TextView distanceView;
        private TextView placeView;
        private TextView phoneView;
        private TextView bookView;
        private TextView navView;

        private DealerViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_dealer_item);
            itemImage = (ImageView) itemView.findViewById(R.id.dealer_item_image);
            nameView = (TextView) itemView.findViewById(R.id.dealer_item_name);
            collectIcon = (ImageView) itemView.findViewById(R.id.dealer_item_times);
            distanceView = (TextView) itemView.findViewById(R.id.dealer_item_distance);
            placeView = (TextView) itemView.findViewById(R.id.dealer_item_place);
            phoneView = (TextView) itemView.findViewById(R.id.dealer_item_phone);
            bookView = (TextView) itemView.findViewById(R.id.dealer_item_book);
            navView = (TextView) itemView.findViewById(R.id.dealer_item_nav);
        }

    }

    public void navigateToAmap(double desLatitude, double desLongitude) {
        // Both navigation helpers forward the destination to NavigationUtil, with this activity as
        // the context.
        NavigationUtil.navigateByAmap(this, desLatitude, desLongitude);
    }

    public void navigateToBaidu(double desLatitude, double desLongitude) {
        NavigationUtil.navigateByBaidu(this, desLatitude, desLongitude);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A page event is recorded every time the screen resumes, not only on first display.
        EventTracker.getInstance().trackEvent("1", 4, "app_page_12");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationMarker != null) {
            locationMarker.destroy();
        }
    }


    @Override
    protected void onBluetoothStateChanged(boolean flag) {

    }


    /**
     * 拨打电话确认框
     */
    @Override
    public void showGpsDialog(String telNumber) {
        // Builds a call confirmation that shows the number as its message. The positive button
        // dials directly with ACTION_CALL, which needs the CALL_PHONE permission checked in the
        // row's phone handler.
        final AlertDialog.Builder builder = new AlertDialog.Builder(MyNearDealersActivity.this);
        builder.setMessage(telNumber);
        builder.setNegativeButton("\u53d6\u6d88", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton("\u547c\u53eb", (dialog, which) -> {
            dialog.dismiss();
            // The number is appended to a "tel:" URI as shown in the row, e.g. "tel:4001234567".
            Intent intent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + telNumber));
            startActivity(intent);
        });
        AlertDialog alertDialog = builder.create();
        // Back presses and outside taps cannot close the dialog, so one of its two buttons must be
        // chosen.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
