/*
 * A two-level expandable list. The groups are DevCategory values in the order of the category
 * list. The children of each group are the DeviceItem list mapped to that category. Every listed
 * category needs an entry in the map, because child lookups and counts call get on it without a
 * check. Group views are reused when one is passed in. Child views are inflated fresh for each
 * call, and AIR uses its own layout.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.model.DevCategory;

import java.util.List;
import java.util.Map;

public class DeviceComplexSelectionListAdapter extends BaseExpandableListAdapter {

	private Map<DevCategory, List<DeviceItem>> collection;

	private List<DevCategory> category;

	private Activity context;

	public DeviceComplexSelectionListAdapter(Activity context, List<DevCategory> category,
			Map<DevCategory, List<DeviceItem>> collection) {
		this.context = context;
		this.collection = collection;
		this.category = category;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A category with no entry in the map makes get return null, and the chained get then
		// throws NullPointerException.
		return collection.get(category.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child and group ids are simply their positions.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		DevCategory devCategory = (DevCategory) getGroup(groupPosition);
		DeviceItem dev = (DeviceItem) getChild(groupPosition, childPosition);

		LayoutInflater inflater = context.getLayoutInflater();

		// The given convertView is ignored for the listed categories, so each child gets a new
		// view. A category outside these cases keeps whatever convertView was passed in. Both
		// layouts must contain deviceIcon and deviceTitle.
		switch (devCategory) {
		case DIMMABLE_LIGHT:
			convertView = inflater.inflate(R.layout.device_selection_list_child_item, null);
			break;
		case LIGHT:
			convertView = inflater.inflate(R.layout.device_selection_list_child_item, null);
			break;
		case AIR:
			convertView = inflater.inflate(R.layout.device_selection_list_child_item_air, null);
			break;
		case VEN:
			convertView = inflater.inflate(R.layout.device_selection_list_child_item, null);
			break;
		case WINDOW:
			convertView = inflater.inflate(R.layout.device_selection_list_child_item, null);
			break;
		case MUSIC:
			convertView = inflater.inflate(R.layout.device_selection_list_child_item, null);
			break;
		default:
			break;
		}

		ImageView deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
		// getIcon is used as a drawable resource id.
		deviceIcon.setImageResource(dev.getIcon());

		TextView item = (TextView) convertView.findViewById(R.id.deviceTitle);
		item.setText(dev.getName());

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same map lookup as getChild, so the same missing-category rule applies.
		return collection.get(category.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return category.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return category.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DevCategory devCate = (DevCategory) getGroup(groupPosition);

		// A group view is inflated only when no recycled one is given. The title is reset on every
		// call.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.device_selection_list_group_item, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.deviceCategory);
		item.setText(devCate.getName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so child click callbacks fire for each device.
		return true;
	}
}
