package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.model.DevCategory;

import java.util.List;
import java.util.Map;

/**
 * DeviceComplexSelectionListAdapter's groups, with one child layout for every category and the
 * row's checkbox showing the item's chosen flag.
 */
public class DeviceSelectionListAdapter extends DeviceComplexSelectionListAdapter {

    private Activity context;

    public DeviceSelectionListAdapter(Activity context, List<DevCategory> category,
                                      Map<DevCategory, List<DeviceItem>> collection) {
        super(context, category, collection);
        this.context = context;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        DeviceItem dev = (DeviceItem) getChild(groupPosition, childPosition);

        convertView = context.getLayoutInflater().inflate(R.layout.device_selection_list_child_item, null);

        ImageView deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
        deviceIcon.setImageResource(dev.getIcon());

        TextView item = (TextView) convertView.findViewById(R.id.deviceTitle);
        item.setText(dev.getName());

        CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox);
        cb.setChecked(dev.isChosen());

        return convertView;
    }
}
