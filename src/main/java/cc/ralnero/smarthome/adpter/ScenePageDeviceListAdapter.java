/*
 * Feeds an expandable list in which each group is a device category and each child is a device
 * chosen for a scene. The user edits that device's target state in the row before the scene is
 * kept. The category list and the category-to-devices map are the caller's own objects. The remove
 * button edits both in place and then calls notifyDataSetChanged, so every position lookup rereads
 * them. Child rows are inflated anew on each call, with the layout picked by category. Their
 * controls write straight into the DeviceItem objects: fade-in and brightness for dimmable lights,
 * an on/off toggle for the rest, and an extra seek bar for windows.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.List;
import java.util.Map;

public class ScenePageDeviceListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private List<DevCategory> category;
    /**
     * Every entry in category must have a list here, because getChild and getChildrenCount look it
     * up with no null check; the remove handler keeps the two in step by dropping a category from
     * both once its list is empty.
     */
    private Map<DevCategory, List<DeviceItem>> colletion;


    public ScenePageDeviceListAdapter(Activity context, List<DevCategory> category, Map<DevCategory, List<DeviceItem>> colletion) {
        this.context = context;
        this.colletion = colletion;
        this.category = category;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Turns the group position into a category, then reads the child from that category's list
        // in the map.
        return (Object) colletion.get(category.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is just the index within its group, so it shifts when an earlier device in
        // the same group is removed.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final DeviceItem dev = (DeviceItem) getChild(groupPosition, childPosition);
        LayoutInflater inflater = this.context.getLayoutInflater();
        final DevCategory devCate = (DevCategory) getGroup(groupPosition);
        // The convertView passed in is always replaced, so a row is never reused and listeners
        // from an earlier binding cannot act on this device; any category not listed falls back to
        // the socket layout.
        switch (devCate) {
            case DIMMABLE_LIGHT:
                convertView = inflater.inflate(R.layout.scene_config_dev_list_child_item_dimmable_light, null);
                break;
            case LIGHT:
                convertView = inflater.inflate(R.layout.scene_config_dev_list_child_item_light, null);
                break;
            case SOCKET:
                convertView = inflater.inflate(R.layout.scene_config_dev_list_child_item_socket, null);
                break;
            case CURTAIN:
                convertView = inflater.inflate(R.layout.scene_config_dev_list_child_item_curtain, null);
                break;
            case WINDOW:
                convertView = inflater.inflate(R.layout.scene_config_dev_list_child_item_windows, null);
                break;
            default:
                convertView = inflater.inflate(R.layout.scene_config_dev_list_child_item_socket, null);
        }
        // Each of the five layouts must contain deviceIcon, deviceTitle, deviceId, area and
        // removeButton, because these are looked up for every category.
        ImageView deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
        deviceIcon.setImageResource(dev.getIcon());

        TextView devName = (TextView) convertView.findViewById(R.id.deviceTitle);
        devName.setText(dev.getName());

        TextView devId = (TextView) convertView.findViewById(R.id.deviceId);
        devId.setText("设备编号:" + dev.getId());

        TextView area = (TextView) convertView.findViewById(R.id.area);
        area.setText("所在区域:" + dev.getAreaName());

        Button removeBtn = (Button) convertView.findViewById(R.id.removeButton);
        removeBtn.setOnClickListener(new View.OnClickListener() {//移除
            @Override
            public void onClick(View v) {
                SoundAndVibrateUtils.soundAndVibrate(context);
                // Removes the device by equality from the live list in the map; once that list is
                // empty the category leaves both the map and the group list, so the group vanishes
                // instead of showing with no children.
                List<DeviceItem> list = colletion.get(devCate);
                list.remove(dev);
                if (list.isEmpty()) {
                    colletion.remove(devCate);
                    category.remove(devCate);
                }
                // Makes the list ask again for group and child counts, which now reflect the
                // removal.
                notifyDataSetChanged();
            }
        });
        // A DIMMABLE_LIGHT row assumes the item is a DimmableLightItem; the cast throws for any
        // other DeviceItem subtype.
        if (devCate == DevCategory.DIMMABLE_LIGHT) {
            final DimmableLightItem dimmableLightItem = (DimmableLightItem) dev;
            CheckBox fadingInCheckBox = (CheckBox) convertView.findViewById(R.id.fadingInCheckBox);
            // The saved state is applied before the listener is attached, so filling the row
            // neither plays the feedback sound nor writes the value back.
            fadingInCheckBox.setChecked(dimmableLightItem.isFadingIn());
            fadingInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    dimmableLightItem.setFadingIn(isChecked);
                }
            });

            final IndicatorSeekBar brightnessSeekBar = (IndicatorSeekBar) convertView.findViewById(R.id.brightnessSeekBar);
            // Only onStopTrackingTouch writes brightness, so the item takes the value where the
            // finger lifts, not each value passed while dragging.
            brightnessSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    LogHelper.i("", "onProgressChanged");
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    dimmableLightItem.setBrightness(seekBar.getProgress());
                    LogHelper.i("", "onStopTrackingTouch:getProgress" + seekBar.getProgress());
                }
            });
            // Shows the brightness already stored on the item.
            brightnessSeekBar.setProgress(dimmableLightItem.getBrightness());

            ImageButton brightnessMinButton = (ImageButton) convertView.findViewById(R.id.brightnessMinButton);
            brightnessMinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    // The min and max buttons move the bar and write the item's brightness.
                    brightnessSeekBar.setProgress(0);
                    dimmableLightItem.setBrightness(0);
                }
            });

            ImageButton brightnessMaxButton = (ImageButton) convertView.findViewById(R.id.brightnessMaxButton);
            brightnessMaxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    // Reads the progress back after moving to the maximum, so the stored
                    // brightness equals whatever maximum the bar is set up with.
                    brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
                    dimmableLightItem.setBrightness(brightnessSeekBar.getProgress());
                }
            });

        } else {
            final ToggleButton togBtn = (ToggleButton) convertView.findViewById(R.id.togButton);

            // The action is read once, when the row is bound; only ON shows the toggle as checked,
            // and OFF or any other value shows it unchecked.
            final CliPtlActionBit act = dev.getAction();

            if (act == CliPtlActionBit.ON) {
                togBtn.setChecked(true);
            } else {
                togBtn.setChecked(false);
            }


            // Attached after the initial setChecked, so binding the row does not rewrite the
            // action; from then on each flip stores ON or OFF on the device.
            togBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    if (isChecked) {
                        dev.setAction(CliPtlActionBit.ON);
                    } else {
                        dev.setAction(CliPtlActionBit.OFF);
                    }
                }
            });

            // Window rows reuse the brightnessSeekBar id as a position bar on top of the on/off
            // toggle.
            if (devCate == DevCategory.WINDOW) {
                final WindowsItem windowsItem = (WindowsItem) dev;
                final IndicatorSeekBar brightnessSeekBar = (IndicatorSeekBar) convertView.findViewById(R.id.brightnessSeekBar);
                // The starting position comes from the action read above, while a release writes
                // to the window item's own brightness.
                brightnessSeekBar.setProgress(act.getBrightness());
                brightnessSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        LogHelper.i("", "onProgressChanged");
                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        windowsItem.setBrightness(seekBar.getProgress());
                        // Releasing at 0 unchecks the toggle and any other value checks it, which
                        // runs the toggle listener and sets the action to OFF or ON; for example,
                        // a release at 40 with the toggle already on changes nothing, since the
                        // check state does not change.
                        if (seekBar.getProgress() == 0) {
                            togBtn.setChecked(false);
                        } else {
                            togBtn.setChecked(true);
                        }
                    }
                });


            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return colletion.get(category.get(groupPosition)).size();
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
        // The group id is the enum ordinal, so a category keeps its id when groups before it are
        // removed.
        return category.get(groupPosition).ordinal();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DevCategory devCate = (DevCategory) getGroup(groupPosition);
        // Group headers are recycled when a view is passed in, unlike child rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.device_selection_list_group_item,
                    null);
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
        return true;
    }
}
