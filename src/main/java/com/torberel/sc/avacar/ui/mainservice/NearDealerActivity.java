/*
 * Shows nearby dealers on a map and in a bottom-sheet list, driven by the device location. The map
 * calls activate, which starts a location client; the first successful fix draws the user marker
 * and accuracy circle, centres the camera and calls queryNearDealers with that position, while
 * later fixes only move the marker and circle. A non-empty response fills the list through
 * DealerAdapter and puts one marker per dealer on the map, each carrying its DealerDataBean so
 * taps and info windows can read it. onPause stops location and clears locatedOnce, so the next
 * fix after activation takes the first-fix path again.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.resp.DealerDataBean;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.CompassSensor;
import com.bumptech.glide.request.RequestOptions;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NavigationUtil;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.views.NaviChooseDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class NearDealerActivity extends BaseLocationActivity implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, LocationSource, EasyPermissions.PermissionCallbacks {

    private TextView titleView;
    private XRecyclerView dealerList;
    /**
     * Replaced by the server list on each non-empty response, and the adapter keeps this same list
     * reference; onClick checks its size before expanding the sheet, so it stays empty until a
     * response arrives.
     */
    private List<DealerDataBean> dealers = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private DealerAdapter dealerAdapter;

    private AMap aMap;
    private TextureMapView mapView;
    private UiSettings uiSettings;

    /**
     * Last successful fix, updated on every good fix and used by the re-centre button; it stays
     * 0.0/0.0 until the first fix.
     */
    private double latitude;
    private double longitude;

    /**
     * Set by activate and cleared by deactivate; onLocationChanged drops every fix while it is
     * null.
     */
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient; //定位客户端
    /**
     * Gets one point each time the first-fix path in onLocationChanged runs.
     */
    private List<LatLng> locationPoints = new ArrayList<>();

    /**
     * Registered in initViews and onResume, then unregistered, detached from the marker and nulled
     * in onPause.
     */
    private CompassSensor locationHelper;
    private Marker userMarker;

    /**
     * False until the first good fix since creation or since the last onPause; it selects between
     * redrawing everything and only moving the existing marker and circle.
     */
    private boolean locatedOnce = false;

    /**
     * Markers currently on the map for dealers; addDealerMarkers removes them all before drawing
     * the next set.
     */
    private List<Marker> dealerMarkers = new ArrayList<>();
    private MarkerOptions dealerMarkerOptions;
    private LinearLayout dealerLayout;

    /**
     * Copied from the tapped row just before the navigation chooser opens, so the chooser callback
     * reads the coordinates of the last row tapped.
     */
    private double dealerLatitude;
    private double dealerLongitude;
    private Circle accuracyCircle;
    /**
     * Alpha 180 of 255 gives a mostly opaque outline, while the fill below uses alpha 10 and is
     * nearly transparent over the map.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    private BottomSheetBehavior bottomSheet;
    private TextView emptyView;

    private int naviChoice;

    /**
     * Holds the number between the tap and the permission callback, because onPermissionsGranted
     * dials it only after the CALL_PHONE grant arrives.
     */
    private String phoneNumber;

    /**
     * Request code that links the CALL_PHONE request in bindItemView to the switch in
     * onPermissionsGranted.
     */
    private static final int REQ_SETTING_CALL = 242;

    @Override
    public int getLayoutId() {
        return R.layout.activity_neardealer;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        dealerLayout = (LinearLayout) findViewById(R.id.layout_dealer);
        // The back button and title are looked up inside the header layout rather than the whole
        // window.
        LinearLayout bleLayout = (LinearLayout) findViewById(R.id.layout_neardealer);
        TextView backView = (TextView) bleLayout.findViewById(R.id.tv_back_ble);
        titleView = (TextView) bleLayout.findViewById(R.id.tv_title_ble);
        titleView.setText(R.string.near_dealer);
        backView.setOnClickListener(view -> finish());

        ImageView cusLocationImg = (ImageView) findViewById(R.id.iv_tocurloca);
        cusLocationImg.setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.tv_near_dealer_empty);
        emptyView.setOnClickListener(this);


        // The list is filled only by queryNearDealers in a single response, so pull-to-refresh and
        // load-more are switched off.
        dealerList = (XRecyclerView) findViewById(R.id.dealer_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        dealerList.setLayoutManager(layoutManager);
        dealerList.setPullRefreshEnabled(false);
        dealerList.setLoadingMoreEnabled(false);
        dealerList.setHasFixedSize(true);
        dealerList.setNestedScrollingEnabled(false);

        View bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        // The summary text shows only while the sheet is collapsed; it hides once the sheet
        // expands or is dragged past 0.2 of its range, and stays hidden during other states until
        // the sheet collapses again.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    emptyView.setVisibility(View.GONE);
                } else if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                if (slideOffset > 0.2) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });


        mapView = (TextureMapView) findViewById(R.id.neardealer_mapview);
        // MapView needs onCreate with the saved state before getMap returns a usable map; the
        // other lifecycle calls are forwarded in onResume, onPause, onSaveInstanceState and
        // onDestroy.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);

        uiSettings = aMap.getUiSettings();

        locationHelper = new CompassSensor(this);
        locationHelper.register();

        // Runs last because it uses both aMap and uiSettings, which are set just above.
        initMapSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Recreated after a previous onPause, which clears this helper.
        if (locationHelper == null) {
            locationHelper = new CompassSensor(this);
        }
        locationHelper.register();
        // Records a page-view event each time the screen comes to the front.
        EventTracker.getInstance().trackEvent("1", 4, "app_page_12");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (locationHelper != null) {
            locationHelper.unregister();
            locationHelper.setMarker(null);
            locationHelper = null;
        }
        // Stops and destroys the location client; resetting locatedOnce makes the next fix redraw
        // the marker and circle and query dealers again.
        deactivate();
        locatedOnce = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The user marker and location client can outlive onPause, so they are released here as
        // well.
        if (null != userMarker) {
            userMarker.destroy();
        }
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void initMapSettings() {
        uiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮
        uiSettings.setMyLocationButtonEnabled(false);//隐藏定位按钮
        uiSettings.setTiltGesturesEnabled(false);
        // With this object as the location source, enabling the location layer makes the map call
        // activate, which starts the real location client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式
    }

    /**
     * Sends longitude before latitude, both as strings. Network work runs on the io scheduler and
     * results come back on the main thread, because the handlers update views and map markers. On
     * failure or null data the error code goes to ResponseErrorHandler and nothing else changes.
     * An empty list only changes the summary text, so dealers and markers from an earlier response
     * stay. For three dealers, the count 3 is placed inside the summary sentence.
     */
    public void queryNearDealers(double latitude, double longitude) {
        ServiceApi api = RetrofitClient.getInstance().createService(ServiceApi.class);
        api.getNearbyDealers(String.valueOf(longitude), String.valueOf(latitude))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(dealerResp -> {
                    if (!dealerResp.isSuccess() || dealerResp.getData() == null) {
                        ResponseErrorHandler.handleErrorCode(dealerResp.getErrorCode());
                        return;
                    }
                    // A non-empty result replaces the dealer list and adapter, and replaces the
                    // markers in dealerMarkers. The summary line doubles as the tap target that
                    // opens the sheet.
                    if (dealerResp.getData().size() > 0) {
                        emptyView.setText("查找到" + dealerResp.getData().size() + "家4S店，点击查看更多");
                        dealers = dealerResp.getData();
                        dealerAdapter = new DealerAdapter(NearDealerActivity.this, dealers);
                        dealerList.setAdapter(dealerAdapter);
                        addDealerMarkers(dealers);
                    } else if (dealerResp.getData().size() == 0) {
                        emptyView.setText("附近暂无经销商");
                    }
                }, throwable -> {
                    // Network or parsing errors print their stack trace and then go to
                    // NetworkErrorHandler; the list and markers are left as they were.
                    throwable.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(throwable);
                });
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View windowView = getLayoutInflater().inflate(R.layout.view_dealer_infowindow, null);
        fillInfoWindow(marker, windowView);
        return windowView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View contentView = getLayoutInflater().inflate(R.layout.view_dealer_infowindow, null);
        fillInfoWindow(marker, contentView);
        return contentView;
    }

    public void fillInfoWindow(Marker marker, View windowView) {
        // Expects the DealerDataBean that addDealerMarkers stored on the marker.
        DealerDataBean dealer = (DealerDataBean) marker.getObject();
        TextView nameView = (TextView) windowView.findViewById(R.id.dealer_marker_name);
        nameView.setText(dealer.getName());
    }

    /**
     * 添加用户位置标记
     */
    private void addUserMarker(LatLng position) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.user_marker));
        // Anchoring at 0.5/0.5 puts the centre of the icon on the position, which is also the
        // centre of the accuracy circle.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(position);
        userMarker = aMap.addMarker(markerOptions);
    }

    private void addDealerMarkers(List<DealerDataBean> dealerResps) {
        DealerDataBean dealerItem;
        // Old dealer markers are removed from the map before new ones are added, so repeated
        // responses do not stack duplicates.
        for (Marker oldMarker : dealerMarkers) {
            oldMarker.remove();
        }
        dealerMarkers.clear();
        for (int i = 0; i < dealerResps.size(); i++) {
            dealerItem = dealerResps.get(i);
            // Dealers with a blank latitude or longitude get no marker but remain in the list; a
            // non-numeric value would make Double.valueOf throw NumberFormatException.
            if (TextUtils.isEmpty(dealerItem.getLat()) || TextUtils.isEmpty(dealerItem.getLon())) {
                continue;
            }
            dealerMarkerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker))
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(Double.valueOf(dealerItem.getLat()), Double.valueOf(dealerItem.getLon())));

            dealerMarkerOptions.setInfoWindowOffset(0, 60);
            Marker marker = aMap.addMarker(dealerMarkerOptions);
            // Storing the bean on the marker is what lets onMarkerClick and fillInfoWindow find
            // the dealer.
            marker.setObject(dealerItem);
            dealerMarkers.add(marker);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_tocurloca:
                // Moves the camera to the last fix without changing the zoom.
                aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                break;
            case R.id.tv_near_dealer_empty:
                // Before any non-empty response the summary text is not a link, so tapping it does
                // nothing.
                if (dealers.size() > 0) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Intent intent = new Intent(NearDealerActivity.this, NearDealerItemActivity.class);
        DealerDataBean dealerResp = (DealerDataBean) marker.getObject();
        // The user marker has no object set, so tapping it opens nothing.
        if (dealerResp == null) {
            return true;
        }
        intent.putExtra("dealerObjectItem", dealerResp);
        startActivity(intent);
        return true;
    }

    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The inner null test repeats the outer one; only error code 0 counts as a good fix.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                LatLng position = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (!locatedOnce) {
                    locatedOnce = true;
                    // Leftovers from before an onPause are removed so that only one user marker
                    // and one circle are on the map.
                    if (accuracyCircle != null) {
                        accuracyCircle.remove();
                    }
                    if (userMarker != null) {
                        userMarker.remove();
                    }
                    drawAccuracyCircle(position, amapLocation.getAccuracy());
                    addUserMarker(position);
                    // Hands the new marker to the helper; onPause detaches it again with
                    // setMarker(null).
                    locationHelper.setMarker(userMarker);
                    locationPoints.add(new LatLng(amapLocation.getLatitude(),
                            amapLocation.getLongitude()));
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                    // The dealer query runs only on the first fix, so the list reflects where the
                    // user was at that moment rather than following later movement.
                    queryNearDealers(amapLocation.getLatitude(), amapLocation.getLongitude());

                } else {
                    // Later fixes reuse the circle and marker from the first fix; the radius is
                    // the reported accuracy in metres, so accuracy 30 gives a 30 m circle.
                    accuracyCircle.setCenter(position);
                    accuracyCircle.setRadius(amapLocation.getAccuracy());
                    userMarker.setPosition(position);
                }
                latitude = amapLocation.getLatitude();
                longitude = amapLocation.getLongitude();
            } else {
                // Failed fixes are only logged with their code and message; the marker, circle and
                // stored position keep their last values.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Logger.error("mapErr", errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        // The client is built only when none exists, so a repeated activate just swaps the
        // listener and keeps the running client.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 开始定位
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            // Stops and destroys the client, then drops it, so the next activate builds and starts
            // a new one.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * The radius is in metres, matching the accuracy value passed from onLocationChanged.
     */
    private void drawAccuracyCircle(LatLng center, double radius) {
        CircleOptions circleOpt = new CircleOptions();
        circleOpt.strokeWidth(1);
        circleOpt.fillColor(FILL_COLOR);
        circleOpt.strokeColor(STROKE_COLOR);
        circleOpt.center(center);
        circleOpt.radius(radius);
        accuracyCircle = aMap.addCircle(circleOpt);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQ_SETTING_CALL:
                // After a fresh grant the stored number is dialled directly, while a number tapped
                // with the permission already held goes through showGpsDialog first.
                startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phoneNumber)));
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the system settings dialog; an ordinary denial does
        // nothing, and the user can tap again to be asked again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permission_title)
                    .setRationale(R.string.permission_desc)
                    .setPositiveButton(R.string.permission_yes)
                    .setNegativeButton(R.string.permission_no)
                    .build()
                    .show();
        }
    }

    public void navigateToDealer(final double dealerLatitude, final double dealerLongitude) {
        // Called from the navigation chooser for choice 0.
        NavigationUtil.navigateByAmap(this, dealerLatitude, dealerLongitude);
    }

    public void navigateToDealerAlt(final double dealerLatitude, final double dealerLongitude) {
        NavigationUtil.navigateByBaidu(this, dealerLatitude, dealerLongitude);
    }

    /**
     * Binds one DealerDataBean per row; each click lambda captures the bound position and reads
     * dealers at click time.
     */
    private class DealerAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<DealerDataBean> dealers;
        private LayoutInflater inflater;

        private DealerAdapter(Context context, List<DealerDataBean> dealers) {
            this.context = context;
            this.dealers = dealers;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindItemView((NearDealerActivity.DealerViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return dealers == null ? 0 : dealers.size();
        }

        public DealerViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.view_dealer_item, parent, false);
            DealerViewHolder dealerViewHolder = new DealerViewHolder(itemView);
            return dealerViewHolder;
        }

        /**
         * Shared by every row of this adapter, so the 1500 ms navigation debounce spans rows: taps
         * at 1000 ms and 2000 ms give 1000, which is under 1500, so the second tap is ignored.
         * Starting at 0 lets the first tap through.
         */
        long lastClickTime;

        public void bindItemView(DealerViewHolder holder, final int position) {
            ImageLoader.load(holder.dealerImage, dealers.get(position).getImage(), (RequestOptions) null);


            // The row and its image both open the dealer detail with the same extra key that
            // onMarkerClick uses.
            holder.itemLayout.setOnClickListener(v -> {
                Intent intent = new Intent(NearDealerActivity.this, NearDealerItemActivity.class);
                intent.putExtra("dealerObjectItem", dealers.get(position));
                Log.e("附近经销商信息：", dealers.get(position).toString());
                startActivity(intent);

            });
            holder.dealerImage.setOnClickListener(v -> {
                Intent intent = new Intent(NearDealerActivity.this, NearDealerItemActivity.class);
                intent.putExtra("dealerObjectItem", dealers.get(position));
                Log.e("附近经销商信息：", dealers.get(position).toString());
                startActivity(intent);
            });

            holder.nameView.setText(dealers.get(position).getName());
            //常去标签:只有排序第一的才有该标签,且开关是true
            if (position == 0) {
                if (dealers.get(position).isOftenSwitch()) {
                    holder.timesView.setVisibility(View.VISIBLE);
                } else {

                    holder.timesView.setVisibility(View.GONE);
                }

            } else if (position > 0) {
                holder.timesView.setVisibility(View.GONE);

            }

            // The distance string is parsed and rounded to one decimal, so "3.456" shows as "3.5";
            // a blank or non-numeric value would throw.
            DecimalFormat df = new DecimalFormat("0.0");
            holder.distanceView.setText(df.format(Double.valueOf(dealers.get(position).getDistance())));
            holder.placeView.setText(dealers.get(position).getAddress());
            // A dealer without a phone shows a placeholder string, and the click handler below
            // compares the text against that same string so the placeholder is never dialled.
            if (TextUtils.isEmpty(dealers.get(position).getTel())) {
                holder.phoneView.setText(getString(R.string.service_no_phone));
            } else {
                holder.phoneView.setText(dealers.get(position).getTel());
            }
            //打电话
            holder.phoneView.setOnClickListener(v -> {
                if (TextUtils.isEmpty(holder.phoneView.getText().toString()) ||
                        holder.phoneView.getText().toString().equals(getString(R.string.service_no_phone))) {
                    return;
                }
                // The number is taken from the view text and stored in the field, so
                // onPermissionsGranted can use it later.
                phoneNumber = holder.phoneView.getText().toString();
                if (!EasyPermissions.hasPermissions(NearDealerActivity.this, Manifest.permission.CALL_PHONE)) {
                    EasyPermissions.requestPermissions(NearDealerActivity.this, getString(R.string.call_permission), REQ_SETTING_CALL, new String[]{Manifest.permission.CALL_PHONE});
                } else {
                    showGpsDialog(phoneNumber);
                }
            });

            //预约入口判断
            if (dealers.get(position).isAppointSwitch()) {
                holder.bookView.setTextColor(getResources().getColor(R.color.colorFootBlue));
                holder.bookView.setClickable(true);
                holder.bookView.setOnClickListener(v -> {
                    Intent intent1 = new Intent(NearDealerActivity.this, BookOnlineFirstActivity.class);
                    intent1.putExtra("dealerObjectFirst", dealers.get(position));
                    startActivity(intent1);
                });
            } else {
                holder.bookView.setTextColor(getResources().getColor(R.color.dealer));
                holder.bookView.setClickable(false);
            }

            holder.navView.setOnClickListener(v -> {
                //快速导航冲突时间处理
                if (System.currentTimeMillis() - lastClickTime >= 1500) {
                    lastClickTime = System.currentTimeMillis();
                    //快速导航空数据处理
                    if (TextUtils.isEmpty(dealers.get(position).getLat()) || TextUtils.isEmpty(dealers.get(position).getLon())) {
                        ToastUtils.showToast(getString(R.string.near_dealer_nonavi));
                        return;
                    }
                    // The coordinates go into activity fields so the chooser callback below can
                    // read them after the dialog closes.
                    dealerLatitude = Double.valueOf(dealers.get(position).getLat());
                    dealerLongitude = Double.valueOf(dealers.get(position).getLon());
                    NaviChooseDialog.showNaviChooser(NearDealerActivity.this, naviChoice, which -> {
                        // Choice 0 uses NavigationUtil.navigateByAmap and 1 navigateByBaidu; any other
                        // value does nothing.
                        switch (which) {
                            case 0:
                                navigateToDealer(dealerLatitude, dealerLongitude);
                                break;
                            case 1:
                                navigateToDealerAlt(dealerLatitude, dealerLongitude);
                                break;
                        }
                    });
                }
            });
        }

    }

    private class DealerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the row views found once per inflated item so bindItemView does not look them up
         * again on every bind.
         */
        private LinearLayout itemLayout;
        private ImageView dealerImage;
        private TextView nameView;
        private TextView timesView;
        private TextView distanceView;
        private TextView placeView;
        private TextView phoneView;
        private TextView bookView;
        private TextView navView;

        private DealerViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_dealer_item);
            dealerImage = (ImageView) itemView.findViewById(R.id.dealer_item_image);
            nameView = (TextView) itemView.findViewById(R.id.dealer_item_name);
            timesView = (TextView) itemView.findViewById(R.id.dealer_item_times);
            distanceView = (TextView) itemView.findViewById(R.id.dealer_item_distance);
            placeView = (TextView) itemView.findViewById(R.id.dealer_item_place);
            phoneView = (TextView) itemView.findViewById(R.id.dealer_item_phone);
            bookView = (TextView) itemView.findViewById(R.id.dealer_item_book);
            navView = (TextView) itemView.findViewById(R.id.dealer_item_nav);
        }
    }

    @Override
    public void showGpsDialog(String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(phoneNumber);
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton("呼叫", (dialog, which) -> {
            dialog.dismiss();
            Intent intent2 = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent2);
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
