/*
 * Holds the details of a service appointment request as plain mutable text properties: the
 * customer, the vehicle, the chosen dealer, the date and time slot, and the service wanted. Each
 * field has one getter and one setter. No method reads another field or keeps shared state, so
 * properties can be set in any order. Any field never set reads back as null.
 */
package com.torberel.sc.avacar.net.entity.req;

/**
 * 预约服务请求实体类
 */
public class ReqBookService {


    /**
     * appointDate : 2019-09-02
     * appointTime : 3
     * appointType : VS
     * customerMobile : 13800000000
     * customerName : 小明
     * dealerAddress : 示例路1号
     * dealerCode : SQB0000
     * dealerImage : http://static.example/images/dealer.jpg
     * dealerLat : 31.030339
     * dealerLon : 121.344476
     * dealerName : 示例经销商
     * dealerTel : 4000000000
     * faultDesc : 定期维护
     * mileage : 1234
     * modelCode : JHMCJ
     * modelName : 捷达
     * packageCode : FGHK
     * plateNumber : 沪A000000
     * vin : VASFCXDFX123456X
     */

    private String appointDate;
    /**
     * Every field is a String, even numeric ones such as appointTime "3", mileage "1234" and the
     * dealer coordinates.
     */
    private String appointTime;
    /**
     * The sample value in the class comment is a short code, "VS"; nothing here limits which codes
     * are accepted.
     */
    private String appointType;
    /**
     * Both customer fields are kept as entered, so formatting of the mobile number or the name
     * stays the caller's concern.
     */
    private String customerMobile;
    private String customerName;
    private String dealerAddress;
    private String dealerCode;
    private String dealerImage;
    /**
     * The coordinates are text such as "31.030339". A caller that needs numbers must parse them,
     * and a null or malformed value fails at that parse, not here.
     */
    private String dealerLat;
    private String dealerLon;
    private String dealerName;
    private String dealerTel;
    private String faultDesc;
    /**
     * Mileage is text such as "1234". It is never converted, so a non-numeric or negative value is
     * kept as it is.
     */
    private String mileage;
    private String modelCode;
    private String modelName;
    /**
     * The package code travels beside faultDesc; neither field depends on the other.
     */
    private String packageCode;
    private String plateNumber;
    /**
     * The VIN is stored as given; its length and characters are not checked.
     */
    private String vin;

    /**
     * Accessors only copy values; nothing checks format, such as the year-month-day form of
     * appointDate or the mobile number.
     */
    public String getAppointDate() {
        return appointDate;
    }

    public String getAppointTime() {
        return appointTime;
    }

    public String getAppointType() {
        return appointType;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDealerAddress() {
        return dealerAddress;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public String getDealerImage() {
        return dealerImage;
    }

    public String getDealerLat() {
        return dealerLat;
    }

    public String getDealerLon() {
        return dealerLon;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getDealerTel() {
        return dealerTel;
    }

    public String getFaultDesc() {
        return faultDesc;
    }

    public String getMileage() {
        return mileage;
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getModelName() {
        return modelName;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Each setter replaces the stored reference and accepts null, which makes the matching getter
     * return null afterwards.
     */
    public void setAppointDate(String appointDate) {
        this.appointDate = appointDate;
    }

    public void setAppointTime(String appointTime) {
        this.appointTime = appointTime;
    }

    public void setAppointType(String appointType) {
        this.appointType = appointType;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDealerAddress(String dealerAddress) {
        this.dealerAddress = dealerAddress;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public void setDealerImage(String dealerImage) {
        this.dealerImage = dealerImage;
    }

    /**
     * Latitude and longitude are set separately. A caller that updates one must also update the
     * other, or the pair may describe different places.
     */
    public void setDealerLat(String dealerLat) {
        this.dealerLat = dealerLat;
    }

    public void setDealerLon(String dealerLon) {
        this.dealerLon = dealerLon;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public void setDealerTel(String dealerTel) {
        this.dealerTel = dealerTel;
    }

    public void setFaultDesc(String faultDesc) {
        this.faultDesc = faultDesc;
    }

    /**
     * Accepts any text; no rounding, trimming or numeric check happens.
     */
    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * As with the other setters, calling this again overwrites the earlier value, and the last
     * call wins.
     */
    public void setVin(String vin) {
        this.vin = vin;
    }
}
