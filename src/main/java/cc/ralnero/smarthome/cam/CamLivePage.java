/*
 * Plays a live stream from one camera channel through the NetSdk native library, using connection
 * details received as intent extras. onCreate builds DevInfo and ChnInfo from the extras,
 * initialises the SDK and the first surface view, then starts a LoginTask. The task may fetch the
 * current IP and port by serial number, then logs in, starts real-time play and attaches the data
 * callback. The login id, play handles and SDK reference are fields shared by the task, the
 * lifecycle methods and the disconnect listener: onStop stops playback, onResume replays on an
 * existing login, and onDestroy or a dropped connection logs out and cleans up. Failures end in a
 * retry-or-exit dialog.
 */
package cc.ralnero.smarthome.cam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.R;
import cc.ralnero.smarthome.SimpleBaseActivity;
import cc.ralnero.smarthome.account.AccountMananger;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.xm.ChnInfo;
import com.xm.DevInfo;
import com.xm.NetSdk;
import com.xm.video.MySurfaceView;

import java.io.IOException;

public class CamLivePage extends SimpleBaseActivity {
	public static final String TAG = CamLivePage.class.getSimpleName();

	public static final String EXTRA_SERIAL_NUM = "serialNumber";
	public static final String EXTRA_IP = "ip";
	public static final String EXTRA_PORT = "port";
	public static final String EXTRA_USERNAME = "username";
	public static final String EXTRA_PASSWORD = "password";
	public static final String EXTRA_CHANNEL_ID = "channelId";
	public static final String EXTRA_NAME = "name";

	private String serialNum;
	private String ip;
	private int port;
	private String username;
	private String password;
	private int channelId;
	private String name;

	private NetSdk mNetSdk;
	/**
	 * Login handle from onLoginDevNat. It is positive while logged in, 0 before any login and -1
	 * after logout, and the lifecycle methods test it with > 0.
	 */
	private long mloginid;
	
	private ChnInfo chnInfo;
	private DevInfo info;

	private long[] mplayhandles = new long[4];			// 存放每一路预览的player对象
	/**
	 * Channel number shown in each of the four windows, written after playback starts.
	 */
	private int[] channel = new int[4];

