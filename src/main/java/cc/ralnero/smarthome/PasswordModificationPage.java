/*
 * Lets a user change their account password by checking four text fields and sending the change to
 * the remote server whose address is in settings. After a successful change it logs the user out
 * and opens the login page. initViews wires both the confirm button and the keyboard action to
 * onClick. onClick hides the keyboard and calls checkUserInputs, which fills the userName,
 * oldPassword and newPassword fields. It then builds a Retrofit request from those fields and
 * handles the reply asynchronously. A nested AsyncTask offers a second route that calls the
 * account manager's change-password method and toasts its result text.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.ralnero.smarthome.account.AccountMananger;
import cc.ralnero.smarthome.account.ChangePasswordInfo;
import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.LoginModel;
import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.task.AsyncTaskResult;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.tool.UserInputChecker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PasswordModificationPage extends BaseActivity {
    private Button confirmBtn;

    private EditText userNameInput;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText repeatedNewPasswordInput;

    // user input check result
    private String userName;
    /**
     * Each of these is assigned only after its own check passes, so after a failed check they can
     * still hold values from an earlier attempt; onClick reads them only when checkUserInputs
     * returns true.
     */
    private String oldPassword;
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle();
        setContentView(R.layout.password_modification_page);
        // initViews calls findViewById, so it must run after setContentView has inflated the
        // layout, or every lookup returns null.
        initViews();
    }

    private void debug() {
        userNameInput.setText("admin16");
        oldPasswordInput.setText("admin16");
        newPasswordInput.setText("admin16");
        repeatedNewPasswordInput.setText("admin16");
    }

    private void setActionBarTitle() {
        getSupportActionBar().setTitle("修改密码");
    }

    void initViews() {
        confirmBtn = (Button) findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(this);
        userNameInput = (EditText) findViewById(R.id.userNameInput);
        // In remote mode the name is taken from the current login info and the field is disabled;
        // if that info is null the field stays editable and empty.
        if(AppContext.getInstace().getLoginMode() == AppContext.LoginMode.REMOTE){
            LoginInfo info = AppContext.getInstace().getCurrentLoginInfo();
            if(info != null){
                userNameInput.setText(info.getUsername());
                userNameInput.setEnabled(false);
            }
        }
        oldPasswordInput = (EditText) findViewById(R.id.oldPasswordInput);
        newPasswordInput = (EditText) findViewById(R.id.newPasswordInput);
        repeatedNewPasswordInput = (EditText) findViewById(R.id.repeatedNewPasswordInput);
        // The listener below reacts to any editor action, not only send, by clicking confirm;
        // returning true consumes the event.
        repeatedNewPasswordInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        repeatedNewPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                soundAndVibrate();
                confirmBtn.performClick();
                return true;
            }
        });
    }

    /**
     * Checks run in order (user name, old password, new password, repeat match) and stop at the
     * first failure; values are trimmed first, so " abc " is checked and stored as "abc".
     */
    private boolean checkUserInputs() {
        String userName = userNameInput.getText().toString().trim();
        if (!UserInputChecker.isValidUsername(this, userName)) {
            return false;
        }
        this.userName = userName;

        String oldPassword = oldPasswordInput.getText().toString().trim();
        if (!UserInputChecker.isValidOldPassword(this, oldPassword)) {
            return false;
        }
        this.oldPassword = oldPassword;

        String newPassword = newPasswordInput.getText().toString().trim();
        String repeatedNewPassword = repeatedNewPasswordInput.getText().toString().trim();
        if (!UserInputChecker.isValidPassword(this, newPassword)) {
            return false;
        }
        if (!UserInputChecker.isIdenticalPasswords(this, newPassword, repeatedNewPassword)) {
            return false;
        }
        this.newPassword = newPassword;

        return true;
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window's decor view has not been created yet, in which
        // case there is no window token and nothing is hidden.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        hideInput();
                super.onClick(view);
        // The network request is built only when every input check has passed.
        if (checkUserInputs()) {
        ChangePasswordInfo info = new ChangePasswordInfo(userName,oldPassword,newPassword);

            // A new Retrofit instance is built on each submit from the current server address
            // setting, so a changed address is used on the next submit; the base URL is always
            // plain http.
            Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://"+ Setting.getRemoteServerIpAddress())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
            Map<String,String> params = new HashMap<>();

            params.put("SenderID","ApplePhone01");
            params.put("ReceiverID","DohoServer01");
            params.put("MessageType","ChangePassword");
            params.put("UserName",userName);
            params.put("Password",oldPassword);
            params.put("NewPassword",newPassword);
            // ConfirmPassword reuses newPassword because the repeated entry was already checked to
            // match it.
            params.put("ConfirmPassword",newPassword);

            LoginApiService apiService = retrofit.create(LoginApiService.class);
            Call<LoginModel> myCall=apiService.api_modifiPwd("Doho/Account/",params);
            // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
            // thread, which lets them show toasts and finish the activity.
            myCall.enqueue(new retrofit2.Callback<LoginModel>() {
                @Override
                public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                    LoginModel body = response.body();
                    // body is null for unsuccessful HTTP responses
                    if(body != null && body.Successful) {
                        // On success the order is toast, then logout, then finish, so the login
                        // page is started before this page closes.
                        toast("修改密码成功！");
                        logout_();
                        finish();
                    }
                    else{
                        // Shows the server's Message when a body exists, else a fixed failure
                        // text.
                        toast(body != null ? body.Message : "修改密码失败！");
                    }
                }
                @Override
                public void onFailure(Call<LoginModel> call, Throwable throwable) {
                    // Appends the throwable's toString to the failure message.
                    toast("修改密码失败！"+throwable);
                }
            });
        }
    }

    void toast(String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0 , 0);
        toast.show();
    }
    /**
     * Clears auto remote login for the current user only in remote mode and only when a username
     * exists, then tears down the session for every mode.
     */
    private void logout_(){
        if(AppContext.getInstace().getLoginMode() == AppContext.LoginMode.REMOTE){
            LoginInfo info = AppContext.getInstace().getCurrentLoginInfo();
            if(info != null && info.getUsername() != null){
                Setting.setAutoRemoteLoginEnabled(info.getUsername(),false);
            }
        }
        // reset the whole environment
        ConnectionState.getInstance().reset();
        // Set after reset, so END_BY_USER is the state left in place.
        ConnectionState.getInstance().setState(ConnectionState.State.END_BY_USER);
        // 停止ProtoService服务
        IntentHelper.stopMsgService();
        // 发送注销广播
        Intent intent = new Intent("cc.ralnero.smarthome.action.ACTION_LOGOUT");
        LocalBroadcastManager.getInstance(PasswordModificationPage.this).sendBroadcast(intent);
        // 跳转至登录界面
        IntentHelper.goLoginPage(this);
    }
    /**
     * Runs AccountMananger.changePassword off the main thread and turns its integer code into
     * detail text via errcodeDetail; toasts through the stored context.
     */
    private class ChangePasswordTask extends AsyncTask<ChangePasswordInfo, Void, AsyncTaskResult> {
        private final Context context;

        public ChangePasswordTask(Context context) {
            this.context = context;
        }

        @Override
        protected AsyncTaskResult doInBackground(ChangePasswordInfo... info) {
            // Guards against execute being called with no arguments; only info[0] is used.
            if (info == null || info.length == 0) {
                return new AsyncTaskResult(-1, "参数错误");
            }

            try {
                int result = AccountMananger.changePassword(info[0]);
                String detail = AccountMananger.Result.errcodeDetail(result);
                // Status 0 is returned for any code the account manager gives back; the outcome is
                // carried only in the detail text.
                return new AsyncTaskResult(0, detail);
            } catch (IOException e) {
                return new AsyncTaskResult(-1, "失败，网络超时");
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            // Shows the prefix plus the detail whatever the status was.
            ToastHelper.show(context, "修改密码" + result.detail);
        }
    }
}
