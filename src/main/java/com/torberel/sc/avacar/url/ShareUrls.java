/*
 * Builds links to shared web pages for a parking spot, a drive route and a monthly report, plus
 * FAQ, terms and privacy pages. The lazily created singleton picks a share base address from
 * ApiUrls.environment once, in its constructor. Each page method appends a page name and a query
 * string of URL-encoded values to that base. The FAQ, terms and privacy getters instead pick their
 * address on every call.
 */
package com.torberel.sc.avacar.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.torberel.sc.avacar.net.config.ApiUrls;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.net.entity.LastParkModel;
import com.torberel.sc.avacar.net.entity.MyDriveModel;

public class ShareUrls {
    private static ShareUrls instance = null;


    /**
     * Static and set only by the constructor, so it stays empty until getInstance has run once. It
     * then keeps the environment seen at that moment.
     */
    private static String baseUrl = "";
    private static String faqUrl = "";
    private static String termsUrl = "";
    private static String privacyUrl = "";

    public static ShareUrls getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists. The
        // inner test stops a thread that waited on the lock from building a second instance.
        if (null == instance) {
            synchronized (ShareUrls.class) {
                if (null == instance) {
                    instance = new ShareUrls();
                }
            }
        }
        return instance;
    }

    private ShareUrls() {
        // An environment name outside the four cases leaves baseUrl empty, so page links then
        // start with the bare page name.
        switch (ApiUrls.environment) {
            case "Develop":
                baseUrl = "http://203.0.113.10/share/";
                break;
            case "Test":
                baseUrl = "http://test.portal.example/share/0.15.1/";
                break;
            case "Uat":
                baseUrl = "http://uat.portal.example/share/0.15.1/";
                break;
            case "Product":
                baseUrl = "https://portal.example/share/1.2.0/";
                break;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private static String enc(Object value) {
        try {
            // String.valueOf turns a null field into the text null before encoding. UTF-8 support
            // is required on every Java platform, so the fallback to raw text is not expected to
            // run.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    //寻车
    public String parkingUrl(LastParkModel lastParkModel) {
        // Field values are URL-encoded before being concatenated into the query string.
        String param = "km=" + enc(lastParkModel.km) + "&" +
                "lng=" + enc(lastParkModel.lng) + "&" + "lat=" + enc(lastParkModel.lat) + "&" + "user=" + enc(lastParkModel.user) + "&" +
                "time=" + enc(lastParkModel.time) + "&" + "date=" + enc(lastParkModel.date) + "";
        // For example, a km of 12.5 and a user of a b give km=12.5 and user=a+b in the query,
        // since URLEncoder turns spaces into plus signs.
        return baseUrl + "parking.html" + "?" + param;
    }

    //驾驶历程
    public String routeUrl(MyDriveModel myDriveModel) {
        // Seventeen fields, the token among them, are joined in this fixed order with & separators
        // and no trailing &.
        String param = "routeid=" + enc(myDriveModel.routeid) + "&" +
                "mpl=" + enc(myDriveModel.mpl) + "&" + "uid=" + enc(myDriveModel.uid) + "&" + "file=" + enc(myDriveModel.file) + "&" +
                "deviceId=" + enc(myDriveModel.deviceId) + "&" + "endDate=" + enc(myDriveModel.endDate) + "&" + "token=" + enc(myDriveModel.token) + "&" +
                "endTime=" + enc(myDriveModel.endTime) + "&" + "l=" + enc(myDriveModel.l) + "&" + "km=" + enc(myDriveModel.km) + "&" +
                "startDate=" + enc(myDriveModel.startDate) + "&" + "startTime=" + enc(myDriveModel.startTime) + "&" + "user=" + enc(myDriveModel.user) + "&" +
                "min=" + enc(myDriveModel.min) + "&" + "speedUp=" + enc(myDriveModel.speedUp) + "&" + "brake=" + enc(myDriveModel.brake) + "&" +
                "hspeed=" + enc(myDriveModel.hspeed) + "";
        return baseUrl + "index.html" + "?" + param;
    }

    //月度报告
    public String getMonthlyReportUrl() {
        // Name and token are read from SessionStore at call time, so the link holds whatever those
        // getters return at that moment.
        String param = "nickName=" + enc(SessionStore.getNickname()) + "&token=" + enc(SessionStore.getWebToken());
        return baseUrl + "monthly_report.html" + "?" + param;
    }

    public String getFaqUrl() {
        // Unlike baseUrl, this is chosen on each call. Develop gives an empty string, and an
        // unmatched name returns whatever the field last held, which is empty at first.
        switch (ApiUrls.environment) {
            case "Develop":
                faqUrl = "";
                break;
            case "Test":
                faqUrl = "http://test.portal.example/faq.html";
                break;
            case "Uat":
                faqUrl = "http://uat.portal.example/faq.html";
                break;
            case "Product":
                faqUrl = "http://portal.example/faq.html";
                break;
        }
        return faqUrl;
    }

    public String getTermsUrl() {
        switch (ApiUrls.environment) {
            case "Develop":
                termsUrl = "";
                break;
            case "Test":
                termsUrl = "http://test.portal.example/terms.html";
                break;
            case "Uat":
                termsUrl = "http://uat.portal.example/terms.html";
                break;
            case "Product":
                termsUrl = "http://portal.example/terms.html";
                break;
        }
        return termsUrl;
    }

    public String getPrivacyUrl() {
        switch (ApiUrls.environment) {
            case "Develop":
                privacyUrl = "";
                break;
            case "Test":
                privacyUrl = "http://test.portal.example/privacy.html";
                break;
            case "Uat":
                privacyUrl = "http://uat.portal.example/privacy.html";
                break;
            case "Product":
                privacyUrl = "http://portal.example/privacy.html";
                break;
        }
        return privacyUrl;
    }

}
