/*
 * Shows one dealer passed in the Intent as a bottom card with its image, name, distance, address
 * and phone, plus a map with the dealer marker and the user's own position. The activity is its
 * own location source, so enabling my-location makes the map call activate, which starts a
 * location client whose fixes arrive in onLocationChanged. The first fix draws the accuracy circle
 * and user marker, and later fixes move them. Once both positions are known, fitMarkersInView
 * zooms once to show both, while phone, navigation and booking actions start from the card.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.net.entity.resp.DealerDataBean;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.util.CompassSensor;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NavigationUtil;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.views.NaviChooseDialog;

import java.text.DecimalFormat;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 经销商详情页
 */
public class NearDealerItemActivity extends BaseLocationActivity implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, LocationSource, EasyPermissions.PermissionCallbacks {

    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    private TextureMapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;

    private double myLat;
    private double myLng;

    private double dealerLat;
    private double dealerLng;

    /**
     * Set by activate and cleared by deactivate. onLocationChanged only checks it for null, so
     * fixes that arrive while it is null are ignored.
     */
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    /**
     * False until the first successful fix of a location session, and it decides whether
     * onLocationChanged creates the circle and user marker or only moves them.
     */
    private boolean locationFixed = false;

    /**
     * 地图定位标志
     */
    private Marker userMarker;
    /**
     * The dealer marker last tapped, kept so the next tap can restore its normal icon and hide its
     * info window.
     */
    private Marker selectedMarker;
    /**
     * Compass helper registered in initViews and onResume and given the user marker on the first
     * fix.
     */
    private CompassSensor mapHelper;
    /**
     * Created on the first fix and afterwards only recentred and resized by later fixes.
     */
    private Circle accuracyCircle;
    /**
     * 经销商底部消息框
     */
    private LinearLayout dealerItemLayout;
    /**
     * 经销商标志
     */
    private MarkerOptions dealerMarkerOptions;

    /**
     * title栏
     */
    private LinearLayout titleLayout;
    private LinearLayout msgLayout;

    private ImageView dealerImage;
    private TextView titleText;
    private TextView nameText;
    private TextView timesText;
    private TextView placeText;
    private TextView phoneText;
    private TextView bookText;
    private TextView navText;
    /**
     * Dealer shown on this screen, read from the "dealerObjectItem" extra, attached to the map
     * marker and passed on to the booking screen.
     */
    private DealerDataBean dealer;
    /**
     * Number taken from the phone text on tap, kept so onPermissionsGranted can dial it after the
     * permission request returns.
     */
    private String phoneNumber;
    private int naviStyle; //导航开始监听对话框的默认索引，默认为0
    private LatLng myLatLng; //自己的位置坐标
    private LatLng dealerLatLng; //经销商的位置坐标

    /**
     * Never reset, so the camera fits both positions at most once per activity instance, even
     * across later fixes or pauses.
     */
    private boolean boundsFitted; //是否已调整过最佳视图
    long lastNavClickTime;   //用于判断导航是否重复点击

    @Override
    public int getLayoutId() {
        return R.layout.activity_neardealeritem;
    }

