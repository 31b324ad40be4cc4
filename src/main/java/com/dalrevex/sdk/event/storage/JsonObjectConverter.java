/*
 * Lets Room store PreReportTaskEntity's JsonObject fields as TEXT columns and rebuild them on
 * read.
 */
package com.dalrevex.sdk.event.storage;

import androidx.room.TypeConverter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stores a JsonObject column as its JSON text; null stays null.
 */
public class JsonObjectConverter {

    @TypeConverter
    public String jsonToString(JsonObject json) {
        return json == null ? null : json.toString();
    }

    @TypeConverter
    public JsonObject stringToJson(String text) {
        // Text that is not a JSON object makes parsing throw, so these columns must only hold what
        // jsonToString wrote.
        return text == null ? null : JsonParser.parseString(text).getAsJsonObject();
    }
}
