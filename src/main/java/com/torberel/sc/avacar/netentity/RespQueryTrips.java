/*
 * Holds the parsed reply of a trip query. Gson reads the JSON body into this object: the top-level
 * data array becomes a list of DataBean records, and the three status strings go into their own
 * fields. Gson matches JSON keys to field names by reflection, so a key must match a field name
 * exactly, and a key with no matching field is dropped. The getters and setters only read and
 * write those fields, with nothing checked or converted, so every trip value stays a String even
 * when it looks numeric. The main method runs a fixed sample through the parser and prints the
 * result.
 */
package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * Extends BaseResp so that a value of this class can be used wherever that base type is expected.
 */
public class RespQueryTrips extends BaseResp{

    /**
     * data : [{"id":"1511075453390","startTime":"1511075458000","endTime":"1511075889000","mileage":"0.0","endLon":"121.182882","endLat":"31.282987","avgFuel":"10.0","allFuel":"5.0","startLon":"121.182882","startLat":"31.282987"},{"id":"1511112230689","startTime":"1511112244000","endTime":"1511112309000","mileage":"0.0","endLon":"121.183476","endLat":"31.282585","avgFuel":"10.0","allFuel":"5.0","startLon":"121.183476","startLat":"31.282585"},{"id":"1511108202496","startTime":"1511108339000","endTime":"1511108351000","mileage":"0.0","endLon":"121.183481","endLat":"31.282584","avgFuel":"10.0","allFuel":"5.0","startLon":"121.183481","startLat":"31.282584"},{"id":"1511079969728","startTime":"1511079974000","endTime":"1511079992000","mileage":"0.0","endLon":"121.183483","endLat":"31.282586","avgFuel":"10.0","allFuel":"5.0","startLon":"121.183483","startLat":"31.282586"}]
     * result : SUCCESS
     * resultCode : 10000
     * resultMessage : result
     */

    private List<DataBean> data;
    /**
     * The status strings come straight from the JSON keys result, resultCode and resultMessage. In
     * the sample they read SUCCESS, 10000 and result. Any key missing from the body leaves its
     * field null.
     */
    private String result;
    private String resultCode;
    private String resultMessage;

    /**
     * Standalone check of the mapping: builds a four-trip sample body, parses it and prints the
     * data list, with no network call involved.
     */
    public static void main(String[] args) {
        // Each of the four array entries carries all ten DataBean keys, and every value is quoted,
        // which is why every DataBean field can be a String.
        String raw = "{\n" +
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

        // The builder sets a date pattern and null serialization before create(). fromJson then
        // creates a RespQueryTrips, builds one DataBean for each of the four array items in order,
        // and assigns the status strings. Malformed JSON makes Gson throw a JsonSyntaxException.
        RespQueryTrips respQueryTrips = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create().fromJson(raw, RespQueryTrips.class);
        // String concatenation calls the list's toString, which writes each DataBean in turn.
        // DataBean declares no toString, so each entry appears in its default Object form rather
        // than as its values.
        System.out.println("respQueryTrips: " + respQueryTrips.getData());
    }
    /**
     * Returns the list Gson built, in the order of the body's array. It is null if the body had no
     * data key, and empty for an empty array.
     */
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

    /**
     * Stores the list reference as given, without copying it, so later changes made through the
     * caller's reference show up in getData.
     */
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

    /**
     * One trip entry of the data array. Its ten fields match the ten keys of each array item and
     * are kept as raw strings. Any arithmetic on them needs the caller to parse them first, and a
     * value that is not a number only fails at that point.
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
         * Each of these fields stays null when its key is absent from an item, because no defaults
         * are filled in.
         */
        private String startTime;
        private String endTime;
        private String mileage;
        private String endLon;
        private String endLat;
        private String avgFuel;
        private String allFuel;
        private String startLon;
        private String startLat;

        /**
         * Each getter returns its field unchanged and each setter overwrites it, with no parsing
         * or validation in either direction.
         */
        public String getId() {
            return id;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getMileage() {
            return mileage;
        }

        public String getEndLon() {
            return endLon;
        }

        public String getEndLat() {
            return endLat;
        }

        public String getAvgFuel() {
            return avgFuel;
        }

        public String getAllFuel() {
            return allFuel;
        }

        public String getStartLon() {
            return startLon;
        }

        public String getStartLat() {
            return startLat;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setMileage(String mileage) {
            this.mileage = mileage;
        }

        public void setEndLon(String endLon) {
            this.endLon = endLon;
        }

        public void setEndLat(String endLat) {
            this.endLat = endLat;
        }

        public void setAvgFuel(String avgFuel) {
            this.avgFuel = avgFuel;
        }

        public void setAllFuel(String allFuel) {
            this.allFuel = allFuel;
        }

        public void setStartLon(String startLon) {
            this.startLon = startLon;
        }

        public void setStartLat(String startLat) {
            this.startLat = startLat;
        }
    }
}
