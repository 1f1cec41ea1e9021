package cc.ralnero.smarthome;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cc.ralnero.smarthome.adpter.ScenePageDeviceListAdapter;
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
import cc.ralnero.smarthome.model.Scene;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlBrightness;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneActions;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneTriggerInfo;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the scene a wall panel key (or the gateway) holds, as LocalSceneSelectionPage read it from
 * the gateway (IntentHelper.goLocalSceneConfigPage). Saving sends OP_CONFIG_SCENE through Command
 * and the page closes when the gateway confirms (ACTION_CONFIG_LOCAL_SCENE_OK). A gateway scene has
 * no key, so it is started by time: its frame carries week/HH/mm (configLocalSceneTime, read back
 * by CliPtlMsg.getLocalSceneConfig into CliPtlSceneActions.data), set in
 * LocalSceneTriggerCPMConfigPage. Like the query, a gateway scene uses switch id 255.
 */
public class LocalSceneConfigPage extends BaseActivity {

    private static final int REQUEST_SELECT_DEVICES = 10;
    private static final int REQUEST_SCENE_TRIGGER = 11;

    private CliPtlDevType type;
    private int switchId;
    private int sceneId;
    private CliPtlSceneTriggerInfo triggerInfo = new CliPtlSceneTriggerInfo();

