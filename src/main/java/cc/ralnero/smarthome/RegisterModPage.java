/*
 * Lets a signed-in user view and edit their registration details. onCreate builds each form row,
 * titling required ones with a red asterisk, then asks the remote server for the current user's
 * info by App's userName and fills the fields and GatewayID from the reply. Tapping confirm, or
 * using the send action on the email field, runs checkUserInfo; when it returns a UserInfo, a
 * ChangeUserInfo request carrying that data and the stored GatewayID is sent, and a successful
 * reply closes the page. ChangeUserInfoTask is a separate background-thread route through
 * AccountMananger.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.ralnero.smarthome.account.AccountInfo;
import cc.ralnero.smarthome.account.AccountMananger;
import cc.ralnero.smarthome.account.UserInfo;
import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.LoginModel;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.task.AsyncTaskResult;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.tool.UserInputChecker;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterModPage extends BaseActivity {

	private static final String TAG = RegisterModPage.class.getSimpleName();

	/**
	 * Colours the asterisk that setItemTitle puts before the title of each required row.
	 */
	private static final int ASTERISK_COLOR = Color.RED;
	private static final String ASTERISK = "*";

	private static final String USERNAME_TITLE = "用户名";
	private static final String USERNAME_INPUT_HINT = "";

	private static final String PASSWORD_TITLE = "密码";
	private static final String PASSWORD_INPUT_HINT = "";

	private static final String PASSWORD_CONFIRMED_TITLE = "确认密码";
	private static final String PASSWORD_CONFIRMED_INPUT_HINT = "";

	private static final String GATEWAY_ID_TITLE = "网关设备ID";
	private static final String GATEWAY_ID_INPUT_HINT = "";

	private static final String PHONE_NUMBER_TITLE = "手机号码";
	private static final String PHONE_NUMBER_INPUT_HINT = "";

    private static final String EXTRA_PHONE_NUMBER_1_TITLE = "手机号码1";
	private static final String EXTRA_PHONE_NUMBER_1_INPUT_HINT = "";

    private static final String EXTRA_PHONE_NUMBER_2_TITLE = "手机号码2";
	private static final String EXTRA_PHONE_NUMBER_2_INPUT_HINT = "";

    private static final String EXTRA_PHONE_NUMBER_3_TITLE = "手机号码3";
	private static final String EXTRA_PHONE_NUMBER_3_INPUT_HINT = "";

    private static final String EXTRA_PHONE_NUMBER_4_TITLE = "手机号码4";
	private static final String EXTRA_PHONE_NUMBER_4_INPUT_HINT = "";

	private static final String ADDRESS_TITLE = "住址";
	private static final String ADDRESS_INPUT_HINT = "";

	private static final String EMAIL_TITLE = "电子邮箱";
	private static final String EMAIL_INPUT_HINT = "";

	/**
	 * Bound in the init…Item methods during onCreate; checkUserInfo and showUserInfo read and
	 * write these, so they must be bound before either runs.
	 */
	private EditText userNameInput;
	private EditText phoneNumberInput;

	private EditText extraPhoneNumber1Input;
	private EditText extraPhoneNumber2Input;
	private EditText extraPhoneNumber3Input;
	private EditText extraPhoneNumber4Input;

	private EditText addressInput;
	private EditText emailInput;
	private Button confirmBtn;

	private AccountInfo accountInfo;

	/**
	 * Set from the GetUserInfo reply and sent as-is in the ChangeUserInfo request; it stays null
	 * until that reply has been parsed.
	 */
	public String GatewayID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initRegItems, since every row lookup goes through
		// findViewById on it.
		setContentView(R.layout.register_mod_page);
		initActionbar();
		initRegItems();
		// Bound after initRegItems; the email field's editor listener reads confirmBtn only when
		// it fires, so this order still works.
		confirmBtn = (Button) findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// checkUserInfo returns null at the first field that fails validation, and nothing
				// is sent in that case.
				final UserInfo info = checkUserInfo();

				if (info != null) {

					// Built on each click from Setting's server address, so a changed address is
					// used on the next submit.
					Retrofit retrofit = new Retrofit.Builder()
							.baseUrl("http://" +Setting.getRemoteServerIpAddress())
							.addConverterFactory(GsonConverterFactory.create()).build();

					// Request fields for the change: values come from the validated form, except
					// GatewayID, taken from the earlier fetch, and EventTime, stamped at send
					// time.
					Map<String,String> params = new HashMap<String,String>();
					params.put("SenderID","ApplePhone01");
					params.put("ReceiverID","DohoServer01");
					params.put("MessageType","ChangeUserInfo");
					params.put("EventTime", StringUtils.currentDateStr());
					params.put("UserName",info.getUsername());
					params.put("GatewayID",GatewayID);
					params.put("MobilePhone",info.getPhoneNumber());
					params.put("ReservedMobilePhone1",info.getExtraPhoneNumber1());
					params.put("ReservedMobilePhone2",info.getExtraPhoneNumber2());
					params.put("ReservedMobilePhone3",info.getExtraPhoneNumber3());
					params.put("ReservedMobilePhone4",info.getExtraPhoneNumber4());
					params.put("Email",info.getEmail());
					params.put("Address",info.getAddress());
					params.put("ASRDeviceID","");

					// enqueue runs the call off the main thread, and Retrofit on Android delivers
					// its callbacks back on the main thread, so views and toasts can be touched
					// directly in them.
					Call<LoginModel> myCall = retrofit.create(LoginApiService.class).api_user_info("Doho/Account/", params);

					myCall.enqueue(new Callback<LoginModel>() {
						@Override
						public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {

							Log.e("TTT", "注册成功 ： " + JSON.toJSONString(response.body()));

							try{
								// A null body, as Retrofit gives for a non-2xx status, throws here
								// and lands in the catch, which shows the HTTP code; a body with
								// Successful false shows the server's Message instead.
								if(response.body().Successful){
									ToastHelper.show(mContext, "注册信息修改成功");
									// The page closes only on success, so after a rejected change
									// the user's edits stay in the form.
									finish();
								}else{
									ToastHelper.show(mContext, response.body().Message);
								}
							}catch(Exception e){
								e.printStackTrace();
								ToastHelper.show(mContext, "请求失败" + response.code());
							}
						}
						@Override
						public void onFailure(Call<LoginModel> call, Throwable throwable) {
							// Reached when no HTTP response is obtained at all, such as a
							// connection error; the throwable's text is appended to the message.
							ToastHelper.show(mContext, "获取用户信息失败"+throwable);
						}
					});
				}
			}
		});

		/**
		 * 获取用户信息接口
		 */
		Retrofit retrofit2 = new Retrofit.Builder()
				.baseUrl("http://" + Setting.getRemoteServerIpAddress())
				.addConverterFactory(GsonConverterFactory.create()).build();

		// Fetch request for the current user, keyed by the user name held in App; it goes to the
		// same path as the change request and differs by MessageType.
		Map<String,String> params2 = new HashMap<String,String>();
		params2.put("SenderID","ApplePhone01");
		params2.put("ReceiverID","DohoServer01");
		params2.put("MessageType","GetUserInfo");
		params2.put("EventTime", StringUtils.currentDateStr());
		params2.put("UserName", App.getInstance().userName);

		Call<LoginModel> myCall2 = retrofit2.create(LoginApiService.class).api_user_info("Doho/Account/", params2);

		myCall2.enqueue(new Callback<LoginModel>() {
			@Override
			public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
				Log.e("TTT", "接口调用成功 ： " + JSON.toJSONString(response.body()));
				try{

					LoginModel info = response.body();

					// Kept for the later ChangeUserInfo request, since the form has no field for
					// it.
					GatewayID = info.GatewayID;

					// Maps reply fields onto a UserInfo with an empty password, as this form has
					// no password field.
					UserInfo userInfo = new UserInfo.Builder(info.Name,"",info.MobilePhone,info.Email).extraPhoneNumber1(info.ReservedMobilePhone1).extraPhoneNumber2(info.ReservedMobilePhone2).extraPhoneNumber3(info.ReservedMobilePhone3).extraPhoneNumber4(info.ReservedMobilePhone4).address(info.Address).build();
					AccountInfo accountInfo = new AccountInfo(info.Name,"");

					if(userInfo!=null){
						// showUserInfo skips null fields, so a field the reply leaves null keeps
						// whatever its input already held.
						showUserInfo(userInfo);
						showAccountInfo(accountInfo);
					}


				}catch(Exception e){
					// Any exception while reading the reply, including a null body, ends here with
					// a generic toast.
					e.printStackTrace();
					ToastHelper.show(mContext, "获取用户信息失败");
				}
			}
			@Override
			public void onFailure(Call<LoginModel> call, Throwable throwable) {
				ToastHelper.show(mContext, "获取用户信息失败"+throwable);
			}
		});
		/**
		 * 获取用户信息接口结束
		 */
	}

	/**
	 * Writes the account user name into the username input; a null name leaves the input
	 * unchanged.
	 */
	private void showAccountInfo(AccountInfo info) {
		String userName = info.getUsername();
		if (userName != null) {
			userNameInput.setText(userName);
		}
	}

	/**
	 * Reads and trims each input in form order, validates it, and builds a UserInfo from the
	 * trimmed values, returning null at the first invalid field.
	 */
	private UserInfo checkUserInfo() {

		final String username = userNameInput.getText().toString().trim();
		final boolean isUserNameRequired = RegisterTableItem.USERNAME.isRequired();
		final boolean isUserNameFilled = username.length() != 0;
		// The condition reduces to not required and not filled, so only an optional, empty field
		// skips validation. E.g. ADDRESS (optional) left blank: !false && (false || true) is true,
		// skipped; a required field such as PHONE_NUMBER always reaches the checker, empty or not,
		// and the checker decides. The same test repeats for every field below.
		if (!isUserNameRequired && (isUserNameRequired || !isUserNameFilled)) {//非空验证
			// do nothing
		} else if (!UserInputChecker.isValidUsername(this, username)) {
			// not valid
			return null;
		}

		final String phoneNumber = phoneNumberInput.getText().toString().trim();
		final boolean isPhoneNumberRequired = RegisterTableItem.PHONE_NUMBER.isRequired();
		final boolean isPhoneNumberFilled = phoneNumber.length() != 0;
		if (!isPhoneNumberRequired && (isPhoneNumberRequired || !isPhoneNumberFilled)) {//非空验证
			// do nothing
		} else if (!UserInputChecker.isValidPhoneNumber(this, phoneNumber)) {
			// not valid
			return null;
		}

		final String extraPhoneNumber1 = extraPhoneNumber1Input.getText().toString().trim();
		final boolean isExtraPhoneNumber1Required = RegisterTableItem.EXTRA_PHONE_NUMBER_1.isRequired();
		final boolean isExtraPhoneNumber1Filled = extraPhoneNumber1.length() != 0;
		// Extra phone numbers are optional, so each is checked with isValidPhoneNumber only when
		// something was typed.
		if (!isExtraPhoneNumber1Required && (isExtraPhoneNumber1Required || !isExtraPhoneNumber1Filled)) {//非空验证
			// do nothing
		} else if (!UserInputChecker.isValidPhoneNumber(this, extraPhoneNumber1)) {
			// not valid
			return null;
		}

		final String extraPhoneNumber2 = extraPhoneNumber2Input.getText().toString().trim();
		final boolean isExtraPhoneNumber2Required = RegisterTableItem.EXTRA_PHONE_NUMBER_2.isRequired();
		final boolean isExtraPhoneNumber2Filled = extraPhoneNumber2.length() != 0;
		if (!isExtraPhoneNumber2Required && (isExtraPhoneNumber2Required || !isExtraPhoneNumber2Filled)) {//非空验证
			// do nothing
		} else if (!UserInputChecker.isValidPhoneNumber(this, extraPhoneNumber2)) {
			// not valid
			return null;
		}

		final String extraPhoneNumber3 = extraPhoneNumber3Input.getText().toString().trim();
		final boolean isExtraPhoneNumber3Required = RegisterTableItem.EXTRA_PHONE_NUMBER_3.isRequired();
		final boolean isExtraPhoneNumber3Filled = extraPhoneNumber3.length() != 0;
		if (!isExtraPhoneNumber3Required && (isExtraPhoneNumber3Required || !isExtraPhoneNumber3Filled)) {//非空验证
			// do nothing
		} else if (!UserInputChecker.isValidPhoneNumber(this, extraPhoneNumber3)) {
			// not valid
			return null;
		}

		final String extraPhoneNumber4 = extraPhoneNumber4Input.getText().toString().trim();
		final boolean isExtraPhoneNumber4Required = RegisterTableItem.EXTRA_PHONE_NUMBER_4.isRequired();
		final boolean isExtraPhoneNumber4Filled = extraPhoneNumber4.length() != 0;
		if (!isExtraPhoneNumber4Required && (isExtraPhoneNumber4Required || !isExtraPhoneNumber4Filled)) {//非空验证
			// do nothing
		} else if (!UserInputChecker.isValidPhoneNumber(this, extraPhoneNumber4)) {
			// not valid
			return null;
		}

		final String address = addressInput.getText().toString().trim();
		final boolean isAddressRequired = RegisterTableItem.ADDRESS.isRequired();
		final boolean isAddressFilled = address.length() != 0;
		if (!isAddressRequired && (isAddressRequired || !isAddressFilled)) {//非空验证
			// do nothing
		} else if (!UserInputChecker.isValidAddress(this, address)) {
			// not valid
			return null;
		}

		final String email = emailInput.getText().toString().trim();
		final boolean isEmailRequired = RegisterTableItem.EMAIL.isRequired();
		final boolean isEmailFilled = email.length() != 0;
		if (!isEmailRequired && (isEmailRequired || !isEmailFilled)) {//非空验证
			// do nothing
		} else if (!UserInputChecker.isValidEmail(this, email)) {
			// not valid
			return null;
		}

		// Password is passed empty since none is collected here; blank optional fields are passed
		// as their trimmed text rather than null.
		final UserInfo.Builder builder = new UserInfo.Builder(
				username, "", phoneNumber, email);
		builder.extraPhoneNumber1(extraPhoneNumber1);
		builder.extraPhoneNumber2(extraPhoneNumber2);
		builder.extraPhoneNumber3(extraPhoneNumber3);
		builder.extraPhoneNumber4(extraPhoneNumber4);
		builder.address(address);

		return builder.build();
	}

	private void initActionbar() {
		getSupportActionBar().setTitle("修改注册信息");
	}

	/**
	 * Binds every input that checkUserInfo and showUserInfo use; each call handles one row on its
	 * own, so their order does not matter.
	 */
	private void initRegItems() {
		initUserNameItem();
		initPhoneNumberItem();
		initExtraPhoneNumber1Item();
		initExtraPhoneNumber2Item();
		initExtraPhoneNumber3Item();
		initExtraPhoneNumber4Item();
		initAddressItem();
		initEmailItem();
	}

	private void initUserNameItem() {
		final TextView titleView = (TextView) findViewById(R.id.userNameTitle);
		setItemTitle(titleView, RegisterTableItem.USERNAME);
		userNameInput = (EditText) findViewById(R.id.userNameInput);
		userNameInput.setHint(RegisterTableItem.USERNAME.getInputHint());
		// Disabled so the fetched name is shown but not editable; its text is still validated and
		// sent with the change.
		userNameInput.setEnabled(false);//固定用户名
	}

	private void initPhoneNumberItem() {
		final TextView titleView = (TextView) findViewById(R.id.phoneNumberTitle);
		setItemTitle(titleView, RegisterTableItem.PHONE_NUMBER);
		phoneNumberInput = (EditText) findViewById(R.id.phoneNumberInput);
		phoneNumberInput.setHint(RegisterTableItem.PHONE_NUMBER.getInputHint());
	}

	private void initExtraPhoneNumber1Item() {
		final TextView titleView = (TextView) findViewById(R.id.extraPhoneNumber1Title);
		setItemTitle(titleView, RegisterTableItem.EXTRA_PHONE_NUMBER_1);
		extraPhoneNumber1Input = (EditText) findViewById(R.id.extraPhoneNumber1Input);
	}

	private void initExtraPhoneNumber2Item() {
		final TextView titleView = (TextView) findViewById(R.id.extraPhoneNumber2Title);
		setItemTitle(titleView, RegisterTableItem.EXTRA_PHONE_NUMBER_2);
		extraPhoneNumber2Input = (EditText) findViewById(R.id.extraPhoneNumber2Input);
	}

	private void initExtraPhoneNumber3Item() {
		final TextView titleView = (TextView) findViewById(R.id.extraPhoneNumber3Title);
		setItemTitle(titleView, RegisterTableItem.EXTRA_PHONE_NUMBER_3);
		extraPhoneNumber3Input = (EditText) findViewById(R.id.extraPhoneNumber3Input);
	}

	private void initExtraPhoneNumber4Item() {
		final TextView titleView = (TextView) findViewById(R.id.extraPhoneNumber4Title);
		setItemTitle(titleView, RegisterTableItem.EXTRA_PHONE_NUMBER_4);
		extraPhoneNumber4Input = (EditText) findViewById(R.id.extraPhoneNumber4Input);
	}

	private void initAddressItem() {
		final TextView titleView = (TextView) findViewById(R.id.addressTitle);
		setItemTitle(titleView, RegisterTableItem.ADDRESS);
		addressInput = (EditText) findViewById(R.id.addressInput);
	}

	private void initEmailItem() {
		final TextView titleView = (TextView) findViewById(R.id.emailTitle);
		setItemTitle(titleView, RegisterTableItem.EMAIL);
		emailInput = (EditText) findViewById(R.id.emailInput);
		// Makes the keyboard offer a send action on the email field, which the listener below
		// turns into a confirm click.
		emailInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
		emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware Enter key delivers both a down and an up event; ignoring everything
				// but ACTION_DOWN submits once per press. A null event, as from the soft
				// keyboard's send action, falls through to the click.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				confirmBtn.performClick();
				// Returning true consumes the action in both branches.
				return true;
			}
		});
	}

	/**
	 * Builds the row title as an optional red asterisk followed by the item title; e.g. required
	 * EMAIL gives a red "*" spanning index 0 to 1 then "电子邮箱", while optional ADDRESS gives just
	 * "住址".
	 */
	private void setItemTitle(TextView view, RegisterTableItem signUpItem) {
		final SpannableStringBuilder spanTxt = new SpannableStringBuilder();
		if (signUpItem.isRequired()) {
			spanTxt.append(ASTERISK);
			spanTxt.setSpan(new ForegroundColorSpan(ASTERISK_COLOR), 0, ASTERISK.length(), 0);
		}
		spanTxt.append(signUpItem.getTitle());
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText(spanTxt, TextView.BufferType.SPANNABLE);
	}

	@Override
	protected boolean isNetworkStatusBarNeeded() {
		return false;
	}

	/**
	 * Copies each non-null UserInfo field into its input; a null field leaves that input's
	 * existing text.
	 */
	private void showUserInfo(UserInfo info) {
		String userName = info.getUsername();
		if (userName != null) {
			userNameInput.setText(userName);
		}
		String phoneNumber = info.getPhoneNumber();
		if (phoneNumber != null) {
			phoneNumberInput.setText(phoneNumber);
		}
		String extraPhoneNumber1 = info.getExtraPhoneNumber1();
		if (extraPhoneNumber1 != null) {
			extraPhoneNumber1Input.setText(extraPhoneNumber1);
		}
		String extraPhoneNumber2 = info.getExtraPhoneNumber2();
		if (extraPhoneNumber2 != null) {
			extraPhoneNumber2Input.setText(extraPhoneNumber2);
		}
		String extraPhoneNumber3 = info.getExtraPhoneNumber3();
		if (extraPhoneNumber3 != null) {
			extraPhoneNumber3Input.setText(extraPhoneNumber3);
		}
		String extraPhoneNumber4 = info.getExtraPhoneNumber4();
		if (extraPhoneNumber4 != null) {
			extraPhoneNumber4Input.setText(extraPhoneNumber4);
		}
		String address = info.getAddress();
		if (address != null) {
			addressInput.setText(address);
		}
		String email = info.getEmail();
		if (email != null) {
			emailInput.setText(email);
		}
	}

	/**
	 * Describes each form row by title, input hint and whether it is required; required rows get
	 * the asterisk in setItemTitle and are always validated in checkUserInfo.
	 */
	private enum RegisterTableItem {

		USERNAME(USERNAME_TITLE, USERNAME_INPUT_HINT, true),
		PASSWORD(PASSWORD_TITLE, PASSWORD_INPUT_HINT, true),
		PASSWORD_CONFIRMED(PASSWORD_CONFIRMED_TITLE, PASSWORD_CONFIRMED_INPUT_HINT, true),
		GATEWAY_ID(GATEWAY_ID_TITLE, GATEWAY_ID_INPUT_HINT, true),
		PHONE_NUMBER(PHONE_NUMBER_TITLE, PHONE_NUMBER_INPUT_HINT, true),
        EXTRA_PHONE_NUMBER_1(EXTRA_PHONE_NUMBER_1_TITLE, EXTRA_PHONE_NUMBER_1_INPUT_HINT),
        EXTRA_PHONE_NUMBER_2(EXTRA_PHONE_NUMBER_2_TITLE, EXTRA_PHONE_NUMBER_2_INPUT_HINT),
        EXTRA_PHONE_NUMBER_3(EXTRA_PHONE_NUMBER_3_TITLE, EXTRA_PHONE_NUMBER_3_INPUT_HINT),
        EXTRA_PHONE_NUMBER_4(EXTRA_PHONE_NUMBER_4_TITLE, EXTRA_PHONE_NUMBER_4_INPUT_HINT),
		ADDRESS(ADDRESS_TITLE, ADDRESS_INPUT_HINT),
		EMAIL(EMAIL_TITLE, EMAIL_INPUT_HINT, true);

		private final String title;
		private final String inputHint;
		private final boolean isRequired;

		/**
		 * Constructor for optional rows; isRequired is fixed to false.
		 */
		private RegisterTableItem(String title, String hint) {
			this.inputHint = hint;
			this.title = title;
			this.isRequired = false;
		}

		/**
		 * Constructor used when a row states its required flag explicitly.
		 */
		private RegisterTableItem(String title, String hint, boolean isHasToBeFilled) {
			this.title = title;
			this.inputHint = hint;
			this.isRequired = isHasToBeFilled;
		}

		public String getTitle() {
			return title;
		}

		public String getInputHint() {
			return inputHint;
		}

		public boolean isRequired() {
			return isRequired;
		}

	}

	/**
	 * Saves changes through AccountMananger instead of Retrofit; doInBackground runs off the UI
	 * thread and onPostExecute on it, as AsyncTask guarantees.
	 */
	private class ChangeUserInfoTask extends AsyncTask<UserInfo, Void, AsyncTaskResult> {

		private final Context context;

		public ChangeUserInfoTask(Context context){
			this.context = context;
		}

		@Override
		protected AsyncTaskResult doInBackground(UserInfo... info) {
			// Guards against execute being called without a UserInfo; only the first argument is
			// used otherwise.
			if (info == null || info.length == 0) {
				return new AsyncTaskResult(-1, "参数错误");
			}
			try {
				// Once changeUserInfo returns, the code is 0 whatever the result; the outcome is
				// carried only in the text from errcodeDetail.
				int result = AccountMananger.changeUserInfo(info[0]);
				String detail = AccountMananger.Result.errcodeDetail(result);
				return new AsyncTaskResult(0 , detail);
			} catch (IOException e) {
				// An IOException from changeUserInfo is reported as a network timeout with code
				// -1.
				return new AsyncTaskResult(-1, "失败，网络超时");
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult result) {
			// Shows the detail from either branch after a fixed prefix, using the context given at
			// construction.
			ToastHelper.show(context, "修改用户信息" + result.detail);
		}

	}

}
