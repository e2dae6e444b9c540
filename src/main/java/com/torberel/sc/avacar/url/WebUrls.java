/*
 * Gives local asset addresses for bundled HTML pages. The lazily created singleton chooses an
 * asset subfolder per ApiUrls.environment once, when it is built, and the page getters append a
 * file name to that base.
 */
package com.torberel.sc.avacar.url;

import com.torberel.sc.avacar.net.config.ApiUrls;

public class WebUrls {

    private static WebUrls instance = null;
    private static String baseUrl = "";

    public static WebUrls getInstance() {
        if (null == instance) {
            synchronized (WebUrls.class) {
                if (null == instance) {
                    instance = new WebUrls();
                }
            }
        }
        return instance;
    }

    private WebUrls() {
        // An unmatched environment leaves baseUrl empty, so getChartUrl then returns just
        // avacar_chart.html.
        switch (ApiUrls.environment) {
            case "Develop":
                baseUrl = "file:///android_asset/html/dev/";
                break;
            case "Test":
                baseUrl = "file:///android_asset/html/test/";
                break;
            case "Uat":
                baseUrl = "file:///android_asset/html/uat/";
                break;
            case "Product":
                baseUrl = "file:///android_asset/html/prod/";
                break;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    //驾驶温馨建议
    public String getChartUrl() {
        return baseUrl+"avacar_chart.html";
    }

    //勋章历程
    public String getMedalUrl() {
        return baseUrl+"medal.html";
    }

}
