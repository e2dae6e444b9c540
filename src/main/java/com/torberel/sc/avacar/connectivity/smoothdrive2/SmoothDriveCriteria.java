/*
 * Holds a numeric range from..to paired with an integer value, fixed once built since there are no
 * setters. The int constructor widens both bounds to doubles, and the no-argument one leaves all
 * three fields null.
 */
package com.torberel.sc.avacar.connectivity.smoothdrive2;

public class SmoothDriveCriteria {

    /**
     * Kept as boxed types, so the getters return null for an object made with the no-argument
     * constructor.
     */
    private Double from;
    private Double to;
    private Integer value;

    public SmoothDriveCriteria() {
    }

    public SmoothDriveCriteria(int from, int to, int value) {
        this.from = (double)from;
        this.to = (double)to;
        this.value = value;
    }

    public SmoothDriveCriteria(Double from, Double to, int value) {
        this.from = from;
        this.to = to;
        this.value = value;
    }

    public Double getFrom() {
        return from;
    }

    public Double getTo() {
        return to;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "SmoothDriveCriteria{" +
                "from=" + from +
                ", to=" + to +
                ", value=" + value +
                '}';
    }
}
