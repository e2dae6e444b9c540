/*
 * Shows a month of the user's driving trips: a map with the selected trip's route, a summary of
 * its mileage, duration and fuel, and a sliding list of trips. TripPresenter loads the trips and
 * answers through the TripPageView callbacks. Server pages are converted, saved to the GreenDao
 * store and filtered to trips of at least two minutes and 2.0 mileage, then merged with local
 * trips and sorted newest first. Points for the shown trip come from the local store first, or
 * from a server detail request when none are stored. drawPoints, redrawTrace and drawTripOnMap
 * hand them to a TripTraceThread, which posts every map change through uiHandler to the main
 * thread, while expanding or collapsing the list scales the map and a pool thread moves a slide
 * line until the animation's done flag flips.
 */
package com.torberel.sc.avacar.ui.mainhome;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.example.timepikerlibrary.TimePickerHelper;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.adapter.TripListAdapter;
import com.torberel.sc.avacar.analytics.AnalyticsManager;
import com.torberel.sc.avacar.common.AppSettings;
import com.torberel.sc.avacar.logic.GpsSwitchListener;
import com.torberel.sc.avacar.logic.trip.TripPresenter;
import com.torberel.sc.avacar.logic.trip.impl.TripPresenterImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.netentity.RespQueryOneTrip;
import com.torberel.sc.avacar.net.entity.resp.RespQueryTripsPages;
import com.torberel.sc.avacar.table.greendao.bean.TracePoint;
import com.torberel.sc.avacar.table.greendao.bean.TripRecord;
import com.torberel.sc.avacar.table.greendao.callback.TripQueryCallbacks.QueryCallback;
import com.torberel.sc.avacar.table.greendao.manager.GreenDaoManager;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.ui.base.BaseActivity;
import com.torberel.sc.avacar.ui.log.Logger;
import com.torberel.sc.avacar.utils.ColorGradient;
import com.torberel.sc.avacar.utils.DateUtils;
import com.torberel.sc.avacar.utils.GuidePrefs;
import com.torberel.sc.avacar.utils.LogUtil;
import com.torberel.sc.avacar.utils.NumberFormatUtil;
import com.torberel.sc.avacar.utils.ToastUtil;
import com.torberel.sc.avacar.utils.UserSession;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the view for TripPresenter and also receives location fixes, trace-correction results,
 * GPS switch events and XListView refresh and load-more requests, so most of its public methods
 * are callbacks rather than entry points.
 */
