/*
 * Models the hotspot-map reply: the inherited BaseResp status fields plus a data object. That
 * object holds a city count, a mileage figure, a list of per-district counts with coordinates, and
 * a list of counts per point type, each with an icon. The nested static classes mirror the nesting
 * of the JSON sample, so each list element maps to its own bean. Any object or list the reply
 * omits stays null, and int or double fields stay 0.
 */
package com.torberel.sc.avacar.netentity;



import com.torberel.sc.avacar.net.entity.BaseResp;
import java.util.List;

/**
 * 热点地图返回实体类
 */
public class HotSpotResp extends com.torberel.sc.avacar.net.entity.BaseResp {


    /**
     * data : {"cityCount":5,"districtHotspot":[{"count":103,"district":"黄浦区","districtLat":31.237852,"districtLon":121.501466},{"count":82,"district":"金山区","districtLat":30.78565,"districtLon":121.362152},{"count":66,"district":"奉贤区","districtLat":30.801017,"districtLon":121.441471},{"count":48,"district":"嘉定区","districtLat":31.367453,"districtLon":121.271224},{"count":33,"district":"虹口区","districtLat":31.268625,"districtLon":121.472409}],"mileage":2526,"otenHotspot":[{"count":48,"iconPath":"http://static.example/img/icon/icon_01_school.svg","poisType":"SCHOOL"},{"count":96,"iconPath":"http://static.example/img/icon/icon_02_police.svg","poisType":"POLICE"},{"count":0,"iconPath":"http://static.example/img/icon/icon_03_park.svg","poisType":"PARK"},{"count":25,"iconPath":"http://static.example/img/icon/icon_05_airport.svg","poisType":"AIRPORT"},{"count":2,"iconPath":"http://static.example/img/icon/icon_06_sign.svg","poisType":"SIGN"},{"count":306,"iconPath":"http://static.example/img/icon/icon_07_camera.svg","poisType":"CAMERA"}]}
     */

    private DataBean data;

    /**
     * Returns null when the reply has no data key, so check it before reading the nested lists.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so it can be created without an outer HotSpotResp instance.
     */
    public static class DataBean {
        /**
         * cityCount : 5
         * districtHotspot : [{"count":103,"district":"黄浦区","districtLat":31.237852,"districtLon":121.501466},{"count":82,"district":"金山区","districtLat":30.78565,"districtLon":121.362152},{"count":66,"district":"奉贤区","districtLat":30.801017,"districtLon":121.441471},{"count":48,"district":"嘉定区","districtLat":31.367453,"districtLon":121.271224},{"count":33,"district":"虹口区","districtLat":31.268625,"districtLon":121.472409}]
         * mileage : 2526
         * otenHotspot : [{"count":48,"iconPath":"http://static.example/img/icon/icon_01_school.svg","poisType":"SCHOOL"},{"count":96,"iconPath":"http://static.example/img/icon/icon_02_police.svg","poisType":"POLICE"},{"count":0,"iconPath":"http://static.example/img/icon/icon_03_park.svg","poisType":"PARK"},{"count":25,"iconPath":"http://static.example/img/icon/icon_05_airport.svg","poisType":"AIRPORT"},{"count":2,"iconPath":"http://static.example/img/icon/icon_06_sign.svg","poisType":"SIGN"},{"count":306,"iconPath":"http://static.example/img/icon/icon_07_camera.svg","poisType":"CAMERA"}]
         */

        private int cityCount;
        private int mileage;
        /**
         * Either list may be null rather than empty when its key is absent. Entries are kept in
         * the order they arrive; no sorting by count is applied here.
         */
        private List<DistrictHotspotBean> districtHotspot;
        private List<OtenHotspotBean> otenHotspot;

        public int getCityCount() {
            return cityCount;
        }

        public List<DistrictHotspotBean> getDistrictHotspot() {
            return districtHotspot;
        }

        public int getMileage() {
            return mileage;
        }

        public List<OtenHotspotBean> getOtenHotspot() {
            return otenHotspot;
        }

        public void setCityCount(int cityCount) {
            this.cityCount = cityCount;
        }

        public void setDistrictHotspot(List<DistrictHotspotBean> districtHotspot) {
            this.districtHotspot = districtHotspot;
        }

        public void setMileage(int mileage) {
            this.mileage = mileage;
        }

        public void setOtenHotspot(List<OtenHotspotBean> otenHotspot) {
            this.otenHotspot = otenHotspot;
        }

        /**
         * Holds one district's hotspot count with its center. Unlike DealerDataBean, the
         * coordinates here are doubles, for example 31.237852 and 121.501466.
         */
        public static class DistrictHotspotBean {
            /**
             * count : 103
             * district : 黄浦区
             * districtLat : 31.237852
             * districtLon : 121.501466
             */

            private int count;
            private String district;
            private double districtLat;
            private double districtLon;

            public int getCount() {
                return count;
            }

            public String getDistrict() {
                return district;
            }

            public double getDistrictLat() {
                return districtLat;
            }

            public double getDistrictLon() {
                return districtLon;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setDistrict(String district) {
                this.district = district;
            }

            public void setDistrictLat(double districtLat) {
                this.districtLat = districtLat;
            }

            public void setDistrictLon(double districtLon) {
                this.districtLon = districtLon;
            }
        }

        /**
         * Holds one point type's count with its icon. A count of 0, as for PARK in the sample, is
         * a valid entry and not a missing one.
         */
        public static class OtenHotspotBean {
            /**
             * count : 48
             * iconPath : http://static.example/img/icon/icon_01_school.svg
             * poisType : SCHOOL
             */

            private int count;
            /**
             * There are two icon fields, but only iconUrl has a getter, and that getter falls back
             * to iconPath.
             */
            private String iconUrl;
            private String iconPath;
            private String poisType;

            public int getCount() {
                return count;
            }

            public String getIconUrl() {
                // Prefers iconUrl and falls back to iconPath. In the sample only iconPath is set,
                // so iconUrl is null and the getter returns the iconPath value. If both are set,
                // iconUrl wins.
                return iconUrl != null ? iconUrl : iconPath;
            }

            public String getPoisType() {
                return poisType;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            /**
             * Setting iconPath changes what getIconUrl returns only while iconUrl is still null.
             */
            public void setIconPath(String iconPath) {
                this.iconPath = iconPath;
            }

            public void setPoisType(String poisType) {
                this.poisType = poisType;
            }
        }
    }
}
