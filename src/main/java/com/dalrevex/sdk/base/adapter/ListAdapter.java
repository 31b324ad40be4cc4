/*
 * Adapter that is itself a List, with every List method forwarding to one private ArrayList. Only
 * setData tells the adapter to redraw; add, remove, set and clear change the items silently, so a
 * caller using them must notify the adapter afterwards or the list on screen goes stale.
 */
package com.dalrevex.sdk.base.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A BaseAdapter whose items live in an ArrayList.
 */
public abstract class ListAdapter<T> extends BaseAdapter<T> {
    private final List<T> items = new ArrayList<>();

    public ListAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces every item and redraws the list.
     */
    public void setData(List<T> data) {
        // Copies the caller's elements, so later changes to the caller's list do not reach the
        // adapter; null leaves the adapter empty.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        // Returns the live list, not a copy; edits through it change the adapter's items without
        // any redraw.
        return items;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        // ArrayList iterators are fail-fast: changing the items during iteration, other than
        // through the iterator, throws ConcurrentModificationException.
        return items.iterator();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @NonNull
    @Override
    public <E> E[] toArray(@NonNull E[] a) {
        return items.toArray(a);
    }

    @Override
    public boolean add(T t) {
        return items.add(t);
    }

    @Override
    public boolean remove(Object o) {
        return items.remove(o);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        return items.containsAll(c);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> c) {
        return items.addAll(c);
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> c) {
        // Throws IndexOutOfBoundsException when index is below 0 or above size().
        return items.addAll(index, c);
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        return items.removeAll(c);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        return items.retainAll(c);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public T set(int index, T element) {
        return items.set(index, element);
    }

    @Override
    public void add(int index, T element) {
        items.add(index, element);
    }

    @Override
    public T remove(int index) {
        return items.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator() {
        return items.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator(int index) {
        return items.listIterator(index);
    }

    @NonNull
    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        // A view backed by the items: writes through it change the adapter, and a structural
        // change to the items afterwards invalidates it.
        return items.subList(fromIndex, toIndex);
    }
}
