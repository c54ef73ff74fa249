/*
 * Adapter for an expandable list built from Group objects, each holding a list of children. Group
 * rows inflate list_group and show the group's name, and child rows inflate list_item and show the
 * child's name; both reuse convertView when it is given. Counts and lookups read the caller's list
 * directly, so positions must be within its current contents.
 */
package library.expandable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import java.util.ArrayList;

public class ExpandListAdapter extends BaseExpandableListAdapter {
	private ArrayList<Group> groups;
	private LayoutInflater layoutInflater;

	public ExpandListAdapter(Context context, ArrayList<Group> groups) {
		this.groups = groups;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is unique only within its group: child 0 of every group gets id 0.
		return childPosition;
	}

	/**
	 * False matches the position-based ids, which shift when the lists change.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_group, null);
		}
		// Looked up on every bind, since no holder is kept; a recycled view simply has its text
		// overwritten.
		TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_group);
		tvGroup.setText(groups.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item, null);
		}
		TextView tvChild = (TextView) convertView.findViewById(R.id.tv_child);
		tvChild.setText(groups.get(groupPosition).getItems().get(childPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so child clicks reach their listeners.
		return true;
	}
}
