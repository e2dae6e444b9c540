/*
 * Holds one fault-code record as a mutable bean: a numeric code and level, plus three text fields
 * that explain the level, the name and the description. Instances are filled either through the
 * all-argument constructor or through the no-argument constructor followed by setters. Gson, whose
 * annotation marks the id field, builds instances through the no-argument constructor and sets
 * fields directly.
 */
package com.torberel.sc.avacar.table.greendao.model;

import com.google.gson.annotations.SerializedName;

/**
 * 故障DC详情表
 */

public class FaultCode {
    //注解代表的是该成员在json中的名字
    @SerializedName(value = "id")
    private Long id;
    /**
     * statusCode and statusLevel are primitive ints, so a bean built with the no-argument
     * constructor holds 0 for both until they are set, while id and the three strings stay null.
     */
    private int statusCode;
    private int statusLevel;
    private String statusLevelExplain;
    private String statusNameExplain;
    private String statusDescExplain;

    /**
     * Takes every field in declaration order, and a null id is stored as it is.
     */
    public FaultCode(Long id, int statusCode, int statusLevel, String statusLevelExplain, String statusNameExplain, String statusDescExplain) {
        this.id = id;
        this.statusCode = statusCode;
        this.statusLevel = statusLevel;
        this.statusLevelExplain = statusLevelExplain;
        this.statusNameExplain = statusNameExplain;
        this.statusDescExplain = statusDescExplain;
    }

    public FaultCode() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusLevel() {
        return statusLevel;
    }

    public void setStatusLevel(int statusLevel) {
        this.statusLevel = statusLevel;
    }

    public String getStatusLevelExplain() {
        return statusLevelExplain;
    }

    public void setStatusLevelExplain(String statusLevelExplain) {
        this.statusLevelExplain = statusLevelExplain;
    }

    public String getStatusNameExplain() {
        return statusNameExplain;
    }

    public void setStatusNameExplain(String statusNameExplain) {
        this.statusNameExplain = statusNameExplain;
    }

    public String getStatusDescExplain() {
        return statusDescExplain;
    }

    public void setStatusDescExplain(String statusDescExplain) {
        this.statusDescExplain = statusDescExplain;
    }
}
