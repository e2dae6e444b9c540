/*
 * Collects analytics events in an in-memory queue and hands them one at a time to a PointManager
 * for upload. Each track method builds a DataItemDTO from the session user fields, the current
 * location, the network type and the event fields, then inserts it at the head of pendingItems. A
 * timer started on first use takes the tail element every three seconds, enqueues it, logs it and
 * removes it, so items leave in arrival order. init builds the shared ClientDTO, headers and
 * PointManager, and any path that finds them missing calls it again. The static flags enabled and
 * uploadEnabled gate most entry points, and a few unrelated network calls (version check, dialog
 * fetch, visit report) live here too.
 */
package com.torberel.sc.avacar.analytics;

import android.text.TextUtils;

import com.example.updatalibrary.http.UpdateManager;
import com.google.gson.JsonObject;
import com.torberel.sc.analysis.PointManager;
import com.torberel.sc.analysis.modle.Headers;
import com.torberel.sc.analysis.modle.ServiceParams;
import com.torberel.sc.analysis.modle.req.ClientDTO;
import com.torberel.sc.analysis.modle.req.DataItemDTO;
import com.torberel.sc.analysis.modle.req.EventDTO;
import com.torberel.sc.analysis.modle.req.ExtraItem;
import com.torberel.sc.analysis.modle.req.LocationDTO;
import com.torberel.sc.analysis.modle.req.UserDTO;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.checkdialog.CheckDialogCallback;
import com.torberel.sc.avacar.bean.Location;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.net.api.GoldApi;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.RxSchedulers;
import com.torberel.sc.avacar.ui.prefs.ConfigStore;
import com.torberel.sc.avacar.ui.log.Logger;
import com.torberel.sc.avacar.util.BatteryUtil;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.LocationState;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.AppInfoUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.Vector;

public class EventTracker {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile EventTracker instance;
    /**
     * Shared by all callers and replaced on every init; the track methods and startUpload treat
     * null here as the signal to run init first.
     */
    private static ClientDTO clientDto;
    /**
     * Assigned only by init; the flush timer re-runs init when this is still null before
     * enqueueing.
     */
    private static PointManager pointManager;
    /**
     * Reset to false by the constructor and set true only at the end of an init that threw
     * nothing.
     */
    private static boolean initialized = false;
    /**
     * Master switch: when false, the track methods, init, startUpload, checkVersion,
     * requestDialog, reportStatus and loadSecretKey all do nothing.
     */
    public static boolean enabled = true;
    /**
     * Second switch checked inside enabled by the track methods, init, startUpload, reportStatus
     * and loadSecretKey, but not by checkVersion or requestDialog.
     */
    public static boolean uploadEnabled = true;
    /**
     * Checked only by trackEventWithExtras, so the other two track methods still queue events when
     * it is false.
     */
    public static boolean eventEnabled = true;
    /**
     * Static final, so the base URL is read once when the class loads; later base-URL changes do
     * not reach this endpoint.
     */
    public static final String uploadUrl=ApiUrls.getBaseUrl()+"api/v1/avacar-dasp-collection/datas/actions/collection";
    /**
     * Loaded from ConfigStore; while it stays empty, initHeaders rebuilds the headers on every
     * call.
     */
    private String secretKey;
    private Headers headers;
    /**
     * Starts at a fixed default and is overwritten with the app version name by getInstance and by
     * every init call.
     */
    private static String sdkVersion = "0.6.6";
    /**
     * Built on the first startUpload and reused afterwards, so it keeps the clientDto and headers
     * objects from that moment even after init replaces them.
     */
    private ServiceParams serviceParams;

    /**
     * Starting the timer here means the queue begins draining about 10 s after the singleton is
     * first requested.
     */
    private EventTracker(){
        initialized=false;
        startFlushTimer();
    }

