/*
 * Shows the system menu as a grid of nine SettingItem entries and routes each tapped position to a
 * page or a dialog. Positions follow the order in which items are added, so onItemClick's case
 * numbers must change together with that list. The area entry is guarded by a password dialog
 * checked against App's stored passWord, and the last entry asks for confirmation and then runs
 * logout_, which turns off remote auto-login, marks the connection as ended by the user, stops the
 * message service, broadcasts a logout action locally and opens the login page.
 */
package cc.ralnero.smarthome;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import cc.ralnero.smarthome.adpter.SystemListAdapter;
import cc.ralnero.smarthome.bean.SettingItem;
import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemPage extends BaseActivity implements AdapterView.OnItemClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_page);
		initActionbar();
		
		// Item order fixes the positions onItemClick switches on, 0 for the first entry through 8
		// for the last.
		List<SettingItem> items = new ArrayList<>();
		items.add(new SettingItem("设备列表", R.drawable.setting_ic_device_list));
		items.add(new SettingItem("信息查询", R.drawable.icon_setting_info_config_normal));
		items.add(new SettingItem("区域设置", R.drawable.icon_setting_scene_config_normal));
		items.add(new SettingItem("通用设置", R.drawable.icon_common_setting));
		items.add(new SettingItem("面板场景设置", R.drawable.icon_setting_switch_scene_config_normal));
		items.add(new SettingItem("用户信息", R.drawable.ic_setting_userinfo));
		items.add(new SettingItem("网关参数配置", R.drawable.setting_ic_gateway_config));
		items.add(new SettingItem("关于", R.drawable.setting_ic_about));
		items.add(new SettingItem("注销", R.drawable.setting_ic_logout));
		
		GridView gridView = (GridView)findViewById(R.id.settingGrid);
		SystemListAdapter adapter = new SystemListAdapter(this,items);
		gridView.setSelector(R.drawable.gridview_bg);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}
	
	private void initActionbar() {
		getSupportActionBar().setTitle("系统");
	}
	
	/**
	 * Returning false tells BaseActivity this page needs no network status bar.
	 */
	@Override
	protected boolean isNetworkStatusBarNeeded() {
		return false;
	}
	
	private void logout_()
	{
		// Auto remote login is disabled only in remote login mode and only when a username is
		// known; otherwise this step is skipped.
		if(AppContext.getInstace().getLoginMode() == AppContext.LoginMode.REMOTE)
		{
			LoginInfo info = AppContext.getInstace().getCurrentLoginInfo();
			if(info != null && info.getUsername() != null)
				Setting.setAutoRemoteLoginEnabled(info.getUsername(), false);
		}
		
		// reset runs before the state is set, so the state left behind is END_BY_USER.
		ConnectionState.getInstance().reset();
		ConnectionState.getInstance().setState(ConnectionState.State.END_BY_USER);
		
		IntentHelper.stopMsgService();
		
		// Sent through LocalBroadcastManager, so only receivers inside this app registered for
		// this action string get it.
		Intent intent = new Intent("cc.ralnero.smarthome.action.ACTION_LOGOUT");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		IntentHelper.goLoginPage(this);
	}
	
	/**
	 * 延时重新打开登录页并退出当前进程
	 */
	private void logout()
	{
        // FLAG_CANCEL_CURRENT with the fixed request code 123456 replaces any earlier pending
        // launch, and the RTC alarm fires about 150 ms later by wall-clock time.
        Intent intent = new Intent(this, LoginPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 150, mPendingIntent);
    //结束应用程序
    System.exit(0);
	}
	
	private void _logout()
	{
		// Opens the login page with the task cleared, without stopping the message service or
		// changing the connection state.
		Intent intent = new Intent(this, LoginPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void popUpLogoutDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定注销？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0,int arg1) {
				// Both buttons give sound and vibration feedback; only the positive one logs out.
				soundAndVibrate();
				logout_();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0,int arg1) {
				soundAndVibrate();
			}
		});
		
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		soundAndVibrate();
		switch (position) {
		case 0:
			IntentHelper.goDeviceListPage(this);
			break;
		case 1:
			Intent intent = new Intent(mContext, MessagePage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			break;
		case 2:
			// Position 2 goes through the password dialog instead of straight to its page.
			showLoginDialog();
			break;
		case 3:
			IntentHelper.goSettingPage(this);
			break;
		case 4:
			IntentHelper.goLocalSceneSelectionPage(this);
			break;
		case 5:
			IntentHelper.goModifyRegistInfoPage(this);
			break;
		case 6:
			IntentHelper.goWizardPageWifiAutoLink(this);
			break;
		case 7:
			IntentHelper.goAboutPage(this);
			break;
		case 8:
			popUpLogoutDialog();
			break;
		default:
			break;
		}
	}
	
	public void showLoginDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入登录密码");
		// Masked text input; the LengthFilter stops typing past 16 characters.
		final EditText edit = new EditText(mContext);
		edit.setHeight(150);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		InputFilter[] filters0 = {new InputFilter.LengthFilter(16)};
		edit.setFilters(filters0);
		builder.setView(edit);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0,int arg1) {
				String password=edit.getText().toString();
				// With the filter in place, too short is the case that triggers here: a
				// 5-character entry shows the toast and reopens the dialog, while 6 to 16
				// characters go on to the comparison.
				if (password.length()<6||password.length()>16) {
					Toast.makeText(mContext, "请最少输入6位密码,最多输入16位", Toast.LENGTH_SHORT).show();
					showLoginDialog();
				}else {
					// Exact, case-sensitive match opens the area management page; a mismatch only
					// shows a toast and does not reopen the dialog.
					if (password.equals(App.getInstance().passWord)) {
						IntentHelper.goAeraMangeSettingPage(mContext);
					}else {
						Toast.makeText(mContext, "密码错误！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0,int arg1) {
				soundAndVibrate();
			}
		});
		
		builder.create().show();

	}

}
