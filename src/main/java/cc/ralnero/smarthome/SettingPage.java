/*
 * Runs the general settings screen: toggles for push, vibration and sound are read from and
 * written to Setting, and two rows move the home configuration to and from a remote server.
 * Download asks for confirmation, posts a GetUserExtInfo request through Retrofit and hands the
 * reply to updateConfig. updateConfig parses the stored JSON and rewrites areas, shared-preference
 * strings and device names in the local databases. Upload first checks a typed password against
 * the logged-in one; uplaodConfig then gathers active devices per category, areas and two
 * preference strings into an OnLineDataModel and posts it as EditUserExtInfo. Both transfers use
 * the same preference keys and the mDialogConfig built in initViews, so initViews must run before
 * either.
 */
package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import cc.ralnero.smarthome.account.AccountInfo;
import cc.ralnero.smarthome.account.AccountMananger;
import cc.ralnero.smarthome.account.UserInfo;
import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.CPMDevItem;
import cc.ralnero.smarthome.bean.CPMItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.DeviceInf;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.LoginModel;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.bean.SimpleItem;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.db.AirDb;
import cc.ralnero.smarthome.db.AreaDb;
import cc.ralnero.smarthome.db.CPMDb;
import cc.ralnero.smarthome.db.CPMDevDb;
import cc.ralnero.smarthome.db.CurtainDb;
import cc.ralnero.smarthome.db.LightDb;
import cc.ralnero.smarthome.db.MusicDb;
import cc.ralnero.smarthome.db.SocketDb;
import cc.ralnero.smarthome.db.VenDb;
import cc.ralnero.smarthome.db.WindowsDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.model.OnLineDataModel;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.task.AsyncTaskResult;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.maning.mndialoglibrary.MProgressDialog;
import com.maning.mndialoglibrary.config.MDialogConfig;
import com.maning.mndialoglibrary.listeners.OnDialogDismissListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Passes itself as click and checked-change listener, so those listener interfaces come through
 * BaseActivity; both handlers below call super first.
 */
