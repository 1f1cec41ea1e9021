package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.GetSceneModel;
import cc.ralnero.smarthome.model.SceneScheduleModel;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates or edits a timed scene: a cloud scene group (picked in SceneCloudPage) run at RunTime on
 * the Repeat weekdays (picked in TimedSceneSettingPage). Mode comes from EXTRA_SCENE_CONFIG_MODE;
 * modify reads BUNDLE_KEY_SCENE. Saving posts AddSceneSchedule or EditSceneSchedule with the same
 * fields as SceneTimePage.editSceneFun and answers RESULT_OK, on which SceneTimePage reloads.
 */
public class SceneTimeConfigPage extends BaseActivity {

    private static final int REQUEST_CODE_SELECT_SCENE = 1;
    private static final int REQUEST_CODE_TIME = 2;

    private SceneConfigPage.Mode mode = SceneConfigPage.Mode.CREATE;
    private SceneScheduleModel.ScenesBean scenesBean;

    private EditText nameEditText;
    private TextView textViewScene;
    private TextView textViewTime;

    private String groupId;
    private String runTime;
    private String repeat = "";
    private String status = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_time_config_page);

        nameEditText = (EditText) findViewById(R.id.nameEditText);
        textViewScene = (TextView) findViewById(R.id.textViewScene);
        textViewScene.setOnClickListener(this);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        textViewTime.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE")) {
            mode = (SceneConfigPage.Mode) intent.getSerializableExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE");
        }
        scenesBean = (SceneScheduleModel.ScenesBean) intent.getSerializableExtra("BUNDLE_KEY_SCENE");
        if (mode == SceneConfigPage.Mode.MODIFY && scenesBean != null) {
            getSupportActionBar().setTitle("修改定时场景");
            nameEditText.setText(scenesBean.Name);
            groupId = scenesBean.GroupID;
            if (scenesBean.Scene != null) {
                textViewScene.setText(scenesBean.Scene.Name);
            }
            runTime = scenesBean.RunTime;
            repeat = scenesBean.Repeat;
            status = scenesBean.Status;
            showTime();
        } else {
            mode = SceneConfigPage.Mode.CREATE;
            getSupportActionBar().setTitle("新建定时场景");
        }
    }

    private void showTime() {
        String days = TextUtils.isEmpty(repeat) || "null".equalsIgnoreCase(repeat) ? "不重复" : repeat;
        textViewTime.setText(runTime + "   重复（星期）：" + days);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.textViewScene: {
                Intent intent = new Intent(mContext, SceneCloudPage.class);
                intent.putExtra("TYPE_RESULT_SCENE", true);
                startActivityForResult(intent, REQUEST_CODE_SELECT_SCENE);
                break;
            }
            case R.id.textViewTime:
                startActivityForResult(new Intent(mContext, TimedSceneSettingPage.class), REQUEST_CODE_TIME);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scene_config_page_menu_create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.createScene) {
            soundAndVibrate();
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastHelper.show(mContext, "请输入名称");
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            ToastHelper.show(mContext, "请选择云场景");
            return;
        }
        if (TextUtils.isEmpty(runTime)) {
            ToastHelper.show(mContext, "请设置时间");
            return;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + Setting.getRemoteServerIpAddress())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Map<String, String> params = new HashMap<>();
        params.put("SenderID", "ApplePhone01");
        params.put("ReceiverID", "DohoServer01");
        params.put("UserName", App.getInstance().userName);
        params.put("EventTime", StringUtils.currentDateStr());
        if (mode == SceneConfigPage.Mode.MODIFY) {
            params.put("MessageType", "EditSceneSchedule");
            params.put("ID", scenesBean.ID);
        } else {
            params.put("MessageType", "AddSceneSchedule");
        }
        params.put("GroupID", groupId);
        params.put("Name", name);
        params.put("Extension", "Extension");
        params.put("RunTime", runTime);
        params.put("Repeat", repeat);
        params.put("Status", status);

        Call<GetSceneModel> myCall = retrofit.create(LoginApiService.class).get_scene("Doho/Scene/", params);
        myCall.enqueue(new retrofit2.Callback<GetSceneModel>() {
            @Override
            public void onResponse(Call<GetSceneModel> call, Response<GetSceneModel> response) {
                if (response.body() != null && response.body().isSuccessful()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastHelper.show(mContext, response.body() != null ? response.body().getMessage() : "保存失败");
                }
            }

            @Override
            public void onFailure(Call<GetSceneModel> call, Throwable t) {
                ToastHelper.show(mContext, "保存失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_SELECT_SCENE) {
            groupId = data.getStringExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID");
            String areaName = data.getStringExtra("SCENE_AREA");
            String sceneName = data.getStringExtra("SCENE_NAME");
            textViewScene.setText(TextUtils.isEmpty(areaName) ? sceneName : areaName + "：" + sceneName);
        } else if (requestCode == REQUEST_CODE_TIME) {
            runTime = data.getStringExtra("SCENE_RUNTIME");
            repeat = data.getStringExtra("SCENE_REPLAY");
            showTime();
        }
    }
}
