package com.mivanix.datlib;

import android.util.Log;

public class DatLog {

    /**
     * Defaults to 0, below Log.VERBOSE, so every message passes until setLevel is called.
     */
    static int level;
    
    /** sets the level for log messages. Log messages with less priority will be discarded.
     * @see android.util.Log 
     */
    public static void setLevel(int level) {
        DatLog.level = level;
    }
    
    static void log(int level, String tag, String msg) {
        // Levels compare as android.util.Log priorities. setLevel(Log.WARN) drops debug and info
        // messages.
        if(level >= DatLog.level) {
            Log.println(level, tag, msg);
        }
    }
    
    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }
    
    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }
    
    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }
}
