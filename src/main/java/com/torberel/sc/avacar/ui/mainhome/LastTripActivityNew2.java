/*
 * Shows one month of driving trips as a swipeable list next to a map, draws the selected trip's
 * track with start and end markers, and lets the user pick another month, refresh, load more
 * pages, delete trips and share them. Trip lists come back from TripPresenter through the
 * TripListView callbacks. applyTripResponse, applyRemoteTrips and showTripData drop trips that are
 * too short, delete stale invalid ones from the local database and fill tripList, which the
 * adapter displays. For a chosen trip, track points are read from the local database first and are
 * fetched through loadTripDetail only when none are stored; drawTrace and drawRoutePoints then put
 * them on the map through PolylineDrawTask. Trace results from LBSTraceClient pass through
 * TripHandler, which collects segments in cachedPointsMap until pendingRequests is empty.
 */
package com.torberel.sc.avacar.ui.mainhome;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.example.timepikerlibrary.TimePicker;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.adapter.TripListAdapter;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.trip.presenter.TripPresenter;
import com.torberel.sc.avacar.trip.presenter.impl.TripPresenterImpl;
import com.torberel.sc.avacar.ui.base.BaseBleActivity;
import com.torberel.sc.avacar.url.ShareUrls;
import com.torberel.sc.avacar.util.ColorGradient;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.MainThreadUtil;
import com.torberel.sc.avacar.util.ManufacturerHelper;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.util.ToastUtils;
import com.torberel.sc.avacar.util.AppInfoUtil;
import com.torberel.sc.avacar.util.RapidClickGuard;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.NetworkErrorHandler;
import com.torberel.sc.avacar.util.AppStatusPrefs;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.MyDriveModel;
import com.torberel.sc.avacar.netentity.RespQueryOneTrip;
import com.torberel.sc.avacar.net.entity.resp.RespQueryTripsPages;
import com.torberel.sc.avacar.table.greendao.listener.QueryLatLngMsgListener;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.model.TripStatistic;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.views.ScrollMenu;
import com.torberel.sc.avacar.views.ShareDialog;
import com.torberel.sc.avacar.views.SuperSwipeRefreshLayout;
import com.torberel.sc.avacar.widget.MyHorizontalScrollView;
import com.torberel.sc.avacar.wxapi.ShareUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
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
 * Acts as its own click listener, location listener, trace listener and presenter view, so every
 * callback arrives on this one instance and writes into the shared fields below.
 */
public class LastTripActivityNew2 extends BaseBleActivity implements View.OnClickListener , AMap.OnMyLocationChangeListener, TraceListener, TripListView {
    private ImageView handleImage;
    private RelativeLayout mapContainer;
    private AMap aMap;
    private TextureMapView mapView;
    private Marker startMarker;
    private Marker endMarker;
    private Polyline tracePolyline;
    private MyLocationStyle locationStyle;
    private ImageView locateButton;
    private LBSTraceClient traceClient;
    /**
     * Points of the trace now on the map. drawTrace and mergeCachedPoints set it, and picking
     * another list row clears it. The share button refuses to share while it is null or empty.
     */
    private List<LatLngMsg> tripPoints;
    private View emptyView;
    private View slideLine ;
    private ScrollMenu scrollMenu;
    private RelativeLayout hiddenTripLayout;
    private View tripLayout;
    private TextView hiddenTripText, hiddenTripDateText, hiddenTripDate2Text;
    private TextView lastTripText;
    private TextView expediteTimesText, stopTimesText;

    private final String pendingTripId = "";

    private final boolean firstLoad = false;

    /**
     * Page last requested from the server. It is reset to 1 on refresh and on a month change,
     * incremented by loadMoreTrips before each request, and clamped to totalPages by
     * finishLoadMore.
     */
    private int currentPage = 1;


    private int totalPages = 0;

    /**
     * The scale animations, the layout animators and the delayed unlock in expandPanel and
     * cancelSlidePanel all share this length, so they finish together.
     */
    private final long animDurationMs = 850;   //收缩和展开动画的时间

    private boolean loading = false;


    private TextView tripDateText ,tripDate2Text;
    private TextView mileageText, durationText ,durationHourText ,durationUnitHourText,chooseDateText, fuelConsumText, oilSpeedText;

    private final int strokeColor = Color.argb(180, 3, 145, 255);  //地图上圆圈边界线条颜色
    private final int fillColor = Color.argb(10, 0, 0, 180);   //地图上圆圈填充色

    private final long locationInterval = 3;  //每次定位多长时间执行一次（秒）

    private int timeoutMs = 1000;

    private int pageNumber = 1;
    private boolean mapLoading = false;
    /**
     * True while the list panel is pulled up over a shrunken map. expandPanel sets it and does
     * nothing if it is already set; cancelSlidePanel clears it.
     */
    private boolean panelCollapsed = false;


    private LinearLayout chooseLayout;
    private SwipeMenuRecyclerView tripListView;   //行程列表数据
    private TripListAdapter tripAdapter;
    private TextView emptyText;     //行程列表数据为空的时候提示文字
    private SuperSwipeRefreshLayout refreshLayout;

    private MyHorizontalScrollView tripInfoScroll; //行程信息滑动框

    private View firstStartView;
    private double currentLat;  //当前位置的纬度
    private double currentLon;  //当前位置的经度



    private int firstShareType = 0;
    private int secondShareType = 1;


    /**
     * Created with this activity as its view, so every presenter result comes back through the
     * TripListView methods below.
     */
    private TripPresenter tripPresenter = new TripPresenterImpl(this);


    /**
     * Created once in initViews and passed to TripListAdapter. The methods below clear it, add to
     * it and remove from it in place, then call notifyDataSetChanged.
     */
    private List<TripData> tripList;
    /**
     * Trace request ids still waiting for an answer. TripHandler removes each id as onFinished or
     * onRequestFailed reports it, and merges the cached segments once the map is empty.
     */
    private ConcurrentHashMap<Integer,Integer> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Keyed by trace request id. mergeCachedPoints reads keys 0 up to size minus 1 in order, so
     * segment ids are expected to run from 0 without gaps.
     */
    private ConcurrentHashMap<Integer, List<LatLngMsg>> cachedPointsMap;  ///缓存从服务拉取的轨迹点

    private final int pageSize = 100;

    /**
     * onFinished compares the corrected point count against this value: a list of 14 points is
     * reported as arg1 0 and its points are dropped, while 15 or more are passed on.
     */
    private final int minPointCount = 15;  //正规状态下轨迹点最小个数


    private final int defaultPageNo = 1;
    private final int defaultIndex = 0;

    /**
     * TripHandler holds the activity only through a weak reference. The same handler posts the
     * delayed UI work below, and onDestroy clears all of it.
     */
    private Handler handler = new TripHandler(this);

    private int queryYear;
    private int queryMonth;
    private int queryDay;

    private FrameLayout lastParkLayout;
    private SuperSwipeRefreshLayout.OnPullRefreshListener pullRefreshListener;
    /**
     * Measured height of the trip header, read after layout in a posted runnable.
     * collapsePanelLayouts animates tripLayout from this height to 0, and expandPanelLayouts
     * animates it back.
     */
    private int headerHeight;
    private ImageView headerArrow;
    private ProgressBar headerProgress;
    private TextView headerHintText;
    private TextView headerTimeText;
    /**
     * Trip last shown by showTripInfo. Sharing reads its ids, times, counts and upload flag.
     */
    private TripData selectedTrip;
    private ImageView rightIcon;
    private TextView titleText;
    private TextView backButton;

