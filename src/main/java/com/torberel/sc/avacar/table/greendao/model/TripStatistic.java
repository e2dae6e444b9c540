/*
 * Holds one trip's tallies and scores as a mutable bean. For each of rpm, coolant temperature,
 * acceleration, brake and speed it stores a positive and a negative count. It also stores a fuel
 * consumption figure, an int result for each of those channels and one aggregated result. No
 * arithmetic happens here: counts and results are stored as given, and nothing in this class ties
 * a result to its counts. tripId carries the trip key as a string next to the Gson-mapped numeric
 * id.
 */
package com.torberel.sc.avacar.table.greendao.model;

import com.google.gson.annotations.SerializedName;

public class TripStatistic {
    //注解代表的是该成员在json中的名字
    @SerializedName(value = "id")
    private Long id;
    private String tripId;
    /**
     * The counts are longs, so a no-argument bean starts each at 0. They are plain stored values,
     * so raising one takes a get followed by a set, such as
     * setRpmPositiveCount(getRpmPositiveCount() + 1).
     */
    private long rpmPositiveCount;
    private long rpmNegativeCount;
    private long coolantTempPositiveCount;
    private long coolantTempNegativeCount;
    private long accelerationPositiveCount;
    private long accelerationNegativeCount;
    private long brakePositiveCount;
    private long brakeNegativeCount;
    private long speedPositiveCount;
    private long speedNegativeCount;
    /**
     * A double with no special initial value, unlike TripData's fuelConsumption, which starts at
     * -1. A fresh bean here holds 0.0.
     */
    private double fuelConsumption;
    /**
     * The results are ints that hold 0 in a fresh bean, and no range is enforced. aggregatedResult
     * is stored on its own rather than computed from the other five.
     */
    private int rpmResult;
    private int accelerationResult;
    private int coolantResult;
    private int aggregatedResult;
    private int brakeResult;
    private int speedResult;
    //构造函数
    public TripStatistic() {
    }

    /**
     * Parameters follow field declaration order exactly, with each channel's positive count before
     * its negative one. Ten long counts sit side by side and six int results follow, so swapping
     * two neighbours compiles without error and silently stores them in the wrong fields.
     */
    public TripStatistic(Long id, String tripId, long rpmPositiveCount, long rpmNegativeCount,  long coolantTempPositiveCount,
                      long coolantTempNegativeCount, long accelerationPositiveCount, long accelerationNegativeCount,
                      long brakePositiveCount, long brakeNegativeCount, long speedPositiveCount, long speedNegativeCount,
                      double fuelConsumption, int rpmResult, int accelerationResult,
                         int coolantResult, int aggregatedResult, int brakeResult , int speedResult) {
        this.id = id;
        this.tripId = tripId;
        this.rpmPositiveCount = rpmPositiveCount;
        this.rpmNegativeCount = rpmNegativeCount;
        this.coolantTempPositiveCount = coolantTempPositiveCount;
        this.coolantTempNegativeCount = coolantTempNegativeCount;
        this.accelerationPositiveCount = accelerationPositiveCount;
        this.accelerationNegativeCount = accelerationNegativeCount;
        this.brakePositiveCount = brakePositiveCount;
        this.brakeNegativeCount = brakeNegativeCount;
        this.speedPositiveCount = speedPositiveCount;
        this.speedNegativeCount =  speedNegativeCount;
        this.fuelConsumption = fuelConsumption;
        this.rpmResult = rpmResult;
        this.accelerationResult = accelerationResult;
        this.coolantResult = coolantResult;
        this.aggregatedResult = aggregatedResult;
        this.brakeResult = brakeResult;
        this.speedResult = speedResult;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public long getRpmPositiveCount() {
        return rpmPositiveCount;
    }

    public void setRpmPositiveCount(long rpmPositiveCount) {
        this.rpmPositiveCount = rpmPositiveCount;
    }

    public long getRpmNegativeCount() {
        return rpmNegativeCount;
    }

    public void setRpmNegativeCount(long rpmNegativeCount) {
        this.rpmNegativeCount = rpmNegativeCount;
    }

    public long getCoolantTempPositiveCount() {
        return coolantTempPositiveCount;
    }

    public void setCoolantTempPositiveCount(long coolantTempPositiveCount) {
        this.coolantTempPositiveCount = coolantTempPositiveCount;
    }

    public long getCoolantTempNegativeCount() {
        return coolantTempNegativeCount;
    }

    public void setCoolantTempNegativeCount(long coolantTempNegativeCount) {
        this.coolantTempNegativeCount = coolantTempNegativeCount;
    }

    public long getAccelerationPositiveCount() {
        return accelerationPositiveCount;
    }

    public void setAccelerationPositiveCount(long accelerationPositiveCount) {
        this.accelerationPositiveCount = accelerationPositiveCount;
    }

    public long getAccelerationNegativeCount() {
        return accelerationNegativeCount;
    }

    public void setAccelerationNegativeCount(long accelerationNegativeCount) {
        this.accelerationNegativeCount = accelerationNegativeCount;
    }

    public long getBrakePositiveCount() {
        return brakePositiveCount;
    }

    public void setBrakePositiveCount(long brakePositiveCount) {
        this.brakePositiveCount = brakePositiveCount;
    }

    public long getBrakeNegativeCount() {
        return brakeNegativeCount;
    }

    public void setBrakeNegativeCount(long brakeNegativeCount) {
        this.brakeNegativeCount = brakeNegativeCount;
    }

    public long getSpeedPositiveCount() {
        return speedPositiveCount;
    }

    public void setSpeedPositiveCount(long speedPositiveCount) {
        this.speedPositiveCount = speedPositiveCount;
    }

    public long getSpeedNegativeCount() {
        return speedNegativeCount;
    }

    public void setSpeedNegativeCount(long speedNegativeCount) {
        this.speedNegativeCount = speedNegativeCount;
    }

    public double getFuelConsumption() {
        return fuelConsumption;
    }

    public void setFuelConsumption(double fuelConsumption) {
        this.fuelConsumption = fuelConsumption;
    }

    public int getRpmResult() {
        return rpmResult;
    }

    public void setRpmResult(int rpmResult) {
        this.rpmResult = rpmResult;
    }

    public int getAccelerationResult() {
        return accelerationResult;
    }

    public void setAccelerationResult(int accelerationResult) {
        this.accelerationResult = accelerationResult;
    }

    public int getCoolantResult() {
        return coolantResult;
    }

    public void setCoolantResult(int coolantResult) {
        this.coolantResult = coolantResult;
    }

    public int getAggregatedResult() {
        return aggregatedResult;
    }

    /**
     * Like the other setters, it takes any int, and nothing recomputes it when a channel result
     * changes.
     */
    public void setAggregatedResult(int aggregatedResult) {
        this.aggregatedResult = aggregatedResult;
    }

    public int getBrakeResult() {
        return brakeResult;
    }

    public void setBrakeResult(int brakeResult) {
        this.brakeResult = brakeResult;
    }

    public int getSpeedResult() {
        return speedResult;
    }

    public void setSpeedResult(int speedResult) {
        this.speedResult = speedResult;
    }
}
