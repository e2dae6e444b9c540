/*
 * Holds one trip's summary figures as a mutable bean. Mileage, duration, economy and oil are
 * stored as numbers, and the start time, end time and date as strings. It offers an all-field
 * constructor, a no-argument constructor and one getter and setter per field. Nothing is derived
 * or checked: each getter returns what was last stored.
 */
package com.torberel.sc.avacar.table.greendao.model;

public class TravelMsg {

    private Long id;
    /**
     * tripMileage, tripEconomicModel and tripTotalOil are floats and tripDuration is an int, so a
     * bean from the no-argument constructor reports 0 for each until set. id and the three strings
     * stay null.
     */
    private float tripMileage;
    private int tripDuration;
    private float tripEconomicModel;
    private float tripTotalOil;

    /**
     * The times and the date are strings, and no format is enforced here.
     */
    private String startTime;
    private String endTime;
    private String tripDate;

    /**
     * Parameters follow field order, and id may be null.
     */
    public TravelMsg(Long id, float tripMileage, int tripDuration, float tripEconomicModel, float tripTotalOil, String startTime, String endTime, String tripDate) {
        this.id = id;
        this.tripMileage = tripMileage;
        this.tripDuration = tripDuration;
        this.tripEconomicModel = tripEconomicModel;
        this.tripTotalOil = tripTotalOil;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tripDate = tripDate;
    }

    public TravelMsg() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public float getTripMileage() {
        return tripMileage;
    }

    public void setTripMileage(float tripMileage) {
        this.tripMileage = tripMileage;
    }

    public int getTripDuration() {
        return tripDuration;
    }

    public void setTripDuration(int tripDuration) {
        this.tripDuration = tripDuration;
    }

    public float getTripEconomicModel() {
        return tripEconomicModel;
    }

    public void setTripEconomicModel(float tripEconomicModel) {
        this.tripEconomicModel = tripEconomicModel;
    }

    public float getTripTotalOil() {
        return tripTotalOil;
    }

    public void setTripTotalOil(float tripTotalOil) {
        this.tripTotalOil = tripTotalOil;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }
}