public class SettingPage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle();

        setContentView(R.layout.activity_setting_page);

        // initViews runs after setContentView because its findViewById calls need the inflated
        // layout, and it also builds mDialogConfig, which both transfers rely on.
        initViews();
    }

    /**
     * Each stored toggle is seeded from its Setting value before its listener is attached, so
     * restoring the initial state does not fire onCheckedChanged, re-save the value or re-register
     * the push alias.
     */
    private void initViews() {
        findViewById(R.id.setting_languageLayout).setOnClickListener(this);
        ToggleButton messageSwitch = (ToggleButton) findViewById(R.id.setting_messageSwtich);
        messageSwitch.setChecked(Setting.getPushStatus());
        messageSwitch.setOnCheckedChangeListener(this);
        ToggleButton vibrateSwitch = (ToggleButton) findViewById(R.id.setting_vibrateSwtich);
        vibrateSwitch.setChecked(Setting.getVibrateStatus());
        vibrateSwitch.setOnCheckedChangeListener(this);
        ToggleButton soundSwitch = (ToggleButton) findViewById(R.id.setting_soundSwtich);
        soundSwitch.setChecked(Setting.getSoundStatus());
        soundSwitch.setOnCheckedChangeListener(this);
        ToggleButton temperatureSwitch = (ToggleButton) findViewById(R.id.setting_temperatureSwtich);
        // The temperature toggle always starts checked and its state is not stored;
        // onCheckedChanged has no case for its id, so toggling it only reaches the base handler.
        temperatureSwitch.setChecked(true);
        temperatureSwitch.setOnCheckedChangeListener(this);
        // The upload, download and share rows all use this activity as click listener, but onClick
        // below only acts on upload and download; language and share clicks reach only
        // super.onClick.
        findViewById(R.id.linearLayoutUpload).setOnClickListener(this);
        findViewById(R.id.linearLayoutDownload).setOnClickListener(this);
        findViewById(R.id.setting_shareLayout).setOnClickListener(this);

        // Shared style for the download and upload progress spinners; it can be cancelled by back
        // or an outside touch, and the empty dismiss listener means closing it leaves the request
        // running.
        mDialogConfig = new MDialogConfig.Builder()
                //是否全屏Dialog
                .isWindowFullscreen(true)
                //Progress的宽度（没有设置就是最小宽度）
                .setProgressSize(60)
                //点击外部是否可以取消
                .isCanceledOnTouchOutside(true)
                .isCancelable(true)
                //Dialog的圆角(没有设置就是默认的)
                .setCornerRadius(20)
                //描边宽度(没有设置就是没有描边)
                .setStrokeWidth(2)
                //Progress的线宽
                .setProgressWidth(3)
                //Progress圆环颜色
                .setProgressRimColor(Color.YELLOW)
                //Progress圆环的宽度
                .setProgressRimWidth(4)
                //Progress颜色
                .setProgressColor(Color.GREEN)
                //文字大小、内部padding
                .setTextSize(15)
                .setPadding(40, 10, 40, 10)
                //Dialog消失的监听
                .setOnDialogDismissListener(new OnDialogDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                })
                .build();
    }

    private void setActionBarTitle() {
        getSupportActionBar().setTitle("通用设置");
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        // Overrides the base-class hook to return false for this page.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        super.onCheckedChanged(buttonView, isChecked);
        switch (buttonView.getId()) {
            case R.id.setting_messageSwtich: {
                // Turning push on registers the remote gateway id as the JPush alias with sequence
                // number 1; turning it off deletes the alias under the same sequence number.
                if (isChecked) {
                    String gatewayId = Setting.getRemoteGatewayId();
                    JPushInterface.setAlias(AppContext.getInstace(), 1, gatewayId);
                } else {
                    String gatewayId = Setting.getRemoteGatewayId();
                    JPushInterface.deleteAlias(AppContext.getInstace(), 1);
                }
                // The switch state is stored right after the alias request is issued, without
                // waiting for JPush to report whether the alias change succeeded.
                Setting.setPushStatus(isChecked);
            }
            break;
            case R.id.setting_vibrateSwtich: {
                // Vibrate and sound switches only persist their state; whatever reads Setting
                // later applies it.
                Setting.setVibrateStatus(isChecked);
            }
            break;
            case R.id.setting_soundSwtich: {
                Setting.setSoundStatus(isChecked);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.linearLayoutDownload: {
                downloadConfig();
            }
            break;

            case R.id.linearLayoutUpload: {
                // Upload goes through a password prompt first; only a matching password leads to
                // uplaodConfig.
                showLoginDialog();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Progress dialog configuration built once in initViews and passed to every
     * MProgressDialog.showProgress call on this page.
     */
    MDialogConfig mDialogConfig;

    /**
     * Shows a confirm dialog and, on confirmation, downloads the user's stored configuration and
     * applies it locally through updateConfig.
     */
    private void downloadConfig() {
        // One listener serves both buttons; only BUTTON_POSITIVE starts the request, and the
        // negative button simply lets the dialog close.
        DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        MProgressDialog.showProgress(mContext, "数据下载中...", mDialogConfig);
                        // A new Retrofit client is built per request from the server address read
                        // at click time, so a changed server address takes effect on the next
                        // download without reopening the page.
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl("http://" + Setting.getRemoteServerIpAddress())
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
                        // The request is a map of key/value pairs: fixed sender and receiver ids,
                        // the logged-in user name, the current time and the GetUserExtInfo message
                        // type.
                        Map<String, String> params = new HashMap<>();
                        params.put("SenderID", "ApplePhone01");
                        params.put("ReceiverID", "DohoServer01");
                        params.put("UserName", App.getInstance().userName);
                        params.put("EventTime", StringUtils.currentDateStr());
                        params.put("MessageType", "GetUserExtInfo");
                        LoginApiService cs = retrofit.create(LoginApiService.class);
                        Call<LoginModel> myCall = cs.api_user_info("Doho/UserExtInfo/", params);

                        // Retrofit delivers these callbacks on the Android main thread, so the
                        // dialog calls, the toasts and the database writes in updateConfig all run
                        // there.
                        myCall.enqueue(new retrofit2.Callback<LoginModel>() {
                            @Override
                            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                                MProgressDialog.dismissProgress();
                                // The body is passed on without checking the HTTP status; a null
                                // body makes updateConfig throw inside its try and show the
                                // failure toast, and an empty list ends with no toast.
                                updateConfig(response.body());
                            }

                            @Override
                            public void onFailure(Call<LoginModel> call, Throwable t) {
                                MProgressDialog.dismissProgress();
                                ToastHelper.show(mContext, "请求失败" + t);
                            }
                        });

                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("下载网络数据");
        builder.setMessage("确定要下载数据吗？");
        builder.setPositiveButton(R.string.dialog_positive, dialogOnclicListener);
        builder.setNegativeButton(R.string.dialog_nagative, dialogOnclicListener);
        builder.create().show();
    }

    /**
     * Applies a downloaded configuration to local storage. Everything runs inside one try block,
     * so any exception stops the remaining updates and shows the failure toast with the exception
     * message, while writes already made stay in place.
     */
    private void updateConfig(LoginModel model) {
        try {

            if (model.UserExtInfo != null && model.UserExtInfo.size() > 0) {
                // Only the last record counts: with three UserExtInfo entries, index 2 is read and
                // the other two are ignored.
                LoginModel.UserExtInfoModel userExtInfoModel = model.UserExtInfo.get(model.UserExtInfo.size() - 1);
                if (userExtInfoModel != null && userExtInfoModel.ExtInfo1 != null) {
                    String data = userExtInfoModel.ExtInfo1;
                    Gson gson = new Gson();
                    // ExtInfo1 holds the whole OnLineDataModel as a JSON string, the same shape
                    // uplaodConfig sends.
                    OnLineDataModel onLineDataModel = gson.fromJson(data, OnLineDataModel.class);
                    if (onLineDataModel != null) {
                        // Area groups and IO settings are stored as the raw strings received,
                        // under the same keys uplaodConfig reads back.
                        SharedPreferencesUtil.getInstance(mContext).putSP("AREA_GROUP_DATA", onLineDataModel.areaGroups);
                        int len;
                        len = onLineDataModel.areaItems.size();
                        // Each downloaded area is passed to AreaDb.updataArea by id, name and
                        // floor, in list order.
                        for (int i = 0; i < len; i++) {
                            AreaItem areaItem = onLineDataModel.areaItems.get(i);
                            AreaDb.updataArea(areaItem.getId(), areaItem.getName(), areaItem.getFloor());
                        }
                        SharedPreferencesUtil.getInstance(mContext).putSP("IO_SETTING_DATA", onLineDataModel.ioSettings);
                        // deviceInfo is itself a JSON string nested inside the outer JSON, so it
                        // needs a second parse; the TypeToken keeps the generic map type, with
                        // category names as keys and every item read as SimpleItem whatever its
                        // category.
                        Map<DevCategory, List<SimpleItem>> collection = gson.fromJson(onLineDataModel.deviceInfo,
                                new TypeToken<Map<DevCategory, List<SimpleItem>>>() {
                                }.getType());
                        for (Map.Entry<DevCategory, List<SimpleItem>> entry : collection.entrySet()) {
                            DevCategory devCategory = entry.getKey();
                            List<SimpleItem> value = entry.getValue();

                            // Only some categories are written back; EXISTENCE, LANDING and
                            // PROTOCOL_CONVERTER, which upload does send, fall to default here and
                            // are skipped.
                            switch (devCategory) {
                                case LIGHT:
                                // Plain and dimmable lights share one LightDb update that also
                                // carries the item's type.
                                case DIMMABLE_LIGHT:
                                    int valueLen = value.size();
                                    for (int i = 0; i < valueLen; i++) {
                                        SimpleItem simpleItem = value.get(i);
                                        LightDb.updateLight(simpleItem.getId(), simpleItem.getAreaId(), simpleItem.getName(), simpleItem.getType());
                                    }
                                    break;
                                case SOCKET:
                                    valueLen = value.size();
                                    for (int i = 0; i < valueLen; i++) {
                                        SimpleItem simpleItem = value.get(i);
                                        // Sockets and windows also get their image updated; the
                                        // other categories update only the name.
                                        SocketDb.updataSocketName(simpleItem.getAreaId(), simpleItem.getId(), simpleItem.getName());
                                        SocketDb.updataSocketImage(simpleItem.getAreaId(), simpleItem.getId(), simpleItem.getImage());
                                    }
                                    break;
                                case CURTAIN:
                                    valueLen = value.size();
                                    for (int i = 0; i < valueLen; i++) {
                                        SimpleItem simpleItem = value.get(i);
                                        CurtainDb.updataCurtainName(simpleItem.getAreaId(), simpleItem.getId(), simpleItem.getName());
                                    }
                                    break;
                                case VEN:
                                    valueLen = value.size();
                                    for (int i = 0; i < valueLen; i++) {
                                        SimpleItem simpleItem = value.get(i);
                                        VenDb.updataVenName(simpleItem.getAreaId(), simpleItem.getId(), simpleItem.getName());
                                    }
                                    break;
                                case WINDOW:
                                    valueLen = value.size();
                                    for (int i = 0; i < valueLen; i++) {
                                        SimpleItem simpleItem = value.get(i);
                                        WindowsDb.updataSocketName(simpleItem.getAreaId(), simpleItem.getId(), simpleItem.getName());
                                        WindowsDb.updateWindowsImage(simpleItem.getAreaId(), simpleItem.getId(), simpleItem.getImage());
                                    }
                                    break;
                                case AIR:
                                    valueLen = value.size();
                                    for (int i = 0; i < valueLen; i++) {
                                        SimpleItem simpleItem = value.get(i);
                                        AirDb.updataSocketName(simpleItem.getAreaId(), simpleItem.getId(), simpleItem.getName());
                                    }
                                    break;
                                case CPM:
                                    valueLen = value.size();
                                    for (int i = 0; i < valueLen; i++) {
                                        SimpleItem simpleItem = value.get(i);
                                        CPMDb.updataSocketName(simpleItem.getAreaId(), simpleItem.getId(), simpleItem.getName());
                                    }
                                    break;
                                case CPMDev:
                                    valueLen = value.size();
                                    for (int i = 0; i < valueLen; i++) {
                                        SimpleItem simpleItem = value.get(i);
                                        // CPM sub-devices are addressed by area, parent id and id,
                                        // and also carry a type name.
                                        CPMDevDb.updataSocketName(simpleItem.getAreaId(), simpleItem.getPid(), simpleItem.getId(), simpleItem.getName(), simpleItem.getTypeName());
                                    }
                                    break;
                                case MUSIC:
                                    valueLen = value.size();
                                    for (int i = 0; i < valueLen; i++) {
                                        SimpleItem simpleItem = value.get(i);
                                        MusicDb.updataSocketName(simpleItem.getAreaId(), simpleItem.getId(), simpleItem.getName());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // This toast appears only after every category is processed; an empty
                        // UserExtInfo list, a missing ExtInfo1 or a null parse result ends
                        // silently.
                        ToastHelper.show(mContext, "更新数据成功!");
                    }
                }
            }
        } catch (Exception e) {
            ToastHelper.show(mContext, "更新数据失败！" + e.getMessage());
        }
    }

    /**
     * Collects every active device, the areas and the two stored preference strings into an
     * OnLineDataModel and posts it to the server; the progress dialog stays up until a callback
     * dismisses it.
     */
    private void uplaodConfig() {
        MProgressDialog.showProgress(this, "数据上传中...", mDialogConfig);
        // A category is put in only when its query returns a non-empty list, so absent categories
        // are left out of the JSON rather than sent as empty arrays.
        Map<DevCategory, List<DeviceInf>> collection = new HashMap<DevCategory, List<DeviceInf>>();
        ArrayList<LightItem> lightItems = DeviceHelper.queryActiveLightItems();
        if (!(lightItems == null || lightItems.isEmpty())) {
            ArrayList<DeviceInf> undimmableLightItems = new ArrayList<DeviceInf>();
            ArrayList<DeviceInf> dimmableLightItems = new ArrayList<DeviceInf>();
            // Lights are split by runtime type: DimmableLightItem instances go under
            // DIMMABLE_LIGHT and the rest under LIGHT, so five active lights with two dimmable
            // yield lists of three and two.
            Iterator<LightItem> iter = lightItems.iterator();
            while (iter.hasNext()) {
                LightItem light = iter.next();
                if (light instanceof DimmableLightItem) {
                    dimmableLightItems.add(light);
                } else {
                    undimmableLightItems.add(light);
                }
            }
            if (!undimmableLightItems.isEmpty()) {
                collection.put(DevCategory.LIGHT, undimmableLightItems);
            }
            if (!dimmableLightItems.isEmpty()) {
                collection.put(DevCategory.DIMMABLE_LIGHT, dimmableLightItems);
            }
        }

        ArrayList<CurtainItem> curtainItems = DeviceHelper.queryActiveCurtainItems();
        if (!(curtainItems == null || curtainItems.isEmpty())) {
            // Each typed list is copied into a new ArrayList of DeviceInf because the map's value
            // type is fixed to DeviceInf lists.
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(curtainItems);
            collection.put(DevCategory.CURTAIN, deviceItems);
        }

        ArrayList<SocketItem> socketItems = DeviceHelper.queryActiveSocketItems();
        if (!(socketItems == null || socketItems.isEmpty())) {
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(socketItems);
            collection.put(DevCategory.SOCKET, deviceItems);
        }

        ArrayList<SwitchItem> existenceItems = DeviceHelper.queryActiveExistenceItems();
        if (!(existenceItems == null || existenceItems.isEmpty())) {
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(existenceItems);
            collection.put(DevCategory.EXISTENCE, deviceItems);
        }

        ArrayList<SwitchItem> landingItems = DeviceHelper.queryActiveLandingItems();
        if (!(landingItems == null || landingItems.isEmpty())) {
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(landingItems);
            collection.put(DevCategory.LANDING, deviceItems);
        }

        ArrayList<SwitchItem> protocolConverterItems = DeviceHelper.queryActiveProtocolConverterItems();
        if (!(protocolConverterItems == null || protocolConverterItems.isEmpty())) {
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(protocolConverterItems);
            collection.put(DevCategory.PROTOCOL_CONVERTER, deviceItems);
        }

        ArrayList<VenItem> venItems = DeviceHelper.queryActiveVenItems();
        if (!(venItems == null || venItems.isEmpty())) {
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(venItems);
            collection.put(DevCategory.VEN, deviceItems);
        }

        ArrayList<AirItem> airItems = DeviceHelper.queryActiveAirItems();
        if (!(airItems == null || airItems.isEmpty())) {
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(airItems);
            collection.put(DevCategory.AIR, deviceItems);
        }

        ArrayList<WindowsItem> windowItems = DeviceHelper.queryActiveWindowsItemItems();
        if (!(windowItems == null || windowItems.isEmpty())) {
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(windowItems);
            collection.put(DevCategory.WINDOW, deviceItems);
        }

        ArrayList<MusicItem> musicItems = DeviceHelper.queryActiveMusicItems();
        if (!(musicItems == null || musicItems.isEmpty())) {
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(musicItems);
            collection.put(DevCategory.MUSIC, deviceItems);
        }
        ArrayList<CPMItem> cpmItems = DeviceHelper.queryActiveCPMItems();
        if (!(cpmItems == null || cpmItems.isEmpty())) {
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(cpmItems);
            collection.put(DevCategory.CPM, deviceItems);
        }

        ArrayList<CPMDevItem> cpmDevItems = DeviceHelper.queryActiveCPMDevItems();
        if (!(cpmDevItems == null || cpmDevItems.isEmpty())) {
            ArrayList<DeviceInf> deviceItems = new ArrayList<DeviceInf>();
            deviceItems.addAll(cpmDevItems);
            collection.put(DevCategory.CPMDev, deviceItems);
        }

        // Only fields marked with @Expose go into the device info
        Gson exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // Built the same way as in downloadConfig, from the server address read at upload time.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + Setting.getRemoteServerIpAddress())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        OnLineDataModel onLineDataModel = new OnLineDataModel();
        onLineDataModel.areaItems = Area.getAreaItems();
        Gson gson = new Gson();
        List<String> areaGroupList = new ArrayList<>();
        // Area groups and IO settings are sent as the stored JSON strings, without parsing them.
        String areaGroupJson = SharedPreferencesUtil.getInstance(mContext).getSP("AREA_GROUP_DATA");
        onLineDataModel.areaGroups = areaGroupJson;
        String ioSettingJson = SharedPreferencesUtil.getInstance(mContext).getSP("IO_SETTING_DATA");
        onLineDataModel.ioSettings = ioSettingJson;
        // deviceInfo is serialized here with exposeGson and kept as a string, then the whole model
        // is serialized with the plain Gson, so the device JSON ends up as an escaped string
        // inside ExtInfo1; updateConfig undoes this with two parses.
        onLineDataModel.deviceInfo = exposeGson.toJson(collection);

        // Same fixed sender fields as the download, plus the EditUserExtInfo type, the serialized
        // model as ExtInfo1, a fixed record ID and ColumnName naming ExtInfo1.
        Map<String, String> params = new HashMap<>();
        params.put("SenderID", "ApplePhone01");
        params.put("ReceiverID", "DohoServer01");
        params.put("UserName", App.getInstance().userName);
        params.put("EventTime", StringUtils.currentDateStr());
        params.put("MessageType", "EditUserExtInfo");
        params.put("ExtInfo1", gson.toJson(onLineDataModel));
        params.put("ID", "4565E9E7-8D8E-4026-ACB4-204CDCF9496F");
        params.put("ColumnName", "ExtInfo1");
        LoginApiService cs = retrofit.create(LoginApiService.class);
        Call<LoginModel> myCall = cs.api_user_info("Doho/UserExtInfo/", params);
        myCall.enqueue(new retrofit2.Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                MProgressDialog.dismissProgress();
                // Here the HTTP status is checked: any code outside 200–299 shows the failure text
                // followed by the code, for example 500.
                if (response.isSuccessful()) {
                    ToastHelper.show(mContext, "上传成功!");
                } else {
                    ToastHelper.show(mContext, "请求失败" + response.code());
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                MProgressDialog.dismissProgress();
                ToastHelper.show(mContext, "请求失败" + t);
            }
        });
    }

    /**
     * Prompts for the login password and starts the upload only when it matches the password App
     * holds for the current user.
     */
    public void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入登录密码");
        final EditText edit = new EditText(mContext);
        edit.setHeight(150);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The length filter stops input at 16 characters, so in practice only the lower bound of
        // the check below can fail.
        InputFilter edittextLengthFilter = new InputFilter.LengthFilter(16);
        edit.setFilters(new InputFilter[]{edittextLengthFilter});
        builder.setView(edit);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //显示框中的内容
                String password = edit.getText().toString();
                // A length outside 6–16 shows a hint and opens a fresh dialog, keeping the user in
                // the prompt until a valid length or cancel; a wrong password of valid length only
                // shows a toast and closes.
                if (password.length() >= 6 && password.length() <= 16) {
                    //判断密码是否正确，正确则上传配置
                    if (password.equals(App.getInstance().passWord)) {
                        uplaodConfig();
                    } else {
                        Toast.makeText(mContext, "密码错误！", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, "请最少输入6位密码,最多输入16位", Toast.LENGTH_SHORT).show();
                    showLoginDialog();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only calls the inherited soundAndVibrate feedback; nothing is uploaded.
                soundAndVibrate();
            }
        });
        builder.create().show();
    }

    /**
     * Fetches the account's user info on a background thread and starts an upload in onPostExecute
     * once a user info object comes back; it keeps the activity passed in for its toast.
     */
    private class FetchUserInfoTask extends AsyncTask<AccountInfo, Void, AsyncTaskResult> {
        private final SettingPage context;
        private AccountInfo accountInfo;

        public FetchUserInfoTask(SettingPage context) {
            this.context = context;
        }

        @Override
        protected AsyncTaskResult doInBackground(AccountInfo... info) {
            // Missing arguments yield code -1 with a parameter-error text instead of throwing.
            if (info == null || info.length == 0) {
                return new AsyncTaskResult(-1, "参数错误");
            }
            accountInfo = info[0];
            AccountMananger.Result result;
            String detail;
            try {
                // Only the first AccountInfo is used; result code 0 returns the fetched object as
                // content, and an IOException maps to code -1 with a timeout message.
                result = AccountMananger.fetchUserInfo(info[0]);
                detail = AccountMananger.Result.errcodeDetail(result.code);
                if (result.code == 0) {
                    return new AsyncTaskResult(0, detail, result.obj);
                }
            } catch (IOException e) {
                return new AsyncTaskResult(-1, "失败，网络超时");
            }
            // A nonzero result code also returns code 0, but with only the detail text and no
            // content object.
            return new AsyncTaskResult(0, detail);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            // The toast shows whatever detail text came back, for success and failure alike.
            ToastHelper.show(context, "获取用户信息" + result.detail);
            if (result.code == 0) {
                // The upload starts only when code is 0 and the content is non-null; the cast
                // expects content to be a UserInfo.
                UserInfo userInfo = (UserInfo) result.content;
                if (userInfo != null) {
                    uplaodConfig();
                }
            }
        }
    }
}
