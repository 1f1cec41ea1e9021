package cc.ralnero.smarthome.cam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Devices as groups and their channels as children, each row showing the name.
 */
public class CamListAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final List<Device> devices;
	private final Map<Device, List<Channel>> channels;

	public CamListAdapter(Context context, List<Device> devices, Map<Device, List<Channel>> channels) {
		this.inflater = LayoutInflater.from(context);
		this.devices = devices;
		this.channels = channels;
	}

	@Override
	public int getGroupCount() {
		return devices.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Channel> list = channels.get(devices.get(groupPosition));
		return list == null ? 0 : list.size();
	}

	@Override
	public Device getGroup(int groupPosition) {
		return devices.get(groupPosition);
	}

	@Override
	public Channel getChild(int groupPosition, int childPosition) {
		return channels.get(devices.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText("    " + getChild(groupPosition, childPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
