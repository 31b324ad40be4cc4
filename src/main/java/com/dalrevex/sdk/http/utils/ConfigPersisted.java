/*
 * Keeps the gap in seconds between the server clock and the device clock, learned by persisted
 * from any reply that maps onto ReqTime, and getTrueTimestamp adds that gap to device time so
 * later stamps follow the server.
 */
package com.dalrevex.sdk.http.utils;

import com.google.gson.Gson;
import com.dalrevex.sdk.http.bean.ReqTime;

public class ConfigPersisted {

    private static long diffTimestamp = 0;

    public static String getTrueTimestamp() {
        long timestamp = System.currentTimeMillis() / 1000;
        return "" + (timestamp + diffTimestamp);
    }

    public static <T> void persisted(T data) {
        if(data == null)
            return;
        Gson gson = new Gson();
        String json = gson.toJson(data);
        try {
            ReqTime reqTime = gson.fromJson(json, ReqTime.class);
            if(reqTime != null) {
                long timestamp = System.currentTimeMillis() / 1000;
                // Example: the reply says 1000 and the device reads 990, so the gap is 10 and
                // later stamps are device time plus 10.
                diffTimestamp = reqTime.getTimestamp() - timestamp;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