	private WndsHolder mWndsHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_live_page);
		LogHelper.i(TAG, "onCreate");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getSupportActionBar().setTitle("安防");
		initActionBar();

		// initData must come first because startTask passes info. init must come before startTask
		// because LoginTask copies mNetSdk when it is constructed.
		initData();
		init();
		startTask();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();

		// The device or channel name passed by the list page replaces the fixed title when
		// present.
		String name = getIntent().getStringExtra(EXTRA_NAME);
		if (name != null) {
			getSupportActionBar().setTitle(name);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			getSupportActionBar().show();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			// Landscape hides the action bar and portrait shows it again. Other orientations leave
			// it unchanged.
			getSupportActionBar().hide();
			break;
		default:
			break;
		}
	}

	private void startTask() {
		// Both modes log in on window 0. Only remote mode sets arsp, which makes the task look up
		// the device's IP and port by serial number before logging in.
		if (AppContext.getInstace().getLoginMode() == AppContext.LoginMode.REMOTE) {
			LoginTask task = new LoginTask(this, mNetSdk, 0, true, true);
			task.execute(info);
		} else {
			LoginTask task = new LoginTask(this, mNetSdk, 0, true, false);
			task.execute(info);
		}	
	}

	private void initData() {
		Intent intent = getIntent();
		serialNum = intent.getStringExtra(EXTRA_SERIAL_NUM);
		ip = intent.getStringExtra(EXTRA_IP);
		// A missing port extra becomes -1 and a missing channel id becomes 0, the id the list page
		// sends when a device is played without choosing a channel.
		port = intent.getIntExtra(EXTRA_PORT, -1);
		username = intent.getStringExtra(EXTRA_USERNAME);
		password = intent.getStringExtra(EXTRA_PASSWORD);
		channelId = intent.getIntExtra(EXTRA_CHANNEL_ID, 0);
		
		info = new DevInfo();
		info.SerialNumber = serialNum;
		info.Ip = ip;
		// Socketstyle is later passed as the last argument of onLoginDevNat.
		info.TCPPort = port;
		info.UserName = username.getBytes();
		info.PassWord = password;
		info.Socketstyle = 0;
		
		chnInfo = new ChnInfo();
		if (AppContext.getInstace().isWifiEnabled()) {
			chnInfo.nStream = 1;
		} else {
			chnInfo.nStream = 1;
		}
		chnInfo.ChannelNo = channelId;
	}

	/**
	 * Retry rereads the intent, which discards any IP and port fetched earlier, and runs the full
	 * login again, first setting the SDK up again when a dropped connection has cleaned it up.
	 * Exit finishes the activity.
	 */
	private void popupRenameChannelDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CamLivePage.this);
		builder.setTitle(title);
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// LoginTask keeps its own copy of the SDK reference. After logout has set mNetSdk
				// to null, the SDK must be set up again before the new task is built.
				if (mNetSdk == null) {
					init();
				}
				initData();
				startTask();
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void onDisConnected() {
		// onDisConnected is called from the SDK's disconnect listener, which need not run on the
		// UI thread, so the dialog is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				popupRenameChannelDialog("连接异常断开");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogHelper.i(TAG, "onResume");

		// Replays on the existing login without logging in again, restoring the stream that onStop
		// stopped. mloginid stays 0 until the login in doInBackground succeeds, so a resume before
		// that starts nothing here.
		if(mloginid > 0)
		{
			LoginTask task = new LoginTask(this, mNetSdk, 0, false, false);
			task.execute(info);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogHelper.i(TAG, "onStop");
		if (mWndsHolder != null) {	// null when init failed
			stopChannel(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHelper.i(TAG, "onDestroy");

		logout();
	}

	private void logout() {
		// Logout happens only for a positive login id and sets it to -1, so later stopChannel and
		// onResume calls treat the device as logged out.
		if (mNetSdk != null && mloginid > 0) {
			long n = mNetSdk.onDevLogout(mloginid);
			LogHelper.i(TAG, "onDevLogout:" + Long.toString(n));
			mloginid = -1;
		}

		if (mNetSdk != null) {
			// Cleanup runs whenever an SDK instance exists, even without a login. Clearing mNetSdk
			// is what tells the retry dialog to call init again.
			boolean b = mNetSdk.Cleanup();
			mNetSdk = null;
			LogHelper.i(TAG, "Cleanup:" + Boolean.toString(b));
		}
	}

	private void exit() {
		ToastHelper.show(this, "初始化失败");
		finish();
	}

	private void init() {
		try {
			NetSdk.DevInit();
		} catch (UnsatisfiedLinkError e) {
			LogHelper.i(TAG, "DevInit: " + e.getMessage());	// 没有原生库, getInstance返回null
		}
		// When DevInit failed, this yields null and the activity finishes through exit, leaving
		// mWndsHolder null for onStop to check.
		mNetSdk = NetSdk.getInstance();
		if (mNetSdk == null) {
			exit();
			return;
		}

		mWndsHolder = new WndsHolder();
		// Only vv1 is looked up, and every LoginTask and stopChannel call in this class uses
		// window 0, so vv2 to vv4 stay null.
		mWndsHolder.vv1 = (MySurfaceView) findViewById(R.id.vv1);

		mWndsHolder.vv1.init(AppContext.getInstace(), 0);

		LogHelper.i(TAG, "mWndsHolder init done");
	}

	/**
	 * The index is a window from 0 to 3, and other values do nothing.
	 */
	private void initData(int mWndSelected) {
		switch (mWndSelected) {
		case 0:
			mWndsHolder.vv1.initData();
			break;
		case 1:
			mWndsHolder.vv2.initData();
			break;
		case 2:
			mWndsHolder.vv3.initData();
			break;
		case 3:
			mWndsHolder.vv4.initData();
			break;
		default:
			break;
		}
	}

	private void setPlayHandler(int index, long handler) {
		// The handle stored here is the one setDataCallback receives and stopChannel later stops.
		mplayhandles[index] = handler;
	}

	private void setChannelNumForWnd(int index, int channelNum) {
		channel[index] = channelNum;
	}

	private void stopChannel(int mWndSelected) {
		switch (mWndSelected) {
		case 0:
			mWndsHolder.vv1.onStop();
			break;
		case 1:
			mWndsHolder.vv2.onStop();
			break;
		case 2:
			mWndsHolder.vv3.onStop();
			break;
		case 3:
			mWndsHolder.vv4.onStop();
			break;
		default:
			break;
		}

		// The stream is stopped only while logged in with a live handle. Zeroing the handle makes
		// a second call skip onStopRealPlay.
		if(mloginid > 0 && mplayhandles[mWndSelected] > 0)
		{
			mNetSdk.onStopRealPlay(mplayhandles[mWndSelected]);//停止预览
			mplayhandles[mWndSelected] = 0;

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Returns false for other items without passing them to super.
		return false;
	}



	private static class WndsHolder {
		MySurfaceView vv1;
		MySurfaceView vv2;
		MySurfaceView vv3;
		MySurfaceView vv4;
	}

	/**
	 * Runs login and playback start off the UI thread. With needLogin false it reuses the outer
	 * mloginid, and arsp only matters together with needLogin.
	 */
	private class LoginTask extends AsyncTask<DevInfo, Integer, Integer> {
		private static final int PGS_START = 1;
		private static final int PGS_OVER = 2;

		public static final int RESULT_NULL = 1;
		public static final int RESULT_OK = 2;
		public static final int RESULT_FAILED = 3;
		public static final int RESULT_ARSP_FAILED = 4;

		private static final int DEFAULT_VBUFFER_COUNT = 30;

		private Activity context;
		private NetSdk mNetSdk;
		private int mWndSelected;
		private boolean needLogin;
		private boolean arsp;

		private ProgressDialog dialog;

		public LoginTask(Activity context, NetSdk mNetSdk, int mWndSelected, boolean needLogin, boolean arsp) {
			this.context = context;
			this.mNetSdk = mNetSdk;
			this.mWndSelected = mWndSelected;
			this.needLogin = needLogin;
			this.arsp = arsp;

			dialog = new ProgressDialog(this.context);
			dialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(DevInfo... devInfo) {
			// RESULT_NULL is returned before the progress dialog is shown, so that case ends
			// straight in the failure dialog.
			if (mNetSdk == null) {
				return RESULT_NULL;
			}

			publishProgress(PGS_START);

			DevInfo mDevInfo = devInfo[0];	
			if (needLogin && arsp) {
				try {
					AccountMananger.Result r = AccountMananger.fetchCamIpPort(mDevInfo.SerialNumber);
					// A code of 0 with no CamIpPort object counts as a lookup failure through the
					// IOException. Any other code keeps the IP and port from the intent.
					if (r.code == 0) {
						CamIpPort camIpPort = (CamIpPort) r.obj;
						if (camIpPort == null) {
							throw new IOException("");
						}
						mDevInfo.Ip = camIpPort.getIp();
						mDevInfo.TCPPort = camIpPort.getPort();
					}
				} catch (IOException e) {
					return RESULT_ARSP_FAILED;
				}	
			}
			
			if (needLogin) {
				int[] mLoginError = new int[1];
				// The result is written straight into the activity's mloginid, which the
				// disconnect listener and the lifecycle methods read.
				mloginid = mNetSdk.onLoginDevNat(mWndSelected, mDevInfo, mLoginError, mDevInfo.Socketstyle);
				if(mloginid <= 0)
				{
					return RESULT_FAILED;
				}
			}

			mNetSdk.setOnDisConnectListener( new NetSdk.OnDisConnectListener(){
				@Override
				public void onDisConnect( int msgType, long loginhandler, byte[] result, long userdata)
				{
					// Only a disconnect of the current login gets a response. Window 0 is stopped
					// before logout so stopChannel still sees a positive login id and calls
					// onStopRealPlay, then the retry dialog is posted.
					if (loginhandler == mloginid) {			
						stopChannel(0);
						logout();
						onDisConnected();
					}
					LogHelper.i("", "");		
				}
			});

			// Only a negative handle counts as failure here.
			long playHandler = mNetSdk.onRealPlay(mWndSelected, mloginid, chnInfo);
			if(playHandler < 0)
			{
				return RESULT_FAILED;
			}
			setPlayHandler(mWndSelected, playHandler);
			// The buffer count is set to DEFAULT_VBUFFER_COUNT, 30, after play has started.
			mNetSdk.SetVBufferCount(DEFAULT_VBUFFER_COUNT);

			int n = mNetSdk.setDataCallback(mplayhandles[mWndSelected]);
			if(n < 0)
			{
				return RESULT_FAILED;
			}

			// The surface view is prepared only after play and the callback succeed, so a failure
			// leaves it untouched.
			initData(mWndSelected);
			setChannelNumForWnd(mWndSelected, chnInfo.ChannelNo);

			return RESULT_OK;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			switch (values[0]) {
			case PGS_START:
				dialog.setMessage("登录中...");
				dialog.show();
				break;
			case PGS_OVER:
				dialog.cancel();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// PGS_OVER cancels the progress dialog. Every result other than RESULT_OK, including
			// RESULT_NULL and RESULT_ARSP_FAILED, opens the retry-or-exit dialog.
			publishProgress(PGS_OVER);
			if (result == RESULT_OK) {
				ToastHelper.show(context, "登录成功");
			} else {
				popupRenameChannelDialog("登陆失败");
			}
		}
	}
}
