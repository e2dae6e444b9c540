/*
 * Holds a list of appointment records plus result, resultCode and resultMessage strings, on top of
 * what BaseResp supplies. The outer object and each DataBean are plain holders: setters store
 * values as given and getters return them unchanged, with no checks or conversions.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

public class RespBookList extends BaseResp {

    private String result;
    private String resultCode;
    private String resultMessage;
    /**
     * Null until setData is called, so callers walking the list must handle null as well as an
     * empty list. The list reference is stored and returned as is, not copied.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public static class DataBean {

        private int appointStatus;
        /**
         * A long rather than an int, so values wider than 32 bits fit; no unit or format is fixed
         * here.
         */
        private long appointTime;
        private int appointType;
        private String dealerName;
        private String orderNo;
        /**
         * Read through isCancelSwitch; when unset it is false.
         */
        private boolean cancelSwitch;

        public int getAppointStatus() {
            return appointStatus;
        }

        public long getAppointTime() {
            return appointTime;
        }

        public int getAppointType() {
            return appointType;
        }

        public String getDealerName() {
            return dealerName;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public boolean isCancelSwitch() {
            return cancelSwitch;
        }

        public void setAppointStatus(int appointStatus) {
            this.appointStatus = appointStatus;
        }

        public void setAppointTime(long appointTime) {
            this.appointTime = appointTime;
        }

        public void setAppointType(int appointType) {
            this.appointType = appointType;
        }

        public void setCancelSwitch(boolean cancelSwitch) {
            this.cancelSwitch = cancelSwitch;
        }

        public void setDealerName(String dealerName) {
            this.dealerName = dealerName;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }
    }
}
