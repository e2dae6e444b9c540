package com.torberel.sc.avacar.event;

/**
 * A choice made for the older booking page on another screen: its type ("maintain" for a
 * package name, "bookTime" for a time) and the chosen value.
 */
public class MessageEvent {

    private final String type;
    private final String value;

    public MessageEvent(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
