/*
 * Lets the user pick a switch type, an area (or CPM device) and a scene slot from three linked
 * spinners, then bind a cloud scene to that slot on the remote server and send a matching protocol
 * frame through Command. On create it asks Command for the switch-ID lists. The
 * ACTION_SWITCH_ID_LIST broadcast fills the per-type lists, which then rebuild the type, area and
 * scene spinners. Every selection change calls getSceneDevice, which reads the current binding
 * into sceneIdStr (its GroupID) and deviceId (its record ID); editSceneDevice and
 * delectSceneDevice add, edit or delete that record using the same two fields. The query menu item
 * sends a local scene query, and the ACTION_LOCAL_SCENE_CONFIG reply opens the scene config page
 * with the values that query stored.
 */
package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.CPMItem;
import cc.ralnero.smarthome.bean.GetSceneGroupModel;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.db.AreaDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneActions;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * BaseActivity is where mContext, the superclass touch handler and the broadcast hooks overridden
 * below come from.
 */
public class LocalSceneSelectionPage extends BaseActivity {
    /**
     * Shared by the button and the menu path that open SceneCloudPage; onActivityResult acts only
     * on results carrying this code.
     */
    private static final int REQUSET_CODE_SELECT_SCENE = 7;
    private ActionBar mActionBar;
    private static final String TAG = LocalSceneSelectionPage.class.getSimpleName();
    private TextView textViewSceneName;
    /**
     * Lookup table for printHexBinary: index n gives the upper-case hex digit for the 4-bit value
     * n.
     */
    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();
    Menu menu;
    private Button buttonEdit;
    private Button buttonSaveScene;
    private Button buttonSelectScene;
    /**
     * GroupID of the cloud scene bound to the current type/area/slot. Empty means nothing is
     * bound, which decides whether the menu asks for confirmation and whether saving is allowed.
     */
    String sceneIdStr;
    /**
     * Server record ID of the current binding, set by getSceneDevice. Empty makes editSceneDevice
     * send AddSceneDevice; non-empty makes it send EditSceneDevice with this ID.
     */
    String deviceId;
    private Spinner switchTypeSpinner;
    private Spinner switchIdSpinner;
    private Spinner sceneIdSpinner;

    //本地平台spinner选项的存储结构
    private ArrayList<SimpleAreaItem> switchIdList = new ArrayList<>();
    /**
     * Area numbers per switch type, copied from the ACTION_SWITCH_ID_LIST broadcast. updateSpinner
     * replaces a list only when the broadcast has a non-empty entry for its type, so a missing
     * type keeps its earlier contents.
     */
    private ArrayList<Integer> switchIdListOfLight = new ArrayList<>();
    private ArrayList<Integer> switchIdListOfScene = new ArrayList<>();
    private ArrayList<Integer> switchIdListOfSocket = new ArrayList<>();
    private ArrayList<Integer> switchIdListOfCombo1 = new ArrayList<>();
    private ArrayList<Integer> switchIdListOfCombo2 = new ArrayList<>();
    private ArrayList<Integer> switchIdListOfCpm = new ArrayList<>();
    private ArrayList<Integer> switchIdListOfGateway = new ArrayList<>();

    /**
     * Backing list of sceneIdAdapter. It is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the same object.
     */
    private ArrayList<Integer> sceneIdList = new ArrayList<>();

    /**
     * Scene slot choices per type. initDefaultValues fills every one with 1 to 8, and
     * resetSceneIdSpinner copies one of them into sceneIdList.
     */
    private ArrayList<Integer> defaultSceneIdListofLight = new ArrayList<>();
    private ArrayList<Integer> defaultSceneIdListofScene = new ArrayList<>();
    private ArrayList<Integer> defaultSceneIdListofSocket = new ArrayList<>();
    private ArrayList<Integer> defaultSceneIdListofCombo1 = new ArrayList<>();
    private ArrayList<Integer> defaultSceneIdListofCombo2 = new ArrayList<>();
    private ArrayList<Integer> defaultSceneIdListofCpm = new ArrayList<>();
    private ArrayList<Integer> defaultSceneIdListofGateway = new ArrayList<>();

    private ArrayAdapter<Integer> sceneIdAdapter;
    private ArrayAdapter<SimpleAreaItem> switchIdAdapter;


    /**
     * Captured by query() when a scene query is sent and read back when the
     * ACTION_LOCAL_SCENE_CONFIG reply arrives. Until query() runs they stay null, -1 and -1.
     */
    private CliPtlDevType sceneType = null;
    private Integer switchId = -1;
    private int sceneId = -1;
    private ArrayAdapter<DeviceTypeWrapper> switchTypeListAdapter;
    private List<DeviceTypeWrapper> switchTypeList = new ArrayList<>();
    /**
     * Area number to area name, loaded once in initDefaultValues; convert falls back to a
     * generated label for numbers missing here.
     */
    private LinkedHashMap<Integer, String> areaNameMap;
    private TextView textViewIdGetWay;
    private TextView areaText;


