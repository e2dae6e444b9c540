/*
 * Maps the response to a fault-code query: status strings at the top, and one wrapper holding a
 * version number and a list of status entries, each pairing a code with explanatory texts and a
 * numeric level. Readers reach an entry through getData().getData(), and either level can be null,
 * so both need a check. All types are plain holders whose setters can be called in any order.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

/**
 * data is a single wrapper whose list is also named data, so the nesting is data.data. Its result,
 * code and message are strings.
 */
public class RespQueryFaultCode extends BaseResp {

    /**
     * Null when absent, and getData().getData() then throws NullPointerException before the list
     * is reached.
     */
    private DataBeanX data;
    /**
     * Kept as strings, so codes compare with equals, and an unset value is null.
     */
    private String result;
    private String resultCode;
    private String resultMessage;

    public DataBeanX getData() {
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

    public void setData(DataBeanX data) {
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

    /**
     * Carries a version next to the list. It reads 0 when absent.
     */
    public static class DataBeanX {

        private int version;
        /**
         * Null when absent.
         */
        private List<DataBean> data;

        public int getVersion() {
            return version;
        }

        /**
         * Returns the stored list itself, so edits through it change this response.
         */
        public List<DataBean> getData() {
            return data;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * Keeps the caller's list, not a copy.
         */
        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One status entry. statusLevel is numeric, while statusLevelExplain holds text in a
         * separate field, and nothing here keeps the two in step.
         */
        public static class DataBean {

            /**
             * A string code, and two entries with the same code are both kept, since the list does
             * no de-duplication.
             */
            private String statusCode;
            private String statusDescExplain;
            /**
             * Reads 0 when absent, so a real level 0 cannot be told apart from a missing one.
             */
            private int statusLevel;
            private String statusLevelExplain;
            private String statusNameExplain;

            public String getStatusCode() {
                return statusCode;
            }

            public String getStatusDescExplain() {
                return statusDescExplain;
            }

            public int getStatusLevel() {
                return statusLevel;
            }

            public String getStatusLevelExplain() {
                return statusLevelExplain;
            }

            public String getStatusNameExplain() {
                return statusNameExplain;
            }

            public void setStatusCode(String statusCode) {
                this.statusCode = statusCode;
            }

            public void setStatusDescExplain(String statusDescExplain) {
                this.statusDescExplain = statusDescExplain;
            }

            public void setStatusLevel(int statusLevel) {
                this.statusLevel = statusLevel;
            }

            public void setStatusLevelExplain(String statusLevelExplain) {
                this.statusLevelExplain = statusLevelExplain;
            }

            public void setStatusNameExplain(String statusNameExplain) {
                this.statusNameExplain = statusNameExplain;
            }
        }
    }
}
