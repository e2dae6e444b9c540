package com.torberel.sc.avacar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric creates the manifest's MyApplication anew for every test in one sandbox, whose
 * static state lives on. LeakCanary lets itself be installed once per process, so its installed
 * watcher is cleared before each application is created, as a new process would have it; so is
 * the update library's UpdateManager, which holds the application it was first asked with, and
 * the TripUploader, whose last upload time would hold off a new process's first upload (its
 * upload thread is stopped, as it would wake and send the next test's trips), and the
 * LastParkUploader, whose in-flight flag stays set when a test ends before its answer arrives,
 * MyDBUtil, which would keep the previous test's database open, the TripTracker's trip, which a
 * new process would not have, the DongleConnector's Bluetooth adapter, which would be the first
 * application's, the ObdConnectionManager's authentication task and handshake flag, and the
 * LocationTracker's started flag, location service and last fix; so are UdsDataManager's warning
 * map and JobIntentService's job enqueuers, which hold the first application's job scheduler.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> internals = sandbox.getRobolectricClassLoader()
                .loadClass("com.squareup.leakcanary.internal.LeakCanaryInternals");
        Field installed = internals.getDeclaredField("installedRefWatcher");
        installed.setAccessible(true);
        installed.set(null, null);
        Field updateManager = sandbox.getRobolectricClassLoader()
                .loadClass("com.example.updatalibrary.http.UpdateManager").getDeclaredField("instance");
        updateManager.setAccessible(true);
        updateManager.set(null, null);
        Class<?> tripUploader = sandbox.getRobolectricClassLoader()
                .loadClass("com.torberel.sc.avacar.connectivity.upload.TripUploader");
        Object uploader = tripUploader.getField("instance").get(null);
        reset(uploader, "uploading", false);
        Field uploadThread = tripUploader.getDeclaredField("uploadThread");
        uploadThread.setAccessible(true);
        if (uploadThread.get(uploader) != null) ((Thread) uploadThread.get(uploader)).interrupt();
        tripUploader.getField("instance").set(null, tripUploader.getDeclaredConstructor().newInstance());
        Field database = sandbox.getRobolectricClassLoader()
                .loadClass("com.torberel.sc.avacar.table.greendao.util.MyDBUtil").getDeclaredField("myDBUtils");
        database.setAccessible(true);
        database.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // after the main looper is set up, which the class's handler needs
        Field uploading = sandbox.getRobolectricClassLoader()
                .loadClass("com.torberel.sc.avacar.connectivity.upload.LastParkUploader").getDeclaredField("uploading");
        uploading.setAccessible(true);
        uploading.set(null, false);
        Class<?> tripTracker = sandbox.getRobolectricClassLoader()
                .loadClass("com.torberel.sc.avacar.connectivity.smoothdrive.TripTracker");
        Method resetTrip = tripTracker.getDeclaredMethod("resetTrip");
        resetTrip.setAccessible(true);
        resetTrip.invoke(tripTracker.getField("INSTANCE").get(null));
        Class<?> dongleConnector = sandbox.getRobolectricClassLoader()
                .loadClass("com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector");
        Object connector = dongleConnector.getField("INSTANCE").get(null);
        reset(connector, "bluetoothAdapter", sandbox.getRobolectricClassLoader()
                .loadClass("android.bluetooth.BluetoothAdapter").getMethod("getDefaultAdapter").invoke(null));
        reset(connector, "leScanner", null);
        Class<?> obdManager = sandbox.getRobolectricClassLoader()
                .loadClass("com.torberel.sc.avacar.connectivity.ObdConnectionManager");
        reset(obdManager.getField("INSTANCE").get(null), "authTask", null);
        reset(obdManager.getField("INSTANCE").get(null), "handshakeDone", false);
        Object locationTracker = sandbox.getRobolectricClassLoader()
                .loadClass("com.torberel.sc.avacar.connectivity.tracking.LocationTracker").getField("instance").get(null);
        reset(locationTracker, "started", new AtomicBoolean(false));
        reset(locationTracker, "locationManager", null);
        reset(locationTracker, "lastLocation", null);
        reset(sandbox.getRobolectricClassLoader().loadClass("com.torberel.sc.avacar.connectivity.uds.UdsDataManager")
                .getField("INSTANCE").get(null), "copiedValues", new HashMap<>());
        Field workEnqueuers = sandbox.getRobolectricClassLoader()
                .loadClass("android.support.v4.app.JobIntentService").getDeclaredField("sClassWorkEnqueuer");
        workEnqueuers.setAccessible(true);
        ((Map<?, ?>) workEnqueuers.get(null)).clear();
    }

    private static void reset(Object owner, String field, Object value) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
