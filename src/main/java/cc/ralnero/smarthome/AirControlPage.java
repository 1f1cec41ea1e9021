/*
 * Shows air-conditioner controls for one area and turns the user's input into gateway commands.
 * When the page is opened in scene mode, it records that input as named scene codes instead and
 * returns them to the caller. Taps on the power switch, mode group, speed group and temperature
 * buttons all go through sendStateCommand. Choosing an area clears firstUpdate and queries the
 * unit's state. The AirState observer then applies the first matching report to the widgets. While
 * code changes widgets itself, it sets isAutoRefresh so the listeners send nothing back.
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
import cc.ralnero.smarthome.bean.AreaItem;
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

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AirControlPage extends BaseActivity {
	private ActionBar mActionBar;
	// 速度控件
	private SpeedControlView speed_control;
	// 智能开关
	private Switch switch_air;
	// 手动档
	private RadioGroup linearLayoutSpeed;
	// 模式
	private RadioGroup linearLayoutModel;
	// 空调信息
	private TextView textViewInfo;
	// 设定温度
	private TextView textViewNum;
	// 调高温度
	private Button buttonIncrease;
	// 调低温度
	private Button buttonReduce;
	private View frameLayoutAlpha;
	private View viewcover;
	/**
	 * Set to true only by initAreaView, so device-list broadcasts rebuild the area menu only when
	 * the page built one; a page opened with AREA_ID returns before initAreaView and never sets
	 * it.
	 */
	private volatile boolean needRefreshView = false;
	// 是否自动刷新
	private boolean isAutoRefresh = false;
	// 是否触摸改变速度
	private boolean isTouchSpeend = true;
	// 第一次缓存速度
	private boolean isFirstSelected = true;
	// 记录上次的选中的速度
	private int lastSelectSpeed = R.id.radioButtonSpeedLow;
	// 温度最小值
	private int temperatureMin = 19;
	// 温度最大值
	private int temperatureMax = 28;
	// 设定温度
	private int temperature = temperatureMin;
	// 情景模式
	private boolean sceneModel = false;
	// 情景码 列表
	private List<SceneCodeModel> sceneCodeModelList = new ArrayList<SceneCodeModel>();
	// 模式代码
	private List<String> stateCode;
	/**
	 * Order matters: the mode group's children come first, then the speed group's, then switch_air
	 * last. updateAir walks this list in step with stateCode, so index 8 must be the switch.
	 */
	private List<CompoundButton> buttons;

	/**
	 * Added to the AirState singleton in onResume and removed only in onDestroy, so reports keep
	 * arriving while the page is paused.
	 */
	private AirObserver lightObserver = new AirObserver();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		showFunctionMoreMenu = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_control_page);
		Intent intent = getIntent();
		if (intent.hasExtra("SCENE_MODEL")) {
			sceneModel = intent
					.getBooleanExtra("SCENE_MODEL", false);
		}
		initView();
		initActionbar();
		// 如果获取到传递过来的区域ID，就直接把对应区域下的设备显示出来
		int areaId = getIntent().getIntExtra("AREA_ID", -1);
		// With an AREA_ID extra, the matching area becomes lastChosenAreaItem and is selected at
		// once. If no area has that ID, lastChosenAreaItem is not set here, and sendStateCommand
		// will ask the user to choose an area.
		if (areaId != -1) {
			ArrayList<AreaItem> arrayList = Area.getAreaItems();
			int len = arrayList.size();
			// 根据区域ID从全部列表中获取改区域
			for (int i = 0; i < len; i++) {
				if (arrayList.get(i).getId() == areaId) {
					lastChosenAreaItem = arrayList.get(i);
					break;
				}
			}
			areaSelect(areaId);
			return;
		} else {
			// 滚动一个toast，提供下拉的功能
			ToastHelper.showArea(mContext);
		}
		initAreaView();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// In scene mode the more-menu entry becomes a save action, which is handled in
		// onOptionsItemSelected.
		if (sceneModel) {
			MenuItem menuItem = menu.findItem(R.id.function_page_more);
			menuItem.setIcon(R.drawable.ic_action_save);
		}
		return result;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (sceneModel && item.getItemId() == R.id.function_page_more) {
			Gson gson = new Gson();
			Intent intent = new Intent();
			// Hands the recorded scene entries back as a JSON array under SCENE_BEAN and closes
			// the page.
			intent.putExtra("SCENE_BEAN", gson.toJson(sceneCodeModelList));
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 调高温度
		case R.id.buttonIncrease:
			// Keeps temperature within 19..28. At a limit the command is still sent with the
			// unchanged value; for example, pressing increase at 28 sends 28 again.
			if (temperature < temperatureMax) {
				temperature++;
			}
			setWendu(true);
			break;
		// 调低
		case R.id.buttonReduce:
			if (temperature > temperatureMin) {
				temperature--;
			}
			setWendu(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Works out which controls are enabled. The switch state first enables or disables everything.
	 * When the switch is on, the speed group stays enabled only if some mode is checked, and the
	 * temperature buttons only if some speed is checked.
	 */
	public void updateCtrl() {
		switchAction(switch_air.isChecked());
		if (switch_air.isChecked()) {
			int flag = 0;
			for (int j = 0; j < linearLayoutModel.getChildCount(); j++) {
				RadioButton radioButton = (RadioButton) linearLayoutModel.getChildAt(j);
				if (radioButton.isChecked()) {
					flag++;
				}
			}
			if (flag > 0) {
				enableRadioGroup(linearLayoutSpeed);
			} else {
				disableRadioGroup(linearLayoutSpeed);
			}

			flag = 0;
			for (int j = 0; j < linearLayoutSpeed.getChildCount(); j++) {
				RadioButton radioButton = (RadioButton) linearLayoutSpeed.getChildAt(j);
				if (radioButton.isChecked()) {
					flag++;
				}
			}
			if (flag > 0) {
				buttonIncrease.setEnabled(true);
				buttonReduce.setEnabled(true);
			} else {
				buttonIncrease.setEnabled(false);
				buttonReduce.setEnabled(false);
			}
		}
	}

	private void initView() {
		speed_control = ((SpeedControlView) findViewById(R.id.speed_control));
		switch_air = ((Switch) findViewById(R.id.switch_air));
		linearLayoutSpeed = (RadioGroup) findViewById(R.id.linearLayoutSpeed);
		linearLayoutModel = (RadioGroup) findViewById(R.id.linearLayoutModel);
		textViewInfo = ((TextView) findViewById(R.id.textViewInfo));
		textViewNum = ((TextView) findViewById(R.id.textViewNum));
		buttonIncrease = ((Button) findViewById(R.id.buttonIncrease));
		buttonReduce = ((Button) findViewById(R.id.buttonReduce));
		frameLayoutAlpha = findViewById(R.id.frameLayoutAlpha);
		viewcover = findViewById(R.id.viewcover);
		buttonIncrease.setOnClickListener(this);
		buttonReduce.setOnClickListener(this);

		// 定义空调模式码
		stateCode = new ArrayList<String>();
		// Nine patterns in the same order as buttons: indexes 0-4 are 4-digit mode patterns, 5-7
		// are 3-digit speed patterns, and 8 is the 1-digit power flag. updateAir compares each one
		// with the matching slice of the reported state.
		stateCode.add("0001");
		stateCode.add("0010");
		stateCode.add("0011");
		stateCode.add("0100");
		stateCode.add("0101");
		stateCode.add("011");
		stateCode.add("010");
		stateCode.add("001");
		stateCode.add("1");
		buttons = new ArrayList<CompoundButton>();
		for (int i = 0; i < linearLayoutModel.getChildCount(); i++) {
			buttons.add((CompoundButton) linearLayoutModel.getChildAt(i));
		}
		for (int i = 0; i < linearLayoutSpeed.getChildCount(); i++) {
			buttons.add((CompoundButton) linearLayoutSpeed.getChildAt(i));
		}
		buttons.add(switch_air);
		switch_air.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
					// A user toggle sends power on (1,1) or off (1,2) as position 0. Switching on
					// also schedules a state query one second later; its position of -1 means
					// scene mode ignores it.
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						soundAndVibrate();
						switchAction(isChecked);
						if (!isAutoRefresh) {
							// 总开关发送指令
							if (isChecked) {
								sendStateCommand(CliPtlAir.newInstance(1, 1), 0);
							} else {
								sendStateCommand(CliPtlAir.newInstance(1, 2), 0);
							}
							if (isChecked) {
								handler.postDelayed(new Runnable() {
									public void run() {
										sendStateCommand(CliPtlAir.newInstance(11, 1), -1);
									}
								}, 1000);
							}
						}
					}
				});

		linearLayoutModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) 
					{
						if (!isAutoRefresh) {
							soundAndVibrate();
							// While auto mode has locked the speed, picking any other mode unlocks
							// it and restores the last speed before the mode command is sent.
							if (!isTouchSpeend && checkedId != R.id.radioButtonModelAuto) {
								clickManualModel(true);
							}
							switch (checkedId) {
							case R.id.radioButtonModelCold:
								sendStateCommand(CliPtlAir.newInstance(3, 1), 1);
								break;
							case R.id.radioButtonModelHot:
								sendStateCommand(CliPtlAir.newInstance(3, 2), 1);
								break;
							case R.id.radioButtonModelWind:
								sendStateCommand(CliPtlAir.newInstance(3, 3), 1);
								break;
							case R.id.radioButtonModelWet:
								sendStateCommand(CliPtlAir.newInstance(3, 4), 1);
								break;
							case R.id.radioButtonModelAuto:
								sendStateCommand(CliPtlAir.newInstance(3, 5), 1);
								// Auto mode locks the speed group after its command is sent.
								clickManualModel(false);
								break;
							default:
								break;
							}
						}
					}
				});

		linearLayoutSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) 
					{

						if (!isAutoRefresh) {
							soundAndVibrate();
							// 判断是否是用户在控制
							if (isTouchSpeend) {
								// 赋值上一次的所选的风速
								lastSelectSpeed = checkedId;
								// Only user-driven speed changes reach here. The choice is saved
								// in lastSelectSpeed so it can be restored after auto mode ends.
								switch (checkedId) 
								{
								case R.id.radioButtonSpeedLow:
									sendStateCommand(CliPtlAir.newInstance(4, 1), 2);
									break;
								case R.id.radioButtonSpeedMedium:
									sendStateCommand(CliPtlAir.newInstance(4, 2), 2);
									break;
								case R.id.radioButtonSpeedHigh:
									sendStateCommand(CliPtlAir.newInstance(4, 3), 2);
									break;
	
								default:
									break;
								}
							} else {
								ToastHelper.show(mContext, "当前模式不能选择速度");
							}
						}
						
					}
				});
	}

	/**
	 * Enables or disables all controls together, without looking at which mode or speed is
	 * checked; updateCtrl refines this afterwards.
	 */
	private void switchAction(boolean isChecked) {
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

	// 温度设置为
	private void setWendu(boolean postCode) {
		textViewNum.setText("设定温度：" + temperature);
		// False when a reported state is being shown, so the display updates without echoing a
		// temperature command to the gateway.
		if (postCode) {
			sendStateCommand(CliPtlAir.newInstance(2, temperature), 3);
		}
	}

	// 控制速度RadioGruop的关闭和开启按钮
	private void clickManualModel(boolean flag) {
		// Each programmatic check() is bracketed by isAutoRefresh so the speed listener neither
		// sends a command nor shows its locked-speed toast.
		if (flag) {
			enableRadioGroup(linearLayoutSpeed);
			isTouchSpeend = true;
			isAutoRefresh = true;// 是否刷新控件，目的是不响应后续的调速
			linearLayoutSpeed.check(lastSelectSpeed);
			isAutoRefresh = false;
		} else {
			disableRadioGroup(linearLayoutSpeed);
			// Saves the current speed before forcing low. If nothing is checked this is -1, and
			// restoring it later with check(-1) clears the group.
			lastSelectSpeed = linearLayoutSpeed.getCheckedRadioButtonId();
			isTouchSpeend = false;
			isAutoRefresh = true;
			linearLayoutSpeed
					.check(R.id.radioButtonSpeedLow);
			isAutoRefresh = false;
		}
	}

	/**
	 * initAreaView:(初始化区域)
	 */
	private synchronized void initAreaView() {
		// Marked first, so later device-list broadcasts rebuild the menu even when no area has an
		// air conditioner yet.
		needRefreshView = true;
		// 获取空调区域
		areaItems = Area.getAreaItemsWhichHasAir();
		// With no areas that have an air conditioner, no page menu is built and no area is
		// selected.
		if (areaItems != null && !areaItems.isEmpty()) {
			isAutoRefresh = true;// 在初始化界面的时候不可以选择速度
			setRowAndSpan();
			initPageMenuLayout();
			isAutoRefresh = false;
		}
	}

	@Override
	protected IntentFilter getIntentFilter() {
		IntentFilter intentFilter = super.getIntentFilter();
		// Lets a device-list update trigger onBroadcastReceived, which rebuilds the area menu.
		intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
		return intentFilter;
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		super.onBroadcastReceived(context, intent);
		String action = intent.getAction();
		if ("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED".equals(action)) {
			if (needRefreshView) {
				initAreaView();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AirState.getInstance().addObserver(lightObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AirState.getInstance().deleteObserver(lightObserver);
	}

	private class AirObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			if (observable instanceof AirState) {
				// Posted to the UI thread because updateAir changes widgets, and notifications may
				// come from any thread.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateAir();						
					}
				});
			}
		}
	}

	// 是否已更新：空调状态在选定区域后只更新一次
	boolean firstUpdate = false;
	private void updateAir() {
		// Only the first report for the chosen area (data[1]) after areaSelect is applied. areaSelect
		// clears the flag before querying, so later reports cannot overwrite the user's edits.
		if (firstUpdate) {
			// 第一次更新后，就不再更新
			return;
		}
		isAutoRefresh = true;
		int[] data = AirState.getInstance().getAirState();
		Log.e("TTT", "___" + JSON.toJSONString(data));
		// A report is applied only if it has at least seven values and data[1] equals the chosen
		// area's ID. Otherwise firstUpdate stays false, so a later matching report can still be
		// applied.
		if (data != null && data.length >= 7 && lastChosenAreaItem != null && data[1] == lastChosenAreaItem.getId()) {
			firstUpdate = true;
			// Turns data[3] into an 8-digit binary string. For example, 19 becomes "10011", which
			// is padded to "00010011". Digits 0-3 ("0001") check button 0, digits 4-6 ("001")
			// check button 7, and digit 7 ("1") turns the switch on.
			String modelCode = Integer.toBinaryString(Integer.parseInt(data[3] + "",10));
			int len = 8 - modelCode.length();
			for(int i = 0;i < len;i++)
			{
				modelCode = "0" + modelCode;
			}
			Log.e("FFF", modelCode + "___");
			for (int i = 0; i < 9; i++) 
			{
				String s = stateCode.get(i);
				if(i < 5)
				{
					// For the buttons in a group, setChecked(true) on the matching one leaves one
					// button checked. isAutoRefresh keeps the group listeners from sending
					// anything.
					buttons.get(i).setChecked(s.equals(modelCode.substring(0,4)));
				}
				else if(i < 8)
				{
					buttons.get(i).setChecked(s.equals(modelCode.substring(4,7)));
				}
				else if (i < 9)
				{
					boolean state = s.equals(modelCode.substring(7,8));
					switchAction(state);
					buttons.get(i).setChecked(state);
				}
			}
			// data[4] is used for the speed view, the indoor-temperature line and the set
			// temperature alike.
			speed_control.setSpeed(data[4]);
			// 空调名称 + 空调代码 + 室内湿度 + 室内温度
			textViewInfo.setText("空调名称：空调控制" + data[2] + "\n室内湿度：" + data[5] + "%\n"
					+ "室内温度：" + data[4] + "°c");
			// Copies the speed just applied into lastSelectSpeed, so leaving auto mode later
			// restores the reported speed.
			int count = linearLayoutSpeed.getChildCount();
			for(int i = 0;i < count;i++)
			{
				RadioButton radioButton = (RadioButton) linearLayoutSpeed.getChildAt(i);
				if(radioButton.isChecked())
				{
					lastSelectSpeed = radioButton.getId();
					break;
				}
			}
			temperature = data[4];
			// 设置温度
			setWendu(false);
		}
		isAutoRefresh = false;
	}

	/**
	 * position tags the control: 0 is the switch, 1 the mode, 2 the speed, 3 the temperature, and
	 * -1 a state query. Outside scene mode every command, queries included, goes straight to the
	 * gateway for the chosen area.
	 */
	private void sendStateCommand(CliPtlAir airCommand, int position) 
	{
		// Runs before the area check, so widget enablement is brought up to date even when nothing
		// is sent.
		updateCtrl();
		if (lastChosenAreaItem == null) {
			ToastHelper.show(this, "请选择区域");
			return;
		}
		if (!sceneModel) {
			Command.stateDevice4Air(CliPtlDevType.AIR, lastChosenAreaItem.getId(), airCommand);
		} else {
			if (position < 0) {
				return;
			}
			String sceneCode = "";
			try {
				sceneCode = CliPtlMsg.createStateAllAir(CliPtlDevType.AIR, lastChosenAreaItem.getId(), airCommand).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringBuffer sceneName = new StringBuffer();
			SceneCodeModel sceneCodeModel = new SceneCodeModel();
			sceneCodeModel.sceneCode = sceneCode;
			// Key that combines area and control; for example, area 3 with a mode change gives
			// 3*100+1 = 301.
			sceneCodeModel.position = lastChosenAreaItem
					.getId() * 100 + position;
			// 设置名称
			sceneName.append(lastChosenAreaItem.getName());
			sceneName.append("-");

			// Builds a name such as "<area>-空调模式-制冷" from the control position and the command's
			// order value.
			switch (position) {
			case 0:
				sceneName.append("空调开关-");
				if (airCommand.order == 1) {
					sceneName.append("开");
				} else {
					sceneName.append("关");
				}
				break;
			case 1:
				sceneName.append("空调模式-");
				switch (airCommand.order) {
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
				default:
					break;
				}
				break;
			case 2:
				sceneName.append("空调风速-");
				switch (airCommand.order) {
				case 1:
					sceneName.append("低");
					break;
				case 2:
					sceneName.append("中");
					break;
				case 3:
					sceneName.append("高");
					break;

				default:
					break;
				}
				break;
			case 3:
				sceneName.append("空调温度-");
				// The order value is appended as it stands; for a temperature of 24 the name ends
				// in "空调温度-24".
				sceneName.append(airCommand.order);
				break;
			default:
				break;
			}
			sceneCodeModel.sceneName = sceneName.toString(); 
			SceneCodeModel.addObj(sceneCodeModel, sceneCodeModelList);
		}
	}

	private void initActionbar() {
		mActionBar = this.getSupportActionBar();
		mActionBar.setTitle("空调控制");
	}

	@Override
	protected void refreshFunction() {
		
	}

	@Override
	protected void setFloor(String floorName) {
		super.setFloor(floorName);
	}

	@Override
	protected void afterPagemenuSelected(int pageIndex) {
		try {
			// Maps the selected menu page to its area. Any exception, such as an index past the
			// end of areaItems, is swallowed and no area is selected.
			int areaId = areaItems.get(pageIndex).getId();
			areaSelect(areaId);
		} catch (Exception e) {
		}
	}

	// 区域改变的时候 进行显示
	private void areaSelect(int areaId) 
	{
		// Removes any dimming and cover left from a previously selected area before the new area
		// is checked.
		frameLayoutAlpha.setAlpha(1);
		viewcover.setVisibility(View.GONE);
		ArrayList<AirItem> airItems = DeviceHelper.queryActiveAirItemsInArea(areaId);
		if(airItems != null && airItems.size() > 0 )
		{
			// If the first active air item in the area is named "空位", the controls are dimmed to
			// 0.2 alpha. The cover is then shown with a click listener that does nothing, so it
			// absorbs taps on the controls.
			if("空位".equals(airItems.get(0).getName()))
			{
				frameLayoutAlpha.setAlpha((float) 0.2);
				viewcover.setVisibility(View.VISIBLE);
				viewcover.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 拦截点击事件，无效操作
					}
				});
			}
		}
		// Cleared before the query, so the next matching AirState report is applied to the
		// widgets.
		firstUpdate = false;
		// 获取空调状态
		sendStateCommand(CliPtlAir.newInstance(11, 1), -1);
	}
}
