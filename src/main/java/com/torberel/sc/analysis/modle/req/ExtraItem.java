/*
 * A single code and value pair. Either may be null, and nothing here checks that a code appears
 * only once.
 */
package com.torberel.sc.analysis.modle.req;

/**
 * One extra value of an event.
 */
public class ExtraItem {

    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
