/*
 * Holds the identifiers of one user and the car's vin as strings set one at a time. There are no
 * getters, and each field stays null until its setter runs.
 */
package com.torberel.sc.analysis.modle.req;

/**
 * The user and car the events belong to.
 */
public class UserDTO {

    private String userId;
    private String accountId;
    private String mobile;
    private String email;
    private String guid;
    /**
     * role is free text, and no fixed set of values is checked.
     */
    private String role;
    private String vin;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
