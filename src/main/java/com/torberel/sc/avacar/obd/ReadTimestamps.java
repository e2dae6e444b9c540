/*
 * Shares two mutable static timestamps, both 0 until some caller assigns them.
 */
package com.torberel.sc.avacar.obd;

public class ReadTimestamps {
    public static long firstTimestamp = 0;
    public static long lastTimestamp = 0;
}
