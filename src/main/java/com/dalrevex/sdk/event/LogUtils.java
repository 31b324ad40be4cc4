/*
 * Serializes a LogValue, optionally extended with extra fields, into a one-element JSON array of
 * LogEntity that is sent as a log upload.
 */
package com.dalrevex.sdk.event;

import com.dalrevex.sdk.common.utils.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the text of a log upload: a JSON array holding one LogEntity.
 */
public class LogUtils {

    public String generateLogEntityList(String key, LogValue value) {
        // Without extra data the entity's value holds only the LogValue fields.
        return generateLogEntityList(key, value, null);
    }

    /**
     * The entity's value is the LogValue's fields plus the entries of data (data wins on equal
     * keys); create_time is in epoch seconds.
     */
    public String generateLogEntityList(String key, LogValue value, HashMap<String, Object> data) {
        // Converted to a JsonObject first so the extra entries can be merged into the same object.
        JsonObject valueJson = GsonUtils.GSON.toJsonTree(value).getAsJsonObject();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                JsonElement element = GsonUtils.GSON.toJsonTree(entry.getValue());
                // add replaces an existing member, which is why data wins over a LogValue field of
                // the same name.
                valueJson.add(entry.getKey(), element);
            }
        }
        // Milliseconds divided by 1000 and cast to int, e.g. 12345678 ms gives 12345.
        int createTime = (int) (System.currentTimeMillis() / 1000);
        return GsonUtils.toJson(Collections.singletonList(new LogEntity<>(key, createTime, valueJson)));
    }
}