    /**
     * The setup order matters: initViews wires the adapters and listeners before the switch-ID
     * list is requested, so the reply broadcast finds everything ready to fill.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_scene_selection_page);
        initActionbar();
        initDefaultValues();
        initViews();
        //刷新开关类型列表
        Command.stateSwitchIdList();
    }

    /**
     * 获取区域名称列表，初始化界面上的默认加载项
     */
    private void initDefaultValues() {
        // Each loop adds the eight slots 1, 2, … 8; the seven lists end up identical.
        for (int i = 1; i <= 8; i++) {
            defaultSceneIdListofLight.add(i);
        }

        for (int i = 1; i <= 8; i++) {
            defaultSceneIdListofScene.add(i);
        }

        for (int i = 1; i <= 8; i++) {
            defaultSceneIdListofSocket.add(i);
        }

        for (int i = 1; i <= 8; i++) {
            defaultSceneIdListofCombo1.add(i);
        }

        for (int i = 1; i <= 8; i++) {
            defaultSceneIdListofCombo2.add(i);
        }
        for (int i = 1; i <= 8; i++) {
            defaultSceneIdListofCpm.add(i);
        }
        for (int i = 1; i <= 8; i++) {
            defaultSceneIdListofGateway.add(i);
        }
        // A snapshot taken once per activity creation. Area names changed elsewhere show up only
        // after the page is recreated.
        areaNameMap = Area.queryAreaNames();
        LogHelper.i(TAG, "");
    }

