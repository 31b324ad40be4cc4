/*
 * Looks up Android resource IDs by name and type through Resources.getIdentifier for the current
 * package, and reads string, string-array and color values through those IDs. Lookups return 0
 * when the name is not found or the context is null. The value readers turn the resulting failure
 * into an empty string or empty array and log it. Styleable entries are found another way, by
 * reflecting over the nested classes of the package's generated R class.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public final class Resource {

    private static final String TAG = "Resource";

    private static int get(Context context, String resName, String type) {
        if (context == null) {
            Log.e(TAG, "ResUtils is failure for " + resName + " with " + type + "because context is null");
            return 0;
        }
        // getIdentifier returns 0 when the package has no resource of that name and type.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    public static int getAnim(Context context, String resName) {
        return get(context, resName, "anim");
    }

    public static int getColor(Context context, String resName) {
        return get(context, resName, "color");
    }

    public static String getColorValue(Context context, String resourcesName) {
        String colorValue;
        try {
            // An ID of 0 from a failed lookup makes getString throw, and the catch turns that into
            // an empty string.
            colorValue = context.getResources().getString(getColor(context, resourcesName));
        } catch (Exception e) {
            colorValue = "";
            Log.e(TAG, "get color value is failure: " + resourcesName);
        }
        return colorValue;
    }

    public static int getDimen(Context context, String resName) {
        return get(context, resName, "dimen");
    }

    public static int getDrawable(Context context, String resName) {
        return get(context, resName, "drawable");
    }

    public static int getId(Context context, String resName) {
        return get(context, resName, "id");
    }

    public static int getLayout(Context context, String resName) {
        return get(context, resName, "layout");
    }

    public static int getMipmap(Context context, String resName) {
        return get(context, resName, "mipmap");
    }

    private static Object getResourceId(String packageName, String resourcesName, String resourceType) {
        try {
            // Loads the class named packageName + ".R" and scans its nested classes for the one
            // whose simple name equals resourceType. It then reads the public field named
            // resourcesName, and returns null when the class, type or field is missing.
            Class<?> rClass = Class.forName(packageName + ".R");
            for (Class<?> typeClass : rClass.getClasses()) {
                if (typeClass.getSimpleName().equals(resourceType)) {
                    for (Field field : typeClass.getFields()) {
                        if (field.getName().equals(resourcesName)) {
                            // null is passed as the target because R fields are static.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int getStringArrayId(Context context, String arrayName) {
        return get(context, arrayName, "array");
    }

    public static String[] getStringArrayValue(Context context, String resourcesName) {
        String[] arrayValue;
        try {
            // A failed lookup gives ID 0, which makes getStringArray throw, so the caller gets an
            // empty array.
            arrayValue = context.getResources().getStringArray(getStringArrayId(context, resourcesName));
        } catch (Exception e) {
            arrayValue = new String[]{};
            Log.e(TAG, "get string array value is failure: " + resourcesName);
        }
        return arrayValue;
    }

    public static int getStringId(Context context, String resName) {
        return get(context, resName, "string");
    }

    public static String getStringValue(Context context, String resourcesName) {
        String stringValue;
        try {
            stringValue = context.getResources().getString(getStringId(context, resourcesName));
        } catch (Exception e) {
            stringValue = "";
            Log.e(TAG, "get string value is failure: " + resourcesName);
        }
        return stringValue;
    }

    public static String getStringValue(Context context, String resourcesName, Object... formatArgs) {
        String stringValue;
        try {
            // The format arguments are substituted into the string resource as
            // Resources.getString(int, Object...) does, so "Level %1$d" with 5 gives "Level 5".
            stringValue = formatArgs.equals("") ? context.getResources().getString(getStringId(context, resourcesName)) : context.getResources().getString(getStringId(context, resourcesName), formatArgs);
        } catch (Exception e) {
            stringValue = "";
            Log.e(TAG, "get string value is failure: " + resourcesName);
        }
        return stringValue;
    }

    public static int getStyle(Context context, String resName) {
        return get(context, resName, "style");
    }

    /**
     * Expects an int field in R.styleable, and returns 0 when it is not found. getStyleableArray
     * expects an int[] field in the same nested class.
     */
    public static int getStyleable(String packageName, String resourcesName) {
        Object id = getResourceId(packageName, resourcesName, "styleable");
        return id == null ? 0 : (Integer) id;
    }

    public static int[] getStyleableArray(String packageName, String resourcesName) {
        // Returns null when the styleable field is not found.
        return (int[]) getResourceId(packageName, resourcesName, "styleable");
    }

}
