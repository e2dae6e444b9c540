/*
 * Shows counted hotspots on an AMap map at three tiers (district, city, province), with a
 * horizontal strip of frequent place types and a WeChat share of a map screenshot. Once the map
 * loads, the presenter delivers the hotspot response; district markers are drawn at once, then
 * each district is reverse-geocoded one after another so its count is summed into per-city and
 * per-province maps. Those totals are then forward-geocoded name by name, cities first and
 * provinces second, and the resulting positions become hidden city and province markers. The zoom
 * seen in onCameraChangeFinish decides which tier is visible. The index fields, currentCount and
 * geoSearchType are shared across callbacks and stay matched only because each geocode request is
 * started from the previous request's callback.
 */
package com.torberel.sc.avacar.ui.socialcontact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.netentity.HotSpotResp;
import com.torberel.sc.avacar.presenter.hotspot.HotspotPresenter;
import com.torberel.sc.avacar.presenter.hotspot.impl.HotspotPresenterImpl;
import com.torberel.sc.avacar.graphics.BitmapUtils;
import com.torberel.sc.avacar.ui.base.BaseActivity;
import com.torberel.sc.avacar.views.SharePopupWindow;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the map's load, camera and marker listener, as the geocoder's listener and
 * as the presenter's view, so every asynchronous result comes back to this instance on its
 * callbacks.
 */
