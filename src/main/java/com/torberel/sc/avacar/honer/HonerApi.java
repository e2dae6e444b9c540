/*
 * Declares the Honer operations: fetch all, fetch details by code and device id, and mark as read,
 * each reporting through a callback.
 */
package com.torberel.sc.avacar.honer;

import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.net.entity.honer.HonerReadReq;

public interface HonerApi {
    void getAllHoner(HonerAllCallback callback);
    void getHonerDetail(String code, String deviceId, HonerDetailCallback callback);
    void readHoner(HonerReadReq req, SimpleCallback callback);
}