    /**
     * Forwards only ACTION_UP to the superclass handler. Returning false leaves the event
     * unconsumed, so the spinner still opens its dropdown as usual.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            super.onTouch(view, motionEvent);
        }
        return false;
    }

    //删除对应场景ID的
    private void delectSceneDevice() {
        try {
            // The label and sceneIdStr are cleared before anything else, so they are empty even if
            // a later step throws or the request fails.
            textViewSceneName.setText("");
            sceneIdStr = "";
            // A new Retrofit instance is built on each call from the server address in Setting at
            // that moment.
            String BASE_URL1 = "http://" + Setting.getRemoteServerIpAddress();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL1)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Map<String, String> params = new HashMap<>();
            // The same fixed sender, receiver, user and timestamp header goes out with all three
            // server requests in this class. Only MessageType and the device fields differ.
            params.put("SenderID", "ApplePhone01");
            params.put("ReceiverID", "DohoServer01");
            params.put("UserName", App.getInstance().userName);
            params.put("EventTime", StringUtils.currentDateStr());
            params.put("MessageType", "DeleteSceneDevice");
            // When nothing is selected, getSelectedItemPosition returns -1 and the list lookup
            // throws, and a null area selection throws on .id. The outer catch logs either case
            // and sends nothing. A null scene slot is turned into the text "null" by the string
            // concatenation.
            String DeviceType = switchTypeList.get(switchTypeSpinner.getSelectedItemPosition()).toDeviceType().toByte() + "";
            String DeviceArea = ((SimpleAreaItem) switchIdSpinner.getSelectedItem()).id + "";
            String DeviceID = (Integer) sceneIdSpinner.getSelectedItem() + "";
            switchTypeSpinner.getSelectedItem();
            params.put("DeviceArea", DeviceArea);
            params.put("DeviceID", DeviceID);
            params.put("DeviceType", DeviceType);
            // The record ID is sent and then cleared, so a later save without a new getSceneDevice
            // result sends AddSceneDevice.
            params.put("ID", deviceId);
            deviceId = "";
            // sceneIdStr was emptied at the top of this method, so GroupID always goes out as an
            // empty string here.
            params.put("GroupID", sceneIdStr);
            Call<GetSceneGroupModel> myCall = retrofit.create(LoginApiService.class).get_scene_group("Doho/Account/", params);
            // The response and failure callbacks leave the page state as it is; all clearing
            // happened before the request.
            myCall.enqueue(new Callback<GetSceneGroupModel>() {
                @Override
                public void onResponse(Call<GetSceneGroupModel> call, Response<GetSceneGroupModel> response) {
                    try {
                        if (response.body().SceneGroup != null) {
                            response.body().SceneGroup.size();
                        }

                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(Call<GetSceneGroupModel> call, Throwable t) {

                }
            });
        } catch (Exception ex) {
            Log.e("TTT", "删除错误" + ex);
        }
    }

    //设置或者编辑对应场景id
    private void editSceneDevice() {
        try {
            String BASE_URL1 = "http://" + Setting.getRemoteServerIpAddress();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL1)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Map<String, String> params = new HashMap<>();
            params.put("SenderID", "ApplePhone01");
            params.put("ReceiverID", "DohoServer01");
            params.put("UserName", App.getInstance().userName);
            params.put("EventTime", StringUtils.currentDateStr());
            // An empty deviceId means getSceneDevice found no existing record for this slot, so a
            // new one is added; otherwise the existing record is edited by ID.
            if (TextUtils.isEmpty(deviceId)) {
                params.put("MessageType", "AddSceneDevice");
            } else {
                params.put("MessageType", "EditSceneDevice");
                params.put("ID", deviceId);

            }

            // These are the same spinner reads as in the delete request, with the same outcome on
            // an empty selection: the outer catch swallows the exception and no request or toast
            // follows.
            String DeviceType = switchTypeList.get(switchTypeSpinner.getSelectedItemPosition()).toDeviceType().toByte() + "";
            String DeviceArea = ((SimpleAreaItem) switchIdSpinner.getSelectedItem()).id + "";
            String DeviceID = (Integer) sceneIdSpinner.getSelectedItem() + "";
            switchTypeSpinner.getSelectedItem();
            params.put("DeviceArea", DeviceArea);
            params.put("DeviceID", DeviceID);
            params.put("DeviceType", DeviceType);
            // sceneIdStr holds the cloud scene chosen in SceneCloudPage. The save button and
            // onActivityResult both set or check it before calling here.
            params.put("GroupID", sceneIdStr);

            Log.e("TTT", JSON.toJSONString(params));
            Call<GetSceneGroupModel> myCall = retrofit.create(LoginApiService.class).get_scene_group("Doho/Account/", params);
            myCall.enqueue(new Callback<GetSceneGroupModel>() {
                @Override
                public void onResponse(Call<GetSceneGroupModel> call, Response<GetSceneGroupModel> response) {
                    try {
                        // On success the binding is read back, which refreshes the label and fills
                        // deviceId, so the next save becomes an edit. A null body throws into the
                        // catch and shows the same failure toast.
                        if (response.body().Successful) {
                            getSceneDevice();
                        } else {
                            ToastHelper.show(mContext, "保存失败");
                        }
                    } catch (Exception e) {
                        ToastHelper.show(mContext, "保存失败");
                    }
                }

                @Override
                public void onFailure(Call<GetSceneGroupModel> call, Throwable t) {
                    ToastHelper.show(mContext, "保存失败");
                }
            });
        } catch (Exception ex) {

        }
    }

    //查询对应的场景名称
    private void getSceneDevice() {
        try {
            // The label and deviceId are cleared before the request, so a failed or empty lookup
            // leaves no stale binding from the previous selection.
            textViewSceneName.setText("");
            deviceId = "";
            String BASE_URL1 = "http://" + Setting.getRemoteServerIpAddress();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL1)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Map<String, String> params = new HashMap<>();
            params.put("SenderID", "ApplePhone01");
            params.put("ReceiverID", "DohoServer01");
            params.put("UserName", App.getInstance().userName);
            params.put("EventTime", StringUtils.currentDateStr());
            // GetScenesDevice looks up the binding by type, area and slot alone, so ID and GroupID
            // are sent empty.
            params.put("MessageType", "GetScenesDevice");
            String DeviceType = switchTypeList.get(switchTypeSpinner.getSelectedItemPosition()).toDeviceType().toByte() + "";
            String DeviceArea = ((SimpleAreaItem) switchIdSpinner.getSelectedItem()).id + "";
            String DeviceID = (Integer) sceneIdSpinner.getSelectedItem() + "";
            switchTypeSpinner.getSelectedItem();
            params.put("DeviceArea", DeviceArea);
            params.put("DeviceID", DeviceID);
            params.put("DeviceType", DeviceType);
            params.put("ID", "");
            params.put("GroupID", "");

            Log.e("TTT", JSON.toJSONString(params));
            Call<GetSceneGroupModel> myCall = retrofit.create(LoginApiService.class).get_scene_group("Doho/Account/", params);
            myCall.enqueue(new Callback<GetSceneGroupModel>() {
                @Override
                public void onResponse(Call<GetSceneGroupModel> call, Response<GetSceneGroupModel> response) {

                    GetSceneGroupModel body = response.body();
                    // Only the first returned device is used. For example, Devices[0] with Area 3,
                    // scene name "X" and GroupID "g" shows "<area 3 name>：X" and sets sceneIdStr
                    // to "g".
                    if (body != null && body.Devices != null && body.Devices.size() > 0) {
                        String areaName = Area.queryAreaName(body.Devices.get(0).Area);
                        textViewSceneName.setText(areaName + "：" + body.Devices.get(0).Scene.Name);
                        sceneIdStr = body.Devices.get(0).GroupID;
                        deviceId = body.Devices.get(0).ID;
                    } else {
                        // No record found: sceneIdStr becomes empty while deviceId stays empty
                        // from the start of the method, so the next save adds a new record.
                        sceneIdStr = "";
                    }
                }

                @Override
                public void onFailure(Call<GetSceneGroupModel> call, Throwable t) {
                    sceneIdStr = "";
                }
            });
        } catch (Exception ex) {

        }
    }

    //初始化页面
    private void initViews() {
        // Views are looked up first because the listeners set up below read buttonEdit, areaText,
        // textViewIdGetWay and the spinners.
        textViewSceneName = (TextView) findViewById(R.id.textViewSceneName);
        buttonSelectScene = (Button) findViewById(R.id.buttonSelectScene);
        buttonSaveScene = (Button) findViewById(R.id.buttonSaveScene);
        textViewIdGetWay = (TextView) findViewById(R.id.textViewIdGetWay);
        buttonEdit = (Button) findViewById(R.id.buttonEdit);
        areaText = (TextView) findViewById(R.id.areaText);
        // Only visible for the CPM type (see the type listener). For that type the second spinner
        // holds CPM items whose id is a device ID, and that ID is what is passed on.
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceTypeWrapper wrapper = switchTypeList.get(switchTypeSpinner.getSelectedItemPosition());
                wrapper.toDeviceType();
                SimpleAreaItem localValue = (SimpleAreaItem) switchIdSpinner.getSelectedItem();
                // A null check is needed because the CPM list comes from DeviceHelper and can be
                // empty.
                if (localValue == null) {
                    ToastHelper.show(mContext, "请选择一个区域");
                    return;
                }
                Intent intent = new Intent(mContext, LocalSceneTriggerConfigPage.class);
                intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", (Integer) sceneIdSpinner.getSelectedItem());
                intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ID", localValue.getId());
                mContext.startActivity(intent);

            }
        });


        // switchTypeList starts empty and is filled only by updateSpinner. This listener uses
        // switchIdSpinner and sceneIdAdapter, which are assigned further down in this method.
        switchTypeSpinner = (Spinner) findViewById(R.id.switchTypeSpinner);
        switchTypeSpinner.setOnTouchListener(this);
        switchTypeListAdapter = new ArrayAdapter<DeviceTypeWrapper>(this,
                R.layout.spinner_item1, switchTypeList);
        switchTypeListAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        switchTypeSpinner.setAdapter(switchTypeListAdapter);
        // On a type change, the binding is re-read, the CPM and gateway widgets are toggled, and
        // the area and slot lists for the new type are rebuilt.
        switchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                //获取本地平台配置 根据选中的开关类型DeviceTypeWrapper，显示其ID并填充场景ID下拉列表
                getSceneDevice();
                // CPM relabels the second spinner as a device ID and shows the edit button. Every
                // other type labels it as an area and hides the button.
                if (switchTypeList.get(position).toDeviceType() == CliPtlDevType.CPM) {
                    buttonEdit.setVisibility(View.VISIBLE);
                    areaText.setText("设备ID:");
                } else {
                    buttonEdit.setVisibility(View.GONE);
                    areaText.setText("区域:");
                }
                // The gateway type hides the area spinner and removes the set-scene menu item.
                // Other types bring both back, adding the item only if it is absent so it is never
                // added twice. menu is null until onCreateOptionsMenu has run.
                if (switchTypeList.get(position).toDeviceType() == CliPtlDevType.GATEWAY) {
                    switchIdSpinner.setVisibility(View.GONE);
                    textViewIdGetWay.setVisibility(View.VISIBLE);
                    if (menu != null) {
                        if (menu.findItem(R.id.setting) != null) {
                            menu.removeItem(R.id.setting);
                        }
                    }
                } else {
                    switchIdSpinner.setVisibility(View.VISIBLE);
                    textViewIdGetWay.setVisibility(View.GONE);
                    if (menu != null) {
                        if (menu.findItem(R.id.setting) == null) {
                            menu.add(0, R.id.setting, 0, "设置场景")
                                    .setIcon(R.drawable.ic_xieyi)
                                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        }

                    }

                }
                // Both lists are rebuilt in place. Their adapters keep their own selection
                // listeners, which call getSceneDevice again when the selection they report
                // changes.
                resetSwitchIdSpinner(switchTypeList.get(position).toDeviceType());
                resetSceneIdSpinner(switchTypeList.get(position).toDeviceType());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        switchIdSpinner = (Spinner) findViewById(R.id.switchIdSpinner);
        switchIdSpinner.setOnTouchListener(this);
        // The area spinner's adapter must exist before updateSpinner or the type listener call
        // notifyDataSetChanged on it.
        resetRegionDate();
        sceneIdSpinner = (Spinner) findViewById(R.id.sceneIdSpinner);
        sceneIdSpinner.setOnTouchListener(this);
        sceneIdAdapter = new ArrayAdapter<Integer>(this,
                R.layout.spinner_item1, sceneIdList);
        sceneIdAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sceneIdSpinner.setAdapter(sceneIdAdapter);
        // Any change of area or slot re-reads the binding, so sceneIdStr and deviceId always
        // describe the slot currently shown.
        switchIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getSceneDevice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sceneIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getSceneDevice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Opens SceneCloudPage in result mode. The chosen scene arrives in onActivityResult under
        // REQUSET_CODE_SELECT_SCENE.
        buttonSelectScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SceneCloudPage.class);
                intent.putExtra("TYPE_RESULT_SCENE", true);
                startActivityForResult(intent, REQUSET_CODE_SELECT_SCENE);
            }
        });
        buttonSaveScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a chosen cloud scene, either read back by getSceneDevice or picked
                // in SceneCloudPage.
                if (TextUtils.isEmpty(sceneIdStr)) {
                    ToastHelper.show(mContext, "请选择云场景");
                    return;
                }
                editSceneDevice();
            }
        });

    }

    private void resetRegionDate() {
        // Wraps the shared switchIdList, so later clear/addAll calls on that list plus
        // notifyDataSetChanged are enough to refresh the spinner.
        switchIdAdapter = new ArrayAdapter<SimpleAreaItem>(this,
                R.layout.spinner_item1, switchIdList);
        switchIdAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        switchIdSpinner.setAdapter(switchIdAdapter);
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("面板场景设置");
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // The superclass filter is extended with the two replies this page handles in
        // onBroadcastReceived.
        IntentFilter intentFilter = super.getIntentFilter();
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_SWITCH_ID_LIST");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_LOCAL_SCENE_CONFIG");
        return intentFilter;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        //开关类型选项表
        String action = intent.getAction();
        // The switch-ID reply carries a map from type to area numbers; a missing extra leaves the
        // spinners unchanged.
        if ("cc.ralnero.smarthome.action.ACTION_SWITCH_ID_LIST".equals(action)) {
            HashMap<CliPtlDevType, ArrayList<Integer>> switchIdListMap = (HashMap<CliPtlDevType, ArrayList<Integer>>) intent
                    .getSerializableExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID_LIST");
            //更新当前页面的所有spinner
            if (switchIdListMap != null) {
                updateSpinner(switchIdListMap);
            }
            //各个类型id配置信息
        } else if ("cc.ralnero.smarthome.action.ACTION_LOCAL_SCENE_CONFIG".equals(action)) {
            // The scene-config reply is paired with the type, area and slot that query() stored.
            // The area name is looked up from that stored area number.
            CliPtlSceneActions config = (CliPtlSceneActions) intent
                    .getSerializableExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_CONFIG");
            String areaName = AreaDb.queryAreaName(switchId);
            IntentHelper.goLocalSceneConfigPage(this, sceneType, switchId,
                    sceneId, config, areaName);
        }
    }

    //更新spinner
    private void updateSpinner(HashMap<CliPtlDevType, ArrayList<Integer>> switchIdListMap) {
        // Before the map is read, CPM and GATEWAY are each given the one-entry list [9], replacing
        // anything received, so both types always appear. Each loop runs once: with i = 1, the
        // test 1 > 0 passes and i drops to 0; the next test, 0 > 0, fails.
        ArrayList<Integer> switchIdListM;
        ArrayList<Integer> testlist;
        testlist=new ArrayList<>();
        int i=1;
        while(i-->0){
            testlist.add(9);
        }
        switchIdListMap.put(CliPtlDevType.CPM,testlist);
        switchIdListM=new ArrayList<>();
        int n=1;
        while (n-->0){
            switchIdListM.add(9);
        }
        switchIdListMap.put(CliPtlDevType.GATEWAY,switchIdListM);

        // 更新开关类型选项表
        switchTypeList.clear();

        ArrayList<Integer> switchIdList = switchIdListMap.get(CliPtlDevType.LIGHT);

        if (switchIdList != null && !switchIdList.isEmpty()) {
            switchIdListOfLight.clear();
            switchIdListOfLight.addAll(switchIdList);
            //更新开关类型选项表，如果有，则往里面add
            switchTypeList.add(DeviceTypeWrapper
                    .from(CliPtlDevType.LIGHT));
        }
        switchIdList = switchIdListMap.get(CliPtlDevType.SCENE);
        if (switchIdList != null && !switchIdList.isEmpty()) {
            switchIdListOfScene.clear();
            switchIdListOfScene.addAll(switchIdList);
            switchTypeList.add(DeviceTypeWrapper
                    .from(CliPtlDevType.SCENE));
        }
        switchIdList = switchIdListMap.get(CliPtlDevType.SOCKET);
        if (switchIdList != null && !switchIdList.isEmpty()) {
            switchIdListOfSocket.clear();
            switchIdListOfSocket.addAll(switchIdList);
            switchTypeList.add(DeviceTypeWrapper
                    .from(CliPtlDevType.SOCKET));
        }
        switchIdList = switchIdListMap.get(CliPtlDevType.COMBO_1);
        if (switchIdList != null && !switchIdList.isEmpty()) {
            switchIdListOfCombo1.clear();
            switchIdListOfCombo1.addAll(switchIdList);
            switchTypeList.add(DeviceTypeWrapper
                    .from(CliPtlDevType.COMBO_1));
        }
        switchIdList = switchIdListMap.get(CliPtlDevType.COMBO_2);
        if (switchIdList != null && !switchIdList.isEmpty()) {
            switchIdListOfCombo2.clear();
            switchIdListOfCombo2.addAll(switchIdList);
            switchTypeList.add(DeviceTypeWrapper
                    .from(CliPtlDevType.COMBO_2));
        }
        switchIdList = switchIdListMap.get(CliPtlDevType.CPM);
        if (switchIdList != null && !switchIdList.isEmpty()) {
            switchIdListOfCpm.clear();
            switchIdListOfCpm.addAll(switchIdList);
            switchTypeList.add(DeviceTypeWrapper
                    .from(CliPtlDevType.CPM));
        }
        switchIdList = switchIdListMap.get(CliPtlDevType.GATEWAY);
        if (switchIdList != null && !switchIdList.isEmpty()) {
            switchIdListOfGateway.clear();
            switchIdListOfGateway.addAll(switchIdList);
            switchTypeList.add(DeviceTypeWrapper
                    .from(CliPtlDevType.GATEWAY));
        }
        // The type adapter is notified once, after the list is complete. Then the area and slot
        // lists are rebuilt for whatever type the spinner now reports as selected.
        switchTypeListAdapter.notifyDataSetChanged();
        //将idspinner刷新至当前类型的数据
        //当开关类型重新加载的时候，根据当前类型去重新加载ID、场景ID列表
        DeviceTypeWrapper selectedItem = (DeviceTypeWrapper) switchTypeSpinner.getSelectedItem();
        if (selectedItem != null) {
            resetSwitchIdSpinner(selectedItem.toDeviceType());
            resetSceneIdSpinner(selectedItem.toDeviceType());
        }
    }

    //重新设置idspinner的数据
    private void resetSwitchIdSpinner(CliPtlDevType deviceType) {
        // Each branch clears the shared switchIdList and refills it for the given type. A type
        // outside the seven leaves the list unchanged.
        if (deviceType == CliPtlDevType.LIGHT) {
            switchIdList.clear();
            ArrayList<SimpleAreaItem> converted = convert(areaNameMap, switchIdListOfLight);
            switchIdList.addAll(converted);
            switchIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.SCENE) {
            switchIdList.clear();
            ArrayList<SimpleAreaItem> converted = convert(areaNameMap, switchIdListOfScene);
            switchIdList.addAll(converted);
            switchIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.SOCKET) {
            switchIdList.clear();
            ArrayList<SimpleAreaItem> converted = convert(areaNameMap, switchIdListOfSocket);
            switchIdList.addAll(converted);
            switchIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.COMBO_1) {
            switchIdList.clear();
            ArrayList<SimpleAreaItem> converted = convert(areaNameMap, switchIdListOfCombo1);
            switchIdList.addAll(converted);
            switchIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.COMBO_2) {
            switchIdList.clear();
            ArrayList<SimpleAreaItem> converted = convert(areaNameMap, switchIdListOfCombo2);
            switchIdList.addAll(converted);
            switchIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.CPM) {
            // For CPM the choices come from DeviceHelper's active CPM items instead of the
            // broadcast list. Each item's id serves as both value and label, e.g. id 12 is shown
            // as "12".
            switchIdList.clear();
            ArrayList<SimpleAreaItem> converted = new ArrayList<>();
            ArrayList<CPMItem> cpmItems = DeviceHelper.queryActiveCPMItems();
            if (cpmItems != null && !cpmItems.isEmpty()) {
                for (int i = 0; i < cpmItems.size(); i++) {
                    SimpleAreaItem simpleAreaItem = new SimpleAreaItem(cpmItems.get(i).getId(), cpmItems.get(i).getId() + "");
                    converted.add(simpleAreaItem);
                }
            }
            switchIdList.addAll(converted);
            switchIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.GATEWAY) {
            switchIdList.clear();
            ArrayList<SimpleAreaItem> converted = convert(areaNameMap, switchIdListOfGateway);
            switchIdList.addAll(converted);
            switchIdAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns area numbers into spinner items in their original order. A null map or a number
     * missing from it gets the label "区域" plus the number, e.g. 5 becomes "区域5".
     */
    private ArrayList<SimpleAreaItem> convert(Map<Integer, String> map, ArrayList<Integer> switchIdList) {
        ArrayList<SimpleAreaItem> areaItems = new ArrayList<>();
        Iterator<Integer> iterator = switchIdList.iterator();
        while (iterator.hasNext()) {
            Integer area = iterator.next();
            String areaName = null;
            if (map != null) {
                areaName = map.get(area);
            }
            if (areaName == null) {
                areaName = "区域" + area;
            }
            areaItems.add(new SimpleAreaItem(area, areaName));
        }
        return areaItems;
    }

