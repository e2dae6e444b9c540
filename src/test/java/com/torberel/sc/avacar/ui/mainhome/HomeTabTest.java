package com.torberel.sc.avacar.ui.mainhome;

import static com.torberel.sc.avacar.AppFlows.await;
import static com.torberel.sc.avacar.AppFlows.register;
import static com.torberel.sc.avacar.AppFlows.startBackend;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.backend.BackendStandIn;
import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.connectivity.upload.TripUploader;
import com.torberel.sc.avacar.linkdevice.impl.LinkDeviceApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.linkdevice.BindOBDReq;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.ui.mainshow.MainShowActivity;
import com.torberel.sc.avacar.util.SessionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Home tab's cards after a bound user's trip went up to the backend stand-in. */
@RunWith(AppTestRunner.class)
public class HomeTabTest {

    private static final String VIN = "LSVAB2BM0KN123456";
    private BackendStandIn backend;
    private ActivityController<MainShowActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        register(backend, "13600002222", "secret1");
        // the dongle bind as LinkCarActivity leaves it: the server knows PIN and VIN, so does the session
        AtomicBoolean bound = new AtomicBoolean();
        new LinkDeviceApiImpl().bindObd(new BindOBDReq("12345678", VIN, "13600002222"), new SimpleCallback() {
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
        SessionStore.setPin("12345678");
        SessionStore.setVin(VIN);

        // a finished 12.5 km trip of half an hour, as the trip recorder stores it, uploaded by the app
        long start = System.currentTimeMillis() - 60 * 60 * 1000;
        TripData trip = new TripData();
        trip.setUserId(SessionStore.getUserId());
        trip.setTripId("home-trip");
        trip.setStartTime(start);
        trip.setTripMileage(12.5);
        trip.setFuelConsumption(6);
        trip.setUploadFlag(0);
        MyDBUtil.getInstance().insertOrReplace(trip);
        LatLngMsg first = new LatLngMsg(31.20, 121.44);
        first.setTripId("home-trip");
        first.setTime(start);
        LatLngMsg last = new LatLngMsg(31.23, 121.47);
        last.setTripId("home-trip");
        last.setTime(start + 30 * 60 * 1000);
        MyDBUtil.getInstance().insertOrReplaceLats(new ArrayList<>(Arrays.asList(first, last)));
        TripUploader.instance.startUpload();
        await(() -> backend.log().stream().anyMatch(line -> line.startsWith("trip home-trip ")));
    }

    @After
    public void tearDown() {
        mainScreen.pause().stop().destroy();
        backend.stop();
    }

    @Test
    public void theLastTripAndRankingCardsShowWhatTheServerHolds() throws Exception {
        mainScreen = Robolectric.buildActivity(MainShowActivity.class).setup();
        MainShowActivity main = mainScreen.get();
        TextView mileage = main.findViewById(R.id.home_trip_mileage);
        TextView duration = main.findViewById(R.id.home_trip_time);
        TextView rank = main.findViewById(R.id.home_wc_rank);
        await(() -> "12.5".contentEquals(mileage.getText()) && "1".contentEquals(rank.getText()));
        assertEquals("30min", duration.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_wc_data).getVisibility());
    }
}
