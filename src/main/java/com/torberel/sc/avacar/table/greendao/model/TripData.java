/*
 * Holds one trip's record as a mutable bean. It stores owner and vehicle ids, distance, duration
 * and fuel figures, start and end coordinates and times, service forecasts, a speed peak, two
 * driving-event strings and an upload flag. The no-argument constructor leaves most numeric fields
 * at -1 instead of 0, while the all-argument constructor overwrites every field with what it is
 * given. Two int constants give names to the values 0 and 1 of uploadFlag. tripMileage and
 * tripTotalOil each have a float setter and a double setter, and both store into the same double
 * field.
 */
package com.torberel.sc.avacar.table.greendao.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for storing data of the trips on car.
 */


public class TripData {

    //注解代表的是该成员在json中的名字
    @SerializedName(value = "id")
    private Long id;
    /**
     * These are static, so Gson leaves them out of JSON by default and they are not per-instance
     * state. Because uploadFlag is an int that defaults to 0, a new TripData starts equal to
     * FLAG_NOT_UPLOADED.
     */
    public static final int FLAG_NOT_UPLOADED = 0;
    public static final int FLAG_UPLOADED = 1;
    private String userId;
    private String tripId;
    private double tripMileage;
    private int tripDuration;
    /**
     * Starts at -1 when built by the no-argument constructor, as do startTime, endTime,
     * nextServiceTime, nextServiceMileage, startFuelValue, endFuelValue and maxSpeed. Gson builds
     * through a no-argument constructor when one exists, so any of these fields missing from the
     * JSON keeps -1 rather than 0.
     */
    private double fuelConsumption = -1;
    private double tripTotalOil;
    /**
     * Coordinates are kept as strings, so they are stored and returned unparsed and may be null.
     */
    private String startLat;
    private String startLon;
    private String vehicleId;
    private String endLat;
    private String endLon;
    /**
     * startTime and endTime are numeric longs, while tripDate next to them is a string. In a fresh
     * bean both times read -1 until set.
     */
    private long startTime = -1;
    private long endTime = -1;
    private String tripDate;
    private int uploadFlag;
    //下次保养时间
    private double nextServiceTime = -1;
    //下次保养里程
    private double nextServiceMileage = -1;
    private double startFuelValue = -1;
    private double endFuelValue = -1;
    private double maxSpeed = -1;
    /**
     * urgentSpeedUp and urgentBrake are strings, and nothing here parses or counts them.
     */
    private String urgentSpeedUp;
    private String urgentBrake;

    public TripData() {
    }

    /**
     * Assigns every field, including those that otherwise start at -1, so passing 0 here replaces
     * those -1 defaults with 0.
     */
    public TripData(Long id, String userId, String tripId, double tripMileage, int tripDuration,  double fuelConsumption,
                    double tripTotalOil, String startLat, String startLon, String vehicleId, String endLat, String endLon,
                    long startTime, long endTime, String tripDate, int uploadFlag,
                    double nextServiceTime, double nextServiceMileage, double startFuelValue,
                    double endFuelValue, double maxSpeed, String urgentSpeedUp, String urgentBrake) {
        this.id = id;
        this.userId = userId;
        this.tripId = tripId;
        this.tripMileage = tripMileage;
        this.tripDuration = tripDuration;

        this.fuelConsumption = fuelConsumption;
        this.tripTotalOil = tripTotalOil;
        this.startLat = startLat;
        this.startLon = startLon;
        this.vehicleId = vehicleId;
        this.endLat = endLat;
        this.endLon = endLon;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tripDate = tripDate;
        this.uploadFlag = uploadFlag;
        this.nextServiceTime = nextServiceTime;
        this.nextServiceMileage = nextServiceMileage;
        this.startFuelValue = startFuelValue;
        this.endFuelValue = endFuelValue;
        this.maxSpeed = maxSpeed;
        this.urgentSpeedUp = urgentSpeedUp;
        this.urgentBrake = urgentBrake;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public double getTripMileage() {
        return tripMileage;
    }

    /**
     * The float overload widens into the double field. A float cannot hold every decimal, so 12.3f
     * is stored as about 12.300000190734863, whereas setTripMileage(double) below stores 12.3 as
     * written.
     */
    public void setTripMileage(float tripMileage) {
        this.tripMileage = tripMileage;
    }

    public int getTripDuration() {
        return tripDuration;
    }

    public void setTripDuration(int tripDuration) {
        this.tripDuration = tripDuration;
    }

    public double getFuelConsumption() {
        return fuelConsumption;
    }

    public void setFuelConsumption(double fuelConsumption) {
        this.fuelConsumption = fuelConsumption;
    }

    public double getTripTotalOil() {
        return tripTotalOil;
    }

    /**
     * Does the same float-to-double widening as setTripMileage(float), so a float argument brings
     * its rounding into the stored double.
     */
    public void setTripTotalOil(float tripTotalOil) {
        this.tripTotalOil = tripTotalOil;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLon() {
        return startLon;
    }

    public void setStartLon(String startLon) {
        this.startLon = startLon;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getEndLon() {
        return endLon;
    }

    public void setEndLon(String endLon) {
        this.endLon = endLon;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public double getNextServiceTime() {
        return nextServiceTime;
    }

    public void setNextServiceTime(double nextServiceTime) {
        this.nextServiceTime = nextServiceTime;
    }

    public double getNextServiceMileage() {
        return nextServiceMileage;
    }

    public void setNextServiceMileage(double nextServiceMileage) {
        this.nextServiceMileage = nextServiceMileage;
    }

    /**
     * The double overload is chosen for double arguments. A float argument such as 5f still goes
     * to the float overload because it matches exactly.
     */
    public void setTripMileage(double tripMileage) {
        this.tripMileage = tripMileage;
    }

    public void setTripTotalOil(double tripTotalOil) {
        this.tripTotalOil = tripTotalOil;
    }

    public double getStartFuelValue() {
        return startFuelValue;
    }

    public void setStartFuelValue(double startFuelValue) {
        this.startFuelValue = startFuelValue;
    }

    public double getEndFuelValue() {
        return endFuelValue;
    }

    public void setEndFuelValue(double endFuelValue) {
        this.endFuelValue = endFuelValue;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getUrgentSpeedUp() {
        return urgentSpeedUp;
    }

    public void setUrgentSpeedUp(String urgentSpeedUp) {
        this.urgentSpeedUp = urgentSpeedUp;
    }

    public String getUrgentBrake() {
        return urgentBrake;
    }

    public void setUrgentBrake(String urgentBrake) {
        this.urgentBrake = urgentBrake;
    }
}
