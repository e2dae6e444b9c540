/*
 * Holds a list of package records plus result, resultCode and resultMessage strings, extending
 * BaseResp. Each DataBean carries a package's code, name, title, duration, open flag and a list of
 * description lines. All values are stored and returned as given, with no checks.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

/**
 * 说明：查询套餐成功后返回实体类
 **/

public class RespBookPackage extends BaseResp {

    private String result;
    private String resultCode;
    private String resultMessage;
    /**
     * Null until setData runs. The setter keeps the caller's list reference, so edits to that list
     * show through getData.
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

        /**
         * The field is named isOpen but its accessors are isOpen() and setOpen(), so code working
         * through accessors sees a property called open; when unset it is false.
         */
        private boolean isOpen;
        private String packageCode;
        /**
         * A primitive int, so an unset duration reads 0; no unit is fixed here.
         */
        private int packageDuration;
        private String packageName;
        private String packageTitle;
        /**
         * Description entries in list order; null when absent, and returned by reference rather
         * than copied.
         */
        private List<String> packageDesc;

        public String getPackageCode() {
            return packageCode;
        }

        public List<String> getPackageDesc() {
            return packageDesc;
        }

        public int getPackageDuration() {
            return packageDuration;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPackageTitle() {
            return packageTitle;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }

        public void setPackageCode(String packageCode) {
            this.packageCode = packageCode;
        }

        public void setPackageDesc(List<String> packageDesc) {
            this.packageDesc = packageDesc;
        }

        public void setPackageDuration(int packageDuration) {
            this.packageDuration = packageDuration;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setPackageTitle(String packageTitle) {
            this.packageTitle = packageTitle;
        }
    }
}
