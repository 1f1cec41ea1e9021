/*
 * Lists camera devices from DeviceHelper as expandable groups, each expanded to show its channels,
 * and turns taps into launches of CamLivePage with the device's connection details. fillList
 * reloads the devices and the device-to-channel map together, builds a new adapter and reattaches
 * the click listeners, so both fields come from the same query round. The context-menu rename and
 * remove actions only call DeviceHelper, and the screen changes only when fillList runs again from
 * the broadcast receiver. Clicks and menu actions index devices by group position and find
 * channels through that Device, so they rely on the shown list matching these fields.
 */
package cc.ralnero.smarthome.cam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.SimpleBaseActivity;
import cc.ralnero.smarthome.account.AccountMananger;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows camera devices as groups with their channels as children. The list is rebuilt whenever the
 * local broadcast cc.ralnero.smarthome.ACTION_CAM_DB_CHANGED arrives, until onDestroy unregisters the
 * receiver.
 */
public class CamListPage extends SimpleBaseActivity implements AdapterView.OnItemLongClickListener,
	ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	private List<Device> devices;						// group data of CamList
	private Map<Device, List<Channel>> channels;		// child data of CamList

	private ExpandableListView camList;					// main component of this Activity 

	private CamListAdapter adapter;						// adapter of CamList

	private BroadcastReceiver broadcastReceiver;
	private IntentFilter intentFilter;
	private LocalBroadcastManager localBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_list_page);
		getSupportActionBar().setTitle("安防");

		camList = (ExpandableListView) findViewById(R.id.camList);
		camList.setSelector(R.drawable.gridview_bg);
		// Registering the list makes a long press open the menu built in onCreateContextMenu,
		// because onItemLongClick returns false and leaves the press unconsumed.
		registerForContextMenu(camList);

		// fillList runs before the receiver is registered, so the first load happens directly and
		// later loads happen only on broadcasts.
		fillList();
		initBroadcast();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// The packed position holds the group index and, for child rows, the child index. Its type
		// decides which menu resource is inflated, and any other type leaves the menu empty.
		long packedPosition = info.packedPosition;
		int type = ExpandableListView.getPackedPositionType(packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			inflater.inflate(R.menu.cam_list_page_context_menu_for_group, menu);
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			inflater.inflate(R.menu.cam_list_page_context_menu_for_child, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		long packedPosition = info.packedPosition;
		int type = ExpandableListView.getPackedPositionType(packedPosition);
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
		// The device is resolved before the switch because both group and child actions need it. A
		// child's channel is then found through channels.get(device).
		final Device device = devices.get(groupPosition);
		
		switch (item.getItemId()) {
		case R.id.rename:
			if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				// Nothing here updates devices or the adapter, so the new name appears once the
				// list is refilled.
				popupRenameDeviceDialog(device.getSerialNum());
			} else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
				Channel channel = channels.get(device).get(childPosition);
				popupRenameChannelDialog(channel.getSerialNum(), channel.getId());
			}
			return true;
		case R.id.remove:
			// Remove acts only on group rows. Choosing it on a channel row still returns true, so
			// the selection counts as handled.
			if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				DeviceHelper.removeCamDevice(device.getSerialNum());
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	private void popupRenameDeviceDialog(final String serialNum) {
		String title = "修改名称";

		final EditText editText = new EditText(CamListPage.this);

		AlertDialog.Builder builder = new AlertDialog.Builder(CamListPage.this);
		builder.setTitle(title).setView(editText);
		// The positive button gets no listener here because a builder listener would dismiss the
		// dialog on every press. The real listener is attached in onShow, once getButton can
		// return the created button.
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", null);
		final AlertDialog dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						String content = editText.getText().toString();								
						// An empty entry shows a toast and returns without dismissing, so the
						// dialog stays open for another try.
						if (content == null || content.length() == 0) {
							ToastHelper.show(CamListPage.this, "请重新输入");
							return;
						}

						DeviceHelper.renameCamDevice(serialNum, content);

						dialog.dismiss();
					}
				});
			}
		});

		dialog.show();
	}

	private void popupRenameChannelDialog(final String serialNum, final int channelId) {
		String title = "修改名称";

		final EditText editText = new EditText(CamListPage.this);

		AlertDialog.Builder builder = new AlertDialog.Builder(CamListPage.this);
		builder.setTitle(title).setView(editText);
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", null);
		final AlertDialog dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						String content = editText.getText().toString();								
						if (content == null || content.length() == 0) {
							ToastHelper.show(CamListPage.this, "请重新输入");
							return;
						}

						// The channel is addressed by its owning device's serial number plus the
						// channel id, not by its position in the list.
						DeviceHelper.renameCamChannel(serialNum, channelId, content);

						dialog.dismiss();
					}
				});
			}
		});

		dialog.show();
	}

	private void fillList() {
		List<Device> newDevices = DeviceHelper.queryCamDevices();
		Map<Device, List<Channel>> newChannels = DeviceHelper.queryCamDeviceChannelMap();
		
		// If either query yields null, the previous list, adapter and listeners stay as they were.
		// On the very first call this leaves the list with no adapter and no click handlers.
		if (newDevices == null || newChannels == null) {
			return;
		}
		devices = newDevices;
		channels = newChannels;
		
		// A new adapter is built around the fresh collections instead of updating the old one, so
		// the expanded state resets and is restored by the loop below.
		adapter = new CamListAdapter(this, devices, channels);
		camList.setAdapter(adapter);
		camList.setOnChildClickListener(this);
		camList.setOnGroupClickListener(this);
		camList.setOnItemLongClickListener(this);

		// Every group is expanded so channels show without a tap. For example, three devices give
		// expandGroup(0), (1) and (2).
		for (int i = 0; i < devices.size(); i++) {
			camList.expandGroup(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initBroadcast. Without it the receiver would keep this
		// destroyed activity and still call fillList on it.
		localBroadcastManager.unregisterReceiver(broadcastReceiver);
	}

	private void initBroadcast() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if ("cc.ralnero.smarthome.ACTION_CAM_DB_CHANGED".equals(action)) {
					fillList();
				}
			}
		};

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		intentFilter = new IntentFilter("cc.ralnero.smarthome.ACTION_CAM_DB_CHANGED");
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	private void debugData() {
		// Requires devices and channels to be non-null, which means fillList must have succeeded
		// first. The first device gets a one-channel list and the second an empty one.
		Device d1 = new Device("serial_Num", "dvr", "192.168.1.10", 34567, "admin", "pass", 8);
		devices.add(d1);
		List<Channel> l1 = new ArrayList<Channel>();
		l1.add(new Channel("serial_Num", 1, "通道1"));
		channels.put(d1, l1);

		Device d2 = new Device("serial_Num", "cam", "192.168.1.11", 34567, "admin", "pass", 0);
		devices.add(d2);
		channels.put(d2, new ArrayList<Channel>());
	}

	private void debugTask() {
		// ArspTask is an inner class bound to this activity, and execute runs its doInBackground
		// off the UI thread.
		ArspTask t = new ArspTask(this);
		t.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cam_list_page, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Add opens CamConfigPage and then still falls through to super, whose return value is
		// used. Only home returns true directly.
		if (item.getItemId() == R.id.add) {
			Intent intent = new Intent(this, CamConfigPage.class);
			startActivity(intent);
		} else if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The flat adapter position counts expanded children as rows, so it is converted to a
		// packed position to get the group and child indexes.
		long packedPosition = camList.getExpandableListPosition(position);
		int type = ExpandableListView.getPackedPositionType(packedPosition);
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);		
		final Device device = devices.get(groupPosition);

		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
			channels.get(device).get(childPosition);
			LogHelper.i("", "");
		}

		LogHelper.i("", "");
		// Returning false leaves the long press unconsumed, which lets the registered context menu
		// appear.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Device device = devices.get(groupPosition);
		// The channel id and the channel's own name go to the live page, while the connection
		// details all come from the parent device.
		Channel channel = channels.get(device).get(childPosition);
		goCamLivePage(device.getSerialNum(), device.getIp(), device.getPort(), device.getUsername(), device.getPassword(), channel.getId(), channel.getName());
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		Device device = devices.get(groupPosition);
		// A device whose getDigChannel is zero is played directly as channel 0 under the device
		// name. Any other device only shows a toast asking for one of its channels. Returning true
		// consumes the click, so the group neither collapses nor expands.
		if (device.getDigChannel() == 0) {
			goCamLivePage(device.getSerialNum(), device.getIp(), device.getPort(), device.getUsername(), device.getPassword(), 0, device.getName());
		} else {
			ToastHelper.show(this, "请点击硬盘录像机所属通道");
		}
		return true;
	}

	private void goCamLivePage(String serialNum, String ip, 
			int port, String username, String password, int id, String name) {
		// Each extra uses a CamLivePage key constant, so CamLivePage.initData reads the values
		// back under the same names.
		Intent intent = new Intent(this, CamLivePage.class);
		intent.putExtra(CamLivePage.EXTRA_SERIAL_NUM, serialNum);
		intent.putExtra(CamLivePage.EXTRA_IP, ip);
		intent.putExtra(CamLivePage.EXTRA_PORT, port);
		intent.putExtra(CamLivePage.EXTRA_USERNAME, username);
		intent.putExtra(CamLivePage.EXTRA_PASSWORD, password);
		intent.putExtra(CamLivePage.EXTRA_CHANNEL_ID, id);
		intent.putExtra(CamLivePage.EXTRA_NAME, name);
		startActivity(intent);
	}

	private class ArspTask extends AsyncTask<Void, Void, Void> {
		private static final int PGS_START = 1;
		private static final int PGS_OVER = 2;

		public static final int RESULT_OK = 2;
		public static final int RESULT_FAILED = 3;

		private Activity context;
		private ProgressDialog dialog;

		public ArspTask(Activity context) {
			this.context = context;

			dialog = new ProgressDialog(this.context);
			dialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... searchParams) {
			try {
				// The three fetches run in order inside one try, so an IOException from any of
				// them skips the remaining calls and the log line.
				AccountMananger.fetchCamIpPort("636af2992e1d88ee");
				AccountMananger.fetchCamIpPort("a2e214a9e4699a4d");
				AccountMananger.fetchCamIpPort("51e9318879a26fdd");
				LogHelper.i("", "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
