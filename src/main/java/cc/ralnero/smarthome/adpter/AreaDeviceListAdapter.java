/*
 * Supplies an expandable list whose groups are device categories and whose children are the
 * devices in each category. Group rows show the category name and device count. Each child row is
 * inflated from a layout chosen by category and wired with switches, buttons and seek bars that
 * send commands through Command. Rows for dimmable lights of the colour or colour-temperature type
 * open a brightness dialog. That dialog keeps its widgets and chosen colour in adapter fields,
 * which its listeners and setColorBack4Alpha read. mHandler spaces out the commands sent when the
 * dialog is confirmed.
 */
package cc.ralnero.smarthome.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.ralnero.smarthome.AirControlPage;
import cc.ralnero.smarthome.MusicControlPage;
import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.VenControlPage;
import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAir;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusic;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusicInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusicType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlVen;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlWindow;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlWindowInfo;
import cc.ralnero.smarthome.tool.LinearGradientUtil;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;

import com.videogo.util.Utils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import top.defaults.colorpicker.ColorPickerPopup;

/**
 * Group positions index the category list, and child positions index that category's device list
 * in the map, so both structures must agree.
 */
public class AreaDeviceListAdapter extends BaseExpandableListAdapter {

    /**
     * The activity is used for inflating rows, starting detail pages, sound and vibrate feedback,
     * and building the brightness dialog.
     */
    private Activity context;
    /**
     * Maps each category to its devices; every category in the category list must be a key here,
     * or the lookups in getChild, getChildrenCount and getGroupView fail.
     */
    private Map<DevCategory, List<DeviceItem>> colletion;
    /**
     * The order of this list is the order of the groups on screen.
     */
    private List<DevCategory> category;
    private List<View> clickViews;

