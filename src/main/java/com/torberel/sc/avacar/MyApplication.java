package com.torberel.sc.avacar;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.torberel.sc.ActivityTracker;
import com.torberel.sc.analysis.PointerApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.connectivity.VehicleManager;
import com.torberel.sc.avacar.connectivity.smoothdrive.SmoothDriveTracker;
import com.torberel.sc.avacar.connectivity.smoothdrive.TripDistanceTracker;
import com.torberel.sc.avacar.connectivity.smoothdrive.TripTracker;
import com.torberel.sc.avacar.connectivity.HandsFreeManager;
import com.torberel.sc.avacar.connectivity.notification.TripNotifier;
import com.torberel.sc.avacar.connectivity.tracking.ContinuousDataReader;
import com.torberel.sc.avacar.connectivity.tracking.LocationTracker;
import com.torberel.sc.avacar.connectivity.uds.UdsDataManager;
import com.torberel.sc.avacar.heartbeat.HeartbeatTask;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.service.MuteMusicService;
import com.torberel.sc.avacar.service.ObdService;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.log.file.CrashHandler;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Main application class for AVACAR Android application.
 * <p>
 * This class extends {@link Application} and initializes core components,
 * analytics tracking, push notifications, crash reporting, and background services.
 * It maintains the singleton instance of the application context and provides
 * access to essential services throughout the application lifecycle.
 * </p>
 *
 * <h2>Key Responsibilities</h2>
 * <ul>
 *   <li>Application lifecycle management</li>
 *   <li>Analytics and crash reporting initialization</li>
 *   <li>Push notification service registration</li>
 *   <li>Background service management (OBD, music muting)</li>
 *   <li>OBD connectivity hub initialization</li>
 *   <li>Global state management (debug mode, SDK readiness)</li>
 * </ul>
 *
 * <h2>Initialization Order</h2>
 * <ol>
 *   <li>Set singleton instance</li>
 *   <li>Setup activity lifecycle tracking</li>
 *   <li>Initialize OBD connectivity hub and listeners</li>
 *   <li>Register push notification services (Alibaba Cloud, Xiaomi)</li>
 *   <li>Initialize analytics SDKs (Pointer tracking)</li>
 *   <li>Start background services (Mute Music, OBD)</li>
 *   <li>Initialize crash handling</li>
 * </ol>
 *
 *@see ObdConnectionManager
 *@see CrashHandler
 *@see ObdService
 *
 */
public class MyApplication extends Application {

    /** Singleton instance of the application context */
    public static MyApplication instance;

    /** Central hub for OBD connectivity and data management */
    public static ObdConnectionManager connectivityHub;


