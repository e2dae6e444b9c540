/*
 * A pair of strings that can only be read, through getFirst and getSecond.
 */
package com.torberel.sc.avacar.holders;

public class TextPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
