/*
 * Main menu activity. A ring-shaped touch pad picks one of eight sectors, the centre image shows
 * which sector is pressed, and releasing on the same sector opens that sector's page. On creation
 * it also wires the new-version bar to preference changes, requests camera and storage
 * permissions, and stores the current gateway id in preferences. That stored id is then used as
 * the push alias. The preference listener registered in onCreate is removed in onDestroy, along
 * with any camera-login receiver still registered. A second back press within two seconds finishes
 * the activity and stops the message service.
 */
package cc.ralnero.smarthome;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.PermissionManager;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.update.CheckVersionTask;

import cn.jpush.android.api.JPushInterface;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.ui.cameralist.EZCameraListActivity;
import com.videogo.util.LocalInfo;

import ezviz.ezopensdk.demo.EzvizOpenSdkInitTool;
import ezviz.ezopensdk.demo.SdkInitParams;
import ezviz.ezopensdk.demo.SpTool;
import ezviz.ezopensdk.demo.ValueKeys;

import java.lang.reflect.Field;

/**
 * 主菜单页面.<br/>
 * 首页采用环形菜单.<br/>
 * 灯光, 场景, 区域, 功能, 系统, 信息, 监控, 快捷.<br/>
 *
 */
public class HomePage extends BaseActivity implements View.OnTouchListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private final static String TAG = HomePage.class.getSimpleName();

    // 环形主菜单, 中心区域图片.
    private ImageView loopMenuSurface;

    // 环形主菜单, 环绕的选择.
    private LoopMenuButton loopMenuTouchPad;

    // 升级提示栏.
    private View newVersionBar;

    /**
     * 当前Activity激活.
     * @see BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        // The flag is rechecked each time the page comes to the foreground. This class only ever
        // shows the bar and never hides it again.
        super.onResume();
        if (Setting.isNewVersionAvaiable()) {
            newVersionBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建Activity回调, 页面进行初始化.
     */

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page); // 加载页面布局.
        // The three init steps look up views, so they must follow setContentView.
        // initNewVersionBar must also run before the listener is registered, because
        // onSharedPreferenceChanged uses newVersionBar.
        initActionBar();
        initViews();
        initNewVersionBar();

        // 监听首选项变化, 有新版本时显示升级提示栏.
        Setting.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        //权限申请
        permissionManager = new PermissionManager();
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Request code 1 labels this request. The two strings are the request title and the
        // message shown when the permissions are missing.
        permissionManager.requestPermissions(this, new PermissionManager.RCRequest(1, "请求应用权限", "没有相关权限，此应用程序可能无法正常工作。请设置相机、和文件读写权限为允许。"), null, perms);


        String gatewayId;
        String currentGatewayId = AppContext.getInstace().getCurrentGatewayId();
        // When the app has no current gateway id, the value already stored in preferences is kept
        // and used for the alias below.
        if (currentGatewayId != null) {
            // 用程序中当前使用的网关ID更新首选项中记录的网关ID.
            Setting.setRemoteGatewayId(currentGatewayId);
        }
        gatewayId = Setting.getRemoteGatewayId();

        // 更改 JPushInterface.setAlias的alias.
        Log.e("TTT","网关ID____"+gatewayId);
        // Uses sequence number 1 and the gateway id as the push alias, so pushes sent to that
        // alias reach this device.
        JPushInterface.setAlias(AppContext.getInstace(), 1, gatewayId);

    }


    protected void onDestroy() {
        super.onDestroy();

        LogHelper.i(TAG, "onDestroy");

        // Pairs with the registration in onCreate, so preference changes stop reaching this
        // activity and its newVersionBar once it is destroyed.
        Setting.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // Covers a camera login that was started but never got its success broadcast. When nothing
        // is registered, the call does nothing.
        unregisterLoginResultReceiver();
    }

    /**
     * 初始化ActionBar.
     * @see BaseActivity#initActionBar()
     */
    @Override
    protected void initActionBar() {
        // The custom view fills the whole action bar and is centred.
        ActionBar.LayoutParams rlp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View homepage_actionbar = LayoutInflater.from(this).inflate(R.layout.homepage_actionbar, null);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setCustomView(homepage_actionbar, rlp);
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the custom view
        // replaces the default title.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * 初始化视图, 配置main menu.
     */
    @SuppressWarnings("ResourceType")
    private void initViews() {
        loopMenuSurface = (ImageView)findViewById(R.id.loopMenuSurface);
        // The centre starts with the unpressed image. setSurfaceImage swaps it while a sector is
        // held.
        loopMenuSurface.setImageResource(R.drawable.loop_menu_normal);

        loopMenuTouchPad = (LoopMenuButton)findViewById(R.id.loopMenuTouchPad);
        // Touches on the ring are handled by onTouch in this activity.
        loopMenuTouchPad.setOnTouchListener(this);
    }

    /**
     * 初始化新版本提示栏.
     */
    private void initNewVersionBar() {
        newVersionBar = findViewById(R.id.nwNewVersionBar);

        TextView hint = (TextView)findViewById(R.id.nwHint);
        hint.setText("发现新版本");

        Button download = (Button)findViewById(R.id.nwDownload);
        // Clicks on the download button are routed to onClick below.
        download.setOnClickListener(this);

        if (Setting.isNewVersionAvaiable()) {
            newVersionBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击事件.
     * <li>升级按钮.[nwDownload]
     * @see BaseActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Every click that reaches this method, whatever the view, starts a version check in
        // background-download mode after the base class handles the click.
        super.onClick(v);
        new CheckVersionTask(this, CheckVersionTask.MODE.BACKGROUND_DOWNLOAD).execute();
    }

    /**
     * 设置主菜单图标为压下效果.
     * @param surface 主菜单中部图片.
     * @param sector 压下的哪个选项.
     */
    private void setSurfaceImage(ImageView surface, LoopMenuButton.Sector sector) {
        // INVALID matches no branch, so the current centre image is left unchanged. For example, a
        // press on an invalid zone keeps the normal image.
        if (sector == LoopMenuButton.Sector.LIGHT) {
            surface.setImageResource(R.drawable.loop_menu_light_pressed);
        }
        else if (sector == LoopMenuButton.Sector.SCENE) {
            surface.setImageResource(R.drawable.loop_menu_scene_pressed);
        }
        else if (sector == LoopMenuButton.Sector.AREA) {
            surface.setImageResource(R.drawable.loop_menu_area_pressed);
        }
        else if (sector == LoopMenuButton.Sector.UTILITY) {
            surface.setImageResource(R.drawable.loop_menu_utility_pressed);
        }
        else if (sector == LoopMenuButton.Sector.SYSTEM) {
            surface.setImageResource(R.drawable.loop_menu_system_pressed);
        }
        else if (sector == LoopMenuButton.Sector.INFO) {
            surface.setImageResource(R.drawable.loop_menu_info_pressed);
        }
        else if (sector == LoopMenuButton.Sector.MONITOR) {
            surface.setImageResource(R.drawable.loop_menu_monitor_pressed);
        }
        else if (sector == LoopMenuButton.Sector.SHORTCUT) {
            surface.setImageResource(R.drawable.loop_menu_shortcut_pressed);
        }
    }

    /**
     * 主菜单选项选中, 点击.
     * <p> 点击主菜单选项, 进入各选项界面.
     * @param sector 主菜单被选中的选项.
     */
    private void onSectorClicked(LoopMenuButton.Sector sector) {
        // Feedback plays before navigation. onTouch only calls this method with a sector that is
        // not INVALID.
        soundAndVibrate();

        if (sector == LoopMenuButton.Sector.LIGHT) {  // 灯光
            IntentHelper.goContainerPage(this, 0);
        }
        else if (sector == LoopMenuButton.Sector.SCENE) { // 场景
            Intent intent = new Intent(mContext, SceneCloudPage.class);
            startActivity(intent);
        }
        else if (sector == LoopMenuButton.Sector.AREA) { // 区域
            // Opens the same container page as the lights entry, but with index 3 instead of 0.
            IntentHelper.goContainerPage(this,3);
        }
        else if (sector == LoopMenuButton.Sector.UTILITY) { // 功能.
            IntentHelper.goUtilityPage(this);
        }
        else if (sector == LoopMenuButton.Sector.SYSTEM) { // 系统.
            IntentHelper.goSystemPage(this);
        }
        else if (sector == LoopMenuButton.Sector.INFO) {//信息
            Intent intent = new Intent(this, MonitorChoiceActivity.class);
            startActivity(intent);
        }
        else if (sector == LoopMenuButton.Sector.MONITOR) {//监控
            Intent intent = new Intent(this, AirControlPage.class);
            startActivity(intent);
        }
        else if (sector == LoopMenuButton.Sector.SHORTCUT) {//快捷
            Intent intent = new Intent(this, CentralControlPage.class);
            startActivity(intent);
        }
    }

    /**
     * The order matters. The SDK is initialised first, and the receiver is registered before the
     * login page opens, so the success broadcast cannot arrive before anyone is listening. Any
     * exception from the reflective write is swallowed, so the login page still opens.
     */
    public  void onClickLoginByEzvizAccount() {
        // 初始化SDK
        EzvizOpenSdkInitTool.initSdkByDefaultParams(getApplication());

        registerLoginResultReceiver();

        // 通过反射替换SDK记录的包名.
        LocalInfo info = LocalInfo.getInstance();
        try {
            Field name = info.getClass().getDeclaredField("mPackageName");
            name.setAccessible(true);
            name.set(info, "com.doho.dohopro");
        } catch (Exception e) {
            // 替换失败时忽略.
        }
        // 显示萤石登录页面
        EZOpenSDK.getInstance().openLoginPage();
    }

    /**
     * A null value means no receiver is registered. The register and unregister methods both check
     * this field, so at most one receiver is registered at a time.
     */
    private BroadcastReceiver mLoginResultReceiver = null;

    private void registerLoginResultReceiver() {
        if (mLoginResultReceiver == null) {
            mLoginResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver unregisters itself first, so it handles only one success. It
                    // then stores the default init params with the new access token and opens the
                    // camera list.
                    Log.i(TAG, "login success by h5 page");
                    unregisterLoginResultReceiver();

                    SdkInitParams sdkInitParams = EzvizOpenSdkInitTool.getDefaultSdkInitParams();
                    sdkInitParams.accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                    saveLastSdkInitParams(sdkInitParams);

                    // 进入设备列表页面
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
        if (mLoginResultReceiver != null) {
            unregisterReceiver(mLoginResultReceiver);
            // Clearing the field lets a later register call create a fresh receiver, and makes
            // repeated unregister calls harmless.
            mLoginResultReceiver = null;
            Log.i(TAG, "unregistered login result receiver");
        }

    }


    private void saveLastSdkInitParams(SdkInitParams sdkInitParams) {
        // Stores the params' toString() text under the SDK_INIT_PARAMS key. Reading them back
        // depends on that text format.
        SpTool.storeValue(ValueKeys.SDK_INIT_PARAMS, sdkInitParams.toString());
    }

    /**
     * 环形菜单触屏事件.<br/>
     * 事件处理规则:<br/>
     * [按下]->[压下]: 点击向外滑动时取消选择. <br/>
     * [按下]->[移动]: [有效] -> [无效]: 点击向内滑动时取消选择. <br/>
     * [按下]->[移动]: [有效] -> [有效]: 点击向外滑动时选择新的. <br/>
     * [按下]->[移动]: [无效] -> [有效]: 点击向外滑动时选择新的. <br/>
     * [按下]->[释放]: 向内或未点击释放时取消选择. <br/>
     * [按下]->[释放]: 向外点击选中.   <br/>
     * @param view 点中View.
     * @param event 事件内容.
     * @return 事件是否已经处理.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // 得到点中Sector, 可能包括非法的区域.
        LoopMenuButton.Sector sector = loopMenuTouchPad.getTouchedSector();
        // The sector comes from the pad's own tracked touch point, not from this event's
        // coordinates.
        final int action = event.getAction();
        // DOWN records the sector even when it is INVALID. Execution then reaches return false, so
        // the pad's own touch handling still receives the down event.
        if (action == MotionEvent.ACTION_DOWN) {
            loopMenuTouchPad.setLastPressedSector(sector);
            setSurfaceImage(loopMenuSurface, sector);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Sliding into an invalid zone drops the selection. Because the last sector becomes
            // INVALID, later moves cannot reselect. For example, press LIGHT, slide to INVALID,
            // then slide to SCENE: the last sector stays INVALID, the image stays normal, and
            // releasing on SCENE opens nothing.
            if (sector == LoopMenuButton.Sector.INVALID) {
                loopMenuTouchPad.setLastPressedSector(sector);
                loopMenuSurface.setImageResource(R.drawable.loop_menu_normal);
                return true;
            }
            // 当前选择有效.
            else if (loopMenuTouchPad.getLastPressesSector() != LoopMenuButton.Sector.INVALID) {
                loopMenuTouchPad.setLastPressedSector(sector);
                setSurfaceImage(loopMenuSurface, sector);
            }
        }
        else if (action == MotionEvent.ACTION_UP) {
            // The centre image is reset on every release, before deciding whether to open a page.
            loopMenuSurface.setImageResource(R.drawable.loop_menu_normal);
            // 释放到无效区域, 选择无效, 跟上次选择没有关系.
            if (sector == LoopMenuButton.Sector.INVALID) {
                return true;
            }

            // 释放时有效.
            if (sector != LoopMenuButton.Sector.INVALID) {
                // 同时上次也有效, 必须点选有效, 切到另一个选择无效, 也无效.
                if (sector == loopMenuTouchPad.getLastPressesSector()) {
                    onSectorClicked(sector);
                    return true;
                }
            }
        }

        // DOWN, unmatched MOVE, other actions and a release on a different sector all end here
        // unhandled.
        return false;
    }



    /**
     * 再按一次退出.
     */
    private long waitTime = 2000;
    /**
     * Starting at 0 means the first press always shows the toast, since the current time minus 0
     * far exceeds 2000.
     */
    private long touchTime = 0;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // For example, a press at time t followed by one at t+1500 gives 1500 < 2000, so the app
        // exits. A second press at t+2500 shows the toast again and restarts the window from that
        // press.
        if ((currentTime-touchTime)>=waitTime) {
            ToastHelper.show(this, "再按一次退出");
            touchTime = currentTime;
        } else {
            finish();

            boolean ret = IntentHelper.stopMsgService();
            // reset runs before setState, so the END_BY_USER state is what remains afterwards.
            ConnectionState.getInstance().reset();
            ConnectionState.getInstance().setState(ConnectionState.State.END_BY_USER);
            LogHelper.i(TAG, "stopMsgService" + ret);
        }
    }



    /**
     * 首选项变化时, 若有新版本则显示升级提示栏.
     * Implements from SharedPreferences.OnSharedPreferenceChangeListener.
     * @param sharedPreferences
     * @param key
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // 当应用从网关成功获取到最新版本通知时.
        if (Setting.isNewVersionAvaiable()) {
            // The listener fires on any key change and only checks the flag, so unrelated
            // preference writes just recheck it.
            newVersionBar.setVisibility(View.VISIBLE);
        }
    }

    private void jumpToCameraApp() {
        final String packageName = "cc.ralnero.camera";
        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (LaunchIntent != null) {
            startActivity(LaunchIntent);
        } else {
            ToastHelper.show(HomePage.this, "请安装DOHO监控客户端");
        }

    }
}
