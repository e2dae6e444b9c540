/*
 * Wraps the profile in a nested data object that holds the mobile, icon, pin and nickname, all as
 * text.
 */
package com.torberel.sc.avacar.net.entity.personal;

import com.torberel.sc.avacar.net.entity.BaseResp;

/**
 * The personal centre's profile (personalCenter).
 */
public class UserInfoResp extends BaseResp {

    private UserInfoData data;

    public UserInfoData getData() {
        return data;
    }

    public static class UserInfoData {
        private String userMobile;
        private String userIcon;
        private String pin;
        private String nickname;

        public String getUserMobile() {
            return userMobile;
        }

        /**
         * userMobile is the only field with a setter, so the number can be replaced in the held
         * object without fetching the profile again.
         */
        public void setUserMobile(String userMobile) {
            this.userMobile = userMobile;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public String getPin() {
            return pin;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
