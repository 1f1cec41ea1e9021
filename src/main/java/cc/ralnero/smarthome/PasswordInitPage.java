package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.LoginModel;
import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PasswordInitPage extends BaseActivity {

    EditText userNameInput;
    EditText gatewayIdInput;
    EditText emailInput;
    Button confirmBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_init_page);
        getSupportActionBar().setTitle("密码初始化");
        userNameInput = (EditText)findViewById(R.id.userNameInput);
        gatewayIdInput = (EditText)findViewById(R.id.gatewayIdInput);
        emailInput = (EditText)findViewById(R.id.emailInput);
        confirmBtn = (Button) findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.confirm){
            String userNmae = userNameInput.getText().toString();
            if(TextUtils.isEmpty(userNmae)){
                ToastHelper.show(mContext,"请输入用户名");
                return;
            }
            String gatewayId = gatewayIdInput.getText().toString();
            if(TextUtils.isEmpty(gatewayId)){
                ToastHelper.show(mContext,"请输入网关id");
                return;
            }
            String email = emailInput.getText().toString();
            if(TextUtils.isEmpty(email)){
                ToastHelper.show(mContext,"请输入邮箱地址");
                return;
            }
            Retrofit retrofit = new Retrofit.Builder().
                    baseUrl("http://" +Setting.getRemoteServerIpAddress()).
                    addConverterFactory(GsonConverterFactory.create()).
                    build();



            Map<String,String> params = new HashMap<>();
            params.put("SenderID","ApplePhone01");
            params.put("ReceiverID","DohoServer01");
            params.put("MessageType","ResetPassword");
            params.put("EventTime", StringUtils.currentDateStr());
            params.put("UserName",userNmae);
            params.put("GatewayID",gatewayId);
            params.put("Email",email);

            Call<LoginModel> myCall = retrofit.create(LoginApiService.class).api_user_info("Doho/Account/",params);
            myCall.enqueue(new retrofit2.Callback<LoginModel>() {
                @Override
                public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                        Log.e("TTT","接口调用成功 ： "+ JSON.toJSONString(response.body()));
                    try {
                        if(response.body() == null){
                            ToastHelper.show(mContext,"请求失败"+response.code());
                            return;
                        }
                        if(response.body().Successful) {
                            ToastHelper.show(mContext,"密码初始化成功!");
                            logout_();
                            finish();
                        }else{
                            ToastHelper.show(mContext,response.body().Message);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(Call<LoginModel> call, Throwable t) {
                    ToastHelper.show(mContext,"请求失败"+t);
                }
            });

        }
    }
    private void logout_(){
        if (AppContext.getInstace().getLoginMode() == AppContext.LoginMode.REMOTE) {
            LoginInfo loginInfo = AppContext.getInstace().getCurrentLoginInfo();
            if (loginInfo != null && loginInfo.getUsername() != null){
                Setting.setAutoRemoteLoginEnabled(loginInfo.getUsername(), false);
            }
        }
        ConnectionState.getInstance().reset();
        ConnectionState.getInstance().setState(ConnectionState.State.END_BY_USER);

        IntentHelper.stopMsgService();

        Intent intent = new Intent("cc.ralnero.smarthome.action.ACTION_LOGOUT");
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);

        IntentHelper.goLoginPage(this);
    }
}