    public static EventTracker getInstance(){
        if (instance==null){
            synchronized (EventTracker.class){
                if (instance==null){
                    instance=new EventTracker();
                    // Runs only on the thread that created the instance, so the version name is
                    // set once, after construction.
                    sdkVersion= AppInfoUtil.getVersionName();
                }
            }
        }
        return instance;
    }
    /**
     * Queues a plain event with empty description, result and tag; it skips the eventEnabled check
     * and the sampling in shouldRecord, and any exception is printed and the event dropped.
     */
    public void trackEvent(String FunctionId, int objectType, String ObjectId) {
        if (enabled) {
            if(uploadEnabled){
                // Cheap when the timer already exists, so every track call can safely make sure it
                // runs.
                startFlushTimer();
                DataItemDTO dataItemDTO = new DataItemDTO();
                EventDTO eventDTO = new EventDTO();
                LocationDTO locationDTO = new LocationDTO();
                UserDTO userDTO=new UserDTO();
                fillUser(userDTO);
                try {
                    if (null == clientDto) {
                        EventTracker.this.init(AppInfoUtil.getVersionName());
                    }
                    // Only does work while secretKey is empty, so after a key is loaded the same
                    // headers object is reused for every event.
                    initHeaders();
                    // Overwrites the placeholder client id that init set on the shared ClientDTO.
                    clientDto.setClientId("");
                    // Coordinates come from the Location singleton at the moment of tracking, not
                    // when the item is sent.
                    locationDTO.setLatitude(Location.getInstance().getmLatitude());
                    locationDTO.setLongitude(Location.getInstance().getmLongitude());
                    fillNetworkType(locationDTO);
                    dataItemDTO.setLocation(locationDTO);
                    dataItemDTO.setUser(userDTO);
                    eventDTO.setDescription("");
                    // Start and end come from two separate clock reads, so they are equal or a few
                    // milliseconds apart: events are recorded as instants.
                    eventDTO.setStartTimestamp(System.currentTimeMillis());
                    eventDTO.setEndTimestamp(System.currentTimeMillis());
                    eventDTO.setFunctionId(FunctionId);
                    eventDTO.setLanguage("");
                    eventDTO.setObjectId(ObjectId);
                    eventDTO.setObjectType(objectType);
                    eventDTO.setResult("");
                    eventDTO.setTag("");
                    eventDTO.setOperation(0);
                    eventDTO.setType(1);
                    dataItemDTO.setEvent(eventDTO);
                    Logger.info(headers.toString());
                    // Insertion at index 0 pairs with the timer reading lastElement, giving
                    // first-in-first-out: tracking A then B yields [B, A] and A is sent first.
                    pendingItems.add(0, dataItemDTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing session value becomes a sentinel:
     * "-1" for account, user id and VIN, "00" for mobile; the phone fills both account id and
     * mobile.
     */
    private void fillUser(UserDTO userDTO) {
        userDTO.setAccountId(TextUtils.isEmpty(SessionStore.getPhone()) ? "-1" : SessionStore.getPhone());
        userDTO.setEmail("");
        userDTO.setGuid("");
        userDTO.setMobile(TextUtils.isEmpty(SessionStore.getPhone()) ? "00" : SessionStore.getPhone());
        userDTO.setRole("");
        userDTO.setUserId(TextUtils.isEmpty(SessionStore.getUserId()) ? "-1" : SessionStore.getUserId());
        userDTO.setVin(TextUtils.isEmpty(SessionStore.getVin()) ? "-1" : SessionStore.getVin());
    }

    /**
     * Like trackEvent but also gated by eventEnabled and shouldRecord, and it attaches six
     * device-state extras ahead of the caller's extras; shouldRecord runs only after all three
     * flags pass, so the sampling counters advance only then.
     */
    public void trackEventWithExtras(String FunctionId, int objectType, String ObjectId, Map<String, String> extras) {
        if (enabled) {
            if(uploadEnabled){
                if (eventEnabled) {
                    if (shouldRecord(FunctionId, ObjectId)) {
                        startFlushTimer();
                        DataItemDTO dataItemDTO = new DataItemDTO();
                        EventDTO eventDTO = new EventDTO();
                        LocationDTO locationDTO = new LocationDTO();
                        UserDTO userDTO = new UserDTO();
                        fillUser(userDTO);
                        try {
                            // The three local DTOs were just created and are never null, so only a
                            // missing clientDto actually triggers init.
                            if (null == clientDto || null == locationDTO || null == dataItemDTO || null == eventDTO) {
                                EventTracker.this.init(AppInfoUtil.getVersionName());
                            }
                            initHeaders();
                            clientDto.setClientId("");
                            locationDTO.setLatitude(Location.getInstance().getmLatitude());
                            locationDTO.setLongitude(Location.getInstance().getmLongitude());
                            fillNetworkType(locationDTO);
                            dataItemDTO.setLocation(locationDTO);
                            dataItemDTO.setUser(userDTO);
                            eventDTO.setDescription("");
                            eventDTO.setStartTimestamp(System.currentTimeMillis());
                            eventDTO.setEndTimestamp(System.currentTimeMillis());
                            eventDTO.setFunctionId(FunctionId);
                            eventDTO.setLanguage("");
                            eventDTO.setObjectId(ObjectId);
                            eventDTO.setObjectType(objectType);
                            eventDTO.setResult("");
                            eventDTO.setTag("");
                            eventDTO.setOperation(0);
                            eventDTO.setType(1);
                            if (null != extras && extras.size() != 0) {
                                // Six fixed slots come first, then one per caller entry: with two
                                // caller extras the array has 8 slots and the caller keys fill
                                // indices 6 and 7 in map iteration order.
                                ExtraItem[] extraItems = new ExtraItem[extras.size() + 6];
                                ExtraItem BLE = new ExtraItem();
                                ExtraItem GPS = new ExtraItem();
                                ExtraItem appForeground = new ExtraItem();
                                ExtraItem netIntensity = new ExtraItem();
                                ExtraItem callStatus = new ExtraItem();
                                ExtraItem battery = new ExtraItem();
                                BLE.setCode("BLE");
                                BLE.setValue("" + DongleConnector.INSTANCE.getState());
                                GPS.setCode("GPS");
                                // Encoding is "0" when GPS is enabled and "1" when it is not;
                                // appForeground below uses the same pattern for the stored
                                // "appIsFace" flag.
                                GPS.setValue(LocationState.getInstance().isGpsEnabled() ? "0" : "1");
                                appForeground.setCode("appForeground");
                                appForeground.setValue(ConfigStore.getBoolean("appIsFace") ? "0" : "1");

                                netIntensity.setCode("netIntensity");
                                netIntensity.setValue(NetworkUtil.getInstance().getNetIntensity());
                                callStatus.setCode("callStatus");
                                // The stored string is copied as-is into the extra, with no
                                // mapping to "0" or "1".
                                String isCalling=SecurePrefs.getSecureString(MyApplication.getAppContext(),"isCalling");
                                callStatus.setValue(isCalling);
                                battery.setCode("battery");
                                battery.setValue("" + BatteryUtil.getBatteryLevel());
                                extraItems[0] = BLE;
                                extraItems[1] = GPS;
                                extraItems[2] = appForeground;
                                extraItems[3] = netIntensity;
                                extraItems[4] = callStatus;
                                extraItems[5] = battery;
                                int i = 6;
                                // Caller keys are distinct among themselves but are not checked
                                // against the six fixed codes, so a caller key "BLE" would appear
                                // twice in the array.
                                for (String key : extras.keySet()) {
                                    ExtraItem extra1 = new ExtraItem();
                                    extra1.setCode(key);
                                    extra1.setValue(extras.get(key));
                                    extraItems[i] = extra1;
                                    i++;
                                }
                                eventDTO.setExtra(extraItems);
                            } else {
                                // With null or empty extras, exactly the six device-state items
                                // are attached.
                                ExtraItem[] extraItems = new ExtraItem[6];
                                ExtraItem BLE = new ExtraItem();
                                ExtraItem GPS = new ExtraItem();
                                ExtraItem appForeground = new ExtraItem();
                                ExtraItem netIntensity = new ExtraItem();
                                ExtraItem callStatus = new ExtraItem();
                                ExtraItem battery = new ExtraItem();
                                BLE.setCode("BLE");
                                BLE.setValue("" + DongleConnector.INSTANCE.getState());
                                GPS.setCode("GPS");
                                GPS.setValue(LocationState.getInstance().isGpsEnabled() ? "0" : "1");
                                appForeground.setCode("appForeground");
                                appForeground.setValue(ConfigStore.getBoolean("appIsFace") ? "0" : "1");
                                netIntensity.setCode("netIntensity");
                                netIntensity.setValue(NetworkUtil.getInstance().getNetIntensity());
                                callStatus.setCode("callStatus");
                                String isCalling=SecurePrefs.getSecureString(MyApplication.getAppContext(),"isCalling");
                                callStatus.setValue(isCalling);
                                battery.setCode("battery");
                                battery.setValue("" + BatteryUtil.getBatteryLevel());
                                extraItems[0] = BLE;
                                extraItems[1] = GPS;
                                extraItems[2] = appForeground;
                                extraItems[3] = netIntensity;
                                extraItems[4] = callStatus;
                                extraItems[5] = battery;
                                eventDTO.setExtra(extraItems);
                            }
                            dataItemDTO.setEvent(eventDTO);
                            Logger.info(headers.toString());
                            pendingItems.add(0, dataItemDTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * A null description is turned into "", but result is passed through unchanged and may be
     * null; like trackEvent, this path skips eventEnabled and sampling.
     */
    public void trackEventWithResult(String FunctionId, int objectType, String ObjectId, String result, String description) {
        if (null == description) {
            description = "";
        }
        if (enabled) {
            if(uploadEnabled){
                startFlushTimer();
                DataItemDTO dataItemDTO = new DataItemDTO();
                EventDTO eventDTO = new EventDTO();
                LocationDTO locationDTO = new LocationDTO();
                UserDTO userDTO=new UserDTO();
                fillUser(userDTO);
                try {
                    if (null == clientDto) {
                        EventTracker.this.init(AppInfoUtil.getVersionName());
                    }
                    initHeaders();
                    clientDto.setClientId("");
                    locationDTO.setLatitude(Location.getInstance().getmLatitude());
                    locationDTO.setLongitude(Location.getInstance().getmLongitude());
                    fillNetworkType(locationDTO);
                    dataItemDTO.setLocation(locationDTO);
                    dataItemDTO.setUser(userDTO);
                    eventDTO.setDescription(description);
                    eventDTO.setStartTimestamp(System.currentTimeMillis());
                    eventDTO.setEndTimestamp(System.currentTimeMillis());
                    eventDTO.setFunctionId(FunctionId);
                    eventDTO.setLanguage("");
                    eventDTO.setObjectId(ObjectId);
                    eventDTO.setObjectType(objectType);
                    eventDTO.setResult(result);
                    eventDTO.setTag("");
                    eventDTO.setOperation(0);
                    eventDTO.setType(1);
                    dataItemDTO.setEvent(eventDTO);
                    Logger.info(headers.toString());
                    pendingItems.add(0, dataItemDTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Makes sure init and the headers exist, then starts the upload service through PointManager's
     * static entry point with the cached serviceParams.
     */
    public void startUpload() {
        if (enabled) {
            if(uploadEnabled){
                if (null == clientDto) {
                    EventTracker.this.init(AppInfoUtil.getVersionName());
                }
                initHeaders();
                if (null == serviceParams) {
                    serviceParams = new ServiceParams();
                    serviceParams.setBaseUrl(uploadUrl);
                    serviceParams.setChannelId(0);
                    // Device id here comes from a ConfigStore key, while the headers take theirs
                    // from SessionStore.getDeviceId(); the two sources are separate.
                    serviceParams.setDeviceId(ConfigStore.getString2("key_operation_deviceid_key"));
                    serviceParams.setDeviceType(0);
                    serviceParams.setMarketId(3);
                    serviceParams.setPlatformId(0);
                    serviceParams.setClientDTO(clientDto);
                    serviceParams.setHeaders(headers);
                }
                PointManager.startUploadService(serviceParams);
            }
        }
    }

    /**
     * Rebuilds the headers only while no key is held, so each rebuild gets a fresh TraceId; once a
     * non-empty key is read, the TraceId stays fixed until init runs again.
     */
    private void initHeaders() {
        if (TextUtils.isEmpty(secretKey)) {
            secretKey = ConfigStore.getString2("key_secre_key");
            headers = new Headers.Builder()
                    .add("content-type", "application/json")
                    .add("TraceId", UUID.randomUUID().toString())
                    .add("DeviceId", SessionStore.getDeviceId())
                    .add("clientSecretKey", secretKey)
                    .add("Accept-Language", "zh-CN")
                    .add("Accept", "application/json; charset=utf-8")
                    .add("Authorization", "JWT DSAKJFLDSJFL.SDLFJDSLJF.SDJFLDSJFDSALJF")
                    .build();
        }
    }

    /**
     * Gated only by enabled; the update check runs even when uploadEnabled is false.
     */
    public static void checkVersion() {
        if (enabled) {
            UpdateManager.getInstance(MyApplication.instance).checkUpdate(ApiUrls.getBaseUrl()+"api/v1/avacar-ops/version/getnewversion?sys=2",null);
        }
    }

    /**
     * Skips the request only when the dialog is flagged as shown and the stored show date equals
     * today's formatted date; any other combination fetches it, delivers the result to a non-null
     * callback on the main thread, and ignores errors.
     */
    public static void requestDialog(CheckDialogCallback callback) {
        if (enabled) {
            if (!(ConfigStore.getBoolean("key_main_dialog_is_showd") && ConfigStore.getString2("key_main_dialog_show_time").equals(DateFormatUtil.formatDateCn(System.currentTimeMillis())))) {
                RetrofitClient.getInstance().createService(ServiceApi.class).getDialog().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(resp -> {
                    if (callback != null) {
                        callback.onCheckDialogResult(resp);
                    }
                }, throwable -> {
                });
            }
        }
    }

    /**
     * Fire-and-forget request: both the response and any error are discarded.
     */
    public static void reportStatus(int id, int method) {
        if (enabled) {
            if(uploadEnabled){
                RetrofitClient.getInstance().createService(GoldApi.class).getDialogVisits(id, method).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(response -> {
                }, throwable -> {
                });
            }
        }
    }

    /**
     * Fetches the client key; a non-empty server value is stored and used, and otherwise (empty
     * reply or error) a key already in ConfigStore is used; with neither, init and startUpload are
     * not called from here.
     */
    public void loadSecretKey() {
        if(enabled){
            if(uploadEnabled){
                RetrofitClient.getInstance().createService(GoldApi.class).getClientSecretKey().compose(RxSchedulers.applySchedulers()).subscribe(secreKet -> {
                    if (null != secreKet && !TextUtils.isEmpty(secreKet.data)) {
                        // Must be stored before init, because init reads the key back from
                        // ConfigStore rather than taking it as an argument.
                        ConfigStore.setString("key_secre_key", secreKet.data);
                        EventTracker.this.init(AppInfoUtil.getVersionName());
                        startUpload();
                    } else if (!TextUtils.isEmpty(ConfigStore.getString2("key_secre_key"))) {
                        EventTracker.this.init(AppInfoUtil.getVersionName());
                        startUpload();
                    }
                }, throwable -> {
                    if (!TextUtils.isEmpty(ConfigStore.getString2("key_secre_key"))) {
                        EventTracker.this.init(AppInfoUtil.getVersionName());
                        startUpload();
                    }
                });

            }
        }

    }

    /**
     * Vector synchronizes each call, because track methods add from caller threads while the timer
     * thread reads and removes; nothing bounds its size.
     */
    private Vector<DataItemDTO> pendingItems=new Vector();
    /**
     * Created once by startFlushTimer; java.util.Timer runs its tasks on one background thread.
     */
    private Timer flushTimer;
    /**
     * Replaces clientDto, headers and pointManager with fresh objects on each call, so objects
     * held by serviceParams keep their earlier values; an exception is printed and leaves the
     * state partly rebuilt.
     */
    public void init(String sdkVersion){
        if(!enabled){
            return;
        }
        if(!uploadEnabled){
            return;
        }
        Logger.error("deviceid:初始化埋点服务");
        try {
            // sdkVersion is static, so assigning through this changes the value every caller sees.
            this.sdkVersion = sdkVersion;
            clientDto = new ClientDTO();
            clientDto.setClientId("YOUR_CLIENT_ID");
            clientDto.setClientType("Android");
            clientDto.setClientVersion(EventTracker.sdkVersion);
            // Unlike initHeaders, this reads the key and rebuilds the headers every time, giving a
            // new TraceId on each init.
            secretKey = ConfigStore.getString2("key_secre_key");
                headers = new Headers.Builder()
                        .add("content-type", "application/json")
                        .add("TraceId", UUID.randomUUID().toString())
                        .add("DeviceId", SessionStore.getDeviceId())
                        .add("clientSecretKey", secretKey)
                        .add("Accept-Language", "zh-CN")
                        .add("Accept", "application/json; charset=utf-8")
                        .add("Authorization", "JWT DSAKJFLDSJFL.SDLFJDSLJF.SDJFLDSJFDSALJF")
                        .build();

            Logger.error("deciveId_getInstance:" + ConfigStore.getString2("key_operation_deviceid_key"));
            // The size argument is 5 * 1024 = 5120, and the device id comes from the same
            // ConfigStore key that startUpload uses.
            pointManager = new PointManager.Builder().baseUrl(uploadUrl).size(5 * 1024).channelId(0).deviceId(ConfigStore.getString2("key_operation_deviceid_key")).deviceType(0).marketId(3).platformId(0).clientDTO(clientDto).headers(headers).uploadSwitchOn(true).build();

            // Reached only when every step above completed without an exception.
            initialized=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 填充网络类型
     */
    private void fillNetworkType(LocationDTO locationDTO) {
        // Offline maps to 0; platform types 1 to 4 pass through unchanged; type 0 and any other
        // value map to 5, so a reported type 7 is stored as 5.
        if (NetworkUtil.getInstance().isNetworkAvailable(MyApplication.getAppContext())) {
            switch (NetworkUtil.getInstance().getNetworkType()) {
                case 0:
                    locationDTO.setNetworkType(5);
                    break;
                case 1:
                    locationDTO.setNetworkType(1);
                    break;
                case 2:
                    locationDTO.setNetworkType(2);
                    break;
                case 3:
                    locationDTO.setNetworkType(3);
                    break;
                case 4:
                    locationDTO.setNetworkType(4);
                    break;
                default:
                    locationDTO.setNetworkType(5);
                    break;
            }
        } else {
            locationDTO.setNetworkType(0);
        }
    }

    /**
     * Starting at -1 makes the first increment yield 0, and 0 % 60 == 0, so the very first event
     * for each object id is recorded; the counters are plain fields with no synchronization.
     */
    private long car01Count=-1;
    private long car02Count=-1;
    private long car03Count=-1;
    private long car04Count=-1;
    private long car05Count=-1;
    private long car06Count=-1;
    // Vehicle data events of function "15" are sampled: only every 60th one per object id is recorded.
    private boolean shouldRecord(String FunctionId,String ObjectId){
        // Trace for one object id: call 1 gives count 0 and records, calls 2 to 60 give counts 1
        // to 59 and are dropped, call 61 gives 60 and records; other object ids and all other
        // function ids always return true.
        if("15".equals(FunctionId)){
            switch (ObjectId){
                case "car_data_01" :
                    car01Count++;
                    if(car01Count%60!=0){
                        return false;
                    }else {
                        return true;
                    }
                case "car_data_02" :
                    car02Count++;
                    if(car02Count%60!=0){
                        return false;
                    }else {
                        return true;
                    }
                case "car_data_03" :
                    car03Count++;
                    if(car03Count%60!=0){
                        return false;
                    }else {
                        return true;
                    }
                case "car_data_04" :
                    car04Count++;
                    if(car04Count%60!=0){
                        return false;
                    }else {
                        return true;
                    }
                case "car_data_05" :
                    car05Count++;
                    if(car05Count%60!=0){
                        return false;
                    }else {
                        return true;
                    }
                case "car_data_06" :
                    car06Count++;
                    if(car06Count%60!=0){
                        return false;
                    }else {
                        return true;
                    }
            }
        }
        return true;
    }

    // After 10 s, every 3 s hands the oldest queued item to the point manager.
    private void startFlushTimer() {
        // The null check makes later calls from every track method no-ops, so at most one timer
        // exists per instance.
        if (flushTimer == null) {
            flushTimer = new Timer();
            flushTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Only one item leaves per 3 s tick, about 20 per minute: a burst of 30 events
                    // takes about 90 s to drain.
                    if (pendingItems != null && pendingItems.size()>0) {
                        // The tail is the oldest item, because producers insert at index 0.
                        DataItemDTO dataItemDTO=pendingItems.lastElement();
                        // Runs init on the timer thread when upload state is missing, for example
                        // when no track or startUpload call ran init first.
                        if(pointManager==null||headers==null){
                            EventTracker.this.init(AppInfoUtil.getVersionName());
                        }
                        // Uses the headers current at send time, not those present when the event
                        // was tracked.
                        pointManager.enqueue(headers, dataItemDTO,2);
                        // Only trackEventWithExtras attaches extras, so its items get the V2 log
                        // line with extras flattened to JSON, and the other items get V1; the
                        // logged size still counts the item being sent.
                        if(dataItemDTO.getEvent().getExtra()!=null){
                            ExtraItem[] extra=dataItemDTO.getEvent().getExtra();
                            JsonObject jsonObject=new JsonObject();
                            for (ExtraItem extraItem:extra) {
                                jsonObject.addProperty(extraItem.getCode(),extraItem.getValue());
                            }
                            com.torberel.sc.avacar.util.Logger.log("埋点V2","size:"+pendingItems.size()+",FunctionId:"+dataItemDTO.getEvent().getFunctionId()+",objectType:"+dataItemDTO.getEvent().getObjectType()+",ObjectId:"+dataItemDTO.getEvent().getObjectId()+",Extra:"+jsonObject.toString());
                        }else{
                            com.torberel.sc.avacar.util.Logger.log("埋点V1","size:"+pendingItems.size()+",FunctionId:"+dataItemDTO.getEvent().getFunctionId()+",objectType:"+dataItemDTO.getEvent().getObjectType()+",ObjectId:"+dataItemDTO.getEvent().getObjectId());
                        }
                        // Removing by element rather than by index keeps the right item even if
                        // producers inserted new items at the head during this tick.
                        pendingItems.removeElement(dataItemDTO);
                    }
                }
            }, 10000, 3000);
        }
    }
}
