package com.torberel.sc.avacar.connectivity;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.connectivity.tracking.LocationTracker;
import com.torberel.sc.avacar.service.ObdService;
import com.torberel.sc.avacar.table.greendao.model.LastPark;
import com.torberel.sc.avacar.table.greendao.model.SmoothDriveMeasurement;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The jobs of a bound dongle: the connection guard, live data, trips and their uploads, the service notification and calls. */
@RunWith(AppTestRunner.class)
public class ObdJobsTest {

    /**
     * Bound to the dongle in setUp and used as the key of the vehicle rows and upload log lines
     * that the tests check.
     */
    private static final String VIN = "LSVAU2180N2183294";
    /**
     * Hands-free set's address, kept apart from AppFlows.DONGLE_ADDRESS so a call through the car
     * does not look like the dongle's own link.
     */
    private static final String CAR_HANDS_FREE = "66:77:88:99:AA:BB";
    /**
     * One per test: started in setUp, stopped in tearDown, and its log is read by the upload test.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // register and bindDongle are given or go through this backend, so it has to be running
        // first.
        backend = startBackend();
        AppFlows.register(backend, "13600008888", "secret1");
        AppFlows.bindDongle("13600008888", "12345678", VIN);
    }

    @After
    public void tearDown() throws Exception {
        // The dongle is taken away while the backend still answers, before it is stopped.
        AppFlows.dongleGone();
        backend.stop();
    }

    @Test
    public void theGuardReconnectsToTheBoundDongleWhenBluetoothComesOn() throws Exception {
        AppFlows.pairDongle();
        // Bluetooth is switched on and the dongle advertises before the STATE_ON broadcast, so the
        // guard finds something to connect to.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppFlows.dongleAdvertises();
        MyApplication.instance.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppFlows.pause(100);
        // Started services are queued in order; the loop drops each intent until it reaches the
        // one for ObdService.
        Intent started = shadowOf(MyApplication.instance).getNextStartedService();
        while (!ObdService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(MyApplication.instance).getNextStartedService();
        }
        // The service is run with the very intent the guard sent, not a fresh one.
        AppFlows.startObdService(started);

        AppFlows.awaitHandshake();
        assertEquals(AppFlows.DONGLE_ADDRESS, DongleConnector.INSTANCE.getConnectedAddress());
    }

    @Test
    public void liveValuesReachTheVehicleTableAndTheHomeDashboard() throws Exception {
        AppFlows.dongleConnects();
        MyDBUtil db = MyDBUtil.getInstance();
        // Each condition re-queries the vehicle row, since the live-data writes land on other
        // threads.
        await(() -> db.getVehicleByVin(VIN) != null && db.getVehicleByVin(VIN).getOdometer() >= 12000
                && db.getVehicleByVin(VIN).getFuelValue() > 0);
        MainShowActivity main = Robolectric.buildActivity(MainShowActivity.class).setup().get();
        // contentEquals compares the view's CharSequence directly, so the dashboard must show
        // exactly 12000.
        await(() -> "12000".contentEquals(((TextView) main.findViewById(R.id.home_mileage)).getText()));
        // The dashboard shows the fuel value cut to a whole number, e.g. 37.8 is shown as 37.
        assertEquals(String.valueOf((int) db.getVehicleByVin(VIN).getFuelValue()),
                ((TextView) main.findViewById(R.id.home_oil)).getText().toString());
    }

    @Test
    public void aDriveRecordsATripWithItsPointsMeasurementsAndParkingPlace() throws Exception {
        TripData trip = driveAndSwitchOff();
        MyDBUtil db = MyDBUtil.getInstance();
        // get(0) takes the trip's first measurement; the drive in driveAndSwitchOff takes at least
        // one.
        SmoothDriveMeasurement measurement = db.getMeasurementsForTrip(trip.getTripId()).get(0);
        assertTrue(measurement.getSpeed() > 0 && measurement.isSmooth());
        assertNotNull(db.queryLastLatLngMsg(trip.getTripId()));
        // the location service's fix, in the map's coordinates
        assertEquals(31.21, Double.parseDouble(trip.getStartLat()), 0.01);
        // The trip was closed after it began and covered some distance.
        assertTrue(trip.getEndTime() > trip.getStartTime() && trip.getTripMileage() > 0);
        LastPark park = db.getLastParkByUserId(SessionStore.getUserId());
        // The parking place is the last GPS fix, 31.21 / 121.58, within 0.01 degrees.
        assertEquals(31.21, park.getLat(), 0.01);
        assertEquals(121.58, park.getLon(), 0.01);
    }

    @Test
    public void afterADriveTheParkingPlaceAndTheCarDataAreUploadedAndMarked() throws Exception {
        driveAndSwitchOff();
        MyDBUtil db = MyDBUtil.getInstance();
        String userId = SessionStore.getUserId();
        // The flag turns to 1 once the park upload has gone through; the backend log then holds a
        // line starting with the user id.
        await(() -> db.getLastParkByUserId(userId).getUploadFlag() == 1);
        assertTrue(backend.log().stream().anyMatch(line -> line.startsWith("park of " + userId)));
        // the car data of the trip wait for the main screen (or two minutes)
        await(() -> db.getVehicleUploadListByVin(VIN, 0) != null);
        Robolectric.buildActivity(MainShowActivity.class).setup();
        // Building the main screen at 325 releases the waiting car data, whose upload flag then
        // becomes 1.
        await(() -> db.getVehicleUploadListByVin(VIN, 1) != null);
        assertTrue(backend.log().stream().anyMatch(line -> line.startsWith("car data of " + userId) && line.contains(VIN)));
    }

    @Test
    public void theForegroundNotificationBringsTheOpenScreenToTheFront() throws Exception {
        // Started without an intent, which is enough for it to post its foreground notification.
        ObdService service = AppFlows.startObdService(null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        MainShowActivity main = Robolectric.buildActivity(MainShowActivity.class).setup().get();
        // Sending the content intent starts an activity; earlier started activities without
        // FLAG_ACTIVITY_SINGLE_TOP are skipped until the one the notification opened is reached.
        notification.contentIntent.send();
        AppFlows.pause(100);
        Intent opened = shadowOf(MyApplication.instance).getNextStartedActivity();
        while ((opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            opened = shadowOf(MyApplication.instance).getNextStartedActivity();
        }
        assertEquals(MainShowActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aCallInTheCarPausesTheGuardAndDropsTheDongleUntilItEnds() throws Exception {
        // the car's hands-free set, learnt from earlier trips, is connected to the phone
        Vehicle vehicle = new Vehicle();
        // The vehicle row links VIN to the hands-free address, so the app can tell this device
        // belongs to the car.
        vehicle.setVin(VIN);
        vehicle.setName(VIN);
        vehicle.setPartnerBTDeviceMacAddress(CAR_HANDS_FREE);
        MyDBUtil.getInstance().insertOrReplace(vehicle);
        AppFlows.dongleConnects();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The headset profile is reported connected before the ACL broadcast names the hands-free
        // device.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        MyApplication.instance.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(CAR_HANDS_FREE)));
        // A little over three seconds pass after the link comes up before the call begins.
        AppFlows.pause(3100);

        // OFFHOOK starts the call; the app stores "0" under isCalling and drops the dongle's
        // socket.
        MyApplication.instance.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        AppFlows.pause(100);
        assertEquals("0", SecurePrefs.getSecureString(MyApplication.instance, "isCalling"));
        assertFalse(DongleConnector.INSTANCE.isSocketConnected());
        // the guard, which runs every five seconds, leaves the dongle alone during the call
        AppFlows.pause(6000);
        assertFalse(DongleConnector.INSTANCE.isSocketConnected());

        // IDLE ends the call; the socket comes back and isCalling reads "1" again.
        MyApplication.instance.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        await(DongleConnector.INSTANCE::isSocketConnected);
        assertEquals("1", SecurePrefs.getSecureString(MyApplication.instance, "isCalling"));
        // the driver leaves the car; its hands-free set disconnects
        MyApplication.instance.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(CAR_HANDS_FREE)));
        // Gives the disconnect broadcast time to be handled before tearDown runs.
        AppFlows.pause(100);
    }

    /**
     * Connects, drives a few seconds with a GPS fix until the trip has a distance, then the engine
     * is switched off and the system reports the dongle's link gone; returns the ended trip.
     */
    private static TripData driveAndSwitchOff() throws Exception {
        // Connects first so the GPS fixes below fall within a running trip.
        AppFlows.dongleConnects();
        // (the location service may answer from its cache, which holds the same place)
        AppFlows.gpsFixes(31.21, 121.58, () -> LocationTracker.instance.getValidLocation() != null
                && Math.abs(LocationTracker.instance.getValidLocation().getLatitude() - 31.21) < 0.01);
        MyDBUtil db = MyDBUtil.getInstance();
        String userId = SessionStore.getUserId();
        // the car stands five seconds, then drives off; a measurement is taken every five seconds
        AppFlows.pause(6000);
        // Trips come newest first (DESC), so get(0) is this drive's trip; the wait ends once it
        // has a mileage above zero.
        await(() -> !db.queryAllTripDataByUserId(userId, MyDBUtil.DESC).isEmpty()
                && db.queryAllTripDataByUserId(userId, MyDBUtil.DESC).get(0).getTripMileage() > 0);
        // The id is taken before the disconnect so the ended trip can be re-read with its end time
        // and mileage.
        String tripId = db.queryAllTripDataByUserId(userId, MyDBUtil.DESC).get(0).getTripId();
        // The dongle's link going down is what ends the trip and stores the parking place.
        MyApplication.instance.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppFlows.DONGLE_ADDRESS)));
        // The parking row appears once the trip has been closed.
        await(() -> db.getLastParkByUserId(userId) != null);
        return db.queryLastTripDataByTripId(tripId);
    }
}
