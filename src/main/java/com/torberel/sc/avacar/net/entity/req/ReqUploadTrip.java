/*
 * Carries one trip's data as a mutable holder: distance, time and fuel figures, start and end
 * positions and times, service and status values, driving scores, and a list of track points.
 * Every field is private and reached only through a matching getter and setter. There is no
 * validation and no derived value, so what a caller sets is exactly what the getters and toString
 * give back. Most measured values are strings, while the score and sensor values are ints and
 * avgSpeed is a double. The nested PointsBean holds one lon/lat pair of the track.
 */
package com.torberel.sc.avacar.net.entity.req;

import java.util.List;

public class ReqUploadTrip {

    /**
     * Position, time, fuel and distance values are strings, so no parsing or range check happens
     * here. A field never set stays null, and toString prints it inside quotes, e.g. id='null'.
     */
    private String id;//	行程Id
    private String mileage;//	行驶里程
    private String drivingTime;//	行驶时间
    private String avgFuel;//	平均油耗
    private String allFuel;//	行驶油耗
    private String startLon;//	开始经度
    private String startLat;//开始纬度
    private String vehicleId;//工程车架号
    private String startTime;//开始时间
    private String endLon;//	结束经度
    private String endLat;//	结束纬度
    private String endTime;//		结束时间
    /**
     * These three service and status values are also strings, so a caller comparing them as
     * numbers must parse them itself.
     */
    private String statusCode;                  //system状态码
    private String maxMilageToNextService;      //距离下次保养里程
    private String maxDaysToNextService;        //距离下次保养天数
    /**
     * The readings from here down are primitive ints. An unset one reads 0 rather than null and
     * can't be told apart from a real zero.
     */
    private int driveScore;                    //驾驶得分
    private int turnSpeed;                      //转速
    private int speedUp;                        //加速分
    private int brake;                          //制动扭矩
    private int vehicleSpeed;                   //速度
    private int coolant;                        //冷却液温度
    private int urgentBrake;                    //急刹车
    private int urgentSpeedUp;                  //急加速
    private int maxSpeed;                       //最高车速
    /**
     * avgSpeed is the only double; when unset it reads 0.0, which toString prints as avgSpeed=0.0.
     */
    private double avgSpeed;                    //平均车速
    /**
     * Null until setPoints is called; the order is whatever order the caller's list has.
     */
    private List<PointsBean> points;

    public String getAllFuel() {
        return allFuel;
    }

    public String getAvgFuel() {
        return avgFuel;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public int getBrake() {
        return brake;
    }

    public int getCoolant() {
        return coolant;
    }

    public int getDriveScore() {
        return driveScore;
    }

    public String getDrivingTime() {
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

    public String getMaxDaysToNextService() {
        return maxDaysToNextService;
    }

    public String getMaxMilageToNextService() {
        return maxMilageToNextService;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public String getMileage() {
        return mileage;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object and
     * in toString.
     */
    public List<PointsBean> getPoints() {
        return points;
    }

    public int getSpeedUp() {
        return speedUp;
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

    public String getStatusCode() {
        return statusCode;
    }

    public int getTurnSpeed() {
        return turnSpeed;
    }

    public int getUrgentBrake() {
        return urgentBrake;
    }

    public int getUrgentSpeedUp() {
        return urgentSpeedUp;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public int getVehicleSpeed() {
        return vehicleSpeed;
    }

    public void setAllFuel(String allFuel) {
        this.allFuel = allFuel;
    }

    public void setAvgFuel(String avgFuel) {
        this.avgFuel = avgFuel;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setBrake(int brake) {
        this.brake = brake;
    }

    public void setCoolant(int coolant) {
        this.coolant = coolant;
    }

    public void setDriveScore(int driveScore) {
        this.driveScore = driveScore;
    }

    public void setDrivingTime(String drivingTime) {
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

    public void setMaxDaysToNextService(String maxDaysToNextService) {
        this.maxDaysToNextService = maxDaysToNextService;
    }

    public void setMaxMilageToNextService(String maxMilageToNextService) {
        this.maxMilageToNextService = maxMilageToNextService;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    /**
     * Keeps the given reference without copying, so later edits to that list by the caller change
     * this trip's points too; passing null clears them.
     */
    public void setPoints(List<PointsBean> points) {
        this.points = points;
    }

    public void setSpeedUp(int speedUp) {
        this.speedUp = speedUp;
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

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setTurnSpeed(int turnSpeed) {
        this.turnSpeed = turnSpeed;
    }

    public void setUrgentBrake(int urgentBrake) {
        this.urgentBrake = urgentBrake;
    }

    public void setUrgentSpeedUp(int urgentSpeedUp) {
        this.urgentSpeedUp = urgentSpeedUp;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleSpeed(int vehicleSpeed) {
        this.vehicleSpeed = vehicleSpeed;
    }

    /**
     * Static, so a point can be created without a ReqUploadTrip instance; both coordinates are
     * strings with no format check.
     */
    public static class PointsBean {

        private String lon;
        private String lat;

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        /**
         * Example: lon "10.5" and lat "20.25" give PointsBean{lon='10.5', lat='20.25'}, which is
         * also how each point appears in the enclosing toString.
         */
        @Override
        public String toString() {
            return "PointsBean{" +
                    "lon='" + lon + '\'' +
                    ", lat='" + lat + '\'' +
                    '}';
        }
    }

    /**
     * The fields are printed in a fixed order that differs from the declaration order: points
     * comes right after endTime, and the status, service and score values follow it. Strings are
     * wrapped in single quotes and numbers are not. The list's own toString renders points by
     * calling PointsBean.toString on each element, e.g. points=[PointsBean{lon='1', lat='2'}], or
     * points=null when never set.
     */
    @Override
    public String toString() {
        return "ReqUploadTrip{" +
                "id='" + id + '\'' +
                ", mileage='" + mileage + '\'' +
                ", drivingTime='" + drivingTime + '\'' +
                ", avgFuel='" + avgFuel + '\'' +
                ", allFuel='" + allFuel + '\'' +
                ", startLon='" + startLon + '\'' +
                ", startLat='" + startLat + '\'' +
                ", vehicleId='" + vehicleId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endLon='" + endLon + '\'' +
                ", endLat='" + endLat + '\'' +
                ", endTime='" + endTime + '\'' +
                ", points=" + points +
                ", statusCode='" + statusCode + '\'' +
                ", maxMilageToNextService='" + maxMilageToNextService + '\'' +
                ", maxDaysToNextService='" + maxDaysToNextService + '\'' +
                ", driveScore=" + driveScore +
                ", turnSpeed=" + turnSpeed +
                ", speedUp=" + speedUp +
                ", brake=" + brake +
                ", vehicleSpeed=" + vehicleSpeed +
                ", coolant=" + coolant +
                ", urgentBrake=" + urgentBrake +
                ", urgentSpeedUp=" + urgentSpeedUp +
                ", maxSpeed=" + maxSpeed +
                ", avgSpeed=" + avgSpeed +
                '}';
    }
}
