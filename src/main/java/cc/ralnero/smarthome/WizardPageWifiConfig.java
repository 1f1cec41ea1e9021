/*
 * Runs the last step of the gateway setup wizard: it collects home router settings (SSID,
 * encryption, password, dynamic or static IP), checks them, and sends them to the gateway in the
 * background. onCreate reads the intent into instance fields and into the static gwMode/gwServer,
 * then wires both spinners so their selections show or hide field groups. A button click runs
 * buildWifiConfig, which returns null after showing a message on the first invalid field.
 * Otherwise a fresh ConfigTask first has the gateway accept the mode/server state and then applies
 * the WifiConfig, and its result ends in a success dialog or a retry prompt.
 */
package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cc.ralnero.smarthome.communication.ConnectionManager;
import cc.ralnero.smarthome.protocol.base.OverLimitationOfLengthException;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlGtyMode;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlGtyServer;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlLoginMode;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlOpResult;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;
import cc.ralnero.smarthome.tool.Constants;
import cc.ralnero.smarthome.tool.PatternsUtils;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.wifi.WifiConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Acts as the selection listener for both the encryption and the IP type spinners, which
 * onItemSelected tells apart by comparing the parent view.
 */
public class WizardPageWifiConfig extends BaseActivity implements
		AdapterView.OnItemSelectedListener {
	private ActionBar mActionBar;
	private TextView title;
	private TextView hint;

	private View ssidGroup;
	private View secGroup;
	private View passGroup;
	private View ipAddrGroup;
	private View maskGroup;
	private View gatewayGroup;
	private View prmDnsGroup;
	private View secDnsGroup;
	private View divider;

	private EditText ssidEditText;
	private Spinner encSpinner;
	private EditText passEditText;
	private Spinner ipTypeSpinner;
	private EditText ipAddrEditText;
	private EditText maskEditText;
	private EditText gatewayEditText;
	private EditText prmDnsEditText;
	private EditText secDnsEditText;

	private Button nextStep;

	/**
	 * Field labels that are joined into the validation messages, e.g. TITLE_SSID + "不能为空".
	 */
	private final String TITLE_SSID = "网络SSID";
	private final String TITLE_PASSWORD = "密码";
	private final String TITLE_IP_ADDR = "IP地址";
	private final String TITLE_MASK = "子网掩码";
	private final String TITLE_GATEWAY = "网关地址";
	private final String TITLE_PRM_DNS = "首选DNS服务器地址";
	private final String TITLE_SEC_DNS = "备选DNS服务器地址";

	/**
	 * Set only when the intent asks for a server connection; otherwise serverIp stays null and
	 * serverPort stays -1, and getDefaultBuilder never uses them.
	 */
	private String serverIp;
	private int serverPort = -1;
	/**
	 * Decides both which field groups are visible and which NetMode the builder starts with.
	 */
	private boolean wireless;

	/**
	 * Static so the static nested ConfigTask can read them in doInBackground; each new instance
	 * overwrites them in getGatewayMode, and if they are still null config returns
	 * RESULT_INVALID_PARAMS.
	 */
	private static CliPtlGtyMode gwMode;
	private static CliPtlGtyServer gwServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wizard_page_wifi_config);

		// Must run before the title and visibility code below, because both read gwServer and
		// wireless.
		getGatewayMode();

		mActionBar = getSupportActionBar();
		mActionBar.setTitle("配置向导");

		title = (TextView) findViewById(R.id.title);
		// Labels this page step 3 when no server connection is set up, and step 4 otherwise.
		if (gwServer == CliPtlGtyServer.NO_CONNECTION) {
			title.setText("步骤3");
		} else
			title.setText("步骤4");

		hint = (TextView) findViewById(R.id.hint);
		hint.setText("提示：请填写您的家庭无线路由器配置参数");

		ssidGroup = findViewById(R.id.ssidGroup);
		secGroup = findViewById(R.id.secGroup);
		passGroup = findViewById(R.id.passGroup);
		ipAddrGroup = findViewById(R.id.ipAddrGroup);
		maskGroup = findViewById(R.id.maskGroup);
		gatewayGroup = findViewById(R.id.gatewayGroup);
		prmDnsGroup = findViewById(R.id.prmDnsGroup);
		secDnsGroup = findViewById(R.id.secDnsGroup);
		divider = findViewById(R.id.divider);

		ssidEditText = (EditText) findViewById(R.id.ssidEditText);

		encSpinner = (Spinner) findViewById(R.id.secSpinner);
		ArrayAdapter<CharSequence> secAdapter = ArrayAdapter
				.createFromResource(this, R.array.wifi_security_types,
						R.layout.spinner_item);
		secAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		encSpinner.setAdapter(secAdapter);
		encSpinner.setPrompt("请选择加密类型");
		// Its selection callback also looks up passEditText, which buildWifiConfig reads only when
		// a non-zero encryption position is selected.
		encSpinner.setOnItemSelectedListener(this);

		ipTypeSpinner = (Spinner) findViewById(R.id.ipTypeSpinner);
		ArrayAdapter<CharSequence> ipTypeAdapter = ArrayAdapter
				.createFromResource(this, R.array.ip_address_types,
						R.layout.spinner_item);
		ipTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ipTypeSpinner.setAdapter(ipTypeAdapter);
		ipTypeSpinner.setPrompt("请选择IP地址类型");
		ipTypeSpinner.setOnItemSelectedListener(this);
		// Position 0 is the dynamic IP case, which hides the static IP fields through
		// onItemSelected.
		ipTypeSpinner.setSelection(0);

		ipAddrEditText = (EditText) findViewById(R.id.ipAddrEditText);
		maskEditText = (EditText) findViewById(R.id.maskEditText);
		gatewayEditText = (EditText) findViewById(R.id.gatewayEditText);
		prmDnsEditText = (EditText) findViewById(R.id.prmDnsEditText);
		secDnsEditText = (EditText) findViewById(R.id.secDnsEditText);

		nextStep = (Button) findViewById(R.id.nextStep);
		nextStep.setText("完成");
		nextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null result means a field failed validation and the user was already told, so
				// nothing is sent.
				WifiConfig config = buildWifiConfig();

				if (config != null) {
					// A new task is created on each click because an AsyncTask instance can run
					// only once, so "重试" also works after a failure.
					ConfigTask task = new ConfigTask(WizardPageWifiConfig.this);
					task.execute(config);
				}
			}
		});

		// In wired mode the SSID, security, password and divider rows are hidden and
		// buildWifiConfig skips the wireless fields.
		if (wireless) {
			setWirelessItemsVisibility(View.VISIBLE);
		} else
			setWirelessItemsVisibility(View.GONE);
	}

	/**
	 * Reads the wizard's intent extras. The server IP and port are read only when the connect flag
	 * is true, and gwMode follows the wireless flag.
	 */
	private void getGatewayMode() {
		Intent intent = getIntent();

		if (intent != null) {
			boolean doConnectToServer = intent.getBooleanExtra(
					"cc.ralnero.smarthome.EXTRA_IF_CONNECT_TO_SERVER", false);
			if (doConnectToServer) {
				gwServer = CliPtlGtyServer.CONNECTION;
				serverIp = intent.getStringExtra("cc.ralnero.smarthome.EXTRA_SERVER_IP");
				serverPort = intent.getIntExtra("cc.ralnero.smarthome.EXTRA_SERVER_PORT", -1);
			} else
				gwServer = CliPtlGtyServer.NO_CONNECTION;

			wireless = intent.getBooleanExtra("cc.ralnero.smarthome.EXTRA_ISWIRELESS", false);
			if (wireless)
				gwMode = CliPtlGtyMode.WIREDLESS;
			else
				gwMode = CliPtlGtyMode.WIRED;
		}
	}

	/**
	 * Both branches give the gateway a local TCP server on port 8081; the server connection branch
	 * also makes it a TCP client of serverIp:serverPort.
	 */
	private WifiConfig.WifiConfigBuilder getDefaultBuilder() {
		WifiConfig.WifiConfigBuilder builder = null;

		if (wireless) {
			builder = new WifiConfig.WifiConfigBuilder(WifiConfig.NetMode.WIRELESS);
		} else {
			builder = new WifiConfig.WifiConfigBuilder(WifiConfig.NetMode.WIRED);
		}

		// 连接至服务器
		if (gwServer == CliPtlGtyServer.CONNECTION) {
			builder.mode(WifiConfig.Mode.CLIENT).remotePro(WifiConfig.RemotePro.TCP);
			builder.remoteIp(serverIp).remotePort(serverPort);

			builder.c2Mode(WifiConfig.C2_Mode.SERVER).c2Protocol(WifiConfig.C2_Protocol.TCP)
					.c2Port(8081);
		}
		// 不连接到服务器
		else {
			builder.c2Mode(WifiConfig.C2_Mode.SERVER).c2Protocol(WifiConfig.C2_Protocol.TCP)
					.c2Port(8081);
		}

		return builder;
	}

	/**
	 * Changes each group only when its visibility differs from the requested one.
	 */
	private void setStaticIpItemsVisibility(int visibility) {
		if (ipAddrGroup.getVisibility() != visibility)
			ipAddrGroup.setVisibility(visibility);

		if (maskGroup.getVisibility() != visibility)
			maskGroup.setVisibility(visibility);

		if (gatewayGroup.getVisibility() != visibility)
			gatewayGroup.setVisibility(visibility);

		if (prmDnsGroup.getVisibility() != visibility)
			prmDnsGroup.setVisibility(visibility);

		if (secDnsGroup.getVisibility() != visibility)
			secDnsGroup.setVisibility(visibility);
	}

	private void setSecItemsVisibility(int visibility) {
		if (passGroup.getVisibility() != visibility)
			passGroup.setVisibility(visibility);
	}

	/**
	 * Also shows passGroup unconditionally, so the encryption spinner callback is what hides the
	 * password row again when position 0 is selected.
	 */
	private void setWirelessItemsVisibility(int visibility) {
		ssidGroup.setVisibility(visibility);
		secGroup.setVisibility(visibility);
		passGroup.setVisibility(visibility);
		divider.setVisibility(visibility);
	}

	/**
	 * Checks fields in screen order and stops at the first problem, returning null; the wireless
	 * fields are checked only in wireless mode and the address fields only for a static IP.
	 */
	private WifiConfig buildWifiConfig() {
		WifiConfig.WifiConfigBuilder builder = getDefaultBuilder();

		// 设置无线配置
		if (wireless) {
			if (builder == null) {
				ToastHelper.show(this, "无效的默认参数，请退出");
				return null;
			}

			String ssid = ssidEditText.getText().toString().trim();
			if (ssid.length() == 0) {
				ToastHelper.show(this, TITLE_SSID + "不能为空");
				return null;
			}
			builder.ssid(ssid);

			// Position 0 is an open network, so a password is required and stored only for the
			// other positions.
			if (encSpinner.getSelectedItemPosition() != 0) {
				String password = passEditText.getText().toString().trim();
				if (password.length() == 0) {
					ToastHelper.show(this, TITLE_PASSWORD + "不能为空");
					return null;
				}
				builder.password(password);
			}

			// Positions follow the order of the wifi_security_types array; a position beyond 7
			// leaves the encryption type unset on the builder.
			switch (encSpinner.getSelectedItemPosition()) {
			case 0:
				builder.encryptType(WifiConfig.EncryptType.NONE);
				break;
			case 1:
				builder.encryptType(WifiConfig.EncryptType.WEP);
				break;
			case 2:
				builder.encryptType(WifiConfig.EncryptType.WPA_TKIP);
				break;
			case 3:
				builder.encryptType(WifiConfig.EncryptType.WPA_AES);
				break;
			case 4:
				builder.encryptType(WifiConfig.EncryptType.WPA2_TKIP);
				break;
			case 5:
				builder.encryptType(WifiConfig.EncryptType.WPA2_AES);
				break;
			case 6:
				builder.encryptType(WifiConfig.EncryptType.WPA_WPA2_TKIP);
				break;
			case 7:
				builder.encryptType(WifiConfig.EncryptType.WPA_WPA2_AES);
				break;
			default:
				break;
			}
		}

		// 设置IP配置
		if (ipTypeSpinner.getSelectedItemPosition() != 0) {
			builder.ipType(WifiConfig.IpType.STATIC);

			String ipAddr = ipAddrEditText.getText().toString().trim();
			if (ipAddr.length() == 0) {
				ToastHelper.show(this, "" + TITLE_IP_ADDR + "不能为空");
				return null;
			} else if (!PatternsUtils.matchIpAddr(ipAddr)) {
				ToastHelper.show(this, "\"" + ipAddr + "\"不是有效的" + TITLE_IP_ADDR);
				return null;
			}
			builder.ipAddr(ipAddr);

			String netmask = maskEditText.getText().toString().trim();
			if (netmask.length() == 0) {
				ToastHelper.show(this, TITLE_MASK + "不能为空");
				return null;
			} else if (!PatternsUtils.matchNetmask(netmask)) {
				ToastHelper.show(this, "\"" + netmask + "\"不是有效的" + TITLE_MASK);
				return null;
			}
			builder.netmask(netmask);

			String gateway = gatewayEditText.getText().toString().trim();
			if (gateway.length() == 0) {
				ToastHelper.show(this, TITLE_GATEWAY + "不能为空");
				return null;
			} else if (!PatternsUtils.matchIpAddr(gateway)) {
				ToastHelper.show(this, "\"" + gateway + "\"不是有效的" + TITLE_GATEWAY);
				return null;
			}
			builder.gateway(gateway);

			String prmDns = prmDnsEditText.getText().toString().trim();
			if (prmDns.length() == 0) {
				ToastHelper.show(this, TITLE_PRM_DNS + "不能为空");
				return null;
			} else if (!PatternsUtils.matchDnsAddr(prmDns)) {
				prmDnsEditText.setText("");
				prmDnsEditText.setHint("\"" + prmDns + "\"不是有效的" + TITLE_PRM_DNS);
				return null;
			}
			builder.prmDns(prmDns);

			String secDns = secDnsEditText.getText().toString().trim();
			// The secondary DNS is optional: left empty it is skipped, and it is checked only when
			// text was entered.
			if (secDns.length() != 0) {
				if (!PatternsUtils.matchDnsAddr(secDns)) {
					secDnsEditText.setText("");
					secDnsEditText.setHint("\"" + secDns + "\"不是有效的" + TITLE_SEC_DNS);
					return null;
				}

				builder.secDns(secDns);
			}
		} else {
			builder.ipType(WifiConfig.IpType.DYNAMIC);
		}

		return builder.build();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks up the password field each time the encryption spinner changes.
		if (parent == encSpinner) {
			passEditText = (EditText) findViewById(R.id.passEditText);

			// Example: position 0 hides the password row, and positions 1 to 7 show it.
			if (position != 0) {
				setSecItemsVisibility(View.VISIBLE);
			} else
				setSecItemsVisibility(View.GONE);
		}

		if (parent == ipTypeSpinner) {
			// Positions other than 0 and 1 leave the static IP rows as they are.
			switch (position) {
			case 0:
				setStaticIpItemsVisibility(View.GONE);
				break;
			case 1:
				setStaticIpItemsVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected boolean isNetworkStatusBarNeeded() {
		return false;
	}

	/**
	 * Both the OK button and a back-press end in finish(), because the button calls cancel(),
	 * which fires the cancel listener.
	 */
	private void showFinalDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("配置成功");
		dlg.setMessage("DOHO智能网关将自动重启，请等待半分钟左右再尝试访问DOHO家庭智能感知系统。");
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				WizardPageWifiConfig.this.finish();
			}
		});
		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dlg.show();
	}

	/**
	 * Every code other than RESULT_SUCCESS, including timeout, user cancel and invalid parameters,
	 * shows the same failure hint and relabels the button for a retry.
	 */
	private void onAsyncTaskResult(int result) {
		if (result == ConfigTask.RESULT_SUCCESS) {
			showFinalDialog();
		} else {
			hint.setText("提示：配置失败，请检查网络");
			nextStep.setText("重试");
		}
	}

	/**
	 * Static nested task that holds its activity only through the context field and reads the
	 * gateway state from the outer class's static fields.
	 */
	private static class ConfigTask extends
			AsyncTask<WifiConfig, Integer, Integer> {
		/* 请求网络的进度 */
		private static final int PGS_HTTP_REQUEST = 1;
		/**
		 * Total time allowed for the reply loop in config, in milliseconds, measured from
		 * timeStamp set in doInBackground.
		 */
		private static final long DEFAULT_TOTOAL_TIMEOUT = 5000;

		public static final int RESULT_SUCCESS = 1;
		public static final int RESULT_FAILED = 2;
		public static final int RESULT_INVALID_PARAMS = 3;
		public static final int RESULT_CANCELLED_BY_USER = 4;
		public static final int RESULT_GENERAL_TIMEOUT = 5;

		/**
		 * Volatile because the progress dialog's cancel listener sets it on the UI thread while
		 * the background loop in config reads it.
		 */
		private volatile boolean isCancelled = false;

		private ProgressDialog pgsDlg;
		private WizardPageWifiConfig context;

		private long timeStamp;
		private long totalTimeoutInMills = DEFAULT_TOTOAL_TIMEOUT;

		public ConfigTask(WizardPageWifiConfig context) {
			this.context = context;
			pgsDlg = new ProgressDialog(context);
			// Cancelling only sets the flag; a read that is already blocking is not interrupted,
			// so the loop sees the flag only between messages.
			pgsDlg.setCancelable(true);
			pgsDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					isCancelled = true;
				}
			});
		}

		/**
		 * Sends one gateway state message, then reads replies until one matches it with a SUCCESS
		 * result. A matching reply with another result, an unrelated message, or an undefined code
		 * keeps the loop going, and an IO or length error ends with RESULT_FAILED.
		 */
		private int config(int skTimeout, CliPtlGtyMode gwMode,
				CliPtlGtyServer gwServer) {
			if (gwMode == null || gwServer == null)
				return RESULT_INVALID_PARAMS;

			try {
				Socket sk = ConnectionManager.getInstance().initGatewwaySocket(
						1000, skTimeout);

				InputStream in = sk.getInputStream();
				OutputStream out = sk.getOutputStream();

				CliPtlMsg sentMsg = CliPtlMsg.createConfigGatewayState(gwMode,
						gwServer);
				sentMsg.writeTo(out);
				CliPtlMsg recvMsg = null;

				// The timeout is checked only before each read, so a blocking parseFrom can run
				// past the 5000 ms budget.
				while (!isCancelled) {
					if (isTimeout())
						return RESULT_GENERAL_TIMEOUT;

					recvMsg = CliPtlMsg.parseFrom(in);
					try {
						if (sentMsg.match(recvMsg)) {
							if (recvMsg.getResult() == CliPtlOpResult.SUCCESS)
								return RESULT_SUCCESS;
						}
					} catch (CliPtlUndefinedCodeException e) {
					}
				}

				// Reached only when the loop stops because the user cancelled the progress dialog.
				return RESULT_CANCELLED_BY_USER;
			} catch (IOException e) {
			} catch (OverLimitationOfLengthException e) {
				e.printStackTrace();
			}

			return RESULT_FAILED;
		}

		private boolean isTimeout() {
			// Converts the millisecond budget into System.nanoTime units with
			// Constants.MILL_TO_NANO before comparing it with the elapsed nanoseconds.
			return (System.nanoTime() - timeStamp) > totalTimeoutInMills * Constants.MILL_TO_NANO;
		}

		@Override
		protected Integer doInBackground(WifiConfig... config) {
			// Sets a static mode on CliPtlMsg before any message is created, so it affects every
			// later message.
			CliPtlMsg.setMode(CliPtlLoginMode.LOCAL);
			// Goes through onProgressUpdate so that the dialog is shown on the UI thread.
			publishProgress(PGS_HTTP_REQUEST);

			timeStamp = System.nanoTime();

			// Stage one sets the gateway's mode and server state; stage two, WifiConfig.doConfig,
			// runs only after the gateway has confirmed that with success.
			int result = config(3000, gwMode, gwServer);
			if (result != RESULT_SUCCESS)
				return result;

			if (WifiConfig.doConfig(config[0])) {
				return RESULT_SUCCESS;
			} else
				return RESULT_FAILED;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Skips all UI work when the activity was destroyed while the task was running.
			if (context.isDestroyed())
				return;
			// The user may have cancelled the dialog already.
			if (pgsDlg.isShowing())
				pgsDlg.dismiss();

			context.onAsyncTaskResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Only PGS_HTTP_REQUEST is ever published, and it opens the progress dialog.
			if (values[0] == PGS_HTTP_REQUEST) {
				pgsDlg.show();
				pgsDlg.setMessage("配置中，请稍后..");
			}
		}
	}
}
