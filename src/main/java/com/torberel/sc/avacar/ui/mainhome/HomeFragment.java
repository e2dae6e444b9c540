/*
 * Runs the app's home screen: a car photo card, four live vehicle values, last trip, last park, a
 * ranking card, a dealer card and a Bluetooth status icon. initViews binds the views, shows values
 * cached in SecurePrefs, registers for EventBus and Bluetooth state broadcasts, and polls for a
 * location before fetching dealers. While the fragment is visible, a 10-second Timer, pull refresh
 * and EventBus messages call refreshVehicleInfo, which reads the Vehicle row for the session VIN
 * and pushes the values to the views and as sticky events. The trip and park cards weigh a local
 * database record, read on a pool thread and handed back through uiHandler, against the latest
 * server record, and save what they show to SecurePrefs. The car photo flow is a chain of request
 * codes: permission (3 or 4), then camera or gallery (161 or 160), then crop (162), save and
 * upload.
 */
package com.torberel.sc.avacar.ui.mainhome;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.bean.Location;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.connectivity.upload.LastParkUploader;
import com.torberel.sc.avacar.connectivity.helper.VehicleMaintenanceData;
import com.torberel.sc.avacar.holders.EmptyPlaceholder;
import com.torberel.sc.avacar.holders.IndexedPayload;
import com.torberel.sc.avacar.holders.LabelBox;
import com.torberel.sc.avacar.holders.StringBox;
import com.torberel.sc.avacar.holders.TextBox;
import com.torberel.sc.avacar.holders.ValueBox;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.req.ReqVin;
import com.torberel.sc.avacar.net.entity.resp.RespLastPark;
import com.torberel.sc.avacar.net.entity.resp.RespLastTrip;
import com.torberel.sc.avacar.net.entity.resp.RespMyDealers;
import com.torberel.sc.avacar.net.entity.social.SocialResp;
import com.torberel.sc.avacar.social.presenter.SocialPresenter;
import com.torberel.sc.avacar.social.presenter.impl.SocialPresenterImpl;
import com.torberel.sc.avacar.table.greendao.model.LastPark;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.ui.base.BaseFragment;
import com.torberel.sc.avacar.ui.prefs.ConfigStore;
import com.torberel.sc.avacar.ui.li.windcloudlist.activity.WindAndCloudListActivity;
import com.torberel.sc.avacar.ui.linkdevice.LinkCheckActivity;
import com.torberel.sc.avacar.ui.mine.SocialListener;
import com.torberel.sc.avacar.ui.mainservice.DealerCollectUtils;
import com.torberel.sc.avacar.ui.mainservice.MyDealerActivity;
import com.torberel.sc.avacar.ui.mainservice.MyDealerActivityDefaulu;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.util.CarModelHelper;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.DialogUtil;
import com.torberel.sc.avacar.util.FileManager;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.ManufacturerHelper;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.PhotoUtils;
import com.torberel.sc.avacar.util.ScreenUtils;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.views.SuperSwipeRefreshLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements three callbacks: view clicks, AMap geocode results (only reverse geocoding is used)
 * and SocialListener for the ranking card. View updates from the timer, pool threads and EventBus
 * are routed through uiHandler so they reach the views on the handler's thread.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, SocialListener {
    private static final String TAG = "HOME_FRAG";

    private TextView detailBind;
    private RelativeLayout userCarLayout;
    private ImageView defCarPhoto, bluetoothIcon, userCarPhoto, carPhotoBackground, carBackground, lastParkImage, lastTripImage,windImage, dealerImage;
    private TextView oilText, mileageText, oilRankingText, serviceCycleText, tripTimeText, tripMileageText, parkPlaceText, parkTimeText, windRankText, dealerNameText, dealerAddressText;
    private LinearLayout windNullLayout, tripNullLayout, dealerNullLayout, parkNullLayout, parkDataLayout, tripDataLayout, dealerDataLayout, windDataLayout;
    private View lastParkLayout, lastTripLayout, windLayout, dealerLayout;
    private TextView bindText;
    /**
     * True while SessionStore has no PIN; set in setUserVisibleHint and onResume, and read by
     * onClick to send tv_detail_bind either to LinkCheckActivity or to CarInfoActivity.
     */
    private boolean unbound = true;
    private SocialPresenter dataPresenter = new SocialPresenterImpl(this);
    /**
     * Ranking type passed as the "type" extra to WindAndCloudListActivity; starts at "1" and is
     * replaced by any non-empty type delivered to onSocialInfoLoaded.
     */
    private String windType = "1";
    /**
     * Counts the 2-second location checks done by waitForLocationAndFetch; both outcomes of
     * fetchDealers reset it to 0, and fetchCurrentDealer only restarts the wait when it is 0.
     */
    private int locationRetries;
    MainShowActivity mainActivity = null;
    private AnimationDrawable bluetoothAnimation;
    /**
     * One-shot flag, so the manufacturer permission dialogs appear at most once per fragment
     * instance after the location wait gives up.
     */
    private boolean locationPending = true;
    /**
     * With the test locationRetries > maxLocationRetries + 1, the wait gives up once the counter
     * reaches 7, on the eighth delayed check, about 16 seconds after the first call.
     */
    private final int maxLocationRetries = 5;
    private SuperSwipeRefreshLayout refreshLayout;
    /**
     * Consecutive dealer request failures. Each failure below 5 starts another round through
     * fetchCurrentDealer, so the fifth failure in a row ends the retries, and any successful reply
     * resets the count.
     */
    private int dealerFailCount = 0;
    /**
     * Bound to the looper of the thread that builds the fragment; carries delayed location checks,
     * the pull-refresh delay, database results and view updates posted from other threads.
     * onDestroy empties its queue.
     */
    private Handler uiHandler = new HomeHandler(this);
    /**
     * Static nested class holding only a weak reference, so queued messages do not keep the
     * fragment alive, and messages that arrive after it is collected are dropped. what 1 carries a
     * LastPark for showLastPark, what 2 a TripData for showLastTrip.
     */
    private static class HomeHandler extends Handler {
        private final java.lang.ref.WeakReference<HomeFragment> fragmentRef;
        HomeHandler(HomeFragment fragment) {
            fragmentRef = new java.lang.ref.WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            HomeFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (msg.what == 1) {
                    // The instanceof-or-null test guards the cast; a null obj means the local
                    // database had no record, and it is still passed on so the server result alone
                    // decides.
                    if (msg.obj instanceof LastPark || msg.obj == null) {
                        fragment.showLastPark((LastPark) msg.obj);
                    }
                } else if (msg.what == 2) {
                    if (msg.obj instanceof TripData || msg.obj == null) {
                        fragment.showLastTrip((TripData) msg.obj);
                    }
                }
            }
        }
    }

    private View headerView;
    private TextView headerHintText;
    private TextView headerHintTime;
    private ProgressBar headerProgress;
    private ImageView headerArrow;
    private String setDefaultText;
    private String cameraText;
    private String albumText;
    private File carPhotoFile;
    private File cropPhotoFile;
    /**
     * Entries of the car photo sheet, rebuilt by updateDialogItems each time showCarPhoto runs;
     * showPhotoPicker identifies a tapped entry by comparing its text with cameraText, albumText
     * and setDefaultText.
     */
    private List<com.dou361.dialogui.bean.TieBean> dialogItems = new ArrayList<>();
    /**
     * photoUri points at cropPhotoFile and is the crop output read back on request 162;
     * cropPhotoUri points at carPhotoFile and is the camera output that request 161 crops.
     */
    private Uri photoUri, cropPhotoUri;
    private GeocodeSearch geocodeSearch;
    /**
     * dealer shown on the home card.
     */
    private RespMyDealers.DataBean myDealer;
    /**
     * refresh homepage timer.
     */
    private Timer refreshTimer;
    /**
     * Raw vehicle values from the last refreshVehicleInfo, or VehicleMaintenanceData.INVALID_VALUE
     * after resetVehicleValues; fuel, odometer and voltage keep a negative reading as read, while
     * serviceMileage holds the value already clamped to 0.
     */
    private double fuelLevel = VehicleMaintenanceData.INVALID_VALUE;
    private double serviceMileage = VehicleMaintenanceData.INVALID_VALUE;
    private double odometerValue = VehicleMaintenanceData.INVALID_VALUE;
    private double batteryVoltage = VehicleMaintenanceData.INVALID_VALUE;
    /**
     * Period of the refresh Timer: 10 * 1000 = 10,000 ms.
     */
    private final long refreshInterval = 10 * 1000;
    /**
     * Text last shown on the four value cards; refreshServiceCycleText shows serviceCycleValue and
     * shows "--" in place of a blank value.
     */
    private String serviceCycleValue = "";
    private String oilValue = "";
    private String mileageValue = "";
    private String oilRankingValue = "";
    /**
     * Receives adapter state broadcasts once registerBluetoothReceiver has run; only the settled
     * STATE_ON and STATE_OFF states update the icon, and the transitional states are only logged.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action returns here, which also keeps the string switch below
            // from receiving null.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Defaults to 0 when the extra is missing, a value that matches none of the
                    // cases.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON:
                            updateBluetoothIcon(true);
                            Logger.trace("BLE TAG", "STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            updateBluetoothIcon(false);
                            Logger.trace("BLET AG", "STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Logger.trace("BLE TAG", "TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Logger.trace("BLE TAG", "STATE_TURNING_OFF");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public HomeFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cameraText = getString(R.string.avacar_personal_go_camera);
        albumText = getString(R.string.avacar_personal_go_pic_lib);
        setDefaultText = getString(R.string.avacar_personal_set_default);

        // Guarded because EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bindViews();
        restoreCachedData();
        geocodeSearch = new GeocodeSearch(getActivity());
        geocodeSearch.setOnGeocodeSearchListener(this);
        bindClickListeners();
        checkBluetoothState();
        registerBluetoothReceiver();
        loadCarPhoto();
        waitForLocationAndFetch();
        initHeaderView();
        requestLocationPermission();
        userVisible = true;
    }
    /**
     * Builds the custom pull-to-refresh header and its listener; the hint time shows when the
     * header was built or last refreshed, formatted as month-day hour:minute.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.vw_header, null);
        refreshLayout.setHeaderView(headerView);
        headerHintText =  headerView.findViewById(R.id.header_hint_text);
        headerHintTime = headerView.findViewById(R.id.header_hint_time);
        headerProgress =  headerView.findViewById(R.id.header_progressbar);
        headerArrow =  headerView.findViewById(R.id.header_arrow);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        headerHintTime.setText(sdf.format(new Date()));

        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                headerHintText.setText(R.string.app_refresh_now);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                // The spinner is held for 1000 ms before the header resets; only then is the
                // network checked, and refreshData runs only when a network is available.
                uiHandler.postDelayed(() -> {
                    refreshLayout.setRefreshing(false);
                    headerProgress.setVisibility(View.GONE);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
                    headerHintTime.setText(sdf2.format(new Date()));
                    if (!NetworkUtil.getInstance().isNetworkAvailable(MyApplication.getAppContext())) {
                        ToastUtils.showToast(getString(R.string.please_open_net));
                    } else {
                        refreshData();
                    }
                }, 1000);
            }
            @Override
            public void onPullDistance(int distance) {}
            @Override
            public void onPullStateChanged(boolean pulling) {
                headerHintText.setText(pulling ? R.string.app_release_to_refresh : R.string.app_pull_down_to_refresh);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(pulling ? 180 : 0);
            }
        });
    }
    /**
     * A pull refresh re-reads only the vehicle values; the trip, park, dealer and ranking cards
     * are not reloaded here.
     */
    private void refreshData() {
        refreshVehicleInfo();
    }
    private void loadCarPhoto() {
        showCarPhoto(SessionStore.getVehicleImg());
    }
    /**
     * Returns without touching views when there is no activity or the fragment is not added, since
     * refreshVehicleInfo posts this call through uiHandler and it may run later.
     */
    private void refreshServiceCycleText() {
        if (activity == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        serviceCycleText.setText(serviceCycleValue);
        // A blank value, as set when no PIN is stored or after resetVehicleValues, is shown as
        // "--".
        if (Utils2.isEmpty(serviceCycleText.getText().toString().trim())) {
            serviceCycleText.setText("--");
        }
    }
    /**
     * An empty URL shows the stock image for the car model of the session VIN and offers two sheet
     * entries; a URL switches to the user photo layout at once and offers the third, reset entry.
     * If loading fails the method calls itself with an empty URL and falls back to the stock
     * image.
     */
    private void showCarPhoto(final String url) {
        if (TextUtils.isEmpty(url)) {
            int resId = CarModelHelper.getCarImage(SessionStore.getVin());
            defCarPhoto.setImageResource(resId);
            userCarLayout.setVisibility(View.GONE);
            defCarPhoto.setVisibility(View.VISIBLE);
            updateDialogItems(false);
        } else {
            ImageLoader.load(userCarPhoto, url, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadSuccess() {
                }
                @Override
                public void onLoadFailed() {
                    showCarPhoto("");
                }
            });
            userCarLayout.setVisibility(View.VISIBLE);
            defCarPhoto.setVisibility(View.GONE);
            updateDialogItems(true);
        }
    }
    /**
     * Clears before adding, so repeated calls never duplicate entries; withDefault adds the third
     * entry, which resets the photo on the server.
     */
    private void updateDialogItems(boolean withDefault) {
        if (!withDefault) {
            dialogItems.clear();
            dialogItems.add(new com.dou361.dialogui.bean.TieBean(cameraText));
            dialogItems.add(new com.dou361.dialogui.bean.TieBean(albumText));
        } else {
            dialogItems.clear();
            dialogItems.add(new com.dou361.dialogui.bean.TieBean(cameraText));
            dialogItems.add(new com.dou361.dialogui.bean.TieBean(albumText));
            dialogItems.add(new com.dou361.dialogui.bean.TieBean(setDefaultText));
        }
    }

    /**
     * Polls the shared Location singleton every 2000 ms until both coordinates are non-zero, then
     * calls fetchDealers; a zero longitude or latitude counts as no fix.
     */
    private void waitForLocationAndFetch() {
        Logger.debug(TAG, "getMyServiceDealerMsg");
        double long0 = Location.getInstance().getmLongitude();
        double lat0 = Location.getInstance().getmLatitude();
        if (long0 == 0 || lat0 == 0) {
            uiHandler.postDelayed(() -> {
                // Trace: the first check runs with count 0, and each check up to count 6 schedules
                // another and then increments; the check that sees count 7 gives up and, once
                // only, offers the manufacturer location permission dialogs.
                if (locationRetries > maxLocationRetries + 1) {
                    if (locationPending) {
                        locationPending = false;
                        showXiaomiPermissionDialog();
                        showOppoPermissionDialog();
                    }
                } else {
                    waitForLocationAndFetch();
                    locationRetries++;
                }
            }, 2000);
        } else {
            fetchDealers();
        }
    }
    /**
     * Requests dealers near the current coordinates on an IO thread and handles the reply on the
     * main thread. On success the first dealer with a non-empty name is saved as JSON under
     * "myDealer_v2"; the card is then filled from DealerCollectUtils.loadCollectedDealer, not
     * straight from the reply.
     */
    private void fetchDealers() {
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .getMyDealers(String.valueOf(Location.getInstance().getmLongitude()), String.valueOf(Location.getInstance().getmLatitude()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    locationRetries = 0;
                    dealerFailCount = 0;
                    // A failed or empty reply leaves the saved dealer untouched, but the card is
                    // still refreshed below.
                    if (resp.isSuccess() && resp.data != null && resp.data.size() > 0) {
                        for (RespMyDealers.DataBean dealer : resp.data) {
                            if (!TextUtils.isEmpty(dealer.name)) {
                                String dataBeanJson = new com.google.gson.Gson().toJson(dealer);
                                SecurePrefs.putSecureString(MyApplication.getAppContext(), "myDealer_v2", dataBeanJson);
                                break;
                            }
                        }
                    }
                    DealerCollectUtils.loadCollectedDealer(respMyDealersDataBean -> {
                        myDealer = respMyDealersDataBean;
                        updateDealerCard();
                    });
                }, e1 -> {
                    // On error the location counter is cleared, so fetchCurrentDealer, when no
                    // dealer is known, starts a new location wait and with it another dealer
                    // request; the fifth consecutive failure ends this loop.
                    locationRetries = 0;
                    dealerFailCount++;
                    if (dealerFailCount < 5) {
                        fetchCurrentDealer();
                    }
                });
    }
    /**
     * Shows the locally known dealer; if there is none and locationRetries is 0, it starts a
     * location wait that ends in fetchDealers. Called from onResume and after dealer request
     * failures.
     */
    private void fetchCurrentDealer() {
        DealerCollectUtils.loadCollectedDealer(respMyDealersDataBean -> {
            myDealer = respMyDealersDataBean;
            updateDealerCard();
            if (myDealer == null && locationRetries == 0) {
                waitForLocationAndFetch();
            }
        });
    }
    /**
     * Synchronized on the class object, so callers holding this lock run one at a time. Without a
     * dealer or without a VIN the empty layout is shown; name and address are trimmed before
     * display.
     */
    private void updateDealerCard() {
        synchronized (HomeFragment.class) {
            if (myDealer == null || SessionStore.getVin().isEmpty()) {
                dealerDataLayout.setVisibility(View.GONE);
                dealerNullLayout.setVisibility(View.VISIBLE);
            } else {
                dealerDataLayout.setVisibility(View.VISIBLE);
                dealerNullLayout.setVisibility(View.GONE);
                dealerNameText.setText(myDealer.name.trim());
                dealerAddressText.setText(myDealer.address.trim());
            }
        }
    }
    /**
     * BluetoothAdapter.getDefaultAdapter returns null on devices without Bluetooth; the resulting
     * exception is caught and the icon is updated with enable still false.
     */
    private void checkBluetoothState() {
        boolean enable = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            enable = adapter.isEnabled();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        updateBluetoothIcon(enable);
    }
    /**
     * Looks up every view used later and sizes the four cards and the car background from the
     * screen size; it must run before any method that writes to these views.
     */
    private void bindViews() {
        refreshLayout = (SuperSwipeRefreshLayout)rootView.findViewById(R.id.refushLayout);
        bluetoothIcon = rootView.findViewById(R.id.iv_bt_icon);
        carPhotoBackground = rootView.findViewById(R.id.userCarPhotoBac);
        userCarLayout =  rootView.findViewById(R.id.userCarLayout);
        userCarPhoto =  rootView.findViewById(R.id.userCarPhoto);
        defCarPhoto =  rootView.findViewById(R.id.defCarPhoto);
        carBackground =  rootView.findViewById(R.id.home_carbg);
        // section display
        parkNullLayout =  rootView.findViewById(R.id.layout_park_null);
        parkDataLayout =  rootView.findViewById(R.id.layout_park_data);
        tripNullLayout =  rootView.findViewById(R.id.layout_trip_null);
        tripDataLayout =  rootView.findViewById(R.id.layout_trip_data);
        dealerNameText =  rootView.findViewById(R.id.home_dealer_name);
        dealerAddressText =  rootView.findViewById(R.id.home_dealer_address);
        // section empty
        windNullLayout =  rootView.findViewById(R.id.layout_wc_null);
        dealerNullLayout =  rootView.findViewById(R.id.layout_dealer_null);
        // section not empty
        windDataLayout =  rootView.findViewById(R.id.layout_wc_data);
        dealerDataLayout =  rootView.findViewById(R.id.layout_dealer_data);
        // bind texts
        windRankText =  rootView.findViewById(R.id.home_wc_rank);
        oilText =  rootView.findViewById(R.id.home_oil);
        mileageText =  rootView.findViewById(R.id.home_mileage);
        serviceCycleText =  rootView.findViewById(R.id.home_servicecycle);
        oilRankingText =  rootView.findViewById(R.id.home_oilranking);
        tripTimeText =  rootView.findViewById(R.id.home_trip_time);
        tripMileageText =  rootView.findViewById(R.id.home_trip_mileage);
        parkPlaceText =  rootView.findViewById(R.id.home_park_place);
        parkTimeText =  rootView.findViewById(R.id.home_park_time);

        bindText = rootView.findViewById(R.id.tv_detail_bind);
        lastTripLayout =  rootView.findViewById(R.id.layout_tolasttrip);
        lastParkLayout = rootView.findViewById(R.id.layout_tolastpark);
        windLayout = rootView.findViewById(R.id.layout_towind);
        dealerLayout = rootView.findViewById(R.id.layout_toMyDealer);

        // set default images
        defCarPhoto.setVisibility(View.VISIBLE);
        userCarLayout.setVisibility(View.GONE);

        lastTripImage = (ImageView) rootView.findViewById(R.id.im_last_trip);
        lastParkImage = (ImageView) rootView.findViewById(R.id.im_last_park);
        windImage = (ImageView) rootView.findViewById(R.id.im_to_wind);
        dealerImage = (ImageView) rootView.findViewById(R.id.im_to_dealer);

        loadStaticImages();

        int[] screenWH = ScreenUtils.getScreenSize(getActivity());

        // Each card's height is screenWH[0] / 2.13, truncated to int; for a value of 1080 this
        // gives 507 pixels.
        int btnHeight =  (int) (screenWH[0] / 2.13);

        RelativeLayout.LayoutParams tripLayoutParams = (RelativeLayout.LayoutParams) lastTripLayout.getLayoutParams();
        RelativeLayout.LayoutParams parkLayoutParams = (RelativeLayout.LayoutParams) lastParkLayout.getLayoutParams();
        RelativeLayout.LayoutParams windLayoutParams = (RelativeLayout.LayoutParams) windLayout.getLayoutParams();
        RelativeLayout.LayoutParams dealerLayoutParams =(RelativeLayout.LayoutParams) dealerLayout.getLayoutParams();
        RelativeLayout.LayoutParams carBackgroundParams = ( RelativeLayout.LayoutParams) carBackground.getLayoutParams();

        tripLayoutParams.height = btnHeight;
        parkLayoutParams.height = btnHeight;
        windLayoutParams.height = btnHeight;
        dealerLayoutParams.height = btnHeight;
        // Integer arithmetic: 1080 * 11 / 36 = 330 pixels for the car background; multiplying
        // first keeps the precision that dividing first would lose.
        carBackgroundParams.height = (screenWH[0]*11)/36;
        lastTripLayout.setLayoutParams(tripLayoutParams);
        lastParkLayout.setLayoutParams(parkLayoutParams);
        windLayout.setLayoutParams(windLayoutParams);
        dealerLayout.setLayoutParams(dealerLayoutParams);
        carBackground.setLayoutParams(carBackgroundParams);

        lastTripLayout.postInvalidate();
        lastParkLayout.postInvalidate();
        windLayout.postInvalidate();
        dealerLayout.postInvalidate();
        carBackground.postInvalidate();

    }
    /**
     * Sets the six fixed background images through ImageLoader.
     */
    private void loadStaticImages() {
        ImageLoader.load(carPhotoBackground, R.mipmap.avacar_home_car_bound);
        ImageLoader.load(carBackground, R.mipmap.home_carbg);
        ImageLoader.load(lastTripImage, R.mipmap.home_lasttripbg);
        ImageLoader.load(lastParkImage, R.mipmap.home_lastparkbg);
        ImageLoader.load(windImage, R.mipmap.home_wc_bg);
        ImageLoader.load(dealerImage, R.mipmap.home_dealer_bg);
    }
    /**
     * Fills the trip and park cards from values that showLastTrip, showTripUi, showLastPark,
     * showParkUi and onRegeocodeSearched saved to SecurePrefs, so the cards show the last known
     * data before any request returns. An empty saved value leaves the layout's own text in place.
     */
    private void restoreCachedData() {
        if (!TextUtils.isEmpty(SecurePrefs.getSecureString(context, "LastParkPlace"))) {
            parkPlaceText.setText(SecurePrefs.getSecureString(context, "LastParkPlace"));
        }
        if (!TextUtils.isEmpty(SecurePrefs.getSecureString(context, "LastParkTime"))) {
            parkTimeText.setText(SecurePrefs.getSecureString(context, "LastParkTime"));
        }
        if (!TextUtils.isEmpty(SecurePrefs.getSecureString(context, "TripDuration"))) {
            tripTimeText.setText(SecurePrefs.getSecureString(context, "TripDuration"));
        }
        if (!TextUtils.isEmpty(SecurePrefs.getSecureString(context, "TripMileage"))) {
            tripMileageText.setText(SecurePrefs.getSecureString(context, "TripMileage"));
        }
        // setTripEmptyState also forces the empty layout by itself when there is no VIN, so with a
        // VIN the data layout is shown here.
        setTripEmptyState(SessionStore.getVin().isEmpty());
    }
    private void bindClickListeners() {
        lastTripLayout.setOnClickListener(this);
        lastParkLayout.setOnClickListener(this);
        windLayout.setOnClickListener(this);
        userCarPhoto.setOnClickListener(this);
        defCarPhoto.setOnClickListener(this);
        dealerLayout.setOnClickListener(this);
        bindText.setOnClickListener(this);
    }
    /**
     * Registered on context here and unregistered in onDestroy; the two calls must stay paired.
     */
    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothStateReceiver, filter);
    }
    /**
     * Whether this fragment is the visible page; onResume only reloads while it is true.
     */
    private boolean userVisible;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (bindText == null) {
            return;
        }
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (Utils2.isEmpty(SessionStore.getPin())) {
                unbound = true;
                bindText.setText(R.string.link_device);
                oilText.setText("--");
                mileageText.setText("--");
                serviceCycleValue = "";
                refreshServiceCycleText();
                oilRankingText.setText("--");
                // Sticky posts, so subscribers that register later still receive the placeholder
                // for each of the four box types.
                EventBus.getDefault().postSticky(new LabelBox("--"));
                EventBus.getDefault().postSticky(new TextBox("--"));
                EventBus.getDefault().postSticky(new StringBox("--"));
                EventBus.getDefault().postSticky(new ValueBox("--"));
            } else {
                unbound = false;
                bindText.setText(R.string.car_info);
                refreshVehicleInfo();
            }

            startRefreshTimer();
            loadLastTripFromDb();
            loadLastParkFromDb();
        } else {
            stopRefreshTimer();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
                ToastUtils.showToast(getString(R.string.please_open_net));
            }
            String jumpToHome = SecurePrefs.getSecureString(context, "jumpTo");
            Logger.trace("HomeFragmentJumpTo", jumpToHome);

            if (Utils2.isEmpty(SessionStore.getPin())) {
                // Without a PIN the cached values and raw readings are cleared, the value cards
                // show "--" and the ranking card shows its empty layout.
                resetVehicleValues();
                unbound = true;
                bindText.setText(R.string.link_device);
                oilText.setText("--");
                mileageText.setText("--");
                serviceCycleValue = "";
                refreshServiceCycleText();
                oilRankingText.setText("--");

                windNullLayout.setVisibility(View.VISIBLE);
                windDataLayout.setVisibility(View.INVISIBLE);
            } else {
                unbound = false;
                bindText.setText(R.string.car_info);
            }
            dataPresenter.loadSocialData();
            loadLastTripFromDb();
            loadLastParkFromDb();
            fetchCurrentDealer();
            loadCarPhoto();
            startRefreshTimer();
        }
    }

    @Override
    public void onPause() {
        // Stops the timer so no refresh runs while paused; onResume or setUserVisibleHint starts
        // it again.
        super.onPause();
        stopRefreshTimer();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userCarPhoto:
            case R.id.defCarPhoto:
                showPhotoPicker();
                break;
            case R.id.tv_detail_bind:
                if (unbound) {
                    startActivity(new Intent(getActivity(), LinkCheckActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), CarInfoActivity.class));
                }
                break;
            case R.id.layout_tolasttrip:
                if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
                    ToastUtils.showToast(getString(R.string.please_open_net));
                }
                if (TextUtils.isEmpty(SessionStore.getPin())) {
                    ToastUtils.showToast(getString(R.string.link_obd_first));
                    startActivity(new Intent(getActivity(), LinkCheckActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LastTripActivityNew2.class));
                }
                break;
            case R.id.layout_tolastpark:
                if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
                    ToastUtils.showToast(getString(R.string.please_open_net));
                }
                if (TextUtils.isEmpty(SessionStore.getPin())) {
                    ToastUtils.showToast(getString(R.string.link_obd_first));
                    startActivity(new Intent(getActivity(), LinkCheckActivity.class));
                } else {
                    // Passes the last park values as string extras, as saved by showLastPark or
                    // showParkUi; any of them may be empty.
                    String lastParkPlace = SecurePrefs.getSecureString(context, "LastParkPlace");
                    String LastParkTimeSec = SecurePrefs.getSecureString(context, "LastParkTimeSec");
                    String LastCarLat = SecurePrefs.getSecureString(context, "LastCarLat");
                    String LastCarLng = SecurePrefs.getSecureString(context, "LastCarLng");
                    Intent intent = new Intent(context, LastParkActivity.class);
                    intent.putExtra("LastParkPlace", lastParkPlace);
                    intent.putExtra("LastParkTimeSec", LastParkTimeSec);
                    intent.putExtra("LastCarLat", LastCarLat);
                    intent.putExtra("LastCarLng", LastCarLng);
                    startActivity(intent);
                }
                break;
            case R.id.layout_towind:
                if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
                    ToastUtils.showToast(getString(R.string.please_open_net));
                }
                openWindAndCloud();
                // Records, under key_main_numupdata_show_time, when the ranking list was last
                // opened.
                ConfigStore.setString("key_main_numupdata_show_time", DateFormatUtil.formatDateCn(System.currentTimeMillis()));
                break;
            case R.id.layout_toMyDealer:
                if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
                    ToastUtils.showToast(getString(R.string.please_open_net));
                }
                if (TextUtils.isEmpty(SessionStore.getPin())) {
                    ToastUtils.showToast(getString(R.string.link_obd_first));
                    startActivity(new Intent(getActivity(), LinkCheckActivity.class));
                } else {
                    openMyDealer();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:// request camera permission result.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted.
                    if (isSdCardMounted()) {
                        cropPhotoUri = Uri.fromFile(carPhotoFile);
                        if (android.os.Build.VERSION.SDK_INT >= 24) {
                            cropPhotoUri = FileProvider.getUriForFile(context
                                    , getActivity().getPackageName() + ".fileprovider", carPhotoFile);
                        }
                        PhotoUtils.takePicture(this, cropPhotoUri, 161);
                    } else {
                        ToastUtils.showToast(getString(R.string.phone_no_sd));
                    }
                } else {
                    // permission denied.
                    ToastUtils.showToast(getString(R.string.please_allow_open_camera));
                }
                break;
            case 4:// request access storage permission result.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted.
                    PhotoUtils.openPic(this, 160);
                } else {
                    // permission denied.
                    ToastUtils.showToast(getString(R.string.please_allow_deal_sd));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests camera and storage read together under code 3 when either one is missing; otherwise
     * it starts the camera directly with request code 161, writing into carPhotoFile. Without
     * mounted storage this direct branch does nothing.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(rootView.getContext(), android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(rootView.getContext() ,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
            }
            this.requestPermissions(new String[]{android.Manifest.permission.CAMERA
                            , android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    3);
        } else {
            if (isSdCardMounted()) {
                cropPhotoUri = Uri.fromFile(carPhotoFile);
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    cropPhotoUri = FileProvider.getUriForFile(context, getActivity().getPackageName() + ".fileprovider", carPhotoFile);
                }
                PhotoUtils.takePicture(this, cropPhotoUri, 161);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 160:// pick photo form photo gallery.
                    if (isSdCardMounted()) {
                        photoUri = Uri.fromFile(cropPhotoFile);
                        if (data.getData() != null) {
                            // A gallery result without a data URI is dropped without a message.
                            PhotoUtils.cropImageUri(this, data.getData(), photoUri, 1, 1, 480, 480, 162);
                        }
                    } else {
                        ToastUtils.showToast("设备没有SD卡！");
                    }
                    break;
                case 161:// take photo.
                    photoUri = Uri.fromFile(cropPhotoFile);
                    // Crops the camera output at cropPhotoUri (carPhotoFile) into photoUri
                    // (cropPhotoFile).
                    PhotoUtils.cropImageUri(this, cropPhotoUri, photoUri, 1, 1, 480, 480, 162);
                    break;
                case 162:// crop photo finished.
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(photoUri, context);
                    if (bitmap != null) {
                        saveCroppedBitmap(bitmap);
                        // This is the same crop_car.jpg path that showPhotoPicker gave
                        // cropPhotoFile, so the upload sends the bytes saveCroppedBitmap has just
                        // written.
                        uploadCarPhoto(new File(android.os.Environment.
                                        getExternalStorageDirectory().getPath() + File.separator
                                        + getString(R.string.app_name) + File.separator + "crop_car.jpg"),
                                SessionStore.getVin(), bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the host's loading indicator when the host is a MainShowActivity, posts the file to
     * the vehicle image endpoint and, on a successful CommonResp, stores the returned data as the
     * vehicle image and reloads the photo. Parse errors and transport failures both end in the
     * failure toast, and the indicator is dismissed on either path.
     */
    private void uploadCarPhoto(final File file, String vin, final Bitmap bitmap) {
        try {
            // A host that is not a MainShowActivity throws ClassCastException, which is caught;
            // mainActivity then keeps its previous value.
            mainActivity = (MainShowActivity) getActivity();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // A missing file ends here with a toast, before any loading indicator is shown.
        if (!file.exists()) {
            ToastUtils.showToast(getString(R.string.file_not_exit));
            return;
        }
        if (mainActivity != null) {
            mainActivity.showLoading();
        }
        FileManager.uploadFile(file, ApiUrls.getBaseUrl() + "api/v1/avacar-vehicle/uploadVehicleImg", new FileManager.UploadCallback() {
            @Override
            public void onSuccess(String response) {
                if (mainActivity != null) {
                    mainActivity.dismissLoading();
                }
                try {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    CommonResp resp = gson.fromJson(response, CommonResp.class);

                    if (resp != null && resp.isSuccess()) {
                        // The returned data becomes the vehicle image and reaches showCarPhoto,
                        // through loadCarPhoto, as the URL to load.
                        String imageName = resp.getData();
                        SessionStore.setVehicleImg(imageName);
                        loadCarPhoto();
                        ToastUtils.showToast(getString(R.string.change_car_pic_success));
                    } else {
                        ToastUtils.showToast(getString(R.string.change_car_pic_failed));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    ToastUtils.showToast(getString(R.string.change_car_pic_failed));
                }
            }
            @Override
            public void onFailure(String error) {
                if (mainActivity != null) {
                    mainActivity.dismissLoading();
                }
                ToastUtils.showToast(getString(R.string.change_car_pic_failed));
            }
        });
    }
    /**
     * save the cropped bitmap.
     */
    private void saveCroppedBitmap(Bitmap bitmap) {
        // Overwrites cropPhotoFile with the bitmap as JPEG at quality 20 of 100; failures are only
        // printed, and the finally block closes the stream on every path.
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(cropPhotoFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Checks whether external storage is mounted.
     */
    public static boolean isSdCardMounted() {
        // Compares with MEDIA_MOUNTED, meaning readable and writable; read-only media counts as
        // not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Asks for storage read under code 4 when it is missing, otherwise opens the gallery with
     * request code 160.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(rootView.getContext() ,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
        } else {
            PhotoUtils.openPic(this, 160);
        }
    }

    /**
     * Sets both working files in a folder named after the app on external storage, car.jpg for the
     * camera output and crop_car.jpg for the crop, creating them if absent, then opens a bottom
     * sheet built from dialogItems.
     */
    private void showPhotoPicker() {
        carPhotoFile = new File(android.os.Environment.
                getExternalStorageDirectory().getPath() + File.separator
                + getString(R.string.app_name) + File.separator + "car.jpg");
        if (!carPhotoFile.exists()) {
            try {
                carPhotoFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        cropPhotoFile = new File(android.os.Environment.
                getExternalStorageDirectory().getPath() + File.separator
                + getString(R.string.app_name) + File.separator + "crop_car.jpg");
        if (!cropPhotoFile.exists()) {
            try {
                cropPhotoFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // show switch dialog.
        com.dou361.dialogui.DialogUIUtils.showSheet(getContext(), dialogItems, getString(R.string.cancle), Gravity.BOTTOM, true, true, new com.dou361.dialogui.listener.DialogUIItemListener() {
            @Override
            public void onItemClick(CharSequence text, int position) {
                if (cameraText.equals(text)) {
                    requestCameraPermission();

                } else if (albumText.equals(text)) {
                    requestStoragePermission();
                } else if (setDefaultText.equals(text)) {
                    // The reset entry asks the server to clear the photo; only a data value of
                    // "true" counts as done, after which the stored image is cleared and the stock
                    // model image returns.
                    RetrofitClient.getInstance().createService(ServiceApi.class).uploadVehicleImage()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(resp -> {
                                if (resp != null && "true".equals(resp.getData())) {
                                    SessionStore.setVehicleImg("");
                                    showCarPhoto("");
                                } else {
                                    ToastUtils.showToast(getString(R.string.deal_failed));
                                }
                            }, e1 -> ToastUtils.showToast(getString(R.string.deal_failed)));
                }
            }
            @Override
            public void onBottomBtnClick() {
            }
        }).show().getWindow().setWindowAnimations(R.style.anim_dialog_bottom_in_out);
    }

    /**
     * Reads the user's latest local trip on the AsyncTask pool and hands it, possibly null, to
     * uiHandler as message 2, which leads to showLastTrip.
     */
    public void loadLastTripFromDb() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                TripData tripData = MyDBUtil.getInstance().queryLastTripData(SessionStore.getUserId());
                uiHandler.obtainMessage(2, tripData).sendToTarget();
            }
        });
    }
    /**
     * Fetches the most recent server trips with the arguments "0", "0", "1", "10" and decides
     * whether the card shows the server trip, the local trip or the empty state; what it shows is
     * saved to SecurePrefs for restoreCachedData.
     */
    private void showLastTrip(TripData localTrip) {
        RetrofitClient.getInstance().createService(ServiceApi.class).getLastTrips("0", "0", "1", "10")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    Logger.debug(TAG, "obtainLastTripInfo " + resp.isSuccess() + " " + resp.getData());
                    if (resp.isSuccess()) {
                        if (resp.getData() != null && resp.getData().size() > 0) {
                            RespLastTrip.DataBean dataBean = null;
                            // Picks the first trip whose end time is not before its start; if none
                            // qualifies, dataBean stays at the last element and the test below
                            // treats it as unfinished.
                            for (int i = 0; i < resp.getData().size(); i++) {
                                dataBean = resp.getData().get(i);
                                long startTime = Long.parseLong(dataBean.getStartTime());
                                long endTime = Long.parseLong(dataBean.getEndTime());

                                if (endTime >= startTime) break;
                            }
                            double sMillis = Long.parseLong(dataBean.getStartTime());
                            double eMillis = Long.parseLong(dataBean.getEndTime());
                            // The local trip wins when it is meaningful (mileage at least 0.5 and
                            // duration at least 1) and either the server trip is unfinished or the
                            // local trip started after the server trip and ends after its own
                            // start.
                            if (localTrip != null && localTrip.getTripMileage() >= 0.5 && localTrip.getTripDuration() >= 1
                                    && (eMillis < sMillis
                                    || (localTrip.getStartTime() > sMillis && localTrip.getEndTime() > localTrip.getStartTime()))) {
                                showTripUi(localTrip);
                            } else {
                                // An unfinished server trip with no usable local trip clears the
                                // cached trip and shows "--"; the return leaves the layout
                                // visibility as it was.
                                if (eMillis < sMillis) {
                                    SecurePrefs.putSecureString(context, "TripOilWear", "");
                                    SecurePrefs.putSecureString(context, "TripMileage", "");
                                    SecurePrefs.putSecureString(context, "TripDuration", "");
                                    tripTimeText.setText("--");
                                    tripMileageText.setText("--");
                                    return;
                                }
                                double mile0;
                                // Duration in whole minutes: 5,400,000 ms is 90.0 minutes and
                                // gives "1h30min"; 2,700,000 ms gives 45 and "45min".
                                int minutes = (int) Math.round(Utils2.roundDouble((eMillis - sMillis) / 1000.0 / 60.0, 1));
                                String duration;
                                if (minutes / 60 > 0) {
                                    duration = minutes / 60 + "h" + minutes % 60 + "min";
                                    tripTimeText.setText(duration);
                                } else {
                                    duration = minutes + "min";
                                    tripTimeText.setText(duration);
                                }
                                double mile = Double.parseDouble(dataBean.getMileage());
                                // Below 100 the mileage is shown with one decimal, from 100 up as
                                // a whole number; the cached TripMileage stores (int) mile0, e.g.
                                // "12" for 12.3.
                                if (mile < 100) {
                                    mile0 = Utils2.roundDouble(mile, 1);
                                    tripMileageText.setText(mile0 + "");
                                } else {
                                    mile0 = Utils2.roundDouble(mile, 0);
                                    tripMileageText.setText(String.valueOf((int) mile0));
                                }
                                setTripEmptyState(false);
                                SecurePrefs.putSecureString(context, "TripOilWear", dataBean.getAvgFuel());
                                SecurePrefs.putSecureString(context, "TripMileage", String.valueOf((int) mile0));
                                SecurePrefs.putSecureString(context, "TripDuration", duration);
                            }
                        } else {
                            // With no server trips, a local trip of at least 0.5 mileage is shown;
                            // otherwise the cache is cleared and the empty layout shown.
                            if (localTrip == null || localTrip.getTripMileage() < 0.5) {
                                SecurePrefs.putSecureString(context, "TripOilWear", "");
                                SecurePrefs.putSecureString(context, "TripMileage", "");
                                SecurePrefs.putSecureString(context, "TripDuration", "");
                                setTripEmptyState(true);
                            } else {
                                showTripUi(localTrip);
                            }
                        }
                    } else {
                        ResponseErrorHandler.handleErrorCode(resp.getErrorCode());
                    }

                }, e1 -> {
                    // On a request error the local trip is used if meaningful; otherwise the empty
                    // layout appears only when a cached value is missing, so restored values stay
                    // visible offline.
                    e1.printStackTrace();
                    Logger.debug(TAG, "obtainLastTripInfo Exception" + e1);
                    if (localTrip == null || localTrip.getTripMileage() < 0.5) {
                        if (TextUtils.isEmpty(SecurePrefs.getSecureString(context, "TripMileage"))
                                || TextUtils.isEmpty(SecurePrefs.getSecureString(context, "TripDuration"))) {
                            setTripEmptyState(true);
                        }
                    } else {
                        showTripUi(localTrip);
                    }
                    NetworkErrorHandler.handleNetworkError(e1);
                });
    }
    /**
     * Only runs while the dongle socket is not connected. On the pool thread it reconciles the
     * stored LastPark with the last position of the latest trip, then posts the result as message
     * 1 for showLastPark; with the socket connected no message is sent.
     */
    public void loadLastParkFromDb() {
        if (!DongleConnector.INSTANCE.isSocketConnected()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    LastPark localPark = MyDBUtil.getInstance().getLastParkByUserId(SessionStore.getUserId());
                    TripData localTrip = MyDBUtil.getInstance().queryLastTripData(SessionStore.getUserId());
                    LatLngMsg localLatLng = null;
                    if (localTrip != null) {
                        localLatLng = MyDBUtil.getInstance().queryLastLatLngMsg(localTrip.getTripId());
                    }
                    // No stored park: one is built from the last position, when both a trip and a
                    // position exist, with upload flag 0; otherwise null is posted.
                    if (localPark == null) {
                        if (localTrip != null && localLatLng != null) {
                            localPark = new LastPark();

                            localPark.setUserId(SessionStore.getUserId());
                            localPark.setLat(localLatLng.getLat());
                            localPark.setLon(localLatLng.getLng());

                            long lastTime = localLatLng.getTime();
                            // A position time of 0 or less is replaced by the trip's end time.
                            localPark.setStopTime(lastTime > 0 ? lastTime : localTrip.getEndTime());
                            localPark.setUploadFlag(0);

                            MyDBUtil.getInstance().insertOrReplace(localPark);
                        }
                    } else {
                        long lastTime = localPark.getStopTime();
                        if (localTrip != null && localLatLng != null) {
                            long endtime = localLatLng.getTime();
                            if (endtime <= 0) {
                                endtime = localTrip.getEndTime();
                            }
                            // Only a strictly later stop time replaces the stored park, so reading
                            // the same position again writes nothing.
                            if (endtime > lastTime) {
                                localPark.setLat(localLatLng.getLat());
                                localPark.setLon(localLatLng.getLng());
                                localPark.setStopTime(endtime);
                                localPark.setUploadFlag(0);

                                MyDBUtil.getInstance().insertOrReplace(localPark);
                            }
                        }
                    }

                    uiHandler.obtainMessage(1, localPark).sendToTarget();
                }
            });
        }
    }
    /**
     * Compares the local park with the server's; the local one is shown only when its stop time is
     * strictly later. Otherwise the server coordinates and stop time are cached and shown, and the
     * address follows later through reverseGeocode and onRegeocodeSearched.
     */
    private void showLastPark(LastPark localPark) {
        RetrofitClient.getInstance().createService(ServiceApi.class).getLastPark()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        RespLastPark.DataBean dataBean = resp.getData();
                        if (dataBean != null) {
                            String lat = dataBean.getLat();
                            String lon = dataBean.getLon();
                            long stopTime = Long.parseLong(dataBean.getStopTime());

                            if (localPark != null && localPark.getStopTime() > stopTime) {
                                showParkUi(localPark);
                            } else {
                                setParkEmptyState(false);
                                SecurePrefs.putSecureString(context, "LastCarLat", lat);
                                SecurePrefs.putSecureString(context, "LastCarLng", lon);
                                // The server sends coordinates as strings; they are parsed to
                                // doubles for the geocoder query.
                                LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(lat),
                                        Double.valueOf(lon));
                                reverseGeocode(latLonPoint);
                                parkTimeText.setText(DateFormatUtil.formatDateMinute(stopTime));
                                SecurePrefs.putSecureString(context, "LastParkTime", DateFormatUtil.formatDateMinute(stopTime));
                                SecurePrefs.putSecureString(context, "LastParkTimeSec", String.valueOf(stopTime));
                            }
                        } else {
                            // No server park: the local one is shown if present, else every cached
                            // park key is cleared and the empty layout shown.
                            if (localPark != null) {
                                showParkUi(localPark);
                            } else {
                                SecurePrefs.putSecureString(context, "LastParkPlace", "");
                                SecurePrefs.putSecureString(context, "LastParkTime", "");
                                SecurePrefs.putSecureString(context, "LastCarLat", "");
                                SecurePrefs.putSecureString(context, "LastCarLng", "");
                                SecurePrefs.putSecureString(context, "LastParkTimeSec", "");
                                setParkEmptyState(true);
                            }
                        }
                    } else {
                        ResponseErrorHandler.handleErrorCode(resp.getErrorCode());
                    }

                }, e1 -> {
                    e1.printStackTrace();
                    // On a request error the local park is shown if present; otherwise the empty
                    // layout appears only when the cached place or time is missing.
                    if (localPark != null) {
                        showParkUi(localPark);
                    } else {
                        if (TextUtils.isEmpty(SecurePrefs.getSecureString(context, "LastParkPlace"))
                                || TextUtils.isEmpty(SecurePrefs.getSecureString(context, "LastParkTime"))) {
                            setParkEmptyState(true);
                        }
                    }

                    NetworkErrorHandler.handleNetworkError(e1);
                });
    }

    /**
     * No VIN forces the empty layout whatever state says; the hidden layout is INVISIBLE, so it
     * keeps its space.
     */
    private void setTripEmptyState(boolean state) {
        if (state || SessionStore.getVin().isEmpty()) {
            tripNullLayout.setVisibility(View.VISIBLE);
            tripDataLayout.setVisibility(View.INVISIBLE);
        } else {
            tripNullLayout.setVisibility(View.INVISIBLE);
            tripDataLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same rule as setTripEmptyState, applied to the park card.
     */
    private void setParkEmptyState(boolean state) {
        if (state || SessionStore.getVin().isEmpty()) {
            parkNullLayout.setVisibility(View.VISIBLE);
            parkDataLayout.setVisibility(View.INVISIBLE);
        } else {
            parkNullLayout.setVisibility(View.INVISIBLE);
            parkDataLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Asks the geocoder for the address near the point with radius 200 and AMAP coordinates; the
     * answer arrives in onRegeocodeSearched.
     */
    public void reverseGeocode(LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                SecurePrefs.putSecureString(context, "LastParkPlace", result.getRegeocodeAddress().getFormatAddress());
                parkPlaceText.setText(result.getRegeocodeAddress().getFormatAddress());
                EventBus.getDefault().post(new EmptyPlaceholder());
            }
        }
    }
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {}
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        context.unregisterReceiver(bluetoothStateReceiver);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Chooses the icon from the dongle socket connection alone: connected maps to case 2 and the
     * avacar_connect_with image, not connected to case 0 and blue_con4. A running animation is
     * stopped before the image changes.
     */
    protected void updateBluetoothIcon(boolean state) {
        int deviceState = DongleConnector.INSTANCE.isSocketConnected() ? 2 : 0;
        switch (deviceState) {
            case 0:
                if (bluetoothAnimation != null && bluetoothAnimation.isRunning()) {
                    bluetoothAnimation.stop();
                }
                bluetoothIcon.setImageResource(R.drawable.blue_con4);
                break;
            case 1:
                bluetoothIcon.setImageResource(R.drawable.blue_connection);
                bluetoothAnimation = (AnimationDrawable) bluetoothIcon.getDrawable();
                bluetoothAnimation.start();
                break;
            case 2:
                if (bluetoothAnimation != null && bluetoothAnimation.isRunning()) {
                    bluetoothAnimation.stop();
                }
                bluetoothIcon.setImageResource(R.mipmap.avacar_connect_with);
                break;
            default:
                break;
        }
    }
    @Subscribe
    public void onEvent(IndexedPayload payload) {
        Logger.info(TAG, "receive OBD MessageEvent it");
        switch (payload.first) {
            case 1:// ble connection state changed.
                updateBluetoothStatus(payload);
                break;
            case 2:// obd value updated.
                refreshVehicleInfo();
                break;
            case 3:
                showTripUi(payload.extra);
                break;
            case 4:
                showParkUi(payload.extra);
                break;
            case 5:// vin updated.
                if (payload.extra != null) {
                    uploadVin(payload.extra.toString());
                }
                break;
            default:
                refreshVehicleInfo();
                break;
        }
    }

    /**
     * Runs on uiHandler. Status 1 shows blue_con4 and clears the cached values; 2 starts the
     * blue_connection animation; 3 shows bluetooth_connect, asks for notification access and
     * reloads the photo; 4 shows blue_con3; any other value falls back to blue_con4.
     */
    private void updateBluetoothStatus(IndexedPayload payload) {
        uiHandler.post(() -> {
            switch (payload.second) {
                case 1:
                    if (bluetoothAnimation != null && bluetoothAnimation.isRunning()) {
                        bluetoothAnimation.stop();
                    }
                    bluetoothIcon.setImageResource(R.drawable.blue_con4);
                    resetVehicleValues();
                    break;
                case 2:
                    bluetoothIcon.setImageResource(R.drawable.blue_connection);
                    // The drawable just set must be an AnimationDrawable for this cast; the
                    // reference is kept so later states can stop it.
                    bluetoothAnimation = (AnimationDrawable) bluetoothIcon.getDrawable();
                    bluetoothAnimation.start();
                    break;
                case 3:
                    if (bluetoothAnimation != null && bluetoothAnimation.isRunning()) {
                        bluetoothAnimation.stop();
                    }
                    bluetoothIcon.setImageResource(R.mipmap.bluetooth_connect);
                    requestNotificationPermission();
                    loadCarPhoto();
                    break;
                case 4:
                    if (bluetoothAnimation != null && bluetoothAnimation.isRunning()) {
                        bluetoothAnimation.stop();
                    }
                    bluetoothIcon.setImageResource(R.drawable.blue_con3);
                    break;
                default:
                    if (bluetoothAnimation != null && bluetoothAnimation.isRunning()) {
                        bluetoothAnimation.stop();
                    }
                    bluetoothIcon.setImageResource(R.drawable.blue_con4);
                    break;
            }
        });
    }
    /**
     * Sends a non-empty VIN to the server; the reply matters only on failure, where the error code
     * or network error goes to the shared handlers.
     */
    private void uploadVin(String vin) {
        if (!TextUtils.isEmpty(vin)) {
            RetrofitClient.getInstance().createService(ServiceApi.class).updateVin(new ReqVin(vin))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(resp -> {
                                Logger.debug("UPDATE_VIN", "errorcode: " + resp.getErrorCode() + " msg: " + resp.getErrorDesc());
                                if (!resp.isSuccess()) {
                                    ResponseErrorHandler.handleErrorCode(resp.getErrorCode());
                                }
                            }, e1 -> {
                                e1.printStackTrace();
                                NetworkErrorHandler.handleNetworkError(e1);
                            }
                    );
        }
    }
    /**
     * When notifications are disabled for the app, a confirm dialog offers to open the app's
     * details page in system settings.
     */
    private void requestNotificationPermission() {
        if (!NotificationManagerCompat.from(MyApplication.instance).areNotificationsEnabled()) {
            DialogUtil.showConfirmDialog(getActivity(), "", MyApplication.instance.getString(R.string.avacar_allow_notification), true,
                    () -> {
                        final Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", MyApplication.instance.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    });
        }
    }
    /**
     * Called by the timer, pull refresh, EventBus and visibility callbacks. Without a PIN it only
     * clears the service cycle text; with one, and once views are bound, it reads the Vehicle row
     * for the session VIN on uiHandler and updates four values. No row leaves the cards unchanged.
     */
    private void refreshVehicleInfo() {
        if (Utils2.isEmpty(SessionStore.getPin())) {
            serviceCycleValue = "";
            uiHandler.post(() -> refreshServiceCycleText());
        } else {
            if (bindText != null) {
                uiHandler.post(() -> {
                    {
                        Vehicle vehicle = MyDBUtil.getInstance().getVehicleByVin(SessionStore.getVin());

                        if (vehicle != null) {
                            double obdOil = vehicle.getFuelValue();
                            // For each value a negative reading first posts a "--" sticky event,
                            // the raw value is kept in its field, and the shown value is clamped
                            // at 0; fuel 37.8 shows "37", while -1 shows "0".
                            if (obdOil < 0) {
                                EventBus.getDefault().postSticky(new LabelBox("--"));
                            }
                            fuelLevel = obdOil;
                            obdOil = obdOil < 0 ? 0 : obdOil;
                            oilValue = String.valueOf((int) obdOil);
                            oilText.setText(oilValue);
                            com.torberel.sc.avacar.ui.log.Logger.error("首页卡片数据更新curOil："+oilValue);
                            EventBus.getDefault().postSticky(new LabelBox(oilValue));
                            oilText.invalidate();

                            double odometer = vehicle.getOdometer();
                            if (odometer < 0) {
                                EventBus.getDefault().postSticky(new ValueBox("--"));
                            }
                            odometerValue = odometer;
                            odometer = odometer < 0 ? 0 : odometer;
                            mileageValue = String.valueOf((int) odometer);
                            mileageText.setText(mileageValue);
                            com.torberel.sc.avacar.ui.log.Logger.error("首页卡片数据更新curMileage："+mileageValue);
                            mileageText.invalidate();
                            EventBus.getDefault().postSticky(new ValueBox(mileageValue));

                            double voltage = vehicle.getVoltage();
                            if (voltage < 0) {
                                EventBus.getDefault().postSticky(new StringBox("--"));
                            }
                            batteryVoltage = voltage;
                            voltage = voltage < 0 ? 0 : voltage;
                            // Voltage is shown unrounded through String.valueOf, e.g. 12.6 shows
                            // "12.6".
                            oilRankingValue = String.valueOf(voltage);
                            oilRankingText.setText(oilRankingValue);
                            com.torberel.sc.avacar.ui.log.Logger.error("首页卡片数据更新curOilRanking："+oilRankingValue);
                            oilRankingText.invalidate();
                            EventBus.getDefault().postSticky(new StringBox(oilRankingValue));

                            double nextServiceMileage = vehicle.getNextServiceMileage();
                            if (nextServiceMileage < 0) {
                                EventBus.getDefault().postSticky(new TextBox("--"));
                            }
                            nextServiceMileage = nextServiceMileage < 0 ? 0 : nextServiceMileage;
                            serviceMileage = nextServiceMileage;
                            // Formatted by Utils2.formatNumber and also saved as ServiceCycle in
                            // SecurePrefs.
                            serviceCycleValue = Utils2.formatNumber(nextServiceMileage);
                            serviceCycleText.setText(serviceCycleValue);
                            com.torberel.sc.avacar.ui.log.Logger.error("首页卡片数据更新curServiceCycle："+serviceCycleValue);
                            serviceCycleText.invalidate();
                            EventBus.getDefault().postSticky(new TextBox(serviceCycleValue));

                            SecurePrefs.putSecureString(getActivity(), "ServiceCycle", Utils2.formatNumber(nextServiceMileage));
                            Logger.debug(TAG, "updateUI OBD: " + obdOil + " nextServiceMileage: " + nextServiceMileage + " odometer: " + odometer + " battery: " + voltage);
                            refreshServiceCycleText();
                        }
                    }
                });
            }
        }
    }
    /**
     * Acts only on TripData, from EventBus code 3 or the local fallback in showLastTrip; anything
     * else is ignored. Formats duration and mileage as showLastTrip does, shows the data layout
     * and caches the values, all on uiHandler.
     */
    private void showTripUi(Object data) {
        if (data instanceof TripData) {
            TripData trip = (TripData) data;
            if (tripDataLayout != null) {
                Logger.debug(TAG, "endlat: " + trip.getEndLat() + " endlon: " + trip.getEndLon() + " mileage: " + trip.getTripMileage());
                uiHandler.post(() -> {
                    Logger.debug(TAG, "updateTripUI before SAVE LAST_PART ");
                    double sMillis = trip.getStartTime();
                    double eMillis = trip.getEndTime();
                    int minutes = (int) Math.round(Utils2.roundDouble(((eMillis - sMillis) / 1000.0 / 60.0), 1));
                    String duration;
                    if (minutes / 60 > 0) {
                        duration = minutes / 60 + "h" + minutes % 60 + "min";
                        // Reduces minutes to the remainder after duration is built; it only
                        // changes the log line below.
                        minutes %= 60;
                        tripTimeText.setText(duration);
                    } else {
                        duration = minutes + "min";
                        tripTimeText.setText(duration);
                    }
                    double mile0;
                    if (trip.getTripMileage() < 100) {
                        mile0 = Utils2.roundDouble(trip.getTripMileage(), 1);
                        tripMileageText.setText(mile0 + "");
                    } else {
                        mile0 = Utils2.roundDouble(trip.getTripMileage(), 0);
                        tripMileageText.setText(String.valueOf((int) mile0));
                    }
                    setTripEmptyState(false);
                    Logger.debug(TAG, "SAVE LAST_TRIP " + mile0 + " " + minutes + " " + eMillis);
                    SecurePrefs.putSecureString(context, "TripOilWear", String.valueOf(trip.getFuelConsumption()));
                    SecurePrefs.putSecureString(context, "TripMileage", String.valueOf((int) mile0));
                    SecurePrefs.putSecureString(context, "TripDuration", duration);
                });
            }
        }
    }
    /**
     * Acts only on LastPark. The view and cache update is posted to uiHandler, while the address
     * lookup and the last-park upload start at once on the calling thread; the place text comes
     * later from onRegeocodeSearched.
     */
    private void showParkUi(Object data) {
        if (data instanceof LastPark) {
            LastPark park = (LastPark) data;
            Logger.debug(TAG, "endlat: " + park.getLat() + " endlon: " + park.getLon());
            uiHandler.post(() -> {
                long endTime = park.getStopTime();
                setParkEmptyState(false);
                parkTimeText.setText(DateFormatUtil.formatDateMinute(endTime));
                SecurePrefs.putSecureString(context, "LastCarLat", String.valueOf(park.getLat()));
                SecurePrefs.putSecureString(context, "LastCarLng", String.valueOf(park.getLon()));
                SecurePrefs.putSecureString(context, "LastParkTime", DateFormatUtil.formatDateMinute(endTime));
                SecurePrefs.putSecureString(context, "LastParkTimeSec", String.valueOf(endTime));
            });
            reverseGeocode(new LatLonPoint(park.getLat(), park.getLon()));
            LastParkUploader.instance.uploadLastPark();
        }
    }
    /**
     * Returns the raw readings to the INVALID_VALUE sentinel and clears the display strings; no
     * view is touched here.
     */
    private void resetVehicleValues() {
        fuelLevel = VehicleMaintenanceData.INVALID_VALUE;
        serviceMileage = VehicleMaintenanceData.INVALID_VALUE;
        odometerValue = VehicleMaintenanceData.INVALID_VALUE;
        batteryVoltage = VehicleMaintenanceData.INVALID_VALUE;
        serviceCycleValue = "";
        oilValue = "";
        mileageValue = "";
        oilRankingValue = "";
    }
    /**
     * Cancels any existing timer first, so at most one runs; the new one calls refreshVehicleInfo
     * at once (delay 0) and then every 10,000 ms on the Timer's own thread.
     */
    private void startRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshVehicleInfo();
            }
        }, 0, refreshInterval);
    }
    /**
     * Cancels and drops the timer; does nothing when none exists.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
    /**
     * Without a PIN the user is sent to LinkCheckActivity; otherwise the list opens with the
     * current windType.
     */
    private void openWindAndCloud() {
        if (Utils2.isEmpty(SessionStore.getPin())) {
            ToastUtils.showToast(getString(R.string.please_binddevice));
            startActivity(new Intent(context, LinkCheckActivity.class));
        } else {
            Intent intent = new Intent(context, WindAndCloudListActivity.class);
            intent.putExtra("type", windType);
            startActivity(intent);
        }
    }
    /**
     * Only a dealer marked collect opens MyDealerActivity, with the dealer attached and
     * itemClickIn false; no dealer or an uncollected one opens MyDealerActivityDefaulu.
     */
    private void openMyDealer() {
        if (myDealer == null) {
            Intent intent = new Intent(context, MyDealerActivityDefaulu.class);
            startActivity(intent);
        } else if (myDealer.collect) {
            Intent intent = new Intent(context, MyDealerActivity.class);
            intent.putExtra("itemClickIn", false);
            intent.putExtra("dealerObjectItem", myDealer);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, MyDealerActivityDefaulu.class);
            startActivity(intent);
        }
    }
    @Override
    public void onSuccess(BaseResp resp) {
        ResponseErrorHandler.handleErrorCode(resp.getErrorCode());
    }
    @Override
    public void onFailure(Throwable e1) {
        NetworkErrorHandler.handleNetworkError(e1);
    }
    @Override
    public void onSocialInfoLoaded(SocialResp socialResp) {
        if (socialResp == null || socialResp.getData() == null || TextUtils.isEmpty(socialResp.getData().getTopNum())
                || "0".equals(socialResp.getData().getTopNum()) || SessionStore.getVin().isEmpty()) {
                windNullLayout.setVisibility(View.VISIBLE);
                windDataLayout.setVisibility(View.INVISIBLE);
        } else {
            windNullLayout.setVisibility(View.INVISIBLE);
            windDataLayout.setVisibility(View.VISIBLE);
            String rank = "";
            SocialResp.SoialData data = socialResp.getData();
            if (data != null) {
                if (!TextUtils.isEmpty(data.getType())) {
                    // A non-empty type from the server replaces windType for the next
                    // openWindAndCloud.
                    windType = data.getType();
                }
                String rankStr = data.getTopNum();
                int rankValue = TextUtils.isEmpty(rankStr) ? 0 : Integer.parseInt(rankStr);
                rank = rankValue > 1000 ? "1000+" : String.valueOf(rankValue);
            }
            windRankText.setText(rank);
        }
    }
    /**
     * Shown only for one device manufacturer and only while attached; the positive button opens
     * that manufacturer's permission editor for this package, and a failure to start it is caught
     * and printed.
     */
    private void showXiaomiPermissionDialog() {

        if (ManufacturerHelper.getManufacturer().equalsIgnoreCase("xiaomi")) {
            if (activity != null ) {
                if (!isAdded()) {
                    return;
                }
                com.dou361.dialogui.DialogUIUtils.showMdAlert(activity, getString(R.string.avacar_link_shenyin_dialog_title), getString(R.string.avacar_link_dialog_location_msg),
                        new com.dou361.dialogui.listener.DialogUIListener() {
                            @Override
                            public void onPositive() {
                                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                ComponentName componentName = new ComponentName("com.miui.securitycenter",
                                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                intent.setComponent(componentName);
                                intent.putExtra("extra_pkgname", context.getPackageName());
                                try {
                                    startActivity(intent);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            @Override
                            public void onNegative() {
                            }
                        }).show();
            }
        }
    }
    /**
     * Same dialog for a second manufacturer, whose positive button opens its permission manager in
     * a new task; a failure to start it is caught and printed.
     */
    private void showOppoPermissionDialog() {
        if (ManufacturerHelper.getManufacturer().equalsIgnoreCase("oppo")) {
            com.dou361.dialogui.DialogUIUtils.showMdAlert(activity, getString(R.string.avacar_link_shenyin_dialog_title), getString(R.string.avacar_link_dialog_location_msg_oppo),
                    new com.dou361.dialogui.listener.DialogUIListener() {
                        @Override
                        public void onPositive() {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ComponentName componentName = ComponentName.unflattenFromString("com.color.safecenter/.permission.PermissionManagerActivity");
                            intent.setComponent(componentName);
                            try {
                                startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        @Override
                        public void onNegative() {
                        }
                    }).show();
        }
    }
    /**
     * Requests coarse location under code 1, only on API 23 and above, where runtime permission
     * requests exist; the result reaches onRequestPermissionsResult, whose default branch ignores
     * it.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            if (Build.VERSION.SDK_INT >= 23) {
                this.requestPermissions(
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
        }
    }
}
