package com.torberel.sc.avacar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.backend.RegeoStandIn;
import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.connectivity.upload.TripUploader;
import com.torberel.sc.avacar.linkdevice.impl.LinkDeviceApiImpl;
import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.linkdevice.BindOBDReq;
import com.torberel.sc.avacar.service.ObdService;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.ui.user.login.LoginActivity;
import com.torberel.sc.avacar.ui.user.register.RegCodeActivity;
import com.torberel.sc.avacar.ui.user.register.RegSetActivity;
import com.torberel.sc.avacar.util.LogoutHandler;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.lang.reflect.Field;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** What the job tests do as the user: start the backend stand-in, tap, type, wait for the next screen. */
public final class AppFlows {

    private AppFlows() {
    }

    /**
     * The backend stand-in on the port of the base-URL setting, with no session stored in the app;
     * beside it, once a run, the map provider's reverse-geocoding stand-in on https.proxyPort.
     */
    public static BackendStandIn startBackend() throws IOException {
        SessionStore.setToken("");
        SessionStore.setUserId("");
        SessionStore.setPin("");
        LogoutHandler.loggingOut = false;
        startRegeo();
        return new BackendStandIn().start(URI.create(System.getProperty(ApiUrls.BASE_URL_PROPERTY)).getPort());
    }

    public static void startRegeo() throws IOException {
        try {
            new RegeoStandIn().start(Integer.getInteger("https.proxyPort"));
        } catch (BindException startedBefore) {
            // an earlier test of this run started it
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (the app's requests run on Rx's io threads):
     * 200 steps of 100 ms, and on a busy machine on for at least 20 s of real time.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 20000);
    }

    /** As await, on for at least the given real time. */
    public static void await(BooleanSupplier condition, long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        boolean reached = condition.getAsBoolean();
        for (int i = 0; !reached && (i < 200 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            reached = condition.getAsBoolean();
        }
        assertTrue("condition not reached", reached);
    }

    /** RapidClickGuard reads the wall clock: a second tap waits out its window. */
    public static void pause(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The next screen the activity (or the application) opens, past the system's permission request. */
    public static Intent nextScreen(ContextWrapper activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            while (started != null && started.getComponent() == null) started = shadowOf(activity).getNextStartedActivity();
            next[0] = started;
            return started != null;
        });
        return next[0];
    }

    /** GPS fixes at that place, as the location service delivers them, until the app shows it has one. */
    public static void gpsFixes(double latitude, double longitude, BooleanSupplier shown) throws InterruptedException {
        LocationManager locations = (LocationManager) MyApplication.instance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        pause(500);
        for (int i = 0; i < 20 && !shown.getAsBoolean(); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            pause(500);
        }
        assertTrue("no fix shown", shown.getAsBoolean());
    }

