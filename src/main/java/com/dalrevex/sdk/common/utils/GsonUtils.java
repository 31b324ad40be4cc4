/*
 * Shared Gson setup plus conversions between JSON, typed objects and maps. All methods use the one
 * GSON instance, so numbers inside untyped values come back as Long or Double. The parse methods
 * return null for empty or invalid input, while string2Map lets a parse error propagate.
 */
package com.dalrevex.sdk.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class GsonUtils {

    /**
     * LONG_OR_DOUBLE reads a number with no declared type as Long when it is integral and as
     * Double otherwise, so 3 becomes 3L and 3.5 stays 3.5; NaN and Infinity are written instead of
     * rejected.
     */
    public static final Gson GSON = new GsonBuilder()
            .setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeSpecialFloatingPointValues()
            .create();

    private GsonUtils() {
    }

    /**
     * Reads every declared field, static ones included, from the object's class up to but
     * excluding Object, storing nulls as empty strings. The TreeMap sorts keys by name, and a
     * superclass field with the same name as a subclass field overwrites it because it is visited
     * later. On a reflection error the fields read so far are returned.
     */
    public static Map<String, Object> class2Map(Object obj) {
        Class<?> clazz = obj.getClass();
        Map<String, Object> map = new TreeMap<>();
        try {
            while (clazz != Object.class) {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    if (field.get(obj) == null) {
                        map.put(field.getName(), "");
                    } else {
                        map.put(field.getName(), field.get(obj));
                    }
                }
                clazz = clazz.getSuperclass();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> object2Map(Object obj) {
        if (obj == null) {
            return Collections.emptyMap();
        }
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GSON.fromJson(GSON.toJson(obj), type);
    }

    public static <T> T parse(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, classOfT);
        } catch (Exception e) {
            Log.e("GsonUtils--", e.getLocalizedMessage());
        }
        return null;
    }

    public static <T> T parse(String json, Type typeOf) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, typeOf);
        } catch (Exception e) {
            Log.e("GsonUtils-", e.getLocalizedMessage());
        }
        return null;
    }

    public static Map<String, String> string2Map(String json) {
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyMap();
        }
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
