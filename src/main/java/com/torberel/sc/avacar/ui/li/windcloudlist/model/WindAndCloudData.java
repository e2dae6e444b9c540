/*
 * Holds one response: an error code and description, a response code and description, the elapsed
 * time, a success flag and a data block. The data block pairs the current user's own record with
 * three leaderboard lists, ordered by score, by drive time and by mileage. The number fields are
 * boxed, so each can stay null when no value is set. Only success is a primitive, and it defaults
 * to false.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.model;

import java.util.List;

public class WindAndCloudData {

    public String errorCode;
    public String errorDesc;
    public Long elapsedMilliseconds;
    public DataBean data;
    public Integer responseCode;
    public String responseDesc;
    public boolean success;

    public static class DataBean {

        /**
         * The current user's own entry. Its fields match a list entry's fields, minus the three
         * selfRank values.
         */
        public UserBean user;
        public List<Bean> scoreBillboard;
        public List<Bean> timeBillboard;
        public List<Bean> mileageBillboard;

        public static class UserBean {

            public Integer userId;
            public String nickname;
            public String userIcon;
            public String driveDate;
            public Float totalMileage;
            public Float totalDriveTime;
            public Integer driveScore;
            public String rankMileage;
            public String rankDriveTime;
            public String rankScore;
            public Integer rgType;
            public Integer type;
            public String createTime;
        }

        /**
         * One leaderboard row. Beside the rank strings it has selfRank strings for mileage, drive
         * time and score.
         */
        public static class Bean {

            public Integer userId;
            public String nickname;
            public String userIcon;
            public String driveDate;
            public Float totalMileage;
            public Float totalDriveTime;
            public Integer driveScore;
            public String rankMileage;
            public String rankDriveTime;
            public String rankScore;
            public String selfRankMileage;
            public String selfRankDriveTime;
            public String selfRankScore;
            public Integer rgType;
            public Integer type;
            public String createTime;
        }
    }
}
