/*
 * Shows the user's position on an AMap map together with the dealer returned by the my-dealers
 * service, and lets the user call, book, navigate to or favourite that dealer. Registering this
 * activity as the map's location source makes the map call activate, which starts the location
 * client; its fixes arrive in onLocationChanged. The first fix draws the user marker and accuracy
 * circle, centres the camera and fires requestDealers, whose response fills the dealer card and
 * marker. The card buttons all act on dealers.get(0). onPause stops location and clears located,
 * so the next fix is treated as a first fix again.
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
import android.widget.Toast;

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
import com.torberel.sc.avacar.bean.Location;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.resp.DealerDataBean;
import com.torberel.sc.avacar.net.entity.resp.RespMyDealers;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.util.CompassSensor;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.LocationState;
import com.torberel.sc.avacar.util.NavigationUtil;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.views.NaviChooseDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click handler, location listener, info-window adapter, marker-click handler, map
 * location source and permission callback, so all map and UI events come back to this one
 * instance.
 */
public class MyDealerActivityDefaulu extends BaseBleActivity implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, LocationSource, EasyPermissions.PermissionCallbacks {

    private LinearLayout dealerLayout;
    private ImageView dealerImage;
    private TextView dealerName;
    private TextView dealerPlace;
    private TextView dealerPhone;
    private TextView dealerBook;
    private TextView dealerNav;
    private ImageView dealerLove;
    private TextView rightText;
    private TextView titleText;


    private AMap aMap;
    private TextureMapView mapView;
    private UiSettings uiSettings;
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    private Circle accuracyCircle;
    /**
     * Last successful fix. Both stay 0 until the first fix, which openNearDealers uses as a "no
     * fix yet" test.
     */
    private double latitude;
    private double longitude;
    /**
     * Destination copied from the dealer's string coordinates just before the navigation chooser
     * opens, and read inside its callback.
     */
    private double destLat;
    private double destLon;
    /**
     * Dealers received from the service. Only element 0 is shown, called, booked, navigated to or
     * favourited.
     */
    private List<RespMyDealers.DataBean> dealers = new ArrayList<>();
    private List<LatLng> trackPoints = new ArrayList<>();
    /**
     * False until the first successful fix. Switches onLocationChanged between creating the marker
     * and circle and just moving them. Reset in onPause.
     */
    private boolean located = false;
    /**
     * Alpha 180 of 255 gives a mostly opaque blue outline. The fill's alpha of 10 of 255 is about
     * 4% opacity, so the map stays visible under the circle.
     */
    private static final int strokeColor = Color.argb(180, 3, 145, 255);// 边框颜色
    private static final int fillColor = Color.argb(10, 0, 0, 180);// 填充颜色
    private CompassSensor locationHelper;
    private Marker userMarker;
    /**
     * Holds the number across the runtime permission request, so onPermissionsGranted can dial it
     * once CALL_PHONE is granted.
     */
    private String dialNumber;// 拨打 电话号
    private List<Marker> dealerMarkers = new ArrayList<>();
    /**
     * Time of the last accepted navigation tap, in milliseconds. It starts at 0, so the first tap
     * always passes the 800 ms check.
     */
    private long lastNaviTime;// 上次导航时间
    /**
     * Dealer marker currently drawn with the highlighted icon, so the next marker click can
     * restore it.
     */
    private Marker clickedMarker;
    private MarkerOptions dealerMarkerOptions;

