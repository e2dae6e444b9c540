/*
 * Shows the car's last parking spot and the user's live position on an AMap map, with distance,
 * parking time and place, plus buttons to recenter, navigate through a geo: intent and share.
 * Parking data comes from SecurePrefs in initViews, and again each time an EmptyPlaceholder event
 * arrives. updateCarInfo parses those strings into carLatLng, redraws the car marker and fills the
 * texts. Enabling my-location makes the map call activate, which starts an AMapLocationClient
 * feeding onLocationChanged every 2 seconds. Both positions then feed fitMapToBounds and
 * updateDistanceText, which do nothing until both are known.
 */
package com.torberel.sc.avacar.ui.mainhome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.holders.EmptyPlaceholder;
import com.torberel.sc.avacar.net.api.GoldApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.RxSchedulers;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.LastParkModel;
import com.torberel.sc.avacar.table.greendao.model.LastPark;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;
import com.torberel.sc.avacar.url.ShareUrls;
import com.torberel.sc.avacar.util.CompassSensor;
import com.torberel.sc.avacar.util.CoordinateUtil;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.LocationState;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.views.ShareDialog;
import com.torberel.sc.avacar.wxapi.ShareUtils;
import com.torberel.sc.avacar.analytics.EventTracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LastParkActivity extends BaseLocationActivity implements View.OnClickListener, AMapLocationListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener, EasyPermissions.PermissionCallbacks {

    private static final int strokeColor = Color.argb(180, 3, 145, 255);// 精度圈边框颜色
    /**
     * Both colors are ARGB; the fill alpha of 10 out of 255 keeps the circle almost transparent,
     * so the map stays readable under it.
     */
    private static final int fillColor = Color.argb(10, 0, 0, 180);// 精度圈填充颜色

    private TextView titleText;
    private TextureMapView mapView;//地图
    private AMap aMap;
    private UiSettings uiSettings;
    private TextView parkPlaceText, parkDistanceText, parkTimeText;
    private ImageView naviImage;
    /**
     * Raw strings as stored in SecurePrefs, parsed only in updateCarInfo; parkDate, parkClock and
     * distanceText are derived later and used only when sharing.
     */
    private String parkPlace, parkTimeSec, carLat, carLng, parkDate, parkClock, distanceText;
    /**
     * Stay 0 until the first successful fix; onClick treats a value of 0 as "no position yet".
     */
    private double userLat, userLng;
    private double carLatitude, carLongitude;
    private LatLng userLatLng, carLatLng;
    private Marker userMarker, carMarker;
    private Circle accuracyCircle;
    private AMapLocationClient locationClient;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private CompassSensor locationHelper;
    private GeocodeSearch geocodeSearch;

    /**
     * False means the next successful fix draws a fresh accuracy circle and user marker; onPause
     * resets it so a resumed screen redraws them.
     */
    private boolean locationStarted = false;
    /**
     * Written by updateCarInfo and read on every fix to decide whether the navigation button is
     * enabled.
     */
    private boolean hasCarLocation = false;
    private boolean singleLineMode = true;

    /**
     * Holds every car marker added, so clearCarMarkers can remove them all; carMarker only points
     * at the newest one.
     */
    private List<Marker> carMarkers = new ArrayList<>();
    /**
     * Centers the camera on the user once per activity instance; unlike locationStarted it is not
     * reset in onPause.
     */
    private boolean firstLocation = true;
    /**
     * Keeps the two-point zoom to a single fit, so later fixes don't keep re-zooming the map while
     * the user pans.
     */
    private boolean boundsFitted;


    @Override
    public int getLayoutId() {
        return R.layout.activity_lastpark;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // EventBus rejects a second registration of the same subscriber, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // All four values must be non-empty for updateCarInfo to show distance, time and place.
        parkPlace = SecurePrefs.getSecureString(context, "LastParkPlace");
        parkTimeSec = SecurePrefs.getSecureString(context, "LastParkTimeSec");
        carLat = SecurePrefs.getSecureString(context, "LastCarLat");
        carLng = SecurePrefs.getSecureString(context, "LastCarLng");

        LinearLayout titleLayout = findViewById(R.id.layout_lastpark_title);
        titleText = titleLayout.findViewById(R.id.tv_title_ble);
        TextView backText = titleLayout.findViewById(R.id.tv_back_ble);
        ImageView photoImage = titleLayout.findViewById(R.id.iv_right_ble);
        ImageView posImage = findViewById(R.id.iv_tocurloca);//定位到当前位置的按钮
        naviImage = findViewById(R.id.iv_navitocar);
        parkPlaceText = findViewById(R.id.parking_place);
        parkPlaceText.setOnClickListener(this);
        parkDistanceText = findViewById(R.id.parking_distance);
        parkTimeText = findViewById(R.id.parking_time);

        titleText.setText(R.string.lastpark);

        // Prefills the texts from the stored strings; updateCarInfo later overwrites the time with
        // a value formatted from LastParkTimeSec.
        if (!TextUtils.isEmpty(SecurePrefs.getSecureString(context, "LastParkPlace"))) {
            parkPlaceText.setText(SecurePrefs.getSecureString(context, "LastParkPlace"));
        }
        if (!TextUtils.isEmpty(SecurePrefs.getSecureString(context, "LastParkTime"))) {
            parkTimeText.setText(SecurePrefs.getSecureString(context, "LastParkTime"));
        }
        photoImage.setVisibility(View.VISIBLE);//显示分享图标

        backText.setOnClickListener(this);//返回
        photoImage.setOnClickListener(this);//分享车辆位置
        posImage.setOnClickListener(this);//定位到我的位置
        naviImage.setOnClickListener(this);//导航到车的位置


        //显示地图
        mapView = findViewById(R.id.lastpark_mapview);
        // The MapView must get onCreate before getMap is called; its other lifecycle calls are
        // forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        //显示上次停车位置
        if (!TextUtils.isEmpty(SecurePrefs.getSecureString(context, "LastCarLat")) &&
                !TextUtils.isEmpty(SecurePrefs.getSecureString(context, "LastCarLng"))) {
            // Draws the car from coordinates alone, so it appears even when the place or time is
            // missing; Double.valueOf throws NumberFormatException on a non-numeric stored value.
            addCarMarker(new LatLng(Double.valueOf(SecurePrefs.getSecureString(context, "LastCarLat")),
                    Double.valueOf(SecurePrefs.getSecureString(context, "LastCarLng"))));//车图标
        }
        // Must come before setupMap, which dereferences uiSettings.
        uiSettings = aMap.getUiSettings();
        locationHelper = new CompassSensor(this);
        locationHelper.register();
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        setupMap();
        // Only warns; the rest of the screen still loads without network or a bound device.
        checkNetworkAndBind();
        updateCarInfo();
    }

    /**
     * Picks exactly one toast: with no network and no pin the combined message, otherwise the
     * missing pin is reported before the missing network.
     */
    private void checkNetworkAndBind() {
        boolean netOk = NetworkUtil.getInstance().isNetworkAvailable(context);
        boolean noPin = Utils2.isEmpty(SessionStore.getPin());
        if (!netOk && noPin) {
            ToastUtils.showToast(getString(R.string.please_opennetandbind));
        } else if (noPin) {
            ToastUtils.showToast(getString(R.string.please_binddevice));
        } else if (!netOk) {
            ToastUtils.showToast(getString(R.string.please_openmobilenet));
        }
    }

    /**
     * Runs on the main thread because it updates views; the event carries no data and only signals
     * that the stored parking values changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastParkChanged(EmptyPlaceholder event) {
        reloadLastPark();

    }

    /**
     * Unlike initViews, nothing is drawn here directly; if the new values are incomplete,
     * updateCarInfo leaves the old markers in place and only disables navigation.
     */
    private void reloadLastPark() {
        parkPlace = SecurePrefs.getSecureString(context, "LastParkPlace");
        parkTimeSec = SecurePrefs.getSecureString(context, "LastParkTimeSec");
        carLat = SecurePrefs.getSecureString(context, "LastCarLat");
        carLng = SecurePrefs.getSecureString(context, "LastCarLng");
        updateCarInfo();
    }


    private void setupMap() {

        uiSettings.setZoomControlsEnabled(false);// 不显示缩放按钮
        uiSettings.setMyLocationButtonEnabled(false);// 不显示myLocation Button
        uiSettings.setTiltGesturesEnabled(false);// 禁止倾斜(3D效果)
        // Setting this class as location source and then enabling my-location is what makes the
        // map call activate and start positioning.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        aMap.setMyLocationType(1);

    }

    /**
     * Called from both updateCarInfo and onLocationChanged, so whichever of the two positions
     * arrives second triggers the fit, with 300 px padding on every side.
     */
    public void fitMapToBounds() {
        if (userLatLng != null && carLatLng != null && !boundsFitted) {
            LatLngBounds bounds = new LatLngBounds.Builder().include(userLatLng).include(carLatLng).build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300, 300, 300));
            boundsFitted = true;
        }
    }

    /**
     * Requires all four stored strings; Long.parseLong and Double.valueOf throw on malformed data.
     * Distance is computed before the markers are redrawn. The navigation button is not enabled
     * here; that happens on the next successful fix.
     */
    public void updateCarInfo() {
        if (!TextUtils.isEmpty(carLat) && !TextUtils.isEmpty(carLng) && !TextUtils.isEmpty(parkTimeSec)
                && !TextUtils.isEmpty(parkPlace)) {
            hasCarLocation = true;
            long parkTimeSecDate = Long.parseLong(parkTimeSec);
            carLatitude = Double.valueOf(carLat);
            carLongitude = Double.valueOf(carLng);
            carLatLng = new LatLng(carLatitude, carLongitude);
            fitMapToBounds();
            updateDistanceText();
            // Removes the marker drawn in initViews and any earlier redraws, so only one car icon
            // remains after each reload.
            clearCarMarkers();

            addCarMarker(new LatLng(carLatitude, carLongitude));//车图标

            parkTimeText.setText(DateFormatUtil.formatDateMinute(parkTimeSecDate));
            parkDate = DateFormatUtil.formatDate(parkTimeSecDate);
            parkClock = DateFormatUtil.formatTime(parkTimeSecDate);

            parkPlaceText.setText(parkPlace);

        } else {
            // Without complete car data the navigation button is greyed out and ignores taps.
            hasCarLocation = false;// 没有车辆位置数据，导航按钮不可点击
            naviImage.setClickable(false);
            naviImage.setImageResource(R.mipmap.to_navin);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parking_place://点击车辆停车位置
                // First tap lets the place wrap onto two lines, the next tap returns it to one
                // line; both keep an ellipsis at the end.
                if (singleLineMode) {
                    singleLineMode = false;
                    parkPlaceText.setEllipsize(TextUtils.TruncateAt.END);
                    parkPlaceText.setSingleLine(singleLineMode);
                    parkPlaceText.setMaxLines(2);
                } else {
                    singleLineMode = true;
                    parkPlaceText.setEllipsize(TextUtils.TruncateAt.END);
                    parkPlaceText.setSingleLine(singleLineMode);
                }
                break;

            case R.id.iv_tocurloca://移到我的位置
                // A zero value means no fix has arrived yet, so the tap is ignored rather than
                // moving to 0,0.
                if (userLat > 0 && userLng > 0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(userLat, userLng)));
                }
                break;

            case R.id.iv_navitocar://导航到车
                try {
                    // Converts the stored coordinates with CoordinateUtil and builds a URI like
                    // geo:lat,lng?q=place; if no app can handle it, startActivity throws and the
                    // toast reports that no map app is available.
                    Uri mUri = Uri.parse("geo:" + CoordinateUtil.convert(new LatLng(carLatitude, carLongitude)).latitude +
                            "," + CoordinateUtil.convert(new LatLng(carLatitude, carLongitude)).longitude + "?q=" + parkPlaceText.getText());
                    startActivity(new Intent(Intent.ACTION_VIEW, mUri));
                } catch (Exception e) {
                    ToastUtils.showToast(getString(R.string.nomap_nonavi));
                }
                break;

            case R.id.tv_back_ble:
                finish();
                break;

            case R.id.iv_right_ble://分享车辆位置

                // Checks run in order: a stored record whose upload flag is not 1 blocks sharing;
                // then coordinates below 1 count as no location; only then is the chooser shown. A
                // missing record skips the first check.
                LastPark lastPark = MyDBUtil.getInstance().getLastParkByUserId(SessionStore.getUserId());
                if (lastPark != null && lastPark.getUploadFlag() != 1) {
                    ToastUtils.showToast(getString(R.string.not_upload_car_lastloc));
                } else if (carLatitude < 1 || carLongitude < 1) {
                    ToastUtils.showToast(getString(R.string.no_car_lastloc));
                } else {
                    showShareChooser();
                }
                break;

            default:
                break;
        }
    }

    private void showShareChooser() {
        // Only choices 0 and 1 are acted on; the index is passed through to ShareUtils as the
        // share type.
        ShareDialog.showShareDialog(this, which -> {
            switch (which) {
                case 0:
                    onShareOptionSelected(0);
                    break;
                case 1:
                    onShareOptionSelected(1);
                    break;
                default:
                    break;
            }
        });
    }

    private void onShareOptionSelected(int type) {
        shareToWeChat(type);
    }

    private void shareToWeChat(int type) {
        // distanceText, parkClock and parkDate stay null until updateDistanceText and
        // updateCarInfo have run with complete data.
        LastParkModel lastParkModel = new LastParkModel(distanceText, carLongitude, carLatitude, SessionStore.getUserId(), parkClock, parkDate);
        ShareUtils.shareWebpage(context, ShareUrls.getInstance().parkingUrl(lastParkModel),
                getString(R.string.share_my_position_title),
                getString(R.string.share_my_position_desc), type, ShareUtils.MAX_SIZE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // onPause releases and nulls the compass helper, so it is rebuilt here before registering
        // again.
        if (locationHelper == null) {
            locationHelper = new CompassSensor(this);
        }
        locationHelper.register();
        EventTracker.getInstance().trackEvent("1", 4, "app_page_04");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Releases the compass sensor and its marker reference; deactivate then stops location,
        // and clearing locationStarted makes the next fix redraw circle and marker.
        if (locationHelper != null) {
            locationHelper.unregister();
            locationHelper.setMarker(null);
            locationHelper = null;
        }
        deactivate();
        locationStarted = false;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);//此方法必须重写
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews so the finished activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
        // After onPause has called deactivate this is usually already null.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        if (userMarker != null) {
            userMarker.destroy();
        }
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // The GPS accuracy status is recorded for every callback, including failed fixes.
            LocationState.getInstance().setState(amapLocation.getGpsAccuracyStatus());
        }
        // Fixes are ignored unless activate has supplied a listener; deactivate clears it.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // First fix since start or resume: stale circle and marker from before a pause are
                // removed, new ones drawn, the compass attached to the new marker, car info
                // refreshed and the medal call sent once.
                if (!locationStarted) {
                    locationStarted = true;
                    if (accuracyCircle != null) {
                        accuracyCircle.remove();
                    }
                    if (userMarker != null) {
                        userMarker.remove();
                    }
                    drawAccuracyCircle(latLng, amapLocation.getAccuracy());
                    addUserMarker(latLng);
                    // 传感器在 onPause 中已释放时跳过
                    if (locationHelper != null) {
                        locationHelper.setMarker(userMarker);
                    }
                    updateCarInfo();
                    uploadLastParkStatus();

                } else {
                    // Later fixes only move the existing objects, which the first branch is relied
                    // on to have created.
                    accuracyCircle.setCenter(latLng);
                    accuracyCircle.setRadius(amapLocation.getAccuracy());
                    userMarker.setPosition(latLng);
                }

                // The user position is stored after drawing so that fitMapToBounds and
                // updateDistanceText below see it.
                userLat = amapLocation.getLatitude();
                userLng = amapLocation.getLongitude();
                userLatLng = new LatLng(userLat, userLng);
                if (firstLocation) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(userLatLng));
                    firstLocation = false;
                }
                fitMapToBounds();
                updateDistanceText();
                // Every successful fix re-syncs the navigation button with whether car data is
                // present.
                if (hasCarLocation) {
                    naviImage.setClickable(true);
                    naviImage.setImageResource(R.mipmap.to_navi);
                } else {
                    naviImage.setClickable(false);
                    naviImage.setImageResource(R.mipmap.to_navin);
                }
            } else {//错误码
                // A non-zero error code disables navigation and logs the code with its message.
                naviImage.setClickable(false);
                naviImage.setImageResource(R.mipmap.to_navin);
                Logger.log("mapErr", getString(R.string.location_error) + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Sends activateMedal with the user id and "2"; both success and failure are ignored, so
     * nothing on screen depends on it.
     */
    private void uploadLastParkStatus() {
        RetrofitClient.getInstance().createService(GoldApi.class)
                .activateMedal(SessionStore.getUserId(), "2")
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<BaseResp>() {
                    @Override
                    public void accept(BaseResp baseResponse) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {

                    }
                });
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//设置为电池模式
            option.setInterval(2000);// 设置定位间隔,单位毫秒
            option.setOnceLocation(false);// 持续定位
            locationClient.setLocationOption(option);
            locationClient.startLocation();// 开始定位
        }
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }


    /**
     * The radius comes from getAccuracy, so the circle shows the fix's accuracy in meters around
     * the user.
     */
    private void drawAccuracyCircle(LatLng loc, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1F);// 设置整个圆周的边框宽度
        options.fillColor(fillColor);// 设置整个圆的填充颜色
        options.strokeColor(strokeColor);// 设置圆周的边框颜色
        options.center(loc);// point center
        options.radius(radius);//圆半径
        accuracyCircle = aMap.addCircle(options);
    }

    private void addUserMarker(LatLng loc) {
        MarkerOptions options = new MarkerOptions();
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.user_marker);
        options.icon(descriptor);
        // Anchoring at the icon center keeps the marker on the exact coordinate at every zoom
        // level.
        options.anchor(0.5f, 0.5f);// 中心点为图标中心
        options.position(loc);
        userMarker = aMap.addMarker(options);
    }


    private void addCarMarker(LatLng latLng) {
        MarkerOptions options = new MarkerOptions();
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.car_marker);
        options.icon(descriptor);
        options.anchor(0.5f, 0.5f); // 设置中心
        options.position(latLng);
        carMarker = aMap.addMarker(options);
        // Every car marker is tracked so it can be removed later; without this, reloads would
        // stack icons.
        carMarkers.add(carMarker);
    }


    /**
     * Removes and forgets all tracked car markers; carMarker still references the last removed one
     * until addCarMarker runs again.
     */
    public void clearCarMarkers() {
        if (carMarkers.size() > 0) {
            for (Marker marker : carMarkers) {
                if (marker != null) {
                    marker.remove();
                }
            }
            carMarkers.clear();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode,
                                     List<String> perms) {
        Logger.log("权限", "成功获取");
    }

    @Override
    public void onPermissionsDenied(int requestCode,
                                    List<String> perms) {
        // The settings dialog appears only for permanently denied permissions; an ordinary denial
        // does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permission_title)
                    .setRationale(R.string.permission_desc)
                    .setPositiveButton(R.string.permission_yes)
                    .setNegativeButton(R.string.permission_no)
                    .build().show();
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateDistanceText() {
        if (userLatLng != null && carLatLng != null) {
            float mDistance = AMapUtils.calculateLineDistance(carLatLng, userLatLng);
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            distanceText = decimalFormat.format(mDistance / 1000);
            parkDistanceText.setText(distanceText + "km");
        }
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }
}
