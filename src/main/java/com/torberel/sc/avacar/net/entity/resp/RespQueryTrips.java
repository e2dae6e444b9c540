/*
 * Models the JSON reply of a trip query so Gson can turn it into objects. The top level carries a
 * result flag, a result code, a message and a data array, and each array element becomes one
 * DataBean describing a single trip. Gson fills the fields directly by reflection, so each JSON
 * key must match a field name exactly, and the setters play no part in parsing. Callers read the
 * list through getData and then parse the string values they need. The main method parses a fixed
 * four-trip sample to show the mapping.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

public class RespQueryTrips extends BaseResp {

    /**
     * data : [{"id":"1511075453390","startTime":"1511075458000","endTime":"1511075889000","mileage":"0.0","endLon":"121.182882","endLat":"31.282987","avgFuel":"10.0","allFuel":"5.0","startLon":"121.182882","startLat":"31.282987"},{"id":"1511112230689","startTime":"1511112244000","endTime":"1511112309000","mileage":"0.0","endLon":"121.183476","endLat":"31.282585","avgFuel":"10.0","allFuel":"5.0","startLon":"121.183476","startLat":"31.282585"},{"id":"1511108202496","startTime":"1511108339000","endTime":"1511108351000","mileage":"0.0","endLon":"121.183481","endLat":"31.282584","avgFuel":"10.0","allFuel":"5.0","startLon":"121.183481","startLat":"31.282584"},{"id":"1511079969728","startTime":"1511079974000","endTime":"1511079992000","mileage":"0.0","endLon":"121.183483","endLat":"31.282586","avgFuel":"10.0","allFuel":"5.0","startLon":"121.183483","startLat":"31.282586"}]
     * result : SUCCESS
     * resultCode : 10000
     * resultMessage : result
     */

    private String result;
    /**
     * Kept as a String, so a code such as 10000 is compared as text. A reply without this key
     * leaves it null rather than zero.
     */
    private String resultCode;
    private String resultMessage;
    /**
     * Null when the reply has no data key or sends data as null, and empty when the array is
     * empty, so callers should check for null before iterating. Element order follows the JSON
     * array; the sample's ids are not sorted.
     */
    private List<DataBean> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One trip entry. Being static, it needs no enclosing RespQueryTrips instance when Gson
     * creates it. Every value, including times, distances, fuel figures and coordinates, stays the
     * exact String sent, so callers parse it themselves: Double.parseDouble on the first sample's
     * endLat gives 31.282987.
     */
    public static class DataBean {
        /**
         * id : 1511075453390
         * startTime : 1511075458000
         * endTime : 1511075889000
         * mileage : 0.0
         * endLon : 121.182882
         * endLat : 31.282987
         * avgFuel : 10.0
         * allFuel : 5.0
         * startLon : 121.182882
         * startLat : 31.282987
         */

        private String id;
        /**
         * startTime and endTime are numeric strings, so a difference needs Long.parseLong first.
         * For the first sample, 1511075889000 minus 1511075458000 gives 431000.
         */
        private String startTime;
        private String endTime;
        private String mileage;
        private String endLon;
        private String endLat;
        /**
         * avgFuel and allFuel arrive as decimal strings such as 10.0 and 5.0, so they need a
         * floating-point parser; Integer.parseInt would throw on the decimal point.
         */
        private String avgFuel;
        private String allFuel;
        private String startLon;
        private String startLat;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getMileage() {
            return mileage;
        }

        public void setMileage(String mileage) {
            this.mileage = mileage;
        }

        public String getEndLon() {
            return endLon;
        }

        public void setEndLon(String endLon) {
            this.endLon = endLon;
        }

        public String getEndLat() {
            return endLat;
        }

        public void setEndLat(String endLat) {
            this.endLat = endLat;
        }

        public String getAvgFuel() {
            return avgFuel;
        }

        public void setAvgFuel(String avgFuel) {
            this.avgFuel = avgFuel;
        }

        public String getAllFuel() {
            return allFuel;
        }

        public void setAllFuel(String allFuel) {
            this.allFuel = allFuel;
        }

        public String getStartLon() {
            return startLon;
        }

        public void setStartLon(String startLon) {
            this.startLon = startLon;
        }

        public String getStartLat() {
            return startLat;
        }

        public void setStartLat(String startLat) {
            this.startLat = startLat;
        }
    }

    /**
     * Parses a hard-coded reply and prints the data list. The date format applies only to
     * Date-typed fields and none are declared, so every value keeps its raw string form;
     * serializeNulls affects only writing JSON, not fromJson.
     */
    public static void main(String[] args){
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create();
        String str = "{\n" +
                "  \"data\": [\n" +
                "    {\n" +
                "      \"id\": \"1511075453390\",\n" +
                "      \"startTime\": \"1511075458000\",\n" +
                "      \"endTime\": \"1511075889000\",\n" +
                "      \"mileage\": \"0.0\",\n" +
                "      \"endLon\": \"121.182882\",\n" +
                "      \"endLat\": \"31.282987\",\n" +
                "      \"avgFuel\": \"10.0\",\n" +
                "      \"allFuel\": \"5.0\",\n" +
                "      \"startLon\": \"121.182882\",\n" +
                "      \"startLat\": \"31.282987\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": \"1511112230689\",\n" +
                "      \"startTime\": \"1511112244000\",\n" +
                "      \"endTime\": \"1511112309000\",\n" +
                "      \"mileage\": \"0.0\",\n" +
                "      \"endLon\": \"121.183476\",\n" +
                "      \"endLat\": \"31.282585\",\n" +
                "      \"avgFuel\": \"10.0\",\n" +
                "      \"allFuel\": \"5.0\",\n" +
                "      \"startLon\": \"121.183476\",\n" +
                "      \"startLat\": \"31.282585\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": \"1511108202496\",\n" +
                "      \"startTime\": \"1511108339000\",\n" +
                "      \"endTime\": \"1511108351000\",\n" +
                "      \"mileage\": \"0.0\",\n" +
                "      \"endLon\": \"121.183481\",\n" +
                "      \"endLat\": \"31.282584\",\n" +
                "      \"avgFuel\": \"10.0\",\n" +
                "      \"allFuel\": \"5.0\",\n" +
                "      \"startLon\": \"121.183481\",\n" +
                "      \"startLat\": \"31.282584\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": \"1511079969728\",\n" +
                "      \"startTime\": \"1511079974000\",\n" +
                "      \"endTime\": \"1511079992000\",\n" +
                "      \"mileage\": \"0.0\",\n" +
                "      \"endLon\": \"121.183483\",\n" +
                "      \"endLat\": \"31.282586\",\n" +
                "      \"avgFuel\": \"10.0\",\n" +
                "      \"allFuel\": \"5.0\",\n" +
                "      \"startLon\": \"121.183483\",\n" +
                "      \"startLat\": \"31.282586\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"result\": \"SUCCESS\",\n" +
                "  \"resultCode\": \"10000\",\n" +
                "  \"resultMessage\": \"result\"\n" +
                "}";
        // fromJson throws JsonSyntaxException on malformed JSON. Here the four array elements
        // become four DataBean objects.
        RespQueryTrips respQueryTrips = gson.fromJson(str, RespQueryTrips.class);
        // DataBean has no toString, so each element prints as its class name and hash code rather
        // than its fields.
        System.out.println("respQueryTrips: " + respQueryTrips.getData());
    }
}