    private LatLng currentLatLng, dealerLatLng;
    /**
     * Set once the camera has been fitted to user and dealer. Later fixes must not keep re-zooming
     * the map.
     */
    private boolean cameraFitted;
    /**
     * Passed to the navigation chooser as its current selection. Index 0 is AMap and 1 is Baidu.
     */
    private int naviAppIndex;// 选择的导航app

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_dealer_defaultr;
    }


    @Override
    public void initData() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        dealerLayout = findViewById(R.id.layout_dealer);
        dealerImage = findViewById(R.id.dealer_item_image);
        dealerName = findViewById(R.id.dealer_item_name);
        dealerPlace = findViewById(R.id.dealer_item_place);
        dealerPhone = findViewById(R.id.dealer_item_phone);
        dealerBook = findViewById(R.id.dealer_item_book);
        dealerNav = findViewById(R.id.dealer_item_nav);
        dealerLove = findViewById(R.id.dealer_item_love);
        //默认图片
        dealerLove.setImageResource(R.mipmap.avacar_mydealar_def);
        LinearLayout titleLayout = findViewById(R.id.layout_neardealer);
        TextView backText = titleLayout.findViewById(R.id.tv_back_ble);
        rightText = titleLayout.findViewById(R.id.tv_right);
        rightText.setVisibility(View.VISIBLE);

        titleText = titleLayout.findViewById(R.id.tv_title_ble);
        titleText.setText(R.string.dealers_info);

        backText.setOnClickListener(v -> finish());

        dealerLove.setOnClickListener(this);
        dealerBook.setOnClickListener(this);
        dealerNav.setOnClickListener(this);
        dealerPhone.setOnClickListener(this);
        rightText.setOnClickListener(this);
        findViewById(R.id.iv_tocurloca).setOnClickListener(this);

        mapView = findViewById(R.id.neardealer_mapview);
        // The TextureMapView must receive the activity lifecycle calls. onCreate is forwarded
        // here, and onResume, onPause, onSaveInstanceState and onDestroy are forwarded further
        // down.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);

        uiSettings = aMap.getUiSettings();

        // The compass sensor is registered here. onResume registers it again, recreating it if
        // onPause has nulled it.
        locationHelper = new CompassSensor(this);
        locationHelper.register();
        setupMap();
    }

    private void setupMap() {
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // Making this activity the location source is what leads the map to call activate, and so
        // starts locating. LOCATION_TYPE_LOCATE centres on the fix once instead of following it.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位一次
    }

    /**
     * Asks the service for the user's dealers, using the longitude and latitude held by the
     * Location singleton, in that order. The result is handled on the main thread so it can update
     * views and the map. Errors from the call are consumed without any action.
     */
    public void requestDealers(double latitude, double longitude) {
        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .getMyDealers(String.valueOf(Location.getInstance().getmLongitude()), String.valueOf(Location.getInstance().getmLatitude()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(respMyDelers -> {
                    if (respMyDelers.isSuccess() && respMyDelers.data != null) {
                        if (respMyDelers.data.size() > 0) {

                            // An entry whose name is empty or the literal text "null" is dropped,
                            // so the next entry becomes the dealer shown.
                            if (TextUtils.isEmpty(respMyDelers.data.get(0).name) || "null".equals(respMyDelers.data.get(0).name)) {
                                respMyDelers.data.remove(0);
                            }
                            RespMyDealers.DataBean myDealer = respMyDelers.data.get(0);
                            // The chosen dealer is appended and gets a marker and the info card.
                            // Its coordinates feed the camera fit only when both strings are
                            // present.
                            dealers.add(myDealer);
                            addDealerMarkers(dealers);
                            showDealerInfo(dealers.get(0));
                            String lat = myDealer.lat;
                            String lon = myDealer.lon;
                            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                                dealerLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                                fitBoundsToDealer();
                            }
                        } else if (respMyDelers.data.size() == 0) {
                            // A successful response with an empty list only shows a "no dealers
                            // nearby" toast.
                            Toast.makeText(context, "附近暂无经销商", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A failed response, or a success with null data, is passed to the shared
                        // error handler by its error code.
                        ResponseErrorHandler.handleErrorCode(respMyDelers.getErrorCode());
                    }
                }, throwable -> {
                });
    }


    /**
     * Needs both the current fix and the dealer position. It is called from the dealer response
     * and from every fix, so whichever arrives second triggers it, and cameraFitted makes it run
     * only once. The bounds are framed with 300 px padding on each side.
     */
    public void fitBoundsToDealer() {
        if (currentLatLng == null || dealerLatLng == null || cameraFitted) {
            return;
        }
        LatLngBounds bounds = new LatLngBounds.Builder().include(currentLatLng).include(dealerLatLng).build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300, 300, 300));
        cameraFitted = true;
    }

    private void showDealerInfo(RespMyDealers.DataBean datas) {
        dealerName.setText(datas.name);
        // Pattern "0.0" keeps one decimal: a distance string "3.456" becomes "3.5km", giving the
        // text "3.5km\t\t|\t\t" followed by the address. A null or non-numeric distance makes
        // Double.valueOf throw.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String dist = decimalFormat.format(Double.valueOf(datas.distance)) + "km";
        dist = dist + "\t\t|\t\t" + datas.address;
        dealerPlace.setText(dist);
        dealerPhone.setText(datas.tel);
        // The heart icon mirrors the dealer's collect flag. The favourite toggle in onClick
        // updates both together.
        if (datas.collect) {
            dealerLove.setImageResource(R.mipmap.avacar_mydealar_love);
        } else {
            dealerLove.setImageResource(R.mipmap.avacar_mydealar_def);

        }

        // Booking text is coloured active only when appointments are enabled. openBooking does
        // nothing otherwise.
        if (datas.appointSwitch) {
            dealerBook.setTextColor(getResources().getColor(R.color.colorFootBlue));
        } else {
            dealerBook.setTextColor(getResources().getColor(R.color.dealer));

        }
    }


    /**
     * Both adapter methods inflate the same layout and fill it through bindInfoWindow, so the
     * window shows only the dealer's name.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.view_dealer_infowindow, null);
        bindInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = getLayoutInflater().inflate(R.layout.view_dealer_infowindow, null);
        bindInfoWindow(marker, infoContent);
        return infoContent;
    }


    public void bindInfoWindow(Marker marker, View infoWindowView) {
        // Relies on the DataBean that addDealerMarkers attached with setObject. The user marker
        // carries none, and onMarkerClick never opens its window.
        RespMyDealers.DataBean myDelersResult = (RespMyDealers.DataBean) marker.getObject();
        TextView infoNameText = infoWindowView.findViewById(R.id.dealer_marker_name);
        infoNameText.setText(myDelersResult.name);
    }


    private void addUserMarker(LatLng myLocation) {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.user_marker));
        // Anchor (0.5, 0.5) centres the icon on the fix rather than placing its bottom edge there.
        options.anchor(0.5f, 0.5f);
        options.position(myLocation);
        userMarker = aMap.addMarker(options);
    }

    /**
     * Creates one marker per dealer that has both coordinate strings, and silently skips the
     * others. Each marker stores its DataBean so the info window and clicks can find the dealer.
     */
    private void addDealerMarkers(List<RespMyDealers.DataBean> dealers) {
        for (RespMyDealers.DataBean d : dealers) {
            if (TextUtils.isEmpty(d.lat) || TextUtils.isEmpty(d.lon)) {
                continue;
            }
            dealerMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker))
                    .anchor(0.5f, 0.5f).position(new LatLng(Double.valueOf(d.lat), Double.valueOf(d.lon)));
            // Shifts the info window by (0, 60) relative to the marker's default position.
            dealerMarkerOptions.setInfoWindowOffset(0, 60);
            Marker m = aMap.addMarker(dealerMarkerOptions);
            m.setObject(d);
            dealerMarkers.add(m);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tocurloca://我的位置
                // Centres on the last stored fix. Before any fix this is (0, 0).
                aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                break;
            case R.id.tv_right://所有经销商
                openNearDealers();
                break;
            case R.id.dealer_item_phone://电话、
                callDealer();
                break;
            case R.id.dealer_item_book://预约
                openBooking();
                break;
            case R.id.dealer_item_nav://导航
                navigate();
                break;
            // Favourite toggle. A collected dealer is un-collected. Otherwise the current
            // favourite is loaded: if another dealer is already collected the user must confirm
            // the replacement, else the dealer is collected directly.
            case R.id.dealer_item_love:
                if (dealers.size() > 0) {
                    RespMyDealers.DataBean loveDealer = dealers.get(0);

                    if (loveDealer.collect) {//已收藏，须取消
                        showLoading();
                        // The loading indicator is dismissed on both success and failure. The
                        // local collect flag changes only on success, so the next tap takes the
                        // right branch.
                        DealerCollectUtils.cancelCollectDealer(loveDealer, success -> {
                            if (success) {

                                dealerLove.setImageResource(R.mipmap.avacar_mydealar_def);
                                loveDealer.collect = false;
                            } else {
                                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                            dismissLoading();
                        });
                    } else {//未收藏，则收藏
                        // Loads the existing favourite first so a replacement can be confirmed
                        // before the old favourite is overwritten.
                        DealerCollectUtils.loadCollectedDealer(collectedDealer -> {
                            if (collectedDealer != null && collectedDealer.collect) {//已有收藏

                                com.dou361.dialogui.DialogUIUtils.showMdAlert(MyDealerActivityDefaulu.this, "是否确认更换最爱的经销商", null, new com.dou361.dialogui.listener.DialogUIListener() {
                                    @Override
                                    public void onPositive() {
                                        showLoading();
                                        DealerCollectUtils.collectDealer(loveDealer, success -> {
                                            if (success) {

                                                dealerLove.setImageResource(R.mipmap.avacar_mydealar_love);
                                                loveDealer.collect = true;
                                                Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT).show();

                                            } else {
                                                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                                            }
                                            dismissLoading();
                                        });
                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                }).show();
                            } else {//无收藏，直接收藏
                                showLoading();
                                // Same success handling as the confirmed replacement above: the
                                // icon, the local flag and a toast.
                                DealerCollectUtils.collectDealer(loveDealer, success -> {
                                    if (success) {

                                        dealerLove.setImageResource(R.mipmap.avacar_mydealar_love);
                                        loveDealer.collect = true;
                                        Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT).show();

                                    } else {
                                        Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                                    }
                                    dismissLoading();
                                });
                            }
                        });
                    }
                }
                break;
        }
    }


    /**
     * 打开查看附近经销商界面
     */
    private void openNearDealers() {
        // Zero in either coordinate counts as "no fix yet", so nothing opens until the first
        // successful fix. The activity finishes, so the list screen replaces this one.
        if (latitude == 0 || longitude == 0) {
            return;
        }
        MyNearDealersActivity.start(context, latitude, longitude);
        finish();
    }

    /**
     * 打开 预约
     */
    private void openBooking() {
        if (dealers.size() != 0) {
            RespMyDealers.DataBean myDealer = dealers.get(0);
            // Booking goes ahead only when the dealer accepts appointments. Its fields are copied
            // into a DealerDataBean and passed under the key "dealerObjectFirst".
            if (myDealer.appointSwitch) {
                DealerDataBean dealerObject = new DealerDataBean(myDealer.code, myDealer.name, myDealer.image, myDealer.tel, myDealer.lon,
                        myDealer.lat, myDealer.address, myDealer.distance, myDealer.appointSwitch, myDealer.oftenSwitch);
                Intent intent = new Intent(this, BookOnlineFirstActivity.class);
                intent.putExtra("dealerObjectFirst", dealerObject);
                startActivity(intent);
            }


        }


    }


    /**
     * 获取经销商所在经纬度信息，并显示导航渠道界面
     */
    private void navigate() {
        if (dealers.isEmpty()) {
            return;
        }
        String lat = dealers.get(0).lat;
        String lon = dealers.get(0).lon;

        // 800 ms debounce: taps at 1000 ms and 1500 ms differ by 500 ms, so the second is ignored.
        // Only accepted taps update lastNaviTime.
        if (System.currentTimeMillis() - lastNaviTime >= 800) {
            lastNaviTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                destLat = Double.valueOf(lat);
                destLon = Double.valueOf(lon);
                NaviChooseDialog.showNaviChooser(MyDealerActivityDefaulu.this, naviAppIndex, index -> {
                    // The chooser reports 0 for AMap and 1 for Baidu. Any other index starts
                    // nothing.
                    switch (index) {
                        case 0:
                            navigateByAmap(destLat, destLon);
                            break;
                        case 1:
                            navigateByBaidu(destLat, destLon);
                            break;
                    }
                });
            } else {
                // A dealer with a missing coordinate string cannot be navigated to, so only a
                // toast is shown.
                ToastUtils.showToast(getString(R.string.near_dealer_nonavi));
            }
        }


    }


    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Clicks on the user's own marker are ignored. Returning true marks every marker click as
        // handled here.
        if (!userMarker.equals(marker)) {
            if (clickedMarker != null) {
                clickedMarker.hideInfoWindow();
                clickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker));
            }
            marker.showInfoWindow();
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker_clicked));
            clickedMarker = marker;
            // After 3 seconds the clicked marker's window is hidden, and whichever marker is
            // clickedMarker at that moment is reset to the plain icon.
            new Handler(getMainLooper()).postDelayed(() -> {
                marker.hideInfoWindow();
                clickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker));
            }, 3000);
        }
        return true;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // GPS accuracy status is recorded for every non-null result, even when the map
            // listener is gone or the fix failed.
            LocationState.getInstance().setState(aMapLocation.getGpsAccuracyStatus());
        }

        if (locationChangedListener == null || aMapLocation == null) {
            return;
        }
        // Error code 0 means success. On failure the code and message are only logged, and no map
        // state changes.
        if (aMapLocation.getErrorCode() == 0) {// 定位成功
            LatLng myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            if (!located) {
                located = true;
                addAccuracyCircle(myLocation, aMapLocation.getAccuracy());
                addUserMarker(myLocation);
                // The new user marker is given to the compass sensor. onPause detaches it again.
                locationHelper.setMarker(userMarker);
                trackPoints.add(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                // 移动地图到初始位置
                aMap.moveCamera(CameraUpdateFactory.newLatLng(myLocation));
                // The dealer request is sent only on the first fix of each activation, so later
                // fixes do not repeat it.
                requestDealers(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            } else {
                accuracyCircle.setCenter(myLocation);
                accuracyCircle.setRadius(aMapLocation.getAccuracy());
                userMarker.setPosition(myLocation);
            }
            // Every successful fix refreshes the stored position and retries the camera fit, which
            // is needed if the dealer arrived before this fix.
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            currentLatLng = new LatLng(latitude, longitude);
            fitBoundsToDealer();

        } else {
            String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            Logger.error("mapErr", errText);
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);// 设置定位监听
            // High-accuracy mode. Hight_Accuracy is the constant's name in the location SDK.
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置为高精度定位模式
            locationClient.setLocationOption(locationOption);// 设置定位参数
            locationClient.startLocation();// 启动定位
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and clears the listener. Nulling the client lets a later
        // activate build a fresh one.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    private void addAccuracyCircle(LatLng myLocation, double accuracy) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(MyDealerActivityDefaulu.fillColor);
        options.strokeColor(strokeColor);
        options.center(myLocation);
        // The radius is the fix accuracy in metres. An accuracy of 25 draws a 25 m circle around
        // the user.
        options.radius(accuracy);
        accuracyCircle = aMap.addCircle(options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // 242 is the request code callDealer uses for CALL_PHONE. Once granted, the saved number
        // is dialled at once, without the confirmation dialog.
        if (requestCode == 242) {
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + dialNumber)));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // A plain denial does nothing. Only a permanent denial offers the dialog that leads to the
        // app's settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).setTitle(R.string.permission_title).setRationale(R.string.permission_desc)
                    .setPositiveButton(R.string.permission_yes).setNegativeButton(R.string.permission_no).build().show();
        }
    }


    public void navigateByAmap(double destLat, double destlon) {
        NavigationUtil.navigateByAmap(this, destLat, destlon);
    }

    public void navigateByBaidu(double destLat, double destlon) {
        NavigationUtil.navigateByBaidu(this, destLat, destlon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // onPause nulls the compass helper, so it is rebuilt here before registering.
        if (locationHelper == null) {
            locationHelper = new CompassSensor(this);
        }
        locationHelper.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (locationHelper != null) {
            // The sensor is unregistered and detached from the marker before being dropped.
            // Location stops, and located is cleared so the next fix recreates the marker and
            // circle.
            locationHelper.unregister();
            locationHelper.setMarker(null);
            locationHelper = null;
        }
        deactivate();
        located = false;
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
        // The marker and client are released here if they still exist. deactivate has usually
        // already destroyed and nulled the client in onPause.
        if (userMarker != null) {
            userMarker.destroy();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onBluetoothStateChanged(boolean on) {

    }

    //拨打电话
    public void callDealer() {
        if (dealers.size() != 0) {
            String tel = dealers.get(0).tel;
            // Without CALL_PHONE, the number is saved and permission requested, and this call
            // returns. Dialling then continues in onPermissionsGranted.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                dialNumber = tel;
                EasyPermissions.requestPermissions(this, getString(R.string.call_permission), 242, Manifest.permission.CALL_PHONE);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(tel);
            builder.setNegativeButton("取消", (dialog, whichButton) -> {
                dialog.dismiss();
            });
            builder.setPositiveButton("呼叫", (dialog, whichButton) -> {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + tel)));
            });
            AlertDialog dialog = builder.create();
            // The dialog cannot be dismissed by tapping outside it, so the user must pick cancel
            // or call. The call button starts ACTION_CALL with the dealer's number.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
