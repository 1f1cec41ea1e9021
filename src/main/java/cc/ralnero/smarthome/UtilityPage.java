/*
 * Builds a grid of device categories and opens the matching control page when one is tapped.
 * Lighting, I/O, alarm and protocol entries are always added; the other categories appear only
 * when the area or device queries return at least one match. When the page is started with a true
 * SCENE_MODEL extra, most target pages are opened for a result. A RESULT_OK reply is passed back
 * unchanged and this page finishes, so a chain of pages can return a scene selection to the
 * caller.
 */
package cc.ralnero.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.ralnero.smarthome.adpter.GeneralGridAdapter;
import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.GeneralItem;
import cc.ralnero.smarthome.db.AreaDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class UtilityPage extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView gridView;
	/**
	 * Grid positions follow the order of this list, and onItemClick indexes it by position, so it
	 * must stay the same list that the adapter shows.
	 */
	private List<GeneralItem> uilityItems;
	private GeneralGridAdapter utlityGridAdapter;
	private ActionBar mActionBar;
	private static final String TYPE_NAME_0 = "窗帘电机";
	private static final String TYPE_NAME_1 = "地暖控制";
	private static final String TYPE_NAME_2 = "空调控制";
	private static final String TYPE_NAME_3 = "门锁控制";
	private static final String TYPE_NAME_4 = "窗帘控制";
	private static final String TYPE_NAME_5 = "新风控制";
	private static final String TYPE_NAME_6 = "电器控制";
	private static final String TYPE_NAME_7 = "报警控制";
	private static final String TYPE_NAME_8 = "背景音乐";
	private static final String TYPE_NAME_9 = "协议控制";
	private static final String TYPE_NAME_10 = "灯光控制";
	private static final String TYPE_NAME_11 = "I/O控制";

	/**
	 * Copied from the SCENE_MODEL intent extra. It decides whether targets are started for a
	 * result and whether their results are forwarded.
	 */
	private boolean sceneModel=false;
	/**
	 * Used as the request code when starting targets and checked again in onActivityResult. Both
	 * uses must agree.
	 */
	private static final int RESULT_CODE = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.utility_page);
		initActionbar();

		Intent intent=getIntent();
		if(intent.hasExtra("SCENE_MODEL")){
			sceneModel=intent.getBooleanExtra("SCENE_MODEL",false);
		}

		// The order of the adds is the display order. Conditional entries are mixed in between
		// fixed ones, so a missing category shifts every later entry up by one cell.
		uilityItems = new ArrayList<GeneralItem>();
		uilityItems.add(new GeneralItem(TYPE_NAME_10, R.drawable.device_dg));

		// A null or empty result hides the category. The same rule applies to each query below.
		ArrayList<AreaItem> windowsAreas = Area.getAreaItemsWhichHasWindows();
		if(!(windowsAreas == null || windowsAreas.isEmpty())){
			uilityItems.add(new GeneralItem(TYPE_NAME_4, R.drawable.device_cl));
		}

		ArrayList<CurtainItem> curtainItems = DeviceHelper.queryActiveCurtainItems();
		if(curtainItems != null && curtainItems.size() > 0){
			uilityItems.add(new GeneralItem(TYPE_NAME_0, R.drawable.device_cldj));
		}

		ArrayList<AreaItem> socketAreas = AreaDb.queryAreaItemsWhichHasSocket();
		if(!(socketAreas==null||socketAreas.isEmpty())){
			uilityItems.add(new GeneralItem(TYPE_NAME_6, R.drawable.device_dq));
		}

		ArrayList<AreaItem> musicAreas = Area.getAreaItemsWhichHasMusic();
		if(!(musicAreas == null || musicAreas.isEmpty())){
			uilityItems.add(new GeneralItem(TYPE_NAME_8, R.drawable.device_music));
		}

		ArrayList<AirItem> airItems = DeviceHelper.queryActiveAirItems();
		if(airItems != null && airItems.size()>0){
			uilityItems.add(new GeneralItem(TYPE_NAME_2, R.drawable.device_air));
		}

		ArrayList<AreaItem> venAreas = Area.getAreaItemsWhichHasVen();
		if(venAreas != null && !venAreas.isEmpty()){
			uilityItems.add(new GeneralItem(TYPE_NAME_5, R.drawable.device_ven));
		}

		uilityItems.add(new GeneralItem(TYPE_NAME_11,R.drawable.device_xykz));
		
		uilityItems.add(new GeneralItem(TYPE_NAME_7, R.drawable.device_bj));
		
		// Areas are filtered by the given device tag string. The lock entry appears only if at
		// least one area matches.
		ArrayList<AreaItem> cpmAreaItems = Area.getAreaItemsWhichHasCPMDev("YL/GATE");
		if(cpmAreaItems != null && cpmAreaItems.size() > 0){
			uilityItems.add(new GeneralItem(TYPE_NAME_3, R.drawable.device_ms));
		}

		uilityItems.add(new GeneralItem(TYPE_NAME_9, R.drawable.device_xykz));

		
		gridView = (GridView) findViewById(R.id.areaGrid);
		utlityGridAdapter = new GeneralGridAdapter(this, uilityItems);

		gridView.setSelector(R.drawable.gridview_bg);
		gridView.setAdapter(utlityGridAdapter);
		
		gridView.setOnItemClickListener(this);
	}

	private void initActionbar() {
		mActionBar = getSupportActionBar();
		mActionBar.setTitle("功能");
	}
	
	@Override
	protected boolean isNetworkStatusBarNeeded() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.soundAndVibrate();
		// Dispatch goes by label, not position, because positions change depending on which
		// conditional entries were added.
		String name = uilityItems.get(position).getName();
		switch (name) {
		case TYPE_NAME_0:
			myStartActivity(CurtainPage.class);
			break;
		case TYPE_NAME_1:
			ToastHelper.show(this, "地暖系统尽情期待");
			break;
		case TYPE_NAME_2:
			myStartActivity(AirControlPage.class);
			break;
		case TYPE_NAME_3:
			// This target is always opened without the scene flag or a request code, so no result
			// comes back through this page even in scene model.
			Intent intent = new Intent(this, SmartLockPage.class);
			startActivity(intent);
			break;
		case TYPE_NAME_4:
			myStartActivity(CurtainElectControllerPage.class);
			break;
		case TYPE_NAME_5:
			myStartActivity(VenControlPage.class);
			break;
		case TYPE_NAME_6:
			myStartActivity(SocketPage.class);
			break;
		case TYPE_NAME_7:
			myStartActivity(AlarmDevicePage.class);
			break;
		case TYPE_NAME_8:
			myStartActivity(MusicControlPage.class);
			break;
		case TYPE_NAME_9:
			myStartActivity(CPMAirControlPage.class);
			break;
		case TYPE_NAME_10:
			// The clear-top flag and a fragment selector value of 0 are passed to the container
			// page. In scene model the flag is forwarded and a result is awaited, as in
			// myStartActivity.
			Intent intent1 = new Intent(mContext, ContainerPage.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent1.putExtra("cc.ralnero.smarthome.EXTRA_WHICH_FRAGMENT", 0);
			if(sceneModel){
				intent1.putExtra("SCENE_MODEL",sceneModel);
				startActivityForResult(intent1,RESULT_CODE);
			}else {
				startActivity(intent1);
			}
			break;
		case TYPE_NAME_11:
			myStartActivity(IOSettingPage.class);
			break;
		default:
			break;
		}
	}

	/**
	 * In scene model the flag is forwarded and the target is started for a result. Otherwise it is
	 * a plain start.
	 */
	public void myStartActivity(Class<?> cla){
		Intent intent=new Intent(this,cla);
		if(sceneModel){
			intent.putExtra("SCENE_MODEL",sceneModel);
			startActivityForResult(intent,RESULT_CODE);

		}else {
			startActivity(intent);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// The data is forwarded only in scene model, for our request code, and with RESULT_OK. For
		// example, VenControlPage's SCENE_BEAN JSON goes back to this page's caller unchanged, and
		// then this page closes.
		if(sceneModel){
			if(requestCode==RESULT_CODE&&resultCode==Activity.RESULT_OK){
				setResult(Activity.RESULT_OK,data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