    @Override
    public void initViews(Bundle bundle) {
        dealer = (DealerDataBean) getIntent().getSerializableExtra("dealerObjectItem");
        // dealerLatLng is set only when both coordinates are non-empty, and Double.valueOf throws
        // NumberFormatException on a non-numeric value. myLatLng is still null here because
        // location starts later in initMapSettings, so this fitMarkersInView call does nothing and
        // the first fix does the fitting.
        if (dealer != null && !TextUtils.isEmpty(dealer.getLat()) && !TextUtils.isEmpty(dealer.getLon())) {
            dealerLatLng = new LatLng(Double.valueOf(dealer.getLat()), Double.valueOf(dealer.getLon()));
            fitMarkersInView();
        }
        dealerItemLayout = findViewById(R.id.layout_dealeritem);

        titleLayout = findViewById(R.id.layout_dealer_item_title);
        TextView back = titleLayout.findViewById(R.id.tv_back_ble);
        titleText = titleLayout.findViewById(R.id.tv_title_ble);
        titleText.setText(R.string.near_dealer);
        back.setOnClickListener(v -> finish());
        //回到当前位置按钮
        ImageView dealerLoc = findViewById(R.id.dealer_item_loc);
        dealerLoc.setOnClickListener(this);

        msgLayout = findViewById(R.id.dealer_item_msg);
        dealerImage = msgLayout.findViewById(R.id.dealer_item_image);
        // Casting null to RequestOptions selects which ImageLoader overload is called.
        ImageLoader.load(dealerImage, dealer.getImage(), (RequestOptions) null);

        nameText = msgLayout.findViewById(R.id.dealer_item_name);
        nameText.setText(dealer.getName());
        timesText = msgLayout.findViewById(R.id.dealer_item_times);
        if (dealer.isOftenSwitch()) {
            timesText.setVisibility(View.VISIBLE);
        } else {
            timesText.setVisibility(View.GONE);
        }

        placeText = msgLayout.findViewById(R.id.dealer_item_place);
        // Formats the distance string to one decimal: "3.456" gives "3.5km", and the place line
        // becomes "3.5km", a tab-padded bar, then the address.
        String text0 = new DecimalFormat("0.0").format(Double.valueOf(dealer.getDistance())) + "km";
        String text = text0 + "\t\t|\t\t" + dealer.getAddress();
        placeText.setText(text);

        phoneText = msgLayout.findViewById(R.id.dealer_item_phone);
        if (TextUtils.isEmpty(dealer.getTel())) {
            phoneText.setText(getString(R.string.service_no_phone));
        } else {
            phoneText.setText(dealer.getTel());
        }
        phoneText.setOnClickListener(v -> {
            // The displayed text is the source of the number, so empty text and the no-phone
            // placeholder are skipped before any permission check.
            if (TextUtils.isEmpty(phoneText.getText().toString()) || phoneText.getText().toString().equals(getString(R.string.service_no_phone))) {
                return;
            } else {
                phoneNumber = phoneText.getText().toString();
            }
            // With the permission already held, a confirmation dialog runs first. Otherwise
            // request code 242 is used, and onPermissionsGranted dials straight away without that
            // dialog.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                showGpsDialog(phoneNumber);
            } else {
                EasyPermissions.requestPermissions(this,
                        getString(R.string.call_permission),
                        242,
                        Manifest.permission.CALL_PHONE);
            }
        });

        bookText = msgLayout.findViewById(R.id.dealer_item_book);
        // Booking is enabled only when appointSwitch is set. Otherwise the text is recolored and
        // made unclickable with no listener.
        if (dealer.isAppointSwitch()) {
            bookText.setTextColor(getResources().getColor(R.color.colorFootBlue));
            bookText.setClickable(true);
            bookText.setOnClickListener(v -> {
                Intent intent = new Intent(NearDealerItemActivity.this, BookOnlineFirstActivity.class);
                intent.putExtra("dealerObjectFirst", dealer);
                startActivity(intent);
            });
        } else {
            bookText.setTextColor(getResources().getColor(R.color.dealer));
            bookText.setClickable(false);
        }

        navText = msgLayout.findViewById(R.id.dealer_item_nav);
        navText.setOnClickListener(v -> {
            // lastNavClickTime starts at 0, so the first tap always passes. After a tap at 10000
            // ms, a tap at 11000 ms is ignored and one at 11500 ms is accepted.
            if (System.currentTimeMillis() - lastNavClickTime >= 1500) {    //1.5s内重复点击无效
                lastNavClickTime = System.currentTimeMillis();

                if (!TextUtils.isEmpty(dealer.getLat()) && !TextUtils.isEmpty(dealer.getLon())) {
                    dealerLat = Double.valueOf(dealer.getLat());
                    dealerLng = Double.valueOf(dealer.getLon());

                    // naviStyle is never assigned in this class, so the chooser opens on index 0.
                    // Choices 0 and 1 pick the two navigation helpers, and any other index does
                    // nothing.
                    NaviChooseDialog.showNaviChooser(this, naviStyle, which -> {
                        switch (which) {
                            case 0:
                                navigateWithFirstApp(dealerLat, dealerLng);
                                break;
                            case 1:
                                navigateWithSecondApp(dealerLat, dealerLng);
                                break;
                        }
                    });

                } else {
                    ToastUtils.showToast(getString(R.string.near_dealer_nonavi));
                }
            }
        });

