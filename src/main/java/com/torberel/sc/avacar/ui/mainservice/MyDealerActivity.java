/*
 * Shows one dealer on a map next to a details card, and lets the user call, book, navigate to or
 * favourite that dealer. The dealer arrives as a serialized intent extra, in initViews or
 * onNewIntent. Both paths parse its lat/lon strings into dealerLatLng, copy the collect flag and
 * refresh the card and the dealer marker. The map's LocationSource hooks (activate/deactivate)
 * start and stop a location client whose fixes reach onLocationChanged, which draws the user
 * marker and accuracy circle and stores userLat/userLng. fitCameraToBounds frames user and dealer
 * once; it needs both positions, so it is called from both paths and only the later one takes
 * effect.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.CompassSensor;
import com.torberel.sc.avacar.util.NavigationUtil;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.LocationState;
import com.torberel.sc.avacar.views.NaviChooseDialog;
import com.torberel.sc.avacar.net.entity.resp.DealerDataBean;
import com.torberel.sc.avacar.net.entity.resp.RespMyDealers.DataBean;

import java.text.DecimalFormat;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity handles clicks, location fixes, info windows, marker clicks, the map's location
 * source and permission results all by itself, so these callbacks share its fields directly.
 */
public class MyDealerActivity extends BaseBleActivity implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, LocationSource, EasyPermissions.PermissionCallbacks {
    private TextureMapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private ImageView locationButton;
    private AMapLocationClient locationClient;
    /**
     * Handed in by the map through activate and cleared in deactivate; onLocationChanged ignores
     * fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener locationListener;

    /**
     * userMarker and accuracyCircle are built on the first fix after each activation and only
     * moved on later fixes.
     */
    private Marker userMarker;
    private Marker dealerMarker;
    private MarkerOptions dealerMarkerOptions;

    private Circle accuracyCircle;
    private static final int ACCURACY_STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int ACCURACY_FILL_COLOR = Color.argb(10, 0, 0, 180);

    private CompassSensor compassSensor;

    /**
     * Stay 0 until the first successful fix; the location button and backToNearDealers read them.
     */
    private double userLat;
    private double userLng;
    /**
     * Filled only in navigateToDealer, just before the navigation chooser opens.
     */
    private double dealerLat;
    private double dealerLng;

    /**
     * dealerLatLng is set when the intent's dealer has coordinates, and userLatLng after each fix;
     * fitCameraToBounds does nothing until both are set.
     */
    private LatLng dealerLatLng;
    private LatLng userLatLng;

    private DataBean dealerData;

    //itemInfo layouts item
    private LinearLayout dealerItemLayout;
    private LinearLayout titleLayout;
    private TextView rightButton;
    private ImageView dealerImage;
    private ImageView loveButton;
    private TextView dealerNameView;
    private TextView dealerPlaceView;
    private TextView dealerPhoneView;
    private TextView bookButton;
    private TextView navButton;

    /**
     * Starts from dealerData.collect and is flipped by the collect callbacks; it picks the heart
     * icon and whether a tap adds or removes the favourite.
     */
    private boolean collected;

    private int naviType;

    /**
     * Request code that links the CALL_PHONE permission request to onPermissionsGranted.
     */
    private static final int CALL_CODE = 242;
    /**
     * Kept in a field because, when permission must be requested first, the call is placed later
     * in onPermissionsGranted.
     */
    private String dealerPhone;


    /**
     * Read from the "itemClickIn" extra, and true when that extra is absent.
     */
    private boolean fromItemClick;

    /**
     * Makes the user/dealer framing run once per activity instance; nothing resets it.
     */
    private boolean cameraFitted;
    /**
     * Remembered so that the next marker click can restore this marker's normal icon and hide its
     * info window.
     */
    private Marker lastClickedMarker;

    private TextView titleText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_dealer;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A missing extra leaves dealerData null, and refreshDealerView then changes nothing.
            dealerData = (DataBean) intent.getSerializableExtra("dealerObjectItem");

            if (dealerData != null) {
                if (!TextUtils.isEmpty(dealerData.lat) && !TextUtils.isEmpty(dealerData.lon)) {
                    // Only emptiness is checked, so both strings must parse as decimals or
                    // Double.valueOf throws.
                    dealerLatLng = new LatLng(Double.valueOf(dealerData.lat), Double.valueOf(dealerData.lon));
                    // Frames the view only if a fix has already set userLatLng; otherwise
                    // onLocationChanged does it later.
                    fitCameraToBounds();
                }
                collected = dealerData.collect;
            }