    private TextView textViewTrigger;
    private ExpandableListView deviceList;
    private ScenePageDeviceListAdapter adapter;
    private List<DevCategory> category = new ArrayList<>();
    private HashMap<DevCategory, List<DeviceItem>> collection = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_scene_config_page);
        getSupportActionBar().setTitle("面板场景配置");

        Intent intent = getIntent();
        type = (CliPtlDevType) intent.getSerializableExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_TYPE");
        switchId = intent.getIntExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_SWITCH_ID", -1);
        sceneId = intent.getIntExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", -1);
        CliPtlSceneActions config = (CliPtlSceneActions) intent.getSerializableExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_CONFIG");
        String areaName = intent.getStringExtra("cc.ralnero.smarthome.EXTRA_AREA_NAME");

        TextView textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        textViewTrigger = (TextView) findViewById(R.id.textViewTrigger);
        findViewById(R.id.addDeviceButton).setOnClickListener(this);
        deviceList = (ExpandableListView) findViewById(R.id.deviceList);

        if (type == CliPtlDevType.GATEWAY) {
            switchId = 255;
            textViewInfo.setText("网关场景  场景ID：" + sceneId);
            if (config != null && config.data != null && config.data.length >= 3) {
                triggerInfo.week = config.data[0];
                triggerInfo.beginHH = config.data[1];
                triggerInfo.beginmm = config.data[2];
            }
            textViewTrigger.setVisibility(View.VISIBLE);
            textViewTrigger.setOnClickListener(this);
            showTrigger();
        } else {
            textViewInfo.setText((type == null ? "" : type.toString()) + "  " + (areaName == null ? "" : areaName)
                    + "  场景ID：" + sceneId);
            textViewTrigger.setVisibility(View.GONE);
        }

        readConfig(config);
        adapter = new ScenePageDeviceListAdapter(this, category, collection);
        deviceList.setAdapter(adapter);
        expandAll();
    }

    /**
     * Turns the actions read from the gateway into the device items ScenePageDeviceListAdapter
     * shows and Scene._format turns back into actions.
     */
    private void readConfig(CliPtlSceneActions config) {
        if (config == null) {
            return;
        }
        if (config.commonList != null) {
            for (Map.Entry<CliPtlDevType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>>> typeEntry : config.commonList.entrySet()) {
                DevCategory cate = toDevCategory(typeEntry.getKey());
                if (cate == null) {
                    continue;
                }
                List<DeviceItem> list = new ArrayList<>();
                for (Map.Entry<Integer, HashMap<Integer, CliPtlActionBit>> areaEntry : typeEntry.getValue().entrySet()) {
                    int areaId = areaEntry.getKey();
                    for (Map.Entry<Integer, CliPtlActionBit> devEntry : areaEntry.getValue().entrySet()) {
                        DeviceItem item = newDeviceItem(cate, devEntry.getKey(), areaId);
                        item.setAction(devEntry.getValue());
                        if (item instanceof WindowsItem) {
                            ((WindowsItem) item).setBrightness(devEntry.getValue().getBrightness());
                        }
                        list.add(item);
                    }
                }
                if (!list.isEmpty()) {
                    collection.put(cate, list);
                    category.add(cate);
                }
            }
        }
        if (config.dimmableList != null) {
            List<DeviceItem> list = new ArrayList<>();
            for (Map.Entry<Integer, HashMap<Integer, CliPtlBrightness>> areaEntry : config.dimmableList.entrySet()) {
                for (Map.Entry<Integer, CliPtlBrightness> devEntry : areaEntry.getValue().entrySet()) {
                    DimmableLightItem item = new DimmableLightItem(devEntry.getKey(), areaEntry.getKey());
                    item.setBrightness(devEntry.getValue().getBrightness());
                    item.setFadingIn(devEntry.getValue().isFadingIn());
                    list.add(item);
                }
            }
            if (!list.isEmpty()) {
                collection.put(DevCategory.DIMMABLE_LIGHT, list);
                category.add(DevCategory.DIMMABLE_LIGHT);
            }
        }
    }

    private static DevCategory toDevCategory(CliPtlDevType t) {
        switch (t) {
            case LIGHT: return DevCategory.LIGHT;
            case CURTAIN: return DevCategory.CURTAIN;
            case SOCKET: return DevCategory.SOCKET;
            case AIR: return DevCategory.AIR;
            case VEN: return DevCategory.VEN;
            case WINDOW: return DevCategory.WINDOW;
            case MUSIC: return DevCategory.MUSIC;
            default: return null;
        }
    }

    private static DeviceItem newDeviceItem(DevCategory cate, int devId, int areaId) {
        switch (cate) {
            case LIGHT: return new LightItem(devId, areaId);
            case CURTAIN: return new CurtainItem(devId, areaId);
            case AIR: return new AirItem(devId, areaId);
            case VEN: return new VenItem(devId, areaId);
            case WINDOW: return new WindowsItem(devId, areaId);
            case MUSIC: return new MusicItem(devId, areaId);
            default: return new SocketItem(devId, areaId);
        }
    }

    private void expandAll() {
        for (int i = 0; i < category.size(); i++) {
            deviceList.expandGroup(i);
        }
    }

    private void showTrigger() {
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((triggerInfo.week & (1 << i)) != 0) {
                days.append(days.length() == 0 ? "" : ",").append(i + 1);
            }
        }
        textViewTrigger.setText(String.format("触发时间：%02d:%02d   重复（星期）：%s", triggerInfo.beginHH,
                triggerInfo.beginmm, days.length() == 0 ? "不重复" : days.toString()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.addDeviceButton: {
                Bundle b = new Bundle();
                b.putSerializable(DeviceSelectionPage.BUNDLE_KEY_DEV_LIST, collection);
                IntentHelper.goDeviceSelectionPage(this, REQUEST_SELECT_DEVICES, b);
                break;
            }
            case R.id.textViewTrigger: {
                Intent intent = new Intent(mContext, LocalSceneTriggerCPMConfigPage.class);
                intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ID", switchId);
                intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", sceneId);
                startActivityForResult(intent, REQUEST_SCENE_TRIGGER);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.local_scene_config_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            soundAndVibrate();
            Scene.RESULT check = Scene.checkLocalSceneMessage(type, switchId, sceneId, collection);
            if (check != Scene.RESULT.OK) {
                ToastHelper.show(this, "设置场景" + check);
                return true;
            }
            CliPtlSceneActions actions = Scene._format(collection);
            if (type == CliPtlDevType.GATEWAY) {
                Command.configLocalSceneTime(type, switchId, sceneId, actions, triggerInfo);
            } else {
                Command.configLocalScene(type, switchId, sceneId, actions);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SELECT_DEVICES) {
            SceneConfigPage.addDevices(collection, category, (HashMap<DevCategory, List<DeviceItem>>) data
                    .getSerializableExtra(DeviceSelectionPage.BUNDLE_KEY_DEV_LIST));
            adapter.notifyDataSetChanged();
            expandAll();
        } else if (requestCode == REQUEST_SCENE_TRIGGER) {
            CliPtlSceneTriggerInfo info = (CliPtlSceneTriggerInfo) data.getSerializableExtra("SCENE_TRIGGER_CONFIG");
            if (info != null) {
                triggerInfo = info;
                showTrigger();
            }
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = super.getIntentFilter();
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_CONFIG_LOCAL_SCENE_OK");
        return intentFilter;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        if ("cc.ralnero.smarthome.action.ACTION_CONFIG_LOCAL_SCENE_OK".equals(intent.getAction())) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