    private void resetSceneIdSpinner(CliPtlDevType deviceType) {
        // Copies the slot list for the type into sceneIdList; with the defaults this is always 1
        // to 8. Other types leave the list unchanged.
        if (deviceType == CliPtlDevType.LIGHT) {
            sceneIdList.clear();
            sceneIdList.addAll(defaultSceneIdListofLight);
            sceneIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.SCENE) {
            sceneIdList.clear();
            sceneIdList.addAll(defaultSceneIdListofScene);
            sceneIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.SOCKET) {
            sceneIdList.clear();
            sceneIdList.addAll(defaultSceneIdListofSocket);
            sceneIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.COMBO_1) {
            sceneIdList.clear();
            sceneIdList.addAll(defaultSceneIdListofCombo1);
            sceneIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.COMBO_2) {
            sceneIdList.clear();
            sceneIdList.addAll(defaultSceneIdListofCombo2);
            sceneIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.CPM) {
            sceneIdList.clear();
            sceneIdList.addAll(defaultSceneIdListofCpm);
            sceneIdAdapter.notifyDataSetChanged();
        } else if (deviceType == CliPtlDevType.GATEWAY) {
            sceneIdList.clear();
            sceneIdList.addAll(defaultSceneIdListofGateway);
            sceneIdAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so the type listener can add or remove the set-scene item later.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.local_scene_selection_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh asks Command again for the switch-ID lists; the reply goes through
        // updateSpinner.
        if (item.getItemId() == R.id.refresh) {
            soundAndVibrate();
            Command.stateSwitchIdList();
        } else if (item.getItemId() == R.id.setting) {
            if (TextUtils.isEmpty(sceneIdStr)) {
                selectScene();
            } else {
                tipDialog(1);
            }
        } else if (item.getItemId() == R.id.query) {
            // With a binding present, confirming deletes it first and then sends the query (dialog
            // type 0).
            soundAndVibrate();
            if (TextUtils.isEmpty(sceneIdStr)) {
                query();
            } else {
                tipDialog(0);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void selectScene() {
        // Same intent as the select button, so both results are handled by the same
        // onActivityResult branch.
        Intent intent = new Intent(mContext, SceneCloudPage.class);
        intent.putExtra("TYPE_RESULT_SCENE", true);
        startActivityForResult(intent, REQUSET_CODE_SELECT_SCENE);
    }

    public void tipDialog(int type) {
        // Type 0 deletes the binding and then queries; any other value opens the scene picker.
        // Cancel only dismisses.
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
                this);
        confirmDialog.setTitle("只能存储一种场景模式，确定删除原场景吗？");
        confirmDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        SoundAndVibrateUtils.soundAndVibrate(mContext);
                        if (type == 0) {
                            delectSceneDevice();
                            query();
                        } else {
                            selectScene();
                        }
                        dialog.dismiss();
                    }
                });
        confirmDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        SoundAndVibrateUtils.soundAndVibrate(mContext);
                        dialog.dismiss();
                    }
                });

        confirmDialog.show();
    }


    public void query() {
        // A type and an area must be selected; otherwise a toast explains which one is missing and
        // nothing is sent. The stored values are read back when the config reply broadcast
        // arrives.
        DeviceTypeWrapper selectedItem = (DeviceTypeWrapper) switchTypeSpinner.getSelectedItem();
        if (null != selectedItem) {
            sceneType = selectedItem.toDeviceType();
            Log.e("TTT", "场景类型：" + sceneType.name());
            SimpleAreaItem selectedArea = (SimpleAreaItem) switchIdSpinner.getSelectedItem();
            if (null != selectedArea) {
                switchId = selectedArea.getId();
                sceneId = (Integer) sceneIdSpinner.getSelectedItem();
                // For the gateway type the area spinner is hidden, so the fixed value 255 is sent
                // in place of the area.
                if (sceneType == CliPtlDevType.GATEWAY) {
                    Command.stateSceneConfig(sceneType, 255, sceneId);
                } else {
                    Command.stateSceneConfig(sceneType, switchId, sceneId);
                }
            } else {
                ToastHelper.show(this, "请选择一个区域");
            }
        } else {
            ToastHelper.show(this, "请选择一个类型");
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the picker is handled. The chosen scene's name and area are
        // shown, and its ID becomes sceneIdStr.
        if (requestCode == REQUSET_CODE_SELECT_SCENE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String sceneName = bundle.getString("SCENE_NAME");
                String areaName = bundle.getString("SCENE_AREA");
                textViewSceneName.setText(areaName + "：" + sceneName);
                sceneIdStr = bundle.getString("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID");
                // The binding is saved to the server (add or edit depending on deviceId), and then
                // the frame for the same type, area and slot is sent to the device side.
                editSceneDevice();
                sendStateCommand();
            }
        }
    }

    //按当前选中的类型、区域和场景ID组装协议帧并发送
    private void sendStateCommand() {
        // Requires a selected type, area and slot; a missing one throws from here, since nothing
        // in this method catches it. The frame is a fixed 20-int layout.
        int DeviceType = switchTypeList.get(switchTypeSpinner.getSelectedItemPosition()).toDeviceType().toByte();
        int DeviceArea = ((SimpleAreaItem) switchIdSpinner.getSelectedItem()).id;
        int DeviceID = (Integer) sceneIdSpinner.getSelectedItem();
        int[] ptlData = new int[20];
        ptlData[0] = 91;
        ptlData[1] = 1;
        // Index 2 is the only field that depends on the login mode: 202 for remote, 102 otherwise.
        if (AppContext.getInstace().getLoginMode() == AppContext.LoginMode.REMOTE) {
            ptlData[2] = 202;
        } else {
            ptlData[2] = 102;
        }
        ptlData[3] = 20;
        ptlData[4] = 0;
        ptlData[5] = 0;
        ptlData[6] = DeviceType;
        ptlData[7] = 131;
        // The area and slot appear twice, at indexes 8/9 and again at 15/16, and both copies count
        // toward the checksum.
        ptlData[8] = DeviceArea;
        ptlData[9] = DeviceID;
        ptlData[10] = 1;
        ptlData[11] = 1;
        ptlData[12] = 0x01;
        ptlData[13] = 32;
        ptlData[14] = 1;
        ptlData[15] = DeviceArea;
        ptlData[16] = DeviceID;
        ptlData[17] = 33;
        // Indexes 1 to 17 are filled before this call, so the checksum covers the final values.
        // Indexes 18 and 19 are left out of the sum.
        ptlData[18] = calcChecksum(ptlData);
        ptlData[19] = 93;
        Command.runCode(CliPtlMsg.parse(ptlData));
    }

    private static int calcChecksum(int[] ptlData) {
        // Sums indexes 1 through length-3 and keeps the remainder mod 256. For the 20-int frame in
        // local mode, the fixed fields add up to 323. Take a type value of 5, area 3 and slot 2:
        // 323 + 5 + 2·3 + 2·2 = 338, and 338 % 256 = 82.
        int checksum = 0;
        int protocolLength = ptlData.length;
        for (int i = 1; i <= protocolLength - 3; i++) // 只计算到校验和前一个字段（不包含校验和与结束码）
        {
            checksum += ptlData[i];
        }

        return (checksum % 256);
    }

    public String printHexBinary(int[] data) {
        // Writes two hex digits per int from its low 8 bits; higher bits are dropped. For example,
        // 202 gives "CA", and 300 (0x12C) gives "2C".
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int b : data) {
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }

    /**
     * One shared instance per supported type. from() always returns the same object for a type,
     * and the instance's label is what the spinner shows.
     */
    private static class DeviceTypeWrapper {
        private static DeviceTypeWrapper LIGHT = new DeviceTypeWrapper(CliPtlDevType.LIGHT, "灯光面板");
        private static DeviceTypeWrapper SCENE = new DeviceTypeWrapper(CliPtlDevType.SCENE, "普通场景");
        private static DeviceTypeWrapper SOCKET = new DeviceTypeWrapper(CliPtlDevType.SOCKET, "电器面板");
        private static DeviceTypeWrapper COMBO_1 = new DeviceTypeWrapper(CliPtlDevType.COMBO_1, "灯光场景");
        private static DeviceTypeWrapper COMBO_2 = new DeviceTypeWrapper(CliPtlDevType.COMBO_2, "床头场景");
        private static DeviceTypeWrapper CPM = new DeviceTypeWrapper(CliPtlDevType.CPM, "协议场景");
        private static DeviceTypeWrapper GATEWAY = new DeviceTypeWrapper(CliPtlDevType.GATEWAY, "网关场景");

        /**
         * Maps exactly the seven types listed here; any other value, including null, throws
         * IllegalArgumentException.
         */
        static DeviceTypeWrapper from(CliPtlDevType t) {
            if (t == CliPtlDevType.LIGHT) {
                return LIGHT;
            } else if (t == CliPtlDevType.SCENE) {
                return SCENE;
            } else if (t == CliPtlDevType.SOCKET) {
                return SOCKET;
            } else if (t == CliPtlDevType.COMBO_1) {
                return COMBO_1;
            } else if (t == CliPtlDevType.COMBO_2) {
                return COMBO_2;
            } else if (t == CliPtlDevType.CPM) {
                return CPM;
            } else if (t == CliPtlDevType.GATEWAY) {
                return GATEWAY;
            } else {
                throw new IllegalArgumentException();
            }
        }

        private final CliPtlDevType t;
        private final String name;

        private DeviceTypeWrapper(CliPtlDevType t, String name) {
            this.t = t;
            this.name = name;
        }

        CliPtlDevType toDeviceType() {
            return t;
        }

        /**
         * ArrayAdapter shows items through toString, so this label is the text in the type
         * spinner.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * An area number or CPM device ID paired with its display label. The label is shown in the
     * spinner and the id is sent in requests and frames.
     */
    private static class SimpleAreaItem {
        private final int id;
        private final String name;

        public SimpleAreaItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        public int getId() {
            return id;
        }
    }
}
