/*
 * Adapts a map of JunkGroup entries, keyed by group position, to an expandable list. Group and
 * child counts come from the map and each group's children, while every group and child view
 * inflates the same item_null layout and binds no data. Ids are all zero and marked unstable.
 */
package com.bribebex.batterylife.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.entity.JunkGroup;

import java.util.HashMap;
import java.util.Objects;

public class UninstallAdapter extends BaseExpandableListAdapter {

    /**
     * Keys must run from 0 to size - 1, because the group count is the map size and positions are
     * used as keys; a missing key makes requireNonNull throw.
     */
    private HashMap<Integer, JunkGroup> mJunkGroups;
    private Activity mainActivity;

    public UninstallAdapter(HashMap<Integer, JunkGroup> mJunkGroups, Activity mainActivity) {
        this.mJunkGroups = mJunkGroups;
        this.mainActivity = mainActivity;
    }


    @Override
    public int getGroupCount() {
        return mJunkGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null reports zero children.
        if (Objects.requireNonNull(mJunkGroups.get(groupPosition)).mChildren != null)
            return Objects.requireNonNull(mJunkGroups.get(groupPosition)).mChildren.size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mJunkGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check on the children here, since getChildrenCount reports zero for such a
        // group.
        return Objects.requireNonNull(mJunkGroups.get(groupPosition)).mChildren.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0, and hasStableIds returns false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on each call, with no parent, and convertView is not reused.
        return LayoutInflater.from(mainActivity).inflate(R.layout.item_null,null);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return LayoutInflater.from(mainActivity).inflate(R.layout.item_null,null);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
