/*
 * Extracts one query parameter's value from a URL string, returning "" when the URL, the name or
 * the query is missing, or when the parameter isn't found.
 */
package com.torberel.sc.avacar.util;

public class UrlParamUtils {

    /**
     * check url or param is empty
     *
     * @param str
     * @return
     */
    private static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * get url param
     *
     * @param url
     * @param paramName
     * @return
     */
    public static String getUrlParam(String url, String paramName) {
        String resultValue = "";
        if (isEmpty(url) || isEmpty(paramName) || !url.contains("?")) {
            return resultValue;
        }
        // All spaces are removed, and only the text between the first and second '?' is searched.
        // Nothing is decoded and no '#' fragment is stripped, so in "p?id=5#top" id is "5#top".
        url = url.replace(" ", "");
        String[] sp = url.split("\\?");
        if (sp.length > 1) {
            String paramStr = sp[1];
            if (isEmpty(paramStr)) return resultValue;
            String[] params = paramStr.split("&");
            for (String params_tmp : params) {
                if (params_tmp.contains("=")) {
                    String[] findParam = params_tmp.split("=");
                    // The first match wins, and a value holding '=' is cut there, so "t=a=b" gives
                    // "a"; "t=" has no value and is skipped.
                    if (findParam.length > 1 && paramName.equals(findParam[0])) {
                        resultValue = findParam[1];
                        break;
                    }
                }
            }
            resultValue = resultValue.trim();
        }
        return resultValue;
    }
}