            fromItemClick = getIntent().getBooleanExtra("itemClickIn", true);

        }
        refreshDealerView();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The dealer is read before any view or the map exists.
        dealerData = (DataBean) getIntent().getSerializableExtra("dealerObjectItem");

        if (dealerData != null) {
            if (!TextUtils.isEmpty(dealerData.lat) && !TextUtils.isEmpty(dealerData.lon)) {
                dealerLatLng = new LatLng(Double.valueOf(dealerData.lat), Double.valueOf(dealerData.lon));
                // aMap is still null here, but userLatLng is null too, so the guard in
                // fitCameraToBounds returns before touching the map.
                fitCameraToBounds();
            }
            collected = dealerData.collect;
        }


        fromItemClick = getIntent().getBooleanExtra("itemClickIn", true);

        dealerItemLayout = findViewById(R.id.layout_dealeritem);

        titleLayout = findViewById(R.id.layout_dealer_item_title);
        TextView back = titleLayout.findViewById(R.id.tv_back_ble);
        rightButton = titleLayout.findViewById(R.id.tv_right);
        rightButton.setVisibility(View.VISIBLE);
        titleText = titleLayout.findViewById(R.id.tv_title_ble);
        titleText.setText(R.string.dealers_info);
        back.setOnClickListener(v -> finish());

        locationButton = findViewById(R.id.dealer_item_loc);
        LinearLayout itemInfoLayout = findViewById(R.id.dealer_item_msg);

        dealerImage = itemInfoLayout.findViewById(R.id.dealer_item_image);
        loveButton = itemInfoLayout.findViewById(R.id.dealer_item_love);
        dealerNameView = itemInfoLayout.findViewById(R.id.dealer_item_name);
        dealerPlaceView = itemInfoLayout.findViewById(R.id.dealer_item_place);
        dealerPhoneView = itemInfoLayout.findViewById(R.id.dealer_item_phone);
        navButton = itemInfoLayout.findViewById(R.id.dealer_item_nav);
        bookButton = itemInfoLayout.findViewById(R.id.dealer_item_book);

        mapView = findViewById(R.id.dealer_item_map);

        //set click listeners
        rightButton.setOnClickListener(this);
        loveButton.setOnClickListener(this);
        dealerPhoneView.setOnClickListener(this);
        locationButton.setOnClickListener(this); // my location button
        bookButton.setOnClickListener(this);
        navButton.setOnClickListener(this);

        // init map
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMarkerClickListener(this); //set marker click
        aMap.setInfoWindowAdapter(this);
        // Once the map has loaded, the dealer marker is added again. addDealerMarker removes any
        // earlier marker, so this call and the one from showDealerInfo still leave a single
        // marker.
        aMap.setOnMapLoadedListener(() -> {
            addDealerMarker(dealerData);
        });

        uiSettings = aMap.getUiSettings();
        compassSensor = new CompassSensor(this);
        compassSensor.register();
        // Registers this activity as location source and enables the location layer, which lets
        // the map begin location through activate.
        setupMap();

        refreshDealerView();
    }

    /**
     * The book button's colour and clickability follow appointSwitch; bookOnline checks
     * appointSwitch again, so the disabled button is not the only guard.
     */
    private void refreshDealerView() {
        if (dealerData != null) {
            if (dealerData.appointSwitch) {
                bookButton.setTextColor(getResources().getColor(R.color.colorFootBlue));
                bookButton.setClickable(true);
            } else {
                bookButton.setTextColor(getResources().getColor(R.color.dealer));
                bookButton.setClickable(false);
            }
            showDealerInfo(dealerData);
            // The null is cast so the call resolves to the RequestOptions overload of
            // ImageLoader.load.
            ImageLoader.load(dealerImage, dealerData.image, (RequestOptions) null);
        }
    }

    private void showDealerInfo(DataBean dealer) {
        if (null != dealer) {
            dealerNameView.setText(dealer.name);
            // Formats the distance string to one decimal, e.g. "12.36" becomes "12.4km"; a null or
            // non-numeric distance makes Double.valueOf throw.
            String distance = new DecimalFormat("0.0").format(Double.valueOf(dealer.distance)) + "km";
            String info = distance + "\t\t|\t\t" + dealer.address;
            dealerPlaceView.setText(info);
            if (TextUtils.isEmpty(dealer.tel)) {
                // callDealer compares the shown text against this same placeholder, so the
                // placeholder is never dialed.
                dealerPhoneView.setText(getString(R.string.service_no_phone));
            } else {
                dealerPhoneView.setText(dealer.tel);
            }
            if (collected) {
                loveButton.setImageResource(R.mipmap.avacar_mydealar_love);
            } else {
                loveButton.setImageResource(R.mipmap.avacar_mydealar_def);
            }
            // On the first call the map may not have loaded yet; the onMapLoaded listener adds the
            // marker again.
            addDealerMarker(dealer);
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setupMap() {
        // The built-in zoom and location buttons are hidden because the layout's own location
        // button recentres the map through onClick.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dealer_item_loc:
                // Centres on the last stored fix; before any fix this is (0, 0).
                aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(userLat, userLng)));
                break;
            case R.id.tv_right:
                backToNearDealers();
                break;
            case R.id.dealer_item_phone:
                callDealer();
                break;
            case R.id.dealer_item_book:
                bookOnline();
                break;
            case R.id.dealer_item_nav:
                navigateToDealer();
                break;
            case R.id.dealer_item_love:
                // Removal shows the loading state before the request, while addCollect shows it
                // only after any confirmation, inside its callbacks.
                if (!collected) {
                    //add collect
                    addCollect();
                } else {
                    //remove collect
                    showLoading();
                    removeCollect();
                }
                break;
            default:
                break;
        }
    }

    private void callDealer() {
        // The number is taken from the TextView rather than from dealerData.tel, and empty text or
        // the placeholder cancels the call.
        if (!TextUtils.isEmpty(dealerPhoneView.getText().toString()) && !dealerPhoneView.getText().toString().equals(getString(R.string.service_no_phone))) {
            dealerPhone = dealerPhoneView.getText().toString();
            //do call
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                // With permission already granted, a confirmation dialog shows the number before
                // dialling.
                showGpsDialog(dealerPhone);
            } else {
                // Without permission, the result goes through onRequestPermissionsResult to
                // onPermissionsGranted, which dials straight away without the confirmation dialog.
                EasyPermissions.requestPermissions(this, getString(R.string.call_permission), CALL_CODE, Manifest.permission.CALL_PHONE);
            }
        }
    }

    /**
     * 删除最爱经销商
     */
    private void removeCollect() {
        if (dealerData != null) {
            // The loading state is dismissed whether the request succeeds or fails; only success
            // changes the icon and flag.
            DealerCollectUtils.cancelCollectDealer(dealerData, success -> {
                if (success) {
                    loveButton.setImageResource(R.mipmap.avacar_mydealar_def);
                    collected = false;
                } else {
                    Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                }
                dismissLoading();
            });
        }
    }

    /**
     * 收藏最爱经销商
     */
    private void addCollect() {
        if (null != dealerData) {
            // Checks for a current favourite first. If one is marked collected, the user must
            // confirm replacing it; otherwise the dealer is collected directly. Both branches use
            // the same success handling.
            DealerCollectUtils.loadCollectedDealer(mLoveDealerData -> {
                if (null != mLoveDealerData && mLoveDealerData.collect) {
                    com.dou361.dialogui.DialogUIUtils.showMdAlert(MyDealerActivity.this, "是否确认更换最爱的经销商", null, new com.dou361.dialogui.listener.DialogUIListener() {
                        @Override
                        public void onPositive() {
                            showLoading();
                            DealerCollectUtils.collectDealer(dealerData, success -> {
                                if (success) {
                                    loveButton.setImageResource(R.mipmap.avacar_mydealar_love);
                                    collected = true;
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
                } else {
                    showLoading();
                    DealerCollectUtils.collectDealer(dealerData, success -> {
                        if (success) {
                            loveButton.setImageResource(R.mipmap.avacar_mydealar_love);
                            collected = true;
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

    /**
     * 在线预约
     */
    private void bookOnline() {
        if (dealerData != null && dealerData.appointSwitch) {
            // Copies the dealer's fields into a DealerDataBean, which the booking screen receives
            // under "dealerObjectFirst".
            DealerDataBean dealerBean = new DealerDataBean(dealerData.code,
                    dealerData.name,
                    dealerData.image,
                    dealerData.tel,
                    dealerData.lon,
                    dealerData.lat,
                    dealerData.address,
                    dealerData.distance,
                    dealerData.appointSwitch,
                    dealerData.oftenSwitch
            );
            Intent intent = new Intent(this, BookOnlineFirstActivity.class);
            intent.putExtra("dealerObjectFirst", dealerBean);
            startActivity(intent);
        }


    }

    /**
     * Time of the last accepted navigation tap; it starts at 0, so the first tap always passes.
     */
    long lastNavigateTime;

    /**
     * 导航
     */
    private void navigateToDealer() {
        // Taps less than 800 ms apart are ignored, e.g. a tap at 10000 ms then one at 10500 ms
        // drops the second, while one at 10800 ms passes. The timestamp is updated before the
        // coordinate check, so the no-coordinates toast is throttled too.
        if (null != dealerData && System.currentTimeMillis() - lastNavigateTime >= 800) {
            lastNavigateTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(dealerData.lat) && !TextUtils.isEmpty(dealerData.lon)) {
                dealerLat = Double.valueOf(dealerData.lat);
                dealerLng = Double.valueOf(dealerData.lon);
                // Chooser result 0 starts driving navigation, 1 walking navigation; any other
                // value does nothing.
                NaviChooseDialog.showNaviChooser(this, naviType, choice -> {
                    switch (choice) {
                        case 0:
                            navigateDriving(dealerLat, dealerLng);
                            break;
                        case 1:
                            navigateWalking(dealerLat, dealerLng);
                            break;
                        default:
                            break;
                    }
                });
            } else {
                ToastUtils.showToast(getString(R.string.near_dealer_nonavi));
            }
        }


    }

    private void backToNearDealers() {
        // Needs a stored fix, since both values are 0 until one arrives; this screen closes after
        // the nearby-dealers list starts.
        if (userLat != 0 && userLng != 0) {
            MyNearDealersActivity.start(context, userLat, userLng);
            finish();
        }
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // The GPS accuracy status is published for every non-null fix, even a failed one or
            // one that arrives with no listener.
            LocationState.getInstance().setState(amapLocation.getGpsAccuracyStatus());
        }

        if (null != locationListener && null != amapLocation) {
            // An error code of 0 marks a successful fix.
            if (amapLocation.getErrorCode() == 0) {
                LatLng myLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // located is false before the first fix and again after onPause. On that first fix
                // any old circle and marker are removed and rebuilt, the compass is bound to the
                // new marker and the camera centres on the user. Later fixes only move them.
                if (!located) {
                    located = true;
                    if (accuracyCircle != null) {
                        accuracyCircle.remove();
                    }
                    if (userMarker != null) {
                        userMarker.remove();
                    }
                    addAccuracyCircle(myLatLng, amapLocation.getAccuracy());
                    addUserMarker(myLatLng);
                    compassSensor.setMarker(userMarker);
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
                } else {
                    accuracyCircle.setCenter(myLatLng);
                    accuracyCircle.setRadius(amapLocation.getAccuracy());
                    userMarker.setPosition(myLatLng);
                }
                userLat = amapLocation.getLatitude();
                userLng = amapLocation.getLongitude();
                userLatLng = new LatLng(userLat, userLng);
                // Called after every fix, but cameraFitted limits it to one animation.
                fitCameraToBounds();
            } else {
                // A failed fix is only logged, and the stored position keeps its last value.
                Logger.e("mapErr", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
            }
        }
    }

    public void fitCameraToBounds() {
        if (null != userLatLng && dealerLatLng != null && !cameraFitted) {
            // The bounds span just the two points; the four 300 values are the screen padding
            // passed to newLatLngBoundsRect, so neither marker sits at the edge.
            LatLngBounds bounds = new LatLngBounds.Builder().include(userLatLng).include(dealerLatLng).build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300, 300, 300));
            cameraFitted = true;
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Both info-window callbacks inflate the same layout and fill it the same way.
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

    public void fillInfoWindow(Marker marker, View view) {
        // The DataBean comes from setObject in addDealerMarker; onMarkerClick never opens the user
        // marker's window, which carries no object.
        DataBean dealerInfo = (DataBean) marker.getObject();
        TextView nameView = view.findViewById(R.id.dealer_marker_name);
        nameView.setText(dealerInfo.name);
    }

    private boolean located = false;

    /**
     * 添加用户位置marker
     */
    private void addUserMarker(LatLng latLng) {
        MarkerOptions optionsCar = new MarkerOptions();
        optionsCar.icon(BitmapDescriptorFactory.fromResource(R.mipmap.user_marker));
        // A centre anchor places the icon's middle on the fix, matching the centre of the accuracy
        // circle.
        optionsCar.anchor(0.5f, 0.5f);
        optionsCar.position(latLng);
        userMarker = aMap.addMarker(optionsCar);
    }

    /**
     * 添加经销商marker
     */
    private void addDealerMarker(DataBean dealer) {
        if (null != dealer && aMap != null) {
            // The old marker is removed before the coordinate check, so a dealer without
            // coordinates leaves no dealer marker on the map.
            if (dealerMarker != null) {
                dealerMarker.remove();
            }
            if (TextUtils.isEmpty(dealer.lat) || TextUtils.isEmpty(dealer.lon)) {
                return;
            }
            dealerMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker)).anchor(0.5f, 0.5f).position(new LatLng(Double.valueOf(dealer.lat), Double.valueOf(dealer.lon)));
            // Moves the info window by 60 relative to the centre-anchored icon.
            dealerMarkerOptions.setInfoWindowOffset(0, 60);
            dealerMarker = aMap.addMarker(dealerMarkerOptions);
            // Attaches the dealer so fillInfoWindow can show its name.
            dealerMarker.setObject(dealer);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Clicks on the user marker are skipped; every click returns true, which consumes it so
        // the map's default marker-click handling does not run.
        if (userMarker == null || !userMarker.equals(marker)) {

            //change last to def
            if (lastClickedMarker != null) {
                lastClickedMarker.hideInfoWindow();
                lastClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker));
            }

            //change this to clicked
            marker.showInfoWindow();
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker_clicked));
            lastClickedMarker = marker;

            //3秒后清除
            Handler handler = new Handler(getMainLooper());
            // After 3000 ms this marker's window is hidden, and whichever marker is
            // lastClickedMarker at that moment gets its normal icon back.
            handler.postDelayed(() -> {
                marker.hideInfoWindow();
                lastClickedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dealer_marker));
            }, 3000);
        }
        return true;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The map's listener is stored on every call, but a client is built only when none exists;
        // deactivate nulls it so the next activation builds a fresh one.
        this.locationListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Stopping and then destroying the client releases it, and nulling the field lets activate
        // recreate it.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 给位置添加区域
     *
     * @param current  当前的位置给经纬度
     * @param accuracy 定位的精度
     */
    private void addAccuracyCircle(LatLng current, double accuracy) {
        CircleOptions option = new CircleOptions();
        option.strokeWidth(1f);
        option.fillColor(ACCURACY_FILL_COLOR);
        option.strokeColor(ACCURACY_STROKE_COLOR);
        option.center(current);
        // The circle's radius is the fix's accuracy value, so a less precise fix draws a larger
        // circle.
        option.radius(accuracy);
        accuracyCircle = aMap.addCircle(option);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which in turn calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == CALL_CODE) {
            // Dials the number stored by callDealer without showing the confirmation dialog.
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + dealerPhone)));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings prompt; an ordinary denial is silent.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle(R.string.permission_title).setRationale(R.string.permission_desc).setPositiveButton(R.string.permission_yes).setNegativeButton(R.string.permission_no).build().show();
        }
    }

    public void navigateDriving(double endLat, double endLng) {
        // The driving choice goes to NavigationUtil.navigateByAmap, and the walking choice below
        // goes to navigateByBaidu.
        NavigationUtil.navigateByAmap(this, endLat, endLng);
    }

    public void navigateWalking(double endLat, double endLng) {
        NavigationUtil.navigateByBaidu(this, endLat, endLng);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // onPause nulls the sensor, so it is rebuilt here; it gets a marker again on the first fix
        // after onLocationChanged resets located.
        if (null == compassSensor) {
            compassSensor = new CompassSensor(this);
        }
        compassSensor.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (compassSensor != null) {
            compassSensor.unregister();
            compassSensor.setMarker(null);
            // Once nulled, the compass sensor is recreated and registered again in onResume.
            compassSensor = null;
        }
        // Stops location while paused; resetting located makes the next fix rebuild the marker and
        // circle.
        deactivate();
        located = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its state into the same bundle it later receives in onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the user marker and any location client still held, since onPause may have
        // destroyed the client already.
        if (userMarker != null) {
            userMarker.destroy();
        }
        if (null != locationClient) {
            locationClient.onDestroy();
        }
        com.torberel.sc.avacar.ui.log.Logger.info("我的最爱经销商页面关闭");
    }

    @Override
    protected void onBluetoothStateChanged(boolean isOn) {

    }

    @Override
    public void showGpsDialog(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(phone);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("呼叫", (dialog, which) -> {
            dialog.dismiss();//关闭当前对话框
            //直接拨打电话
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone)));
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);// 不能取消
        dialog.show();
    }
}
