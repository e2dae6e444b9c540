package com.torberel.sc.avacar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.net.entity.resp.RespLogout;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SharedLayerTest {

    @Test
    public void sessionValuesAreStoredEncryptedAndReadBack() {
        SessionStore.setRefreshToken("refresh-token-1");

        String stored = MyApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("refreshtoken", null);
        assertNotEquals("refresh-token-1", stored);
        assertEquals("refresh-token-1", SessionStore.getRefreshToken());
        assertEquals("", SecurePrefs.getSecureString(null, "never-stored"));
    }

    @Test
    public void responseStatusFieldsAreReadThroughBaseResp() {
        RespLogout resp = new Gson().fromJson(
                "{\"success\":false,\"errorCode\":\"10303\",\"errorDesc\":\"token expired\"}", RespLogout.class);

        assertFalse(resp.isSuccess());
        assertEquals("10303", resp.getErrorCode());
        assertEquals("token expired", resp.getErrorDesc());
    }

    @Test
    public void gpsPositionsInChinaMoveToTheMapDatumAndOthersStay() {
        LatLng beijing = CoordinateUtil.convert(new LatLng(39.908, 116.397));
        LatLng paris = CoordinateUtil.convert(new LatLng(48.8566, 2.3522));

        assertTrue(Math.abs(beijing.latitude - 39.908) + Math.abs(beijing.longitude - 116.397) > 0.001);
        assertEquals(48.8566, paris.latitude, 1e-6);
        assertEquals(2.3522, paris.longitude, 1e-6);
    }
}
