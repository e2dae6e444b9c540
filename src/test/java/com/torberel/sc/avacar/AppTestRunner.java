package com.torberel.sc.avacar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric creates the manifest's MyApplication anew for every test in one sandbox, whose
 * static state lives on. LeakCanary lets itself be installed once per process, so its installed
 * watcher is cleared before each application is created, as a new process would have it; so is
 * the update library's UpdateManager and the push stand-in's service, which hold the application
 * they were first asked with, and
 * the TripUploader, whose last upload time would hold off a new process's first upload (its
 * upload thread is stopped, as it would wake and send the next test's trips), the EventTracker,
 * whose flush timer, started once, hands queued events on only while its thread lives (it is
 * cancelled, so each test's tracker starts its own), the network receiver that PointManager
 * registered on the first application (a new process has none to unregister), the
 * LastParkUploader, whose in-flight flag stays set when a test ends before its answer arrives,
 * MyDBUtil, which would keep the previous test's database open, the TripTracker's trip, which a
 * new process would not have, the DongleConnector's Bluetooth adapter, which would be the first
 * application's, and its scanning flag, the ActivityTracker's stack of screens, which would hold
 * the previous test's, the ObdConnectionManager's authentication task and handshake flag, and the
 * LocationTracker's started flag, location service and last fix; so are UdsDataManager's warning
 * map and JobIntentService's job enqueuers, which hold the first application's job scheduler, and
 * the event bus with its sticky events and the screens it still holds (with BluetoothStateHelper,
 * which subscribes once), and the OBD service's guard flags, which a call left paused keeps set.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        resetStatic(loader.loadClass("com.squareup.leakcanary.internal.LeakCanaryInternals"), "installedRefWatcher", null);
        resetStatic(loader.loadClass("com.example.updatalibrary.http.UpdateManager"), "instance", null);
        Class<?> tripUploader = loader.loadClass("com.torberel.sc.avacar.connectivity.upload.TripUploader");
        Object uploader = tripUploader.getField("instance").get(null);
        reset(uploader, "uploading", false);
        Thread uploadThread = (Thread) field(tripUploader, "uploadThread").get(uploader);
        if (uploadThread != null) uploadThread.interrupt();
        tripUploader.getField("instance").set(null, tripUploader.getDeclaredConstructor().newInstance());
        Class<?> eventTracker = loader.loadClass("com.torberel.sc.avacar.analytics.EventTracker");
        Object tracker = field(eventTracker, "instance").get(null);
        if (tracker != null) {
            Timer flushTimer = (Timer) field(eventTracker, "flushTimer").get(tracker);
            if (flushTimer != null) flushTimer.cancel();
            resetStatic(eventTracker, "instance", null);
        }
        resetStatic(loader.loadClass("com.torberel.sc.analysis.PointManager"), "sNetworkReceiver", null);
        resetStatic(loader.loadClass("com.torberel.sc.avacar.table.greendao.util.MyDBUtil"), "myDBUtils", null);
        resetStatic(loader.loadClass("com.torberel.sc.ActivityTracker"), "activityStack", null);
        resetStatic(loader.loadClass("com.alibaba.sdk.android.push.noonesdk.PushServiceFactory"), "service", null);
        resetStatic(loader.loadClass("org.greenrobot.eventbus.EventBus"), "defaultInstance", null);
        resetStatic(loader.loadClass("com.torberel.sc.avacar.ui.mainshow.BluetoothStateHelper"), "instance", null);
        Class<?> obdService = loader.loadClass("com.torberel.sc.avacar.service.ObdService");
        ((AtomicBoolean) field(obdService, "guardPaused").get(null)).set(false);
        ((AtomicBoolean) field(obdService, "bluetoothBusy").get(null)).set(false);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // after the main looper is set up, which the class's handler needs
        resetStatic(loader.loadClass("com.torberel.sc.avacar.connectivity.upload.LastParkUploader"), "uploading", false);
        Class<?> tripTracker = loader.loadClass("com.torberel.sc.avacar.connectivity.smoothdrive.TripTracker");
        Method resetTrip = tripTracker.getDeclaredMethod("resetTrip");
        resetTrip.setAccessible(true);
        resetTrip.invoke(tripTracker.getField("INSTANCE").get(null));
        Object connector = loader.loadClass("com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector")
                .getField("INSTANCE").get(null);
        reset(connector, "bluetoothAdapter",
                loader.loadClass("android.bluetooth.BluetoothAdapter").getMethod("getDefaultAdapter").invoke(null));
        reset(connector, "leScanner", null);
        reset(connector, "scanning", false);
        Object obdManager = loader.loadClass("com.torberel.sc.avacar.connectivity.ObdConnectionManager")
                .getField("INSTANCE").get(null);
        reset(obdManager, "authTask", null);
        reset(obdManager, "handshakeDone", false);
        Object locationTracker = loader.loadClass("com.torberel.sc.avacar.connectivity.tracking.LocationTracker")
                .getField("instance").get(null);
        reset(locationTracker, "started", new AtomicBoolean(false));
        reset(locationTracker, "locationManager", null);
        reset(locationTracker, "lastLocation", null);
        reset(loader.loadClass("com.torberel.sc.avacar.connectivity.uds.UdsDataManager").getField("INSTANCE").get(null),
                "copiedValues", new HashMap<>());
        ((Map<?, ?>) field(loader.loadClass("android.support.v4.app.JobIntentService"), "sClassWorkEnqueuer")
                .get(null)).clear();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void reset(Object owner, String name, Object value) throws ReflectiveOperationException {
        field(owner.getClass(), name).set(owner, value);
    }

    private static void resetStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(null, value);
    }
}
