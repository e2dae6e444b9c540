/*
 * Holds four text values (dealer name, VIN number, plate number and car model) that can be filled
 * by the four-argument constructor or one at a time through setters. They are read back through
 * getters and printed by toString. Because it implements Serializable with default serialization,
 * renaming or retyping a field changes its serialized form.
 */
package com.torberel.sc.avacar.net.entity;

import java.io.Serializable;

public class BookMsgEntity implements Serializable {


    private String dealerName;
    private String vinNum;
    private String plateNum;
    private String carModel;

    public BookMsgEntity() {
    }

    public BookMsgEntity(String dealerName, String vinNum, String plateNum, String carModel) {
        this.dealerName = dealerName;
        this.vinNum = vinNum;
        this.plateNum = plateNum;
        this.carModel = carModel;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public void setVinNum(String vinNum) {
        this.vinNum = vinNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getVinNum() {
        return vinNum;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getCarModel() {
        return carModel;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, and a null field is printed as the text null, for
        // example dealerName='null'.
        return "BookMsgEntity{" +
                "dealerName='" + dealerName + '\'' +
                ", vinNum='" + vinNum + '\'' +
                ", plateNum='" + plateNum + '\'' +
                ", carModel='" + carModel + '\'' +
                '}';
    }
}
