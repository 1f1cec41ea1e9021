/*
 * Runs the sign-up screen: onCreate fills each form row's title and hint from RegisterTableItem,
 * and required rows get a red asterisk. It also sets up an agreement checkbox whose text holds a
 * link. A tap on the register button, or the keyboard's send action on the email or speaker ID
 * field, goes to onClick. onClick checks that a server address and port are stored, then requires
 * the agreement and validates every field into a RegInfo. It then posts the values as a form map
 * through Retrofit and shows the reply as a toast. The EditText fields are set by the init methods
 * in onCreate, so they must run before any click or validation reads them. RegisterationTask is a
 * second path: it registers through AccountMananger on a background thread and shows a dialog that
 * closes the page.
 */
package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cc.ralnero.smarthome.account.AccountMananger;
import cc.ralnero.smarthome.account.RegInfo;
import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.LoginModel;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.task.AsyncTaskResult;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.tool.UserInputChecker;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterPage extends BaseActivity {
    /**
     * Class simple name, kept as a log tag.
     */
    private final static String TAG = RegisterPage.class.getSimpleName();

    // 用户名
    private final static String USERNAME_TITLE = "用户名:";
    /**
     * Each title and hint pair below feeds one RegisterTableItem constant; an empty hint leaves
     * that input with no placeholder text.
     */
    private final static String USERNAME_INPUT_HINT = "由数字，英文字母及下划线组成";

    // 密码
    private final static String PASSWORD_TITLE = "密码:";
    private final static String PASSWORD_INPUT_HINT = "由数字，英文字母及下划线组成";

    // 密码确认
    private final static String PASSWORD_CONFIRMED_TITLE = "确认密码:";
    private final static String PASSWORD_CONFIRMED_INPUT_HINT = "";

    // 网关设备ID
    private final static String GATEWAY_ID_TITLE = "网关设备ID:";
    private final static String GATEWAY_ID_INPUT_HINT = "请参照网关设备机身处标签填写";

    // 手机号码
    private final static String PHONE_NUMBER_TITLE = "手机号码:";
    private final static String PHONE_NUMBER_INPUT_HINT = "";

    // 备用手机号码
    private final static String EXTRA_PHONE_NUMBER_1_TITLE = "备用手机号码1:";
    private final static String EXTRA_PHONE_NUMBER_1_INPUT_HINT = "";
    private final static String EXTRA_PHONE_NUMBER_2_TITLE = "备用手机号码2:";
    private final static String EXTRA_PHONE_NUMBER_2_INPUT_HINT = "";
    private final static String EXTRA_PHONE_NUMBER_3_TITLE = "备用手机号码3:";
    private final static String EXTRA_PHONE_NUMBER_3_INPUT_HINT = "";
    private final static String EXTRA_PHONE_NUMBER_4_TITLE = "备用手机号码4:";
    private final static String EXTRA_PHONE_NUMBER_4_INPUT_HINT = "";

    // 住址
    private final static String ADDRESS_TITLE = "住址:";
    private final static String ADDRESS_INPUT_HINT = "";

    // 电子邮箱
    private final static String EMAIL_TITLE = "电子邮箱:";
    private final static String EMAIL_INPUT_HINT = "";

    // 若琪ID
    private final static String SPEAKERID_TITLE = "若琪ID:";
    /**
     * Hint for the speaker ID field; checkRegisterInfo does not split or check this value, so a
     * comma list reaches RegInfo as one string.
     */
    private final static String SPEAKERID_INPUT_HINT = "可添加多个id，逗号分隔";
    /**
     * Prefix that setItemTitle puts before the title of each required row.
     */
    private final static String ASTERISK = "*";
    /**
     * ARGB colour with full alpha and full red, used only to paint the asterisk.
     */
    private final static int ASTERISK_COLOR = 0xffff0000;

    /**
     * Each input below is set by its init method during onCreate and read again in
     * checkRegisterInfo on every register attempt.
     */
    private EditText userNameInput;
    private EditText passwordInput;
    private EditText passwordConfirmedInput;
    private EditText gatewayIdInput;
    private EditText phoneNumberInput;
    private EditText extraPhoneNumber1Input;
    private EditText extraPhoneNumber2Input;
    private EditText extraPhoneNumber3Input;
    private EditText extraPhoneNumber4Input;
    private EditText addressInput;
    private EditText emailInput;
    /**
     * Must be ticked before checkRegister will validate anything.
     */
    private CheckBox agreement;
    /**
     * Kept as a field so the editor-action listeners can call performClick on it.
     */
    private Button registerBtn;
    private EditText ASRDeviceIDinput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because every findViewById call below looks up views in
        // it.
        setContentView(R.layout.register_page);

        initActionbar();
        // initButton runs before initRegItems, so registerBtn already exists when the email and
        // speaker ID listeners are attached.
        initButton();
        initRegItems();

        agreement = (CheckBox) findViewById(R.id.agreement);
        // The box starts unticked, so each visit to the page needs a fresh agreement tick before
        // checkRegister passes.
        agreement.setChecked(false);
        // The activity itself receives the check changes.
        agreement.setOnCheckedChangeListener(this);
        // Turns the checkbox label into text with a clickable link.
        setDeclarationText(agreement);
    }

    /**
     * Prefills six inputs with fixed sample values; the extra phones, address and speaker ID keep
     * whatever they held.
     */
    private void debug() {
        userNameInput.setText("tester");
        passwordInput.setText("tester");
        passwordConfirmedInput.setText("tester");
        phoneNumberInput.setText("12345678901");
        gatewayIdInput.setText("FF010D0B0000000F");
        emailInput.setText("tester@mail.example");
    }

    private void initButton() {
        registerBtn = (Button) findViewById(R.id.register);
        registerBtn.setOnClickListener(this);
    }

    /**
     * Builds the EventTime stamp as an ISO-style string with milliseconds and a literal Z. The
     * zone is set to zero offset, so the digits are UTC and match that Z. A new formatter is made
     * on each call, so no formatter state is shared between calls.
     */
    private String currentDateStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

    /**
     * The agreement is checked first, so an unticked box stops the attempt with one toast before
     * any field is validated; null means stop.
     */
    private RegInfo checkRegister() {
        if (checkAgreement(agreement)) {
            return checkRegisterInfo();
        }
        return null;
    }

    /**
     * Checks user information, return null if any element is invalid.
     */
    private RegInfo checkRegisterInfo() {
        // User name must be entered.
        String username = userNameInput.getText().toString().trim();

        // 必填项或有输入时要检查
        boolean isUserNameRequired = RegisterTableItem.USERNAME.isRequired();
        // Each field follows one gate: validate when the item is required or when anything was
        // typed. An optional field left blank skips its checker and goes on as an empty string.
        // Any failed checker returns null at once, so later fields are not looked at.
        boolean isUserNameFilled = username.length() != 0;
        // trim runs before the length test, so input made only of spaces counts as blank; USERNAME
        // is required, so the checker still runs on that empty string.
        if ((isUserNameRequired || isUserNameFilled) && !UserInputChecker.isValidUsername(this, username)) {
            return null;
        }

        // Password must be entered.
        String password = passwordInput.getText().toString().trim();

        // 必填项或有输入时要检查
        boolean isPasswordRequired = RegisterTableItem.PASSWORD.isRequired();
        boolean isPasswordFilled = password.length() != 0;
        // The checker gets the activity as its context, along with the trimmed text.
        if ((isPasswordRequired || isPasswordFilled) && !UserInputChecker.isValidPassword(this, password)) {
            return null;
        }

        // password确认
        String repeatedPassword = passwordConfirmedInput.getText().toString().trim();
        boolean isRepeatedPasswordRequired = RegisterTableItem.PASSWORD_CONFIRMED.isRequired();
        boolean isRepeatedPasswordFilled = password.length() != 0;
        if ((isRepeatedPasswordRequired || isRepeatedPasswordFilled) && !UserInputChecker.isValidPassword(this, password)) {
            return null;
        }

        // 如果password和repeatedPassword都是需要填写的，那么还要检查两个必须是一样的
        if (isPasswordRequired && isRepeatedPasswordRequired) {
            if (!UserInputChecker.isIdenticalPasswords(this, password, repeatedPassword))
                return null;
        }

        // gateway id
        String gatewayId = gatewayIdInput.getText().toString().trim();

        // 必填项或有输入时要检查
        boolean isGatewayIdRequired = RegisterTableItem.GATEWAY_ID.isRequired();
        boolean isGatewayIdFilled = gatewayId.length() != 0;
        // GATEWAY_ID is required, so a blank id goes to isValidGatewayId as an empty string rather
        // than being skipped.
        if ((isGatewayIdRequired || isGatewayIdFilled) && !UserInputChecker.isValidGatewayId(this, gatewayId)) {
            return null;
        }

        // phone number
        String phoneNumber = phoneNumberInput.getText().toString().trim();

        // 必填项或有输入时要检查
        boolean isPhoneNumberRequired = RegisterTableItem.PHONE_NUMBER.isRequired();
        boolean isPhoneNumberFilled = phoneNumber.length() != 0;
        if ((isPhoneNumberRequired || isPhoneNumberFilled) && !UserInputChecker.isValidPhoneNumber(this, phoneNumber)) {
            return null;
        }

        // extra phone number 1
        String extraPhoneNumber1 = extraPhoneNumber1Input.getText().toString().trim();

        // extraPhoneNumber1不是必填项，但是有输入就要检查
        boolean isExtraPhoneNumber1Required = RegisterTableItem.EXTRA_PHONE_NUMBER_1.isRequired();
        boolean isExtraPhoneNumber1Filled = extraPhoneNumber1.length() != 0;
        // Optional field: for example, a blank box is skipped, while "123" must pass
        // isValidPhoneNumber or the whole form returns null.
        if ((isExtraPhoneNumber1Required || isExtraPhoneNumber1Filled) && !UserInputChecker.isValidPhoneNumber(this, extraPhoneNumber1)) {
            return null;
        }

        // extra phone number 2
        String extraPhoneNumber2 = extraPhoneNumber2Input.getText().toString().trim();

        // extraPhoneNumber2不是必填项，但是有输入就要检查
        boolean isExtraPhoneNumber2Required = RegisterTableItem.EXTRA_PHONE_NUMBER_2.isRequired();
        boolean isExtraPhoneNumber2Filled = extraPhoneNumber2.length() != 0;
        if ((isExtraPhoneNumber2Required || isExtraPhoneNumber2Filled) && !UserInputChecker.isValidPhoneNumber(this, extraPhoneNumber2)) {
            return null;
        }

        // extra phone number 3
        String extraPhoneNumber3 = extraPhoneNumber3Input.getText().toString().trim();

        // extraPhoneNumber3不是必填项，但是有输入就要检查
        boolean isExtraPhoneNumber3Required = RegisterTableItem.EXTRA_PHONE_NUMBER_3.isRequired();
        boolean isExtraPhoneNumber3Filled = extraPhoneNumber3.length() != 0;
        if ((isExtraPhoneNumber3Required || isExtraPhoneNumber3Filled) && !UserInputChecker.isValidPhoneNumber(this, extraPhoneNumber3)) {
            return null;
        }

        // extra phone number 4
        String extraPhoneNumber4 = extraPhoneNumber4Input.getText().toString().trim();

        // extraPhoneNumber4不是必填项，但是有输入就要检查
        boolean isExtraPhoneNumber4Required = RegisterTableItem.EXTRA_PHONE_NUMBER_4.isRequired();
        boolean isExtraPhoneNumber4Filled = extraPhoneNumber4.length() != 0;
        if ((isExtraPhoneNumber4Required || isExtraPhoneNumber4Filled) && !UserInputChecker.isValidPhoneNumber(this, extraPhoneNumber4)) {
            return null;
        }

        // address
        String address = addressInput.getText().toString().trim();

        // address不是必填项，但是有输入就要检查
        boolean isAddressRequired = RegisterTableItem.ADDRESS.isRequired();
        boolean isAddressFilled = address.length() != 0;
        // Address has its own checker, and it runs only when text was entered, because ADDRESS is
        // not required.
        if ((isAddressRequired || isAddressFilled) && !UserInputChecker.isValidAddress(this, address)) {
            return null;
        }

        // email
        String email = emailInput.getText().toString().trim();

        // 必填项或有输入时要检查
        boolean isEmailRequired = RegisterTableItem.EMAIL.isRequired();
        boolean isEmailFilled = email.length() != 0;
        // Email is the last field with a checker; once it passes, every checked field has been
        // accepted.
        if ((isEmailRequired || isEmailFilled) && !UserInputChecker.isValidEmail(this, email)) {
            return null;
        }

        // ASRDeviceID
        String ASRDeviceID = ASRDeviceIDinput.getText().toString().trim();
        // The speaker ID has no checker. Whatever was typed, trimmed and possibly empty, goes into
        // the builder as it stands.
        if (TextUtils.isEmpty(ASRDeviceID)) {
            ASRDeviceID = "";
        }

        // The six core values go to the Builder constructor; the optional values are set one by
        // one below, and blank ones are empty strings.
        RegInfo.Builder builder = new RegInfo.Builder(username, password, gatewayId, phoneNumber, email, ASRDeviceID);
        builder.extraPhoneNumber1(extraPhoneNumber1);
        builder.extraPhoneNumber2(extraPhoneNumber2);
        builder.extraPhoneNumber3(extraPhoneNumber3);
        builder.extraPhoneNumber4(extraPhoneNumber4);
        builder.address(address);

        return builder.build();
    }

    /**
     * Shows a toast and returns false when the box is unticked; otherwise returns true with no
     * side effect.
     */
    private boolean checkAgreement(CheckBox agreement) {
        // Notice users if agreement is disagreed.
        if (!agreement.isChecked()) {
            ToastHelper.show(this, "抱歉，未同意网络协议和隐私条款，不能继续注册");
            return false;
        }
        return true;
    }

    private void initActionbar() {
        getSupportActionBar().setTitle("注册");
    }

    /**
     * Makes the part of the label after the first six characters into a link that plays feedback
     * and opens the agreement page.
     */
    private void setDeclarationText(TextView view) {
        final int LINK_COLOR = getResources().getColor(R.color.light_blue);
        SpannableStringBuilder spanTxt = new SpannableStringBuilder("已阅读并同意网络使用协议和隐私条款");

        // "已阅读并同意" has 6 characters and the linked part has 11, so the span runs from 6 to 17, the
        // end of the 17-character text.
        int s1 = "已阅读并同意".length();
        int e1 = s1 + "网络使用协议和隐私条款".length();

        // Flag 0 gives default span behaviour; the click handler plays feedback before it opens
        // the agreement page.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                soundAndVibrate();
                IntentHelper.goAgreementPage(RegisterPage.this);
            }
        }, s1, e1, 0);

        // Paints the same range, 6 to 17, in the light blue colour resource so it looks like a
        // link.
        spanTxt.setSpan(new ForegroundColorSpan(LINK_COLOR), s1, e1, 0);

        // A ClickableSpan gets taps only when the TextView has a LinkMovementMethod, so without
        // this line the link would not respond.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Binds every row; each step sets the field that validation and the listeners read later.
     */
    private void initRegItems() {
        initUserNameItem();
        initPasswordItem();
        initPasswordConfirmedItem();
        initGatewayIdItem();
        initPhoneNumberItem();
        initExtraPhoneNumber1Item();
        initExtraPhoneNumber2Item();
        initExtraPhoneNumber3Item();
        initExtraPhoneNumber4Item();
        initAddressItem();
        initEmailItem();
        initSpeakerIDItem();
    }

    /**
     * Each init method follows one pattern: it writes the spanned title, stores the EditText in a
     * field and, for some rows, sets the hint.
     */
    private void initUserNameItem() {
        TextView t = (TextView) findViewById(R.id.userNameTitle);
        setItemTitle(t, RegisterTableItem.USERNAME);
        userNameInput = (EditText) findViewById(R.id.userNameInput);
        userNameInput.setHint(RegisterTableItem.USERNAME.getInputHint());
    }

    private void initPasswordItem() {
        TextView t = (TextView) findViewById(R.id.passwordTitle);
        setItemTitle(t, RegisterTableItem.PASSWORD);
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        passwordInput.setHint(RegisterTableItem.PASSWORD.getInputHint());
    }

    private void initPasswordConfirmedItem() {
        TextView t = (TextView) findViewById(R.id.passwordConfirmedTitle);
        setItemTitle(t, RegisterTableItem.PASSWORD_CONFIRMED);
        // No hint is set here; the matching enum hint is empty anyway.
        passwordConfirmedInput = (EditText) findViewById(R.id.passwordConfirmedInput);
    }

    private void initGatewayIdItem() {
        TextView t = (TextView) findViewById(R.id.gatewayIdTitle);
        setItemTitle(t, RegisterTableItem.GATEWAY_ID);
        gatewayIdInput = (EditText) findViewById(R.id.gatewayIdInput);
        gatewayIdInput.setHint(RegisterTableItem.GATEWAY_ID.getInputHint());
    }

    private void initPhoneNumberItem() {
        TextView t = (TextView) findViewById(R.id.phoneNumberTitle);
        setItemTitle(t, RegisterTableItem.PHONE_NUMBER);
        phoneNumberInput = (EditText) findViewById(R.id.phoneNumberInput);
    }

    private void initExtraPhoneNumber1Item() {
        TextView t = (TextView) findViewById(R.id.extraPhoneNumber1Title);
        setItemTitle(t, RegisterTableItem.EXTRA_PHONE_NUMBER_1);
        extraPhoneNumber1Input = (EditText) findViewById(R.id.extraPhoneNumber1Input);
    }

    private void initExtraPhoneNumber2Item() {
        TextView t = (TextView) findViewById(R.id.extraPhoneNumber2Title);
        setItemTitle(t, RegisterTableItem.EXTRA_PHONE_NUMBER_2);
        extraPhoneNumber2Input = (EditText) findViewById(R.id.extraPhoneNumber2Input);
    }

    private void initExtraPhoneNumber3Item() {
        TextView t = (TextView) findViewById(R.id.extraPhoneNumber3Title);
        setItemTitle(t, RegisterTableItem.EXTRA_PHONE_NUMBER_3);
        extraPhoneNumber3Input = (EditText) findViewById(R.id.extraPhoneNumber3Input);
    }

    private void initExtraPhoneNumber4Item() {
        TextView t = (TextView) findViewById(R.id.extraPhoneNumber4Title);
        setItemTitle(t, RegisterTableItem.EXTRA_PHONE_NUMBER_4);
        extraPhoneNumber4Input = (EditText) findViewById(R.id.extraPhoneNumber4Input);
    }

    private void initAddressItem() {
        TextView t = (TextView) findViewById(R.id.addressTitle);
        setItemTitle(t, RegisterTableItem.ADDRESS);
        addressInput = (EditText) findViewById(R.id.addressInput);
    }

    private void initEmailItem() {
        TextView t = (TextView) findViewById(R.id.emailTitle);
        setItemTitle(t, RegisterTableItem.EMAIL);
        emailInput = (EditText) findViewById(R.id.emailInput);
        // Shows a send key on the keyboard for the email input.
        emailInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Routes the key through onClick with the register button's id, so validation and
                // sending match a button tap. Returning true consumes the action, whatever
                // actionId arrived.
                registerBtn.performClick();
                return true;
            }
        });
    }

    private void initSpeakerIDItem() {
        TextView t = (TextView) findViewById(R.id.ASRDeviceIDTitle);
        setItemTitle(t, RegisterTableItem.SPEAKERID);
        ASRDeviceIDinput = (EditText) findViewById(R.id.ASRDeviceIDInput);
        // The speaker ID input gets the same send key and listener as the email input.
        ASRDeviceIDinput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        ASRDeviceIDinput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                registerBtn.performClick();
                return true;
            }
        });
    }

    /**
     * Builds a title such as "*用户名:" for required items, with only the asterisk in red, or just
     * "住址:" for optional ones.
     */
    private void setItemTitle(TextView view, RegisterTableItem signUpItem) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();

        if (signUpItem.isRequired()) {
            spanTxt.append(ASTERISK);
            // The colour span covers indices 0 to 1, the asterisk only, because the title text is
            // appended after it.
            spanTxt.setSpan(new ForegroundColorSpan(ASTERISK_COLOR), 0, ASTERISK.length(), 0);
        }

        spanTxt.append(signUpItem.getTitle());

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Use user input to initiate sign-up.
     */
    private class RegisterationTask extends AsyncTask<RegInfo, Void, AsyncTaskResult> {
        /**
         * Context used for toasts and for the dialog builder.
         */
        private final Context context;

        public RegisterationTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on a worker thread. It registers with the first RegInfo passed to execute and turns
         * the outcome into an AsyncTaskResult.
         */
        @Override
        protected AsyncTaskResult doInBackground(RegInfo... info) {
            // With no argument it returns code -1 and a parameter-error message, so
            // AccountMananger is not called.
            if (info == null || info.length == 0) {
                return new AsyncTaskResult(-1, "失败，参数错误");
            }

            try {
                // Makes a blocking call that returns a numeric result; errcodeDetail maps that
                // code to readable text for the toast.
                int result = AccountMananger.register(info[0]);
                String detail = AccountMananger.Result.errcodeDetail(result);
                return new AsyncTaskResult(0, detail, result);

            } catch (IOException e) {
                // An IOException from register becomes code -1 with a network-timeout message.
                return new AsyncTaskResult(-1, "失败，网络超时");
            }
        }

        /**
         * Runs on the main thread with what doInBackground returned.
         */
        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            // Success needs content to equal the boxed Integer 0. Any other value, including null,
            // shows the detail text after "注册" in a toast.
            if (result.content != null && result.content.equals(0)) {
                showDialog("注册成功，系统正在审核您的注册申请，审核结果将发送到您的邮箱中");
            } else {
                ToastHelper.show(context, "注册" + result.detail);
            }
        }

        /**
         * Shows the success notice; closing it in any way ends the activity.
         */
        private void showDialog(String message) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setTitle("注册");
            dlg.setMessage(message);
            // The cancel listener plays feedback and calls finish, so leaving the dialog with the
            // back key also closes the page.
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    soundAndVibrate();
                    finish();
                }
            });
            dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    soundAndVibrate();
                    // cancel() fires the OnCancelListener above, so pressing OK also finishes the
                    // activity.
                    dialog.cancel();
                }
            });
            dlg.show();
        }
    }


    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first for every view; the code below acts only on the register
        // button.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.register) {
            RegInfo info = null;
            // An empty stored address or a port of -1 means no server is set up; the attempt stops
            // before validation and shows a toast.
            if("".equals(Setting.getRemoteServerIpAddress()) || Setting.getRemoteServerPort()==-1){
               ToastHelper.show(mContext,"注册前请设置服务器IP地址与端口号");
                return;
            }
            // Null here means the agreement was unticked or a field failed validation; in that
            // case no request is made.
            info = checkRegister();
            if (info != null) {//检查通过请求与服务器通讯
                String url = Setting.getRemoteServerIpAddress()+":"+Setting.getRemoteServerPort()+"/Doho/Account";
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("http://"+Setting.getRemoteServerIpAddress())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                 Map<String,String> params=new HashMap<String,String>();
                 // Fixed sender, receiver and message-type keys, then the UTC timestamp and the
                 // form values.
                 params.put("SenderID","ApplePhone01");
                 params.put("ReceiverID","DohoServer01");
                 params.put("MessageType","UserRegister");
                 params.put("EventTime",currentDateStr());
                 params.put("UserName",info.getUsername());
                 params.put("Password",info.getPassword());
                 // ConfirmPassword carries the password value; validation has already matched it
                 // against the confirmation field.
                 params.put("ConfirmPassword",info.getPassword());
                 params.put("GatewayID",info.getGatewayId());
                 params.put("MobilePhone",info.getPhoneNumber());
                 params.put("ReservedMobilePhone1",info.getExtraPhoneNumber1());
                 params.put("ReservedMobilePhone2",info.getExtraPhoneNumber2());
                 params.put("ReservedMobilePhone3",info.getExtraPhoneNumber3());
                 params.put("ReservedMobilePhone4",info.getExtraPhoneNumber4());
                 params.put("Email",info.getEmail());
                 params.put("Address",info.getAddress());
                 params.put("ASRDeviceID",info.getASRDeviceID());

                // The relative path and the parameter map go to api_register on the service
                // interface that Retrofit builds.
                Call<LoginModel> myCall = retrofit.create(LoginApiService.class).api_register("Doho/Account/",params);
                    // enqueue runs the request off the main thread; on Android, Retrofit delivers
                    // these callbacks on the main thread, so toasts are allowed there.
                    myCall.enqueue(new Callback<LoginModel>() {
                        @Override
                        public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                            Log.e("TTT", "注册成功 ： "+ JSON.toJSONString(response.body()));
                            try {
                                // Retrofit gives a null body for a non-success HTTP status. The
                                // null dereference is caught below and shows "注册失败" instead of
                                // crashing.
                                if(response.body().Successful){
                                    ToastHelper.show(mContext,"注册成功");
                                }else{
                                    // When the server reports failure, its own Message text is
                                    // shown.
                                    ToastHelper.show(mContext,response.body().Message);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                ToastHelper.show(mContext,"注册失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<LoginModel> call, Throwable throwable) {
                            // Called for transport or conversion failures; the throwable's string
                            // form is added to the toast.
                            ToastHelper.show(mContext,"注册失败"+throwable);
                        }
                    });
            }
        }
    }

    /**
     * Each constant ties one form row to its title, its hint and whether it is required. The
     * required flag both adds the asterisk in setItemTitle and forces validation of blank input in
     * checkRegisterInfo.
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
        EMAIL(EMAIL_TITLE, EMAIL_INPUT_HINT, true),
        SPEAKERID(SPEAKERID_TITLE, SPEAKERID_INPUT_HINT);

        private final String inputHint;
        private final String title;
        private final boolean isRequired;

        /**
         * A constant built with two arguments is optional: it gets no asterisk and is validated
         * only when text was entered.
         */
        private RegisterTableItem(String title, String inputHint) {
            this.inputHint = inputHint;
            this.title = title;
            this.isRequired = false;
        }

        private RegisterTableItem(String title, String inputHint, boolean isHasToBeFilled) {
            this.title = title;
            this.inputHint = inputHint;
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
}
