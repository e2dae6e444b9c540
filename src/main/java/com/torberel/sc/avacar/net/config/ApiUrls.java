package com.torberel.sc.avacar.net.config;

/**
 * 存储 Static URL
 */
public class ApiUrls {

    /**
     * Read by getBaseUrl. RetrofitClient captures the result once when its class loads, so later
     * changes do not reach the client; MyApplication sets an environment chosen in the settings
     * before that.
     */
    public static String environment = "Product";

    public static String defaultEnvironment = "Uat";

    /**
     * The system property that, when set, replaces every environment's address, e.g.
     * http://127.0.0.1:18080/ for the backend stand-in on this machine.
     */
    public static final String BASE_URL_PROPERTY = "avacar.api.base";

    /**
     * Names not listed fall through to the default address. defaultEnvironment is not consulted
     * here.
     */
    public static String getBaseUrl(){

        String override = System.getProperty(BASE_URL_PROPERTY);
        if (override != null && !override.isEmpty()) {
            return override.endsWith("/") ? override : override + "/";
        }

        String baseUrl = "";

        switch (environment){
            case "Product":

                //生产环境
                baseUrl = "https://api.carservice.example/";
                break;

            case "Uat":

                //UAT环境
                baseUrl = "https://uat-api.carservice.example/";
                break;

            case "Test":

                //测试环境
                baseUrl = "https://test-api.carservice.example/";
                break;

            case "Develop":

                //研发环境
                baseUrl = "http://apigateway-v1.dev.carservice.example/";
                break;

            default:

                // 测试机
                baseUrl = "http://203.0.113.10/";
        }

        return baseUrl;
    }
}