public class CarHotspotActivity extends BaseActivity implements View.OnClickListener,
        AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        GeocodeSearch.OnGeocodeSearchListener, HotspotView {

    private LinearLayout rootLayout;

    private TextView backView;
    private TextView titleView;
    private ImageView rightView;

    private TextView cityView;
    private TextView distanceView;
    private RecyclerView spotsView;
    private LinearLayoutManager layoutManager;
    private SpotAdapter spotAdapter;

    private TextureMapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;


    /**
     * Replaced by the response's own list in onHotSpotLoaded; this empty list only exists until
     * the first response arrives.
     */
    private List<HotSpotResp.DataBean.OtenHotspotBean> oftenSpots = new ArrayList<>();
    /**
     * Replaced in onHotSpotLoaded and walked by districtIndex during the reverse-geocode phase.
     */
    private List<HotSpotResp.DataBean.DistrictHotspotBean> districtSpots = new ArrayList<>();

    /**
     * Set in onHotSpotLoaded; both marker builders read its city count, so they must not run
     * before a response has arrived.
     */
    private HotSpotResp hotSpotResp;

    private GeocodeSearch geocodeSearch;
    private LatLonPoint searchPoint;

    /**
     * Built with this activity as its view, so loaded data returns through onHotSpotLoaded and
     * onBaseResponse.
     */
    private HotspotPresenter presenter = new HotspotPresenterImpl(this);

    /**
     * Keys are the city (subRegionMap) or province (mainRegionMap) names from reverse geocoding;
     * values are the summed district counts for that name.
     */
    private Map<String, Integer> subRegionMap = new HashMap<>(), mainRegionMap = new HashMap<>();
    /**
     * Snapshots of the two maps in their iteration order; the forward-geocode chain walks these
     * lists by index.
     */
    private List<RegionCount> subRegionCountList = new ArrayList<>(), mainRegionCountList = new ArrayList<>();
    /**
     * Receive an entry only when a forward geocode succeeds, so an index into a count list may not
     * match the same index in the geo list.
     */
    private List<GeoHotspot> subRegionGeoList = new ArrayList<>(), mainRegionGeoList = new ArrayList<>();

    /**
     * Each tier's markers are switched on or off together by onCameraChangeFinish.
     */
    private List<Marker> provinceMarkerList = new ArrayList<>(), cityMarkerList = new ArrayList<>(),
            districtMarkerList = new ArrayList<>();

    //区县回调
    private int districtIndex = 0;
    //当前区县热点数量
    private int currentCount = 0;
    //省份地理编码查询下标
    private int subRegionIndex = 0;
    //城市地理编码查询下标
    private int mainRegionIndex = 0;

    //地理编码查询类型 0省份 1城市
    private int geoSearchType = -1;

    /**
     * Ranges from 1 to 3 and picks the marker icon size scale; initViews sets it from the screen
     * width, and it stays 1 on screens 700 px wide or narrower.
     */
    private int mapLevel = 1;

    private SharePopupWindow sharePopup;

    /**
     * WeChat chat scene, used by the first share option.
     */
    private int friendsScene = SendMessageToWX.Req.WXSceneSession;
    /**
     * WeChat Moments scene, used by the second share option.
     */
    private int barScene = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * Created in initViews; shareBitmapToWx uses it, so sharing only works after initViews has
     * run.
     */
    private IWXAPI wxApi;

    /**
     * Wraps the bitmap as a WeChat image message with a 150x150 thumbnail and sends it to the
     * given scene; the passed bitmap is recycled here, so callers must not use it afterwards.
     */
    private void shareBitmapToWx(Bitmap bitmap, int scene) {
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is scaled from the source pixels, so it has to be made before the recycle
        // on the next line.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        msg.thumbData = BitmapUtils.compressToPng(thumbBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Produces an id such as "img" followed by the current milliseconds, so repeated shares
        // get distinct transaction ids.
        req.transaction = createTransactionId("img");
        req.message = msg;
        req.scene = scene;

        // The returned flag only says whether the request was handed to WeChat; it is logged and
        // not acted upon.
        boolean sendFlag = wxApi.sendReq(req);
        Logger.d("SHARE_WX", "sendFlag: " + sendFlag);
    }

    /**
     * Adds a visible marker for each district and, when the response covers exactly one city,
     * moves the camera to fit them.
     */
    private void addDistrictMarkers(List<HotSpotResp.DataBean.DistrictHotspotBean> mDataList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (HotSpotResp.DataBean.DistrictHotspotBean item : mDataList) {
            // Entries with this district name get neither a marker nor a place in the camera
            // bounds.
            if (!"其他".equals(item.getDistrict())) {
                View infoLayout = getLayoutInflater().inflate(R.layout.view_hotspot_infowindow, null);
                ImageView imgHotspot = (ImageView) infoLayout.findViewById(R.id.image_hotspot);
                TextView timeHotspot = (TextView) infoLayout.findViewById(R.id.times_hotspot);
                TextView nameHotspot = (TextView) infoLayout.findViewById(R.id.name_hotspot);
                timeHotspot.setText(String.valueOf(item.getCount()));
                nameHotspot.setText(item.getDistrict());
                //根据级别和热点数量 处理大小
                if (mapLevel == 1) {
                    // Level 1: counts above 70 get a fixed 56 px icon, and counts from 1 to 70
                    // grow as 28 + 0.4 × count, so 50 gives 48 and 70 gives 56, meeting the cap. A
                    // count of 0 or less keeps the layout's own size.
                    if (item.getCount() > 70) {
                        imgHotspot.getLayoutParams().height = 56;
                        imgHotspot.getLayoutParams().width = 56;
                    } else if (item.getCount() > 0) {
                        imgHotspot.getLayoutParams().height = (int) (28 + item.getCount() * 0.4);
                        imgHotspot.getLayoutParams().width = (int) (28 + item.getCount() * 0.4);
                    }
                } else if (mapLevel == 2) {
                    // Level 2 uses 42 + 0.6 × count: 50 gives 72, 70 gives 84, and anything above
                    // 70 is fixed at 84.
                    if (item.getCount() > 70) {
                        imgHotspot.getLayoutParams().height = 84;
                        imgHotspot.getLayoutParams().width = 84;
                    } else if (item.getCount() > 0) {
                        imgHotspot.getLayoutParams().height = (int) (42 + item.getCount() * 0.6);
                        imgHotspot.getLayoutParams().width = (int) (42 + item.getCount() * 0.6);
                    }
                } else if (mapLevel == 3) {
                    // Level 3 uses 54 + 0.8 × count: 50 gives 94, 70 gives 110, and anything above
                    // 70 is fixed at 112.
                    if (item.getCount() > 70) {
                        imgHotspot.getLayoutParams().height = 112;
                        imgHotspot.getLayoutParams().width = 112;
                    } else if (item.getCount() > 0) {
                        imgHotspot.getLayoutParams().height = (int) (54 + item.getCount() * 0.8);
                        imgHotspot.getLayoutParams().width = (int) (54 + item.getCount() * 0.8);
                    }
                }
                builder.include(new LatLng(item.getDistrictLat(), item.getDistrictLon()));
                // fromView renders the inflated layout into the marker icon at this point, so the
                // size changes above must already be applied.
                MarkerOptions markerOption = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromView(infoLayout))
                        .anchor(0.2f, 0.5f)
                        .position(new LatLng(item.getDistrictLat(), item.getDistrictLon()));
                Marker marker = aMap.addMarker(markerOption);
                // Keeps the source bean on the marker so it can be read back from the marker.
                marker.setObject(item);
                // District markers start visible; the next camera-finish callback hides them
                // unless zoom is above 10.
                districtMarkerList.add(marker);
            }
        }
        // With one city the camera fits the districts; with several, addCityProvHotSpotMarker fits
        // the camera instead. The larger last padding value keeps extra space on that side.
        if (hotSpotResp.getData().getCityCount() == 1) {
            LatLngBounds bounds = builder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 100, 100, 100, 350));
        }
    }

    /**
     * Name and summed count for one city or province, copied from the aggregation maps so the
     * geocode chain can walk them by index.
     */
    public class RegionCount {
        private String name;
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A named count with geocoded coordinates. It does not override equals, so the list lookups in
     * addCityProvHotSpotMarker match by identity.
     */
    public class GeoHotspot {
        private String name;

        private int count;

        private double lat;
        private double lon;

        public GeoHotspot(String name, int count, double lat, double lon) {
            this.name = name;
            this.count = count;
            this.lat = lat;
            this.lon = lon;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public double getLatitude() {
            return lat;
        }

        public double getLongitude() {
            return lon;
        }
    }

    //根据查询类型 添加mainRegion和subRegion两级Marker
    private void addCityProvHotSpotMarker(List<GeoHotspot> mList) {

        // Builds hidden markers for one tier, sorts them into the province or city marker list,
        // and then applies the current zoom so the right tier shows.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (GeoHotspot item : mList) {
            Logger.i("addCityProvHotSpotMarker", "mDataList");
            View infoLayout = getLayoutInflater().inflate(R.layout.view_hotspot_infowindow, null);
            ImageView imgHotspot = (ImageView) infoLayout.findViewById(R.id.image_hotspot);
            TextView timeHotspot = (TextView) infoLayout.findViewById(R.id.times_hotspot);
            TextView nameHotspot = (TextView) infoLayout.findViewById(R.id.name_hotspot);
            timeHotspot.setText(String.valueOf(item.getCount()));
            nameHotspot.setText(item.getName());
            //根据级别和热点数量 处理大小
            if (mapLevel == 1) {
                if (item.getCount() > 70) {
                    imgHotspot.getLayoutParams().height = 56;
                    imgHotspot.getLayoutParams().width = 56;
                } else if (item.getCount() > 0) {
                    imgHotspot.getLayoutParams().height = (int) (28 + item.getCount() * 0.4);
                    imgHotspot.getLayoutParams().width = (int) (28 + item.getCount() * 0.4);
                }
            } else if (mapLevel == 2) {
                if (item.getCount() > 70) {
                    imgHotspot.getLayoutParams().height = 84;
                    imgHotspot.getLayoutParams().width = 84;
                } else if (item.getCount() > 0) {
                    imgHotspot.getLayoutParams().height = (int) (42 + item.getCount() * 0.6);
                    imgHotspot.getLayoutParams().width = (int) (42 + item.getCount() * 0.6);
                }
            } else if (mapLevel == 3) {
                if (item.getCount() > 70) {
                    imgHotspot.getLayoutParams().height = 112;
                    imgHotspot.getLayoutParams().width = 112;
                } else if (item.getCount() > 0) {
                    imgHotspot.getLayoutParams().height = (int) (54 + item.getCount() * 0.8);
                    imgHotspot.getLayoutParams().width = (int) (54 + item.getCount() * 0.8);
                }
            }
            builder.include(new LatLng(item.getLatitude(), item.getLongitude()));
            MarkerOptions markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromView(infoLayout))
                    .anchor(0.2f, 0.5f)
                    .position(new LatLng(item.getLatitude(), item.getLongitude()));
            Marker marker = aMap.addMarker(markerOption);
            marker.setObject(item);
            // Created hidden; only onCameraChangeFinish makes a tier visible.
            marker.setVisible(false);
            // Because equals is identity here, items from mainRegionGeoList become province
            // markers, items from subRegionGeoList become city markers, and any other item ends up
            // in neither list.
            if (mainRegionGeoList.contains(item)) {
                provinceMarkerList.add(marker);
            } else if (subRegionGeoList.contains(item)) {
                cityMarkerList.add(marker);
            }
        }
        // Apply the tier of the camera as it stands, in case it has already settled.
        onCameraChangeFinish(aMap.getCameraPosition());
        // This method runs twice, first for cities and then for provinces. With several cities the
        // camera is therefore fitted first to the city positions and then to the province
        // positions.
        if (hotSpotResp.getData().getCityCount() > 1) {
            LatLngBounds bounds = builder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 100, 100, 100, 350));
        }

    }

    /**
     * A null type gives just the milliseconds; otherwise the type is prefixed, e.g. "img" and
     * 123456 give "img123456".
     */
    private String createTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shows one of two icons at the start of the title depending on the flag.
     */
    private void setTitleIcon(boolean flag) {
        int iconRes = flag ? R.mipmap.ble_yes : R.mipmap.ble_no;

        Drawable drawable = ContextCompat.getDrawable(context, iconRes);
        // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        titleView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Takes an asynchronous screenshot of the map and passes it to WeChat as a JPEG-reduced image;
     * only the two-argument callback acts.
     */
    private void shareMapScreenshot(final int scene) {
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
                // A null screenshot means nothing is shared and no error is shown.
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 18 keeps the encoded image small; the bytes are decoded again
                    // because the share path takes a Bitmap.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 18, baos);
                    byte[] bytes = baos.toByteArray();

                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Logger.i("bitmap",
                            "压缩后图片的大小" + (bitmap1.getByteCount() / 1024 / 1024)
                                    + "M宽度为" + bitmap1.getWidth() + "高度为" + bitmap1.getHeight() + "bytes.length=" + bytes.length / 1024 + "KB"
                                    + "quality=" + 18);

                    // bitmap1 is recycled inside shareBitmapToWx, so it must not be used after
                    // this call.
                    shareBitmapToWx(bitmap1, scene);
                }
            }
        });
    }

    /**
     * Needs uiSettings, which initViews reads from the map just before calling this.
     */
    private void configureMapControls() {
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);

    }

    private void openSharePopup() {
        showSharePopup();
    }

    private void showSharePopup() {
        // A new popup is built on each open; the field keeps the latest one so clickListener can
        // dismiss it.
        sharePopup = new SharePopupWindow(this, clickListener);
        sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 依次对区县做逆地理编码，全部完成后查询城市
     *
     * @param mPosition
     */
    public void selectDistrict(int mPosition) {
        Logger.i("mPosition", mPosition + "");
        // An index past the end ends the reverse-geocode phase: with 3 districts, indexes 0 to 2
        // are queried and index 3 starts the city phase.
        if (mPosition < districtSpots.size()) {
            searchPoint = new LatLonPoint(districtSpots.get(mPosition).getDistrictLat(),
                    districtSpots.get(mPosition).getDistrictLon());
            // Stored before the request because onRegeocodeSearched adds this count to whatever
            // city and province come back.
            currentCount = districtSpots.get(mPosition).getCount();
            regeocodeAt(searchPoint);
        } else {
            //循环城市 城区标注
            loadCityEntries(subRegionMap);
        }
    }

    @Override
    public void initViews(Bundle savedBle) {
        // Creates the WeChat API handle with the app id that all share requests go through.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        rootLayout = (LinearLayout) findViewById(R.id.layout_hotspot);

        backView = (TextView) findViewById(R.id.tv_back);
        backView.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.avacar_car_hotspot);

        rightView = (ImageView) findViewById(R.id.iv_right);
        rightView.setVisibility(View.VISIBLE);

        cityView = (TextView) findViewById(R.id.hotspot_city);
        distanceView = (TextView) findViewById(R.id.hotspot_distance);

        spotsView = (RecyclerView) findViewById(R.id.spots_view);
        // Lays the frequent-spot items out in one horizontal row.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        spotsView.setHasFixedSize(true);
        spotsView.setLayoutManager(layoutManager);
        /**
         * 创建地图
         */
        mapView = (TextureMapView) findViewById(R.id.map_spot);
        // The map view must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedBle);
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        //地图类型
        aMap.setMapType(4);
        //地图事件
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        //地图设置
        uiSettings = aMap.getUiSettings();
        configureMapControls();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Examples: 1440 px wide gives level 3, 1080 gives level 2, 720 gives level 1, and 600
        // keeps the default 1.
        if (dm.widthPixels > 1400) {
            mapLevel = 3;
        } else if (dm.widthPixels > 1000) {
            mapLevel = 2;
        } else if (dm.widthPixels > 700) {
            mapLevel = 1;
        }
        Logger.i("屏幕宽高", dm.widthPixels + "--");
        //获取地理编码（省、市）
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * Asynchronous lookup; the answer arrives in onRegeocodeSearched.
     */
    public void regeocodeAt(LatLonPoint latLonPoint) {
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 300, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onBaseResponse(BaseResp resp) {
        handleBaseResp(resp);
    }

    @Override
    public void onHotSpotLoaded(HotSpotResp resp) {
        // Stored first because addDistrictMarkers reads the city count from it.
        hotSpotResp = resp;

        cityView.setText(String.valueOf(hotSpotResp.getData().getCityCount()));
        distanceView.setText(String.valueOf(hotSpotResp.getData().getMileage()));

        oftenSpots = hotSpotResp.getData().getOtenHotspot();
        // An empty list gets four zero-count placeholders, added in the same order as the icons
        // SpotAdapter picks by position % 4.
        if (oftenSpots.size() == 0) {
            HotSpotResp.DataBean.OtenHotspotBean shopBean = new HotSpotResp.DataBean.OtenHotspotBean();
            HotSpotResp.DataBean.OtenHotspotBean spotBean = new HotSpotResp.DataBean.OtenHotspotBean();
            HotSpotResp.DataBean.OtenHotspotBean stationBean = new HotSpotResp.DataBean.OtenHotspotBean();
            HotSpotResp.DataBean.OtenHotspotBean homeBean = new HotSpotResp.DataBean.OtenHotspotBean();
            shopBean.setCount(0);
            shopBean.setPoisType("商场");
            spotBean.setCount(0);
            spotBean.setPoisType("景点");
            stationBean.setCount(0);
            stationBean.setPoisType("车站");
            homeBean.setCount(0);
            homeBean.setPoisType("住宅");
            oftenSpots.add(shopBean);
            oftenSpots.add(spotBean);
            oftenSpots.add(stationBean);
            oftenSpots.add(homeBean);
        }
        // The adapter holds this same list, not a copy.
        spotAdapter = new SpotAdapter(this, oftenSpots);
        spotsView.setAdapter(spotAdapter);

        districtSpots = hotSpotResp.getData().getDistrictHotspot();
        //绘制区县marker
        addDistrictMarkers(districtSpots);
        // Starts the reverse-geocode chain at districtIndex, which is 0 on the first load. With no
        // districts no geocoding starts, so the city and province tiers are never built.
        if (districtSpots.size() > 0) {
            searchPoint = new LatLonPoint(districtSpots.get(districtIndex).getDistrictLat(),
                    districtSpots.get(districtIndex).getDistrictLon());
            currentCount = districtSpots.get(districtIndex).getCount();
            regeocodeAt(searchPoint);
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    /**
     * Copies the city totals into subRegionCountList and starts forward-geocoding them one at a
     * time.
     */
    public void loadCityEntries(Map<String, Integer> zip) {
        for (Map.Entry<String, Integer> entry : zip.entrySet()) {
            RegionCount data = new RegionCount();
            data.setName(entry.getKey().toString());
            data.setCount(Integer.valueOf(entry.getValue().toString()));
            subRegionCountList.add(data);
        }
        Logger.i("ListSize", subRegionCountList.size() + "");
        // The type is set before the first request so onGeocodeSearched stores results as city
        // positions.
        geoSearchType = 1;
        geocodeCityAt(mainRegionIndex);

    }

    /**
     * Geocodes the city at index; past the end, it adds the city markers and moves on to
     * provinces.
     */
    public void geocodeCityAt(int index) {
        if (index < subRegionCountList.size()) {
            geocodeCityName(subRegionCountList.get(index).getName());
        } else {
            // City markers are built before the province phase begins, so the city tier exists
            // even while provinces are still being geocoded.
            addCityProvHotSpotMarker(subRegionGeoList);
            loadProvinceEntries(mainRegionMap);
        }
    }

    /**
     * Asynchronous forward lookup; the result goes to onGeocodeSearched, which files it by
     * geoSearchType.
     */
    public void geocodeCityName(String address) {
        GeocodeQuery query = new GeocodeQuery(address, null);
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    /**
     * Copies the province totals into mainRegionCountList and starts forward-geocoding them; this
     * is the last phase of the chain.
     */
    public void loadProvinceEntries(Map<String, Integer> zip) {
        for (Map.Entry<String, Integer> entry : zip.entrySet()) {
            RegionCount data = new RegionCount();
            data.setName(entry.getKey().toString());
            data.setCount(Integer.valueOf(entry.getValue().toString()));
            mainRegionCountList.add(data);
        }
        Logger.i("ListSize", mainRegionCountList.size() + "");
        geoSearchType = 0;
        // subRegionIndex is the province cursor here, advanced in onGeocodeSearched.
        geocodeProvinceAt(subRegionIndex);

    }

    @Override
    protected void onBleStateChanged(boolean isOpen) {
        setTitleIcon(isOpen);
    }

    /**
     * The same query as geocodeCityName; only geoSearchType decides which list the result joins.
     */
    public void geocodeProvinceName(String address) {
        GeocodeQuery query = new GeocodeQuery(address, null);
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    /**
     * Geocodes the province at index; past the end, it adds the province markers and the chain
     * stops.
     */
    public void geocodeProvinceAt(int index) {
        if (index < mainRegionCountList.size()) {
            geocodeProvinceName(mainRegionCountList.get(index).getName());
        } else {
            addCityProvHotSpotMarker(mainRegionGeoList);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_hotspot;
    }

    @Override
    public void bindClicks() {
        // Back and share are handled by the activity's own onClick.
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.iv_right).setOnClickListener(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Shows one tier by zoom: above 10 districts, above 6 up to 10 cities, above 2 up to 6
     * provinces. A zoom of 8 shows city markers, while a zoom of 2 or less leaves visibility
     * unchanged.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Logger.i("CameraChange", "" + cameraPosition.zoom);
        if (cameraPosition.zoom > 10) {
            for (Marker marker : districtMarkerList) {
                marker.setVisible(true);
            }
            for (Marker marker : provinceMarkerList) {
                marker.setVisible(false);
            }
            for (Marker marker : cityMarkerList) {
                marker.setVisible(false);
            }

        } else if (cameraPosition.zoom > 6) {
            for (Marker marker : cityMarkerList) {
                marker.setVisible(true);
            }
            for (Marker marker : provinceMarkerList) {
                marker.setVisible(false);
            }
            for (Marker marker : districtMarkerList) {
                marker.setVisible(false);
            }
        } else if (cameraPosition.zoom > 2) {
            for (Marker marker : provinceMarkerList) {
                marker.setVisible(true);
            }
            for (Marker marker : cityMarkerList) {
                marker.setVisible(false);
            }
            for (Marker marker : districtMarkerList) {
                marker.setVisible(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the right icon opens the share popup.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_right:
                openSharePopup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view needs its lifecycle calls forwarded from the activity; the same holds for
        // the pause, resume and save-state overrides.
        mapView.onDestroy();
    }

    /**
     * Stores a forward-geocode result for the current city or province and then requests the next
     * one.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                // Only the first candidate address is used for the position.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                if (geoSearchType == 0) {
                    mainRegionGeoList.add(new GeoHotspot(
                            mainRegionCountList.get(subRegionIndex).getName(),
                            mainRegionCountList.get(subRegionIndex).getCount(),
                            address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude()));
                } else if (1 == geoSearchType) {
                    subRegionGeoList.add(new GeoHotspot(
                            subRegionCountList.get(mainRegionIndex).getName(),
                            subRegionCountList.get(mainRegionIndex).getCount(),
                            address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude()));
                }
            }
        }
        // The cursor advances even on failure or an empty result, so an ungeocoded name is skipped
        // with no marker. An initial geoSearchType of -1 matches neither branch, so such a
        // callback starts nothing.
        if (geoSearchType == 0) {
            subRegionIndex++;
            //0查询省份
            geocodeProvinceAt(subRegionIndex);
        } else if (1 == geoSearchType) {
            //1查询城市
            mainRegionIndex++;
            geocodeCityAt(mainRegionIndex);
        }
    }

    @Override
    public void onMapLoaded() {
        // Asks the presenter for hotspot data; the result comes back through onHotSpotLoaded.
        presenter.loadHotSpot();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks the click as handled, so the map's default marker-click behaviour
        // does not run.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Adds the current district's count to its city and province totals, then moves to the next
     * district.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null) {
                RegeocodeAddress address = result.getRegeocodeAddress();
                Logger.i("RegeocodeResult", "市：" + address.getCity() + "--" + "省：" + address.getProvince() + currentCount);

                /**
                 * 统计城市的热点数
                 */
                if (subRegionMap.containsKey(address.getCity())) {
                    // Example: districts with counts 5 and 3 in the same city and province give
                    // that city and that province 8 each.
                    int count = currentCount + subRegionMap.get(address.getCity());
                    subRegionMap.put(address.getCity(), count);
                } else {
                    subRegionMap.put(address.getCity(), currentCount);
                }

                /**
                 * 统计省份的热点数
                 */
                if (mainRegionMap.containsKey(address.getProvince())) {
                    int count = currentCount + mainRegionMap.get(address.getProvince());
                    mainRegionMap.put(address.getProvince(), count);
                } else {
                    mainRegionMap.put(address.getProvince(), currentCount);
                }

            }
        }
        // Advances even when the lookup failed, so that district's count is left out of both
        // totals.
        districtIndex++;
        selectDistrict(districtIndex);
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
     * Handles the two share options in the popup.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before the screenshot is requested.
            sharePopup.dismiss();
            switch (v.getId()) {
                case R.id.tv_go_wx_friends:
                    shareMapScreenshot(friendsScene);
                    break;
                case R.id.tv_go_wx_bar:
                    shareMapScreenshot(barScene);
                    break;
            }
        }
    };

    /**
     * Binds the frequent-spot items into the horizontal list.
     */
    private class SpotAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater inflater;
        private List<HotSpotResp.DataBean.OtenHotspotBean> items;

        private SpotAdapter(Context context, List<HotSpotResp.DataBean.OtenHotspotBean> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(this.context);
        }

        public SpotViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_item_spot, parent, false);
            return new SpotViewHolder(view);
        }

        public void bindHolder(SpotViewHolder holder, int position) {
            // Zero-count items are the placeholders, so they get a fixed icon by position: 0 shop,
            // 1 scenery, 2 station, 3 home, repeating every four.
            if (items.get(position).getCount() == 0) {
                if (position % 4 == 0) {
                    holder.iconView.setImageResource(R.mipmap.item_spotiv_shop);
                } else if (position % 4 == 1) {
                    holder.iconView.setImageResource(R.mipmap.item_spotiv_scenery);
                } else if (position % 4 == 2) {
                    holder.iconView.setImageResource(R.mipmap.item_spotiv_station);
                } else if (position % 4 == 3) {
                    holder.iconView.setImageResource(R.mipmap.item_spotiv_home);
                }
            } else {
                // With no icon URL the home icon is used; otherwise Glide loads the URL into the
                // view.
                if (TextUtils.isEmpty(items.get(position).getIconUrl())) {
                    holder.iconView.setImageResource(R.mipmap.item_spotiv_home);
                } else {
                    com.bumptech.glide.Glide.with(CarHotspotActivity.this).load(items.get(position).getIconUrl()).into(holder.iconView);
                }
            }

            holder.nameView.setText(items.get(position).getPoisType());
            holder.numView.setText(String.valueOf(items.get(position).getCount()));
        }

        @Override
        public int getItemCount() {
            // A null list shows as empty rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates SpotViewHolder.
            bindHolder((SpotViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * Caches the icon, name and count views of one item row.
     */
    private class SpotViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView numView;

        private SpotViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon_item_spot);
            nameView = (TextView) itemView.findViewById(R.id.name_item_spot);
            numView = (TextView) itemView.findViewById(R.id.num_item_spot);
        }
    }
}
