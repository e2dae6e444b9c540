/*
 * Carries one upload record of vehicle readings: trip and user identifiers, vehicle identity
 * strings, odometer and fuel readings with timestamps, service-interval figures, voltage, a
 * maximum speed, an end time and an integer flag. Values go in through the all-fields constructor
 * or setters and come out through getters, with no logic in between. Many field names and -1
 * defaults match Vehicle, but neither class refers to the other, so values must be copied field by
 * field.
 */
package com.torberel.sc.avacar.table.greendao.model;

import com.google.gson.annotations.SerializedName;

public class VehicleDataUpload {

    /**
     * Gson maps this field to the JSON key "id"; the boxed Long stays null until assigned.
     */
    @SerializedName("id")
    private Long id;

    /**
     * tripId, userid, vin and model have no initializer and read as null on a no-argument
     * instance, whereas name and modelName start as the empty string.
     */
    private String tripId;
    private String userid;
    private String vin;
    private String model;
    private String name = "";
    private String modelName = "";
    /**
     * Readings default to -1.0 and timestamps to -1L, the same markers Vehicle uses for its
     * matching fields.
     */
    private double odometer = -1.0;
    private long odometerTimestamp = -1L;
    private double fuelValue = -1.0;
    private long fuelTimestamp = -1L;
    private double maxDaysToNextService = -1.0;
    private double maxMilageToNextService = -1.0;
    private double nextServiceTime = -1.0;
    private double nextServiceMileage = -1.0;
    private double voltage = -1.0;
    /**
     * Defaults to -1.0 like the other readings until a value is stored.
     */
    private double maxSpeed = -1.0;
    private long endTime = -1L;
    /**
     * Starts at 0, the only numeric field here without a negative default, and the class itself
     * never changes it.
     */
    private int uploadFlag = 0;

    public VehicleDataUpload() {
        super();
    }

    /**
     * Parameters follow field declaration order positionally and each replaces its default,
     * including null for the string fields.
     */
    public VehicleDataUpload(Long id, String tripId, String userid, String vin, String model, String name, String modelName, double odometer, long odometerTimestamp, double fuelValue, long fuelTimestamp, double maxDaysToNextService, double maxMilageToNextService, double nextServiceTime, double nextServiceMileage, double voltage, double maxSpeed, long endTime, int uploadFlag) {
        this.id = id;
        this.tripId = tripId;
        this.userid = userid;
        this.vin = vin;
        this.model = model;
        this.name = name;
        this.modelName = modelName;
        this.odometer = odometer;
        this.odometerTimestamp = odometerTimestamp;
        this.fuelValue = fuelValue;
        this.fuelTimestamp = fuelTimestamp;
        this.maxDaysToNextService = maxDaysToNextService;
        this.maxMilageToNextService = maxMilageToNextService;
        this.nextServiceTime = nextServiceTime;
        this.nextServiceMileage = nextServiceMileage;
        this.voltage = voltage;
        this.maxSpeed = maxSpeed;
        this.endTime = endTime;
        this.uploadFlag = uploadFlag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public long getOdometerTimestamp() {
        return odometerTimestamp;
    }

    public void setOdometerTimestamp(long odometerTimestamp) {
        this.odometerTimestamp = odometerTimestamp;
    }

    public double getFuelValue() {
        return fuelValue;
    }

    public void setFuelValue(double fuelValue) {
        this.fuelValue = fuelValue;
    }

    public long getFuelTimestamp() {
        return fuelTimestamp;
    }

    public void setFuelTimestamp(long fuelTimestamp) {
        this.fuelTimestamp = fuelTimestamp;
    }

    public double getMaxDaysToNextService() {
        return maxDaysToNextService;
    }

    public void setMaxDaysToNextService(double maxDaysToNextService) {
        this.maxDaysToNextService = maxDaysToNextService;
    }

    public double getMaxMilageToNextService() {
        return maxMilageToNextService;
    }

    public void setMaxMilageToNextService(double maxMilageToNextService) {
        this.maxMilageToNextService = maxMilageToNextService;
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

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    /**
     * Returns 0 until setUploadFlag or the full constructor stores another value.
     */
    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Returns -1L on an instance whose end time was never set.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
