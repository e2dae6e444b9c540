/*
 * Callback that receives a list of SmoothDriveMeasurement results; it has no failure callback.
 */
package com.torberel.sc.avacar.table.greendao.listener;

import com.torberel.sc.avacar.table.greendao.model.SmoothDriveMeasurement;

import java.util.List;

public interface QuerySDMListener {
    void onSuccess(List<SmoothDriveMeasurement> smoothDriveMeasurementList);
}
