/*
 * Pairs an item with its index and the list size in public, mutable fields. position stays -1 when
 * the no-argument constructor is used.
 */
package com.dalrevex.sdk.bean;

/**
 * A list item handed to a click callback with its place in the list.
 */
public class ItemData<T> {
    public T data;
    public int position = -1;
    public int size;

    public ItemData() {
    }

    public ItemData(T data, int position, int size) {
        this.data = data;
        this.position = position;
        this.size = size;
    }
}