    /**
     * Overridden attachBaseContext method.
     * <p>
     * Initializes multidex support before any other initialization.
     * </p>
     *
     * @param base the base context
     */
    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before MultiDex.install, which reads it. Classes in
        // secondary dex files cannot be loaded until install returns, so nothing that uses them
        // may run earlier.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Overridden onCreate method.
     * <p>
     * Performs comprehensive initialization of the application including:
     * <ul>
     *   <li>Analytics SDK initialization</li>
     *   <li>Activity lifecycle tracking setup</li>
     *   <li>OBD connectivity hub creation</li>
     *   <li>Push notification service registration</li>
     *   <li>Background service startup</li>
     *   <li>Crash handling initialization</li>
     * </ul>
     * </p>
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because getAppContext() and the init calls below read this field. Before
        // this line getAppContext() returns null.
        instance = this;
        // An environment chosen in the settings replaces the default before RetrofitClient loads.
        if (!TextUtils.isEmpty(SessionStore.getIp())) {
            ApiUrls.environment = SessionStore.getIp();
        }
        // initPushService registers only while this flag is true, so it has to be set before that
        // call.
        EventTracker.enabled = true;
        initTrackingSdk();
        initPatchSdk();
        // getLifecycleTracker() returns null until this point.
        lifecycleTracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);
        // connectivityHub is assigned inside this call, so static reads of it before this line see
        // null.
        initConnectivity();
        initPushService(instance);
        PointerApplication.initialize(instance);
        // The services are started on a pool thread, so onCreate returns before they are running.
        startBackgroundServices();
        // Crash handling is set up after every other step, so a failure in an earlier step happens
        // before it is in place.
        CrashHandler.getInstance().init(instance);
        CrashReport.initCrashReport(this.getApplicationContext());
        // Runs on every process start and overwrites any earlier value of "isCalling" with "1".
        SecurePrefs.putSecureString(getAppContext(),"isCalling","1");
    }


    /**
     * Indicates whether debug mode is active.
     */
    public static boolean debugMode = false;
    public static boolean sdkReady = true;
    private ActivityTracker lifecycleTracker;
    public boolean pushRegistered = false;
    public boolean foreground = false;

    private ScheduledExecutorService scheduler;
    private HeartbeatTask heartbeatTask;


    /**
     * Matches by fully qualified class name. On newer Android versions getRunningServices reports
     * only this app's own services.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager)
                getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public void startBackgroundServices() {
        // The running-service scan happens off the main thread. Starting a service that is already
        // running does not create a second instance; the checks only skip a redundant start.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (!isServiceRunning(MuteMusicService.class)) {
                getApplicationContext().startService(new Intent(instance, MuteMusicService.class));
            }

            if (!isServiceRunning(ObdService.class)) {
                Intent intent = new Intent(instance, ObdService.class);
                // An explicit component in this app's own package, so the intent can only resolve
                // to this class.
                intent.setComponent(new ComponentName(getPackageName(), ObdService.class.getName()));
                getApplicationContext().startService(intent);
            }
        });
    }

    /**
     * Stopping a service that is not running has no effect, so this can be called at any time.
     */
    public void stopBackgroundServices() {
        stopService(new Intent(instance, MuteMusicService.class));
        stopService(new Intent(instance, ObdService.class));
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return instance;
    }


    public ActivityTracker getLifecycleTracker() {
        return lifecycleTracker;
    }

    /**
     * Initializes connectivity related components and vehicle control interface.
     */
    private void initConnectivity() {
        connectivityHub = ObdConnectionManager.INSTANCE;

        // The monitored signals and both listeners are set before the trackers below subscribe.
        connectivityHub.setSignalsToSubscribe(ContinuousDataReader.instance.getMonitoredUrls());
        connectivityHub.addDataListener(ContinuousDataReader.instance);
        connectivityHub.addStageListener(VehicleManager.instance);

        UdsDataManager.INSTANCE.subscribe();
        TripTracker.INSTANCE.subscribe();
        LocationTracker.instance.reconfigure();
        TripDistanceTracker.INSTANCE.subscribe();
        SmoothDriveTracker.instance.subscribe();
        // The application context is passed so the registration holds no Activity.
        HandsFreeManager.getInstance().register(getApplicationContext());
        TripNotifier.INSTANCE.register();
    }

    private void initTrackingSdk() {
        // The install runs only when this process is not the leak analyzer's.
        boolean flag = com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess((Context) instance);
        if (!flag) {
            com.squareup.leakcanary.LeakCanary.install(instance);
        }
    }

    private void initPatchSdk() {
        // A new AppLibraryBase is passed on every start, and the monitor is started on the result.
        com.github.moduth.blockcanary.BlockCanary.install(this, new AppLibraryBase()).start();
    }

    /** Initialize push notification service */
    private void initPushService(Context context) {

        if (EventTracker.enabled) {
            String appKey = "YOUR_ALIYUN_APP_KEY";
            String appSecret = "YOUR_ALIYUN_APP_SECRET";
            // Any environment other than exactly "Product", including null, uses the test key and
            // secret.
            if (!"Product".equals(ApiUrls.environment)) {
                appKey = "YOUR_ALIYUN_TEST_APP_KEY";
                appSecret = "YOUR_ALIYUN_TEST_APP_SECRET";
            }
            // 初始化SDK
            PushServiceFactory.init(context);
            final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
            // Registration is asynchronous. pushRegistered stays false until onSuccess runs and is
            // reset by onFailed.
            cloudPushService.register(context, appKey, appSecret,
                    new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.info("alipush", "init cloudchannel success::::" + cloudPushService.getDeviceId());
                            pushRegistered = true;
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            pushRegistered = false;
                            Logger.info("alipush", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                        }
                    });

            // Runs right after the register call and does not wait for its callback.
            MiPushRegister.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }

    public void startHeartbeat() {
        // Stopping first means repeated calls never leave two schedulers running.
        stopHeartbeat();
        scheduler = new ScheduledThreadPoolExecutor(1);
        heartbeatTask = new HeartbeatTask();
        // The first run is immediate (delay 0), then every 1800 s, which is 30 minutes. With one
        // thread, a run that overruns delays the next one instead of overlapping it.
        scheduler.scheduleAtFixedRate(heartbeatTask, 0, 1800, TimeUnit.SECONDS);
    }

    public void stopHeartbeat() {
        if (scheduler != null) {
            // shutdownNow interrupts a run in progress and drops pending ones. The null check
            // makes this safe to call before any start.
            scheduler.shutdownNow();
        }
        heartbeatTask = null;
        scheduler = null;
    }
}
