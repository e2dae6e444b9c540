/*
 * Builds the upload body as JSON text. Single records get a trailing comma so several can be
 * joined in one string and split back apart. The final body is the Gson form of a TraceDTO whose
 * "datas" member is replaced by the parsed message text.
 */
package com.torberel.sc.analysis.modle.req;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DataHelper {
    public static final String DELIMITER = ",";

    private static final String NODE_DATAS = "datas";

    public static String getMsgBody(String json) {
        StringBuilder sb = new StringBuilder();
        // For example, {"a":1} becomes {"a":1}, so the next record can simply be appended.
        sb.append(json).append(DELIMITER);
        return sb.toString();
    }

    public static String[] getJsonArray(String msg, String delimiter) {

        if (!TextUtils.isEmpty(msg)) {
            // split takes a regular expression and drops trailing empty strings, so "x,y," gives
            // two elements, not three.
            String[] list = msg.split(delimiter);
            return list;
        } else {
            // Null or empty input gives null rather than an empty array, so callers must check for
            // it.
            return null;
        }
    }
    //服务侧上传的json格式如下
    //{
    //    "channelId": 1,
    //      "marketId": 1,
    //       "timestamp": 1472458696,
    //       "platformId": 1,
    //       "client": {
    //           ……
    //       },
    //       "device": {
    //         ……
    //      },
    //       "datas": [
    //          ……
    //        ]
    //}

    public static String getFinalJsonBody(TraceDTO traceDTO, String msgBody) {
        return getMsgBody(new Gson().toJson(traceDTO), msgBody);
    }

    public static String getMsgBody(String json, String msg) {
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
        JsonParser msgParser = new JsonParser();
        // add replaces any "datas" member Gson already wrote from the DTO, so msg, such as a JSON
        // array, takes its place; msg must parse as JSON.
        jsonObject.add(NODE_DATAS, msgParser.parse(msg));
        return jsonObject.toString();
    }
}
