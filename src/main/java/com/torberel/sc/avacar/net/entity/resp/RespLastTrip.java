/*
 * Maps the response to a last-trip query: three status strings sit beside a list of trip records,
 * and each record holds only string fields with plain getters and setters. Callers read result or
 * resultCode first and then walk getData, but nothing in this class ties the status to the list,
 * so an error reply may still carry data or none. No setter depends on another, so fields can be
 * filled in any order.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

public class RespLastTrip extends BaseResp {

    /**
     * Status values are strings, so comparing a code needs equals rather than ==, and an unset
     * value is null.
     */
    private String result;
    private String resultCode;
    private String resultMessage;
    /**
     * A list, and null when absent.
     */
    private List<DataBean> data;

    /**
     * Returns the stored list itself, so edits through it change this response; check for null
     * before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Keeps the caller's list, not a copy.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    /**
     * The trip fields are a subset of ReqUploadTrip, without drivingTime, vehicleId or points.
     * Every value is a string, so no numeric conversion happens here. Coordinates and times come
     * without a fixed format, and callers parse them.
     */
    public static class DataBean {

        private String id;
        private String mileage;
        private String avgFuel;
        private String allFuel;
        private String startLon;
        private String startLat;
        /**
         * Start and end fields are stored independently, and nothing here checks that they are
         * both set or that end follows start.
         */
        private String startTime;
        private String endLon;
        private String endLat;
        private String endTime;

        /**
         * Each getter returns the field as last set, or null if no setter ran.
         */
        public String getAllFuel() {
            return allFuel;
        }

        public String getAvgFuel() {
            return avgFuel;
        }

        public String getEndLat() {
            return endLat;
        }

        public String getEndLon() {
            return endLon;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public String getMileage() {
            return mileage;
        }
        public String getStartLat() {
            return startLat;
        }

        public String getStartLon() {
            return startLon;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setAllFuel(String allFuel) {
            this.allFuel = allFuel;
        }

        public void setAvgFuel(String avgFuel) {
            this.avgFuel = avgFuel;
        }

        public void setEndLat(String endLat) {
            this.endLat = endLat;
        }

        public void setEndLon(String endLon) {
            this.endLon = endLon;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMileage(String mileage) {
            this.mileage = mileage;
        }

        public void setStartLat(String startLat) {
            this.startLat = startLat;
        }

        public void setStartLon(String startLon) {
            this.startLon = startLon;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }
}
