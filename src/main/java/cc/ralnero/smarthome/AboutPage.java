package cc.ralnero.smarthome;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.ralnero.smarthome.adpter.AboutListAdapter;
import cc.ralnero.smarthome.bean.AboutItem;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.update.CheckVersionTask;

import java.util.ArrayList;
import java.util.List;

public class AboutPage extends BaseActivity
		implements AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Backing list for the adapter. Index 0 must stay the version-check entry, because onItemClick
	 * and onSharedPreferenceChanged both address it by position.
	 */
	private List<AboutItem> items;
	private AboutListAdapter adapter;
	private ActionBar mActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);

		initActionbar();
		final String versionName = AppContext.getInstace().getVersionName();
		TextView versionText = (TextView) findViewById(R.id.version);
		versionText.setText("ACME PRO 当前版本：" + versionName);

		ListView listview = (ListView) findViewById(R.id.aboutListView);

		items = new ArrayList<>();

		// The order of entries fixes their meaning in onItemClick: position 0 checks for a new
		// version, 1 opens help, and 2 and 3 reach the default branch.
		AboutItem item = new AboutItem(1, "检查新版本", "V" + versionName);
		item.setNewVersionAvailable(Setting.isNewVersionAvaiable());
		items.add(item);

		items.add(new AboutItem(0, "新手帮助", ""));
		items.add(new AboutItem(0, "客服电话", ""));
		items.add(new AboutItem(0, "意见反馈", ""));

		adapter = new AboutListAdapter(AboutPage.this, items);
		listview.setSelector(R.drawable.gridview_bg);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Paired with the unregister call in onDestroy, so preference changes stop calling into
		// this activity once it is destroyed.
		Setting.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		TextView desc2=(TextView)findViewById(R.id.copyright);
		desc2.setText("示例科技有限公司  版权所有\nCopyright © 2019-2020 ACME.All Rights Reserved.");
		View view_qrcode_one = findViewById(R.id.view_qrcode_one);
		View view_qrcode_two = findViewById(R.id.view_qrcode_two);
		View view_qrcode_three = findViewById(R.id.view_qrcode_three);
		View view_qrcode_four = findViewById(R.id.view_qrcode_four);
		// All four QR views share one handler; onClick tells them apart by view id.
		view_qrcode_one.setOnClickListener(this);
		view_qrcode_two.setOnClickListener(this);
		view_qrcode_three.setOnClickListener(this);
		view_qrcode_four.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles every click first; only then does this page choose between the
		// dialog and the toast.
		super.onClick(v);
		if(v.getId()==R.id.view_qrcode_two){
			AlertDialog.Builder alert = new AlertDialog.Builder(
					this,R.style.Theme_AppCompat_Light_Dialog_Alert)
					.setTitle("说明书")
					.setMessage("1.如何修改房间/区域的名称?\n 主菜单—区域，长按待修改的房间/区域图片，即可修改房间/区域的名称。\n" +
							"\n 2.如果修改设备的名称？\n 主菜单—系统—设备列表，点击待修改的设备，即可修改设备名称。\n" +
							"\n 3.如何控制ACME家庭智能感知系统中的设备?\n "+
							"我们提供了多种方式控制系统中的设备。主菜单—灯光，可以控制家中" +
                        "所有的灯光。主菜单—功能，可以按设备类 型，控制不同类型的设备。主菜单—区域，可以按照区" +
                        "域，控制各区域内的设备。\n"+
							"\n 4.如何通过“主菜单—功能—灯光控制”或“主菜单—灯光”页面来控制灯光？\n" +
                        "   1) 灯光控制页面上方的灯依次代表灯1~灯4。\n" +
                        "  2) 页面下方的房间键，如果为灰白色，表示该房间没有灯亮，如果为彩色，表示该房间有灯亮；选中某个房间后，房间键会有蓝色边框提示；若房间上有个锁头标志，表示该房间已经锁定。\n" +
                        "  3) 选中一个房间后，灯1~灯4的状态与家中实际的灯光状态一致，若某个灯的颜色偏暗，说明家里并没有配置这盏灯；点击灯1~灯4即可控制该灯打开/关闭。\n" +
                        "  4) 选中一个房间后，按全关键，表示关闭该房间所有灯光；\n" +
                        "  5) 若未选中任何房间，按全关键，关闭家里所有灯光。\n" +
							"\n 5.如何对已锁定的房间解锁？\n 为了防止被他人打扰，用户在开关面板上可以锁定自己所在的房间，系统禁止远程控制锁定房间的灯光。若用户离开房间时忘记解锁，通过手机客户端有两种方式对房间解锁：\n" +
                        "  1)通过“主菜单—灯光”进入灯光控制页面，长按带有锁标志的房间，即可对该房间解除锁定。\n" +
                        "  2)通过“区域”进入锁定房间，点击右上角开锁图标，完成对该房间解锁。\n"+
							" \n 6.如何通过“主菜单—功能—窗帘控制”页面来控制窗帘？\n" +
                        "  1) 首先在页面最下方选中要控制的窗帘所在房间，被选中的房间有蓝色边框提示。\n" +
                        "  2) 选择要控制的窗帘，页面上方的两个窗帘分别表示窗帘1和窗帘2。\n" +
                        "  3) 按开、停、关按键，分别控制窗帘打开、停止、关闭。\n" +
							"\n 7.如何配置场景？\n 主菜单—场景，点击右上角“+”键，可以添加场景；长按已配置的场景，可以修改或删除场景；添加或修改场景时，点击图片可以更改图片。\n" +
							"\n 8.如何控制场景？\n 主菜单—场景，点击已配置好的场景，完成场景切换，即一键控制该场景中配置的所有设备。\n" +
							"\n 9.家里无线路由的密码改了，无法访问ACME家庭智能感知系统怎么办？\n 主菜单—系统—网关参数设置，根据提示重新配置ACME智能网关参数即可。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Plays the feedback effect before the dialog is dismissed.
							soundAndVibrate();
							dialog.cancel();
						}
					});
			AlertDialog dialog = alert.create();
			dialog.show();
		}else{
			// Any view other than the second QR view that reaches this handler, including the
			// first, third and fourth QR views, gets only this toast.
			Toast.makeText(getBaseContext(), "二维码更换中...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate; after this, preference changes no longer
		// touch this activity's items or adapter.
		Setting.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	private void initActionbar() {
		mActionBar = getSupportActionBar();
		mActionBar.setTitle("关于");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		soundAndVibrate();
		switch (position) {
		case 0:
				// Before Honeycomb, execute() already ran tasks in parallel. On later versions it
				// runs them serially, so the thread pool is named explicitly there to keep the
				// check from waiting behind other tasks.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new CheckVersionTask(AboutPage.this, CheckVersionTask.MODE.FOREGROUND).execute();
				} else {
					new CheckVersionTask(AboutPage.this, CheckVersionTask.MODE.FOREGROUND)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			break;
		case 1:
			IntentHelper.goHelpPage(AboutPage.this);
			break;


		// Positions 2 and 3, the phone and feedback entries, land here.
		default:
			ToastHelper.show(AboutPage.this, "暂不支持此功能");
			break;
		}
	}

	@Override
	protected boolean isNetworkStatusBarNeeded() {
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// The key is ignored, so a change to any preference re-reads the version flag. The null
		// checks cover callbacks that arrive before onCreate has built the list and adapter.
		if (items != null) {
			AboutItem item = items.get(0);
			if (item != null) {
				item.setNewVersionAvailable(Setting.isNewVersionAvaiable());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