    /**
     * Set true when a draw task starts and set false by stopPolylineAnimation. The animated loop
     * in PolylineDrawTask checks it before each point and stops early once it is false.
     */
    private boolean drawing = false;
    boolean panelReady;
    /**
     * Map container height captured just before shrinking. The margin animators move slideLine by
     * 44 percent of it; for example, 1200 px gives a margin running from 0 to -528.
     */
    int mapPanelHeight;
    boolean panelExpanded;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lasttrip_new;
    }

    @Override
    public void initData() {
        // Uses handleImage and firstStartView, which initViews looks up; if this ran earlier they
        // would still be null.
        handleImage.setOnClickListener(this);
        firstStartView.setOnClickListener(this);

    }

    @Override
    public void initViews(Bundle bundle) {

        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refushLayout);
        expediteTimesText = (TextView)findViewById(R.id.tv_expedite_times);
        stopTimesText = (TextView)findViewById(R.id.tv_stop_times);

        // Pull-to-refresh stays off while the map is full size. expandPanel turns it on and
        // cancelSlidePanel turns it off again.
        refreshLayout.setEnabled(false);
        initRefreshHeader();
        lastParkLayout = (FrameLayout) findViewById(R.id.layout_lastpark);
        firstStartView = findViewById(R.id.iv_first_start);


        tripInfoScroll = (MyHorizontalScrollView) findViewById(R.id.line_trip_info);

        backButton = (TextView) findViewById(R.id.tv_back);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.title_last_trip);
        rightIcon = (ImageView) findViewById(R.id.iv_right);


        handleImage = (ImageView) findViewById(R.id.handler);
        chooseLayout = (LinearLayout)findViewById(R.id.chooseLayout);
        rightIcon.setOnClickListener(this); //右上角图标监听
        chooseLayout.setOnClickListener(this);
        setBleStatusIcon(ObdConnectionManager.INSTANCE.isBluetoothConnected()); //更新蓝牙连接状态图标

        mapContainer = (RelativeLayout) findViewById(R.id.rl_map);
        emptyView = findViewById(R.id.v_empty);

        mapView = (TextureMapView) findViewById(R.id.map);

        // The map view gets the saved state in onCreate before getMap is called. The null check
        // keeps initMap from running twice on the same AMap.
        mapView.onCreate(bundle);           //地图相关事件
        if (aMap == null) {
            aMap = mapView.getMap();
            initMap();
        }


        locateButton = (ImageView) findViewById(R.id.iv_tocurloca);
        locateButton.setOnClickListener(this);

        slideLine = (View) findViewById(R.id.line_slide);
        scrollMenu = (ScrollMenu) findViewById(R.id.scroll_menu);
        scrollMenu.setOpenVerticalSlide(true);


        hiddenTripLayout = (RelativeLayout) findViewById(R.id.rl_last_trip_hid);
        tripLayout =  findViewById(R.id.rl_last_trip);

        hiddenTripText = (TextView) findViewById(R.id.tv_last_trip_hid);
        lastTripText = (TextView) findViewById(R.id.tv_last_trip);




        hiddenTripDateText = (TextView) findViewById(R.id.tv_trip_date_hid);
        hiddenTripDate2Text = (TextView) findViewById(R.id.tv_trip_date_hid2);

        tripDateText = (TextView) findViewById(R.id.tv_trip_date);
        tripDate2Text = (TextView) findViewById(R.id.tv_trip_date2);


        mileageText = (TextView) findViewById(R.id.tv_mileage);
        durationHourText = (TextView)findViewById(R.id.tv_duration_hour);   //行驶时长的小时
        durationUnitHourText = (TextView)findViewById(R.id.tv_duration_unit_h);  //行驶时长的小时的单位（小时）
        durationText = (TextView) findViewById(R.id.tv_duration);
        chooseDateText = (TextView)findViewById(R.id.tv_choose_date);    //选择时间日期的文本
        chooseDateText.setText(DateFormatUtil.formatCurrentYearMonth());

        fuelConsumText = (TextView) findViewById(R.id.tv_fuelconsum);     //显示平均速度
        oilSpeedText = (TextView) findViewById(R.id.tv_oil_sped);           //显示最大车速


        emptyText = (TextView) findViewById(R.id.tv_empty);    //用户行程列表数据为空的情况的时候

        tripListView = (SwipeMenuRecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        tripListView.setLayoutManager(layoutManager);
        initItemClick();   //初始化列表的点击操作
        initSwipeMenu();

        backButton.setOnClickListener(this);

        tripList = new ArrayList<>();
        tripAdapter = new TripListAdapter(context, tripList);

        // The load-more footer asks for the next page through loadMoreTrips. finishLoadMore later
        // tells the list whether more pages remain.
        tripListView.useDefaultLoadMore();
        SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = () -> {
            loadMoreTrips();
        };
        tripListView.setLoadMoreListener(loadMoreListener);

        tripListView.setAdapter(tripAdapter);

        // Calendar.MONTH counts from 0, hence the plus one. The first request asks for the current
        // year and month.
        Calendar calendar = Calendar.getInstance();
        queryYear = calendar.get(Calendar.YEAR);
        queryMonth = calendar.get(Calendar.MONTH) + 1;
        queryDay = calendar.get(Calendar.DAY_OF_MONTH);
        tripAdapter.setSelectedPosition(0);

        // The indicator stays up until a presenter callback such as showTripDataPage, onSuccess or
        // onFailure dismisses it.
        showLoading();

        tripPresenter.loadTrips(String.valueOf(queryYear),String.valueOf(queryMonth));


        // Sliding the menu up has the same effect as tapping the handle.
        scrollMenu.setOnSlideListener(new ScrollMenu.OnSlideListener() {
            @Override
            public void onSlide() {
                expandPanel();
            }
        });

        emptyView.setOnClickListener(this);

        //获取和赋值行程头的高度
        tripLayout.post(new Runnable() {//将需要在UI线程执行的代码Post到队列里
            public void run() {
                headerHeight = tripLayout.getMeasuredHeight();//此处能够获取正确高度
            }
        });

        // The edge shadows hint at hidden content. At the start only the left shadow shows; the
        // listener below swaps them according to where the row stops, and hides both while it
        // moves.
        findViewById(R.id.shadow_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.shadow_left).setVisibility(View.VISIBLE);

        //行程滑动数据的监听
        tripInfoScroll.setOnScrollStopListner(new MyHorizontalScrollView.OnScrollStopListener() {
            @Override
            public void onStopAtMiddle() {

            }

            @Override
            public void onStopAtLeft() {

                findViewById(R.id.shadow_right).setVisibility(View.INVISIBLE);
                findViewById(R.id.shadow_left).setVisibility(View.VISIBLE);

            }

            @Override
            public void onStopAtRight() {
                findViewById(R.id.shadow_right).setVisibility(View.VISIBLE);
                findViewById(R.id.shadow_left).setVisibility(View.INVISIBLE);

            }

            @Override
            public void onScrolling() {
                findViewById(R.id.shadow_right).setVisibility(View.INVISIBLE);
                findViewById(R.id.shadow_left).setVisibility(View.INVISIBLE);

            }
        });

        // Returning false lets the scroll view still handle every event itself. On release,
        // adjustScrollPosition settles the row.
        tripInfoScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:

                        findViewById(R.id.shadow_right).setVisibility(View.INVISIBLE);
                        findViewById(R.id.shadow_left).setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        tripInfoScroll.adjustScrollPosition();  //松开的时候调整滑动位置
                        break;
                }
                return false;
            }
        });

    }

    private void initRefreshHeader() {


        // The header is inflated without a parent and then handed to the refresh layout, which
        // places it. The time label shows when the list was last refreshed.
        View header = LayoutInflater.from(refreshLayout.getContext())
                .inflate(R.layout.vw_header, null);

        headerHintText = header.findViewById(R.id.header_hint_text);
        headerTimeText = header.findViewById(R.id.header_hint_time);
        headerProgress = header.findViewById(R.id.header_progressbar);
        headerArrow = (ImageView) header.findViewById(R.id.header_arrow);
        // set header view
        refreshLayout.setHeaderView(header);
        headerTimeText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));

        // listeners
        pullRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
               // After a fixed 1000 ms, the first page of the queried month is reloaded, the
               // spinner is hidden and the time label is updated.
               headerHintText.setText(R.string.app_refresh_now);
               headerArrow.setVisibility(View.GONE);
               headerProgress.setVisibility(View.VISIBLE);
               handler.postDelayed(() -> {
                   refreshTrips();
                   refreshLayout.setRefreshing(false);
                   headerProgress.setVisibility(View.GONE);
                   headerTimeText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
               },1000);
            }

            @Override
            public void onPullDistance(int i) {
               Logger.debug("","debug:distance = " + i);
            }

            @Override
            public void onPullStateChanged(boolean b) {

               // The flag is true once the user has pulled far enough: the hint switches to the
               // release text and the arrow turns 180 degrees. False restores the pull text and
               // the upright arrow.
               headerHintText.setText(b? getString(R.string.app_release_to_refresh) : getString(R.string.app_pull_down_to_refresh));
               headerArrow.setVisibility(View.VISIBLE);
               headerArrow.setRotation(b?180:0);
            }
        };

        refreshLayout.setOnPullRefreshListener(pullRefreshListener);
    }


    private void initSwipeMenu(){       //创建侧滑菜单(因为使用的是第三方控件，所以有别于原生)
        // Every row gets a single right-side delete item, 160 wide and as tall as the row. Tapping
        // it closes the menu and passes the row's adapter position to confirmDeleteTrip.
        SwipeMenuCreator swipeMenuCreator = (swipeLeftMenu, swipeRightMenu, viewType) -> {
            SwipeMenuItem delItem = new SwipeMenuItem(context)
                    .setBackground(R.mipmap.list_item_dele_bg)
                    .setWidth(160)
                    .setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                    .setImage(R.mipmap.avacar_trip_del);

            swipeRightMenu.addMenuItem(delItem);
        };
        tripListView.setSwipeMenuCreator(swipeMenuCreator);
        SwipeMenuItemClickListener mMenuItemClickListener = menuBridge -> {

            menuBridge.closeMenu();
            int direction = menuBridge.getDirection(); //左侧还是右侧菜单
            int adapterPosition = menuBridge.getAdapterPosition(); //被点击条目的位置
            int position = menuBridge.getPosition();  //菜单的位置

            //删除按钮
            confirmDeleteTrip(adapterPosition);
        };

        tripListView.setSwipeMenuItemClickListener(mMenuItemClickListener);

    }
    //删除前确认该行程是否正在产生   删除行程点表的数据和关联表的数据
    private void confirmDeleteTrip(int position){

        // Looks up the trip's newest stored point. If there is none, nothing is recording, so
        // deletion goes ahead. A point newer than 2 * 60 * 1000 = 120000 ms counts as a trip still
        // in progress and deletion is refused: a last point 90 s old blocks it, one 3 minutes old
        // allows it. Math.abs also treats point times ahead of the clock as recent.
        TripData tripData =  tripList.get(position);
        if (tripData != null) {
            MyDBUtil.getInstance().queryLastLatLngMsgByTripId(tripData.getTripId(), new QueryLatLngMsgListener.SimpleQueryLatLngMsgListener(){
                @Override
                public void success(LatLngMsg latLngMsg) {
                    super.success(latLngMsg);
                    if(latLngMsg == null){
                        removeTrip(position);
                    }else {
                        if(Math.abs(System.currentTimeMillis() - latLngMsg.getTime()) < 2 * 60 * 1000){ //正在产生的行程不能删除
                            ToastUtils.showToast("进行中的行程不能删除");
                        }else {
                            removeTrip(position);
                        }
                    }

                }
            });
        }
    }

    //删除本地行程和服务器行程 成功后刷新列表和地图
    private void removeTrip(int position) {
        // Hands the trip to the presenter's uploadTrip and acts on its success flag; the row is
        // removed only on success. oldCount is read before the removal so refreshAfterRemove can
        // tell whether the last row was the one removed.
        showLoading();
        tripPresenter.uploadTrip(tripList.get(position), success -> {
            dismissLoading();
            if (success) {
                int oldCount = tripAdapter.getItemCount();
                tripList.remove(position);
                tripAdapter.notifyDataSetChanged();
                refreshAfterRemove(position, oldCount);
                Toast.makeText(context, R.string.app_delete_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.app_delete_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Taps within 800 ms of the previous one are ignored, and any running polyline animation is
     * stopped. Tapping the row that is already selected only recentres the camera on its start at
     * zoom 16, and returns early if either coordinate is empty. Tapping another row selects it and
     * clears tripPoints, so sharing stays blocked until new points are drawn; its track and
     * figures are then loaded.
     */
    private void initItemClick() {          //行程列表的每个item的点击

        tripListView.setSwipeItemClickListener((view, adapterPosition) -> {

            boolean is_rapid = RapidClickGuard.isRapidClickWithin(800L);
            if (is_rapid) return;

            stopPolylineAnimation();

            if (tripAdapter.getSelectedPosition() == adapterPosition) {
                TripData nextTrip = tripList.get(adapterPosition);
                if(Utils2.isEmpty(nextTrip.getStartLat()) || Utils2.isEmpty(nextTrip.getStartLon())) return;
                LatLng curPos = new LatLng(Double.parseDouble(nextTrip.getStartLat()), Double.parseDouble(nextTrip.getStartLon()));
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curPos, 16));
                return;
            } else {
                showLoading();
                tripPoints = null;
                tripAdapter.setSelectedPosition(adapterPosition);
                tripAdapter.notifyDataSetChanged();

            }

            // Skips any position not inside the adapter's current item count.
            if (adapterPosition < tripAdapter.getItemCount()) {
                TripData tripData = tripList.get(adapterPosition);
                // 更新轨迹和行程参数
                final TripData nextTrip = tripData;
                loadAllPoints(tripData.getTripId(), new QueryLatLngMsgListener.SimpleQueryLatLngMsgListener() {
                    @Override
                    public void success(List<LatLngMsg> list) {
                        // Stored points are drawn and the spinner is dismissed after 500 ms.
                        // Without stored points, the track is requested from the server and
                        // showTripDetail dismisses the spinner when it arrives. The figures above
                        // the map are filled from the list entry in both cases.
                        if (list != null && list.size() > 0) {
                            drawTrace(list); //画曲线轨迹和起始点的轨迹
                            handler.postDelayed(() -> dismissLoading(),500);
                        } else {
                            queryTripDetail(nextTrip.getTripId());
                        }
                        showTripInfo(nextTrip);  //更新上面行程参数
                    }
                });

            }
        });
    }

    //删除本地和服务器成功后删除或同步地图坐标
    private void refreshAfterRemove(int position, int oldCount) {
        // Picks which trip to show after a deletion. An empty list resets every figure to -- and
        // returns the map to the user's location. Otherwise the row now at the removed index is
        // shown, unless the removed row was the last one, in which case the row before it is
        // shown. Example: with 5 rows, removing index 4 shows index 3, and removing index 2 shows
        // the row that moved up into index 2.
        if (tripList.size() == 0) {
            mileageText.setText("--");
            durationText.setText("--");
            fuelConsumText.setText("--");
            oilSpeedText.setText("--");
            expediteTimesText.setText("--");
            stopTimesText.setText("--");
            locateToCurrent(); //地图回到当前位置
        } else if (tripList.size() == 1) {
            showTripAt(0);
        } else if (position == oldCount - 1) {   //删除最后一个行程
            showTripAt(position - 1);
        } else {
            showTripAt(position);
        }
    }

    private void showTripAt(int index) {
        showTripOnMap(index);
    }

    /**
     * Moves the camera to the trip's start at zoom 16 when both coordinates are present. It then
     * loads the stored track as a row tap does, falls back to a server request, and fills the
     * figures, without showing the loading spinner.
     */
    private void showTripOnMap(int position) {
        TripData tripData = tripList.get(position);
        if (!Utils2.isEmpty(tripData.getStartLat()) && !Utils2.isEmpty(tripData.getStartLon())) {
            LatLng latLng = new LatLng(Double.parseDouble(tripData.getStartLat()), Double.parseDouble(tripData.getStartLon()));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
        loadAllPoints(tripData.getTripId(), new QueryLatLngMsgListener.SimpleQueryLatLngMsgListener() {
            @Override
            public void success(List<LatLngMsg> list) {
                if (list != null && list.size() > 0) {
                    drawTrace(list); //画曲线轨迹和起始点的轨迹
                } else {
                    queryTripDetail(tripData.getTripId());
                }
                showTripInfo(tripData);  //更新上面行程参数
            }
        });
    }


    /**
     * Shrinks the map into a corner and reveals the list. While the 850 ms animation runs, the
     * overlay and the slide menu are disabled so a tap cannot start the reverse midway. The posted
     * runnable then re-enables them, hides the handle and the locate button, shows the overlay
     * that cancelSlidePanel listens on, and turns pull-to-refresh on.
     */
    private void expandPanel() {

        if (!panelCollapsed) {
            panelCollapsed = true;
            emptyView.setEnabled(false);
            hiddenTripLayout.setVisibility(View.VISIBLE);
            scrollMenu.setEnabled(false);

            shrinkMapPanel();

            handler.postDelayed(() -> {

                handleImage.setVisibility(View.INVISIBLE);
                emptyView.setEnabled(true);

                locateButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                scrollMenu.setEnabled(true);
                scrollMenu.setSlideTop(true);
                refreshLayout.setEnabled(true);

            }, animDurationMs);
        }

    }

    /**
     * Records the container height before scaling, because collapsePanelLayouts needs it. The
     * scale goes to 44 percent width and 40 percent height around a pivot at 90 percent across and
     * 26 percent down the container itself. fillAfter keeps the shrunken look after the animation
     * ends, and collapsePanelLayouts is started from the scale's start callback.
     */
    private void shrinkMapPanel() {
        mapPanelHeight = mapContainer.getMeasuredHeight();

        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.44f,
                1f, 0.4f,
                Animation.RELATIVE_TO_SELF, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.26f);

        scaleAnim.setDuration(animDurationMs);
        set.addAnimation(scaleAnim);
        set.setFillAfter(true);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                panelReady = false;
                collapsePanelLayouts();

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                panelReady = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mapContainer.startAnimation(set);
    }

    /**
     * Scales back from 44 and 40 percent to full size, with the pivot measured relative to the
     * parent. fillAfter false with fillBefore true leaves the container at its own layout size
     * afterwards. Here the listener is on the set, and it starts expandPanelLayouts.
     */
    private void restoreMapPanel() {

        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(0.44f, 1.0f,
                0.4f, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f,
                Animation.RELATIVE_TO_PARENT, 0.26f);

        scaleAnim.setDuration(animDurationMs);
        set.addAnimation(scaleAnim);
        set.setFillAfter(false);
        set.setFillBefore(true);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                panelExpanded = false;
                expandPanelLayouts();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                panelExpanded = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mapContainer.startAnimation(set);
    }


    /**
     * Runs two 850 ms animators together. One moves slideLine's top margin from 0 to -0.44 of
     * mapPanelHeight, keeping the side margins fixed at 10 and 15; the other shrinks tripLayout
     * from headerHeight to 0. If the posted measurement has not run yet, headerHeight is still 0
     * and the height animation changes nothing.
     */
    private void collapsePanelLayouts() {
        ValueAnimator marginAnim = ValueAnimator.ofInt(0, (int)(-mapPanelHeight * 0.44));
        ValueAnimator heightAnim = ValueAnimator.ofInt(headerHeight, 0);

        marginAnim.setDuration(animDurationMs);
        heightAnim.setDuration(animDurationMs);


        marginAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLine.getLayoutParams();
                params.setMargins(10, margin, 15, 0);
                slideLine.setLayoutParams(params);
            }
        });

        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = tripLayout.getLayoutParams();
                params.height = height;
                tripLayout.setLayoutParams(params);
                tripLayout.postInvalidate();
            }
        });

        marginAnim.start();
        heightAnim.start();

    }

    /**
     * Mirrors collapsePanelLayouts: the margin goes from -0.44 of the height captured at the last
     * shrink back to 0, and tripLayout goes from 0 back to headerHeight. shrinkMapPanel must
     * therefore have run before, or the margin starts from 0.
     */
    private void expandPanelLayouts() {
        ValueAnimator marginAnim = ValueAnimator.ofInt((int)(-mapPanelHeight * 0.44),0);
        ValueAnimator heightAnim = ValueAnimator.ofInt(0, headerHeight);

        marginAnim.setDuration(animDurationMs);
        heightAnim.setDuration(animDurationMs);


        marginAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLine.getLayoutParams();
                params.setMargins(10, margin, 15, 0);
                slideLine.setLayoutParams(params);
            }
        });

        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = tripLayout.getLayoutParams();
                params.height = height;
                tripLayout.setLayoutParams(params);
                tripLayout.postInvalidate();
            }
        });

        marginAnim.start();
        heightAnim.start();

    }

    //地图相关准备初始化
    private void initMap() {
        // Starts at zoom 16 with a custom location icon and circle colours, a location update
        // every locationInterval * 1000 = 3000 ms and the zoom buttons hidden. Location changes
        // arrive in onMyLocationChange. The camera is also moved to the newest point stored in the
        // local database, if there is one.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.user_marker));
        locationStyle.strokeColor(strokeColor);
        locationStyle.strokeWidth(1);
        locationStyle.radiusFillColor(fillColor);

        locationStyle.interval(locationInterval * 1000); //3秒更新一次
        locationStyle.showMyLocation(true);
        locationStyle.myLocationType(5);
        aMap.setMyLocationStyle(locationStyle);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);

        MyDBUtil.getInstance().queryLastLatLngMsg(new QueryLatLngMsgListener.SimpleQueryLatLngMsgListener() {
            @Override
            public void success(LatLngMsg latLngMsg) {
                if(latLngMsg != null) {
                    LatLng latLng = new LatLng(latLngMsg.getLat(), latLngMsg.getLng());
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,16));
                }
            }
        });

    }


    private void drawTrace(List<LatLngMsg> list) {
        // Removes the previous polyline, then draws only when the list has at least 5 points. A
        // shorter list leaves tripPoints unchanged, so after a row tap it stays null and sharing
        // stays blocked. Each point is written to both loggers before redrawPolyline draws the
        // track.
        if (tracePolyline != null) {
            tracePolyline.remove();
        }
        if (list != null && list.size() >= 5) {

            Logger.debug("","------------------------------------------------ START ----------------------------------------------");
            com.torberel.sc.avacar.ui.log.Logger.info("开始打印行程点-------------------------------");
            for(int i = 0; i < list.size(); i++) {
                LatLngMsg msg = list.get(i);
                Logger.debug("",msg.getLat() + " \t" + msg.getLng() + " \t" + msg.getSpeed() + " \t" + DateFormatUtil.formatDateTime(msg.getTime()));
                com.torberel.sc.avacar.ui.log.Logger.info("行程点:" + msg.getLat() + " \t" + msg.getLng() + " \t" + msg.getSpeed() + " \t" + DateFormatUtil.formatDateTime(msg.getTime()));
            }
            Logger.debug("","------------------------------------------------ END ----------------------------------------------");
            com.torberel.sc.avacar.ui.log.Logger.info("结束打印行程点");

            tripPoints = list;
            redrawPolyline(); //绘制轨迹线条

        }
    }

    //赋值tripData到line参数
    private void showTripInfo(TripData tripData) {

        // Fills the figures above the map from one trip, inside a try so a bad value is only
        // logged. Distances under 100 keep one decimal, and larger ones are shown as whole
        // numbers. Duration is end minus start in minutes, rounded to a whole minute and split
        // into hours and remaining minutes: 95 minutes shows 1 and 35 with the hour unit visible,
        // while 40 minutes hides the unit and shows 40.
        try {

            mileageText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            durationHourText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            durationText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            fuelConsumText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            oilSpeedText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            expediteTimesText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));
            stopTimesText.setTextColor(ContextCompat.getColor(context, R.color.colorFootBlue));


            double mileage;
            if(tripData.getTripMileage() < 100){  //小于100km 保留一位小数
                mileage = Utils2.roundDouble(tripData.getTripMileage(),1);  //四舍五入
                mileageText.setText(mileage + "");
            }else {
                mileage = Utils2.roundDouble(tripData.getTripMileage(), 0);
                mileageText.setText(((int)mileage) + "");
            }

            //时间

            double startTime = tripData.getStartTime();
            double endTime = tripData.getEndTime();

            double minute = (endTime - startTime) / 1000.0 / 60.0;

            double durationMi = Utils2.roundDouble(minute,1); //单位分钟
            int duration = (int)Math.round(durationMi);  //四舍五入并转换int
            int hour = duration / 60;

            // The value shown in fuelConsumText is distance times 60 divided by minutes,
            // truncated; 12.3 over 95 minutes gives 7. Anything below 1 is shown as 1.
            long avgSped = (long)(mileage * 60 / duration);

            if(avgSped < 1) {   //平均速度小于1转为1
                avgSped = 1;
            }

            fuelConsumText.setText(avgSped +"");
            //小时
            if (hour > 0) {
                int remainderMinute = duration % 60;
                durationHourText.setText(String.valueOf(hour));     //小时
                durationUnitHourText.setVisibility(View.VISIBLE);   //小时单位
                durationText.setText(String.valueOf(remainderMinute));  //余下分钟
            } else {
                durationHourText.setText("");     //小时
                durationUnitHourText.setVisibility(View.GONE);   //小时单位
                durationText.setText(String.valueOf(duration));  //全部为分钟
            }


            //隐藏头部========下面的时间日期
            String timeText = DateFormatUtil.formatTimeSafe(tripData.getStartTime());
            String hiddenDate = DateFormatUtil.formatDateSafe(tripData.getStartTime());
            String tripDate = DateFormatUtil.formatDateSafe(tripData.getStartTime());   //头部
            String tripTime = DateFormatUtil.formatTime(tripData.getStartTime());

            hiddenTripDateText.setText(hiddenDate);
            tripDateText.setText(tripDate);
            tripDate2Text.setText(tripTime);
            hiddenTripDate2Text.setText(timeText);

            // A max speed of exactly -1 shows --; any other value is truncated to an int.
            if(tripData.getMaxSpeed() == -1){
                oilSpeedText.setText("--");
            }else {
                oilSpeedText.setText(String.valueOf((int)tripData.getMaxSpeed()));    //最大车速
            }
        }catch (Exception e){
            Logger.error("","showTripInfo ERROR: "  + e.getMessage());
        }

        //统计车辆急加速和急刹车次

        String urgentSpeedUp = tripData.getUrgentSpeedUp(); //有本地实时统计时优先使用统计的急加速急刹车数据
        String urgentBrake = tripData.getUrgentBrake();
        // When locally recorded statistics exist, their counts replace those in the trip and the
        // updated trip is written back, so a later share sends the same counts. This part sits
        // outside the try, so it still runs when filling the figures above failed.
        TripStatistic statistic = MyDBUtil.getInstance().getStatisticsForTrip(tripData.getTripId());
        if(statistic != null) {
            urgentSpeedUp = statistic.getAccelerationNegativeCount()+"";
            tripData.setUrgentSpeedUp(urgentSpeedUp);
            urgentBrake = statistic.getBrakeNegativeCount()+"";
            tripData.setUrgentBrake(urgentBrake);
            MyDBUtil.getInstance().insertOrReplace(tripData);  //更新行程数据库
        }

        expediteTimesText.setText(urgentSpeedUp);
        stopTimesText.setText(urgentBrake);

        // Set last, so the share button acts on the trip whose figures are on screen.
        selectedTrip = tripData;

    }

    @Override
    public void onClick(View view) {
        if(view == backButton) {
            finish();
        } else if(view == chooseLayout) {     //弹出时间选择年月选择器
            pickDate(0);
        }else if(view == emptyView){
            cancelSlidePanel();
        } else if(view == locateButton) {     //回到中心位置
            locateToCurrent();
        } else if(view == rightIcon) {        //分享
            // Sharing requires the trip to be uploaded, with flag 1, and a drawn track. A null
            // selectedTrip passes this check, but shareTrip then returns without sharing.
            if (selectedTrip != null && selectedTrip.getUploadFlag() != 1) {
                ToastUtils.showToast(getString(R.string.not_upload_trip_record));
                return;
            }

            if (tripPoints == null || tripPoints.size() < 1) {
                ToastUtils.showToast(getString(R.string.no_trip_record));
                return;
            }
            showShareDialog();
        } else if(view == handleImage) {      //展开滑动层
            expandPanel();
        } else if(view == firstStartView) {

        }
    }

    private void showShareDialog() {
        // Dialog position 0 shares with firstShareType and position 1 with secondShareType; any
        // other position is ignored.
        ShareDialog.showShareDialog(this,new ShareDialog.ShareSelectListener(){
            @Override
            public void onShareSelected(int position) {
                switch (position){
                    case 0:
                        shareTrip(firstShareType);
                        break;
                    case 1:
                        shareTrip(secondShareType);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 参数：分享目标的类型
     */
    private void shareTrip(int type){
        // Builds the share model from the selected trip. Duration is in whole minutes, worked out
        // as in showTripInfo, and the distance is the text currently on screen. Start and end
        // dates and times are formatted from the trip, and the session's device id and token are
        // added. The link from ShareUrls and a description with the same distance text go to
        // ShareUtils.
        if(selectedTrip == null || selectedTrip.getUploadFlag() != 1)return;

        double startTime = selectedTrip.getStartTime();
        double endTime = selectedTrip.getEndTime();
        double minute = (endTime - startTime) / 1000.0 / 60.0;
        double durationMi = Utils2.roundDouble(minute,1); //单位分钟
        int duration = (int)Math.round(durationMi);  //四舍五入并转换int

         MyDriveModel myDriveModel = new MyDriveModel(selectedTrip.getTripId(), //行程id
                "" + (selectedTrip.getFuelConsumption()), selectedTrip.getUserId(),
                getString(R.string.app_down_url), SessionStore.getDeviceId() , DateFormatUtil.formatDateSafe(selectedTrip.getEndTime()),SessionStore.getWebToken(),
                //结束日期	 token
                DateFormatUtil.formatTimeSafe(selectedTrip.getEndTime()), (selectedTrip.getTripTotalOil())+"", mileageText.getText()+"",
                //结束时间	油耗  里程
                DateFormatUtil.formatDateSafe(selectedTrip.getStartTime()), DateFormatUtil.formatTimeSafe(selectedTrip.getStartTime()), "",  //开始日期	开始时间
                 duration + "", "" + (int) selectedTrip.getMaxSpeed(),  selectedTrip.getUrgentSpeedUp(), selectedTrip.getUrgentBrake()
                //行程时长	 最大车速	急加速	急刹车
        );

        ShareUtils.shareWebpage(context,ShareUrls.getInstance().routeUrl(myDriveModel),
                getString(R.string.share_my_mileage_title),
                String.format(context.getString(R.string.share_my_mileage_desc), mileageText.getText()),
                type, ShareUtils.TYPE_ORDER);
    }


    //重新定位当前位置并缩放至合适位置
    private void locateToCurrent() {
        // currentLat and currentLon stay 0 until onMyLocationChange accepts a position, so values
        // below 1 mean there is no position yet. In that case the user is asked to wait and the
        // move happens after 5000 ms instead of 200 ms. The button stays disabled until then so
        // repeated taps don't stack moves, and the move uses whatever coordinates exist at that
        // moment, at zoom 18.
        locateButton.setEnabled(false);
        long mapDelay = 200;
        if(currentLat < 1 || currentLon < 1) {

            mapDelay = 5 * 1000;
            ToastUtils.showToast(getString(R.string.please_wait_location)); //尚未定位成功提示用户
        }
        handler.postDelayed(()-> {
            locateButton.setEnabled(true);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLat, currentLon),18));
        }, mapDelay);

    }


    //收缩行程列表=================================================================
    private void cancelSlidePanel() {

        // Reverses expandPanel. It clears panelCollapsed and hides the hidden-trip layout and the
        // header while the map grows back. After animDurationMs it shows the handle, the locate
        // button and the header again, hides the overlay and disables pull-to-refresh.
        panelCollapsed = false;
        emptyView.setEnabled(false);
        hiddenTripLayout.setVisibility(View.GONE);
        tripLayout.setVisibility(View.INVISIBLE);
        scrollMenu.setEnabled(false);

        restoreMapPanel();

        handler.postDelayed(()-> {
            handleImage.setVisibility(View.VISIBLE);
            emptyView.setEnabled(true);

            locateButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            tripLayout.setVisibility(View.VISIBLE);

            scrollMenu.setEnabled(true);
            scrollMenu.setSlideTop(false);
            refreshLayout.setEnabled(false);
        }, animDurationMs);


    }

    //选择之年月===========================================================
    protected void pickDate(int position) {

        // The picked time is shown as a year and month straight away; the reload of that month
        // follows 200 ms later.
        TimePicker.showDatePicker(this,true, (millseconds, number) -> {

            String date = DateFormatUtil.formatYearMonth(millseconds);
            chooseDateText.setText(date);

            //重新加载该日期的行程数据
            MainThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadTripsByDate(millseconds);
                }
            }, 200);

        });
    }

    private void reloadTripsByDate(long millseconds) {

        // Year and month are taken from the formatted text rather than from the millis. The text
        // is expected as the year, the character 年, the month and one trailing character, so
        // dropping the last character and splitting on 年 gives the year and month strings.
        // Integer.valueOf throws if the format differs.
        String dateString = DateFormatUtil.formatYearMonth(millseconds);

        String subDate = dateString.substring(0,dateString.length()-1);

        String[] dates = subDate.split("年");
        // The previous month's markers, track and figures are cleared and the figures greyed
        // before the request, so nothing from that month stays visible while the new one loads.
        if(startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if(endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        if(tracePolyline != null) {
            tracePolyline.remove();
            tracePolyline = null;
        }
        mileageText.setText("--");
        durationText.setText("--");
        fuelConsumText.setText("--");
        oilSpeedText.setText("--");
        expediteTimesText.setText("--");
        stopTimesText.setText("--");
        mileageText.setTextColor(ContextCompat.getColor(context, R.color.nines));    //颜色换成灰色
        durationHourText.setTextColor(ContextCompat.getColor(context, R.color.nines));
        durationText.setTextColor(ContextCompat.getColor(context, R.color.nines));
        fuelConsumText.setTextColor(ContextCompat.getColor(context, R.color.nines));
        oilSpeedText.setTextColor(ContextCompat.getColor(context, R.color.nines));
        expediteTimesText.setTextColor(ContextCompat.getColor(context, R.color.nines));
        stopTimesText.setTextColor(ContextCompat.getColor(context, R.color.nines));

        tripList.clear();
        tripAdapter.setSelectedPosition(0);
        tripAdapter.notifyDataSetChanged();

        // Paging restarts at 1, and this request asks loadMonthlyTrips for 20 trips per page.
        currentPage = 1;
        queryYear = Integer.valueOf(dates[0]);
        queryMonth = Integer.valueOf(dates[1]);
        tripPresenter.loadMonthlyTrips(dates[0], dates[1], String.valueOf(currentPage), String. valueOf(20));
    }


    @Override
    protected void onResume() {
        // The map view follows the activity lifecycle. The settings dialog appears on a resume
        // while the first-start flag is set, and the flag is cleared at once, so the dialog shows
        // a single time.
        super.onResume();
        mapView.onResume();
        if (AppStatusPrefs.isFirstStartTrip()) {
            showSettingDialog();
            AppStatusPrefs.setFirstStartTrip(false);
        }

        EventTracker.getInstance().trackEvent("1",  4, "app_page_03");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {       //地图相关
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the trace client if one exists and destroys the map view. It also
        // drops every pending handler message and runnable, so delayed panel, refresh and trace
        // callbacks no longer reach the destroyed views.
        super.onDestroy();

        if (traceClient != null) {
            traceClient.stopTrace();
            traceClient.destroy();
        }
        mapView.removeAllViews();
        mapView.onDestroy();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onBluetoothStateChanged(boolean isConnected) {
    }

    //查询单次行程的所有轨迹点
    private void loadAllPoints(String tripId, QueryLatLngMsgListener.SimpleQueryLatLngMsgListener listener) {
        // Reads every stored point of one trip from the local database and delivers them to the
        // listener's list success callback.
        MyDBUtil.getInstance().queryAllLatLngMsgByTripId(tripId, listener);
    }

    //获取当前位置变化的通知类，通过参数location可以获取当前定位位置的经纬度，定位精度等信息。
    @Override
    public void onMyLocationChange(Location location) {
        // A null location is only logged. Both coordinates must be above 1 to be kept, which
        // leaves the initial zeros in place until a real position arrives and lets locateToCurrent
        // detect that case.
        if (location != null ) {
            if ( location.getLatitude() > 1 && location.getLongitude() > 1 ) {  //过滤无效坐标
                currentLat = location.getLatitude();
                currentLon = location.getLongitude();
            }
        }else {
            Logger.error("amap", "定位失败");
        }
    }
    public void refreshTrips() {
        // Resets paging and reloads the queried month through loadTrips, the same call used at
        // start.
        currentPage = 1;
        tripPresenter.loadTrips(String.valueOf(queryYear),String.valueOf(queryMonth));
    }

    public void loadMoreTrips(){

        // currentPage is incremented before the request, which asks for 20 trips; finishLoadMore
        // later clamps it to totalPages.
        tripPresenter.fetchTripPage(String.valueOf(queryYear),String.valueOf(queryMonth),String.valueOf(++currentPage),String.valueOf(20));
    }

    private void queryTripDetail(String tripId) {
        tripPresenter.loadTripDetail(tripId);
    }

    /**
     * Rebuilds tripList from one server page plus the local trips. Each remote trip is loaded from
     * the database or newly created, filled by fillTripFromBean and marked as uploaded. A bean
     * whose fields fail to parse is skipped.
     */
    private void applyTripResponse(RespQueryTripsPages resp, List<TripData> localTripList) {
        tripList.clear();
        RespQueryTripsPages.DataBean data = resp.getData();
        List<RespQueryTripsPages.ListBean> beanList =  data == null ? null : data.getList();
        if(data != null) totalPages = data.getPages();

        //有远程数据
        if(beanList != null) Logger.debug("","QUERY_TRIPS: checkRespData beanList: " + beanList.size());

        for(int i = 0; beanList != null && i < beanList.size(); i++) {

            RespQueryTripsPages.ListBean bean = beanList.get(i);
            TripData tripData = MyDBUtil.getInstance().queryFirstTripDataByTripId(bean.getId());
            Logger.debug("", "tripData: " + tripData);
            if (tripData == null) {
                tripData = new TripData();
            }

            try {
                fillTripFromBean(tripData, bean);
            } catch (Exception e) {
                Logger.error("", "converToTripData e: " + bean);
                e.printStackTrace();
                continue;
            }
            tripData.setUploadFlag(1);


            // A remote trip is invalid when it lasts under 1 minute, covers a mileage under 0.5 or
            // ends before it starts. Invalid trips are left out, and they are deleted locally only
            // when they ended more than 120000 ms ago and ObdConnectionManager reports no
            // Bluetooth connection, so a trip still being recorded is kept.
            if (tripData.getTripDuration() < 1 || (tripData.getTripMileage() < 0.5) || tripData.getEndTime() < tripData.getStartTime()) {
                Logger.debug("", "trip is not valid: startTime: "  + tripData.getStartTime());
                if(Math.abs(System.currentTimeMillis() - tripData.getEndTime()) > 2 * 60 * 1000){   //2分钟内有产生新数据就不删除
                    if(!ObdConnectionManager.INSTANCE.isBluetoothConnected()){
                        TripData localTripData = MyDBUtil.getInstance().queryFirstTripDataByTripId(tripData.getTripId());
                        if(localTripData != null){
                            MyDBUtil.getInstance().delete(localTripData);
                        }
                    }
                }
            }else {
                MyDBUtil.getInstance().insertOrReplace(tripData);
                tripList.add(tripData);
            }
        }

        //加上本地没上传的行程数据
        if(localTripList != null) {
            Logger.debug("","localTripList: " + localTripList.size());
            if(localTripList.size() > 0) {
            for (int i = 0; i < localTripList.size(); i++) {

                TripData tripData = localTripList.get(i);

                long startTime = tripData.getStartTime();
                long endTime = tripData.getEndTime();
                long duration = endTime - startTime;
                Logger.debug("","localTripList: duration: " + duration);
                if(tripData.getTripDuration() < 1 || (tripData.getTripMileage() < 0.5)) {   //行程太短视为无效
                    Logger.debug("","trip is not valid: startTime: " + tripData.getStartTime());

                    if(Math.abs(System.currentTimeMillis() - tripData.getEndTime()) > 2 * 60 * 1000){ //2分钟内有产生新数据就不删除
                        if(!ObdConnectionManager.INSTANCE.isBluetoothConnected()){
                            TripData localTripData = MyDBUtil.getInstance().queryFirstTripDataByTripId(tripData.getTripId());
                            if(localTripData != null){
                                MyDBUtil.getInstance().delete(localTripData);
                            }
                        }
                    }

                } else {
                    Logger.debug("","localTripList: able,startTime: " + tripData.getStartTime());
                    if(!tripList.contains(tripData)) { //防止重复加入同一行程
                        if(tripList.size() == 0) {
                            tripList.add(tripData);
                        }else{  //新增的数据放在列表的第一个位置
                            tripList.add(0,tripData);
                        }
                    }
                }
            }
            }
        }

        // The list is sorted newest first and its first row selected. That trip's track is drawn
        // from stored points or requested from the server, and its figures are filled.
        sortTripsByStartTime(tripList);  //排序
        tripAdapter.setSelectedPosition(0);
        tripAdapter.notifyDataSetChanged();

        if (tripList.size() > 0) {

            final TripData firstTrip = tripList.get(0);

            tripListView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            MyDBUtil.getInstance().queryAllLatLngMsgByTripId(firstTrip.getTripId(), new QueryLatLngMsgListener.SimpleQueryLatLngMsgListener() {
                @Override
                public void success(List<LatLngMsg> list) {

                    if(list == null || list.isEmpty()) {
                        queryTripDetail(String.valueOf(firstTrip.getTripId()));
                    } else {
                        drawTrace(list);
                    }
                    showTripInfo(firstTrip);  //更新上面行程参数
                }
            });


            // The date labels are shown only when there is a trip to describe, and hidden together
            // with the list when it is empty.
            hiddenTripDateText.setVisibility(View.VISIBLE);
            hiddenTripDate2Text.setVisibility(View.VISIBLE);
            tripDateText.setVisibility(View.VISIBLE);
            tripDate2Text.setVisibility(View.VISIBLE);
        }else {
            tripListView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);


            hiddenTripDateText.setVisibility(View.GONE);
            hiddenTripDate2Text.setVisibility(View.GONE);
            tripDateText.setVisibility(View.GONE);
            tripDate2Text.setVisibility(View.GONE);
        }

        finishLoadMore(resp);  //为了保持loadingmore 与 tripadapter的数据list.size()同步
    }

    /**
     * Sorts in descending start-time order by comparing right with left, so starts of 100 and 200
     * put 200 first. Equal starts compare as 0, and Collections.sort leaves such trips in their
     * current order.
     */
    private void sortTripsByStartTime(List<TripData> tripList) {
        Collections.sort(tripList, new Comparator() {

            @Override
            public int compare(Object o, Object o2) {
                TripData left = ((TripData) o);
                TripData right = ((TripData) o2);
                return compareTrips(left , right);
            }


            public int compareTrips(TripData left , TripData right) {
                double startLeft = left.getStartTime();  //start time
                double startRight = right.getStartTime();
                return Double.compare(startRight, startLeft);
            }
        });
    }

    /**
     * Appends a server page to tripList without clearing it, so earlier rows stay in front. A trip
     * is kept when it lasts at least 1 minute and covers at least 0.5, with the same deletion rule
     * for the rest. No local trips are merged, and neither sorting nor selection changes.
     * resp.getData() must not be null here.
     */
    private void applyRemoteTrips(RespQueryTripsPages resp) {
        List<RespQueryTripsPages.ListBean> beanList =  resp.getData().getList();
        if(beanList == null) return;
        Logger.debug("","QUERY_TRIPS: checkRespData beanList: " + beanList.size());

        for(int i = 0; i < beanList.size(); i++) {

            TripData tripData = MyDBUtil.getInstance().queryFirstTripDataByTripId(beanList.get(i).getId());
            Logger.debug("", "tripData: " + tripData);
            if (tripData == null) {
                tripData = new TripData();
            }

            try {
                fillTripFromBean(tripData, beanList.get(i));
            } catch (Exception e) {
                Logger.error("", "converToTripData e: " + beanList.get(i));
                e.printStackTrace();
                continue;
            }

            tripData.setUploadFlag(1);
            if (tripData.getTripDuration() < 1 || (tripData.getTripMileage() < 0.5)) {
                Logger.debug("", "trip is not valid: startTime: "  + tripData.getStartTime());
                if(Math.abs(System.currentTimeMillis() - tripData.getEndTime()) > 2 * 60 * 1000){
                    if(!ObdConnectionManager.INSTANCE.isBluetoothConnected()){
                        TripData localTripData = MyDBUtil.getInstance().queryFirstTripDataByTripId(tripData.getTripId());
                        if(localTripData != null){
                            MyDBUtil.getInstance().delete(localTripData);
                        }
                    }
                }
            }else {
                MyDBUtil.getInstance().insertOrReplace(tripData);
                tripList.add(tripData);
            }
        }
        tripAdapter.notifyDataSetChanged();
    }

    /**
     * Copies a server bean into a trip and writes it to the database. Mileage, fuel and times are
     * parsed from strings, so a malformed value throws out of here and the caller skips that bean.
     * Duration is whole minutes by integer division, so 150000 ms gives 2. A bad max speed is only
     * logged, keeping the earlier value, and the rest of the copy still happens.
     */
    private void fillTripFromBean(TripData data, RespQueryTripsPages.ListBean bean) {
        data.setUserId(SessionStore.getUserId());
        data.setTripId(bean.getId());
        data.setTripMileage(Float.parseFloat(bean.getMileage()));

        long startTime = Long.parseLong(bean.getStartTime());
        long endTime = Long.parseLong(bean.getEndTime());
        long duration = endTime - startTime;
        data.setTripDuration((int) (duration / 60 / 1000));
        data.setFuelConsumption(Float.parseFloat(bean.getAvgFuel()));
        data.setTripTotalOil(Float.parseFloat(bean.getAllFuel()));
        data.setStartLat(bean.getStartLat());
        data.setStartLon(bean.getStartLon() );
        data.setEndLat(bean.getEndLat() );
        data.setEndLon(bean.getEndLon());
        data.setVehicleId("");
        data.setStartTime(Long.parseLong(bean.getStartTime()));
        data.setEndTime(Long.parseLong(bean.getEndTime()));
        data.setUploadFlag(1);
        data.setUrgentSpeedUp(bean.getUrgentSpeedUp());
        data.setUrgentBrake(bean.getUrgentBrake());
        try {
            data.setMaxSpeed(Double.valueOf(bean.getMaxSpeed()));
        }catch (Exception e){
            e.printStackTrace();
            Logger.error("","MAX_SPEED ERROR: " + e);
        }
        MyDBUtil.getInstance().insertOrReplace(data);
    }

    /**
     * Turns the server's points into LatLngMsg rows tagged with the route id, stores them so the
     * next selection finds them locally, and draws them. With no points, the old track and markers
     * are removed so the map shows nothing for this trip. resp.getData() must not be null.
     */
    private void drawDetailPoints(RespQueryOneTrip resp) {

        List<RespQueryOneTrip.PointsBean> list = resp.getData().getPoints();
        if(list != null && !list.isEmpty()){

            List<LatLngMsg> msgs = new ArrayList<LatLngMsg>();
            for( int i = 0 ; i < list.size() ; i ++ ){
                RespQueryOneTrip.PointsBean bean = list.get(i);
                LatLngMsg msg = new LatLngMsg();
                msg.setTripId(bean.getRouteId());
                msg.setLat(Double.parseDouble(bean.getLat()));
                msg.setLng(Double.parseDouble(bean.getLon()));
                msgs.add(msg);
            }
            //这里插入轨迹点到数据库
            MyDBUtil.getInstance().insertOrReplaceLats(msgs); //将查到的存入数据库
            com.torberel.sc.avacar.ui.log.Logger.info("服务器查询到一条具体行程后插入数据库setTripData()：" + msgs.size());
            drawTrace(msgs);
        }else {
            if (tracePolyline != null) {
                tracePolyline.remove();
            }
            if (startMarker != null) {
                startMarker.remove();
                startMarker = null;
            }
            if (endMarker != null) {
                endMarker.remove();
                endMarker = null;
            }
        }
    }

    /**
     * Reports the load-more state as loadMoreFinish(first, second) in four cases: null response
     * (true, true), missing or empty list (true, false), last page reached (false, false) and more
     * pages left (false, true). Example: with 3 pages, a currentPage of 3 or more counts as the
     * end and is set back to 3.
     */
    private void finishLoadMore(RespQueryTripsPages resp){
        if (resp == null) {
            tripListView.loadMoreFinish(true, true);            // 服务端请求出错。
        } else if( resp.getData() == null || resp.getData().getList() == null || resp.getData().getList().size() == 0) {   //没有数据
            tripListView.loadMoreFinish(true, false);
        } else {
            totalPages = resp.getData().getPages();
            if(currentPage >= totalPages) {          // 最后一页了，没有数据了。
                tripListView.loadMoreFinish(false, false);
                currentPage = totalPages;
            } else {
                tripListView.loadMoreFinish(false, true);  // 声明还有下一页，可以继续执行。
            }
        }
    }

    //设置蓝牙状态ICON
    private void setBleStatusIcon(boolean isConnected) {
        // setCompoundDrawables draws a drawable only within its bounds, so the icon is given its
        // minimum width and height first.
        int iconId = isConnected ? R.mipmap.ble_yes : R.mipmap.ble_no;
        Drawable drawableLeft = ContextCompat.getDrawable(context, iconId);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        titleText.setCompoundDrawables(drawableLeft, null, null, null);
    }

    @Override
    public void onRequestFailed(int i, String s) {

        // A failed trace request is reported like an empty result: arg1 0 with the request id in
        // arg2. TripHandler then still clears the id from pendingRequests and can merge once the
        // others finish.
        Logger.error("TRACK_TRIP","onRequestFailed: " + s);

        Message message  =  handler.obtainMessage();
        message.what = 1;
        message.arg1 = 0;
        message.arg2 = i;
        handler.sendMessage(message);
    }

    @Override
    public void onTraceProcessing(int i, int i1, List<LatLng> list) {

    }

    @Override
    public void onFinished(int requestId, List<LatLng> list, int i1, int i2) {
        // The corrected points are not used here but handed to the handler. A list shorter than
        // minPointCount counts as no usable data and sends no points.
        Logger.debug("TRACK_TRIP","distance: " + i1 +" watingtime: " + i2 + " list: " + list.size());

        Message message  =  handler.obtainMessage();
        message.what = 1;  //地图点绘制

        if(list.size() < minPointCount){  //轨迹点太少表示服务器没有查询到车辆正常行驶状态的轨迹
            message.arg1 = 0;  //0表示无有效数据，1表示轨迹点足够
        }else {
            message.arg1 = 1;  //0表示无有效数据，1表示轨迹点足够
            message.obj = list;
        }
        message.arg2 = requestId;
        handler.sendMessage(message);

    }

    private void redrawPolyline() {

        // Does nothing without points. drawRoutePoints repeats this check and the polyline
        // removal, because mergeCachedPoints calls it directly.
        if(tripPoints == null || tripPoints.size() < 1) return;
        if(tracePolyline != null){
            tracePolyline.remove();
        }
        drawRoutePoints();
    }

    /**
     * Draws tripPoints as one polyline 22 wide without animation, and reuses the start and end
     * markers when they already exist. The camera centres on the midpoint of the first and last
     * points, so (30, 120) and (32, 122) give (31, 121), at one zoom level below
     * getZoomToSpanLevel so both ends fit with some margin.
     */
    private void drawRoutePoints() {  //绘制最终的轨迹曲线

        if(tripPoints == null || tripPoints.size() < 1) return;

        if (tracePolyline != null) {
            tracePolyline.remove();
        }

        List<LatLngMsg> list = tripPoints;
        Logger.debug("","list.size: " + list.size());
        new ColorGradient(-6567169, -16748313);
        List<ColorGradient> colors = new ArrayList<>();
        int secondCount = list.size()/2 - 1;
        List<Double> speeds = new ArrayList<>();
        PolylineOptions polylineOptions =new PolylineOptions();
        polylineOptions.width(22).color(-16748313);

        List<LatLng> latLngList = new ArrayList<>();
        for(int i = 0 ; i < list.size() ; i ++ ) {
            latLngList.add(new LatLng(list.get(i).getLat(),list.get(i).getLng()));
        }
        startPolylineAnimation(polylineOptions,latLngList,false);

        //添加起始标记
        LatLng startLatlng = new LatLng(list.get(0).getLat(), list.get(0).getLng());
        LatLng endLatlng = new LatLng(list.get(list.size() - 1).getLat(), list.get(list.size() - 1).getLng());


        if (startMarker != null) {
            startMarker.setPosition(startLatlng);
        } else {
            startMarker = aMap.addMarker(new MarkerOptions()
                    .position(startLatlng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.trip_start))
                    .draggable(true));
            startMarker.setAnchor(0.5f, 0.5f);    //设置icon从中心位置上显示
        }

        //添加结束标记
        if (endMarker != null) {
            endMarker.setPosition(endLatlng);
        } else {
            endMarker = aMap.addMarker(new MarkerOptions()
                    .position(endLatlng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.trip_end))
                    .draggable(true));
            endMarker.setAnchor(0.5f, 0.5f);
        }

        LatLng center = new LatLng((startLatlng.latitude + endLatlng.latitude)/2 , (startLatlng.longitude + endLatlng.longitude)/2);
        float zoomLevel = aMap.getZoomToSpanLevel(startLatlng, endLatlng);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center,zoomLevel - 1));   //移动到行程起止点的中心点

    }

    /**
     * Sets drawing before handing the work to AsyncTask's shared thread pool. The task changes the
     * map only by posting to handler, which was created with the activity on the main thread.
     */
    private void startPolylineAnimation(PolylineOptions polylineOptions, List<LatLng> list, boolean animation) {
        drawing = true;
        PolylineDrawTask polylineDrawTask = new PolylineDrawTask(polylineOptions, list,animation);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(polylineDrawTask);
    }

    /**
     * Only clears the flag. An animated task stops before its next point; a non-animated one has
     * already posted all its points.
     */
    private void stopPolylineAnimation() {
        drawing = false;
    }


    @Override
    public void onSuccess(BaseResp response) {     //行程请求成功
        // Dismisses the loading indicator and appends the page through applyRemoteTrips. The cast
        // requires the response to be a RespQueryTripsPages.
        dismissLoading();
        applyRemoteTrips((RespQueryTripsPages) response);
    }

    @Override
    public void onFailure(Throwable error) {
        // finishLoadMore with null puts the load-more footer into its error state before the error
        // goes to NetworkErrorHandler.
        dismissLoading();
        finishLoadMore((RespQueryTripsPages)null);
        NetworkErrorHandler.handleNetworkError(error);
    }

    @Override
    public void showTripError(List<TripData> localTripList, Throwable error) {      //加载行程失败
        // Falls back to the local trips that arrive together with the error.
        dismissLoading();
        finishLoadMore((RespQueryTripsPages)null);
        showTripData(localTripList);
    }

    @Override
    public void showTripData(List<TripData> localTripList) { //加载本地行程数据

        // Shows local trips only, and a null list changes nothing but the selection index. The
        // list is walked from last to first, so [A, B, C], all valid, becomes [C, B, A]. Trips
        // under 1 minute or under 0.5 mileage are dropped and deleted under the same 120000 ms and
        // Bluetooth rule as elsewhere. The first remaining trip is then drawn and described as in
        // applyTripResponse.
        tripAdapter.setSelectedPosition(0);
        if(localTripList != null) {
            tripList.clear();
            if(!localTripList.isEmpty()) {
                for (int i = localTripList.size() - 1; i >= 0; i--) {

                TripData tripData = localTripList.get(i);
                long startTime = tripData.getStartTime();
                long endTime = tripData.getEndTime();
                long duration = endTime - startTime;
                Logger.debug("", "checkRespData: localTripList: " + duration);
                if (tripData.getTripDuration() >= 1 && !(localTripList.get(i).getTripMileage() < 0.5)) {

                    tripList.add(localTripList.get(i));
                } else {
                    Logger.debug("", "trip is not valid: localTripList: " + duration);
                    if (Math.abs(System.currentTimeMillis() - tripData.getEndTime()) > 2 * 60 * 1000) {
                        if (!ObdConnectionManager.INSTANCE.isBluetoothConnected()) {
                            TripData localTripData = MyDBUtil.getInstance().queryFirstTripDataByTripId(tripData.getTripId());
                            if (localTripData != null) {
                                MyDBUtil.getInstance().delete(localTripData);
                            }
                        }
                    }
                }
            }
            }
            tripAdapter.notifyDataSetChanged();

            if (tripList.size() > 0) {


                tripAdapter.notifyDataSetChanged();

                final TripData firstTrip = tripList.get(0);

                tripListView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                MyDBUtil.getInstance().queryAllLatLngMsgByTripId(firstTrip.getTripId(), new QueryLatLngMsgListener.SimpleQueryLatLngMsgListener() {
                    @Override
                    public void success(List<LatLngMsg> list) {

                        if(list == null || list.isEmpty()) {
                            queryTripDetail(String.valueOf(firstTrip.getTripId()));
                        } else {
                            drawTrace(list);
                        }
                        showTripInfo(firstTrip);  //更新上面行程参数
                    }
                });

            }else {
                tripListView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public void showTripDataPage(List<TripData> localTripList,RespQueryTripsPages resp) {

        // A null response means only local data is available. Otherwise server and local trips are
        // merged, and applyTripResponse calls finishLoadMore again with the same response.
        dismissLoading();
        finishLoadMore(resp);
        if(resp == null){
            showTripData(localTripList);
        }else {
            applyTripResponse(resp,localTripList);
        }
    }

    @Override
    public void appendTripData(List<TripData> localTripList, RespQueryTripsPages resp) {
        // applyTripResponse clears tripList first, so afterwards the list holds this response's
        // trips plus the local ones, sorted newest first.
        applyTripResponse(resp,localTripList);
    }

    @Override
    public void showTripList(RespQueryTripsPages response) {

        // Unlike appendTripData, this keeps the existing rows and adds the page after them.
        finishLoadMore(response);
        applyRemoteTrips(response);

    }

    @Override
    public void showTripDetail(RespQueryOneTrip response) {
        // Ends the spinner left by a row tap whose trip had no stored points, then stores and
        // draws the server's points.
        dismissLoading();
        drawDetailPoints(response);
    }

    public void showSettingDialog() {

        // Confirm passes this activity to ManufacturerHelper.openSettingGuide; cancel just closes
        // the dialog.
        com.dou361.dialogui.DialogUIUtils.showMdAlert(this, AppInfoUtil.getAppLabel(), getString(R.string.dosetting), true, false, new com.dou361.dialogui.listener.DialogUIListener() {
            @Override
            public void onPositive() {   //确定按钮

                ManufacturerHelper.openSettingGuide(LastTripActivityNew2.this);
            }

            @Override
            public void onNegative() {   //取消按钮

            }

        }).show();
    }

    /**
     * Runs off the main thread and touches the map only through handler.post. In animated mode the
     * 3000 ms budget is spread over the points, at least 1 ms each: 600 points wait 5 ms per
     * point, while 5000 points compute 0 and so wait 1 ms. Each posted step adds one point to the
     * shared options and adds a new polyline, keeping the last one in tracePolyline. Without
     * animation, a single post adds all the points at once.
     */
    class PolylineDrawTask implements Runnable{
        private PolylineOptions polylineOptions;
        private List<LatLng> list;
        private boolean animation;

        private final long delay = 3000;
        public PolylineDrawTask(PolylineOptions polylineOptions, List<LatLng> list,boolean animation) {
            this.polylineOptions = polylineOptions;
            this.list = list;
            this.animation = animation;
        }

        @Override
        public void run() {

            if(animation) {
                int count = list.size();
                long sub = (delay / count) < 1 ? 1 : (delay/count);
                for(int i = 0; drawing && i < count; i++) {
                    int finalI = i;
                    handler.post(()-> {
                        polylineOptions.add(list.get(finalI));  //一个点一个点绘制
                        tracePolyline = aMap.addPolyline(polylineOptions);
                    });

                    try {
                        Thread.sleep(sub);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                handler.post(()-> {
                    polylineOptions.addAll(list);
                    tracePolyline = aMap.addPolyline(polylineOptions);
                });
            }


        }
    }

    /**
     * Static, with a weak reference, so queued messages don't keep a finished activity alive;
     * messages that arrive after the activity is gone are dropped. Only what 1 is handled: arg2 is
     * the trace request id, arg1 1 means obj holds the corrected LatLng list, and arg1 0 means
     * there is no usable data.
     */
    private static class TripHandler extends Handler {

        private WeakReference<LastTripActivityNew2> activityRef;

        TripHandler(LastTripActivityNew2 tripActivityNew) {
            activityRef = new WeakReference<>(tripActivityNew);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LastTripActivityNew2 tripActivity = activityRef.get();
            if (tripActivity != null) {

                switch (msg.what) {

                    case 1:  //轨迹点绘制

                        int flag = msg.arg1;
                        int requestId = msg.arg2;
                        // The id is cleared whether or not data came back, so a failed segment
                        // does not hold up the merge.
                        tripActivity.pendingRequests.remove(requestId);
                        if (flag == 1) { //不为空的

                            List<LatLngMsg> just = new ArrayList<LatLngMsg>();
                            List<LatLng> points = ((List<LatLng>) msg.obj);

                            if(points == null){
                                return;
                            }

                            // Corrected points become LatLngMsg objects carrying only coordinates,
                            // and they replace any earlier segment stored under the same id.
                            for( int i = 0; i < points.size(); i++) {
                                just.add(new LatLngMsg(points.get(i).latitude, points.get(i).longitude));
                            }

                            //safe assignment
                            tripActivity.cachedPointsMap.remove(requestId);
                            tripActivity.cachedPointsMap.put(requestId, just);
                        }
                        if (tripActivity.pendingRequests.isEmpty()) {  //所有分段轨迹点都已经查询出来，开始合并轨迹点进行绘制

                            tripActivity.mergeCachedPoints();
                        }
                        break;

                    default:
                }
            }
        }
    }

    //合并轨迹点绘制
    private void mergeCachedPoints() {
        // Concatenates the cached segments in id order 0, 1 and so on, up to the number of
        // entries, so segment 0 comes first. The result becomes the current track and is drawn
        // through drawRoutePoints.
        int indexCount = cachedPointsMap.size();    //段数
        //index 0 --  n - 1
        List<LatLngMsg> finalPoints = new ArrayList<LatLngMsg>();
        for (int i = 0; i < indexCount; i++) {
            finalPoints.addAll(cachedPointsMap.get(i));

        }
        tripPoints = finalPoints;

        drawRoutePoints();

    }

}
