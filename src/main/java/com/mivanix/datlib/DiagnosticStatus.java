/*
 * Fixed set of dongle diagnostic states, each pairing a numeric code with a display text; the
 * codes run from 1 to 11 with no gaps.
 */
package com.mivanix.datlib;

/**
 * Enum describing the diagnostic status of the connected Dongle
 * (error reason or current connection state).
 */
public enum DiagnosticStatus {
    DEVICEISBUSY( 1, "DeviceIsBusy"),
    CONFIGURATIONVERIFYINPROGRESS (2, "ConfigurationVerifyInProgress"),
    CONFIGUREDANDNOTCONNECTED (3, "ConfiguredAndNotConnected"),
    NOTCONFIGUREDANDEOBDCOMMUNICATION (4, "NotConfiguredAndEOBDcommunication"),
    CONFIGUREDANDCONNECTED (5, "ConfiguredAndConnected"),
    NOTCONFIGUREDANDNOTCONNECTED (6, "NotConfiguredAndNotConnected"),
    ERRORCORRUPTEDDEVICE (7, "ErrorCorruptedDevice"),
    ERRORMEMORYPROBLEM (8, "ErrorMemoryProblem"),
    UNKNOWNERRORREASON (9, "UNKNOWNERRORREASON"),
    CONNECTIONRESET (10, "ConnectionReset"),
    PROTOBUFDECODEERROR (11,"PROTOBUFDECODEERROR");
    
    private String description;
    private int code;
    
    /**
     * Code and description are fixed per constant and never change after construction.
     */
    DiagnosticStatus(int code, String description){
        this.description = description;
        this.code = code;
    }
    
    public String getDescription(){
        return description;
    }
    
    /**
     * Use getCode rather than ordinal() for the status number, since ordinal starts at 0;
     * DEVICEISBUSY has ordinal 0 but code 1.
     */
    public int getCode() {
        return code;
    }
}
