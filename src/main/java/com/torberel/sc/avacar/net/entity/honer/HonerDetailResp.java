/*
 * Adds a data object on top of BaseResp's status fields. data carries a page count and the entries
 * of the fetched page.
 */
package com.torberel.sc.avacar.net.entity.honer;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

/**
 * One page of the honour history (honor/milestone).
 */
public class HonerDetailResp extends BaseResp {

    private HonerDetailData data;

    public HonerDetailData getData() {
        return data;
    }

    public static class HonerDetailData {
        private int pages;
        /**
         * data and list stay null unless the response fills them, so a caller must check both
         * before iterating.
         */
        private List<HonerDetailEntity> list;

        public int getPages() {
            return pages;
        }

        public List<HonerDetailEntity> getList() {
            return list;
        }
    }

    /**
     * type "1" is an oil honour (remainFuel), "2" a mileage honour (mileage).
     */
    public static class HonerDetailEntity {
        private String type;
        /**
         * Only one of remainFuel and mileage matches an entry's type, and both are kept as text
         * rather than numbers.
         */
        private String remainFuel;
        private String mileage;
        private String createTime;
        /**
         * goal is an int, so a missing value reads as 0.
         */
        private int goal;

        public String getType() {
            return type;
        }

        public String getRemainFuel() {
            return remainFuel;
        }

        public String getMileage() {
            return mileage;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getGoal() {
            return goal;
        }
    }
}
