/*
 * Shared tag and sentinel defaults meaning "no value": -1 for integer and long fields, -1.1 for
 * floating ones.
 */
package com.torberel.sc.analysis.modle;

public class Constants {
    public static final String TAG = "Analysis_tag";

    public static final int INT_DEFAULT = -1;

    public static final long LONG_DEFAULT = -1;

    public static final double DOUBLE_DEFAULT = -1.1d;

    public static final float FLOAT_DEFAULT = -1.1f;
}
