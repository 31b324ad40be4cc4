/*
 * Base for expandable lists that keeps one list of groups and one flat list of children;
 * subclasses still supply the counts, the items and the views. The setters replace the lists,
 * turning null into an empty list, and the getters return the live lists, so edits made through
 * them change what the adapter shows.
 */
package com.dalrevex.sdk.ucenter.widget.adapter;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list over a group list and a child list; subclasses supply the rows and how many
 * children a group has.
 */
public abstract class ExpandableListAdapter<G, C> extends BaseExpandableListAdapter {
    private List<G> dataSourceGroup = new ArrayList<>();
    private List<C> dataSourceChild = new ArrayList<>();

    public List<G> getDataSourceGroup() {
        return dataSourceGroup;
    }

    public List<C> getDataSourceChild() {
        return dataSourceChild;
    }

    public void setDataSourceGroup(List<G> dataSourceGroup) {
        // The caller's list itself is kept, not a copy.
        this.dataSourceGroup = dataSourceGroup == null ? new ArrayList<G>() : dataSourceGroup;
    }

    public void setDataSourceChild(List<C> dataSourceChild) {
        this.dataSourceChild = dataSourceChild == null ? new ArrayList<C>() : dataSourceChild;
    }

    @Override
    public int getGroupCount() {
        return dataSourceGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so group 2, child 3 has child id 3; hasStableIds reports false
        // to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
