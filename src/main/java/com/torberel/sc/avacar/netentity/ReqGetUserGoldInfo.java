/*
 * Builds a paged gold query: phone and goldType select the records, while pageNum and pageSize
 * pick the page. All fields are public.
 */
package com.torberel.sc.avacar.netentity;

/**
 * 我的金币请求实体类
 */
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
