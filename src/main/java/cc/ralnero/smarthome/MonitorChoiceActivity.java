package cc.ralnero.smarthome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lorreno.demo.login.UserLoginActivity;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.ui.cameralist.EZCameraListActivity;
import com.videogo.util.LocalInfo;

import ezviz.ezopensdk.demo.EzvizOpenSdkInitTool;
import ezviz.ezopensdk.demo.SdkInitParams;
import ezviz.ezopensdk.demo.SpTool;
import ezviz.ezopensdk.demo.ValueKeys;

import java.lang.reflect.Field;

public class MonitorChoiceActivity extends BaseActivity{
    private static final String TAG = HomePage.class.getSimpleName();
    private ActionBar mActionBar;
    private BroadcastReceiver mLoginResultReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_choice);
        initActionbar();

        findViewById(R.id.layoutRemoteControl).setOnClickListener(this);
        findViewById(R.id.layoutInfrared).setOnClickListener(this);
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("监控");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.layoutRemoteControl:
                onClickLoginByEzvizAccount();
                break;
            case R.id.layoutInfrared:
                Intent intent = new Intent(mContext, UserLoginActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void onClickLoginByEzvizAccount() {
        // 重新初始化SDK
        EzvizOpenSdkInitTool.initSdkByDefaultParams(getApplication());
        registerLoginResultReceiver();

        LocalInfo localInfo = LocalInfo.getInstance();
        String accessToken = getAccesstoken() ;
        if (!TextUtils.isEmpty(accessToken)) {
            EZOpenSDK.getInstance().setAccessToken(accessToken);
        }

        // 通过反射替换LocalInfo中的包名
        try {
            Field field_name = localInfo.getClass().getDeclaredField("mPackageName");
            field_name.setAccessible(true);
            field_name.set(localInfo,"com.doho.dohopro");
        }catch (Exception e){

        }

        EZOpenSDK.getInstance().openLoginPage();
    }

    private void registerLoginResultReceiver() {
        if (null == mLoginResultReceiver) {
            mLoginResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "login success by h5 page");
                    unregisterLoginResultReceiver();
                    // h5登录页更换了accessToken，需要更新到sdk中
                    SdkInitParams sdkInitParams = EzvizOpenSdkInitTool.getDefaultSdkInitParams();
                    sdkInitParams.accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                    // 保存最后一次初始化sdk的参数
                    saveLastSdkInitParams(sdkInitParams);
                    Intent toCameraListActivity = new Intent(getApplicationContext(), EZCameraListActivity.class);
                    mContext.startActivity(toCameraListActivity);
                }
            };
            IntentFilter intentFilter = new IntentFilter("com.videogo.action.OAUTH_SUCCESS_ACTION");
            registerReceiver(mLoginResultReceiver, intentFilter);
            Log.i(TAG, "registered login result receiver");
        }
    }

    private void unregisterLoginResultReceiver() {
        if (null != mLoginResultReceiver) {
            unregisterReceiver(mLoginResultReceiver);
            mLoginResultReceiver = null;
            Log.i(TAG, "unregistered login result receiver");
        }
    }

    private void saveLastSdkInitParams(SdkInitParams sdkInitParams) {
        SpTool.storeValue(ValueKeys.SDK_INIT_PARAMS, sdkInitParams.toString());
    }
    private String getAccesstoken(){
        return SpTool.obtainValue(ValueKeys.SDK_INIT_PARAMS);
    }
}
