/*
 * Groups a phone number with an int gold type and the paging values pageNum and pageSize, all
 * public and set by the constructor.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqGetUserGoldInfo {
    public String phone;
    public int goldType;
    public int pageNum;
    public int pageSize;

    public ReqGetUserGoldInfo(String phone, int goldType, int pageNum, int pageSize) {
        this.phone = phone;
        this.goldType = goldType;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
