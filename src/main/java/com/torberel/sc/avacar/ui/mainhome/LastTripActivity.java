/*
 * Shows one month of the user's trips on an AMap map, and draws the selected trip as a gradient
 * polyline with start and end markers. The list is built from two sources: trips in the local
 * GreenDao store, and the paged route-catalog HTTP request. Picking a trip loads its trace points
 * from the store. If none are stored, it fetches them from the trip-detail API and saves them
 * first. The points are then cut into batches of up to 80 and sent to the AMap trace-correction
 * client. Each answer reaches uiHandler, which swaps that batch in segmentMap. Once
 * pendingRequests is empty, the batches are joined in key order and drawn. A vertical slide
 * shrinks the map to reveal the list, and a tap on the mask reverses it. The map can also be sent
 * as a screenshot to WeChat.
 */
package com.torberel.sc.avacar.ui.mainhome;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.google.gson.GsonBuilder;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.adapter.TripListAdapter;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.monitor.GpsStateMonitor;
import com.torberel.sc.avacar.monitor.GpsSwitchListener;
import com.torberel.sc.avacar.net.config.ApiConfig;
import com.torberel.sc.avacar.netentity.RespQueryOneTrip;
import com.torberel.sc.avacar.netentity.RespQueryTripsPages;
import com.torberel.sc.avacar.network.NetworkClient;
import com.torberel.sc.avacar.network.ResultCodeHandler;
import com.torberel.sc.avacar.network.http.HttpHelper;
import com.torberel.sc.avacar.table.greendao.entity.TracePoint;
import com.torberel.sc.avacar.table.greendao.entity.TripRecord;
import com.torberel.sc.avacar.table.greendao.manager.GreenDaoManager;
import com.torberel.sc.avacar.table.greendao.query.TracePointQuery;
import com.torberel.sc.avacar.table.greendao.query.TripQuery;
import com.torberel.sc.avacar.ui.base.BaseActivity2;
import com.torberel.sc.avacar.util.ColorGradient;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.views.MonthPickerDialog;
import com.torberel.sc.avacar.views.ScrollMenu;
import com.torberel.sc.avacar.views.SharePopupWindow;
import com.torberel.sc.avacar.widget.XListView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The activity is its own listener for four things: map location changes, trace-correction
 * results, GPS switch changes and list refresh or load-more gestures.
 */
