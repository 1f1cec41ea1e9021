/*
 * Builds an editable form for a list of ports by inflating one port_config_item row per PortItem
 * and appending it to a LinearLayout. It does not recycle views: each row is built once in the
 * constructor. Each row's three value TextViews are kept in viewMap, keyed by the port. Clicks on
 * the name, area and device rows are handed to the registered listener together with that port.
 * After the caller changes a port, notifyDataSetChanged copies the port's current fields back into
 * its row. The enable toggle writes the port's disabled flag and shows or hides its editable rows.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.PortItem;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 端口配置适配器
 */
public class PortListAdapter {
    private static final String TAG = PortListAdapter.class.getSimpleName();

    private Activity context;
    private List<PortItem> portItems;
    private OnPortPropertySelectionListener listener;
    /**
     * Lookup is by PortItem through HashMap, so it relies on PortItem's equals and hashCode; if
     * two ports compare equal, the later row's holder replaces the earlier one and only that row
     * gets refreshed.
     */
    private Map<PortItem, ViewHolder> viewMap;

    public PortListAdapter(final Activity context, LinearLayout portListView, List<PortItem> portItems) {
        this.context = context;
        this.portItems = portItems;
        viewMap = new HashMap<>();
        for (final PortItem port : this.portItems) {
            View itemView = context.getLayoutInflater().inflate(R.layout.port_config_item, portListView, false);

            TextView portTitleTextView = (TextView) itemView.findViewById(R.id.portNumTextView);
            TextView portNameTextView = (TextView) itemView.findViewById(R.id.portNameTextView);
            TextView portAreaTextView = (TextView) itemView.findViewById(R.id.portAreaTextView);
            TextView deviceIdTextView = (TextView) itemView.findViewById(R.id.deviceNumTextView);

            final View areaSelectionView = itemView.findViewById(R.id.portAreaRow);
            final View deviceIdSelectionRef = itemView.findViewById(R.id.deviceNumRow);
            final View portNameRowRef = itemView.findViewById(R.id.portNameRow);

            ToggleButton enablePortCheckbox = (ToggleButton) itemView.findViewById(R.id.enablePortCheckbox);
            // The handler is attached before setChecked below, so when the initial setChecked
            // changes the button's state it runs through this handler as well.
            enablePortCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The toggle shows "enabled", so the stored flag is its inverse. Unchecking
                    // hides the area, device and name rows with GONE, so they take no space.
                    port.setDisabled(!isChecked);
                    int visibility = isChecked ? View.VISIBLE : View.GONE;
                    areaSelectionView.setVisibility(visibility);
                    deviceIdSelectionRef.setVisibility(visibility);
                    portNameRowRef.setVisibility(visibility);
                    // During construction this port has no holder in viewMap yet, so the refresh
                    // skips it until the final call at the end of the constructor.
                    notifyDataSetChanged();
                }
            });
            enablePortCheckbox.setChecked(!port.isDisabled());
            View portNameRow = itemView.findViewById(R.id.portNameRow);
            portNameRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that come before setListener is called are silently ignored.
                    if (listener != null) {
                        listener.onPortNameInput(port);
                    }
                }
            });

            View portAreaRow = itemView.findViewById(R.id.portAreaRow);
            portAreaRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPortAreaSelection(port);
                    }
                    LogHelper.i(TAG, "" + port.getId());
                }
            });

            View deviceNumRow = itemView.findViewById(R.id.deviceNumRow);
            deviceNumRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPortDeviceIdSelection(port);
                    }
                }
            });

            // Port id 2 gives the title "端口2"; this title is set only here and is never refreshed.
            portTitleTextView.setText("端口" + port.getId());

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.portNameTextView = portNameTextView;
            viewHolder.portAreaTextView = portAreaTextView;
            viewHolder.deviceIdTextView = deviceIdTextView;

            // Rows are appended in the same order as portItems.
            portListView.addView(itemView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            viewMap.put(port, viewHolder);
        }

        // Fills in the name, area and device text once every row and holder exists.
        notifyDataSetChanged();
    }

    public void setListener(OnPortPropertySelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Rewrites the three value fields of every port that has a holder, and shows a placeholder
     * when a value is unset.
     */
    public void notifyDataSetChanged() {
        for (PortItem port : portItems) {
            ViewHolder viewHolder = viewMap.get(port);
            // A null holder means the port was not in the list given to the constructor, so it has
            // no row.
            if (viewHolder != null) {
                String portName = port.getName();
                if (portName != null) {
                    viewHolder.portNameTextView.setText(portName);
                } else {
                    viewHolder.portNameTextView.setText("请点击填写");
                }
                // A room id that Area cannot resolve yields null, and the row then shows the
                // "please select" placeholder.
                String areaName = Area.queryAreaName(port.getRoomId());
                if (areaName != null) {
                    viewHolder.portAreaTextView.setText(areaName);
                } else {
                    viewHolder.portAreaTextView.setText("请点击选择");
                }
                // -1 marks an unassigned device; any other id is shown as plain digits, for
                // example 7 becomes "7".
                if (port.getDeviceId() != -1) {
                    viewHolder.deviceIdTextView.setText(Integer.toString(port.getDeviceId()));
                } else {
                    viewHolder.deviceIdTextView.setText("请点击选择");
                }
            }
        }
    }

    public interface OnPortPropertySelectionListener {

        void onPortNameInput(PortItem port);

        /**
         * The listener will listen to the click event on the area selection row in the list view.
         */
        void onPortAreaSelection(PortItem port);

        /**
         * The listener will listen to the click event on the device id selection row in the list view.
         */
        void onPortDeviceIdSelection(PortItem port);
    }

    public static class ViewHolder {
        TextView portNameTextView;
        TextView portAreaTextView;
        TextView deviceIdTextView;
    }
}