    /**
     * Keeps the caller's list and map references directly rather than copying them.
     */
    public AreaDeviceListAdapter(Activity context, List<DevCategory> category,
                                 Map<DevCategory, List<DeviceItem>> childData) {
        this.context = context;
        this.colletion = childData;
        this.category = category;
        clickViews = new ArrayList<>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the category first, then indexes its device list; for example group 1, child 2
        // is the third device of the second category.
        return colletion.get(category.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    /**
     * Builds a child row on every call by inflating a fresh layout for the category, binding the
     * shared header fields, then attaching the category's own controls.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        DevCategory devCategory = (DevCategory) getGroup(groupPosition);
        final DeviceItem dev = (DeviceItem) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();
        // VEN, MUSIC and CPM reuse the plain light layout; for any category not listed, the passed
        // convertView is used unchanged.
        switch (devCategory) {
            case CURTAIN:
                convertView = inflater.inflate(R.layout.area_detail_list_child_item_curtain, null);
                break;
            case DIMMABLE_LIGHT:
                convertView = inflater.inflate(R.layout.area_detail_list_child_item_dimmable_light, null);
                break;
            case LIGHT:
                convertView = inflater.inflate(R.layout.area_detail_list_child_item_light, null);
                break;
            case SOCKET:
                convertView = inflater.inflate(R.layout.area_detail_list_child_item_socket, null);
                break;
            case AIR:
                convertView = inflater.inflate(R.layout.area_detail_list_child_item_air, null);
                break;
            case VEN:
                convertView = inflater.inflate(R.layout.area_detail_list_child_item_light, null);
                break;
            case WINDOW:
                convertView = inflater.inflate(R.layout.area_detail_list_child_item_windows, null);
                break;
            case MUSIC:
                convertView = inflater.inflate(R.layout.area_detail_list_child_item_light, null);
                break;
            case CPM:
                convertView = inflater.inflate(R.layout.area_detail_list_child_item_light, null);
                break;
        }
        // Captured as finals so the click and seek listeners below can send commands for this
        // device after getChildView returns.
        final int id = dev.getId();
        final int areaId = dev.getAreaId();

        // Every layout chosen above must contain deviceIcon, deviceTitle, deviceId, area and
        // backgroundGroup, since these lookups are not null-checked.
        ImageView deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
        deviceIcon.setImageResource(dev.getIcon());


        TextView item = (TextView) convertView.findViewById(R.id.deviceTitle);
        item.setText(dev.getName());

        TextView devId = (TextView) convertView.findViewById(R.id.deviceId);
        // For a device with id 12, this shows "设备编号:12".
        devId.setText("设备编号:" + id);

        final TextView area = (TextView) convertView.findViewById(R.id.area);
        area.setText("所在区域:" + dev.getAreaName());


        final View backgroundGroup = convertView.findViewById(R.id.backgroundGroup);
        // Clears any row click; only the dimmable, air, ven and music branches below give the row
        // background an action.
        backgroundGroup.setOnClickListener(null);

        //开关
        if (devCategory == DevCategory.LIGHT) {
            final ToggleButton togBtn = (ToggleButton) convertView.findViewById(R.id.togButton);
            togBtn.setChecked(((LightItem) dev).isTurnOn());
            togBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            // When a ToggleButton is clicked, it flips its checked state before onClick runs, so
            // isChecked here is the state the user asked for.
            togBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    CliPtlAction action;
                    if (togBtn.isChecked()) {
                        action = CliPtlAction.ON;
                    } else {
                        action = CliPtlAction.OFF;
                    }
                    // The command carries the light's type, device id, area id and the requested
                    // action.
                    Command.ctlDevice(CliPtlDevType.LIGHT, id, areaId, action);
                    // Flips the switch back, so it keeps showing the previous state; the new state
                    // appears only when the row is rebuilt from its LightItem.
                    togBtn.toggle();
                }
            });
        }

        //调光
        if (devCategory == DevCategory.DIMMABLE_LIGHT) {
            // The dimmable row links the switch, the seek bar and the min/max buttons so that each
            // one updates the others and sends a brightness value.
            final DimmableLightItem lightItem = (DimmableLightItem) dev;
            final IndicatorSeekBar brightnessSeekBar = (IndicatorSeekBar) convertView.findViewById(R.id.brightnessSeekBar);

            final ToggleButton togBtn = (ToggleButton) convertView.findViewById(R.id.togButton);
            togBtn.setChecked(lightItem.isTurnOn());
            togBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            togBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    boolean isCheck = togBtn.isChecked();
                    // Unlike the plain light, this switch is not flipped back; off sends
                    // brightness 0 and on sends 100, and the seek bar is moved to match.
                    if (!isCheck) {
                        Command.configBrightness(areaId, id, 0);
                        brightnessSeekBar.setProgress(0);
                    } else {
                        Command.configBrightness(areaId, id, 100);
                        brightnessSeekBar.setProgress(100);

                    }

                }
            });

            final View iconGroup = convertView.findViewById(R.id.iconGroup);

            // The stored brightness overrides the switch state set from isTurnOn above; for
            // example, brightness 0 unchecks the switch even if the item reports on.
            float f = (float) lightItem.getCurrentBrightness();
            brightnessSeekBar.setProgress(f);
            if (lightItem.getCurrentBrightness() == 0) {
                togBtn.setChecked(false);
            } else {
                togBtn.setChecked(true);
            }

            // Dragging only logs; the brightness is sent once, when the finger lifts.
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
                    // Sends the released position, then syncs the switch: 0 turns it off, and any
                    // other value turns it on.
                    Command.configBrightness(areaId, id, seekBar.getProgress());
                    if (seekBar.getProgress() == 0) {
                        togBtn.setChecked(false);
                    } else {
                        togBtn.setChecked(true);
                    }
                    LogHelper.i("", "onStopTrackingTouch");
                }
            });

            // Moves the bar to 0, then sends the bar's own progress, so the value sent is whatever
            // the bar accepted.
            ImageButton brightnessMinButton = (ImageButton) convertView.findViewById(R.id.brightnessMinButton);
            brightnessMinButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    brightnessSeekBar.setProgress(0);
                    Command.configBrightness(areaId, id, brightnessSeekBar.getProgress());
                }
            });

            // Uses the bar's configured maximum rather than a fixed number.
            ImageButton brightnessMaxButton = (ImageButton) convertView.findViewById(R.id.brightnessMaxButton);
            brightnessMaxButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
                    Command.configBrightness(areaId, id, brightnessSeekBar.getProgress());
                }
            });

            iconGroup.setOnClickListener(null);
            // Replaces the generic icon from the item with one chosen by the light's type string.
            if ("调颜色".equals(lightItem.getType())) {
                deviceIcon.setImageResource(R.drawable.device_ic_dimmable_color);
            } else if ("调色温".equals(lightItem.getType())) {
                deviceIcon.setImageResource(R.drawable.device_ic_dimmable_wendu);
            } else {
                deviceIcon.setImageResource(R.drawable.device_ic_dimmable);
            }
            backgroundGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the colour ("调颜色") and colour temperature ("调色温") types open the
                    // dialog; tapping a plain dimmable row does nothing.
                    if ("调颜色".equals(lightItem.getType()) || "调色温".equals(lightItem.getType())) {
                        popUpBrightnessDialog(lightItem);
                    }
                }
            });
        }

        // Curtain buttons only send commands; their highlight comes from the item's state at bind
        // time and does not change on click.
        if (devCategory == DevCategory.CURTAIN) {
            final CurtainItem curtain = (CurtainItem) dev;
            Button onButton = (Button) convertView.findViewById(R.id.onButton);
            Button offButton = (Button) convertView.findViewById(R.id.offButton);
            // ON highlights the open button, OFF highlights the close button, and any other state,
            // such as STOP, highlights neither.
            if (curtain.getState() == CliPtlAction.ON) {
                onButton.setBackgroundResource(R.drawable.button_pressed);
                offButton.setBackgroundResource(R.drawable.button_normal);
            } else if
                    (curtain.getState() == CliPtlAction.OFF) {
                onButton.setBackgroundResource(R.drawable.button_normal);
                offButton.setBackgroundResource(R.drawable.button_pressed);
            } else {
                onButton.setBackgroundResource(R.drawable.button_normal);
                offButton.setBackgroundResource(R.drawable.button_normal);
            }
            // Looks up the same views as onButton and offButton above, under new names.
            Button onBtn = (Button) convertView.findViewById(R.id.onButton);
            onBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    CliPtlAction direction = CliPtlAction.ON;
                    Command.ctlDevice(CliPtlDevType.CURTAIN, id, areaId, direction);
                }
            });
            Button stopBtn = (Button) convertView.findViewById(R.id.stopButton);
            stopBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    CliPtlAction direction = CliPtlAction.STOP;
                    Command.ctlDevice(CliPtlDevType.CURTAIN, id, areaId, direction);
                }
            });
            Button offBtn = (Button) convertView.findViewById(R.id.offButton);
            offBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    CliPtlAction direction = CliPtlAction.OFF;
                    Command.ctlDevice(CliPtlDevType.CURTAIN, id, areaId, direction);
                }
            });
        }
        //插座
        if (devCategory == DevCategory.SOCKET) {
            // Works like the light switch: the requested state is sent, then the switch is flipped
            // back to the old state.
            final ToggleButton togBtn = (ToggleButton) convertView.findViewById(R.id.togButton);
            togBtn.setChecked(((SocketItem) dev).isTurnOn());
            togBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            togBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    CliPtlAction action;
                    if (togBtn.isChecked()) {
                        action = CliPtlAction.ON;
                    } else {
                        action = CliPtlAction.OFF;
                    }
                    Command.ctlDevice(CliPtlDevType.SOCKET, id, areaId, action);
                    togBtn.toggle();
                }
            });
        }

        //空调
        if (devCategory == DevCategory.AIR) {
            // The air switch keeps its new state after the click, and the command is addressed by
            // area id only, not device id.
            final ToggleButton togBtn = (ToggleButton) convertView.findViewById(R.id.togButton);
            togBtn.setChecked(((AirItem) dev).isTurnOn());
            togBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            togBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    CliPtlAir action;
                    // Checked sends newInstance(1, 1) and unchecked sends newInstance(1, 2).
                    if (togBtn.isChecked()) {
                        action = CliPtlAir.newInstance(1, 1);
                    } else {
                        action = CliPtlAir.newInstance(1, 2);
                    }
                    Command.stateDevice4Air(CliPtlDevType.AIR, areaId, action);
                }
            });
            // Tapping the row opens the air control page for this area, passing the area id as the
            // AREA_ID extra.
            backgroundGroup.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AirControlPage.class);
                    intent.putExtra("AREA_ID", areaId);
                    context.startActivity(intent);
                }
            });
        }

        // Same pattern as the air row: area-level on/off command, switch keeps its new state, and
        // the row opens the ven page with AREA_ID.
        if (devCategory == DevCategory.VEN) {
            final ToggleButton togBtn = (ToggleButton) convertView.findViewById(R.id.togButton);
            togBtn.setChecked(((VenItem) dev).isTurnOn());
            togBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            togBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    CliPtlVen action;
                    if (togBtn.isChecked()) {
                        action = CliPtlVen.Ven_On;
                    } else {
                        action = CliPtlVen.Ven_OFF;
                    }
                    Command.stateDevice4Ven(CliPtlDevType.VEN, areaId, action);
                }
            });


            backgroundGroup.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VenControlPage.class);
                    intent.putExtra("AREA_ID", areaId);
                    context.startActivity(intent);
                }
            });
        }

        // Window rows combine open, stop and close buttons with a position seek bar; unlike
        // curtains, the buttons update their own highlights when clicked.
        if (devCategory == DevCategory.WINDOW) {
            final WindowsItem curtain = (WindowsItem) dev;
            Button onButton = (Button) convertView.findViewById(R.id.onButton);
            Button offButton = (Button) convertView.findViewById(R.id.offButton);
            Button stopButton = (Button) convertView.findViewById(R.id.stopButton);
            // The bar starts at the item's brightness value.
            IndicatorSeekBar brightnessSeekBar = convertView.findViewById(R.id.brightnessSeekBar);
            brightnessSeekBar.setProgress(curtain.getBrightness());

            // The initial highlight follows the item's state the same way as for curtains; the
            // stop button keeps its layout background here.
            if (curtain.getState() == CliPtlAction.ON) {
                onButton.setBackgroundResource(R.drawable.button_pressed);
                offButton.setBackgroundResource(R.drawable.button_normal);
            } else if (curtain.getState() == CliPtlAction.OFF) {
                onButton.setBackgroundResource(R.drawable.button_normal);
                offButton.setBackgroundResource(R.drawable.button_pressed);
            } else {
                onButton.setBackgroundResource(R.drawable.button_normal);
                offButton.setBackgroundResource(R.drawable.button_normal);
            }
            Button onBtn = (Button) convertView.findViewById(R.id.onButton);
            onBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    // Highlights this button and clears the other two before sending, so exactly
                    // one of the three appears pressed.
                    onButton.setBackgroundResource(R.drawable.button_pressed);
                    offButton.setBackgroundResource(R.drawable.button_normal);
                    stopButton.setBackgroundResource(R.drawable.button_normal);
                    // The window info carries the device id, while the command itself is addressed
                    // by area.
                    CliPtlWindowInfo action = CliPtlWindowInfo.newInstance(CliPtlWindow.Cur_On, id);
                    Command.stateDevice4Windows(CliPtlDevType.WINDOW, areaId, action);
                }
            });
            Button stopBtn = (Button) convertView.findViewById(R.id.stopButton);
            stopBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onButton.setBackgroundResource(R.drawable.button_normal);
                    offButton.setBackgroundResource(R.drawable.button_normal);
                    stopButton.setBackgroundResource(R.drawable.button_pressed);
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    CliPtlWindowInfo action = CliPtlWindowInfo.newInstance(CliPtlWindow.Cur_Stop, id);
                    Command.stateDevice4Windows(CliPtlDevType.WINDOW, areaId, action);
                }
            });
            Button offBtn = (Button) convertView.findViewById(R.id.offButton);
            offBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onButton.setBackgroundResource(R.drawable.button_normal);
                    offButton.setBackgroundResource(R.drawable.button_pressed);
                    stopButton.setBackgroundResource(R.drawable.button_normal);
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    CliPtlWindowInfo action = CliPtlWindowInfo.newInstance(CliPtlWindow.Cur_OFF, id);
                    Command.stateDevice4Windows(CliPtlDevType.WINDOW, areaId, action);
                }
            });
            // As with the dimmable bar, dragging only logs, and one command is sent when the
            // finger lifts.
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
                    // Cur_Any carries the released position, for example 40, along with the device
                    // id.
                    CliPtlWindowInfo action = CliPtlWindowInfo.newInstance(CliPtlWindow.Cur_Any, seekBar.getProgress(), id);
                    Command.stateDevice4Windows(CliPtlDevType.WINDOW, areaId, action);
                    // Syncs the highlight with the position: 0 highlights close, and any other
                    // value highlights open; the stop highlight is left as it was.
                    if (seekBar.getProgress() == 0) {
                        onButton.setBackgroundResource(R.drawable.button_normal);
                        offButton.setBackgroundResource(R.drawable.button_pressed);
                    } else {
                        onButton.setBackgroundResource(R.drawable.button_pressed);
                        offButton.setBackgroundResource(R.drawable.button_normal);
                    }
                }
            });
        }

        // The music switch keeps its new state and sends an area-level command; the row opens the
        // music page with AREA_ID.
        if (devCategory == DevCategory.MUSIC) {
            final ToggleButton togBtn = (ToggleButton) convertView.findViewById(R.id.togButton);
            togBtn.setChecked(((MusicItem) dev).isTurnOn());
            togBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            togBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundAndVibrateUtils.soundAndVibrate(context);
                    CliPtlMusic seleted;
                    if (togBtn.isChecked()) {
                        seleted = CliPtlMusic.Music_One_On;
                    } else {
                        seleted = CliPtlMusic.Music_One_OFF;
                    }
                    // Builds the music command from the fixed values true, Music_Type_One and 1,
                    // plus the on/off selection made above.
                    CliPtlMusicInfo action = CliPtlMusicInfo.newInstance(true, CliPtlMusicType.Music_Type_One, seleted, 1);

                    Command.stateDevice4Music(CliPtlDevType.MUSIC, areaId, action);
                }
            });

            backgroundGroup.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MusicControlPage.class);
                    intent.putExtra("AREA_ID", areaId);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Fails if the category at this position has no entry in the map.
     */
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
        return groupPosition;
    }

    /**
     * Group rows show the category name and its device count.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View groupView, ViewGroup parent) {
        String name;
        DevCategory devCate = (DevCategory) getGroup(groupPosition);
        // Reuses a recycled group view when one is passed and inflates only when it is null; every
        // field is rewritten below, so reuse shows no stale text.
        if (groupView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            groupView = inflater.inflate(R.layout.device_selection_list_group_item,
                    null);
        }

        TextView item = (TextView) groupView.findViewById(R.id.deviceCategory);

        TextView deviceAmount = (TextView) groupView.findViewById(R.id.deviceAmount);

        name = devCate.getName();
        // Only the LIGHT category gets the "(已锁定)" suffix, and only when its no-disturb flag is
        // set.
        if (devCate == DevCategory.LIGHT && devCate.isNoDisturb()) {
            name += "(已锁定)";
        }

        deviceAmount.setVisibility(View.VISIBLE);
        // The count is the size of the category's device list, for example "3" for three devices.
        deviceAmount.setText("" + colletion.get(devCate).size());


        item.setText(name);

        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * These fields hold the widgets and colour of the most recently opened brightness dialog, so
     * listeners and setColorBack4Alpha can reach them; each popUpBrightnessDialog call overwrites
     * them.
     */
    private LinearGradientUtil linearGradientUtil;
    /**
     * The colour chosen in the dialog, as an ARGB int; it is reset on each open and read when OK
     * is pressed for colour lights.
     */
    private int lightColor;
    private IndicatorSeekBar dialogBrightnessSeekBar;
    private IndicatorSeekBar dialogTemperatureSeekBar;
    private IndicatorSeekBar dialogTemperatureSeekBarColor;
    private View viewColor;
    private View viewColorChangeAlpha;
    private ImageView dialogHaloAdjustable;
    private DimmableLightItem dialogDimmableLight;

    /**
     * Builds and shows the dialog for one dimmable light. The panels shown depend on the light's
     * type. Sliders and swatches only change the on-screen preview; commands are sent only from
     * the OK button.
     */
    private void popUpBrightnessDialog(final DimmableLightItem light) {
        // A new gradient between two fixed colours is made on each open; the temperature bar maps
        // its position onto it.
        linearGradientUtil = new LinearGradientUtil(Color.parseColor("#fba157"), Color.parseColor("#f5faff"));
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, R.style.Translucent_NoTitle);
        final AlertDialog dialog = builder.create();
        // The transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View brightnessDialog = LayoutInflater.from(context).inflate(R.layout.brightness_dialog, null);
        final IndicatorSeekBar brightnessSeekBar = brightnessDialog.findViewById(R.id.brightnessSeekBar);
        final IndicatorSeekBar temperatureSeekBar = brightnessDialog.findViewById(R.id.temperatureSeekBar);
        final IndicatorSeekBar temperatureSeekBarColor = brightnessDialog.findViewById(R.id.temperatureSeekBarColor);
        final View viewColor = brightnessDialog.findViewById(R.id.viewColor);
        final View viewColorChangeAlpha = brightnessDialog.findViewById(R.id.viewColorChangeAlpha);
        final LinearLayout linearLayoutColorList = brightnessDialog.findViewById(R.id.linearLayoutColorList);
        // Clears the row before adding swatches, so only the swatches built here are shown.
        linearLayoutColorList.removeAllViews();
        final int[] colorList = new int[]{
                Color.parseColor("#FF0000"),
                Color.parseColor("#F44336"),
                Color.parseColor("#E91E63"),
                Color.parseColor("#3F51B5"),
                Color.parseColor("#2196F3"),
                Color.parseColor("#00BCD4"),
                Color.parseColor("#009688"),
                Color.parseColor("#FFC107"),
                Color.parseColor("#FF5722")
        };
        // Each swatch is a 25dp square with a 10dp right margin, converted to pixels for this
        // context.
        for (int i = 0; i < colorList.length; i++) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(context, 25), Utils.dip2px(context, 25));
            params.setMargins(0, 0, Utils.dip2px(context, 10), 0);
            view.setLayoutParams(params);
            view.setBackgroundColor(colorList[i]);
            // The first swatch keeps its slot in the row but is invisible, so it is not shown.
            if (i == 0) {
                view.setVisibility(View.INVISIBLE);
            }
            final int finalI = i;
            // Picking a swatch sets lightColor and updates the preview square, the halo tint and
            // the alpha strip together.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lightColor = colorList[finalI];
                    viewColor.setBackgroundColor(colorList[finalI]);
                    dialogHaloAdjustable.setBackground(cc.ralnero.smarthome.tool.Utils.getDrawableUp(context, R.drawable.style_button_light_halo, lightColor));
                    setColorBack4Alpha(lightColor);
                }
            });
            linearLayoutColorList.addView(view);
        }

        // -1 is 0xFFFFFFFF, opaque white. If OK is pressed on a colour light without picking a
        // colour, each channel is sent as 100.
        lightColor = -1;
        final View brightnessBoard = brightnessDialog.findViewById(R.id.brightnessBoard);
        final View temperatureBoard = brightnessDialog.findViewById(R.id.temperatureBoard);
        final View temperatureColor = brightnessDialog.findViewById(R.id.temperatureColor);
        temperatureBoard.setVisibility(View.GONE);
        temperatureColor.setVisibility(View.GONE);
        brightnessBoard.setVisibility(View.VISIBLE);
        // Every type shows the brightness board by default. "调色温" adds the temperature board, and
        // "调颜色" swaps the brightness board for the colour panel.
        if ("调色温".equals(light.getType())) {
            temperatureBoard.setVisibility(View.VISIBLE);
        } else if ("调颜色".equals(light.getType())) {
            brightnessBoard.setVisibility(View.GONE);
            temperatureColor.setVisibility(View.VISIBLE);
        } else {
            // For any other type, the light's current brightness is requested when the dialog
            // opens.
            Command.stateBrightness(light.getAreaId(), light.getId());
        }
        ImageView haloAdjustable = brightnessDialog.findViewById(R.id.halo_adjustable);

        // Publishes this dialog's views to the shared fields before any listener can fire, since
        // the listeners and setColorBack4Alpha read them through the fields.
        dialogBrightnessSeekBar = brightnessSeekBar;
        dialogTemperatureSeekBar = temperatureSeekBar;
        dialogTemperatureSeekBarColor = temperatureSeekBarColor;
        this.viewColor = viewColor;
        this.viewColorChangeAlpha = viewColorChangeAlpha;
        this.dialogHaloAdjustable = haloAdjustable;
        // Paints the alpha strip for the starting colour; this must come after
        // viewColorChangeAlpha is assigned, or the null check would skip it.
        setColorBack4Alpha(lightColor);
        viewColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden rather than dismissed, so the same dialog and its state can
                // be shown again when the picker closes.
                dialog.hide();
                ColorPickerPopup colorPickerPopup = new ColorPickerPopup.Builder(dialog.getContext())
                        .initialColor(lightColor) // 设置默认颜色
                        .enableAlpha(true) // 设置是否可以调整透明度
                        .okTitle("选择颜色")
                        .cancelTitle("取消")
                        .showIndicator(true)
                        .showValue(true)
                        .onlyUpdateOnTouchEventUp(true)
                        .build();
                // A picked colour updates the same three previews as a swatch click.
                colorPickerPopup.show(new ColorPickerPopup.ColorPickerObserver() {
                    @Override
                    public void onColorPicked(int color) {
                        lightColor = color;
                        Log.e("TTT", "____" + lightColor);
                        viewColor.setBackgroundColor(color);
                        dialogHaloAdjustable.setBackground(cc.ralnero.smarthome.tool.Utils.getDrawableUp(context, R.drawable.style_button_light_halo, lightColor));
                        setColorBack4Alpha(lightColor);
                    }
                });
                // The dialog is shown again whenever the picker closes, whether or not a colour
                // was chosen.
                colorPickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TTT", "asdsad");
                        dialog.show();
                    }
                });
            }
        });


        // Dragging the brightness bar only changes how opaque the halo preview is.
        brightnessSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams seekParams) {
                LogHelper.i("", "onProgressChanged");
                // Progress is divided by 100, so progress 40 gives alpha 0.4.
                dialogHaloAdjustable.setAlpha(((seekParams.progress * 1.0f) / 100));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                dialogBrightnessSeekBar = null;
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        // Dragging the temperature bar recolours the halo from the gradient built at the top of
        // this method.
        temperatureSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {


            @Override
            public void onSeeking(SeekParams seekParams) {


                // For example, progress 25 becomes 0.25, the fraction passed to the gradient
                // helper.
                final float f = ((seekParams.progress * 1.0f) / 100);
                dialogHaloAdjustable.setBackground(cc.ralnero.smarthome.tool.Utils.getDrawableUp(context, R.drawable.style_button_light_halo, linearGradientUtil.getColor(f)));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                dialogTemperatureSeekBar = null;
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        // The colour panel's bar also drives the halo alpha. Its progress is the brightness value
        // sent to channel 1 when OK is pressed.
        temperatureSeekBarColor.setOnSeekChangeListener(new OnSeekChangeListener() {


            @Override
            public void onSeeking(SeekParams seekParams) {
                float f = ((seekParams.progress * 1.0f) / 100);
                dialogHaloAdjustable.setAlpha(((seekParams.progress * 1.0f) / 100));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // Tapping the light area toggles the bar between 0 and its maximum; like the buttons
        // below, this only moves the bar.
        View relativeLayoutLight = brightnessDialog.findViewById(R.id.relativeLayoutLight);
        relativeLayoutLight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (brightnessSeekBar.getProgress() > 0) {
                    brightnessSeekBar.setProgress(0);
                } else {
                    brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
                }
            }
        });

        // These buttons only move the dialog's bar; nothing is sent until OK is pressed.
        ImageButton brightnessMinButton = (ImageButton) brightnessDialog.findViewById(R.id.brightnessMinButton);
        brightnessMinButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                brightnessSeekBar.setProgress(0);
            }
        });

        ImageButton brightnessMaxButton = (ImageButton) brightnessDialog.findViewById(R.id.brightnessMaxButton);
        brightnessMaxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                brightnessSeekBar.setProgress(brightnessSeekBar.getMax());
            }
        });

        // OK closes the dialog, then sends values read from the still-existing seek bars, with the
        // steps chosen by the light's type.
        Button okButton = (Button) brightnessDialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
                if ("调色温".equals(light.getType())) {
                    try {
                        int b1 = brightnessSeekBar.getProgress();
                        int b2 =
                                temperatureSeekBar.getProgress();
                        // Zero brightness forces the temperature to zero too; for example,
                        // brightness 0 with temperature 70 sends 0 and 0.
                        if (b1 == 0) {
                            b2 = 0;
                        }
                        final int finalB2 = b2;
                        // Ids 1 and 3 are treated as brightness channels whose temperature is the
                        // next id. Any other id is treated as the temperature channel, with
                        // brightness at id - 1. For example, id 4 sends brightness to 3 and
                        // temperature to 4.
                        if (light.getId() == 1 || light.getId() == 3) {
                            Command.configBrightness(light.getAreaId(), light.getId(), b1);
                            // The second command runs on mHandler half a second after the first,
                            // so the two sends go out apart.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Command.configBrightness(light.getAreaId(), light.getId() + 1, finalB2);
                                }
                            }, 500);
                        } else {
                            Command.configBrightness(light.getAreaId(), light.getId() - 1, b1);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Command.configBrightness(light.getAreaId(), light.getId(), finalB2);
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("调颜色".equals(light.getType())) {
                    // Each channel is scaled from 0–255 to 0–100 and truncated; for example
                    // 0xFF8000 gives r = 100, g = 50 (128/255*100 = 50.2), b = 0.
                    int r = (int) ((((lightColor & 0x00FF0000) >> 16) / 255.0f) * 100);
                    int g = (int) ((((lightColor & 0x0000FF00) >> 8) / 255.0f) * 100);
                    int b = (int) (((lightColor & 0x000000FF) / 255.0f) * 100);
                    // Read through the shared field, which at this point refers to this dialog's
                    // colour bar.
                    int v = dialogTemperatureSeekBarColor.getProgress();
                    // Zero brightness zeroes all three colour channels as well.
                    if (v == 0) {
                          r = 0;
                          g = 0;
                          b = 0;

                    }
                    final int finalR = r;
                    final int finalG = g;
                    final int finalB = b;

                    try {
                        // Channel ids are fixed: brightness to 1 now, then red to 2 at 500 ms,
                        // blue to 3 at 1000 ms and green to 4 at 1500 ms; the light's own id is
                        // not used here.
                        Command.configBrightness(light.getAreaId(), 1, v);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Command.configBrightness(light.getAreaId(), 2, finalR);
                            }
                        }, 500);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Command.configBrightness(light.getAreaId(), 3, finalB);
                            }
                        }, 1000);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Command.configBrightness(light.getAreaId(), 4, finalG);
                            }
                        }, 1500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For other types, a single brightness value is sent to the light's own id.
                    Command.configBrightness(light.getAreaId(), light.getId(), brightnessSeekBar.getProgress());
                }
            }
        });

        Button cancelButton = (Button) brightnessDialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The inflated layout is attached before the first show.
        dialog.setView(brightnessDialog);
        dialog.show();
    }

    /**
     * Fills the alpha strip with a left-to-right gradient from the given colour at zero alpha to
     * the full colour, with 50px rounded corners. It does nothing until a dialog has assigned
     * viewColorChangeAlpha.
     */
    public void setColorBack4Alpha(int lightColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{cc.ralnero.smarthome.tool.Utils.getColorWithAlpha(0f, lightColor), lightColor});
        gradientDrawable.setCornerRadius(50);
        if (viewColorChangeAlpha != null) {
            viewColorChangeAlpha.setBackground(gradientDrawable);
        }
    }

    /**
     * A Handler made with no arguments binds to the Looper of the thread that creates the adapter,
     * and the delayed runnables posted by the OK button run there; handleMessage adds nothing
     * beyond the default.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
}
