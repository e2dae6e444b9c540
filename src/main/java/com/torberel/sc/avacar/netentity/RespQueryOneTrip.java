/*
 * Holds the response for one trip: result, resultCode and resultMessage strings plus a DataBean
 * with the trip record. DataBean repeats the twelve fields of ReqUploadTrip from id to endTime,
 * with drivingTime typed as Object. It adds userId, createTime and updateTime, and has none of
 * ReqUploadTrip's status, service, score or speed values. Track points use a PointsBean nested
 * directly in RespQueryOneTrip, which adds routeId and userId to each lon/lat pair. All classes
 * are plain holders with no checks, conversions or toString override.
 */
package com.torberel.sc.avacar.netentity;




import com.torberel.sc.avacar.net.entity.BaseResp;
import java.util.List;

public class RespQueryOneTrip extends BaseResp {

    /**
     * getData returns null until setData runs, so check it before reading trip fields.
     */
    private DataBean data;
    private String result;
    private String resultCode;
    private String resultMessage;

    public DataBean getData() {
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

    public void setData(DataBean data) {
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
     * Static nested, so it can be created without a RespQueryOneTrip instance.
     */
    public static class DataBean {

        private String id;
        private String mileage;
        /**
         * Typed Object, so any value the setter receives is kept as is. Callers must check the
         * runtime type before casting, since a cast to the wrong type throws ClassCastException.
         */
        private Object drivingTime;
        private String avgFuel;
        private String allFuel;
        private String startLon;
        private String startLat;
        private String vehicleId;
        private String startTime;
        private String endLon;
        private String endLat;
        private String endTime;
        private String userId;
        /**
         * createTime and updateTime are strings, so no date parsing or ordering check happens
         * here.
         */
        private String createTime;
        private String updateTime;
        /**
         * Null until setPoints runs. The setter keeps the caller's list reference and the getter
         * returns it, so both share later edits.
         */
        private List<PointsBean> points;

        public String getAllFuel() {
            return allFuel;
        }

        public String getAvgFuel() {
            return avgFuel;
        }

        public String getCreateTime() {
            return createTime;
        }

        public Object getDrivingTime() {
            return drivingTime;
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

        public List<PointsBean> getPoints() {
            return points;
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

        public String getUpdateTime() {
            return updateTime;
        }

        public String getUserId() {
            return userId;
        }

        public String getVehicleId() {
            return vehicleId;
        }

        public void setAllFuel(String allFuel) {
            this.allFuel = allFuel;
        }

        public void setAvgFuel(String avgFuel) {
            this.avgFuel = avgFuel;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         * Accepts any object, including null, with no type check.
         */
        public void setDrivingTime(Object drivingTime) {
            this.drivingTime = drivingTime;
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

        public void setPoints(List<PointsBean> points) {
            this.points = points;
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

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setVehicleId(String vehicleId) {
            this.vehicleId = vehicleId;
        }
    }

    /**
     * Declared beside DataBean rather than inside it, so outside code names it
     * RespQueryOneTrip.PointsBean; it is static, so no enclosing instance is needed.
     */
    public static class PointsBean {

        /**
         * routeId and userId are plain strings; nothing here checks that they match the trip's id
         * or userId.
         */
        private String routeId;
        private String lon;
        private String lat;
        private String userId;

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public String getRouteId() {
            return routeId;
        }

        public String getUserId() {
            return userId;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public void setRouteId(String routeId) {
            this.routeId = routeId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
