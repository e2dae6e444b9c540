/*
 * Holds the parsed reply of a paged trip query. Unlike the flat variant, the data key holds an
 * object: its list array carries the trip records, while pages, total and pageNum describe the
 * page. Gson fills the fields by matching JSON keys to field names, so the nesting runs from
 * RespQueryTripsPages to DataBean to a list of ListBean. The accessors only read and write fields,
 * and main runs a fixed sample through the parser.
 */
package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * Extends BaseResp so that a value of this class can be used wherever that base type is expected.
 */
public class RespQueryTripsPages extends BaseResp{

    /**
     * This is an object rather than a list, so the body's data key must hold a JSON object. An
     * array there makes Gson fail with a JsonSyntaxException.
     */
    private DataBean data;
    private String result;
    private String resultCode;
    private String resultMessage;

    /**
     * Standalone check of the nested mapping, using a fixed body.
     */
    public static void main(String[] args) {
        // The sample's data object holds only the list key, with the same four entries as the flat
        // variant. The pages, total and pageNum keys are absent.
        String raw = "{\n" +
                "  \"data\": {\n" +
                "  \"list\": [\n" +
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
                "  ]\n" +
                "  },\n" +
                "  \"result\": \"SUCCESS\",\n" +
                "  \"resultCode\": \"10000\",\n" +
                "  \"resultMessage\": \"result\"\n" +
                "}";

        // The three keys are absent, so the int fields of DataBean keep Java's default of 0.
        // getPages, getTotal and getPageNum therefore all return 0 here, even though the list has
        // four entries, and a caller can't tell a missing count from a real zero.
        RespQueryTripsPages respQueryTrips = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create().fromJson(raw, RespQueryTripsPages.class);
        // DataBean declares no toString, so the concatenation prints it in its default Object
        // form, and neither the page counters nor the list appear in the output.
        System.out.println("respQueryTrips: " + respQueryTrips.getData());
    }

    /**
     * Returns the page object, or null if the body had no data key.
     */
    public DataBean getData() {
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

    public void setData(DataBean data) {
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
     * One trip entry inside the page's list. Its ten string fields mirror the keys of each list
     * item, and each stays null when its key is missing.
     */
    public static class ListBean {

        private String id;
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
         * The getters and setters pass the strings through unchanged, with no parsing or checks.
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

    /**
     * Page wrapper inside data: the counters are primitives, and the trip entries sit in list.
     */
    public static class DataBean {

        /**
         * These are primitive ints, so a missing key leaves 0. A number outside int range or a
         * non-integer value makes Gson fail the whole parse.
         */
        private int pages;
        private int total;
        private int pageNum;
        /**
         * Null when the list key is absent and empty for an empty array. The entries keep the
         * array's order.
         */
        private List<ListBean> list;

        public int getPages() {
            return pages;
        }

        public int getTotal() {
            return total;
        }

        public int getPageNum() {
            return pageNum;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        /**
         * Stores the reference as given, without copying it.
         */
        public void setList(List<ListBean> list) {
            this.list = list;
        }
    }
}