public class LastTripActivityNew extends BaseActivity implements View.OnClickListener, AMap.OnMyLocationChangeListener, TraceListener,
        GpsSwitchListener, TripPageView, XListView.RefreshListener {
    private final String logTag = "LastTrip";
    private final boolean debugMode = false;
    // 地图
    private RelativeLayout mapLayout;
    private TextureMapView mapView;
    /**
     * Obtained once from mapView in initViews; every marker, polyline and camera call goes through
     * it and must run on the main thread.
     */
    private AMap aMap;
    // 地图中轨迹起始终点覆盖物
    private Marker startMarker, endMarker;
    /**
     * Overlay made visible while the trip list is expanded; clicking it collapses the panel
     * through hideTripPanel.
     */
    private View emptyView;
    // 轨迹线覆盖物
    private Polyline tracePolyline;

    // 地图显示自定义
    private MyLocationStyle locationStyle;
    private ImageView locateButton;

    // 当前所在定位
    private double currentLat;
    /**
     * Zero until the first accepted fix; locateCurrentPosition treats a value under 1 in either
     * coordinate as "no fix yet".
     */
    private double currentLon;

    // 轨迹
    private LBSTraceClient traceClient;
    /**
     * Points of the route currently drawn; the share button refuses to open the popup while this
     * is null or empty.
     */
    private List<TracePoint> tripPoints;
    // 轨迹页面
    private TripPresenter tripPresenter;
    // 一页显示20
    private int currentPage = 1, totalPages = 0;
    private TripListAdapter tripAdapter;
    /**
     * Month is stored 1-based (Calendar.MONTH plus one) because the presenter queries take it as
     * text in that form.
     */
    private int curDay, curMonth, curYear;
    /**
     * In milliseconds; sets the length of both map scale animations, the wait before the
     * post-animation view changes, and the divisor of the slide-line step size.
     */
    private final long animDelay = 500;
    private boolean fabPressed = false;

    // 自定义界面元素
    private ImageView rightButton;
    private TextView titleText;
    private XListView listView;
    private TextView emptyText;
    private View firstStartView;
    private LinearLayout chooseLayout;
    private View tripLayout;
    private RelativeLayout hiddenTripLayout;
    private TextView chooseDateText, mileageText, durationText, fuelConsumText, tripDate, tripDate2, hiddenTripDate, hiddenTripDate2,
            oilSpeedText, tripTitle, hiddenTripTitle, durationUnitText, durationHourText;
    private View slideLine;
    private ImageView handleButton;
    private ScrollMenu scrollMenu;

    // 得到微信
    private IWXAPI wxApi;
    /**
     * Both scene values are passed straight into the share request built in sendBitmapToWeChat,
     * choosing a chat session or the timeline.
     */
    private int wxFriendsScene = SendMessageToWX.Req.WXSceneSession;
    private int wxMomentsScene = SendMessageToWX.Req.WXSceneTimeline;
    private FrameLayout parentLayout;
    private SharePopupWindow sharePopup;
    // 缓存
    private ConcurrentHashMap<Integer, List<TracePoint>> pointCache;

    // 轨迹画线逐步生成
    private final int strokeColor = Color.argb(180, 3, 145, 255); // 线颜色
    private final int fillColor = Color.argb(10, 0, 0, 180);// 填充颜色
    private final long traceInterval = 3;
    private int timeoutMillis = 1000;
    /**
     * Page number that currentPage falls back to whenever a new month is picked.
     */
    private int initialPage = 1;
    private boolean isRefreshing = false;
    private TextView backButton;
    private boolean menuExpanded = false;

    /**
     * The presenter is created here, with this activity as its view, so it already exists when
     * initViews sends the first request.
     */
    public LastTripActivityNew() {
        tripPresenter = new TripPresenterImpl(this);
    }

    /**
     * 分组缓存队列
     */
    private ConcurrentHashMap<Integer, Integer> pendingRequests = new ConcurrentHashMap();
    private final int maxCacheSize = 100;
    /**
     * onFinished treats a corrected group with fewer points than this as an idle result and drops
     * its points.
     */
    private final int minTracePoints = 15;
    private final int infoStatusCode = 1;
    private final int errorStatusCode = 1;
    private final int idleStatusCode = 0;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 carries the status in arg1, the group index in arg2 and, on success
                // only, the corrected LatLng list in obj.
                case 1:
                    int statusCode = msg.arg1;
                    int groupIndex = msg.arg2;
                    // 请求完成后,从pending队列里删除
                    pendingRequests.remove(groupIndex);
                    // Only a success status fills the cache; an idle status still clears the
                    // pending entry above, so one empty or failed group does not stop the final
                    // draw.
                    if (statusCode == infoStatusCode) {
                        //回来的数据
                        List<TracePoint> pointList = new ArrayList<>();
                        List<LatLng> returnedTraces = (List<LatLng>) msg.obj;
                        for (int i = 0; i < returnedTraces.size(); i++) {
                            pointList.add(new TracePoint(returnedTraces.get(i).latitude, returnedTraces.get(i).longitude));
                        }
                        //清除对应key的值，保证缓存线性下去
                        pointCache.remove(groupIndex);
                        pointCache.put(groupIndex, pointList);
                    }
                    // 当所有的请求都完成后再画图
                    if (pendingRequests.isEmpty()) {
                        drawAllCachedTrips();
                    }
                    break;
            }
        }
    };

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The API object is created here once and reused by every share request.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        parentLayout = (FrameLayout) findViewById(R.id.layout_lastpark);
        firstStartView = findViewById(R.id.iv_first_start);
        // head
        backButton = (TextView) findViewById(R.id.tv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.title_last_trip);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        handleButton = (ImageView) findViewById(R.id.handler);
        chooseLayout = (LinearLayout) findViewById(R.id.chooseLayout);
        rightButton.setOnClickListener(this);
        chooseLayout.setOnClickListener(this);// 选择日期
        // The title icon reflects the connection state only at start; nothing shown here updates
        // it later.
        updateBleIcon(AppSettings.INSTANCE.isBleConnected());

        // map
        mapLayout = (RelativeLayout) findViewById(R.id.rl_map);
        emptyView = findViewById(R.id.v_empty);
        mapView = (TextureMapView) findViewById(R.id.map);
        // The map view must receive onCreate with the saved state before getMap is called; the
        // lifecycle overrides below forward onResume, onPause, onSaveInstanceState and onDestroy
        // the same way.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            initMap();
        }
        locateButton = (ImageView) findViewById(R.id.iv_tocurloca);
        locateButton.setOnClickListener(this);

        // control panel
        slideLine = findViewById(R.id.line_slide);
        scrollMenu = (ScrollMenu) findViewById(R.id.scroll_menu);
        scrollMenu.setOpenVerticalSlide(true);// 可上下滑动

        // 游记
        hiddenTripLayout = (RelativeLayout) findViewById(R.id.rl_last_trip_hid);
        tripLayout = findViewById(R.id.rl_last_trip);

        hiddenTripTitle = (TextView) findViewById(R.id.tv_last_trip_hid);
        tripTitle = (TextView) findViewById(R.id.tv_last_trip);
        hiddenTripDate = (TextView) findViewById(R.id.tv_trip_date_hid);
        hiddenTripDate2 = (TextView) findViewById(R.id.tv_trip_date_hid2);
        tripDate = (TextView) findViewById(R.id.tv_trip_date);
        tripDate2 = (TextView) findViewById(R.id.tv_trip_date2);
        mileageText = (TextView) findViewById(R.id.tv_mileage);
        durationHourText = (TextView) findViewById(R.id.tv_duration_hour);
        durationUnitText = (TextView) findViewById(R.id.tv_duration_unit_h);
        durationText = (TextView) findViewById(R.id.tv_duration);
        chooseDateText = (TextView) findViewById(R.id.tv_choose_date);
        chooseDateText.setText(DateUtils.getCurrentYearMonth());
        fuelConsumText = (TextView) findViewById(R.id.tv_fuelconsum);
        oilSpeedText = (TextView) findViewById(R.id.tv_oil_sped);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        listView = (XListView) findViewById(R.id.list_view);
        // The list starts with pull refresh, load more and touch off; expandTripPanel turns them
        // on, hideTripPanel turns them off again, and each server page decides whether load more
        // is enabled.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getCurrentTimeText());
        listView.setEnabled(false);
        backButton.setOnClickListener(this);
        // 设置历史游记adapter
        tripAdapter = new TripListAdapter(context);
        tripAdapter.setData(new ArrayList<TripRecord>());

        listView.setAdapter(tripAdapter);
        // Today's date seeds the first request, so the screen opens on the current month.
        Calendar c = Calendar.getInstance();
        curYear = c.get(Calendar.YEAR);
        curMonth = c.get(Calendar.MONTH) + 1;
        curDay = c.get(Calendar.DAY_OF_MONTH);
        // 历史游记
        tripAdapter = new TripListAdapter(this);
        tripAdapter.setSelectedPosition(0);
        tripAdapter.setData(new ArrayList<TripRecord>());
        listView.setAdapter(tripAdapter);

        setupListClick();
        // 请求游记列表数据
        showLoading();
        tripPresenter.loadMonthTrips(String.valueOf(curYear), String.valueOf(curMonth));
        // Sliding the menu expands the panel just as a tap on the handle does.
        scrollMenu.setOnSlideListener(new ScrollMenu.OnSlideListener() {
            @Override
            public void onSlide() {
                expandTripPanel();
            }
        });
        emptyView.setOnClickListener(this);
    }

    /**
     * Records the map's height before the scale so animatePanelUp can size its steps. The map
     * shrinks to 44% width and 40% height around a pivot at 90% across and 26% down, and fillAfter
     * keeps it shrunk; the listener clears scaleDone and starts the slide-line worker at the
     * start, then sets scaleDone at the end to stop that worker.
     */
    private void shrinkMapView() {
        mapHeight = mapLayout.getMeasuredHeight();
        AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, .44f, 1f, 0.40f, Animation.RELATIVE_TO_SELF, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.26f);
        scaleAnim.setDuration(animDelay);
        animSet.addAnimation(scaleAnim);
        animSet.setFillAfter(true);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scaleDone = false;
                animatePanelUp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleDone = true;
            }
        });
        mapLayout.startAnimation(animSet);
    }

    /**
     * Reverses the shrink over the same duration with the pivot measured against the parent.
     * fillAfter is off, so the map returns to full size when the animation ends; restoreDone is
     * cleared at the start and set at the end to bound the loop in animatePanelDown.
     */
    private void restoreMapView() {
        AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(0.44f, 1f, 0.4f, 1f, Animation.RELATIVE_TO_PARENT, 0.9f,
                Animation.RELATIVE_TO_PARENT, 0.26f);
        scaleAnim.setDuration(animDelay);
        animSet.addAnimation(scaleAnim);
        animSet.setFillAfter(false);
        animSet.setFillBefore(true);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                restoreDone = false;
                animatePanelDown();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                restoreDone = true;
            }
        });
        mapLayout.startAnimation(animSet);
    }

    /**
     * Written by the animation callbacks on the main thread and polled by the slide-line workers,
     * whose loops end when their flag becomes true.
     */
    boolean restoreDone, scaleDone;

    /**
     * menuExpanded lets repeated slide events or handle taps start only one expansion. The overlay
     * and the scroll menu stay disabled for the 500 ms animation and are re-enabled by the delayed
     * runnable, which also shows the first-use guide once and records that it was seen.
     */
    private void expandTripPanel() {
        if (!menuExpanded) {
            menuExpanded = true;
            handleButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEnabled(false);
            scrollMenu.setSlideTop(true);
            scrollMenu.setEnabled(false);
            tripLayout.setVisibility(View.GONE);
            listView.setPullRefreshEnable(true);
            listView.setEnabled(true);
            shrinkMapView();
            locateButton.setVisibility(View.GONE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GuidePrefs.isFirstShow()) {
                        firstStartView.setVisibility(View.VISIBLE);
                        GuidePrefs.setFirstShow(false);
                    }
                    hiddenTripLayout.setVisibility(View.VISIBLE);
                    emptyView.setEnabled(true);
                    scrollMenu.setEnabled(true);
                }
            }, animDelay);
        }
    }

    /**
     * 收起历史游记面板，恢复地图大小
     */
    private void hideTripPanel() {
        // Mirrors expandTripPanel: controls are disabled and the summary row is made invisible
        // during the restore animation, and after animDelay the runnable brings back the handle,
        // locate button and summary row and lets the menu slide from the bottom again.
        menuExpanded = false;
        emptyView.setEnabled(false);
        hiddenTripLayout.setVisibility(View.GONE);
        tripLayout.setVisibility(View.INVISIBLE);
        scrollMenu.setEnabled(false);
        listView.setPullRefreshEnable(false);
        listView.setEnabled(false);
        restoreMapView();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleButton.setVisibility(View.VISIBLE);
                emptyView.setEnabled(true);
                locateButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                tripLayout.setVisibility(View.VISIBLE);
                scrollMenu.setEnabled(true);
                scrollMenu.setSlideTop(false);
            }
        }, animDelay);
    }

    /**
     * finish listview refreshing and loading
     */
    private void finishRefresh() {
        // Called on every list-response path so the list's refresh and load-more indicators always
        // stop and the shown refresh time is updated.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getCurrentTimeText());
    }

    private String getCurrentTimeText() {
        // Produces month-day and hour:minute text using the Chinese locale, as shown next to the
        // list's refresh header.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return df.format(new Date());
    }

    /*
     *************************************************** [ 地图相关 ] **********************************************************
     */

    private void initMap() {
        // The camera is set to zoom 16 first so it already has a street-level zoom before the
        // stored last point, if any, is known.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.user_marker));
        locationStyle.strokeColor(strokeColor);
        locationStyle.strokeWidth(1f);
        locationStyle.radiusFillColor(fillColor);
        // The location layer updates every 3000 ms, and each update reaches onMyLocationChange
        // because of the listener set below.
        locationStyle.interval(3000);
        locationStyle.showMyLocation(true);
        locationStyle.myLocationType(5);
        aMap.setMyLocationStyle(locationStyle);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        // 地图先移动到最近一次记录的轨迹点
        GreenDaoManager.getInstance().queryLastTracePoint(new QueryCallback() {
            @Override
            public void onLastPointLoaded(TracePoint point) {
                if (point != null) {
                    LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
            }
        });
    }

    /**
     * Removes the current polyline and draws the trip points again.
     */
    private void redrawTrace() {
        // Does nothing without points, so an earlier route stays on the map when there is nothing
        // new to draw.
        if (tripPoints == null || tripPoints.size() < 1)
            return;
        if (tracePolyline != null)
            tracePolyline.remove();
        drawTripOnMap();
    }

    /**
     * Measured when the map starts to shrink; it stays zero until the first expansion, which gives
     * the slide-line workers a zero step.
     */
    int mapHeight;

    /**
     * draw the trip points on the map, it will draw the startMarker and
     * endMarker, and It is based on the value of the list field.
     */
    private void drawTripOnMap() {

        if (tripPoints == null || tripPoints.size() < 1)
            return;
        if (tracePolyline != null)
            tracePolyline.remove();
        List<TracePoint> list = tripPoints;
        LogUtil.d(logTag, "list.size: " + list.size());
        ColorGradient colorMap = new ColorGradient(0xff9bcaff, 0xff0070e7);
        List<Integer> colorList = new ArrayList<>();
        // tripPoints颜色的集合
        int colorCount = list.size() / 2 - 1;
        colorList = new ArrayList<>();
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(22).color(0xff0070e7);
        List<LatLng> drawPoints = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            drawPoints.add(new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude()));
        }
        startTraceAnimation(polylineOptions, drawPoints, false);
        LatLng start = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
        LatLng end = new LatLng(list.get(list.size() - 1).getLatitude(), list.get(list.size() - 1).getLongitude());
        // Markers are reused across draws so switching trips moves them instead of stacking new
        // ones on the map.
        if (startMarker != null) {
            startMarker.setPosition(start);
        } else {
            startMarker = aMap.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.trip_start))
                    .draggable(true));
            startMarker.setAnchor(0.5f, 0.5f);
        }
        if (endMarker != null) {
            endMarker.setPosition(end);
        } else {
            endMarker = aMap.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.mipmap.trip_end))
                    .draggable(true));
            endMarker.setAnchor(0.5f, 0.5f);
        }
        LatLng mid = new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2);
        float zoom = aMap.getZoomToSpanLevel(start, end);
        // Dropping one zoom level doubles the visible span, leaving room around the start and end
        // markers.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mid, zoom - 1f));
    }

    private void updateBleIcon(boolean connected) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set from its minimum
        // size first or the icon would not show.
        int resourceId = connected ? R.mipmap.ble_yes : R.mipmap.ble_no;
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * called to reset the tracing, when user clicks a trip in the list.
     */
    private void resetTracing() {
        isTracing = false;
    }

    /*
     ************************************************** [ REGION END ] *********************************************************
     */

    @Override
    public int getLayoutId() {
        return R.layout.activity_lasttrip_new;
    }

    @Override
    public void bindClicks() {
        handleButton.setOnClickListener(this);
        firstStartView.setOnClickListener(this);
    }

    /**
     * a trip thread which is used to manage the track line being generating
     * process.
     */
    class TripTraceThread extends Thread {
        private PolylineOptions polylineOptions;
        private List<LatLng> tracePoints;
        private final long drawDuration = 3000;
        private boolean isAnimated = false;

        public TripTraceThread(PolylineOptions options, List<LatLng> list, boolean loaded) {
            polylineOptions = options;
            tracePoints = list;
            isAnimated = loaded;
        }

        @Override
        public void run() {
            if (isAnimated) {
                int size = tracePoints.size();
                // 将时间转换为毫秒再除以list的size得到相邻两个点的delay
                long delay = drawDuration / size;
                // The 3000 ms budget is spread over the points: 600 points give 5 ms per point,
                // while 5000 points give 0, which is raised to 1 ms.
                if (delay < 1)
                    delay = 1;
                int i = 0;
                // The loop also ends early when resetTracing clears isTracing, so a new selection
                // can halt an unfinished animation.
                while (isTracing && i < size) {
                    // The index is copied into a final local because the runnable reads it later
                    // on the main thread, after i has moved on.
                    final int index = i++;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The same options object keeps every point added so far, so each new
                            // polyline holds the whole route up to this step.
                            polylineOptions.add(tracePoints.get(index));
                            tracePolyline = aMap.addPolyline(polylineOptions);
                        }
                    });
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        polylineOptions.addAll(tracePoints);
                        tracePolyline = aMap.addPolyline(polylineOptions);
                    }
                });
            }
        }
    }

    private TripTraceThread traceThread;
    /**
     * Set true by startTraceAnimation and false by resetTracing; read by the animated loop from
     * its own thread.
     */
    private boolean isTracing = false;

    /**
     * Each call starts a new thread; earlier threads are neither joined nor replaced in any other
     * way.
     */
    private void startTraceAnimation(PolylineOptions options, List<LatLng> list, boolean loaded) {
        isTracing = true;
        traceThread = new TripTraceThread(options, list, loaded);
        traceThread.start();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == chooseLayout) {
            showDatePicker(0);
        } else if (view == emptyView) {
            hideTripPanel();
        } else if (view == locateButton) {
            locateCurrentPosition();
        } else if (view == rightButton) {
            if (tripPoints == null || tripPoints.size() < 1) {
                ToastUtil.show(getString(R.string.no_trip_record));
                return;
            }
            // 微信分享按钮点击弹框
            showSharePopup();
        } else if (view == handleButton) {
            expandTripPanel();
        } else if (view == firstStartView) {
            firstStartView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (traceClient != null) {
            traceClient.stopTrace();
            traceClient.destroy();
        }
        mapView.onDestroy();
    }

    /**
     * Trace correction of one group finished; the result is handed to the ui handler.
     */
    @Override
    public void onFinished(int groupid, List<LatLng> list, int distance, int watingtime) {
        LogUtil.d("TRACK_TRIP", "distance: " + distance + " watingtime: " + watingtime + " list: " + list.size());
        Message msg = new Message();
        msg.what = 1;
        if (list.size() < minTracePoints) {
            msg.arg1 = idleStatusCode;
        } else {
            msg.arg1 = infoStatusCode;
            msg.obj = list;
        }
        msg.arg2 = groupid;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onMyLocationChange(Location location) {
        // 定位回调监听
        if (location != null) {
            if (location.getLatitude() > 1 && location.getLongitude() > 1) {
                currentLat = location.getLatitude();
                currentLon = location.getLongitude();
            }

        } else {
            Log.e("amap", "定位失败");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestFailed(int passedPage, String failedInfo) {
        LogUtil.e("TRACK_TRIP", "onRequestFailed: " + failedInfo);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = idleStatusCode;
        msg.arg2 = passedPage;
        uiHandler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();
        AnalyticsManager.getInstance().recordPageEvent("1", 4, "app_page_03");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onTraceProcessing(int arg0, int arg1, List<LatLng> arg2) {
    }

    @Override
    public void refreshTrips() {
        tripPresenter.loadMonthTrips(String.valueOf(curYear), String.valueOf(curMonth));
    }

    @Override
    public void loadMoreTrips() {
        // 加载更多，请求下一页数据
        tripPresenter.queryMoreTrips(String.valueOf(curYear), String.valueOf(curMonth), String.valueOf(++currentPage), String.valueOf(20));
    }

    /**
     * Joins the cached groups in key order from 0 upward, so the route follows the group order;
     * groups 0, 1 and 2 with 40, 35 and 50 points give a 125-point route. Every key from 0 to size
     * minus one is expected to be present.
     */
    private void drawAllCachedTrips() {
        int groupNum = pointCache.size();
        List<TracePoint> tempList = new ArrayList<>();
        for (int i = 0; i < groupNum; i++) {
            tempList.addAll(pointCache.get(i));
        }
        tripPoints = tempList;
        drawTripOnMap();
    }

    /**
     * Rows are offset by the XListView header count to get the adapter index. Tapping the row
     * already selected only moves the camera to that trip's start at zoom 16. Any other row
     * becomes the selection, and its points are drawn from the local store or requested from the
     * server before the summary is refreshed.
     */
    private void setupListClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // 切换游记的时候重置轨迹状态
                resetTracing();
                int header = listView.getHeaderViewsCount();
                int pos = position - header;

                if (tripAdapter.getSelectedPosition() == pos) {
                    TripRecord mData = tripAdapter.getData().get(pos);
                    // 重新点击，地图定位到出发点位置
                    LatLng start = new LatLng(Double.parseDouble(mData.getStartLat()), Double.parseDouble(mData.getStartLon()));
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 16));
                    return;
                }
                // 更新选中的游记数据
                tripAdapter.setSelectedPosition(pos);
                tripAdapter.notifyDataSetChanged();
                // Positions at or past the adapter's count are skipped, so tapping a row without
                // data loads nothing.
                if (pos < tripAdapter.getCount()) {

                    {
                        LogUtil.d("ITEM_CLICK", "headerCount: " + header + " index: " + pos);

                        TripRecord mData = tripAdapter.getData().get(pos);
                        // A final copy lets the asynchronous callback show this trip's summary
                        // after the lookup returns.
                        final TripRecord ttt = mData;
                        queryTripPoints(mData.getTripId(), new QueryCallback() {
                            @Override
                            public void onTripPointsLoaded(List<TracePoint> list) {
                                if (list != null && list.size() > 0) {
                                    drawPoints(list);
                                } else {
                                    // With nothing stored, the points are requested from the
                                    // server; onTripDetailLoaded stores them and draws them if
                                    // this trip is still selected.
                                    fetchTripDetail(ttt.getTripId());
                                }
                                showTripInfo(ttt);
                            }
                        });

                    }

                }
            }
        });
    }

    /**
     * The screenshot arrives asynchronously; only the callback that also receives a status
     * forwards the image, and a null bitmap shares nothing.
     */
    private void shareMapToWeChat(final int scene) {
        AMap.OnMapScreenShotListener listener = new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                if (bitmap != null) {
                    sendBitmapToWeChat(bitmap, scene);
                }
            }
        };
        aMap.getMapScreenShot(listener);
    }

    /**
     * A new popup is built for each tap and anchored at the bottom centre of the root layout; its
     * buttons go to sharePopupListener.
     */
    private void showSharePopup() {
        sharePopup = new SharePopupWindow(this, sharePopupListener);
        sharePopup.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The button stays disabled until the delayed runnable runs, so repeated taps cannot queue
     * several camera moves. With a fix already known the wait is 200 ms; otherwise a toast is
     * shown and the wait is 5000 ms, giving the location layer time to deliver a first fix.
     */
    private void locateCurrentPosition() {
        locateButton.setEnabled(false);
        long delay = 200;
        if (currentLat < 1 || currentLon < 1) {
            delay = 5000;
            ToastUtil.show(getString(R.string.please_wait_location));
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locateButton.setEnabled(true);
                // Moves to the stored position when the delay ends, once a fix has arrived.
                if (currentLat >= 1 && currentLon >= 1) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLat, currentLon), 18));
                }
            }
        }, delay);
    }

    /**
     * Declared by loadTripsForTime and caught in the date picker callback.
     */
    private class DateFormatException extends Exception {
    }

    /**
     * Merges one server page with locally stored trips. Server entries are looked up by id,
     * converted, marked synced, saved, and listed only with a duration of at least 2 minutes and a
     * mileage of at least 2.0. A local trip is added when it lasts at least 120000 ms, has at
     * least 2.0 mileage and is not already listed. The list is then sorted newest first and its
     * first trip drawn and summarised.
     */
    private void mergeTripResponse(RespQueryTripsPages response, List<TripRecord> tripList) {
        List<RespQueryTripsPages.ListBean> beanList = response.getData().getList();
        totalPages = response.getData().getPages();
        // With totalPages 3, load more stays on for pages 1 and 2 and turns off once currentPage
        // reaches 3.
        if (currentPage >= totalPages) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        if (beanList != null) {
            Logger.info("QUERY_TRIPS: checkRespData beanList: " + beanList.size());
            TripRecord tripData;
            List<TripRecord> shownTrips = tripAdapter.getData();
            for (int i = 0; i < beanList.size(); i++) {
                tripData = GreenDaoManager.getInstance().getTripById(beanList.get(i).getId());
                LogUtil.d(logTag, "tripData: " + tripData);
                if (tripData == null) {
                    tripData = new TripRecord();
                }
                try {
                    convertBeanToTrip(tripData, beanList.get(i));
                } catch (Exception e) {
                    LogUtil.e(logTag, "converToTripData e: " + beanList.get(i));
                    e.printStackTrace();
                    continue;
                }
                tripData.setSyncState(1);
                GreenDaoManager.getInstance().save(tripData);
                // Duration is in whole minutes from convertBeanToTrip, so 2 here matches the
                // 120000 ms threshold applied to local trips below.
                if (tripData.getDuration() >= 2 && !(tripData.getMileage() < 2.0))
                    shownTrips.add(tripData);
            }
            LogUtil.d(logTag, "checkRespData: localTripList: " + tripList);
            // 本地尚未上传的有效游记也加入列表
            if (tripList != null && tripList.size() > 0) {
                for (int i = 0; i < tripList.size(); i++) {
                    long startTime = tripList.get(i).getStartTime();
                    long endTime = tripList.get(i).getEndTime();
                    LogUtil.d(logTag, "checkRespData: localTripList: " + (endTime - startTime));
                    // For example, a local trip of 90 seconds is skipped here, while one of 3
                    // minutes with 5.2 mileage goes on to the next checks.
                    if (endTime - startTime < 120000)
                        continue;
                    else if (tripList.get(i).getMileage() < 2.0 || shownTrips.contains(tripList.get(i)))
                        continue;
                    else {
                        // Where the local trip is inserted does not matter for the final order,
                        // because the whole list is sorted by start time next.
                        if (shownTrips.isEmpty()) {
                            shownTrips.add(tripList.get(i));
                            continue;
                        } else {
                            shownTrips.add(0, tripList.get(i));
                        }
                    }
                }
            }

            // After sorting, index 0 is the trip with the latest start time, which is the one
            // drawn below.
            sortTripsByStartTime(shownTrips);
            tripAdapter.notifyDataSetChanged();
            if (shownTrips.size() > 0) {
                final TripRecord ttt = shownTrips.get(0);
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                // 将最近的轨迹绘制到地图上显示

                queryTripPoints(ttt.getTripId(), new QueryCallback() {
                    @Override
                    public void onTripPointsLoaded(List<TracePoint> list) {
                        if (list != null && !list.isEmpty()) {
                            drawPoints(list);
                        } else {
                            fetchTripDetail(String.valueOf(ttt.getTripId()));
                        }
                        showTripInfo(ttt);
                    }
                });
                // The date fields are shown only while at least one trip is listed and hidden for
                // an empty month.
                tripDate.setVisibility(View.VISIBLE);
                tripDate2.setVisibility(View.VISIBLE);
                hiddenTripDate.setVisibility(View.VISIBLE);
                hiddenTripDate2.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                tripDate.setVisibility(View.GONE);
                tripDate2.setVisibility(View.GONE);
                hiddenTripDate.setVisibility(View.GONE);
                hiddenTripDate2.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Shows the details of the given trip.
     *
     * @param tripData
     */
    private void showTripInfo(TripRecord tripData) {
        try {
            mileageText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            durationHourText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            durationText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            fuelConsumText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            oilSpeedText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            double dis = NumberFormatUtil.round(tripData.getMileage(), 0);
            mileageText.setText("" + (int) dis);
            long start = tripData.getStartTime();
            long end = tripData.getEndTime();
            int duration = (int) ((end - start) / 1000 / 60);
            int hour = duration / 60;
            duration = duration % 60;
            if (hour > 0) {
                durationHourText.setText(String.valueOf(hour));
                durationUnitText.setVisibility(View.VISIBLE);
                durationText.setText(String.valueOf(duration));
            } else {
                durationHourText.setText("");
                durationUnitText.setVisibility(View.GONE);
                durationText.setText(String.valueOf(duration));
            }
            String year = DateUtils.getYearText(tripData.getStartTime());
            String date = DateUtils.getDateText(tripData.getStartTime());
            String date_end = DateUtils.getDateText(tripData.getStartTime());
            String duration_date = DateUtils.getTimeText(tripData.getStartTime());
            tripDate.setText(date);
            hiddenTripDate.setText(date_end);
            tripDate2.setText(duration_date);
            hiddenTripDate2.setText(year);
            // 显示平均油耗
            double avgFuel = NumberFormatUtil.round(tripData.getAvgFuel(), 1);
            fuelConsumText.setText(String.valueOf((int) avgFuel));

            // For source 0 the fuel used is derived as mileage times average consumption over 100,
            // so 120 mileage at 7.5 gives 9.0; a result at or below zero is shown as 0.1. Other
            // sources show the stored total fuel.
            if (tripData.getSource() == 0) {
                double oilsped = NumberFormatUtil.round((tripData.getMileage() * tripData.getAvgFuel()) / 100, 1);
                if (oilsped <= 0.0)
                    oilsped = 0.1;
                oilSpeedText.setText(String.valueOf(oilsped));
            } else {
                oilSpeedText.setText("" + NumberFormatUtil.round(tripData.getAllFuel(), 1));
            }
        } catch (Exception e) {
            Logger.info("showTripInfo ERROR: " + e.getMessage());
        }
    }

    /**
     * Parses the server's text fields into the record; a field that is not a number throws, and
     * the callers catch that to skip the entry. Duration is truncated to whole minutes, so 179000
     * ms becomes 2. The record is saved here, and the callers save it again after setting the sync
     * state.
     */
    private void convertBeanToTrip(TripRecord tripData, RespQueryTripsPages.ListBean bean) {
        tripData.setUserId(UserSession.getUserId());
        tripData.setTripId(bean.getId());
        tripData.setMileage(Float.parseFloat(bean.getMileage()));
        long startTime = Long.parseLong(bean.getStartTime());
        tripData.setDuration((int) ((Long.parseLong(bean.getEndTime()) - startTime) / 60 / 1000));
        tripData.setAvgFuel((double) Float.parseFloat(bean.getAvgFuel()));
        tripData.setAllFuel(Float.parseFloat(bean.getAllFuel()));
        tripData.setStartLat(bean.getStartLat());
        tripData.setStartLon(bean.getStartLon());
        tripData.setEndLat(bean.getEndLat());
        tripData.setEndLon(bean.getEndLon());
        tripData.setRemark("");
        tripData.setStartTime(Long.parseLong(bean.getStartTime()));
        tripData.setEndTime(Long.parseLong(bean.getEndTime()));
        tripData.setSyncState(1);
        GreenDaoManager.getInstance().save(tripData);
    }

    /**
     * Top margin of the slide line in pixels; the worker threads change it and the posted
     * runnables apply it. animatePanelUp resets it to 0 before moving up, while animatePanelDown
     * continues from the current value.
     */
    int panelOffsetY = 0;
    private final int scrollDelay = 300;


    /**
     * Dismisses the popup before the screenshot so the capture is taken from the map; each button
     * id maps to one share scene, and other ids only close the popup.
     */
    private View.OnClickListener sharePopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sharePopup.dismiss();
            switch (view.getId()) {
                case R.id.tv_go_wx_friends:
                    shareMapToWeChat(wxFriendsScene);
                    break;
                case R.id.tv_go_wx_bar:
                    shareMapToWeChat(wxMomentsScene);
                    break;
            }
        }
    };

    /**
     * called to save all the response data,
     */
    private void saveTripsFromResponse(RespQueryTripsPages response) {
        List<RespQueryTripsPages.ListBean> beanList = response.getData().getList();
        totalPages = response.getData().getPages();
        if (currentPage >= totalPages) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        if (beanList != null) {
            Logger.info("QUERY_TRIPS: checkRespData beanList: " + beanList.size());
            TripRecord tripData;
            List<TripRecord> tripList = tripAdapter.getData();
            for (int i = 0; i < beanList.size(); i++) {
                tripData = GreenDaoManager.getInstance().getTripById(beanList.get(i).getId());
                LogUtil.d(logTag, "tripData: " + tripData);
                if (tripData == null) {
                    tripData = new TripRecord();
                }
                try {
                    convertBeanToTrip(tripData, beanList.get(i));
                } catch (Exception e) {
                    LogUtil.e(logTag, "converToTripData e: " + beanList.get(i));
                    e.printStackTrace();
                    continue;
                }
                tripData.setSyncState(1);
                GreenDaoManager.getInstance().save(tripData);
                if (tripData.getDuration() >= 2 && !(tripData.getMileage() < 2.0))
                    tripList.add(tripData);
            }
            tripAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 当根据tripId查询到轨迹点数据时，画点并且标记起始终点，并且赋值给List<TracePoint>
     * tripPoints 以便使用需要查询tripPoints的功能
     *
     * @param list
     */
    private void drawPoints(List<TracePoint> list) {
        if (tracePolyline != null)
            tracePolyline.remove();
        if (list == null || list.size() < 5)
            return;

        LogUtil.d(logTag, "------------------------------------------------ START ----------------------------------------------");
        for (int i = 0; i < list.size(); i++) {
            TracePoint p = list.get(i);
            LogUtil.d(logTag, p.getLatitude() + " \t" + p.getLongitude() + " \t" + p.getSpeed() + " \t" + DateUtils.formatDateTime(p.getTime()));
        }
        LogUtil.d(logTag, "------------------------------------------------ END ----------------------------------------------");

        tripPoints = list;
        redrawTrace();
    }

    /**
     * Requests the trip detail points of the given trip id.
     *
     * @param id
     */
    private void fetchTripDetail(String id) {
        tripPresenter.queryTripDetail(id);
    }

    /**
     * sort tripList by trip start time.
     *
     * @param tripList
     */
    private void sortTripsByStartTime(List<TripRecord> tripList) {
        Collections.sort(tripList, new Comparator<TripRecord>() {
            @Override
            public int compare(TripRecord lhs, TripRecord rhs) {
                long l = lhs.getStartTime();
                long r = rhs.getStartTime();
                return Long.compare(r, l);
            }
        });
    }

    @Override
    public void onTripListResponse(RespQueryTripsPages resp) {
        finishRefresh();
        saveTripsFromResponse(resp);
    }

    @Override
    public void onTripDetailResponse(RespQueryOneTrip resp) {
        onTripDetailLoaded(resp);
    }

    /**
     * Builds trace points tagged with the trip id from the server's text coordinates and stores
     * them, so later taps on this trip find them locally. They are drawn only when this trip is
     * still the selected row, or when no row is selected, so a late reply for an earlier selection
     * is stored but does not replace the route on screen.
     */
    private void onTripDetailLoaded(RespQueryOneTrip resp) {
        List<TracePoint> pointList = new ArrayList<>();
        String tripId = resp.getData().getId();
        List<RespQueryOneTrip.PointsBean> beanList = resp.getData().getPoints();
        for (int i = 0; i < beanList.size(); i++) {
            RespQueryOneTrip.PointsBean bean = beanList.get(i);
            TracePoint tracePoint = new TracePoint();
            tracePoint.setTripId(tripId);
            tracePoint.setLatitude(Double.parseDouble(bean.getLat()));
            tracePoint.setLongitude(Double.parseDouble(bean.getLon()));
            pointList.add(tracePoint);
        }
        GreenDaoManager.getInstance().saveTracePoints(pointList);
        // 如果获取到的轨迹正好是当前选中的游记，绘制该轨迹到地图上
        int index = tripAdapter.getSelectedPosition();
        if (index < 0 || tripId.equals(tripAdapter.getData().get(index).getTripId())) {
            drawPoints(pointList);
        }
    }

    /**
     * 从本地数据库查询游记的轨迹点
     *
     * @param tripId
     * @param callback
     */
    private void queryTripPoints(String tripId, QueryCallback callback) {
        GreenDaoManager.getInstance().queryTracePoints(tripId, callback);
    }

    /**
     * Gives each share request its own transaction text, for example the prefix "img" followed by
     * the current millisecond count; a null prefix yields the count alone.
     */
    private String makeUniqueKey(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onLoadingChanged(boolean show) {
    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onBaseResponse(BaseResp baseResp) {
        hideLoading();
        // Every base response delivered here must be a RespQueryTripsPages, or the cast throws.
        saveTripsFromResponse((RespQueryTripsPages) baseResp);
    }

    @Override
    public void onTripsLoaded(List<TripRecord> tripDataList) {
        tripAdapter.getData().clear();
        if (tripDataList != null && tripDataList.size() > 0) {
            // 历史游记
            tripAdapter.setData(tripDataList);
            tripAdapter.notifyDataSetChanged();
            final TripRecord ttt = tripDataList.get(0);
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // 将最近的轨迹绘制到地图上显示
            queryTripPoints(ttt.getTripId(), new QueryCallback() {

                @Override
                public void onTripPointsLoaded(List<TracePoint> list) {
                    if (list == null || list.isEmpty()) {
                        fetchTripDetail(String.valueOf(ttt.getTripId()));
                    } else {
                        drawPoints(list);
                    }
                    showTripInfo(ttt);
                }
            });
        } else {
            tripAdapter.notifyDataSetChanged();
            listView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTripsWithResponse(List<TripRecord> localTrips, RespQueryTripsPages baseResp) {
        hideLoading();
        finishRefresh();
        tripAdapter.getData().clear();
        if (baseResp == null)
            onTripsLoaded(localTrips);
        else
            mergeTripResponse(baseResp, localTrips);

    }

    @Override
    public void onTripsError(List<TripRecord> localTrips, Throwable t) {
        hideLoading();
        finishRefresh();
        onTripsLoaded(localTrips);
    }

    @Override
    public void onTripsMerged(List<TripRecord> localTrips, RespQueryTripsPages response) {
        mergeTripResponse(response, localTrips);
    }

    /**
     * The 150 by 150 thumbnail must be scaled before the source bitmap is recycled, because
     * createScaledBitmap reads its pixels. sendReq reports whether the request was handed on, and
     * that result is only logged.
     */
    private void sendBitmapToWeChat(Bitmap baseBitmap, int scene) {
        WXImageObject imageObject = new WXImageObject(baseBitmap);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        int length = 150;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(baseBitmap, length, length, true);
        baseBitmap.recycle();
        message.thumbData = BitmapUtils.compressToPng(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeUniqueKey("img");
        req.message = message;
        req.scene = scene;
        boolean sendFlag = wxApi.sendReq(req);
        LogUtil.d("SHARE_WX", "sendFlag: " + sendFlag);
    }

    @Override
    public void onGpsSwitchChanged(int newState, boolean connectState) {
        LogUtil.d("GPS_SWITCH", "gpsSwitchState: " + connectState);
    }

    /**
     * Runs on the AsyncTask pool and moves the slide line up every 5 ms until scaleDone is set.
     * The step is 0.44 of the map height spread over the 500 ms animation: a height of 1000 gives
     * 4.4, truncated to 4 pixels, so about 100 ticks lift the line by about 400. Each margin
     * change is posted to the main thread because views may only be changed there.
     */
    private void animatePanelUp() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                panelOffsetY = 0;
                int mMenuHeight = mapHeight;
                int interval = (int) (0.44 * mMenuHeight * 5 / animDelay);
                while (!scaleDone) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    panelOffsetY -= interval;
                    Logger.info("地图缩放：综合:" + panelOffsetY + "，差值：" + interval);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLine.getLayoutParams();
                            params.setMargins(10, panelOffsetY, 15, 0);
                            slideLine.setLayoutParams(params);
                        }
                    });
                }
            }
        };
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    /**
     * Moves the line back down with the same step until restoreDone is set, starting from wherever
     * animatePanelUp left panelOffsetY, so two runs of equal length bring the line back near its
     * start.
     */
    private void animatePanelDown() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int mMenuHeight = mapHeight;
                int interval = (int) (0.44 * mMenuHeight * 5 / animDelay);
                while (!restoreDone) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    panelOffsetY += interval;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLine.getLayoutParams();
                            params.setMargins(10, panelOffsetY, 15, 0);
                            slideLine.setLayoutParams(params);
                        }
                    });
                }
            }
        };
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    /*
     **************************************************** [ 日期选择器 ] ***********************************************************
     */
    protected void showDatePicker(@SuppressWarnings("unused") int id) {
        TimePickerHelper.show(this, true, new TimePickerHelper.OnMillisChangedListener() {
            @Override
            public void timeChanged(long millis, View view) {
                String dateString = DateUtils.formatYearMonth(millis);
                chooseDateText.setText(dateString);
                try {
                    loadTripsForTime(millis);
                } catch (DateFormatException e) {
                    LogUtil.e("DateDealExceptio", "an dateformat exception  hanppened in LastTripActivityNew");
                }
            }
        });
    }

    /**
     * according to the millis run various query method.
     *
     * @param millis
     * @throws DateFormatException
     */
    private void loadTripsForTime(long millis) throws DateFormatException {
        String date = DateUtils.formatYearMonth(millis);
        date = date.substring(0, date.length() - 1);
        String[] dateStrings = date.split("年");
        // clean other states of the LastTrip Page
        // to eliminate polylines on the map
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        if (tracePolyline != null) {
            tracePolyline.remove();
            tracePolyline = null;
        }
        mileageText.setText("--");
        durationText.setText("--");
        fuelConsumText.setText("--");
        oilSpeedText.setText("--");
        mileageText.setTextColor(ContextCompat.getColor(context, R.color.nines));
        durationHourText.setTextColor(ContextCompat.getColor(context, R.color.nines));
        durationText.setTextColor(ContextCompat.getColor(context, R.color.nines));
        fuelConsumText.setTextColor(ContextCompat.getColor(context, R.color.nines));
        oilSpeedText.setTextColor(ContextCompat.getColor(context, R.color.nines));

        tripAdapter.setData(new ArrayList<TripRecord>());
        tripAdapter.notifyDataSetChanged();

        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(millis);
        curYear = chosen.get(Calendar.YEAR);
        curMonth = chosen.get(Calendar.MONTH) + 1;
        currentPage = initialPage;
        // Asks for the first page of 20 trips for the chosen month.
        tripPresenter.queryTrips(dateStrings[0], dateStrings[1], String.valueOf(currentPage), String.valueOf(20));
    }
}
