/*
 * Login screen that validates a username and password, checks them against the remote server over
 * HTTP, and on success hands the credentials to the remote service; the other tab starts the local
 * service over WiFi. initViews fills the form from stored settings, and onUsernameChanged reloads
 * the remembered password and auto-login flag whenever the username changes, while the checkbox
 * listeners write changes back to Setting. Successful logins arrive as the two broadcast actions
 * added in getIntentFilter, which open the home page and close this activity. A version check is
 * also started when the screen is created.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.LoginModel;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.tool.UserInputChecker;
import cc.ralnero.smarthome.update.AppUpdateService;
import cc.ralnero.smarthome.update.CheckVersionTask;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 登录页
 * 
 */
public class LoginPage extends BaseActivity {
	private static final String TAG = LoginPage.class.getSimpleName();
	private Button localLoginTab;
	private Button remoteLoginTab;
	private CheckBox rememberPassword;
	private CheckBox autoRemoteLogin;
	private TextView register;
	private TextView recoverPassword;
	private EditText usernameInput;
	private EditText passwordInput;
	private ImageView setting;
	private ListPopupWindow usernameList;
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.login_page_new);
		initViews();
		// The immediate version check runs only on WiFi, while the scheduled check below is
		// registered whatever the connection.
		if (AppContext.getInstace().isWifiConnected()) {
			// executeOnExecutor exists only from API 11, where plain execute would queue tasks on
			// a shared serial executor, so the thread pool keeps this check from waiting behind
			// other AsyncTasks.
			if (Build.VERSION.SDK_INT < 11) {
				new CheckVersionTask(this, CheckVersionTask.MODE.BACKGROUND_NOTIFY).execute();
			} else {
				new CheckVersionTask(this, CheckVersionTask.MODE.BACKGROUND_NOTIFY).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		AppUpdateService.scheduleVersionCheckTask(this);
	}

	@Override
	protected IntentFilter getIntentFilter() {
		// Extends the base filter so the base receiver also delivers the two login-success actions
		// handled in onBroadcastReceived.
		IntentFilter intentFilter = super.getIntentFilter();
		intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_LOCAL_LOGIN_OK");
		intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_REMOTE_LOGIN_OK");
		return intentFilter;
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		super.onBroadcastReceived(context, intent);
		String action = intent.getAction();
		// Both success actions open the home page and finish this activity so Back does not return
		// to the form; only the local one shows a toast.
		if ("cc.ralnero.smarthome.action.ACTION_LOCAL_LOGIN_OK".equals(action)) {
			ToastHelper.show(this, "本地登录成功");
			IntentHelper.goHomePage(this);
			finish();
		} else if ("cc.ralnero.smarthome.action.ACTION_REMOTE_LOGIN_OK".equals(action)) {
			IntentHelper.goHomePage(this);
			finish();
		}
	}

	@Override
	protected void initActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	void initViews() {
		usernameInput = (EditText) findViewById(R.id.usernameInput);
		// Touches go to onTouch, which opens the remembered-username popup when the right-hand
		// icon is tapped.
		usernameInput.setOnTouchListener(this);
		// Returning true consumes the long press, so the field's own long-press handling such as
		// text selection does not run.
		usernameInput.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		usernameList = new ListPopupWindow(this);
		list = new ArrayList<String>();
		// The popup lists usernames stored in Setting, copied into the list once when the views
		// are built.
		Set<String> set = Setting.getRememberedUserNameSet();
		list.addAll(set);
		usernameList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
		usernameList.setAnchorView(usernameInput);
		usernameList.setModal(true);
		usernameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a name fills the field and calls onUsernameChanged directly, because
				// setText alone does not reload the password or auto-login state.
				String username = list.get(position);
				usernameInput.setText(username);
				usernameList.dismiss();
				onUsernameChanged();
			}
		});
		passwordInput = (EditText) findViewById(R.id.passwordInput);
		rememberPassword = (CheckBox) findViewById(R.id.rememberPassword);
		rememberPassword.setOnCheckedChangeListener(this);
		passwordInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action takes the same path as tapping the remote tab,
				// including its one-second debounce.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					remoteLoginTab.performClick();
					return true;
				}
				return false;
			}
		});
		passwordInput.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		remoteLoginTab = (Button) findViewById(R.id.tab_remote);
		remoteLoginTab.setOnClickListener(this);
		remoteLoginTab.setSelected(true);
		localLoginTab = (Button) findViewById(R.id.tab_local);
		localLoginTab.setOnClickListener(this);
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);
		recoverPassword = (TextView) findViewById(R.id.recover);
		recoverPassword.setOnClickListener(this);
		setting = (ImageView) findViewById(R.id.setting);
		setting.setOnClickListener(this);
		autoRemoteLogin = (CheckBox) findViewById(R.id.autoLogin);
		String username = usernameInput.getText().toString();
		// Read while the field still holds its initial text, before the last username is filled
		// in; onUsernameChanged below sets the box again for the restored username.
		boolean isAutoRemoteLoginEnabled = Setting.isAutoRemoteLoginEnabled(username);
		autoRemoteLogin.setChecked(isAutoRemoteLoginEnabled);
		// The listener is attached after the first setChecked, so that call writes nothing back to
		// Setting, but changes made later by onUsernameChanged do.
		autoRemoteLogin.setOnCheckedChangeListener(this);
		String lastUsername = Setting.getLastUserName();
		if (lastUsername != null) {
			usernameInput.setText(lastUsername);
		}
		onUsernameChanged();
		// Auto login fires only when the restored username has both the auto-login flag and a
		// remembered password; it goes through onClick, and the first isFastClick call passes
		// because lastClickTime starts at zero.
		if (autoRemoteLogin.isChecked() && rememberPassword.isChecked()) {
			remoteLoginTab.performClick();
		}
	}

	private static final int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Static, so shared by all instances; holds the time of the previous isFastClick call.
	 */
	private static long lastClickTime;

	/**
	 * Returns true only when at least MIN_CLICK_DELAY_TIME ms have passed since the previous call
	 * and records the current time either way. Example: calls at 5000 and 5400 ms return true then
	 * false; a third at 6500 returns true because the gap to 5400 is 1100.
	 */
	public static boolean isFastClick() {
		boolean flag = false;
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
			flag = true;
		}
		lastClickTime = curClickTime;
		return flag;
	}

	/**
	 * Runs after the server accepted the credentials: it repeats the server-setting check and
	 * input validation, marks the username for password remembering if the box is ticked, and
	 * starts the remote service only when a network is available.
	 */
	private void remoteLogin() {
		toggleTabBackground(true);
		if ("".equals(Setting.getRemoteServerIpAddress()) || Setting.getRemoteServerPort() == -1) {
			ToastHelper.show(this, "远程登录前请设置服务器IP地址与端口号");
		} else {
			LoginInfo info = checkLoginInfo();
			if (info != null) {
				if (rememberPassword.isChecked()) {
					String username = info.getUsername();
					Setting.setUsernameWhichNeedRememberPassword(username);
				}
				if (AppContext.getInstace().isOnline()) {
					IntentHelper.startRemoteService(info);
				} else {
					ToastHelper.show(this, "请检查2G/3G/4G/WiFi是否已正确连接");
				}
			}
		}
	}

	private void onUsernameChanged() {
		String username = usernameInput.getText().toString();
		// A non-null stored password means one was remembered for this username, so it fills the
		// field and ticks the box; otherwise both are cleared.
		String password = Setting.getRememberedPassword(username);
		if (password != null) {
			rememberPassword.setChecked(true);
			passwordInput.setText(password);
		} else {
			rememberPassword.setChecked(false);
			passwordInput.setText("");
		}
		autoRemoteLogin.setChecked(Setting.isAutoRemoteLoginEnabled(username));
	}

	private LoginInfo checkLoginInfo() {
		// Both fields are trimmed before validation; null is returned when either check fails, and
		// callers then skip the login.
		String username = usernameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		if (!UserInputChecker.isValidUsername(this, username) || !UserInputChecker.isValidPassword(this, password)) {
			return null;
		} else {
			return new LoginInfo(username, password);
		}
	}

	/**
	 * The selected state of the two tab buttons marks which login mode is active.
	 */
	private void toggleTabBackground(boolean remote) {
		if (remote) {
			remoteLoginTab.setSelected(true);
			localLoginTab.setSelected(false);
		} else {
			remoteLoginTab.setSelected(false);
			localLoginTab.setSelected(true);
		}
	}

	@Override
	protected boolean isNetworkStatusBarNeeded() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key is consumed so no options menu opens on this screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == R.id.usernameInput && event.getAction() == MotionEvent.ACTION_UP) {
			// Index 2 of getCompoundDrawables is the right drawable; a release within its width of
			// the right edge opens the popup. Example: a 600 px field with a 48 px icon opens it
			// for x of 552 or more.
			if (event.getX() >= view.getWidth() - ((EditText) view).getCompoundDrawables()[2].getBounds().width()) {
				usernameList.show();
				return true;
			}
			super.onTouch(view, event);
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		super.onCheckedChanged(compoundButton, isChecked);
		switch (compoundButton.getId()) {
		case R.id.rememberPassword:
			// Unticking forgets the stored password for a non-empty username; ticking has an
			// effect only at the next successful login, through remoteLogin.
			if (!isChecked) {
				String username = usernameInput.getText().toString();
				if (username != null && username.length() != 0) {
					Setting.setRememberedPassword(username, null);
				}
			}
			break;
		case R.id.autoLogin:
			// Stored per username, including the empty name when the field is blank.
			String username = usernameInput.getText().toString();
			Setting.setAutoRemoteLoginEnabled(username, isChecked);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tab_remote:
			// Taps less than a second after the previous one are dropped, so repeated taps send no
			// duplicate requests.
			if (!isFastClick()) {
				return;
			}

			// Missing server settings are replaced by a fixed default address and port before the
			// request, so the same check in remoteLogin later finds them set.
			if ("".equals(Setting.getRemoteServerIpAddress()) || Setting.getRemoteServerPort() == -1) {
				Setting.setRemoteServerIpAddress("203.0.113.10");
				Setting.setRemoteServerPort(8082);
			}
			LoginInfo info = checkLoginInfo();
			if (info != null) {
				Log.e("TTT", Setting.getRemoteServerIpAddress() + ":" + Setting.getRemoteServerPort());
				Retrofit retrofit = new Retrofit.Builder().baseUrl("http://" + Setting.getRemoteServerIpAddress())
						.addConverterFactory(GsonConverterFactory.create()).build();
				// The credentials go into the App singleton, where MessagePage reads the username
				// for its own request.
				App.getInstance().userName = info.getUsername();
				App.getInstance().passWord = info.getPassword();
				// Request fields are sent as a string map; RememberMe is the checkbox state as
				// "true" or "false".
				Map<String, String> params = new HashMap<>();
				params.put("SenderID", "ApplePhone01");
				params.put("ReceiverID", "DohoServer01");
				params.put("MessageType", "UserLogin");
				params.put("RememberMe", rememberPassword.isChecked() + "");
				params.put("UserName", info.getUsername());
				params.put("Password", info.getPassword());
				params.put("EventTime", StringUtils.currentDateStr());
				// log the request without the password
				Map<String, String> logParams = new HashMap<>(params);
				logParams.remove("Password");
				Log.e("TTT", JSON.toJSONString(logParams));
				Call<LoginModel> myCall = retrofit.create(LoginApiService.class).api_user_info("Doho/Account/", params);
				// Retrofit delivers these callbacks on the Android main thread, so the toasts and
				// remoteLogin can touch views directly.
				myCall.enqueue(new retrofit2.Callback<LoginModel>() {
					@Override
					public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {

						Log.e("TTT", "接口调用成功 ： " + JSON.toJSONString(response.body()));
						try {
							// A null body, which Retrofit returns for non-2xx responses, throws
							// here and is reported in the catch with the HTTP status code;
							// Successful continues to remoteLogin, otherwise the server's Message
							// is shown.
							if (response.body().Successful) {
								remoteLogin();
							} else {
								ToastHelper.show(LoginPage.this, response.body().Message);
							}

						} catch (Exception e) {
							e.printStackTrace();
							ToastHelper.show(LoginPage.this, "请求失败" + response.code());
						}

					}

					@Override
					public void onFailure(Call<LoginModel> call, Throwable throwable) {

						ToastHelper.show(LoginPage.this, "请求失败" + throwable);

					}
				});
			}
			break;
		case R.id.tab_local:
			// Local login needs WiFi, and the local service is started without validating the form
			// fields.
			toggleTabBackground(false);
			if (AppContext.getInstace().isWifiConnected()) {
				IntentHelper.startLocalService();
			} else {
				ToastHelper.show(this, "请检查WiFi是否已正确连接");
			}
			break;
		case R.id.register:
			IntentHelper.goRegisterPage(this);
			break;
		case R.id.recover:
			IntentHelper.goPasswordRecoveryPage(this);
			break;
		case R.id.setting:
			IntentHelper.goServerSettingPage(this);
			break;
		default:
			break;
		}
	}

}
