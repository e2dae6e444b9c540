/*
 * Models the JSON reply of a paged trip query for Gson. Besides the result flag, code and message,
 * data is an object that holds paging counters and a list of trip entries. Gson walks from the
 * top-level object into DataBean and then into each ListBean, writing fields directly by
 * reflection. JSON keys must therefore equal the field names, and a field with only a getter is
 * still filled. Keys missing from the reply leave object fields null and int fields 0. The main
 * method parses a sample whose data object has only a list.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

public class RespQueryTripsPages extends BaseResp {

    /**
     * data : {"total":86,"pageNum":1,"list":[{"id":"1510913264436","startTime":"1510913280000","endTime":"1510913283000","mileage":"0.0","endLon":"121.182945","endLat":"31.287211","avgFuel":"3.0","allFuel":"0.01","startLon":"121.182945","startLat":"31.287211"},{"id":"1510913010894","startTime":"1510913023000","endTime":"1510913026000","mileage":"0.0","endLon":"121.182945","endLat":"31.287211","avgFuel":"3.0","allFuel":"0.01","startLon":"121.182945","startLat":"31.287211"}],"pages":9}
     * result : SUCCESS
     * resultCode : 10000
     * resultMessage : result
     */

    private String result;
    private String resultCode;
    private String resultMessage;
    /**
     * A single object rather than a list. A reply that sends data as an array makes Gson throw
     * JsonSyntaxException.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds the paging counters and the current list of trips. The ints default to 0 when their
     * keys are absent, and a real zero looks the same. The main sample sends no total, pageNum or
     * pages, so all three read back as 0.
     */
    public static class DataBean {
        /**
         * total : 86
         * pageNum : 1
         * list : [{"id":"1510913264436","startTime":"1510913280000","endTime":"1510913283000","mileage":"0.0","endLon":"121.182945","endLat":"31.287211","avgFuel":"3.0","allFuel":"0.01","startLon":"121.182945","startLat":"31.287211"},{"id":"1510913010894","startTime":"1510913023000","endTime":"1510913026000","mileage":"0.0","endLon":"121.182945","endLat":"31.287211","avgFuel":"3.0","allFuel":"0.01","startLon":"121.182945","startLat":"31.287211"}]
         * pages : 9
         */


        private int total;
        /**
         * Values must be JSON integers within int range. A fraction such as 1.5, or a count above
         * 2147483647, makes parsing throw instead of truncating.
         */
        private int pageNum;
        private int pages;
        /**
         * Null if the key is missing. The list need not hold every trip counted by total: the
         * class comment's sample has total 86 but two list entries.
         */
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

    }

    /**
     * A trip entry, nested directly in the outer class rather than in DataBean. Being static, Gson
     * creates it without an enclosing instance. It has the same string fields as the unpaged trip
     * model plus three more.
     */
    public static class ListBean {
        /**
         * id : 1510913264436
         * startTime : 1510913280000
         * endTime : 1510913283000
         * mileage : 0.0
         * endLon : 121.182945
         * endLat : 31.287211
         * avgFuel : 3.0
         * allFuel : 0.01
         * startLon : 121.182945
         * startLat : 31.287211
         */

        private String id;
        private String startTime;
        private String endTime;
        /**
         * mileage arrives as a decimal string such as 0.0. Double.parseDouble gives 0.0, while
         * Integer.parseInt would throw.
         */
        private String mileage;
        private String endLon;
        private String endLat;
        private String avgFuel;
        /**
         * allFuel can be below one, such as 0.01 in the class comment sample, so an integer
         * conversion would either drop it to 0 or fail.
         */
        private String allFuel;
        private String startLon;
        private String startLat;
        /**
         * These three fields have getters but no setters, and Gson still fills them from matching
         * keys. Neither sample sends them, so their getters return null.
         */
        private String urgentSpeedUp;
        private String urgentBrake;
        private String maxSpeed;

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

        public String getUrgentSpeedUp() {
            return urgentSpeedUp;
        }

        public String getUrgentBrake() {
            return urgentBrake;
        }

        public String getMaxSpeed() {
            return maxSpeed;
        }

    }

    /**
     * Parses a hard-coded reply and prints its data object. The date format affects only
     * Date-typed fields and none are declared, and serializeNulls applies only to writing, so
     * neither changes this parse.
     */
    public static void main(String[] args) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create();
        String str = "{\n" +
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
                "  ]},\n" +
                "  \"result\": \"SUCCESS\",\n" +
                "  \"resultCode\": \"10000\",\n" +
                "  \"resultMessage\": \"result\"\n" +
                "}";
        // Gson builds four ListBean entries. total, pageNum and pages stay 0 and the three extra
        // trip fields stay null, because the sample lacks those keys.
        RespQueryTripsPages respQueryTrips = gson.fromJson(str, RespQueryTripsPages.class);
        // DataBean has no toString, so this prints a class name and hash code, not the list.
        System.out.println("respQueryTrips: " + respQueryTrips.getData());
    }
}
