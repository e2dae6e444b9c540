package com.torberel.sc.avacar.connectivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivanix.datlib.Connection;
import com.torberel.sc.avacar.AppFlows;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.ElementDataObject;
import com.torberel.sc.avacar.connectivity.tracking.ContinuousDataReader;
import com.torberel.sc.avacar.holders.FlagText;
import com.torberel.sc.avacar.obd.ObdParameters;
import com.torberel.sc.avacar.service.ObdService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The manager keeps polling a refused PIN for its full timeout, so the refused login runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(AppTestRunner.class)
public class ConnectivityTest {

    @Before
    public void startObdService() {
        // MyApplication asks for the service on start; the system would create it
        Robolectric.buildService(ObdService.class).create();
    }

    @After
    public void disconnect() throws Exception {
        // the manager clears its PIN and state on a pool thread, and a refused PIN's authentication
        // polls on; both end before the next test
        AppFlows.dongleGone();
    }

    @Test
    public void rightPinAuthenticatesAndTheSubscribedValuesReachTheDataListeners() throws Exception {
        ObdConnectionManager manager = ObdConnectionManager.INSTANCE;
        manager.setPin("12345678");
        Connection connection = manager.getConnection();

        connection.connect(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());

        // the VIN handshake runs on the first data, before the listeners hear of it
        AppFlows.await(() -> "LSVAU2180N2183294".equals(manager.getVin()));
        assertTrue(manager.isReadyToCommunicate());
        AppFlows.await(() -> {
            ElementDataObject speed = ContinuousDataReader.instance.getSignalValues()
                    .get(ObdParameters.SpeedSignal.SELF.getValue());
            return speed != null && speed.getElement2(ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue()) != null
                    && speed.getElement2(ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue()).hasValue();
        });
    }

    @Test
    public void wrongPinIsRefusedWithItsErrorCode() throws Exception {
        ObdConnectionManager manager = ObdConnectionManager.INSTANCE;
        manager.setPin("00000000");
        BindResults subscriber = new BindResults();
        List<String> failures = subscriber.failures;
        EventBus.getDefault().register(subscriber);
        try {
            manager.getConnection().connect(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());

            AppFlows.await(() -> failures.contains("1004"));
            assertFalse(manager.isReadyToCommunicate());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static class BindResults {
        final List<String> failures = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onResult(FlagText result) {
            if (!result.flag) {
                failures.add(result.text);
            }
        }
    }
}