public class LastTripActivity extends BaseActivity2 implements View.OnClickListener,
        AMap.OnMyLocationChangeListener, TraceListener,GpsSwitchListener,XListView.RefreshListener {
    private TextView lastTripText;
    private AMap aMap;
    private MapView mapView;
    private Marker startMarker;
    private Marker endMarker;
    private LBSTraceClient traceClient;
    private GpsStateMonitor gpsStateMonitor;

    /**
     * Holds the points of the trip on screen. drawPoints sets it to the raw points and
     * mergeSegments replaces it with the corrected ones. The share button refuses to act while it
     * is null or empty.
     */
    private List<TracePoint> tripPoints;
    /**
     * Set by startDrawing and cleared by resetDrawing on every list click. The animated loop in
     * TrackDrawThread checks it before each step, so clearing it stops an animation that is still
     * running.
     */
    private boolean drawing;
    private TrackDrawThread drawThread;
    private TextView mileageText;
    private TextView durationText;
    private TextView durationHourText;
    private TextView durationHourUnitText;
    private TextView fuelConsumText;
    private TextView oilSpeedText;
    private Polyline routePolyline;
    private ImageView rightButton;
    private TextView backText;
    private TextView titleText;
    private TextView hiddenLastTripText;
    private ScrollMenu scrollMenu;
    private RelativeLayout mapContainer;
    private View slideMask;
    private RelativeLayout hiddenTripLayout;
    private RelativeLayout tripLayout;
    private TextView chooseDateText;
    private TextView tripDateText;
    private TextView hiddenTripDateText;
    private View slideLine;
    private FrameLayout parkLayout;
    private SharePopupWindow sharePopup;
    private ImageView locateButton;
    private IWXAPI wxApi;
    private MyLocationStyle myLocationStyle;
    /**
     * Log tag used by the Logger.debug calls in this activity.
     */
    private final String tag = "LastTrip";

    /**
     * Page of the route catalog, counted from 1. loadNextPage increments it before it sends the
     * request. A successful queryTripCatalog sets it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Page count reported by the server. checkRespData compares it with pageIndex to decide
     * whether load-more stays enabled.
     */
    private int totalPages = 0;
    private TextView emptyText;
    private XListView listView;
    private TripListAdapter tripAdapter;
    /**
     * Year, month and day that the catalog requests use. The month is stored counted from 1,
     * because Calendar and DatePicker months are counted from 0 and get 1 added.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Month last applied from the picker. It starts at 0, so the first pick always differs from it
     * and triggers a reload.
     */
    private int shownYear;
    private int shownMonth;

    /**
     * Because this is false, TrackDrawThread adds the whole polyline in a single posted task
     * instead of stepping point by point.
     */
    private final boolean animateTrack = false;
    /**
     * Shared by the scale animations, by the delayed re-enabling in expandSlide and collapseSlide,
     * and by the slide-line loops. Those loops run 1500 / 5 + 1 = 301 steps.
     */
    private final long animDurationMs = 1500;
    /**
     * Set on the first accepted location fix and never cleared.
     */
    private boolean locationFixed = false;
    /**
     * Last accepted fix. Both values stay 0 until a fix with latitude and longitude above 1
     * arrives, and locateMe treats values below 1 as "no fix yet".
     */
    private double currentLatitude;
    private double currentLongitude;
    private final int strokeColor = Color.argb(180, 3, 145, 255);//定位气泡颜色
    private final int radiusFillColor = Color.argb(10, 0, 0, 180);
    /**
     * 保存定位点的距离阈值步长
     */
    private final int defaultStepPx = 33;
    private final int minStepPx = 3;
    /**
     * Upper bound in meters for accepting a new saved point in onMyLocationChange. It grows by
     * defaultStepPx after each rejected or null fix and is reset to defaultStepPx when a point is
     * accepted.
     */
    private int distanceThreshold = defaultStepPx;
    /**
     * initMap multiplies this by 1000, so MyLocationStyle receives an interval of 3000 ms.
     */
    private final long locationIntervalMs = 3;
    private int maxSampleCount = 1000;
    /**
     * Passed as the type argument of each queryProcessedTrace call in drawTrips.
     */
    private int traceMode = 1;
    /**
     * Last saved point used as the distance reference. A pair of zeros means no point has been
     * saved yet, and the next fix becomes the reference.
     */
    private double lastSavedLatitude = 0;
    private double lastSavedLongitude = 0;
    private boolean recording = false;
    /**
     * Guards expandSlide so a repeated slide gesture does not start the animation again while the
     * list is already open.
     */
    private boolean slideOpen = false;
    /**
     * WeChat scene constants handed to shareMapScreenshot: one sends to a chat session, the other
     * to the timeline.
     */
    private int shareSceneFriends = SendMessageToWX.Req.WXSceneSession;
    private int shareSceneTimeline = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * Maps each batch index, starting at 0, to its points. The entry first holds the raw points
     * and is replaced by the corrected points when correction succeeds. mergeSegments reads the
     * keys 0 to size-1 in order.
     */
    private ConcurrentHashMap<Integer, List<TracePoint>> segmentMap;
    /**
     * drawTrips replaces this map on every call. An answer that arrives for an id from an earlier
     * draw therefore finds no entry in uiHandler and is dropped.
     */
    private ConcurrentHashMap<Integer, Integer> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Offset added to each request id. Before each new draw it advances by the previous segment
     * count. Example: a first draw with 3 segments uses ids 0, 1 and 2. The next draw starts at 3,
     * so late answers from the first draw cannot match the new batches.
     */
    private int requestBase = 0;
    /**
     * Maximum number of points sent in one correction request.
     */
    private final int batchSize = 80;
    /**
     * A corrected result with fewer points than this is reported as a failure, and the segment
     * keeps its raw points.
     */
    private final int minPointCount = 10;

    private final int firstPage = 1;
    private final int pageStep = 1;
    private final int zeroIndex = 0;

    @Override
    public void initView(Bundle savedInstanceState) {
        // The WeChat API object is created once here and used later by shareImage to send the
        // request.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");//实例化微信分享
        parkLayout = (FrameLayout) findViewById(R.id.layout_lastpark);
        // The monitor reports GPS state to onGpsSwitchChanged and is unregistered in onDestroy.
        gpsStateMonitor = new GpsStateMonitor(this, this);
        backText = (TextView) findViewById(R.id.tv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.title_last_trip);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        rightButton.setOnClickListener(this);

        // The title's left icon mirrors whether Bluetooth is enabled; updateBleIcon sets it.
        updateBleIcon(BluetoothAdapter.getDefaultAdapter().isEnabled());
        mapContainer = ((RelativeLayout) findViewById(R.id.rl_map));
        slideMask = findViewById(R.id.v_empty);
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before getMap is used. The other
        // lifecycle calls are forwarded in onPause, onResume, onDestroy and onSaveInstanceState.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
           initMap();
        }
        locateButton = ((ImageView) findViewById(R.id.iv_tocurloca));
        locateButton.setOnClickListener(this);
        slideLine = findViewById(R.id.line_slide);
        scrollMenu = ((ScrollMenu) findViewById(R.id.scroll_menu));
        // With vertical slide enabled, a slide gesture calls the OnSlideListener registered below,
        // which opens the list through expandSlide.
        scrollMenu.setOpenVerticalSlide(true);
        hiddenTripLayout = ((RelativeLayout) findViewById(R.id.rl_last_trip_hid));
        tripLayout = ((RelativeLayout) findViewById(R.id.rl_last_trip));
        hiddenLastTripText = ((TextView) findViewById(R.id.tv_last_trip_hid));
        lastTripText = ((TextView) findViewById(R.id.tv_last_trip));
        hiddenTripDateText = ((TextView) findViewById(R.id.tv_trip_date_hid));
        tripDateText = ((TextView) findViewById(R.id.tv_trip_date));
        mileageText = ((TextView) findViewById(R.id.tv_mileage));
        durationHourText = ((TextView) findViewById(R.id.tv_duration_hour));
        durationHourUnitText = ((TextView) findViewById(R.id.tv_duration_unit_h));
        durationText = ((TextView) findViewById(R.id.tv_duration));
        chooseDateText = ((TextView) findViewById(R.id.tv_choose_date));
        chooseDateText.setText(DateFormatUtil.formatCurrentYearMonth());
        chooseDateText.setOnClickListener(this);
        fuelConsumText = ((TextView) findViewById(R.id.tv_fuelconsum));
        oilSpeedText = ((TextView) findViewById(R.id.tv_oil_sped));

        emptyText = ((TextView) findViewById(R.id.tv_empty));
        listView = (XListView) findViewById(R.id.list_view);
        // The list starts with pull-to-refresh, load-more and auto-load off and the view disabled.
        // expandSlide turns on refresh and touch, and checkRespData turns on load-more while pages
        // remain.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(currentTimeText());
        listView.setEnabled(false);
        backText.setOnClickListener(this);
        tripAdapter = new TripListAdapter(context);
        tripAdapter.setData(new ArrayList<TripRecord>());
        listView.setAdapter(tripAdapter);
//        切换到当前时间
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the month value the catalog URL
        // uses.
        selectedMonth = calendar.get(calendar.MONTH) + 1;
        selectedDay = calendar.get(calendar.DAY_OF_MONTH);

        // The adapter built here, with row 0 preselected, is the one the list keeps. Item clicks
        // compare against its selection and checkRespData fills its data list.
        tripAdapter = new TripListAdapter(this);
        tripAdapter.setSelectedIndex(0);
        tripAdapter.setData(new ArrayList<TripRecord>());
        listView.setAdapter(tripAdapter);
        setListItemClick();
        // Fills the list from the database and, when the network is available, requests the
        // current month's catalog, which replaces the list on success.
        loadLocalTrips();

        scrollMenu.setOnSlideListener(new ScrollMenu.OnSlideListener() {
            @Override
            public void onSlide() {
                expandSlide();
            }
        });

        // A tap on the dimming mask collapses the list through onClick.
        slideMask.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lasttrip_new;
    }

    /**
     * Requests the page after the current one, 20 rows per page. It goes through loadRouteCatalog,
     * which appends rows to the list instead of clearing it.
     */
    private void loadNextPage() {
        loadRouteCatalog(String.valueOf(selectedYear), String.valueOf(selectedMonth), String.valueOf(++pageIndex), String.valueOf(20));
    }

    /**
     * Called on every HTTP result, success or failure, so the list header and footer leave their
     * loading state.
     */
    private void refreshListComplete() {
        listView.stopRefresh();/* 刷新完成，要调用此方法才能使view从刷新过程中恢复进来 */
        listView.stopLoadMore();/* 加载完成，要调用此方法才能使view从刷新过程中恢复进来 */
        listView.setRefreshTime(currentTimeText());
    }

    /**
     * Text shown as the list's last refresh time, formatted as month-day and hour:minute.
     */
    private String currentTimeText() {
        SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return dateformat.format(new Date());
    }

    /**
     * Pull-to-refresh always reloads page 1 of the selected month. queryTripCatalog clears the
     * list before it fills it again.
     */
    @Override
    public void onRefresh() {
        queryTripCatalog(String.valueOf(selectedYear), String.valueOf(selectedMonth), String.valueOf(firstPage), String.valueOf(20));
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    /**
     * Dispatches by view identity, comparing the view with each stored field.
     */
    @Override
    public void onClick(View v) {
        if (v == backText) {
            finish();
        } else if (v == chooseDateText) {
            createDialog(0).show();
        } else if (v == slideMask) {
            collapseSlide();
        } else if (v == locateButton) {
            locateMe();
        } else if (v == rightButton) {
            // Sharing needs a trip to be loaded; with no points only a toast is shown.
            if (tripPoints == null || tripPoints.size() < 1) {
                ToastUtils.showToast(getString(R.string.no_trip_record));
                return;
            }
            showShareDialog();
        }
    }

    /**
     * Dismisses the popup first and then takes a map screenshot for the WeChat scene that matches
     * the tapped row.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 隐藏弹框
            sharePopup.dismiss();
            switch (v.getId()) {
                // 点击微信好友
                case R.id.tv_go_wx_friends:
                    shareMapScreenshot(shareSceneFriends);
                    break;
                // 点击微信朋友圈
                case R.id.tv_go_wx_bar:
                    shareMapScreenshot(shareSceneTimeline);
                    break;
            }
        }
    };

    /**
     * Disables the button, waits, and then moves the camera to the last accepted fix at zoom 18
     * and enables the button again. The wait is 200 ms when a fix exists. It is 5000 ms, with a
     * toast, while either coordinate is still below 1.
     */
    private void locateMe() {
        locateButton.setEnabled(false);
        long delay = 200L;
        if (currentLatitude < 1 || currentLongitude < 1) {
            delay = 5000L;
            ToastUtils.showToast(getString(R.string.please_wait_location));
        }
        // 延迟后移动到当前位置
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                // 此时button已经可以重新点击了
                locateButton.setEnabled(true);// 设置改id对应的按钮可用
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude, currentLongitude), 18));
            }
        }, delay);
    }

    /**
     * monthOfYear counts from 0, so both branches store it plus 1. Example: picking the third
     * month gives monthOfYear 2, selectedMonth 3 and the label "...年3月". The day is kept but not
     * used by the catalog request.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    String dayString;
                    String monthString;
                    selectedYear = year;
                    if (monthOfYear <= 9) {
                        selectedMonth = monthOfYear + 1;
                        monthString = "" + selectedMonth;
                    } else {
                        selectedMonth = monthOfYear + 1;
                        monthString = String.valueOf(selectedMonth);
                    }
                    if (dayOfMonth <= 9) {
                        selectedDay = dayOfMonth;
                        dayString = "" + selectedDay;
                    } else {
                        selectedDay = dayOfMonth;
                        dayString = String.valueOf(selectedDay);
                    }
                    selectedDay = dayOfMonth;
                    // Only a change of year or month relabels the chooser and reloads; picking
                    // another day in the same month does nothing more.
                    if (shownYear != selectedYear || shownMonth != selectedMonth) {
                        shownYear = selectedYear;
                        shownMonth = selectedMonth;

                        chooseDateText.setText(selectedYear + "年" + monthString + "月");
                        resetTrips();
                    }
                }
            };
    /**
     * Top margin of the slide line. animateLineUp and animateLineDown change it from pool threads
     * and post each new value to uiHandler.
     */
    int slideOffset;

    /**
     * Reverses expandSlide. The mask, the menu and the list are disabled while the map scales back
     * up. After animDurationMs the mask is hidden, the trip summary and locate button return, and
     * the menu is released.
     */
    private void collapseSlide() {
        {
            slideOpen = false;
            slideMask.setEnabled(false);
            hiddenTripLayout.setVisibility(View.GONE);
            tripLayout.setVisibility(View.INVISIBLE);
            scrollMenu.setEnabled(false);
            listView.setPullRefreshEnable(false);
            listView.setEnabled(false);
            scaleDownAnim();
            animateLineDown();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideMask.setEnabled(true);
                    locateButton.setVisibility(View.VISIBLE);
                    slideMask.setVisibility(View.INVISIBLE);
                    tripLayout.setVisibility(View.VISIBLE);
                    scrollMenu.setEnabled(true);
                    scrollMenu.setSlideTop(false);
                }
            }, animDurationMs);
        }
    }

    /**
     * Clears everything tied to the old month: markers, polyline, mileage and duration labels, and
     * list rows. It then starts again from page 1 of the newly selected month.
     */
    private void resetTrips() {
        {
            if (startMarker != null) {
                startMarker.remove();
                startMarker = null;
            }
            if (endMarker != null) {
                endMarker.remove();
                endMarker = null;
            }
            if (routePolyline != null) {
                routePolyline.remove();
                routePolyline = null;
            }
            mileageText.setText("--");
            durationText.setText("--");
            tripAdapter.setData(new ArrayList<TripRecord>());
            tripAdapter.notifyDataSetChanged();
            pageIndex = firstPage;
            queryTripCatalog(String.valueOf(selectedYear), String.valueOf(selectedMonth), String.valueOf(pageIndex), String.valueOf(20));
        }
    }

    /**
     * Only id 0 produces a dialog, a month picker opened at today's date. Any other id returns
     * null, and onClick calls show on the result, so it passes 0.
     */
    protected Dialog createDialog(int id) {
        final Calendar calendar = Calendar.getInstance();
        int pickerYear = calendar.get(Calendar.YEAR);
        int pickerMonth = calendar.get(Calendar.MONTH);
        int pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = new MonthPickerDialog(this, dateSetListener, pickerYear, pickerMonth,
                        pickerDay);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onGpsSwitchChanged(int gpsState, boolean isOpen) {

        Logger.debug("GPS_SWITCH", "gpsSwitchState: " + isOpen);
        switch (gpsState) {
            case 2:

                updateBleIcon(isOpen);

                break;

        }
    }

    /**
     * Sets the camera zoom, the location marker style and the location listener. It then asks the
     * store for the last saved trace point without blocking and, if there is one, centers the map
     * there at zoom 16.
     */
    private void initMap() {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.user_marker));
        myLocationStyle.strokeColor(strokeColor);
        myLocationStyle.strokeWidth(1.0f);
        myLocationStyle.radiusFillColor(radiusFillColor);
        myLocationStyle.interval(locationIntervalMs * 1000);
        myLocationStyle.showMyLocation(true);
        // The location type is passed to MyLocationStyle as given.
        myLocationStyle.myLocationType(5);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        GreenDaoManager.getInstance().queryLastTracePoint(new TracePointQuery.QueryCallback<TracePoint>() {
            @Override
            public void onResult(TracePoint lastPoint) {
                if (lastPoint != null) {
                    LatLng latLng = new LatLng(lastPoint.getLatitude(), lastPoint.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
            }
        });
    }

    /**
     * Drops trips whose end time is -1, then keeps only trips that last at least two minutes with
     * mileage of at least 2. Those rows show at once. When the network is available, the catalog
     * request follows and replaces the list on success.
     */
    private void loadLocalTrips() {

        List<TripRecord> localTripList = GreenDaoManager.getInstance().queryTripList(SessionStore.getUserId(), 1);

        if (localTripList == null) {

            Logger.debug(tag, "load local trip list: 0");

            localTripList = new ArrayList<>();
        } else {

            Logger.debug(tag, "load local trip list: " + localTripList.size());

            removeInvalidTrips(localTripList);
        }
        List<TripRecord> filterList = new ArrayList<>();
        for (int i = 0; i < localTripList.size(); i++) {
            TripRecord trip = localTripList.get(i);
            long tripDuration = trip.getEndTime() - trip.getStartTime();
            // Times are in milliseconds here, so the limit is 120000. Example: a 90 s trip is
            // dropped, and a 3 minute trip with mileage 1.5 is dropped too.
            if (tripDuration >= 2 * 60 * 1000 && !(trip.getMileage() < 2)) {
                filterList.add(trip);
            }

        }
        tripAdapter.setData(filterList);
        tripAdapter.notifyDataSetChanged();

        if (NetworkUtil.getInstance().isNetworkAvailable(context)) {
            queryTripCatalog(String.valueOf(selectedYear), String.valueOf(selectedMonth), String.valueOf(pageIndex), String.valueOf(20));
        }

    }

    /**
     * Walks backwards so that removing an element does not shift the indexes still to be visited.
     */
    private void removeInvalidTrips(List<TripRecord> tripList) {

        for (int i = tripList.size() - 1; i >= 0; i--) {

            if (tripList.get(i).getEndTime() == -1) {

                tripList.remove(i);
            }
        }
    }

    /**
     * The popup's two rows call shareClickListener, which dismisses it and shares.
     */
    private void showShareDialog() {
        sharePopup = new SharePopupWindow(this, shareClickListener);
        sharePopup.showAtLocation(parkLayout,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Appends the current time in milliseconds to the prefix, giving an id such as "img" followed
     * by the millisecond count. With a null prefix the id is the millisecond count alone.
     */
    private String buildUniqueId(String headerStr) {
        if (null == headerStr) {
            return String.valueOf(System.currentTimeMillis());
        }

        return headerStr + System.currentTimeMillis();
    }

    /**
     * Only the callback that includes a status acts, and it skips a null bitmap. The share
     * therefore happens whenever the map delivers its screenshot, not at once.
     */
    private void shareMapScreenshot(final int scene) {
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {

                if (bitmap != null) {
                    shareImage(bitmap, scene);
                }
            }
        });
    }

    private void shareImage(Bitmap bitmap, int scene) {
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The 150x150 thumbnail is scaled before the full bitmap is recycled, because a recycled
        // bitmap can no longer be read.
        Bitmap thuBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        msg.thumbData = BitmapUtils.compressToPng(thuBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildUniqueId("img");
        req.message = msg;
        req.scene = scene;
        // sendReq reports whether WeChat accepted the request; the result is only logged.
        Logger.debug("SHARE_WX", "sendFlag: " + wxApi.sendReq(req));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        gpsStateMonitor.unregister();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * drawing must be true before the thread starts, or the animated loop would exit on its first
     * check.
     */
    private void startDrawing(PolylineOptions options, List<LatLng> points, boolean animate) {
        drawing = true;
        drawThread = new TrackDrawThread(options, points, animate);
        drawThread.start();
    }

    /**
     * Stops any animated draw at its next step; a non-animated draw has already posted all of its
     * work.
     */
    private void resetDrawing() {
        drawing = false;
    }

    /**
     * Runs on the trace client's callback thread, so the result is passed to uiHandler as message
     * 1. arg1 is 1 with the points in obj, or 0 when fewer than 10 points come back. Example: 8
     * corrected points give arg1 0, and the segment keeps its raw points. arg2 carries the request
     * id.
     */
    @Override
    public void onFinished(int requestId, List<LatLng> points, int distance, int waitingTime) {

        Logger.debug("TRACK_TRIP", "distance: " + distance + " watingtime: " + waitingTime + " list: " + points.size());
        Message message = new Message();
        message.what = 1;
        if (points.size() < minPointCount) {
            message.arg1 = 0;
        } else {
            message.arg1 = 1;
            message.obj = points;
        }
        message.arg2 = requestId;
        uiHandler.sendMessage(message);
    }

    /**
     * A failure is sent as an unsuccessful result for the same request id. The segment still
     * counts as finished, so the merge can complete with its raw points.
     */
    @Override
    public void onRequestFailed(int requestId, String string) {
        Logger.error("TRACK_TRIP", "onRequestFailed: " + string);
        Message message = new Message();
        message.what = 1;
        message.arg1 = 0;
        message.arg2 = requestId;
        uiHandler.sendMessage(message);
    }

    /**
     * Intermediate progress is ignored; only the final result in onFinished is used.
     */
    @Override
    public void onTraceProcessing(int i, int i1, List<LatLng> points) {

    }

    /**
     * Fixes with latitude or longitude of 1 or below are ignored for position. While recording, a
     * point is saved only if it is more than 3 m and less than distanceThreshold from the last
     * saved one. Example: the threshold is 33 and a fix lies 50 m away, so it is rejected and the
     * threshold becomes 66. The next fix at 50 m is saved and the threshold returns to 33.
     */
    @Override
    public void onMyLocationChange(Location location) {

        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(),
                    location.getLongitude());

            if (location.getLatitude() > 1 && location.getLongitude() > 1) {

                currentLatitude = location.getLatitude();
                currentLongitude = location.getLongitude();

                if (!locationFixed) locationFixed = true;

                if (recording) {

                    if (lastSavedLatitude == 0 && lastSavedLongitude == 0) {
                        lastSavedLatitude = currentLatitude;
                        lastSavedLongitude = currentLongitude;
                    } else {
                        float distance = AMapUtils.calculateLineDistance(new LatLng(currentLatitude, currentLongitude), new LatLng(lastSavedLatitude, lastSavedLongitude));
                        Logger.debug("amap", "distance: " + distance);

                        if (distance > 3.0f && distance < distanceThreshold) {
                            distanceThreshold = defaultStepPx;
                            Logger.debug("amap", "SAVE ----- curLat: " + currentLatitude
                                    + " curLon: " + currentLongitude);
                            lastSavedLatitude = currentLatitude;
                            lastSavedLongitude = currentLongitude;
                        } else {
                            distanceThreshold += defaultStepPx;
                        }
                    }
                }
            }
        } else {
            // A null location widens the threshold as well, so the next fix can be accepted from
            // farther away.
            distanceThreshold += defaultStepPx;
            Log.e("amap", "定位失败");
        }
    }

    /**
     * Builds a color list that climbs from one end of the gradient to the other over the first
     * half of the points and then runs back. Example: 10 points give quarterNum 4 and fractions 0,
     * 0.25, 0.5, 0.75 and 1, followed by the same five colors reversed. That makes 10 colors, one
     * per point.
     */
    private void drawRoute() {
        if (tripPoints == null || tripPoints.size() < 1) {
            return;
        }
        // The old line is removed before the new one is added by TrackDrawThread, so only one trip
        // line is on the map.
        if (routePolyline != null) {

            routePolyline.remove();
        }

        List<TracePoint> list = tripPoints;
        Logger.debug(tag, "list.size: " + list.size());
        ColorGradient colorGradient = new ColorGradient(-6567169, -16748313);
        List<Integer> rgbs = new ArrayList<>();
        int points = list.size();
        int quarterNum = points / 2 - 1;
        List<Integer> last = new ArrayList<>();
        for (int i = 0; i < points / 2; i++) {
            int rgb = colorGradient.getColor((float) i / quarterNum);
            last.add(rgb);
            rgbs.add(rgb);
        }
        for (int i = last.size() - 1; i >= 0; i--) {
            rgbs.add(last.get(i));
        }
        PolylineOptions options = new PolylineOptions();
        options.width(22).colorValues(rgbs);
        List<LatLng> latlng = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            latlng.add(new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude()));
        }
        // The polyline itself is added later on uiHandler's thread; the markers and camera below
        // are set right away.
        startDrawing(options, latlng, animateTrack);
        final LatLng startLatLng = new LatLng(list.get(0).getLatitude(),
                list.get(0).getLongitude());
        final LatLng endLatLng = new LatLng(list.get(list.size() - 1).getLatitude(),
                list.get(list.size() - 1).getLongitude());
        // The markers are reused when they exist and only moved. resetTrips removes them and sets
        // them to null, so the next draw creates them again.
        if (startMarker != null) {
            startMarker.setPosition(startLatLng);
        } else {
            startMarker = aMap.addMarker(new MarkerOptions().position(startLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.trip_start))
                    .draggable(true));
            startMarker.setAnchor(0.5f, 0.5f);
        }
        if (endMarker != null) {
            endMarker.setPosition(endLatLng);
        } else {
            endMarker = aMap.addMarker(new MarkerOptions().position(endLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.trip_end))
                    .draggable(true));
            endMarker.setAnchor(0.5f, 0.5f);
        }

        // The camera is centered on the first point of the trip, not on a computed middle.
        final LatLng midLatLng = new LatLng(list.get(0).getLatitude(),
                list.get(0).getLongitude());
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(midLatLng, 16));

    }

    /**
     * 画行程，请求轨迹解析纠正服务
     */
    private void drawTrips() {
        if (tripPoints == null || tripPoints.size() < 1) return;
        if (routePolyline != null) {
            routePolyline.remove();
        }

        List<TracePoint> list = tripPoints;
        int listSize = list.size();
        // Example: 205 points give batchCount 2 and remainder 45. The segments are 0 = [0,80), 1 =
        // [80,160) and 2 = [160,205), sent with ids requestBase, +1 and +2.
        int batchCount = listSize / batchSize;
        int remainder = listSize % batchSize;
        // The base must advance before the maps are replaced, because it reads the size of the
        // previous segmentMap.
        requestBase += segmentMap == null ? 0 : segmentMap.size();
        segmentMap = new ConcurrentHashMap<>();
        pendingRequests = new ConcurrentHashMap<>();

        // With 80 points or fewer, a single segment holds tripPoints itself, and one request is
        // sent.
        if (listSize <= batchSize) {
            segmentMap.put(0, list);
            pendingRequests.put(requestBase, 0);
        } else {
            for (int d = 0; d < batchCount; d++) {
                List<TracePoint> tripBeanList = new ArrayList<>();
                tripBeanList.addAll(list.subList(d * batchSize, batchSize * (d + 1)));
                segmentMap.put(d, tripBeanList);
                pendingRequests.put(requestBase + d, d);
            }
            if (remainder > 0) {
                List<TracePoint> tripBeanList = new ArrayList<>();

                tripBeanList.addAll(list.subList(batchCount * batchSize, listSize));

                segmentMap.put(batchCount, tripBeanList);
                pendingRequests.put(requestBase + batchCount, batchCount);
            }
        }

        traceClient = LBSTraceClient.getInstance(getApplicationContext());

        // Sends one request per segment and copies latitude, longitude and time for each point.
        // All entries are added to pendingRequests before the first request goes out.
        for (Map.Entry<Integer, List<TracePoint>> entry : segmentMap.entrySet()) {
            final List<TraceLocation> traceList = new ArrayList<>();
            List<TracePoint> tracePointList = entry.getValue();

            for (int j = 0; j < tracePointList.size(); j++) {
                TraceLocation traceLoc = new TraceLocation();
                traceLoc.setLatitude(tracePointList.get(j).getLatitude());
                traceLoc.setLongitude(tracePointList.get(j).getLongitude());
                traceLoc.setTime(tracePointList.get(j).getTime());
                traceList.add(traceLoc);
            }
            traceClient.queryProcessedTrace(requestBase + entry.getKey(), traceList, traceMode, this);
        }
    }

    /**
     * The list position includes header rows, so the header count is subtracted. Clicking the row
     * that is already selected only recenters the map on that trip's start coordinates. Clicking
     * another row selects it, loads its points from the store, falls back to the trip-detail API
     * when none are stored, and shows its summary either way.
     */
    private void setListItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                resetDrawing();
                int headerCount = listView.getHeaderViewsCount();
                int index = position - headerCount;
                if (tripAdapter.getSelectedIndex() == index) {
                    TripRecord trip = (TripRecord) tripAdapter.getData().get(index);
                    LatLng latLng = new LatLng(Double.parseDouble(trip.getStartLat()), Double.parseDouble(trip.getStartLon()));
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                } else {
                    tripAdapter.setSelectedIndex(index);
                    tripAdapter.notifyDataSetChanged();
                    // The data lookup below runs only for indexes within the adapter's count.
                    if (index < tripAdapter.getCount()) {

                        Logger.debug("ITEM_CLICK", "headerCount: " + headerCount + " index: " + index);
                        final TripRecord trip = (TripRecord) tripAdapter.getData().get(index);
                        queryTripPoints(trip.getTripId(), new TracePointQuery.QueryCallback<List<TracePoint>>() {
                            @Override
                            public void onResult(List<TracePoint> tracePoints) {
                                // An empty local result means the points were never stored.
                                // queryOneTrip fetches them, saves them and draws them when the
                                // answer arrives.
                                if (tracePoints == null || tracePoints.size() <= 0) {
                                    queryOneTrip(String.valueOf(trip.getTripId()));
                                } else {
                                    drawPoints(tracePoints);
                                }
                                showTripInfo(trip);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Updates the page count and load-more state, then turns each server row into a stored
     * TripRecord. Rows that meet the length and mileage limits are added to the adapter's own
     * list. After that, qualifying local trips are merged in without blocking. Finally the first
     * row's trip is drawn and summarized, or the empty text is shown.
     */
    private void checkRespData(RespQueryTripsPages tripBean) {
        final List<RespQueryTripsPages.ListBean> beanList = tripBean.getData().getList();
        totalPages = tripBean.getData().getPages();
        if (pageIndex >= totalPages) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }


        if (beanList != null) {
            TripRecord tripData;
            com.torberel.sc.avacar.ui.log.Logger.info("QUERY_TRIPS: checkRespData beanList: " + beanList.size());
            // This is the adapter's own list, so adding to it changes the rows directly;
            // notifyDataSetChanged follows once the local merge is done.
            final List<TripRecord> tripList = tripAdapter.getData();
            for (int i = 0; i < beanList.size(); i++) {
                tripData = GreenDaoManager.getInstance().queryTripById(beanList.get(i).getId());
                Logger.debug(tag, "tripData: " + tripData);
                if (tripData == null) {
                    tripData = new TripRecord();
                }

                try {
                    fillTripRecord(tripData, beanList.get(i));

                } catch (Exception e) {
                    Logger.error(tag, "converToTripData e: " + beanList.get(i));
                    e.printStackTrace();
                    // A row whose numbers fail to parse is logged and skipped, and the rest are
                    // still handled.
                    continue;
                }
                tripData.setStatus(1);
                GreenDaoManager.getInstance().save((Object) tripData);
                long tripDuration = tripData.getDuration();
                double tripMileage = tripData.getMileage();
                // Here duration is in whole minutes, as fillTripRecord stores it. The limit of 2
                // therefore matches the 120000 ms check applied to local trips.
                if (tripDuration >= 2 && !(tripMileage < 2)) {
                    tripList.add(tripData);
                }
            }
            GreenDaoManager.getInstance().queryTripsAsync(SessionStore.getUserId(), 0, 0,
                    new TripQuery.TripListCallback() {
                        @Override
                        public void onTripsLoaded(List<TripRecord> localTripList) {
                            Logger.debug(tag, "checkRespData: localTripList: " + localTripList);
                            if (localTripList != null && localTripList.size() > 0) {
                                for (int j = 0; j < localTripList.size(); j++) {
                                    long startTime = localTripList.get(j).getStartTime();
                                    long endTime = localTripList.get(j).getEndTime();
                                    Logger.debug(tag, "checkRespData: localTripList: " + (endTime - startTime));
                                    if (endTime - startTime >= 2 * 60 * 1000 && !(localTripList.get(j).getMileage() < 2)) {
                                        // A local trip is added only when contains does not find
                                        // it already in the list.
                                        if (!tripList.contains(localTripList.get(j))) {

                                            if (tripList.isEmpty()) {
                                                tripList.add(localTripList.get(j));
                                            } else {
                                                // Each local trip is inserted at the top. Example:
                                                // local trips A then B end as [B, A, ...server
                                                // rows].
                                                tripList.add(0, localTripList.get(j));
                                            }
                                        }

                                    }
                                }
                            }
                            tripAdapter.notifyDataSetChanged();
                            if (tripList.size() > zeroIndex) {
                                // Row 0 is drawn, matching the selection that was preset to 0 when
                                // the adapter was built.
                                final TripRecord tripDate = tripList.get(zeroIndex);
                                listView.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);


                                GreenDaoManager.getInstance().queryTracePoints(tripDate.getTripId(), new TracePointQuery.QueryCallback<List<TracePoint>>() {
                                    @Override
                                    public void onResult(List<TracePoint> pointList) {
                                        if (pointList == null || pointList.isEmpty()) {
                                            queryOneTrip(String.valueOf(tripDate.getTripId()));
                                        } else {
                                            drawPoints(pointList);
                                        }
                                        showTripInfo(tripDate);
                                    }
                                });
                            } else {
                                listView.setVisibility(View.INVISIBLE);
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

            );
        }
    }

    /**
     * 显示界面行程信息
     */
    private void showTripInfo(TripRecord tripData) {
        try {
            double mileage = Utils2.roundDouble(tripData.getMileage(), 0);
            mileageText.setText("" + (int) mileage);
            long tripStartTime = tripData.getStartTime();
            long tripEndTime = tripData.getEndTime();
            int tripDuration = (int) ((tripEndTime - tripStartTime) / 1000 / 60);
            int tripHour = (int) tripDuration / 60;
            if (tripHour > 0) {
                int tripMinute = (int) tripDuration % 60;
                durationHourText.setText(String.valueOf(tripHour));
                durationHourUnitText.setVisibility(View.VISIBLE);
                durationText.setText(String.valueOf(tripMinute));
            } else {
                durationHourText.setText("");
                durationHourUnitText.setVisibility(View.GONE);
                durationText.setText(String.valueOf(tripDuration));
            }
            String date = DateFormatUtil.formatDate(tripData.getStartTime());
            tripDateText.setText(date);
            hiddenTripDateText.setText(date);
            // The average fuel is rounded to one decimal place but then shown as a whole number.
            double fuelConsum = Utils2.roundDouble(tripData.getAvgFuel(), 1);
            fuelConsumText.setText(String.valueOf((int) fuelConsum));
            // When fuel source is 0, total fuel is computed as mileage × average / 100. Example:
            // 50 × 8 / 100 shows 4.0. Any other source shows the stored total.
            if (tripData.getFuelSource() == 0) {
                double oilSpeed = Utils2.roundDouble((tripData.getMileage() * tripData.getAvgFuel()) / 100, 1);
                oilSpeedText.setText(String.valueOf(oilSpeed));
            } else {
                oilSpeedText.setText("" + Utils2.roundDouble(tripData.getAllFuel(), 1));
            }
        } catch (Exception e) {
            com.torberel.sc.avacar.ui.log.Logger.info("showTripInfo ERROR: " + e.getMessage());
        }


    }

    /**
     * Parses the server's string fields. A bad number throws back to checkRespData, which skips
     * that row. Duration is stored in whole minutes, so 150000 ms between start and end becomes 2.
     * The record is saved here and again by the caller after setStatus.
     */
    private void fillTripRecord(TripRecord tripData, RespQueryTripsPages.ListBean listBean) {

        tripData.setUserId(SessionStore.getUserId());
        tripData.setTripId(listBean.getId());
        tripData.setMileage(Float.parseFloat(listBean.getMileage()));
        long tripStartTime = Long.parseLong(listBean.getStartTime());
        long tripEndTime = Long.parseLong(listBean.getEndTime());
        long tripDuration = (tripEndTime - tripStartTime) / 60 / 1000;
        tripData.setDuration((int) tripDuration);
        tripData.setAvgFuel((double) Float.parseFloat(listBean.getAvgFuel()));
        tripData.setAllFuel(Float.parseFloat(listBean.getAllFuel()));
        tripData.setStartLat(listBean.getStartLat());
        tripData.setStartLon(listBean.getStartLon());
        tripData.setEndLat(listBean.getEndLat());
        tripData.setEndLon(listBean.getEndLon());
        tripData.setAddress("");
        tripData.setStartTime(Long.parseLong(listBean.getStartTime()));
        tripData.setEndTime(Long.parseLong(listBean.getEndTime()));
        tripData.setStatus(1);
        GreenDaoManager.getInstance().save((Object) tripData);
    }

    /**
     * The trip-detail answer goes through saveTripPoints, which both stores and draws.
     */
    private void onOneTripLoaded(final String tripId, RespQueryOneTrip tripBean) {
        saveTripPoints(tripId, tripBean);
    }

    private void queryTripPoints(final String tripId, TracePointQuery.QueryCallback callBack) {


            GreenDaoManager.getInstance().queryTracePoints(tripId, callBack);

    }

    /**
     * 请求行程列表
     *
     * @param pYear  年
     * @param pMonth 月
     */
    private void queryTripCatalog(String pYear, String pMonth, String pageIndex, String pageSize) {

        // Same endpoint and headers as loadRouteCatalog, but success always clears the list first
        // and resets pageIndex to 1. Result code "10000" is handled as success; any other code
        // goes to ResultCodeHandler.
        String url = String.format(ApiConfig.getBaseUrl() + "api/v1/avacar-vehicle/vehicle/route-catalog?year=%s&month=%s&pageIndex=%s&pageSize=%s", pYear, pMonth, pageIndex, pageSize);

        List<HttpHelper.RequestHeader> headerList = new ArrayList<>();
        headerList.add(new HttpHelper.RequestHeader("content-type", "application/json;charset=UTF-8"));
        headerList.add(new HttpHelper.RequestHeader("deviceId", SessionStore.getDeviceId()));
        headerList.add(new HttpHelper.RequestHeader("Authorization", SessionStore.getToken()));
        HttpHelper.request(headerList, url, new HttpHelper.RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The rows are cleared before the body is parsed, so an unparsable or failed
                // answer leaves the list empty.
                tripAdapter.setData(new ArrayList<TripRecord>());
                tripAdapter.notifyDataSetChanged();
                Logger.debug("QUERY_TRIPS", "response: " + obj);

                com.torberel.sc.avacar.ui.log.Logger.info("QUERY_TRIPS: response: " + obj);
                refreshListComplete();
                if (obj != null) {

                    try {
                        RespQueryTripsPages tripsBean = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create()
                                .fromJson(obj.toString(), RespQueryTripsPages.class);
                        if ("10000".equals(tripsBean.getResultCode())) {
                            com.torberel.sc.avacar.ui.log.Logger.info("QUERY_TRIPS: refreshTripData before checkRespData: ");
                            // A fresh first page resets paging before checkRespData compares
                            // pageIndex with the new page count.
                            LastTripActivity.this.pageIndex = 1;
                            checkRespData(tripsBean);
                        } else {
                            ResultCodeHandler.handle(context, tripsBean.getResultCode());
                        }
                    } catch (Exception e) {
                        Logger.error("QUERY_TRIPS", "QUERY_TRIPS_ERROR: " + e);
                        com.torberel.sc.avacar.ui.log.Logger.info("QUERY_TRIPS_ERROR: " + e);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                refreshListComplete();
                Logger.error("QUERY_TRIPS", "e: " + e);
            }
        });
    }

    /**
     * Turns the latitude and longitude strings into TracePoints tagged with the trip id; no time
     * is set on them. The points are stored, then drawn only when no row is selected or the
     * selected row is still this trip. A late answer for a trip the user has since left is stored
     * but not drawn.
     */
    private void saveTripPoints(String tripId, RespQueryOneTrip tripBean) {
        List<RespQueryOneTrip.PointsBean> list = tripBean.getData().getPoints();
        TracePoint point;
        List<TracePoint> points = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            RespQueryOneTrip.PointsBean pointsBean = list.get(i);
            point = new TracePoint();
            point.setTripId(tripId);
            point.setLatitude(Double.parseDouble(pointsBean.getLat()));
            point.setLongitude(Double.parseDouble(pointsBean.getLon()));
            points.add(point);
        }
        GreenDaoManager.getInstance().saveTracePoints(points);
        int clickedIndex = tripAdapter.getSelectedIndex();
        if (clickedIndex < 0 || tripId.equals(((TripRecord) tripAdapter.getData().get(clickedIndex)).getTripId())) {
            drawPoints(points);
        }
    }

    /**
     * Unlike queryTripCatalog, this does not clear the list, so checkRespData appends the page's
     * rows. It also requires a non-null data block before it treats the answer as a success.
     */
    private void loadRouteCatalog(String sYear, String sMonth, String pageIndex, String pageSize) {


        String url = String.format(ApiConfig.getBaseUrl() + "api/v1/avacar-vehicle/vehicle/route-catalog?year=%s&month=%s&pageIndex=%s&pageSize=%s", sYear, sMonth, pageIndex, pageSize);

        List<HttpHelper.RequestHeader> headerList = new ArrayList<>();
        headerList.add(new HttpHelper.RequestHeader("content-type", "application/json;charset=UTF-8"));
        headerList.add(new HttpHelper.RequestHeader("deviceId", SessionStore.getDeviceId()));
        headerList.add(new HttpHelper.RequestHeader("Authorization", SessionStore.getToken()));
        HttpHelper.request(headerList, url, new HttpHelper.RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.debug("QUERY_TRIPS", "response: " + obj);

                refreshListComplete();
                if (obj != null) {

                    try {
                        RespQueryTripsPages tripsBean = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create()
                                .fromJson(obj.toString(), RespQueryTripsPages.class);
                        if ("10000".equals(tripsBean.getResultCode()) && tripsBean.getData() != null) {
                            checkRespData(tripsBean);
                        } else {
                            ResultCodeHandler.handle(context, tripsBean.getResultCode());
                        }
                    } catch (Exception e) {
                        Logger.error("QUERY_TRIPS", "QUERY_TRIPS_ERROR: " + e);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                refreshListComplete();
                Logger.error("QUERY_TRIPS", "e: " + e);
            }
        });
    }

    /**
     * The old line is removed first. With fewer than 5 points nothing new is drawn and tripPoints
     * keeps its previous value. Otherwise the points start a fresh correction pass through
     * drawTrips.
     */
    private void drawPoints(List<TracePoint> pointList) {
        if (routePolyline != null) {
            routePolyline.remove();
        }
        if (pointList == null || pointList.size() < 5) return;
        tripPoints = pointList;
        drawTrips();
    }

    private void queryOneTrip(final String tripId) {

        // The request runs on the RxJava computation scheduler and both callbacks run on the main
        // thread. On success the points are saved and drawn. On an error code it goes to
        // ResultCodeHandler; on a thrown error the list leaves its loading state.
        NetworkClient.getInstance().api.getTripDetail(tripId).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<RespQueryOneTrip>() {
                    @Override
                    public void accept(RespQueryOneTrip tripsBean) throws Exception {
                        if (tripsBean.isSuccess()) {
                            onOneTripLoaded(tripId, tripsBean);
                        } else {
                            ResultCodeHandler.handle(context, tripsBean.getErrorCode());
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        throwable.printStackTrace();
                        refreshListComplete();
                        NetworkErrorHandler.handleNetworkError(throwable);
                    }
                });

    }

    private void updateBleIcon(boolean isOpen) {
        int iconId = isOpen ? R.mipmap.ble_yes : R.mipmap.ble_no;
        Drawable nav_right = ContextCompat.getDrawable(context, iconId);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first.
        nav_right.setBounds(0, 0, nav_right.getMinimumWidth(), nav_right.getMinimumHeight());
        titleText.setCompoundDrawables(nav_right, null, null, null);//只放左边
    }

    /**
     * Runs off the main thread and posts every map change to uiHandler. In animated mode it sleeps
     * durationMs / size between points, with a minimum of 1 ms. Example: 500 points give 6 ms
     * steps, and 5000 points give 0, which is raised to 1. Each step adds a point to the shared
     * options and adds a polyline built from all points so far.
     */
    class TrackDrawThread extends Thread {
        private final long durationMs = 3000;
        private PolylineOptions options;
        private List<LatLng> points;
        private boolean animate = false;

        public TrackDrawThread(PolylineOptions polyLineOptions, List<LatLng> latlngList, boolean animate) {
            options = polyLineOptions;
            points = latlngList;
            this.animate = animate;
        }

        @Override
        public void run() {
            if (animate) {
                final int size = points.size();
                long step = durationMs / size;
                if (step < 1) step = 1;
                // drawing is read before each step, so resetDrawing ends the loop early.
                for (int i = 0; drawing && i < size; i++) {
                    final int finalI = i;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            options.add(points.get(finalI));
                            routePolyline = aMap.addPolyline(options);
                        }
                    });
                    try {
                        Thread.sleep(step);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // In the non-animated mode a single task adds all points and one polyline.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        options.addAll(points);
                        routePolyline = aMap.addPolyline(options);
                    }
                });

            }
        }
    }

    /**
     * Joins the segments by reading keys 0 to size-1 in order, so the route keeps its original
     * point order. Example: 3 segments give the corrected or raw points of 0, then 1, then 2. The
     * result then becomes tripPoints and is drawn by drawRoute.
     */
    private void mergeSegments() {
        int size = segmentMap.size();
        List<TracePoint> tripPointBeanList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            tripPointBeanList.addAll(segmentMap.get(i));
        }
        tripPoints = tripPointBeanList;
        drawRoute();
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the thread that creates
     * the activity. All posted map and view updates run there.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs for each finished or failed correction request, and always on the thread
                // that owns uiHandler. Every change to pendingRequests and segmentMap after the
                // requests start happens here, one message at a time. pendingRequests maps each
                // request id to its segment key.
                case 1:
                    int result = msg.arg1;
                    int requestId = msg.arg2;
                    // A null key means the id belongs to an earlier draw or was already handled,
                    // so the message is ignored.
                    Integer segmentKey = pendingRequests.remove(requestId);
                    if (segmentKey == null) break;
                    if (result == 1) {// 轨迹纠偏成功
                        List<TracePoint> newList = new ArrayList<>();
                        List list = (List) msg.obj;
                        for (int v = 0; v < list.size(); v++) {
                            newList.add(new TracePoint(((LatLng) list.get(v)).latitude, ((LatLng) list.get(v)).longitude));
                        }

                        // Only a successful correction replaces the segment. A failed or too-short
                        // result leaves the raw points in place.
                        segmentMap.remove(segmentKey);
                        segmentMap.put(segmentKey, newList);
                    }
                    // The last answer of the current draw triggers the merge, whatever order the
                    // answers came in.
                    if (pendingRequests.isEmpty()) mergeSegments();
                    break;
                default:
            }
        }
    };

    /**
     * Shows the mask, hides the trip summary and locate button, enables the list, and shrinks the
     * map. The mask and menu stay disabled until animDurationMs has passed, so a tap during the
     * animation cannot start collapseSlide halfway.
     */
    private void expandSlide() {
        if (!slideOpen) {
            {
                slideOpen = true;
                slideMask.setVisibility(View.VISIBLE);
                slideMask.setEnabled(false);
                scrollMenu.setSlideTop(true);
                scrollMenu.setEnabled(false);
                tripLayout.setVisibility(View.GONE);
                listView.setPullRefreshEnable(true);
                listView.setEnabled(true);
                scaleUpAnim();
                animateLineUp();
                locateButton.setVisibility(View.GONE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hiddenTripLayout.setVisibility(View.VISIBLE);
                        slideMask.setEnabled(true);
                        scrollMenu.setEnabled(true);
                    }
                }, animDurationMs);
            }
        }
    }

    /**
     * Shrinks the map container to 44% width and 40% height around a point 90% across and 26% down
     * itself. setFillAfter keeps it shrunk after the animation ends.
     */
    private void scaleUpAnim() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleUp = new ScaleAnimation(1, 0.44f, 1, 0.40f
                , Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0.26f);
        scaleUp.setDuration(animDurationMs);
        animationSet.addAnimation(scaleUp);
        animationSet.setFillAfter(true);
        mapContainer.startAnimation(animationSet);
    }

    /**
     * Grows from the shrunk size back to full, pivoting relative to the parent. Fill-after is off,
     * so the container returns to its untransformed state when the animation finishes.
     */
    private void scaleDownAnim() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleDown = new ScaleAnimation(0.44f, 1, 0.40f, 1
                , Animation.RELATIVE_TO_PARENT, 0.9f, Animation.RELATIVE_TO_PARENT, 0.26f);
        scaleDown.setDuration(animDurationMs);
        animationSet.addAnimation(scaleDown);
        animationSet.setFillAfter(false);
        animationSet.setFillBefore(true);
        mapContainer.startAnimation(animationSet);
    }

    /**
     * Resets the offset to 0 and then, on a pool thread, lowers it by 1 about every 5 ms for 301
     * steps. Each value is posted as the slide line's top margin, ending at -301.
     */
    private void animateLineUp() {
        Runnable decreaseTask = new Runnable() {
            @Override
            public void run() {
                slideOffset = 0;
                for (long i = 0; i <= animDurationMs; i += 5) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    slideOffset--;
                    final int offset = slideOffset;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideLine.getLayoutParams();
                            layoutParams.setMargins(10, offset, 15, 0);
                            slideLine.setLayoutParams(layoutParams);
                        }
                    });
                }
            }
        };
        AsyncTask.THREAD_POOL_EXECUTOR.execute(decreaseTask);
    }

    /**
     * Counts up from the current offset without resetting it. After a full up-run, the 301
     * increments bring the margin back to 0.
     */
    private void animateLineDown() {
        Runnable increaseTask = new Runnable() {
            @Override
            public void run() {
                for (long i = 0; i <= animDurationMs; i += 5) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    slideOffset++;
                    final int offset = slideOffset;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideLine.getLayoutParams();
                            layoutParams.setMargins(10, offset, 15, 0);
                            slideLine.setLayoutParams(layoutParams);
                        }
                    });
                }
            }
        };
        AsyncTask.THREAD_POOL_EXECUTOR.execute(increaseTask);
    }
}
