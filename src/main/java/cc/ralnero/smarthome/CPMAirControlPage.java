/*
 * Drives an air-conditioner control screen for the areas returned by
 * Area.getAreaItemsWhichHasCPMDev. The user picks an area from the page menu. Each change to the
 * power switch, mode group, speed group or temperature buttons then becomes a CliPtlAir command.
 * Outside scene mode the command is sent straight to the chosen area. In scene mode it becomes a
 * SceneCodeModel, and the saved list is returned as JSON from the save menu item. Device state
 * arrives through an Observer on the AirState singleton and is applied on the UI thread once per
 * area selection, with isAutoRefresh stopping those programmatic widget changes from being sent
 * back out as commands.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.SceneCodeModel;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.AirState;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAir;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.view.SpeedControlView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CPMAirControlPage extends BaseActivity {

    private SpeedControlView speed_control;
    private Switch switch_air;
    private RadioGroup linearLayoutSpeed;
    private RadioGroup linearLayoutModel;
    private TextView textViewInfo;
    private TextView textViewNum;
    private Button buttonIncrease;
    private Button buttonReduce;

    private View frameLayoutAlpha;
    private View viewcover;

    /**
     * Bit patterns read in step with the buttons list by index; filled in initView.
     */
    private List<String> stateCode;

    /**
     * Becomes true once initAreaView has run; device-list broadcasts rebuild the area menu only
     * after that.
     */
    private volatile boolean needRefreshView = false;
    private ActionBar mActionBar;
    /**
     * True while the code itself changes widget states, so the checked-change listeners skip
     * sending commands.
     */
    private boolean isAutoRefresh = false;

    /**
     * False in auto mode, where a speed pick shows a toast instead of sending a command.
     */
    private boolean isTouchSpeend = true;
    private boolean isFirstSelected = true;
    /**
     * Speed radio id restored when leaving auto mode; updated by user picks and by incoming state.
     */
    private int lastSelectSpeed = R.id.radioButtonSpeedLow;
    /**
     * Bounds enforced only by the +/- buttons in onClick, not when temperature is taken from
     * incoming state.
     */
    private int temperatureMin = 19;
    private int temperatureMax = 28;
    private int temperature = temperatureMin;

    /**
     * When true, user actions are recorded as scene entries instead of being sent to the device.
     */
    private boolean sceneModel=false;
    private List<SceneCodeModel> sceneCodeModelList=new ArrayList<>();

    private List<CompoundButton> buttons;

    /**
     * Registered in onResume and removed in onDestroy.
     */
    private AirObserver lightObserver = new AirObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showFunctionMoreMenu = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_control_page);
        Intent intent=getIntent();
        // The SCENE_MODEL extra switches the page into recording mode; without it sceneModel stays
        // false.
        if (intent.hasExtra("SCENE_MODEL")) {
            sceneModel=intent.getBooleanExtra("SCENE_MODEL", false);
        }
        initView();
        initActionbar();
        initAreaView();
    }
    @Override                                   //设置导航栏图标
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean flag=super.onCreateOptionsMenu(menu);
        // In scene mode the more-menu item becomes a save icon, which onOptionsItemSelected
        // handles.
        if (sceneModel) {
            menu.findItem(R.id.function_page_more).setIcon(R.drawable.ic_action_save);
        }
        return  flag;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In scene mode the save item returns every recorded entry as a JSON array under
        // SCENE_BEAN and closes the page; other items go to the base class.
        if (sceneModel && item.getItemId() == R.id.function_page_more) {
            Gson gson=new Gson();
            Intent intent = new Intent();
            intent.putExtra("SCENE_BEAN", gson.toJson(sceneCodeModelList));
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override                                   //设置点击事件
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each press moves temperature one degree within the bounds and sends it even when a
            // bound stopped the change, e.g. at 28 another increase resends 28.
            case R.id.buttonIncrease:
                if (temperature < temperatureMax) {
                    temperature = temperature + 1;
                }
                setWendu(true);
                break;
            case R.id.buttonReduce:
                if (temperature > temperatureMin) {
                    temperature = temperature - 1;
                }
                setWendu(true);
                break;
        }
    }
    private void initView() {
        //获取布局上面的控件
        speed_control = (SpeedControlView) findViewById(R.id.speed_control);
        switch_air = (Switch) findViewById(R.id.switch_air);
        linearLayoutSpeed = (RadioGroup) findViewById(R.id.linearLayoutSpeed);
        linearLayoutModel = (RadioGroup) findViewById(R.id.linearLayoutModel);
        textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        textViewNum = (TextView) findViewById(R.id.textViewNum);
        buttonIncrease = (Button) findViewById(R.id.buttonIncrease);
        buttonReduce = (Button) findViewById(R.id.buttonReduce);
        frameLayoutAlpha = findViewById(R.id.frameLayoutAlpha);
   viewcover = findViewById(R.id.viewcover);
        buttonIncrease.setOnClickListener(this);
        buttonReduce.setOnClickListener(this);
        // 状态位编码：前5个对应模式按钮(第0-3位)，接着3个对应风速按钮(第4-6位)，最后1个对应开关(第7位)
        stateCode = new ArrayList<>();
        stateCode.add("0001");
        stateCode.add("0010");
        stateCode.add("0011");
        stateCode.add("0100");
        stateCode.add("0101");
        stateCode.add("011");
        stateCode.add("010");
        stateCode.add("001");
        stateCode.add("1");

        // buttons mirrors stateCode: indices 0-4 are the mode group children, 5-7 the speed
        // children and 8 the switch, which updateAir relies on; this needs five mode and three
        // speed children in the layout.
        buttons=new ArrayList<>();
        for (int i=0;i<linearLayoutModel.getChildCount();i++){
            buttons.add((CompoundButton) linearLayoutModel.getChildAt(i));
        }
        for (int i=0;i<linearLayoutSpeed.getChildCount();i++){
            buttons.add((CompoundButton) linearLayoutSpeed.getChildAt(i));
        }
        buttons.add(switch_air);
        switch_air.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling or disabling the controls happens even during auto refresh, but only a
                // user toggle sends on (1,1) or off (1,2), recorded under scene position 0.
                soundAndVibrate();
                switchAction(isChecked);
                if (!isAutoRefresh) {
                    if (isChecked) {
                        sendStateCommand(CliPtlAir.newInstance(1, 1), 0);
                    } else {
                        sendStateCommand(CliPtlAir.newInstance(1, 2), 0);
                    }
                }
            }
        });
        linearLayoutModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each mode sends type 3 with its own order and is recorded under position 1;
                // every manual mode unlocks the speed group, while auto locks it.
                if (!isAutoRefresh) {
                    soundAndVibrate();
                    switch (checkedId) {
                        case R.id.radioButtonModelWet://除湿
                            sendStateCommand(CliPtlAir.newInstance(3, 4), 1);
                            clickManualModel(true);
                            break;
                        case R.id.radioButtonModelWind://送风
                            sendStateCommand(CliPtlAir.newInstance(3, 3), 1);
                            clickManualModel(true);
                            break;
                        case R.id.radioButtonModelCold://制冷
                            sendStateCommand(CliPtlAir.newInstance(3, 1), 1);
                            clickManualModel(true);
                            break;
                        case R.id.radioButtonModelHot://制热
                            sendStateCommand(CliPtlAir.newInstance(3, 2), 1);
                            clickManualModel(true);
                            break;
                        case R.id.radioButtonModelAuto://自动
                            sendStateCommand(CliPtlAir.newInstance(3, 5), 1);
                            clickManualModel(false);
                            break;
                    }
                }
            }
        });
        linearLayoutSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!isAutoRefresh) {
                    soundAndVibrate();
                    // In auto mode isTouchSpeend is false, so no speed command is sent.
                    if (isTouchSpeend) {
                        lastSelectSpeed = checkedId;
                        switch (checkedId) {
                            case R.id.radioButtonSpeedLow:
                                sendStateCommand(CliPtlAir.newInstance(4, 1), 2);
                                break;
                            case R.id.radioButtonSpeedMedium:
                                sendStateCommand(CliPtlAir.newInstance(4, 2), 2);
                                break;
                            case R.id.radioButtonSpeedHigh:
                                sendStateCommand(CliPtlAir.newInstance(4, 3), 2);
                                break;
                        }
                    } else {
                        ToastHelper.show(mContext, "当前模式不能选择速度");
                    }
                }
            }
        });
    }
    //开关切换
    private void switchAction(boolean isChecked) {
        // Enables or disables both radio groups and the temperature buttons together; sends
        // nothing.
        if (isChecked) {
            enableRadioGroup(linearLayoutSpeed);
            enableRadioGroup(linearLayoutModel);
            buttonIncrease.setEnabled(true);
            buttonReduce.setEnabled(true);
        } else {
            disableRadioGroup(linearLayoutSpeed);
            disableRadioGroup(linearLayoutModel);
            buttonIncrease.setEnabled(false);
            buttonReduce.setEnabled(false);
        }
    }
    //温度设置
    private void setWendu(boolean postCode) {
        // postCode false only refreshes the label, as updateAir does; true also sends type 2 with
        // the temperature as order, recorded at position 3.
        textViewNum.setText("设定温度：" + temperature);
        if (postCode){
            sendStateCommand(CliPtlAir.newInstance(2, temperature),3);
        }
    }

    /**
     * Changes the speed selection with isAutoRefresh set, so check() does not send a speed
     * command; manual restores lastSelectSpeed, while auto saves it and shows Low while the group
     * is disabled.
     */
    private void clickManualModel(boolean flag) {
        if (flag) {
            enableRadioGroup(linearLayoutSpeed);
            isTouchSpeend = true;
            isAutoRefresh = true;
            linearLayoutSpeed.check(lastSelectSpeed);
            isAutoRefresh = false;
        } else {
            disableRadioGroup(linearLayoutSpeed);
            // Saved before the group is forced to Low so that a later manual mode restores it;
            // Android returns -1 here when nothing is checked.
            lastSelectSpeed = linearLayoutSpeed.getCheckedRadioButtonId();
            isTouchSpeend = false;
            isAutoRefresh = true;
            linearLayoutSpeed.check(R.id.radioButtonSpeedLow);
            isAutoRefresh = false;
        }
    }

    /**
     * isAutoRefresh is set while the area menu is built and cleared afterwards.
     */
    private synchronized void initAreaView() {
        // Set before the empty check, so later device-list broadcasts retry even when no area was
        // found yet.
        needRefreshView = true;
        areaItems = Area.getAreaItemsWhichHasCPMDev("三菱电机");
        if (areaItems == null || areaItems.isEmpty()) {
            return;
        }
        isAutoRefresh = true;
        // Cleared so the next AirState notification is applied to the rebuilt menu.
        firstUpdate = false;
        setRowAndSpan();
        initPageMenuLayout();
        isAutoRefresh = false;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = super.getIntentFilter();
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
        return intentFilter;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);

        String action = intent.getAction();
        // 设备列表有变化时会接收
        if ("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED".equals(action) && needRefreshView) {
            initAreaView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on each resume but removed only in onDestroy; java.util.Observable ignores an
        // observer already registered, so repeated resumes add no duplicates.
        AirState.getInstance().addObserver(lightObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AirState.getInstance().deleteObserver(lightObserver);
    }
    boolean firstUpdate=false;
    /**
     * Only the first complete state (at least 7 values) after an area is chosen or the area list
     * is rebuilt is applied. Later notifications return at once.
     */
    private void updateAir() {
        if (firstUpdate){
            return;
        }
        // Set before the state is read so the setChecked calls below send no commands; each return
        // path clears it again.
        isAutoRefresh= true;
        int airState[] = AirState.getInstance().getAirState();
        if (airState==null||airState.length<7) {
            isAutoRefresh= false;
            return;
        }
        firstUpdate = true;
        // airState[3] packs mode, speed and power into 8 bits, e.g. 69 gives 1000101, padded to
        // 01000101: mode 0100 checks the fourth mode button, speed 010 the second speed button,
        // and power bit 1 turns the switch on.
        String keyValue=""+airState[3];
        String str = Integer.toBinaryString(Integer.parseInt(keyValue,10));
        int length=8-str.length();
        for (int i=0;i<length;i++){
            str="0"+str;
        }
        Log.e("FFF", str+"___");
        // A button is checked only when its pattern equals its slice, so a slice matching no
        // pattern leaves that whole group unchecked.
        for (int i=0;i<9;i++){
            String code=stateCode.get(i);
            if (i<5){
                buttons.get(i).setChecked(code.equals(str.substring(0,4)));
            }else if (i<8){
                buttons.get(i).setChecked(code.equals(str.substring(4,7)));
            }else if (i<9){
                boolean isChecked=code.equals(str.substring(7,8));
                // Called directly because the switch listener runs only on an actual change, and
                // the controls must match the state even when the switch is already right.
                switchAction(isChecked);
                buttons.get(i).setChecked(isChecked);
            }
        }
        // The label takes its name suffix from index 2, humidity from 5 and room temperature from
        // 4.
        speed_control.setSpeed(airState[4]);
        textViewInfo.setText("空调名称："+"空调控制"+airState[2]+"\n室内湿度："+airState[5]+"%\n室内温度："+airState[4]+"°c");
        // Syncs lastSelectSpeed with the speed just applied, so a later return from auto mode
        // restores it.
        int count = linearLayoutSpeed.getChildCount();
        for(int i=0; i<count;i++) {
            RadioButton rb = (RadioButton)linearLayoutSpeed.getChildAt(i);
            if (rb.isChecked()) {
                lastSelectSpeed = rb.getId();
                break;
            }
        }
        // The set-point display takes airState[4] and shows it without sending a command.
        temperature=airState[4];
        setWendu(false);
        isAutoRefresh= false;
    }

    /**
     * Outside scene mode sends at once. In scene mode negative positions, used for the state
     * query, are dropped. Other positions become an entry keyed by areaId*100+position, e.g. a
     * mode change in area 7 gives 701.
     */
    private void sendStateCommand(CliPtlAir cliPtlVen,int position) {
        // With no area chosen, a toast is shown and nothing is sent or recorded.
        if (lastChosenAreaItem == null) {
            ToastHelper.show(this, "请选择区域");
            return;
        }
        if (!sceneModel) {
            Command.stateDevice4Air(CliPtlDevType.AIR, lastChosenAreaItem.getId(), cliPtlVen);
            return;
        }
        if (position<0)
            return;
        String sceneCode="";
        // If building the message throws, the entry is still recorded with an empty scene code.
        try {
            sceneCode= CliPtlMsg.createStateAllAir(CliPtlDevType.AIR, lastChosenAreaItem.getId(),cliPtlVen).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer sceneName=new StringBuffer();
        SceneCodeModel sceneCodeModel=new SceneCodeModel();
        sceneCodeModel.sceneCode=sceneCode;
        sceneCodeModel.position=lastChosenAreaItem.getId()*100+position;
        sceneName.append(lastChosenAreaItem.getName());
        sceneName.append("-");
        // Builds a name such as area-空调模式-制冷; in position 0 any order other than 1 reads 关, and an
        // unlisted mode or speed order leaves nothing after the dash.
        switch (position){
            case 0:
                sceneName.append("空调开关-");
                if (cliPtlVen.order==1){
                    sceneName.append("开");
                }else {
                    sceneName.append("关");
                }
                break;
            case 1:
                sceneName.append("空调模式-");
                switch (cliPtlVen.order){
                    case 1:
                        sceneName.append("制冷");
                        break;
                    case 2:
                        sceneName.append("制热");
                        break;
                    case 3:
                        sceneName.append("送风");
                        break;
                    case 4:
                        sceneName.append("除湿");
                        break;
                    case 5:
                        sceneName.append("自动");
                        break;
                }
                break;
            case 2:
                sceneName.append("空调风速-");
                switch (cliPtlVen.order){
                    case 1:
                        sceneName.append("低");
                        break;
                    case 2:
                        sceneName.append("中");
                        break;
                    case 3:
                        sceneName.append("高");
                        break;
                }
                break;
            case 3:
                sceneName.append("空调温度-");
                sceneName.append(cliPtlVen.order);
                break;
        }
        sceneCodeModel.sceneName=sceneName.toString();
        SceneCodeModel.addObj(sceneCodeModel,sceneCodeModelList);
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("空调控制");

    }

    @Override
    protected void refreshFunction() {
    }

    @Override
    protected void setFloor(String collectionName) {
        super.setFloor(collectionName);
    }

    @Override
    protected void afterPagemenuSelected(int areaPosition) {
        // Undoes any earlier dimming before checking the newly selected area.
        try {
            frameLayoutAlpha.setAlpha(1f);
            viewcover.setVisibility(View.GONE);
            int areaId = areaItems.get(areaPosition).getId();
            ArrayList<AirItem> queryAirItems = DeviceHelper.queryActiveAirItemsInArea(areaId);
            if (null != queryAirItems && queryAirItems.size() > 0) {
                AirItem queryAirItem = queryAirItems.get(0);
                // An area whose first active air item is named 空位 gets a dimmed panel and a
                // covering view.
                if ("空位".equals(queryAirItem.getName())) {
                    frameLayoutAlpha.setAlpha(0.2f);
                    viewcover.setVisibility(View.VISIBLE);
                    // The empty listener makes the cover take taps, so the controls under it
                    // cannot be used.
                    viewcover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
            // Re-arms updateAir and sends a type 11 query with position -1, so it is never
            // recorded as a scene entry.
            firstUpdate = false;
            sendStateCommand(CliPtlAir.newInstance(11, 1),-1);
        }catch (Exception e){
        }
    }

    /**
     * Observable notifies on the thread that changed the state, so updates move to the UI thread
     * before touching views.
     */
    private class AirObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof AirState) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAir();
                    }
                });
            }
        }
    }

}
