/*
 * Backs a two-level list where each group is an area and each child is a socket device in that
 * area. A child is found by taking the area from areaItems and using it as the key into socketMap.
 * Group rows show the area name. Child rows show the socket's icon, name, number and area, plus a
 * toggle that sends an on or off command for that socket. Both collections are held by reference,
 * and every area in areaItems needs a list in the map, or the count and child lookups fail on a
 * null list.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;

import java.util.List;
import java.util.Map;

public class SocketListAdapter extends BaseExpandableListAdapter {

    /**
     * Keyed by the same AreaItem objects that appear in areaItems; lookups rely on AreaItem's
     * equals and hashCode.
     */
    private Map<AreaItem, List<SocketItem>> socketMap;
    private List<AreaItem> areaItems;
    private Activity context;

    public SocketListAdapter(Activity context,
                             List<AreaItem> areaItems, Map<AreaItem, List<SocketItem>> socketMap) {
        this.context = context;
        this.socketMap = socketMap;
        this.areaItems = areaItems;
    }

    /**
     * Resolves the group position to an area, then the area to its socket list; for example, group
     * 1, child 2 returns the third socket of the second area.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return socketMap.get(areaItems.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final SocketItem dev = (SocketItem) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();
        convertView = inflater.inflate(R.layout.area_detail_list_child_item_light, null);
        // Captured as finals so the click handler addresses the device this row was bound to.
        final int id = dev.getId();
        final int areaId = dev.getAreaId();
        ImageView deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
        deviceIcon.setImageResource(dev.getIcon());
        TextView item = (TextView) convertView.findViewById(R.id.deviceTitle);
        item.setText(dev.getName());
        TextView devId = (TextView) convertView.findViewById(R.id.deviceId);
        devId.setText("设备编号:" + id);
        TextView area = (TextView) convertView.findViewById(R.id.area);
        area.setText("所在区域:" + dev.getAreaName());
        final ToggleButton togBtn = (ToggleButton) convertView.findViewById(R.id.togButton);
        // Starts from the on/off state stored on the item.
        togBtn.setChecked(dev.isTurnOn());
        togBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        // CompoundButton flips its checked state before it calls onClick, so isChecked() here
        // already reads the state the user asked for.
        togBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any external listener is told of the tap before the command goes out.
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                CliPtlAction action;
                if (togBtn.isChecked()) {
                    action = CliPtlAction.ON;
                } else
                    action = CliPtlAction.OFF;
                // Example: tapping a socket shown as off makes the button checked, so ON is sent
                // for that socket's id and area.
                Command.ctlDevice(CliPtlDevType.SOCKET, id, areaId, action);
                // Flips the button back, so the display keeps the item's state from before the
                // tap; this also fires the checked-change listener, which does nothing.
                togBtn.toggle();
            }
        });
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        // Uses the same lookup as getChild, so a group whose area has no map entry throws here.
        return socketMap.get(areaItems.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return areaItems.get(groupPosition);
    }

    public int getGroupCount() {
        return areaItems.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        AreaItem areaItem = (AreaItem) getGroup(groupPosition);
        // Group rows reuse a recycled view when one is given and inflate only when there is none.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.device_selection_list_group_item, null);
        }
        TextView item = (TextView) convertView.findViewById(R.id.deviceCategory);
        String name = areaItem.getName();
        item.setText(name);
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Read when a toggle is tapped rather than at bind time, so it can be assigned after the list
     * is shown.
     */
    public View.OnClickListener onClickListener;
}
