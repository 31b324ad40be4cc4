/*
 * A holder with one public field. Its default of 0 means that no update is needed.
 */
package com.dalrevex.sdk.bean;

/**
 * Answer of the update check: 1 offers an update, 2 forces it, anything else needs none.
 */
public class UnionVersion {
    public int updateType;
}
