/*
 * Feeds an expandable list in which each group is a device category and each child is a device
 * from the list that the map holds under that category. The category list fixes group order and
 * positions, and the map supplies each group's children, so every category in the list needs an
 * entry in the map or child lookups fail. Group rows show the category name and its device count.
 * Child rows are filled according to the device's runtime type.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.DeviceInf;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DevCategory;

import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends BaseExpandableListAdapter {

	private Activity context;
	private Map<DevCategory, List<DeviceInf>> collection;
	private List<DevCategory> category;

	public DeviceListAdapter(Activity context, List<DevCategory> category, Map<DevCategory, List<DeviceInf>> laptopCollections) {
		this.context = context;
		this.collection = laptopCollections;
		this.category = category;
	}

	/**
	 * Resolves the category at groupPosition first, then indexes that category's device list with
	 * childPosition.
	 */
	public DeviceInf getChild(int groupPosition, int childPosition) {
		return collection.get(category.get(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Inflates a fresh row on every call without reusing convertView. Types are tested in the
	 * order DimmableLightItem, DeviceItem, SwitchItem, and a device matching none keeps the
	 * layout's default texts and icon.
	 */
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View itemView = inflater.inflate(R.layout.device_list_child_item, null);
		ImageView deviceIcon = (ImageView) itemView.findViewById(R.id.deviceIcon);
		TextView title = (TextView) itemView.findViewById(R.id.deviceTitle);
		TextView devId = (TextView) itemView.findViewById(R.id.deviceId);
		TextView areaName = (TextView) itemView.findViewById(R.id.area);
		TextView tvChange = (TextView) itemView.findViewById(R.id.textViewChange);
		tvChange.setText("");


		DeviceInf obj = getChild(groupPosition, childPosition);
		// Hidden by default; only the dimmable-light branch makes this field visible again.
		devId.setVisibility(View.INVISIBLE);
		if (obj instanceof DimmableLightItem) {
			DimmableLightItem dev = (DimmableLightItem) obj;
			// The type string checked just below replaces this icon in every case: "调颜色" selects
			// the colour icon, "调色温" the colour-temperature icon, and anything else the plain
			// dimmable icon.
			deviceIcon.setImageResource(dev.getIcon());
			if ("调颜色".equals(dev.getType())) {
				deviceIcon.setImageResource(R.drawable.device_ic_dimmable_color);
			} else if ("调色温".equals(dev.getType())) {
				deviceIcon.setImageResource(R.drawable.device_ic_dimmable_wendu);
			} else {
				deviceIcon.setImageResource(R.drawable.device_ic_dimmable);
			}
			title.setText(dev.getName());
			devId.setVisibility(View.VISIBLE);
			String type = dev.getType();
			// A null or empty type falls back to the default label, so the row never shows a blank
			// type.
			if (TextUtils.isEmpty(type)) {
				type = "调光灯";
			}
			devId.setText("设备类型:" + type);
			areaName.setText("所在区域:" + dev.getAreaName());
		}
		else if (obj instanceof DeviceItem) {
			DeviceItem dev = (DeviceItem) obj;
			deviceIcon.setImageResource(dev.getIcon());
			title.setText(dev.getName());
			devId.setText("设备编号:" + dev.getId());
			areaName.setText("所在区域:" + dev.getAreaName());
		}
		else if (obj instanceof SwitchItem) {
			SwitchItem sw = (SwitchItem) obj;
			deviceIcon.setImageResource(sw.getSwitchType().getIconId());
			title.setText(sw.getName());
			devId.setText("设备编号:" + sw.getId());
			// A switch carries only a room id, so its area is looked up here, and a null lookup
			// shows "未知" instead.
			AreaItem area = Area.getAreaItem(sw.getRoomId());
			String name = (area != null ? area.getName() : "未知");
			areaName.setText("所在区域:" + name);
		}
        return itemView;
	}

	/**
	 * Uses the same category-then-list lookup as getChild, so both depend on the map having the
	 * category.
	 */
	public int getChildrenCount(int groupPosition) {
		return collection.get(category.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return category.get(groupPosition);
	}

	public int getGroupCount() {
		return category.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Reuses convertView when one is given. The amount shown is the size of this category's device
	 * list, e.g. three devices show "3".
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DevCategory devCate = (DevCategory) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.device_selection_list_group_item, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.deviceCategory);
		item.setText(devCate.getName());
		TextView amount = (TextView) convertView.findViewById(R.id.deviceAmount);
		amount.setText("" + collection.get(category.get(groupPosition)).size());
		amount.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * Ids are plain positions, so they stay stable only while the lists are not reordered.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
