/*
 * Lists the ports a sensor supports, each with a check box. A box's state is written straight back
 * to its SupportedPort object, so the caller reads the selection from its own list afterwards.
 * Every row is inflated fresh, and the list is held by reference rather than copied.
 */
package cc.ralnero.smarthome.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.protocol.withgateway.SwOptExistenceSensorAction;

import java.util.List;

public class ThresholdPortListAdapter extends BaseAdapter {
    private static final String TAG = ThresholdPortListAdapter.class.getSimpleName();
    private Context context;
    private List<SwOptExistenceSensorAction.SupportedPort> supportedPorts;

    public ThresholdPortListAdapter(Context context,
                               List<SwOptExistenceSensorAction.SupportedPort> supportedPorts) {
        this.context = context;
        this.supportedPorts = supportedPorts;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final SwOptExistenceSensorAction.SupportedPort rowItem = (SwOptExistenceSensorAction.SupportedPort) getItem(position);
        // Inflates against the parent without attaching, so the row gets the parent's layout
        // params.
        View rowView = mInflater.inflate(R.layout.threshold_port_selection_list_item, parent, false);
        TextView title = (TextView) rowView.findViewById(R.id.textView);
        // The label is the port's toString text.
        title.setText(rowItem.toString());
        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);
        // The listener is set before setChecked, so the first setChecked writes the port's own
        // value back to it and leaves it unchanged.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                rowItem.setChecked(isChecked);
            }
        });
        checkBox.setChecked(rowItem.isChecked());

        return rowView;
    }

    private static class ViewHolder {
        CheckBox checkBox;
        TextView title;
    }

    @Override
    public int getCount() {
        return supportedPorts.size();
    }

    @Override
    public Object getItem(int position) {
        return supportedPorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first equal entry, which is the position itself unless an
        // earlier entry is equal.
        return supportedPorts.indexOf(getItem(position));
    }

}
