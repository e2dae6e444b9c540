/*
 * Nests the settings under data: an int push flag, a list of problem questions (each with a key, a
 * text and a parent id) and a list of link values.
 */
package com.torberel.sc.avacar.net.entity.settings;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

/**
 * The user's settings (personalSetting): the push switch, the problem types and the help links.
 */
public class SettingsResp extends BaseResp {

    private SettingsData data;

    public SettingsData getData() {
        return data;
    }

    public static class SettingsData {
        /** 1 push on, 0 off. */
        private int isPushMsg;
        /**
         * Both lists stay null when the server sends none, so a caller must check them before
         * iterating.
         */
        private List<SettingQuestion> questionList;
        private List<SettingUrl> urlList;

        public int getIsPushMsg() {
            return isPushMsg;
        }

        public List<SettingQuestion> getQuestionList() {
            return questionList;
        }

        public List<SettingUrl> getUrlList() {
            return urlList;
        }
    }

    public static class SettingQuestion {
        /**
         * dictKey and parentId are the same two values that ReportProblemReq sends back when a
         * problem is reported.
         */
        private String dictKey;
        private String dictValue;
        private String parentId;

        public String getDictKey() {
            return dictKey;
        }

        public String getDictValue() {
            return dictValue;
        }

        public String getParentId() {
            return parentId;
        }
    }

    public static class SettingUrl {
        /**
         * Each link entry holds only a url text.
         */
        private String urlValue;

        public String getUrlValue() {
            return urlValue;
        }
    }
}