    /** The next intent the activity starts with that action, past any others. */
    public static Intent nextScreen(Activity activity, String action) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            while (started != null && !action.equals(started.getAction())) started = shadowOf(activity).getNextStartedActivity();
            next[0] = started;
            return started != null;
        });
        return next[0];
    }

    /** Logs in on the login screen; returns the screen it opens. */
    public static Intent login(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_pwd, password);
        pause(2000);
        login.findViewById(R.id.layout_tologin).performClick();
        return nextScreen(login);
    }

    /** A row of a list, bound as the list shows it (a swipe list's rows come from the adapter it wraps). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View boundRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list instanceof SwipeMenuRecyclerView ? ((SwipeMenuRecyclerView) list).getOriginAdapter() : list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Chooses an entry of the bottom sheet just shown. */
    public static void chooseInSheet(String choice) {
        ArrayList<View> rows = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, choice, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
    }

    /** The gallery hands back a picture and the crop screen writes its square result where asked; returns that file. */
    public static File pickAndCrop(Activity activity) throws IOException {
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = startedFor(activity, Intent.ACTION_PICK);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = startedFor(activity, "com.android.camera.action.CROP");
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return cropped;
    }

    private static Intent startedFor(Activity activity, String action) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivityForResult().intent) != null; ) {
            if (action.equals(next.getAction())) return next;
        }
        return null;
    }

    /** The dongle's Bluetooth address, as the system reports the device. */
    public static final String DONGLE_ADDRESS = "00:11:22:33:44:55";
    private static ServiceController<ObdService> obdService;

    /** Bluetooth and GPS on, the dongle paired with the phone, and the OBD service started as the application asks for it. */
    public static BluetoothDevice dongleInRange() {
        BluetoothDevice dongle = pairDongle();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startObdService(null);
        return dongle;
    }

    /** The service's guard finds the advertising dongle, connects and finishes the handshake. */
    public static void dongleConnects() throws Exception {
        dongleAdvertises();
        dongleInRange();
        awaitHandshake();
    }

    /** The handshake stores the dongle's address, then subscribes the signals. */
    public static void awaitHandshake() throws Exception {
        Field handshakeDone = ObdConnectionManager.class.getDeclaredField("handshakeDone");
        handshakeDone.setAccessible(true);
        // scan, socket, PIN or token and VIN: a minute on a busy machine. While a scan runs, the
        // radio reports the advertising dongle every few seconds (Robolectric's scanner reports only
        // when a scan starts, which may be before the service has handed the callback its receiver)
        long[] reported = {System.currentTimeMillis()};
        await(() -> {
            if (advertisement != null && System.currentTimeMillis() - reported[0] > 5000) {
                reported[0] = System.currentTimeMillis();
                for (ScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
                }
            }
            return DONGLE_ADDRESS.equals(SecurePrefs.getSecureString(MyApplication.instance, "obd_mac")) && getBoolean(handshakeDone);
        }, 60000);
    }

    private static boolean getBoolean(Field field) {
        try {
            return field.getBoolean(ObdConnectionManager.INSTANCE);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dongle paired with the phone, with GPS on and the permissions the connection asks for. */
    public static BluetoothDevice pairDongle() {
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        LocationManager locations = (LocationManager) MyApplication.instance.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice dongle = adapter.getRemoteDevice(DONGLE_ADDRESS);
        shadowOf(dongle).setName("DP_2_0_5F3A");
        shadowOf(dongle).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(dongle)));
        return dongle;
    }

    /** The system creates and starts the OBD service for the intent that asked for it. */
    public static ObdService startObdService(Intent intent) {
        obdService = Robolectric.buildService(ObdService.class, intent).create().startCommand(0, 1);
        return obdService.get();
    }

    /** The dongle answers the app's Bluetooth LE scan with its service. */
    public static void dongleAdvertises() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] record = new byte[20];
        record[0] = 17;
        record[1] = 0x07; // complete list of 128-bit service UUIDs, least significant byte first
        ByteBuffer.wrap(record, 2, 16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(DONGLE_SERVICE.getLeastSignificantBits()).putLong(DONGLE_SERVICE.getMostSignificantBits());
        advertisement = new ScanResult(adapter.getRemoteDevice(DONGLE_ADDRESS), ScanRecord.parseFromBytes(record), -50, System.nanoTime());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement);
    }

    private static ScanResult advertisement;

    private static final UUID DONGLE_SERVICE = UUID.fromString("732DB477-BFD6-4694-9378-86C246F35DEF");

    /**
     * The service stopped, the dongle link closed and a refused PIN's authentication, which polls
     * for 45 s, ended, so the next test starts without any of them, as a new process would.
     */
    public static void dongleGone() throws Exception {
        advertisement = null;
        if (obdService != null) obdService.destroy();
        obdService = null;
        Field authTask = ObdConnectionManager.class.getDeclaredField("authTask");
        authTask.setAccessible(true);
        AsyncTask<?, ?, ?> authentication = (AsyncTask<?, ?, ?>) authTask.get(ObdConnectionManager.INSTANCE);
        if (authentication != null) authentication.cancel(true);
        ObdConnectionManager.INSTANCE.disconnectOBD2();
        DongleConnector.INSTANCE.disconnect();
        // the manager resets its state, then closes the dongle's session, on a pool thread
        await(() -> !ObdConnectionManager.INSTANCE.isReadyToCommunicate());
        // a handshake that the dongle's last data set off ends on its own (its VIN retries take
        // up to five seconds) and marks itself done; the next connection starts from a reset
        await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("handleConnectionSuccess2"))));
        ObdConnectionManager.INSTANCE.resetConnectionState();
        pause(300);
    }

    /** Registers through the app's two registration screens; returns the screen they open. */
    public static Intent register(BackendStandIn backend, String phone, String password) throws Exception {
        RegCodeActivity codeScreen = Robolectric.buildActivity(RegCodeActivity.class).setup().get();
        type(codeScreen, R.id.register_phone, phone);
        pause(1500);
        codeScreen.findViewById(R.id.register_get_captcha).performClick();
        await(() -> backend.smsCode(phone) != null);
        type(codeScreen, R.id.register_captcha, backend.smsCode(phone));
        pause(1500);
        codeScreen.findViewById(R.id.layout_regnext).performClick();
        Intent next = nextScreen(codeScreen);
        assertEquals(RegSetActivity.class.getName(), next.getComponent().getClassName());
        RegSetActivity setScreen = Robolectric.buildActivity(RegSetActivity.class, next).setup().get();
        type(setScreen, R.id.regset_alias, "小李");
        type(setScreen, R.id.regset_pwdfirst, password);
        type(setScreen, R.id.regset_pwdagain, password);
        ((android.widget.CheckBox) setScreen.findViewById(R.id.checkBox)).setChecked(true);
        pause(6000);
        setScreen.findViewById(R.id.layout_toservice).performClick();
        return nextScreen(setScreen);
    }

    /** The dongle bound as LinkCarActivity leaves it: the server knows PIN and VIN, so does the session. */
    public static void bindDongle(String phone, String pin, String vin) throws InterruptedException {
        AtomicBoolean bound = new AtomicBoolean();
        new LinkDeviceApiImpl().bindObd(new BindOBDReq(pin, vin, phone), new SimpleCallback() {
            @Override
            public void onSuccess() {
                bound.set(true);
            }

            @Override
            public void onFailure(BaseResp resp) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        await(bound::get);
        SessionStore.setPin(pin);
        SessionStore.setVin(vin);
    }

    /**
     * A finished trip of half an hour as the trip recorder stores it: the trip row and its GPS
     * points, evenly spaced north-east from (31.20, 121.44).
     */
    public static void storeTrip(String tripId, long start, double km, int points) {
        TripData trip = new TripData();
        trip.setUserId(SessionStore.getUserId());
        trip.setTripId(tripId);
        trip.setStartTime(start);
        trip.setTripMileage(km);
        trip.setFuelConsumption(6);
        trip.setUploadFlag(0);
        MyDBUtil.getInstance().insertOrReplace(trip);
        List<LatLngMsg> track = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            LatLngMsg point = new LatLngMsg(31.20 + 0.03 * i / (points - 1), 121.44 + 0.03 * i / (points - 1));
            point.setTripId(tripId);
            point.setTime(start + 30 * 60 * 1000L * i / (points - 1));
            track.add(point);
        }
        MyDBUtil.getInstance().insertOrReplaceLats(track);
    }

    /** TripUploader sends the stored trips, as the app does once a trip has ended. */
    public static void uploadTrips(BackendStandIn backend, String... tripIds) throws InterruptedException {
        TripUploader.instance.startUpload();
        for (String id : tripIds) await(() -> backend.log().stream().anyMatch(line -> line.startsWith("trip " + id + " ")));
    }

    /** WeChat's signing certificate, which the WeChat SDK checks before it hands anything over. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** WeChat installed on the phone, as the WeChat SDK recognises it. */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature(WECHAT_CERTIFICATE)};
        shadowOf(MyApplication.instance.getPackageManager()).installPackage(weChat);
    }
}
