package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cc.ralnero.smarthome.account.AccountInfo;
import cc.ralnero.smarthome.account.AccountMananger;
import cc.ralnero.smarthome.account.UserInfo;
import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.LoginModel;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.task.AsyncTaskResult;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.tool.UserInputChecker;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ModifyRegistInfoPage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_regist_info_page);
        getSupportActionBar().setTitle("用户信息");
        findViewById(R.id.modifyRegistInfoIv).setOnClickListener(this);
        findViewById(R.id.modifyPasswordIv).setOnClickListener(this);
        findViewById(R.id.initPasswordView).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.modifyRegistInfoIv:   //只更改注册信息
                startActivity(new Intent(mContext,RegisterModPage.class));
                break;
            case R.id.modifyPasswordIv:
                IntentHelper.goPasswordModificationPage(this);
                break;
            case R.id.initPasswordView:     //密码初始化
                IntentHelper.goPasswordInitPage(this);
                break;
        }
    }

    private void showVerificationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.verification_dlg, null);
        final EditText userNameInput = (EditText) view.findViewById(R.id.username);
        if (AppContext.getInstace().getLoginMode() == AppContext.LoginMode.REMOTE){
            LoginInfo loginInfo = AppContext.getInstace().getCurrentLoginInfo();
            if (loginInfo != null){
                userNameInput.setText(loginInfo.getUsername());
                userNameInput.setEnabled(false);
            }
        }
        final EditText passwordInput = (EditText) view.findViewById(R.id.password);

        builder.setView(view);
        builder.setTitle("修改信息前请验证身份");
        builder.setPositiveButton("确定",null);
        builder.setNegativeButton("取消", null);

        final AlertDialog dialog =  builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                final View focusedView;
                if (userNameInput.isEnabled()) {
                    focusedView = userNameInput;
                } else {
                    focusedView = passwordInput;
                }
                focusedView.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(focusedView, 0);

                final Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        soundAndVibrate();
                        dialog.dismiss();
                    }
                });
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        soundAndVibrate();
                        final String userName = userNameInput.getText().toString();
                        final String password = passwordInput.getText().toString();

                        if (!UserInputChecker.isValidUsername(ModifyRegistInfoPage.this, userName)) {
                            return;
                        }

                        if (!UserInputChecker.isValidPassword(ModifyRegistInfoPage.this, password)) {
                            return;
                        }
                        Retrofit retrofit = new Retrofit.Builder().
                                baseUrl("http://" +Setting.getRemoteServerIpAddress()).
                                addConverterFactory(GsonConverterFactory.create()).
                                build();

                        Map<String,String> params = new HashMap<>();
                        params.put("SenderID","ApplePhone01");
                        params.put("ReceiverID","DohoServer01");
                        params.put("MessageType","GetUserInfo");
                        params.put("EventTime", StringUtils.currentDateStr());
                        params.put("UserName",userName);

                        Call<LoginModel> myCall = retrofit.create(LoginApiService.class).api_user_info("Doho/Account/",params);
                        myCall.enqueue(new retrofit2.Callback<LoginModel>() {
                            @Override
                            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                                Log.e("TTT","接口调用成功 ： "+ JSON.toJSONString(response.body()));
                                try {
                                    if (response.body().Successful) {
                                        UserInfo userinfo = new UserInfo.Builder(userName, password, response.body().MobilePhone, response.body().Email).build();
                                        AccountInfo accountInfo = new AccountInfo(userName, password);
                                        if (userinfo != null) {
                                            IntentHelper.goRegisterModPagePage(mContext, accountInfo, userinfo);
                                        }
                                    } else {
                                        ToastHelper.show(mContext, response.body().Message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastHelper.show(mContext,"请求失败"+response.code());
                                }

                            }
                            @Override
                            public void onFailure(Call<LoginModel> call, Throwable t) {
                                ToastHelper.show(mContext,"获取用户信息失败"+t);
                            }
                        });

                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    private class FetchUserInfoTask extends AsyncTask<AccountInfo, Void, AsyncTaskResult> {
        private final ModifyRegistInfoPage context;
        private AccountInfo accountInfo;

        public FetchUserInfoTask(ModifyRegistInfoPage context){
            this.context = context;
        }
        @Override
        protected AsyncTaskResult doInBackground(AccountInfo... info) {
            if (info == null || info.length == 0){
                return new AsyncTaskResult(-1, "参数错误");
            }
            accountInfo = info[0];
            try {
                AccountMananger.Result res = AccountMananger.fetchUserInfo(info[0]);
                final String detail = AccountMananger.Result.errcodeDetail(res.code);
                if (res.code == 0) {
                    return new AsyncTaskResult(0,detail,res.obj);
                }
                return new AsyncTaskResult(0,detail);
            } catch (IOException e) {
                return new AsyncTaskResult(-1, "失败，网络超时");
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            ToastHelper.show(context, "获取用户信息" + result.detail);
            if (result.code == 0) {
                UserInfo userinfo = (UserInfo)result.content;
                if (userinfo != null){
                    IntentHelper.goRegisterModPagePage(context, accountInfo, userinfo);
                }
            }
        }
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }
}
