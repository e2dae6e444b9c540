/*
 * Holds one timed sample of a trip (position, speed, altitude and engine readings) plus two flags,
 * as a mutable bean. Identity rests on id alone through equals and hashCode, so samples with the
 * same id collapse to one entry in hash-based collections, while samples without an id stay
 * distinct. hasLocation and isInterpolated derive their answers from the stored readings by exact
 * comparison with 0. Several accessors come in pairs over one field: isSmooth/getIsSmooth and
 * setSmooth/setIsSmooth for isSmooth, isSnapped/getSnapped for snapped, and setId with both long
 * and Long parameters.
 */
package com.torberel.sc.avacar.table.greendao.model;

import com.google.gson.annotations.SerializedName;

public class SmoothDriveMeasurement  {
    /**
     * Starts false for samples from the no-argument constructor. The full constructor takes it as
     * its last argument, after altitude.
     */
    private boolean snapped = false;
    @SerializedName(value = "id")
    private Long id;
    private String tripId;
    private long timestamp;
    private double latitude;

    private double longitude;
    private double rpm;
    private double acceleration;
    private double coolant;
    private boolean isSmooth;
    private double speed;
    private double altitude;
    //构造函数
    public SmoothDriveMeasurement() {
    }

    /**
     * Arguments follow field order, except snapped, which comes last.
     */
    public SmoothDriveMeasurement(Long id, String tripId, long timestamp, double latitude, double longitude, double rpm, double acceleration, double coolant, boolean isSmooth, double speed, double altitude, boolean snapped) {
        this.id = id;
        this.tripId = tripId;
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.rpm = rpm;
        this.acceleration = acceleration;
        this.coolant = coolant;
        this.isSmooth = isSmooth;
        this.speed = speed;
        this.altitude = altitude;
        this.snapped = snapped;

    }


    public Long getId() {
        return id;
    }

    /**
     * The primitive overload boxes its argument, so id can never become null through it.
     * setId(null) resolves to the Long overload instead.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRpm() {
        return rpm;
    }

    public void setRpm(double rpm) {
        this.rpm = rpm;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    public double getCoolant() {
        return coolant;
    }

    public void setCoolant(double coolant) {
        this.coolant = coolant;
    }

    public boolean isSmooth() {
        return isSmooth;
    }

    public void setSmooth(boolean isSmooth) {
        this.isSmooth = isSmooth;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public boolean isSnapped() {
        return snapped;
    }

    public void setSnapped(boolean snapped) {
        this.snapped = snapped;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Equality depends on id alone, and every other field is ignored. A measurement with a null
     * id equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof makes a subclass instance unequal to a plain one,
        // even when both have the same id.
        if (o == null || getClass() != o.getClass()) return false;

        SmoothDriveMeasurement that = (SmoothDriveMeasurement) o;

        return getId() != null && getId().equals(that.getId());

    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into 32 bits by XOR of its high and low halves, which keeps it
        // consistent with equals. For example, id 4294967297 (high 1, low 1) hashes to 0. A null
        // id hashes to 0.
        return getId() != null ? (int) (getId() ^ (getId() >>> 32)) : 0;
    }

    @Override
    public String toString() {
        return "SmoothDriveMeasurement{" +
                "id=" + id +
                ", tripId=" + tripId +
                ", timestamp=" + timestamp +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", rpm=" + rpm +
                ", acceleration=" + acceleration +
                ", coolant=" + coolant +
                ", isSmooth=" + isSmooth +
                ", speed=" + speed +
                ", snapped=" + snapped +
                '}';
    }

    /**
     * Requires both coordinates to be non-zero. A sample at latitude 31.2 and longitude 0 reports
     * no location, and so does a sample never given coordinates, since both start at 0.0.
     */
    public boolean hasLocation() {
        return latitude != 0 && longitude != 0;
    }

    // 是否是插值
    public boolean isInterpolated() {
        // True only when the sample is snapped and rpm, coolant and acceleration are all exactly
        // 0, while speed, altitude and position play no part. For example, a snapped sample with
        // rpm 0, coolant 0 and acceleration 0.01 gives false.
        return snapped &&
                rpm == 0 &&
                coolant == 0 &&
                acceleration == 0;
    }

    /**
     * Reads the same field as isSmooth(), so the two always agree.
     */
    public boolean getIsSmooth() {
            return isSmooth;
    }

    /**
     * Has the same effect as setSmooth.
     */
    public void setIsSmooth(boolean isSmooth) {
            this.isSmooth = isSmooth;
    }

    public boolean getSnapped() {
        return snapped;
    }

    /**
     * This overload accepts null and clears the id, which the primitive overload cannot do.
     */
    public void setId(Long id) {
        this.id = id;
    }
}
