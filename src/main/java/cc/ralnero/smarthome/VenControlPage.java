/*
 * Ventilation control screen for one area, with a power switch, a mode radio group and a speed
 * radio group. In normal use each user change sends a command for the chosen area. In scene model,
 * changes are instead collected as SceneCodeModel entries, and the save menu item returns them as
 * JSON in SCENE_BEAN. Device status arrives through the VenState observable, and updateVen decodes
 * one status into the checked states. The isAutoRefresh flag stops those code-driven changes from
 * triggering commands. Selecting an area clears firstUpdate and queries the device state.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.SceneCodeModel;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.model.VenState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlVen;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.view.AirControlView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VenControlPage extends BaseActivity {
	private AirControlView speed_control;
	private Switch switch_ven;
	private TextView textViewInfo;
	private RadioGroup linearLayoutModel, linearLayoutSpeed;
	/**
	 * Set once initAreaView has run. Device-list broadcasts rebuild the area menu only after that,
	 * so not when the page was opened with an AREA_ID.
	 */
	private volatile boolean needRefreshView = false;
	/**
	 * While this is true, all three listeners return at once, so setChecked and check calls made
	 * by code play no sound and send no command.
	 */
	private boolean isAutoRefresh = false;
	/**
	 * False in automatic and timed modes. The speed listener then shows a toast instead of
	 * sending.
	 */
	private boolean isTouchSpeend = true;
	private boolean isFirstSelected = true;
	/**
	 * The order is fixed by initView: the switch at index 0, then the mode buttons in layout
	 * order, then the last speed child, then the other speed children. updateVen maps status bit i
	 * to buttons.get(i) for indices 0 through 7.
	 */
	private List<CompoundButton> buttons;
	private View frameLayoutAlpha, viewcover;
	/**
	 * Saved when leaving manual mode and restored on return, starting from Stop.
	 */
	private int lastSelectSpeed = R.id.radioButtonSpeedStop;
	private ActionBar mActionBar;


	private boolean sceneModel=false;
	/**
	 * Filled only in scene model and serialized by the save menu item.
	 */
	private List<SceneCodeModel> sceneCodeModelList = new ArrayList<SceneCodeModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		showFunctionMoreMenu=true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ven_control_page);

		Intent intent=getIntent();
		if(intent.hasExtra("SCENE_MODEL")){
			sceneModel=intent.getBooleanExtra("SCENE_MODEL",false);
		}
		
		// Views must be bound before areaSelect, which changes frameLayoutAlpha and viewcover.
		initView();
		initActionbar();
		
		// A value of -1 means no area was passed. The user is then asked to choose one from the
		// area menu.
		int areaId = this.getIntent().getIntExtra("AREA_ID", -1);
		if(areaId != -1){
			// Looks up the matching area so sendStateCommand has a target. If nothing matches,
			// lastChosenAreaItem is not set here, and any exception is ignored.
			try{
				ArrayList<AreaItem> areaItems = Area.getAreaItemsWhichHasVen();
				if(areaItems!=null&&!areaItems.isEmpty()){
					for (int i = 0; i < areaItems.size(); i++) {
						if(areaId == areaItems.get(i).getId()){
							lastChosenAreaItem = areaItems.get(i);
							break;
						}
					}
				}
			}catch(Exception e){}
			areaSelect(areaId);
		}else{
			ToastHelper.showArea(mContext);
			initAreaView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		if(sceneModel){
			// In scene model the extra menu item becomes a save action.
			menu.findItem(R.id.function_page_more).setIcon(R.drawable.ic_action_save);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The list is returned as JSON even if it is empty, and the page closes with RESULT_OK.
		if(sceneModel&&item.getItemId()==R.id.function_page_more){
			Gson gson=new Gson();
			Intent intent=new Intent();
			intent.putExtra("SCENE_BEAN",gson.toJson(sceneCodeModelList));
			setResult(RESULT_OK,intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initView() {
		speed_control = (AirControlView) findViewById(R.id.speed_control);
		switch_ven = (Switch) findViewById(R.id.switch_ven);
		linearLayoutSpeed = (RadioGroup) findViewById(R.id.linearLayoutSpeed);
		linearLayoutModel = (RadioGroup) findViewById(R.id.linearLayoutModel);
		textViewInfo = (TextView) findViewById(R.id.textViewInfo);
		frameLayoutAlpha = findViewById(R.id.frameLayoutAlpha);
		viewcover = findViewById(R.id.viewcover);

		buttons = new ArrayList<CompoundButton>();
		buttons.add(switch_ven);
		for (int i = 0; i < linearLayoutModel.getChildCount(); i++) {
			buttons.add((CompoundButton) linearLayoutModel.getChildAt(i));
		}

		// The last speed child is placed before the other speed buttons, which sets the bit
		// positions updateVen reads.
		buttons.add((CompoundButton) linearLayoutSpeed.getChildAt(linearLayoutSpeed
				.getChildCount() - 1));
		for (int i = 0; i < linearLayoutSpeed.getChildCount() - 1; i++) {
			buttons.add((CompoundButton) linearLayoutSpeed.getChildAt(i));
		}

		switch_ven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				if (isAutoRefresh) {
					return;
				}

				soundAndVibrate();
				switchAction(isChecked);

				// On and off use scene slot 0. After switching on, a state query with position -1
				// is posted one second later, so it is sent but never recorded in a scene.
				if (isChecked) {
					sendStateCommand(CliPtlVen.Ven_On, 0);
				} else {
					sendStateCommand(CliPtlVen.Ven_OFF, 0);
				}
				if(isChecked){
					handler.postDelayed(new Runnable() {
						public void run() {
							sendStateCommand(CliPtlVen.Ven_State, -1);
						}
					}, 1000);
				}
			}
		});

		linearLayoutModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                if(isAutoRefresh){
                    return;
                }
						
				soundAndVibrate();
				// Each mode is recorded in scene slot 1. Only manual mode enables the speed group;
				// automatic and timed modes force Stop.
				switch (checkedId) {
					case R.id.radioButtonModelAuto:
						//风速都停止灰色
						//自动模式 自动发送
						sendStateCommand(CliPtlVen.Ven_Auto_Model,1);
						clickManualModel(false);
						break;
					case R.id.radioButtonModelManual:
						//手动模式 颜色恢复
						sendStateCommand(CliPtlVen.Ven_uAuto_Model,1);
						clickManualModel(true);
						break;
					case R.id.radioButtonModelTime:
						//定时模式 风速都是灰色
						sendStateCommand(CliPtlVen.Ven_time_Model,1);
						clickManualModel(false);
						break;
				}
			}
		});

		linearLayoutSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (isAutoRefresh) {
					return;
				}
			
				soundAndVibrate();
				if (!isTouchSpeend) {
					ToastHelper.show(mContext, "当前模式不能选择速度");
				} else {
					// Each speed is recorded in scene slot 2.
					switch (checkedId) {
						case R.id.radioButtonSpeedStop:
							sendStateCommand(CliPtlVen.Ven_Stop_Model,2);
							break;
						case R.id.radioButtonSpeedLow:
							sendStateCommand(CliPtlVen.Ven_Low_Model,2);
							break;
						case R.id.radioButtonSpeedMedium:
							sendStateCommand(CliPtlVen.Ven_Mid_Model,2);
							break;
						case R.id.radioButtonSpeedHigh:
							sendStateCommand(CliPtlVen.Ven_Hight_Model,2);
							break;
					}
				}
			}
		});
		
		switchAction(false);
	}

	/**
	 * Both branches set isAutoRefresh so the check call does not fire a speed command. When
	 * leaving manual mode, the current speed is read before forcing Stop; doing it in the other
	 * order would always save Stop. This method sets isAutoRefresh to false on exit even if the
	 * caller had set it.
	 */
	private void clickManualModel(boolean isManualModel) {
		// 手动模式
		if (isManualModel) {
			isAutoRefresh = true;
			enableRadioGroup(linearLayoutSpeed);
			isTouchSpeend = true;
			linearLayoutSpeed.check(lastSelectSpeed);
			isAutoRefresh = false;
		} else {
			isAutoRefresh = true;
			disableRadioGroup(linearLayoutSpeed);
			lastSelectSpeed = linearLayoutSpeed.getCheckedRadioButtonId();
			isTouchSpeend = false;
			linearLayoutSpeed.check(R.id.radioButtonSpeedStop);
			isAutoRefresh = false;
		}
	}
	
	/**
	 * Sets isAutoRefresh while the area menu is built and clears it afterwards.
	 */
	private synchronized void initAreaView(){
		needRefreshView = true;
		areaItems = Area.getAreaItemsWhichHasVen();
		if(!(areaItems==null||areaItems.isEmpty())){
			isAutoRefresh = true;
			setRowAndSpan();
			initPageMenuLayout();
			isAutoRefresh = false;
		}
	}
	
	@Override
	protected IntentFilter getIntentFilter() {
		IntentFilter intentFilter = super.getIntentFilter();
		// Adds the device-list update action to the base filter so onBroadcastReceived receives
		// it.
		intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
		return intentFilter;
	};

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		super.onBroadcastReceived(context, intent);
		String action = intent.getAction();
		if ("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED".equals(action)) {
			if(needRefreshView)
				initAreaView();
		}
	};
	
	private VenObserver lightObserver = new VenObserver();
	
	private class VenObserver implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			// The view update is posted to the UI thread, whatever thread notifies the observer.
			if (observable instanceof VenState) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateVen();
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Added in every onResume and removed only in onDestroy. Observable.addObserver ignores an
		// observer that is already registered, so repeated resumes add no duplicates.
		VenState.getInstance().addObserver(lightObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VenState.getInstance().deleteObserver(lightObserver);

	}
	
	boolean firstUpdate = false;
	
	/**
	 * Only the first status with at least ten values is applied. After that, firstUpdate blocks
	 * later updates until areaSelect clears it. Null or shorter arrays are ignored.
	 */
	private void updateVen() {
		if (firstUpdate) {
			return;
		} else {
			isAutoRefresh = true;
			// Element 1 is written as 8 binary digits, left-padded with zeros. For example, 5
			// becomes 00000101: digit 0 is '0', so the switch is off; digit 1 is '0', so manual
			// mode. A value above 255 gives more than eight digits, and only the first eight are
			// read.
			int[] venStates = VenState.getInstance().getVenState();
			if (venStates == null || venStates.length < 10) {
			} else {
				firstUpdate = true;
				String strValue = "";
				strValue = strValue + venStates[1];
				strValue = Integer.parseInt(strValue, 10) + "";
				strValue = Integer.toBinaryString(Integer.parseInt(strValue));
				int length = strValue.length();
				for (int i = 0; i < 8 - length; i++) {
					strValue = "0" + strValue;
				}

				for (int i = 0; i <= 7; i++) {
					// Set again on each pass because clickManualModel clears it at the end.
					isAutoRefresh = true;
					buttons.get(i).setChecked("1".equals(strValue.substring(i, i + 1)));
					
					switch (i) {
					case 0:
						switchAction("1".equals(strValue.substring(i, i + 1)));
						break;
					case 1:
						clickManualModel("0".equals(strValue.substring(i, i + 1)));

						break;
					default:
						break;
					}
				}

				// Index 2 feeds both the speed dial and the temperature line, and index 3 the
				// humidity. Indices 6 and 7 are joined as decimal text before parsing, so 1 and 23
				// give 123 μg/m3.
				speed_control.setSpeed(venStates[2]);
				String pm25 = 1 * Integer.parseInt(venStates[6] + "" + venStates[7])
						+ " μg/m3";
				textViewInfo.setText("室内湿度：" + venStates[3] + "%" + "\n" + "室内温度："
						+ venStates[2] + "°c" + "\n" + "PM2.5：" + pm25);
			}
		}
		// Cleared whether or not a status was applied.
		isAutoRefresh = false;
	}

	private void updateControlViewState() {
	}

	/**
	 * Does nothing when no area is chosen. In normal use the command is sent at once. In scene
	 * model a negative position, as used by state queries, is not recorded. A failure to build the
	 * code is printed, and the entry is still recorded.
	 */
	private void sendStateCommand(CliPtlVen venValue,int position) {
		if(lastChosenAreaItem==null){
			return;
		}
		if(!sceneModel){
			Command.stateDevice4Ven(CliPtlDevType.VEN,lastChosenAreaItem.getId(), venValue);
		}else {
			if(position<0){
				return;
			}
			String sceneCode="";
			try {
				sceneCode= CliPtlMsg.createStateAllVen(CliPtlDevType.VEN,lastChosenAreaItem.getId(), venValue).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			StringBuffer sceneNames=new StringBuffer();
			SceneCodeModel sceneCodeModel=new SceneCodeModel();
			sceneCodeModel.sceneCode=sceneCode;
			// The key is areaId*100 + control group, so area 7 speed gives 702. Entries for the
			// same area and group share a key.
			sceneCodeModel.position=lastChosenAreaItem.getId()*100+position;

			sceneNames.append(lastChosenAreaItem.getName());
			sceneNames.append("-");

			sceneNames.append("新风-");
			switch (position){
				case 0:
					// Any value other than Ven_On in slot 0 is labelled as off.
					if(venValue==CliPtlVen.Ven_On){
						sceneNames.append("开");
					}else {
						sceneNames.append("关");
					}
					break;
				case 1:
					switch (venValue){
						case Ven_Auto_Model:
							sceneNames.append("自动");
							break;
						case Ven_uAuto_Model:
							sceneNames.append("手动");
							break;
						case Ven_time_Model:
							sceneNames.append("定时");
							break;
					}
					break;
				case 2:
					switch (venValue){
						case Ven_Stop_Model:
							sceneNames.append("停止");
							break;
						case Ven_Low_Model:
							sceneNames.append("低速度");
							break;
						case Ven_Mid_Model:
							sceneNames.append("中速度");
							break;
						case Ven_Hight_Model:
							sceneNames.append("高速度");
							break;
					}
					break;
			}

			sceneCodeModel.sceneName=sceneNames.toString();
			SceneCodeModel.addObj(sceneCodeModel,sceneCodeModelList);
		}
	}

	private void initActionbar() {
		mActionBar = getSupportActionBar();
		mActionBar.setTitle("新风控制");
	}

	/**
	 * The speed group is enabled only when power is on and manual mode is checked. Power off
	 * disables both groups.
	 */
	private void switchAction(boolean isChecked) {
		if (isChecked) {
			enableRadioGroup(linearLayoutModel);
			if (linearLayoutModel.getCheckedRadioButtonId() == R.id.radioButtonModelManual) {
				enableRadioGroup(linearLayoutSpeed);
			} else {
				disableRadioGroup(linearLayoutSpeed);
			}
		} else {
			disableRadioGroup(linearLayoutSpeed);
			disableRadioGroup(linearLayoutModel);
		}
	}

	@Override
	protected void refreshFunction() {
	}

	@Override
	protected void setFloor(String floorName) {
		super.setFloor(floorName);
	}

	@Override
	protected void afterPagemenuSelected(int position) {
		try{
			// Errors here, such as an index outside areaItems, are ignored.
			int areaId = areaItems.get(position).getId();
			areaSelect(areaId);
		}catch(Exception e){}
	}

	private void areaSelect(int areaId) {
		// Clears any dimming left from a previously selected area before the device check.
		frameLayoutAlpha.setAlpha(1.0f);
		viewcover.setVisibility(View.GONE);
		
		ArrayList<VenItem> items = DeviceHelper.queryActiveVenItemsInArea(areaId);
		if(items!=null&&items.size()>0){
			// When the first device has this placeholder name, the panel is dimmed to 0.2 alpha.
			// The cover is shown with an empty click listener, so taps stop at the cover and do
			// not reach the controls.
			if("空位".equals(items.get(0).getName())){
				frameLayoutAlpha.setAlpha(0.2f);
				viewcover.setVisibility(View.VISIBLE);
				viewcover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
		// This allows updateVen to apply the reply to the query below.
		firstUpdate = false;
		sendStateCommand(CliPtlVen.Ven_State,-1);
	}

}
