/*
 * Runs the service tab: a pull-to-refresh screen that shows the nearest dealer, up to three rescue
 * centres, next-service mileage and time, and live vehicle fault codes. A location client reports
 * a fix, and the first successful fix starts loadNearestDealer and loadRescueDealers, whose
 * Retrofit/RxJava results fill the dealer and rescue views on the main thread. Two broadcast
 * receivers follow GPS and network state and call setGpsEnabled and setNetworkConnected, which
 * pick masks and placeholders using the shared dealerReady, rescueReady and locationResolved
 * flags. While the tab is resumed, a Timer posts refreshUdsFaults every refreshInterval ms to
 * merge the UDS fault map into the adapter's list, and EventBus events refresh the maintenance
 * figures. initViews must run before onResume, because it creates the location client and binds
 * every view the callbacks touch.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.adapter.FaultListAdapter;
import com.torberel.sc.avacar.bean.Location;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.connectivity.helper.DeviceFaultHelper;
import com.torberel.sc.avacar.connectivity.helper.VehicleMaintenanceData;
import com.torberel.sc.avacar.connectivity.uds.UdsDataManager;
import com.torberel.sc.avacar.holders.IndexedPayload;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.FaultEntity;
import com.torberel.sc.avacar.net.entity.resp.DealerDataBean;
import com.torberel.sc.avacar.net.entity.resp.RespQueryFaultCode;
import com.torberel.sc.avacar.ui.base.BaseFragment;
import com.torberel.sc.avacar.ui.linkdevice.LinkCheckActivity;
import com.torberel.sc.avacar.util.ImageLoader;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.LocationState;
import com.torberel.sc.avacar.util.NavigationUtil;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.ScreenUtils;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.util.CarModelHelper;
import com.torberel.sc.avacar.views.CustomListView;
import com.torberel.sc.avacar.views.NaviChooseDialog;
import com.torberel.sc.avacar.views.SuperSwipeRefreshLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 服务页面
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private final String tag = "ServiceFragment";
    /**
     * Static, so it is shared with any other class that reads it. networkReceiver sets it to true
     * on a Wi-Fi network and to false on a mobile network, and leaves it unchanged for any other
     * network type or when there is no network.
     */
    public static boolean wifiConnected = false;
    /**
     * 界面公用数据
     */
    private RelativeLayout serviceLayout;
    private ImageView noticeIcon;
    private SuperSwipeRefreshLayout refreshLayout;
    private LinearLayout helpMaskLayout;
    private View careLayout;
    private View careRelative;
    private LinearLayout repairMaskLayout;
    private FrameLayout dealerLayout;
    private FrameLayout dealerHelpLayout;
    private LinearLayout help1Layout;
    private LinearLayout help2Layout;
    private LinearLayout help3Layout;
    private LinearLayout moreDealerHelpLayout;
    private LinearLayout noExceptionLayout;
    private LinearLayout noDealerLayout;
    private LinearLayout noHelpLayout;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    /**
     * 车况体检渲染数据
     */
    private CustomListView faultListView;
    private FaultListAdapter faultAdapter;
    private TextView exceptionIcon;
    /*
    保养提醒渲染数据
     */
    private TextView nextServiceTime;
    private TextView nextServiceMileage;

    /**
     * 查看更多故障信息文本
     */
    private TextView moreMsgText;
    /**
     * 更多救援中心按钮
     */
    private TextView moreHelpText;
    /**
     * 救援中心1数据
     */
    private TextView help1Name;
    private TextView help1Distance;
    private TextView help1Phone;
    /**
     * 救援中心2数据
     */
    private TextView help2Name;
    private TextView help2Distance;
    private TextView help2Phone;
    /**
     * 救援中心3数据
     */
    private TextView help3Name;
    private TextView help3Distance;
    private TextView help3Phone;
    /**
     * 常用经销商标识
     */
    private TextView oftenTag;
    /**
     * 经销商
     */
    private TextView dealerName;
    private TextView dealerDistance;
    private TextView dealerPlace;
    private TextView dealerPhone;
    private TextView modeTwoHelpPhone;


    private TextView bookButton;
    private TextView moreButton;
    private View bookContainer;

    private Handler handler = new Handler();
    private boolean moreExpanded = false;
    /**
     * Holds the last fault-code response from resetFlags, whatever its status. The "more faults"
     * click serializes it to JSON for AbnormalActivity, so before any response arrives Gson writes
     * the text "null".
     */
    RespQueryFaultCode faultResponse;
    /**
     * Holds the dealer and rescue requests so onDestroy can dispose them; a reply that comes back
     * after that never reaches the views.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**********************************************************************************
     *                                 定位SDK导入
     **********************************************************************************/
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Becomes true on the first successful fix, so later fixes do not start the dealer requests
     * again. setGpsEnabled sets it back to false when GPS is turned off, so the next fix loads
     * both lists again.
     */
    private boolean locationResolved = false;
    /**
     * Set to true only by a successful reply to loadNearestDealer or loadRescueDealers. Nothing in
     * this class sets them back to false. setGpsEnabled and setNetworkConnected read them to
     * decide which sections still need a mask, a placeholder or a reload.
     */
    private boolean dealerReady = false;
    private boolean rescueReady = false;
    private boolean gpsEnabled = false;
    private boolean networkConnected = false;
    private final int tabNone = 0;
    private final int tabFirst = 1;
    private final int tabSecond = 2;
    private final int tabThird = 3;

    /**
     * Time in ms of the last accepted tap on the dealer-navigation icon. onClick uses it to drop
     * taps that come within 1500 ms.
     */
    long lastClickTime;

    /**
     * Last successful fix. Both stay 0 until the first fix, so callers take "both > 0" to mean a
     * fix exists before they request dealers.
     */
    private double latitude;
    private double longitude;
    /**
     * Coordinates parsed from the dealer reply. While they are below 1, which includes the initial
     * 0 before any dealer has loaded, the navigation tap shows a toast instead of a route chooser.
     */
    private double dealerLat;
    private double dealerLon;
    /**
     * The dealer object from the last successful reply. The booking button passes it as an Intent
     * extra to BookOnlineFirstActivity.
     */
    private DealerDataBean dealerData;
    private int naviMode;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service;
    }

    /********** 监听网络以及GPS状态变化的广播接收器 begin **********/
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        // Listens for location provider changes and passes only the GPS provider's on/off state to
        // setGpsEnabled. A broadcast with an empty action, or a null LocationManager, is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("android.location.PROVIDERS_CHANGED")) {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null) {
                        setGpsEnabled(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                    }
                }
            }
        }
    };
    /**
     * Listens for connectivity broadcasts. Any active network that reports itself available counts
     * as connected. A null network, or one that is not available, counts as disconnected, and
     * setNetworkConnected then updates the sections.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    setNetworkConnected(true);

                    int netType = mNetworkInfo.getType();
                    if (netType == ConnectivityManager.TYPE_WIFI) {
                        // 当前执行wifi
                        Logger.info("NETSTATUE", "当前网络状态为-wifi");
                        wifiConnected = true;
                    } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                        // 当前执行移动网络
                        Logger.info("NETSTATUE", "当前网络状态为-mobile");
                        wifiConnected = false;
                    }
                } else {
                    // 无网络
                    setNetworkConnected(false);
                    Logger.info("NETSTATUE", "无网络连接");

                }
            }
        }
    };
    /********** 监听网络以及GPS状态变化的广播接收器 end **********/

    @Override
    public void onResume() {
        super.onResume();
        // When a fix is already known, both dealer lists are reloaded straight away. The location
        // listener will not do this on its own, because locationResolved stays true after the
        // first fix.
        if (latitude > 0 && longitude > 0) {
            loadNearestDealer(latitude, longitude);
            loadRescueDealers(latitude, longitude);
        }
        // The listener stops location after each success, so it is restarted here to get a fresh
        // fix on every resume. onPause stops it again.
        locationClient.startLocation();
        refreshServiceInfo();
        refreshUdsFaults();
        startPolling();
    }

    /**
     * Stops location updates and the fault Timer, so no background polling runs while the tab is
     * not visible. onResume starts both again.
     */
    @Override
    public void onPause() {
        super.onPause();
        locationClient.stopLocation();
        stopPolling();
    }

    /**
     * Binds views, wires click and pull listeners, starts the progress animations and the
     * fault-code request, registers both receivers and builds the location client. The location
     * client and the network receiver are set up only when a LocationManager is available.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        // EventBus throws if the same subscriber registers twice, so the check keeps a second
        // initViews call on this instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        serviceLayout = rootView.findViewById(R.id.layout_service);
        noticeIcon = rootView.findViewById(R.id.notice);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        // The pull header is inflated on its own and handed to SuperSwipeRefreshLayout. The hint,
        // time, progress and arrow views are taken from it before it is attached, so the pull
        // callbacks can update them.
        final View header = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.vw_header, null);

        headerHintText = (TextView) header.findViewById(R.id.header_hint_text);
        headerTimeText = (TextView) header.findViewById(R.id.header_hint_time);
        headerProgress = (ProgressBar) header.findViewById(R.id.header_progressbar);
        headerArrow = (ImageView) header.findViewById(R.id.header_arrow);

        refreshLayout.setHeaderView(header);
        headerTimeText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                headerHintText.setText("正在刷新");
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                // The reload waits 1000 ms, then repeats what onResume does: dealers only when a
                // fix exists, then maintenance and faults. After that the spinner is stopped and
                // the header time is set to the current minute.
                new Handler().postDelayed(() -> {
                    if (latitude > 0 && longitude > 0) {
                        loadNearestDealer(latitude, longitude);
                        loadRescueDealers(latitude, longitude);
                    }
                    refreshServiceInfo();
                    refreshUdsFaults();
                    refreshLayout.setRefreshing(false);
                    headerProgress.setVisibility(View.GONE);
                    headerTimeText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
                }, 1000);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            // Shows "release to refresh" and turns the arrow 180 degrees once the pull is far
            // enough. Otherwise it shows "pull to refresh" with the arrow at 0.
            @Override
            public void onPullStateChanged(boolean readyToRefresh) {
                headerHintText.setText(readyToRefresh ? "松开刷新" : "下拉刷新");
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(readyToRefresh ? 180 : 0);
            }
        });

        helpMaskLayout = rootView.findViewById(R.id.layout_mask_help);

        careLayout = rootView.findViewById(R.id.ll_care);
        careRelative = rootView.findViewById(R.id.rl_care);
        repairMaskLayout = rootView.findViewById(R.id.layout_mask_repair);
        nextServiceTime = rootView.findViewById(R.id.tv_next_service_time);
        nextServiceMileage = rootView.findViewById(R.id.tv_next_service_mileage);
        dealerLayout = rootView.findViewById(R.id.layout_show_dealer);
        dealerHelpLayout = rootView.findViewById(R.id.layout_show_dealerhelp);
        bookContainer = rootView.findViewById(R.id.v_book_container);
        ImageLoader.load(bookContainer, R.mipmap.service_item_bg_big);

        help1Layout = rootView.findViewById(R.id.layout_dealer_help1);
        help2Layout = rootView.findViewById(R.id.layout_dealer_help2);
        help3Layout = rootView.findViewById(R.id.layout_dealer_help3);
        moreDealerHelpLayout = rootView.findViewById(R.id.layout_more_dealerhelp);
        moreDealerHelpLayout.setOnClickListener(this);// 更多救援面板中的显示更多按钮
        noExceptionLayout = rootView.findViewById(R.id.layout_no_exception);
        noDealerLayout = rootView.findViewById(R.id.layout_no_dealer);
        noHelpLayout = rootView.findViewById(R.id.layout_no_help);
        udsContainer = rootView.findViewById(R.id.v_uds_container);
        exceptionIcon = rootView.findViewById(R.id.tv_exception_icon);

        ((ImageView) rootView.findViewById(R.id.nav_tousualdealer)).setOnClickListener(this);// 经销商导航

        help1Name = (TextView) rootView.findViewById(R.id.dealer_help1_name);
        help1Distance = (TextView) rootView.findViewById(R.id.dealer_help1_distance);
        help1Phone = (TextView) rootView.findViewById(R.id.dealer_help1_phone);
        help2Name = (TextView) rootView.findViewById(R.id.dealer_help2_name);
        help2Distance = (TextView) rootView.findViewById(R.id.dealer_help2_distance);
        help2Phone = (TextView) rootView.findViewById(R.id.dealer_help2_phone);
        help3Name = (TextView) rootView.findViewById(R.id.dealer_help3_name);
        help3Distance = (TextView) rootView.findViewById(R.id.dealer_help3_distance);
        help3Phone = (TextView) rootView.findViewById(R.id.dealer_help3_phone);
        dealerName = (TextView) rootView.findViewById(R.id.dealer_item_name);
        dealerPlace = (TextView) rootView.findViewById(R.id.dealer_item_place);
        oftenTag = (TextView) rootView.findViewById(R.id.dealer_item_times);
        // Each phone field follows the same pattern with its own request code (2421 dealer,
        // 2422–2424 rescue 1–3, 2425 mode-two help). onPermissionsGranted uses that code to find
        // which field's number to dial after the user grants CALL_PHONE.
        help1Phone.setOnClickListener(v -> {
            // An empty field, or one showing the service_no_phone placeholder, does nothing, so
            // only real numbers can start a call.
            if (TextUtils.isEmpty(help1Phone.getText().toString()) || help1Phone.getText().toString().equals(getString(R.string.service_no_phone))) {//显示号码
                return;
            }
            // With CALL_PHONE already granted the user confirms through showCallDialog. Without
            // it, a permission request is sent and the call is placed from onPermissionsGranted.
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
                showCallDialog(help1Phone.getText().toString());
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(getActivity(), getString(R.string.call_permission), 2422, Manifest.permission.CALL_PHONE);
            }
        });
        help2Phone.setOnClickListener(v -> {
            if (TextUtils.isEmpty(help2Phone.getText().toString()) || help2Phone.getText().toString().equals(getString(R.string.service_no_phone))) {//显示号码
                return;
            }
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
                showCallDialog(help2Phone.getText().toString());
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(getActivity(), getString(R.string.call_permission), 2423, Manifest.permission.CALL_PHONE);
            }
        });
        help3Phone.setOnClickListener(v -> {
            if (TextUtils.isEmpty(help3Phone.getText().toString()) || help3Phone.getText().toString().equals(getString(R.string.service_no_phone))) {//显示号码
                return;
            }
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
                showCallDialog(help3Phone.getText().toString());
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(getActivity(), getString(R.string.call_permission), 2424, Manifest.permission.CALL_PHONE);
            }
        });

        dealerPhone = (TextView) rootView.findViewById(R.id.dealer_item_phone);
        dealerPhone.setOnClickListener(v -> {
            if (TextUtils.isEmpty(dealerPhone.getText().toString()) || dealerPhone.getText().toString().equals(getString(R.string.service_no_phone))) {//显示号码
                return;
            }
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
                showCallDialog(dealerPhone.getText().toString());
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(getActivity(), getString(R.string.call_permission), 2421, Manifest.permission.CALL_PHONE);
            }
        });

        modeTwoHelpPhone = (TextView) rootView.findViewById(R.id.tv_mode_two_help);
        modeTwoHelpPhone.setOnClickListener(v -> {
            if (TextUtils.isEmpty(modeTwoHelpPhone.getText().toString()) || modeTwoHelpPhone.getText().toString().equals(getString(R.string.service_no_phone))) {//显示号码
                return;
            }
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
                // Hyphens are removed before the number goes into the dialog and the tel: URI. For
                // example, "400-123-4567" is dialled as "4001234567".
                showCallDialog(modeTwoHelpPhone.getText().toString().replaceAll("-", ""));
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(getActivity(), getString(R.string.call_permission), 2425, Manifest.permission.CALL_PHONE);
            }
        });

        dealerDistance = rootView.findViewById(R.id.dealer_item_distance);
        bookButton = rootView.findViewById(R.id.dealer_item_book);
        moreButton = rootView.findViewById(R.id.dealer_item_more);
        moreMsgText = rootView.findViewById(R.id.tv_moremsg);
        moreMsgText.setOnClickListener(this);// 查看更多故障信息
        moreHelpText = rootView.findViewById(R.id.tv_moredealer_help);
        progressBar1 = rootView.findViewById(R.id.pb1);
        progressBar2 = rootView.findViewById(R.id.pb2);
        // Animates both bars from 0 on a background thread. See animateProgress for the timing.
        startProgressAnimations();


        /**
         * 车况体检渲染 故障信息显示
         */
        faultListView = (CustomListView) rootView.findViewById(R.id.list_view);
        // The adapter owns the fault list. refreshUdsFaults edits that list in place through
        // getFaults and then calls notifyDataSetChanged.
        faultAdapter = new FaultListAdapter(context);
        faultListView.setAdapter(faultAdapter);
        resetFlags();
        // Asks the parent views not to take touch events away from the list, so taps and scrolls
        // on it are not taken over by the refresh layout.
        faultListView.requestDisallowInterceptTouchEvent(true);
        // A tap flips the open flag of the tapped fault and redraws the list, so the same row
        // opens on one tap and closes on the next. The position indexes straight into the
        // adapter's list.
        faultListView.setOnItemClickListener((parent, v, position, id) -> {
            FaultEntity faultEntity = faultAdapter.getFaults().get(position);
            faultEntity.setOpen(!faultEntity.isOpen());
            faultAdapter.notifyDataSetChanged();
        });


        if (!"bind".equals(SecurePrefs.getSecureString(context, "jumpTo"))) {
        }
        // Registered on the activity and removed in onDestroy. GPS changes made while the tab is
        // open reach setGpsEnabled.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.location.PROVIDERS_CHANGED");
        getActivity().registerReceiver(locationReceiver, filter);

        /**********************************************************************************
         *                                 定位SDK初始化
         **********************************************************************************/
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // This runs before setNetworkConnected. networkConnected is still false here, so this
            // call only records gpsEnabled. The mask decision is made a few lines below, when
            // setNetworkConnected sees both states.
            setGpsEnabled(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

            Logger.info(tag, "initData");

            // 注册网络状态变化的广播接收器
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(networkReceiver, mFilter);

            // Sets the starting network state from NetworkUtil instead of waiting for the first
            // connectivity broadcast.
            setNetworkConnected(NetworkUtil.getInstance().isNetworkAvailable(context));

            // initLocation creates locationClient and locationOption. The two lines after it set
            // the high-accuracy mode and apply the option to the client.
            initLocation();
            locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);

            noticeIcon.setOnClickListener(this);
        }

    }

    /**
     * 启动进度条动画
     */
    private void startProgressAnimations() {
        // Each bar stops at one less than its target. For example, 60 sets progress 0 through 59.
        animateProgress(progressBar1, 60);
        animateProgress(progressBar2, 70);
    }

    /**
     * 动画实现进度条
     *
     * @param progressBar 进度条
     * @param num         进度值
     */
    private void animateProgress(final ProgressBar progressBar, final int num) {
        // Sets progress 0 through num-1, one step every 8 ms. For num = 70 that takes about 560 ms
        // plus scheduling time. The thread only sleeps; each setProgress is posted to handler,
        // because views must be changed on the main thread.
        Runnable runnable = () -> {
            for (int i = 0; i < num; i++) {
                try {
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int finalI = i;
                handler.post(() -> progressBar.setProgress(finalI));
            }
        };
        // Runs on AsyncTask's shared thread pool, so the sleeping loop never blocks the main
        // thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    /**
     * Records the GPS state. Masks change only when there is a network; without a network,
     * setNetworkConnected decides the layout.
     */
    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
        if (networkConnected) {
            // GPS on hides both masks right away. The lists themselves reload when the next fix
            // arrives or from setNetworkConnected.
            if (gpsEnabled) {
                helpMaskLayout.setVisibility(View.GONE);
                repairMaskLayout.setVisibility(View.GONE);
            } else {
                // Resetting this flag makes the next successful fix start both dealer requests
                // again after GPS comes back.
                locationResolved = false;

                // GPS off masks only the sections whose data has never loaded. For example, with
                // rescue centres loaded and no dealer, only the repair mask is shown. With both
                // loaded, no mask changes.
                if (!dealerReady && !rescueReady) {
                    helpMaskLayout.setVisibility(View.VISIBLE);
                    repairMaskLayout.setVisibility(View.VISIBLE);
                } else if (!dealerReady && rescueReady) {
                    repairMaskLayout.setVisibility(View.VISIBLE);
                } else if (dealerReady && !rescueReady) {
                    helpMaskLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Records the network state and adjusts the sections. With a network but no GPS, both masks
     * are shown. With a network and GPS, the sections are shown and, when a fix exists, only the
     * lists not yet loaded are requested again.
     */
    public void setNetworkConnected(boolean networkConnected) {

        this.networkConnected = networkConnected;
        if (networkConnected) {
            // Without GPS there is no reliable position to search from, so both dealer sections
            // are masked whatever they already show.
            if (!gpsEnabled) {
                helpMaskLayout.setVisibility(View.VISIBLE);
                repairMaskLayout.setVisibility(View.VISIBLE);
            } else {
                // 有网络且有gps
                if (latitude > 0 && longitude > 0) {
                    // 经销商与救援中心都未获取，则都刷新
                    if (!dealerReady && !rescueReady) {
                        // Neither list has loaded yet, so both are requested. The else branch
                        // below asks again only for the one that failed, to avoid reloading data
                        // already on screen.
                        loadNearestDealer(latitude, longitude);
                        loadRescueDealers(latitude, longitude);
                    } else {
                        // 定位成功但是经销商获取失败，则刷新经销商
                        if (!dealerReady) {
                            loadNearestDealer(latitude, longitude);
                        }
                        // 定位成功但是救援中心获取失败，则刷新救援中心
                        if (!rescueReady) {
                            loadRescueDealers(latitude, longitude);
                        }
                    }
                }
                // These sections are shown even when no fix exists yet; their contents fill in
                // when the location listener's first fix starts the requests.
                faultListView.setVisibility(View.VISIBLE);
                dealerLayout.setVisibility(View.VISIBLE);
                noDealerLayout.setVisibility(View.GONE);
                noHelpLayout.setVisibility(View.GONE);
                help1Layout.setVisibility(View.VISIBLE);
                moreDealerHelpLayout.setVisibility(View.VISIBLE);
                dealerHelpLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // 无网络
            if (!dealerReady && !rescueReady) {
                // Placeholders replace the content only when nothing has ever loaded. If either
                // list loaded earlier, the old data stays visible while offline.
                faultListView.setVisibility(View.GONE);
                noExceptionLayout.setVisibility(View.VISIBLE);
                dealerLayout.setVisibility(View.GONE);
                noDealerLayout.setVisibility(View.VISIBLE);
                noHelpLayout.setVisibility(View.VISIBLE);
                help1Layout.setVisibility(View.GONE);
                help2Layout.setVisibility(View.GONE);
                help3Layout.setVisibility(View.GONE);
                moreDealerHelpLayout.setVisibility(View.GONE);
                dealerHelpLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles four clicks: the rescue-centre expand toggle, the "more faults" link, dealer
     * navigation and the notice icon. Any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_more_dealerhelp:// 更多救援中心按钮
                // Toggles between one row and three rows of rescue centres, switches the link text
                // and turns the arrow to match.
                if (moreExpanded) {
                    moreExpanded = false;

                    // 更多救援中心修改文本
                    moreHelpText.setText(R.string.service_more);

                    help2Layout.setVisibility(View.GONE);
                    help3Layout.setVisibility(View.GONE);
                } else {
                    moreExpanded = true;

                    // 更多救援中心修改文本
                    moreHelpText.setText(R.string.close_show);

                    help2Layout.setVisibility(View.VISIBLE);
                    help3Layout.setVisibility(View.VISIBLE);
                }
                updateMoreHelpArrow(moreExpanded);

                break;

            case R.id.tv_moremsg:// 查看更多故障信息，直接开启activity显示故障文案
                // The fault response is sent as a JSON string. If serialization throws, the empty
                // string is sent instead, so AbnormalActivity always receives a "data" extra.
                String faultString = "";
                Intent intent = new Intent(getActivity(), AbnormalActivity.class);

                try {
                    faultString = new Gson().toJson(faultResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("data", faultString);
                startActivity(intent);
                break;


            case R.id.nav_tousualdealer:// 经销店导航
                // Drops taps within 1500 ms of the last accepted one. Dropped taps do not reset
                // the clock. For example, taps at 0, 1000 and 1600 ms: the second is dropped and
                // the third is accepted.
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    break;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                // Dealer coordinates below 1 mean no usable dealer position, so a toast is shown
                // instead of the chooser.
                if (dealerLat < 1 || dealerLon < 1) {
                    ToastUtils.showToast(getString(R.string.near_dealer_nonavi));
                    return;
                }

                // The chooser reports which app the user picked. Type 0 routes through
                // navigateToDealer and type 1 through openMapNavigation. Any other value does
                // nothing.
                NaviChooseDialog.showNaviChooser(getActivity(), naviMode, type -> {
                    switch (type) {
                        case 0:
                            navigateToDealer(dealerLat, dealerLon);
                            break;
                        case 1:
                            openMapNavigation(dealerLat, dealerLon);
                            break;

                        default:
                            break;

                    }
                });

                break;

            case R.id.notice:

                // The notice type is passed on, but showNoticePopup shows the same popup for any
                // value.
                showNoticePopup(2);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the screen x and y for a popup centred on the anchor. It goes below the anchor when
     * there is room and above it otherwise, with x clamped to the screen.
     */
    private int[] calcPopupPosition(View anchor, View popupContent) {
        int[] position = new int[2];
        int[] anchorPos = new int[2];
        Rect r = new Rect();

        // The visible rect gives the horizontal centre. getLocationOnScreen gives the anchor's
        // top, which decides whether the popup goes above or below.
        anchor.getGlobalVisibleRect(r);
        System.out.println(r);

        anchor.getLocationOnScreen(anchorPos);
        int anchorHeight = anchor.getHeight();

        // 获取屏幕的高和宽
        int[] screenSize = ScreenUtils.getScreenSize(getActivity());
        int screenHeight = screenSize[1];
        int screenWidth = screenSize[0];

        // 测量popup的宽和高
        popupContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The content is measured unconstrained, so these are its natural size before it is placed
        // in the PopupWindow.
        int popHeight = popupContent.getMeasuredHeight();
        int popWidth = popupContent.getMeasuredWidth();

        // True when the space below the anchor is smaller than the popup. For example, screen
        // height 1920, anchor top 1800 and height 60 leave 60 px; a 200 px popup then goes above,
        // at y = 1800 − 200 = 1600.
        boolean onBottom = screenHeight - anchorPos[1] - anchorHeight < popHeight;

        if (onBottom) {
            position[0] = r.left + r.width() / 2 - popWidth / 2;
            position[1] = anchorPos[1] - popHeight;
        } else {
            position[0] = r.left + r.width() / 2 - popWidth / 2;
            position[1] = anchorPos[1] + anchorHeight;
        }
        // Keeps the popup inside the screen width. For example, anchor rect left 900 and width 60
        // with a 400 px popup give x = 900 + 30 − 200 = 730; on a 1080 px screen 730 + 400 exceeds
        // 1080, so x becomes 680.
        if (position[0] < 0) {
            position[0] = 0;
        }
        if (position[0] + popWidth > screenWidth) {
            position[0] = screenWidth - popWidth;
        }

        return position;
    }

    /**
     * Builds a new popup on each call and places it near the notice icon with calcPopupPosition.
     */
    private void showNoticePopup(int noticeType) {


        // A switch with only a default branch, so every noticeType gets the same layout.
        switch (noticeType) {
            default:

                View noticeView = View.inflate(context, R.layout.pop_server_notice, null);
                // The last argument makes the popup focusable. Together with the background
                // drawable set below, this lets a touch outside or the back key dismiss it.
                PopupWindow noticePopWindow = new PopupWindow(noticeView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                noticePopWindow.setTouchable(true);
                noticePopWindow.setBackgroundDrawable(new ColorDrawable());

                // The position comes from the inflated but not yet shown content, so the size
                // measured in calcPopupPosition is its natural size.
                int[] position = calcPopupPosition(noticeIcon, noticeView);
                noticePopWindow.showAtLocation(noticeIcon, Gravity.START | Gravity.TOP, position[0], position[1]);

                break;

        }
    }

    /**
     * Puts the up or down arrow on the right side of the "more rescue centres" text to match the
     * expanded state.
     */
    private void updateMoreHelpArrow(boolean isUp) {
        int resId = isUp ? R.mipmap.service_arrow_up : R.mipmap.service_arrow_down;
        Drawable img = ContextCompat.getDrawable(context, resId);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        moreHelpText.setCompoundDrawables(null, null, img, null);
    }

    /**
     * Cleared when a successful fault-code response with data arrives. The list the screen shows
     * is the adapter's own list from getFaults, not this one.
     */
    List<FaultEntity> faultList = new ArrayList<>();
    private TextView headerTimeText;
    private TextView headerHintText;
    private ProgressBar headerProgress;
    private ImageView headerArrow;

    /**
     * Requests fault-code texts with argument "0" and stores the whole response in faultResponse.
     * A reply that is not successful goes to ResponseErrorHandler, and a transport error goes to
     * NetworkErrorHandler.
     */
    public void resetFlags() {
        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .getFaultCodes("0")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Stored before the success check, so the "more faults" screen receives even
                    // an error body.
                    faultResponse = response;
                    Logger.verbose(tag, "setCarFault accept: " + response.getResultCode() + " resultMessage: " + response.getResultMessage());
                    // 请求成功
                    if (response.isSuccess() && response.getData() != null) {
                        Logger.info("故障", "文案：" + response.toString());
                        List<RespQueryFaultCode.DataBeanX.DataBean> data = response.getData().getData();
                        if (data != null) {
                            faultList.clear();
                            for (RespQueryFaultCode.DataBeanX.DataBean dataBeen : data) {
                            }

                        }
                    } else {
                        ResponseErrorHandler.handleErrorCode(response.getErrorCode());
                    }

                }, e -> {
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                });
    }

    /**
     * Requests the usual or nearest dealer and fills the dealer card. The API takes longitude
     * first, then latitude. Success sets dealerReady even when the reply has no dealer; in that
     * case the card is swapped for the no-dealer placeholder.
     */
    public void loadNearestDealer(double lat, double lon) {

        disposables.add(RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .getOftenDealers(String.valueOf(lon), String.valueOf(lat))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(dealer -> {
                    // A reply that is not successful leaves dealerReady false, so a later network
                    // or GPS change asks again.
                    if (dealer.isSuccess()) {

                        dealerReady = true;
                        if (dealer.getData() != null) {
                            dealerData = dealer.getData();
                            // 常用经销商
                            if (dealer.getData().isOftenSwitch()) {
                                oftenTag.setVisibility(View.VISIBLE);
                            } else {
                                oftenTag.setVisibility(View.GONE);
                            }

                            dealerName.setText(dealer.getData().getName());
                            dealerPlace.setText(dealer.getData().getAddress());
                            if (TextUtils.isEmpty(dealer.getData().getTel())) {
                                dealerPhone.setText(getString(R.string.service_no_phone));
                            } else {
                                dealerPhone.setText(dealer.getData().getTel());
                            }

                            // The distance string is parsed and shown with one decimal. For
                            // example, "3.46" is shown as "3.5". If a parse here throws, RxJava
                            // sends the exception to the error lambda below.
                            dealerDistance.setText(new DecimalFormat("0.0").format(Double.valueOf(dealer.getData().getDistance())));
                            // Stores the dealer's position for the navigation tap. If the reply
                            // carries no coordinates the parse throws, and the fields keep their
                            // earlier values, or 0, which blocks navigation.
                            dealerLat = Double.parseDouble(dealer.getData().getLat());
                            dealerLon = Double.parseDouble(dealer.getData().getLon());

                            // When booking is enabled the button turns blue and opens the booking
                            // flow. When it is disabled the button turns gray.
                            if (dealer.getData().isAppointSwitch()) {
                                bookButton.setTextColor(getResources().getColor(R.color.colorFootBlue));
                                bookButton.setOnClickListener(view -> {
                                    // Booking needs a linked device, shown by a PIN in
                                    // SessionStore. Without one the user sees a toast and is sent
                                    // to LinkCheckActivity instead.
                                    if (TextUtils.isEmpty(SessionStore.getPin())) {
                                        ToastUtils.showToast(getString(R.string.link_obd_first));
                                        startActivity(new Intent(getContext(), LinkCheckActivity.class));
                                    } else {
                                        Intent bookintent = new Intent(getActivity(), BookOnlineFirstActivity.class);
                                        bookintent.putExtra("dealerObjectFirst", dealerData);
                                        startActivity(bookintent);
                                    }
                                });
                            } else {
                                bookButton.setTextColor(getResources().getColor(R.color.nines));
                            }

                            moreButton.setOnClickListener(v -> {
                                startActivity(new Intent(getActivity(), NearDealerActivity.class));
                            });

                        } else {
                            dealerLayout.setVisibility(View.GONE);
                            noDealerLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ResponseErrorHandler.handleErrorCode(dealer.getErrorCode());
                    }

                }, e -> {
                    // Network failures only go to the shared handler. dealerReady stays false, so
                    // setNetworkConnected requests the dealer again when connectivity returns with
                    // a fix.
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                }));
    }

    /**
     * Requests rescue centres near the given point, longitude first, and shows the first one, two
     * or three. An empty list hides the section and shows the no-help placeholder. Rows 2 and 3
     * stay under the expand toggle in onClick.
     */
    public void loadRescueDealers(double lat, double lon) {
        disposables.add(RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .getRescueDealers(String.valueOf(lon), String.valueOf(lat))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(rescue -> {
                    // rescueReady is set only for a successful reply with a non-null list,
                    // including an empty one. A null list goes down the error branch.
                    if (rescue.isSuccess() && rescue.getData() != null) {

                        rescueReady = true;
                        if (rescue.getData().size() == 0) {
                            help1Layout.setVisibility(View.GONE);
                            help2Layout.setVisibility(View.GONE);
                            help3Layout.setVisibility(View.GONE);
                            moreDealerHelpLayout.setVisibility(View.GONE);
                            dealerHelpLayout.setVisibility(View.GONE);
                            noHelpLayout.setVisibility(View.VISIBLE);
                        } else if (rescue.getData().size() == 1) {
                            help1Layout.setVisibility(View.VISIBLE);
                            moreDealerHelpLayout.setVisibility(View.GONE);
                            noHelpLayout.setVisibility(View.GONE);
                            help1Name.setText(rescue.getData().get(0).getName());
                            // Distance gets one decimal plus "km". For example, "12.04" becomes
                            // "12.0km". The phone field shows the service_no_phone placeholder
                            // when the number is empty, which the click handler then ignores.
                            help1Distance.setText(new DecimalFormat("0.0").format(Double.valueOf(rescue.getData().get(0).getDistance())) + "km");
                            help1Phone.setText(rescue.getData().get(0).getTel());
                            if (TextUtils.isEmpty(rescue.getData().get(0).getTel())) {
                                help1Phone.setText(getString(R.string.service_no_phone));
                            } else {
                                help1Phone.setText(rescue.getData().get(0).getTel());
                            }
                        } else if (rescue.getData().size() == 2) {
                            help1Layout.setVisibility(View.VISIBLE);
                            moreDealerHelpLayout.setVisibility(View.VISIBLE);
                            noHelpLayout.setVisibility(View.GONE);
                            help1Name.setText(rescue.getData().get(0).getName());
                            help1Distance.setText(new DecimalFormat("0.0").format(Double.valueOf(rescue.getData().get(0).getDistance())) + "km");
                            help1Phone.setText(rescue.getData().get(0).getTel());
                            if (TextUtils.isEmpty(rescue.getData().get(0).getTel())) {
                                help1Phone.setText(getString(R.string.service_no_phone));
                            } else {
                                help1Phone.setText(rescue.getData().get(0).getTel());
                            }
                            help2Name.setText(rescue.getData().get(1).getName());
                            help2Distance.setText(new DecimalFormat("0.0").format(Double.valueOf(rescue.getData().get(1).getDistance()))
                                    + "km");
                            help2Phone.setText(rescue.getData().get(1).getTel());
                            if (TextUtils.isEmpty(rescue.getData().get(1).getTel())) {
                                help2Phone.setText(getString(R.string.service_no_phone));
                            } else {
                                help2Phone.setText(rescue.getData().get(1).getTel());
                            }
                        } else if (rescue.getData().size() == 3) {
                            help1Layout.setVisibility(View.VISIBLE);
                            moreDealerHelpLayout.setVisibility(View.VISIBLE);
                            noHelpLayout.setVisibility(View.GONE);
                            help1Name.setText(rescue.getData().get(0).getName());
                            help1Distance.setText(new DecimalFormat("0.0").format(Double.valueOf(rescue.getData().get(0).getDistance())) + "km");
                            help1Phone.setText(rescue.getData().get(0).getTel());
                            if (TextUtils.isEmpty(rescue.getData().get(0).getTel())) {
                                help1Phone.setText(getString(R.string.service_no_phone));
                            } else {
                                help1Phone.setText(rescue.getData().get(0).getTel());
                            }
                            help2Name.setText(rescue.getData().get(1).getName());
                            help2Distance.setText(new DecimalFormat("0.0").format(Double.valueOf(rescue.getData().get(1).getDistance())) + "km");
                            help2Phone.setText(rescue.getData().get(1).getTel());
                            if (TextUtils.isEmpty(rescue.getData().get(1).getTel())) {
                                help2Phone.setText(getString(R.string.service_no_phone));
                            } else {
                                help2Phone.setText(rescue.getData().get(1).getTel());
                            }
                            help3Name.setText(rescue.getData().get(2).getName());
                            help3Distance.setText(new DecimalFormat("0.0").format(Double.valueOf(rescue.getData().get(2).getDistance())) + "km");
                            help3Phone.setText(rescue.getData().get(2).getTel());
                            if (TextUtils.isEmpty(rescue.getData().get(2).getTel())) {
                                help3Phone.setText(getString(R.string.service_no_phone));
                            } else {
                                help3Phone.setText(rescue.getData().get(2).getTel());
                            }
                        }

                    } else {
                        ResponseErrorHandler.handleErrorCode(rescue.getErrorCode());
                    }

                }, e -> {
                    e.printStackTrace();
                    NetworkErrorHandler.handleNetworkError(e);
                }));
    }

    /**
     * Starts route guidance to the dealer through NavigationUtil.navigateByAmap. This is choice 0
     * in the chooser.
     */
    public void navigateToDealer(double lat, double lon) {
        NavigationUtil.navigateByAmap(getContext(), lat, lon);
    }

    /**
     * Starts route guidance through NavigationUtil.navigateByBaidu. This is choice 1 in the
     * chooser.
     */
    public void openMapNavigation(double lat, double lon) {
        NavigationUtil.navigateByBaidu(getContext(), lat, lon);
    }

    /**
     * Passes the system permission result to EasyPermissions, which then calls
     * onPermissionsGranted or onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Once CALL_PHONE is granted, the request code picks which field's current text to dial. The
     * call starts at once, without showCallDialog, because the user already tapped that number.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.info("权限", "成功获取");
        if (requestCode == 2421) {// 经销商
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + dealerPhone.getText().toString())));
        } else if (requestCode == 2425) {
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + modeTwoHelpPhone.getText().toString())));
        } else if (requestCode == 2422) {// 第一救援中心
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + help1Phone.getText().toString())));
        } else if (requestCode == 2423) {// 第二救援中心
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + help2Phone.getText().toString())));
        } else if (requestCode == 2424) {// 第三救援中心
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + help3Phone.getText().toString())));
        }
    }

    /**
     * Does nothing after a plain denial. After "don't ask again" the permission can only be
     * changed in system settings, so a dialog is shown that leads there.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            new AppSettingsDialog.Builder(getActivity()).setTitle(R.string.permission_title)
                    .setRationale(R.string.permission_desc).setPositiveButton(R.string.permission_yes)
                    .setNegativeButton(R.string.permission_no).build().show();
        }
    }


    /*************************************************************************
     * 定位方法
     */

    /**
     * 初始化定位
     */
    private void initLocation() {
        // 初始化client
        locationClient = new AMapLocationClient(getActivity());
        // buildLocationOption sets continuous updates every 2000 ms, but the listener stops
        // location after its first success. In practice updates run only until a fix arrives.
        locationOption = buildLocationOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 设置定位参数
     *
     * @return 定位参数
     */
    private AMapLocationClientOption buildLocationOption() {
        // Continuous high-accuracy mode that does not wait for GPS first, with a 30000 ms network
        // timeout and a 2000 ms interval. The address is requested, Wi-Fi scanning and the
        // location cache are on, and sensors are off.
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);

        locationOption.setGpsFirst(false);

        // 设置定位请求超时时间
        locationOption.setHttpTimeOut(30000);

        // 设置定位间隔
        locationOption.setInterval(2000);

        // 设置是否返回地址信息
        locationOption.setNeedAddress(true);
        // 设置是否只定位一次
        locationOption.setOnceLocation(false);

        locationOption.setOnceLocationLatest(false);
        // setLocationProtocol is static, so it applies to every location client in the process,
        // not just this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);

        locationOption.setSensorEnable(false);

        locationOption.setWifiScan(true);

        locationOption.setLocationCacheEnable(true);

        return locationOption;
    }

    /**
     * The null check and the nulling of the fields make this safe to call more than once. Only the
     * first call releases the client.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 定位回调监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        // For every non-null result, the GPS accuracy status goes to LocationState, even when the
        // fix failed. Errors are only logged, and location keeps retrying at the set interval.
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                // 解析定位结果
                LocationState.getInstance().setState(loc.getGpsAccuracyStatus());

                if (loc.getErrorCode() == 0) {
                    // The dealer requests use the coordinates from this callback, because the
                    // fields are only updated below. Later fixes only update the stored position.
                    if (!locationResolved) {
                        locationResolved = true;
                        loadNearestDealer(loc.getLatitude(), loc.getLongitude());
                        loadRescueDealers(loc.getLatitude(), loc.getLongitude());
                    }
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                    // Location takes longitude first, then latitude, so other screens can read the
                    // latest position from its shared instance.
                    Location.getInstance().setLocation(longitude, latitude);
                    // 停止定位
                    locationClient.stopLocation();
                } else {

                    Logger.info("定位失败", "location.getErrorCode() != 0");
                }
            } else {
                Logger.info("定位失败", "loc is null");
            }
        }
    };

    /**
     * Releases what initViews and onResume set up: pending dealer requests, the EventBus
     * subscription, the location client and both receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes every pending request, so no reply updates views of a fragment that is
        // being destroyed.
        disposables.clear();
        EventBus.getDefault().unregister(this);
        destroyLocation();
        getActivity().unregisterReceiver(locationReceiver);
        getActivity().unregisterReceiver(networkReceiver);
    }

    /**
     * Shows the number with Cancel and Call. Call starts ACTION_CALL, which dials without another
     * step, so every caller first checks that CALL_PHONE is granted.
     */
    public void showCallDialog(String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(phone);
        builder.setNegativeButton("取消", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.setPositiveButton("呼叫", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone)));
        });
        AlertDialog build = builder.create();
        // Not cancelable, so the dialog closes only through one of its two buttons.
        build.setCancelable(false);
        build.show();

    }

    /**
     * Called by EventBus whenever an IndexedPayload is posted. With the default thread mode this
     * runs on the poster's thread, which is why refreshServiceInfo does its view work inside
     * handler.post.
     */
    @Subscribe
    public void onEvent(IndexedPayload payload) {
        Logger.debug(tag, "receive it");
        refreshServiceInfo();
    }

    /**
     * Shows next-service mileage and time from VehicleMaintenanceData. Without a linked device
     * (empty PIN) both show gray "--". Otherwise each valid value is written, and each field is
     * blue unless it still shows "--".
     */
    private void refreshServiceInfo() {
        if (Utils2.isEmpty(SessionStore.getPin())) {
            handler.post(() -> {
                nextServiceMileage.setText("--");
                nextServiceMileage.setTextColor(ContextCompat.getColor(context, R.color.nines));
                nextServiceTime.setText("--");
                nextServiceTime.setTextColor(ContextCompat.getColor(context, R.color.nines));
            });
        } else {
            // Skips the update when the views are not bound yet.
            if (nextServiceTime != null) {
                handler.post(() -> {
                    int timeInt = 0;
                    double mileage = VehicleMaintenanceData.getNextServiceMileage();
                    // INVALID_VALUE leaves the field's previous text, so the color check below
                    // still sees "--" if no value has ever arrived.
                    if (mileage != VehicleMaintenanceData.INVALID_VALUE) {
                        nextServiceMileage.setText(Utils2.formatNumber(mileage));
                    }

                    double time = VehicleMaintenanceData.getNextServiceTime();
                    if (time != VehicleMaintenanceData.INVALID_VALUE) {
                        // Negative time is shown as 0, and fractions are dropped. For example,
                        // 12.7 shows "12" and −3 shows "0". The care sections become visible only
                        // once a valid time exists.
                        time = time < 0 ? 0 : time;
                        timeInt = (int) time;
                        nextServiceTime.setText(String.valueOf(timeInt));
                        careLayout.setVisibility(View.VISIBLE);
                        careRelative.setVisibility(View.VISIBLE);
                    }

                    // Color follows the text actually shown, not the values just read. A field
                    // that kept an earlier value stays blue.
                    if ("--".equals(nextServiceMileage.getText().toString().trim()))
                        nextServiceMileage.setTextColor(ContextCompat.getColor(context, R.color.nines));
                    else
                        nextServiceMileage.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
                    if ("--".equals(nextServiceTime.getText().toString().trim()))
                        nextServiceTime.setTextColor(ContextCompat.getColor(context, R.color.nines));
                    else
                        nextServiceTime.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
                });
            }
        }
    }


    /**
     * Period in ms of the fault-polling Timer started in startPolling.
     */
    private final long refreshInterval = 5000;
    /**
     * Largest number of faults kept in the adapter's list. When atCount goes above it, moreMsgText
     * is shown.
     */
    private final int maxFaultCount = 5; // 故障展示上限
    /**
     * Non-null only between startPolling and stopPolling. A cancelled Timer cannot be scheduled
     * again, so a new one is created on each start.
     */
    private Timer refreshTimer = null;
    private View udsContainer;

    /**
     * Any earlier timer is cancelled first, so repeated resumes never leave two timers polling.
     * The first run has delay 0, so together with the direct call in onResume the list refreshes
     * twice at once, then every refreshInterval ms, posted from the Timer thread to the main thread.
     */
    private void startPolling() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> refreshUdsFaults());
            }
        }, 0, refreshInterval);
    }

    /**
     * Cancels the Timer and drops it. A post already queued on handler can still run once after
     * this.
     */
    private void stopPolling() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Runs on the main thread from onResume and pull-to-refresh, and every five seconds when the
     * polling Timer posts it to the main thread. It edits the adapter's own list in place and posts only the view
     * updates to the handler. atCount starts at the number of faults already listed and rises by
     * one for each new fault found. It feeds the "more" link, not the list size.
     */
    private void refreshUdsFaults() {
        // Keys are fault codes, matched against FaultEntity.getUrl. A value of 0 or less means the
        // fault is inactive. Codes missing from the map keep their list entries; only a value of 0
        // or less removes one.
        HashMap<Integer, Integer> udsMap = UdsDataManager.INSTANCE.getCopiedValues();
        Logger.verbose(tag, "udsMap size: " + udsMap.size());
        // Maps each listed code to its entity, so the scan can check for duplicates and remove
        // cleared faults by code.
        HashMap<Integer, FaultEntity> historyMap = new HashMap<>();
        List<FaultEntity> entityList = faultAdapter.getFaults();
        AtomicInteger atCount = new AtomicInteger(0);
        for (int i = 0; i < entityList.size(); i++) {
            historyMap.put(entityList.get(i).getUrl(), entityList.get(i));
            atCount.getAndAdd(1);
        }
        Iterator<Map.Entry<Integer, Integer>> it = udsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            int URL = entry.getKey();
            int val = entry.getValue();
            Logger.verbose(tag, "udsMap URL: " + URL + " value: " + val);
            // Example: the list holds codes A and B (atCount 2), and the map has A→0, C→1 and D→2.
            // A is removed (1), then C and D are added (3). The list ends as B, C, D.
            if (val <= 0) {
                // 过滤掉这部分故障的数据
                if (historyMap.containsKey(URL)) {
                    // 原本map有这部分故障的数据，但是故障已经消除了，将其删除
                    entityList.remove(historyMap.get(URL));
                    atCount.getAndAdd(-1);
                }
                continue;
            }
            // Only codes not yet listed create an entity. An active code already in the list is
            // left as is, so its open flag survives a refresh.
            if (!historyMap.containsKey(URL)) {
                FaultEntity entity = DeviceFaultHelper.getFaultEntity(entry.getKey());
                // A code that DeviceFaultHelper does not know is skipped and not counted.
                if (entity == null) {
                    continue;
                }
                atCount.getAndAdd(1);
                // The list holds at most maxFaultCount entries. When a new fault arrives with the
                // list full, it is counted but not added, and the scan goes on so cleared codes
                // later in the map are still removed. Example: 5 faults shown and a sixth new code gives atCount
                // 6, the list stays at 5, and moreMsgText becomes visible.
                if (entityList.size() < maxFaultCount) {
                    entityList.add(entity);
                } else {
                    continue;
                }
            }
        }


        Logger.verbose(tag, "udsMap atCount: " + atCount.get() + " entityList: " + entityList.size());
        // With no Bluetooth link to the OBD device, every listed fault is dropped and the count is
        // reset. The screen then shows no faults instead of stale ones.
        if (!ObdConnectionManager.INSTANCE.isBluetoothConnected()) {
            entityList.clear();
            atCount.set(0);
        }

        final AtomicInteger finalAtCount = atCount;
        final List<FaultEntity> finalEntityList = entityList;
        handler.post(() -> {
            // When CarModelHelper.isNotMqbOrMlb returns false for the session VIN, the whole fault
            // section is hidden. The list has still been edited above; only the redraw is skipped.
            if (!CarModelHelper.isNotMqbOrMlb(SessionStore.getVin())) {
                udsContainer.setVisibility(View.GONE);
                return;
            } else {

                udsContainer.setVisibility(View.VISIBLE);
            }
            Logger.verbose(tag, "udsMap mHandler.post refresh list " + finalAtCount.get() + " entityList: " + finalEntityList.size());
            // Uses the counted total, not the list size. For example, 7 active faults keep 5 rows
            // and show the "more" link.
            if (finalAtCount.get() > maxFaultCount) {
                moreMsgText.setVisibility(View.VISIBLE);
            } else {
                moreMsgText.setVisibility(View.GONE);
            }
            // Shows the fault icon when at least one fault is listed, and the no-exception
            // placeholder otherwise.
            if (finalEntityList.size() > 0) {
                noExceptionLayout.setVisibility(View.GONE);
                exceptionIcon.setVisibility(View.VISIBLE);
            } else {
                noExceptionLayout.setVisibility(View.VISIBLE);
                exceptionIcon.setVisibility(View.GONE);
            }
            // The adapter's list was edited in place above, so this redraw is what makes additions
            // and removals appear on screen.
            faultAdapter.notifyDataSetChanged();
        });
    }
}
