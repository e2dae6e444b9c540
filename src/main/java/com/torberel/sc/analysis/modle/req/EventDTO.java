/*
 * Describes one event: the function and object it concerns, its kind, operation, result and texts,
 * its start and end times, and an array of code-value extras. Getters exist only for the function
 * id, the object type, the object id and the extras; the other fields can be set but not read back
 * through methods.
 */
package com.torberel.sc.analysis.modle.req;

/**
 * What happened: the function, the object it acted on, its result and extra values.
 */
public class EventDTO {

    private String functionId;
    /**
     * objectType, type and operation are ints, so any of them left unset reads as 0, not null.
     */
    private int objectType;
    private String objectId;
    private int type;
    private int operation;
    private String result;
    private String description;
    private String tag;
    private String language;
    /**
     * Both timestamps are longs whose unit is not fixed here, and an unset one stays 0.
     */
    private long startTimestamp;
    private long endTimestamp;
    private ExtraItem[] extra;

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public ExtraItem[] getExtra() {
        return extra;
    }

    /**
     * The array is stored by reference, so if the caller changes it afterwards, this event sees
     * the change.
     */
    public void setExtra(ExtraItem[] extra) {
        this.extra = extra;
    }
}
