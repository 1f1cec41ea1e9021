/*
 * Shows switch items grouped by device category in an expandable list, for display only. Each row
 * gives an icon from the switch's type, its name, id and area name. The category list and
 * category-to-items map come from the caller. Every listed category must have a list in the map,
 * because child lookups have no null check.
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
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DevCategory;

import java.util.List;
import java.util.Map;

public class SensorListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private List<DevCategory> category;
    private Map<DevCategory, List<SwitchItem>> collection;


    public SensorListAdapter(Activity context, List<DevCategory> category, Map<DevCategory, List<SwitchItem>> collection) {
        this.context = context;
        this.collection = collection;
        this.category = category;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the category at the group position, then the item at the child position in that
        // category's list.
        return (Object) collection.get(category.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
        // The group id is the position itself, so it moves with any change to the category list.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DevCategory devCate = (DevCategory) getGroup(groupPosition);
        // Group headers reuse a passed-in view and only reset the category text.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.device_selection_list_group_item, null);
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final SwitchItem dev = (SwitchItem) getChild(groupPosition, childPosition);

        LayoutInflater inflater = this.context.getLayoutInflater();
        // Each child row is inflated anew and the passed-in convertView is not used.
        View view = inflater.inflate(R.layout.device_list_child_item, null);


        ImageView deviceIcon = (ImageView) view.findViewById(R.id.deviceIcon);
        // The icon comes from the switch's type, not from the item.
        deviceIcon.setImageResource(dev.getSwitchType().getIconId());


        TextView item = (TextView) view.findViewById(R.id.deviceTitle);
        item.setText(dev.getName());


        TextView devId = (TextView) view.findViewById(R.id.deviceId);
        devId.setText("设备编号:" + dev.getId());

        TextView area = (TextView) view.findViewById(R.id.area);
        // The area is resolved from the item's room id; when no area is found, a fixed "unknown"
        // label is shown in its place.
        AreaItem areaItem = Area.getAreaItem(dev.getRoomId());
        String areaName;
        if (areaItem != null) {
            areaName = areaItem.getName();
        } else {
            areaName = "未知";
        }

        area.setText("所在区域:" + areaName);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
