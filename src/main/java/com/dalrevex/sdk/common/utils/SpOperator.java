/*
 * Stores and reads typed values in two private SharedPreferences files, so that callers can read
 * from a fallback file they never write to. Every read checks the primary file with contains and
 * falls back to the second file only when the key is missing there. Every setter writes to the
 * primary file only, while clear and remove act on both files. init must run first, and isInValid
 * reports whether it has.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps two preference files: a primary one named after the package plus fileName, and a fixed
 * fallback named after the package plus "goat_game_pref". Reads try the primary first. Writes only
 * ever reach the primary.
 */
public class SpOperator {

    /**
     * These defaults are used by the one-argument readers. The numeric ones are -1, so a stored -1
     * looks the same as a missing key.
     */
    private static final double DEFAULT_DOUBLE_VALUE = -1;

    private static final int DEFAULT_INT_VALUE = -1;

    private static final long DEFAULT_LONG_VALUE = -1;

    private static final float DEFAULT_FLOAT_VALUE = -1;

    private static final boolean DEFAULT_BOOLEAN_VALUE = false;

    private static final String DEFAULT_STRING_VALUE = "";

    /**
     * Primary file, which holds every write. It stays null until init, and that null is what
     * isInValid checks.
     */
    private SharedPreferences mSharedPreferences;

    private SharedPreferences mSharedPreferencesFix;


    /**
     * Empties both files, so later reads return defaults whichever file used to hold a key.
     */
    public void clear() {
        this.mSharedPreferences.edit().clear().apply();
        this.mSharedPreferencesFix.edit().clear().apply();
    }

    /**
     * Looks only in the primary file, so a key held just by the fallback file gives false. Every
     * reader uses this to pick which file to ask.
     */
    public boolean contains(final String key) {
        return this.mSharedPreferences.contains(key);
    }

    /**
     * Must be called before any other method, or the fields are null and the first access throws
     * NullPointerException. No separator is added to the name: package "com.example.app" with
     * fileName "_cfg" opens "com.example.app_cfg".
     */
    public void init(Context context, String fileName) {
        mSharedPreferences = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + fileName, Context.MODE_PRIVATE);
        mSharedPreferencesFix = context.getApplicationContext()
                .getSharedPreferences(context.getPackageName() + "goat_game_pref", Context.MODE_PRIVATE);
    }


    public boolean isInValid() {
        return mSharedPreferences == null;
    }

    /**
     * If the primary file lacks the key, the fallback file is asked with the same default, so a
     * key missing from both gives false.
     */
    public boolean readBoolean(final String key) {

        if (contains(key)) {
            return this.mSharedPreferences.getBoolean(key, DEFAULT_BOOLEAN_VALUE);
        }

        return this.mSharedPreferencesFix.getBoolean(key, DEFAULT_BOOLEAN_VALUE);
    }

    public boolean readBoolean(final String key, boolean defaultValue) {
        if (contains(key)) {
            return this.mSharedPreferences.getBoolean(key, defaultValue);
        }
        return this.mSharedPreferencesFix.getBoolean(key, defaultValue);
    }

    /**
     * A double is kept as the raw bits of a long. Presence is checked in the primary file only, so
     * a key held just by the fallback file returns -1 here, even though readLong would find it.
     */
    public double readDouble(final String key) {
        return contains(key) ? Double.longBitsToDouble(readLong(key)) : DEFAULT_DOUBLE_VALUE;
    }

    public double readDouble(final String key, double defaultDouble) {
        return contains(key) ? Double.longBitsToDouble(readLong(key)) : defaultDouble;
    }

    public float readFloat(final String key) {
        if (contains(key)) {
            return this.mSharedPreferences.getFloat(key, DEFAULT_FLOAT_VALUE);
        }
        return this.mSharedPreferencesFix.getFloat(key, DEFAULT_FLOAT_VALUE);
    }

    public float readFloat(final String key, float defaultValue) {
        if (contains(key)) {
            return this.mSharedPreferences.getFloat(key, defaultValue);
        }
        return this.mSharedPreferencesFix.getFloat(key, defaultValue);
    }

    public int readInt(final String key) {
        if (contains(key)) {
            return this.mSharedPreferences.getInt(key, DEFAULT_INT_VALUE);
        }
        return this.mSharedPreferencesFix.getInt(key, DEFAULT_INT_VALUE);
    }

    public int readInt(final String key, int defaultValue) {

        if (contains(key)) {
            return this.mSharedPreferences.getInt(key, defaultValue);
        }

        return this.mSharedPreferencesFix.getInt(key, defaultValue);
    }

    public long readLong(final String key) {
        if (contains(key)) {
            return this.mSharedPreferences.getLong(key, DEFAULT_LONG_VALUE);
        }
        return this.mSharedPreferencesFix.getLong(key, DEFAULT_LONG_VALUE);
    }

    public long readLong(final String key, long defaultValue) {
        if (contains(key)) {
            return this.mSharedPreferences.getLong(key, defaultValue);
        }
        return this.mSharedPreferencesFix.getLong(key, defaultValue);
    }

    /**
     * Delegates with "" as the default, so a missing string comes back empty rather than null.
     */
    public String readString(final String key) {
        return readString(key, DEFAULT_STRING_VALUE);
    }

    public String readString(final String key, String defaultValue) {

        if (contains(key)) {
            return this.mSharedPreferences.getString(key, defaultValue);
        }

        return this.mSharedPreferencesFix.getString(key, defaultValue);

    }

    /**
     * Removes the key from the primary file only when it is present there, and always removes it
     * from the fallback file.
     */
    public void remove(final String key) {
        if (contains(key)) {
            this.mSharedPreferences.edit().remove(key).apply();
        }
        this.mSharedPreferencesFix.edit().remove(key).apply();
    }

    public void writeBoolean(String key, boolean value) {
        this.mSharedPreferences.edit().putBoolean(key, value).apply();
    }


    public void writeFloat(String key, float value) {
        this.mSharedPreferences.edit().putFloat(key, value).apply();
    }

    /**
     * Uses commit, which writes synchronously and returns whether the write succeeded. The other
     * writers use apply and return without a result.
     */
    public boolean writeForResult(String key, int value) {
        return this.mSharedPreferences.edit().putInt(key, value).commit();
    }

    public boolean writeForResult(String key, String value) {
        return this.mSharedPreferences.edit().putString(key, value).commit();
    }

    public void writeInt(String key, int value) {
        this.mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void writeLong(String key, long value) {
        this.mSharedPreferences.edit().putLong(key, value).apply();
    }

    public void writeString(String key, String value) {
        this.mSharedPreferences.edit().putString(key, value).apply();
    }
}
