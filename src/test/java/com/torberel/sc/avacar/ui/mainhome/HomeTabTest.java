/*
 * Tests the Home tab of MainShowActivity and the screens it opens, for a user set up by
 * registering, binding a dongle to VIN, and uploading one 12.5 km trip. Each test builds screens,
 * waits with await for asynchronous loads, and checks views, SessionStore or SecurePrefs values,
 * rows read through MyDBUtil, or the backend's log. The current main screen is held in a field so
 * tearDown can destroy it before stopping the backend. Several tests act as a second phone by
 * clearing a local value and reopening a screen, so the value has to come back from the server.
 */
package com.torberel.sc.avacar.ui.mainhome;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.register;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.Manifest;
import android.os.Environment;
import android.location.LocationManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.connectivity.upload.LastParkUploader;
import com.torberel.sc.avacar.holders.IndexedPayload;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.SecurePrefs;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Home tab's cards after a bound user's trip went up to the backend stand-in. */
@RunWith(AppTestRunner.class)
public class HomeTabTest {

    /**
     * Shared by the dongle binding in setUp and the Vehicle row the dashboard test inserts.
     */
    private static final String VIN = "LSVAB2BM0KN123456";
    private BackendStandIn backend;
    private ActivityController<MainShowActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        register(backend, "13600002222", "secret1");
        AppFlows.bindDongle("13600002222", "12345678", VIN);
        // a finished 12.5 km trip of half an hour, an hour ago, uploaded by the app
        AppFlows.storeTrip("home-trip", System.currentTimeMillis() - 60 * 60 * 1000, 12.5, 2);
        AppFlows.uploadTrips(backend, "home-trip");
    }

    @After
    public void tearDown() {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        backend.stop();
    }

    @Test
    public void theLastTripAndRankingCardsShowWhatTheServerHolds() throws Exception {
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        MainShowActivity main = mainScreen.get();
        TextView mileage = main.findViewById(R.id.home_trip_mileage);
        TextView duration = main.findViewById(R.id.home_trip_time);
        TextView rank = main.findViewById(R.id.home_wc_rank);
        // Mileage and rank load separately, so the test waits for both. With only one driver the
        // rank is 1.
        await(() -> "12.5".contentEquals(mileage.getText()) && "1".contentEquals(rank.getText()));
        // The half-hour trip is shown as "30min".
        assertEquals("30min", duration.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_wc_data).getVisibility());
    }

    /**
     * The qualifiers give a 360 by 640 dp screen at xhdpi, which is 2 px per dp, so 720 by 1280
     * px: the size of the bitmap drawn below.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePlateEnteredIsUploadedAndShownAgainFromTheServer() throws Exception {
        CarInfoActivity info = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        // The first tap on iv_edit starts editing, and the second tap further on saves.
        info.findViewById(R.id.iv_edit).performClick();
        EditText plate = info.findViewById(R.id.et_plate_number);
        View keys = info.findViewById(R.id.keyboard_view_abc_sym);
        // the page scrolls the plate field above its keyboard; a phone draws every frame, and the scroll moves as it is drawn
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // Each poll draws the whole window once, so the scroll advances between checks, as it
        // would frame by frame.
        await(() -> {
            info.getWindow().getDecorView().draw(frame);
            // The check passes once the plate field's bottom edge is at or above the keyboard's
            // top edge in window coordinates.
            return keys.isShown() && windowY(plate) + plate.getHeight() <= windowY(keys);
        });
        plate.setText("沪A12345");
        info.findViewById(R.id.iv_edit).performClick();
        await(() -> info.getString(R.string.platenum_savesuc).equals(ShadowToast.getTextOfLatestToast()));

        // on another phone the plate comes from the server
        SecurePrefs.putSecureString(info, "PlateNumber", "");
        // This screen's setup fetches the plate from the server and stores it in prefs; the
        // activity itself is not kept.
        Robolectric.buildActivity(CarInfoActivity.class).setup();
        await(() -> "沪A12345".equals(SecurePrefs.getSecureString(info, "PlateNumber")));
        // A third screen is built, so it reads the plate that was just restored.
        CarInfoActivity again = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        // the page fills in when its scan animation ends; Robolectric draws no frames, so they are run here
        Animation scan = again.findViewById(R.id.iv_car_scan).getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // Steps the animation clock in 100 ms steps up to three times its duration, so it ends
        // even if its start is offset. With a 1000 ms duration, t runs from 0 to 3000, which makes
        // 31 calls. Asking for a time past the end lets the animation finish and notify its
        // listener.
        for (long t = 0; t <= 3 * scan.getDuration(); t += 100) scan.getTransformation(now + t, new Transformation());
        // Leaves time for the work the animation's end starts before the field is read.
        AppFlows.pause(100);
        assertEquals("沪A12345", ((EditText) again.findViewById(R.id.et_plate_number)).getText().toString());
    }

    /**
     * Gives the view's top edge in window coordinates; index 1 of the array is y.
     */
    private static int windowY(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void theLastParkCardShowsTheNewerOfTheStoredAndTheServersPark() throws Exception {
        // the trip tracker records where the car stopped, ten minutes ago, after the uploaded trip
        long stopped = System.currentTimeMillis() - 10 * 60 * 1000;
        android.location.Location stop = new android.location.Location(LocationManager.GPS_PROVIDER);
        stop.setLatitude(31.25);
        stop.setLongitude(121.49);
        stop.setTime(stopped);
        // Stores the stop locally before the main screen opens, so the card finds it at start.
        LastParkUploader.instance.recordLastPark(stop);
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        TextView parkTime = mainScreen.get().findViewById(R.id.home_park_time);
        // The upload flag turns to 1 once the card has sent the park to the server.
        await(() -> MyDBUtil.getInstance().getLastParkByUserId(SessionStore.getUserId()).getUploadFlag() == 1);
        assertEquals(DateFormatUtil.formatDateMinute(stopped), parkTime.getText().toString());
        mainScreen.pause().stop().destroy();

        // on another phone only the trip is stored, which ended earlier: the server's park is shown
        MyDBUtil.getInstance().delete(MyDBUtil.getInstance().getLastParkByUserId(SessionStore.getUserId()));
        // The local park row was deleted just before, so this screen can only show the server's
        // park.
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        TextView again = mainScreen.get().findViewById(R.id.home_park_time);
        await(() -> DateFormatUtil.formatDateMinute(stopped).contentEquals(again.getText()));
        assertEquals(View.VISIBLE, mainScreen.get().findViewById(R.id.layout_park_data).getVisibility());
    }

    @Test
    public void theLastParkCardNamesEachParkingPlaceAndFindMyCarNavigatesThere() throws Exception {
        // the car stopped in Huangpu, later in Pudong: the map provider names each place
        for (double[] park : new double[][]{{31.2306, 121.4741, 20}, {31.2395, 121.4995, 10}}) {
            // Each row is {latitude, longitude, minutes ago}; the second stop is 10 minutes old,
            // newer than the first at 20.
            android.location.Location stop = new android.location.Location(LocationManager.GPS_PROVIDER);
            stop.setLatitude(park[0]);
            stop.setLongitude(park[1]);
            stop.setTime(System.currentTimeMillis() - (long) park[2] * 60 * 1000);
            LastParkUploader.instance.recordLastPark(stop);
            // The expected name is chosen by the minutes-ago value, so the loop order decides
            // which name is checked.
            String place = park[2] == 20 ? "上海市黄浦区人民广场" : "上海市浦东新区陆家嘴";
            // A fresh main screen is opened for each park, so each one loads the newest stored
            // stop.
            mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
            TextView placeText = mainScreen.get().findViewById(R.id.home_park_place);
            await(() -> place.contentEquals(placeText.getText()));
            // the card uploads the park; the car parks again later
            await(() -> MyDBUtil.getInstance().getLastParkByUserId(SessionStore.getUserId()).getUploadFlag() == 1);
            // This screen is destroyed here; setting mainScreen to null at the end keeps tearDown
            // from destroying it a second time.
            mainScreen.pause().stop().destroy();
        }
        // The screen shows the newer stop, recorded in the second pass.
        LastParkActivity park = Robolectric.buildActivity(LastParkActivity.class).setup().get();
        assertEquals("上海市浦东新区陆家嘴", ((TextView) park.findViewById(R.id.parking_place)).getText().toString());
        park.findViewById(R.id.iv_navitocar).performClick();
        Intent navigation = shadowOf(park).getNextStartedActivity();
        assertTrue(navigation.getDataString(), navigation.getDataString().endsWith("?q=上海市浦东新区陆家嘴"));
        mainScreen = null;
    }

    @Test
    public void aGalleryPhotoBecomesTheCarPhotoUntilTheDefaultIsSetAgain() throws Exception {
        // The shadow reports mounted storage, so the app can use its external folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the app's folder, as the welcome screen creates it (AppLogger keeps the first test's path)
        new File(Environment.getExternalStorageDirectory(), MyApplication.instance.getString(R.string.app_name)).mkdirs();
        // The permission is granted up front, so the picker opens without a prompt.
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        MainShowActivity main = mainScreen.get();
        main.findViewById(R.id.defCarPhoto).performClick();
        AppFlows.chooseInSheet(main.getString(R.string.avacar_personal_go_pic_lib));
        // Returns the cropped file, later compared byte for byte with the server's copy.
        File cropped = AppFlows.pickAndCrop(main);
        // The image URL is set only after the upload finishes, so the test waits until it is no
        // longer empty.
        await(() -> !SessionStore.getVehicleImg().isEmpty());
        // the server keeps the picture the app saved
        try (InputStream in = new URL(SessionStore.getVehicleImg()).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.userCarLayout).getVisibility());

        main.findViewById(R.id.userCarPhoto).performClick();
        // Choosing the default picture clears the stored image URL, which the next line waits for.
        AppFlows.chooseInSheet(main.getString(R.string.avacar_personal_set_default));
        await(() -> SessionStore.getVehicleImg().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.defCarPhoto).getVisibility());
    }

    @Test
    public void theDashboardShowsTheVehicleReadingsStoredByTheObdLayer() throws Exception {
        // Inserted before the main screen opens, so the dashboard reads it when it loads.
        Vehicle vehicle = new Vehicle();
        vehicle.setVin(VIN);
        vehicle.setFuelValue(42.7);
        vehicle.setOdometer(12345.6);
        vehicle.setVoltage(12.6);
        vehicle.setNextServiceMileage(-5);
        MyDBUtil.getInstance().insertOrReplace(vehicle);
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        MainShowActivity main = mainScreen.get();
        // 42.7 is shown as "42", so the fuel value is truncated, not rounded, since rounding would
        // give 43.
        await(() -> "42".contentEquals(((TextView) main.findViewById(R.id.home_oil)).getText()));
        // 12345.6 is likewise shown without its fraction.
        assertEquals("12345", ((TextView) main.findViewById(R.id.home_mileage)).getText().toString());
        // The voltage keeps one decimal and appears in the view named home_oilranking.
        assertEquals("12.6", ((TextView) main.findViewById(R.id.home_oilranking)).getText().toString());
        // a negative service distance is shown as 0
        assertEquals(Utils2.formatNumber(0), ((TextView) main.findViewById(R.id.home_servicecycle)).getText().toString());
    }

    @Test
    public void aVinReadFromTheDongleIsSentToTheServer() throws Exception {
        // The main screen must exist so that it receives the event posted below.
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        // as ObdConnectionManager posts it when the dongle reports the car's VIN
        EventBus.getDefault().post(new IndexedPayload(5, 3, "LSVAB2BM0KN654321"));
        // The backend logs the VIN it received against this user's id.
        await(() -> backend.log().contains("vin of " + SessionStore.getUserId() + ": LSVAB2BM0KN654321"));
    }

    @Test
    public void theDealerCardShowsTheNearestDealerToTheFix() throws Exception {
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        TextView dealerName = mainScreen.get().findViewById(R.id.home_dealer_name);
        // gpsFixes is given the fix's coordinates and the condition on the dealer name that must
        // come to hold.
        AppFlows.gpsFixes(31.2100, 121.5800, () -> "上海浦东汽车服务中心".contentEquals(dealerName.getText()));
    }
}