        //初始化地图
        mapView = findViewById(R.id.dealer_item_map);
        // The map view gets onCreate with the saved bundle before getMap is called, and the
        // lifecycle methods below forward onResume, onPause, onSaveInstanceState and onDestroy to
        // it the same way.
        mapView.onCreate(bundle);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        //添加经销商标志
        aMap.setOnMapLoadedListener(() -> addDealerMarker(dealer));
        uiSettings = aMap.getUiSettings();

        mapHelper = new CompassSensor(this);
        mapHelper.register();
        // Runs after aMap and uiSettings are set above, since it uses both.
        initMapSettings();
    }

    /**
     * 显示自定义定位小蓝点
     */
    private void initMapSettings() {
        // 设置缩放按钮
        uiSettings.setZoomControlsEnabled(false);
        // 隐藏定位按钮
        uiSettings.setMyLocationButtonEnabled(false);
        // 设置倾斜角度手势
        uiSettings.setTiltGesturesEnabled(false);
        // 设置定位源
        aMap.setLocationSource(this);
        // With this activity as the location source, enabling my-location makes the map call
        // activate, which starts the location client.
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dealer_item_loc:
                //回到自己的位置
                if (myLatLng != null) {
                    // Does nothing until a fix has set myLatLng.
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
                }
                break;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationChangedListener != null && aMapLocation != null) {
            // An error code of 0 marks a successful fix. Any other code is logged and leaves the
            // markers and camera unchanged.
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                LatLng loc = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The first fix creates the circle and user marker, hands the marker to the
                // compass helper and centres the camera on it. Later fixes only move the existing
                // objects.
                if (!locationFixed) {
                    locationFixed = true;
                    drawAccuracyCircle(loc, aMapLocation.getAccuracy());
                    addUserMarker(loc);
                    mapHelper.setMarker(userMarker);
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
                } else {
                    accuracyCircle.setCenter(loc);
                    accuracyCircle.setRadius(aMapLocation.getAccuracy());
                    userMarker.setPosition(loc);
                }
                myLat = aMapLocation.getLatitude();
                myLng = aMapLocation.getLongitude();
                myLatLng = new LatLng(myLat, myLng);
                // Runs on every fix but changes the camera only once, guarded by boundsFitted.
                fitMarkersInView();

            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Logger.error("mapErr", errText);
            }
        }
    }

    /**
     * 以下两个方法 实现地图的信息窗口
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Both adapter callbacks inflate the same layout and fill it with the dealer name taken
        // from the marker.
        View view = getLayoutInflater().inflate(R.layout.view_dealer_infowindow, null);
        fillInfoWindow(marker, view);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.view_dealer_infowindow, null);
        fillInfoWindow(marker, view);
        return view;
    }

    /**
     * marker添加信息信息窗口
     */
    public void fillInfoWindow(Marker marker, View view) {
        // The marker's object is the DealerDataBean attached in addDealerMarker. onMarkerClick
        // never opens an info window for the user marker.
        DealerDataBean dealer = (DealerDataBean) marker.getObject();

        TextView tvDealerName = view.findViewById(R.id.dealer_marker_name);
        tvDealerName.setText(dealer.getName());
    }

    /**
     * 添加定位图标
     */
    private void addUserMarker(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.user_marker));
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(latLng);
        userMarker = aMap.addMarker(markerOptions);
    }

    /**
     * marker大头针
     */
    private void addDealerMarker(DealerDataBean dealer) {
        // Skips dealers without coordinates, matching the checks in initViews and the navigation
        // click.
        if (TextUtils.isEmpty(dealer.getLat()) || TextUtils.isEmpty(dealer.getLon())) {
            return;
        }
        dealerMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker))
                .anchor(0.5f, 0.5f)
                .position(new LatLng(Double.valueOf(dealer.getLat()), Double.valueOf(dealer.getLon())));
        dealerMarkerOptions.setInfoWindowOffset(0, 60);
        Marker marker = aMap.addMarker(dealerMarkerOptions);
        // Attaching the dealer lets fillInfoWindow read it back from the marker.
        marker.setObject(dealer);
    }

    /**
     * marker的点击监听函数
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps on the user marker do nothing. Returning true in every case tells the map the tap
        // was handled here.
        if (!marker.equals(userMarker)) {
            // The previously tapped marker is reset before the new one gets the highlighted icon,
            // so a new tap takes the highlight from the previous one.
            if (selectedMarker != null) {
                // 上次点击的Marker
                selectedMarker.hideInfoWindow();
                selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker));
            }
            marker.showInfoWindow();
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker_clicked));
            selectedMarker = marker;
            // 自动隐藏时长
            long AUTO_HIDE_DELAY_TIME = 3000;
            // After 3000 ms, the tapped marker's window is hidden and whichever marker is
            // selectedMarker at that moment gets the normal icon back.
            new Handler(getMainLooper()).postDelayed(() -> {
                marker.hideInfoWindow();
                selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker));
            }, AUTO_HIDE_DELAY_TIME);
        }
        return true;
    }

    /**
     * 激活定位进行的操作
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        // The client is built once per session. deactivate destroys and nulls it, so the next
        // activate builds a fresh one.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(option);
            // Fixes from this client go to onLocationChanged through the listener set above.
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first makes onLocationChanged ignore any late fix.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 绘制精确圆圈的范围
     */
    private void drawAccuracyCircle(LatLng latLng, double accuracy) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.strokeWidth(1.0f);
        circleOptions.fillColor(FILL_COLOR);
        circleOptions.strokeColor(STROKE_COLOR);
        circleOptions.center(latLng);
        // The fix's reported accuracy is used directly as the circle radius.
        circleOptions.radius(accuracy);
        accuracyCircle = aMap.addCircle(circleOptions);
    }

    /**
     * 授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions passes the result on to onPermissionsGranted or onPermissionsDenied
        // below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 一定要调用此方法
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 调整视图，使自己和经销商的位置都可见
     */
    public void fitMarkersInView() {
        // Needs both positions. The builder includes both points, and the camera animates to that
        // box with 300 px padding on each side.
        if (myLatLng != null && dealerLatLng != null && boundsFitted == false) {
            LatLngBounds bounds = new LatLngBounds.Builder().include(myLatLng).include(dealerLatLng).build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300, 300, 300));
            boundsFitted = true;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // 权限通过后直接拨号
        switch (requestCode) {
            // 242 is the request code used for CALL_PHONE in the phone click listener, and this
            // path dials without the confirmation dialog.
            case 242:
                Intent intent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // 权限被永久拒绝时引导到设置界面
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            // Only a permanent denial opens the settings dialog. Any other denial does nothing,
            // and the next phone tap asks again.
            new AppSettingsDialog.Builder(this).setTitle(R.string.permission_title)
                    .setRationale(R.string.permission_desc)
                    .setPositiveButton(R.string.permission_yes)
                    .setNegativeButton(R.string.permission_no)
                    .build()
                    .show();
        }
    }

    /**
     * Index 0 of the chooser, which delegates to NavigationUtil with the dealer coordinates.
     */
    public void navigateWithFirstApp(double lat, double lng) {
        NavigationUtil.navigateByAmap(this, lat, lng);
    }

    public void navigateWithSecondApp(double lat, double lng) {
        NavigationUtil.navigateByBaidu(this, lat, lng);
    }

    /**
     * 生命周期重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (mapHelper == null) {
            mapHelper = new CompassSensor(this);
        }
        mapHelper.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (mapHelper != null) {
            // mapHelper is nulled here; onResume creates and registers a new one.
            mapHelper.unregister();
            mapHelper.setMarker(null);
            mapHelper = null;
        }
        // Stops location on every pause. Clearing locationFixed sends the next fix through the
        // first-fix branch, which adds another circle and user marker.
        deactivate();
        locationFixed = false;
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
        // Releases the user marker and any location client that onPause has not already destroyed.
        if (userMarker != null) {
            userMarker.destroy();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * 显示电话提示框
     *
     * @param phone 电话号码
     */
    @Override
    public void showGpsDialog(String phone) {
        // The dialog cannot be dismissed by back or outside taps, so the user must choose cancel
        // or call.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(phone);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("呼叫", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // 拨打电话
            Intent intent = new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
