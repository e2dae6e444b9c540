/*
 * Holds two ints and an optional object. The two-argument constructor leaves extra null, and the
 * three-argument one sets all three fields.
 */
package com.torberel.sc.avacar.holders;

public class IndexedPayload {

    public int first;
    public int second;
    public Object extra;

    public IndexedPayload(int first, int second) {

        this.first = first;
        this.second = second;
    }

    public IndexedPayload(int first, int second, Object extra) {

        this.first = first;
        this.second = second;
        this.extra = extra;
    }
}
