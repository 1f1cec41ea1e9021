/*
 * Shows the user's cloud scene groups in a grid and lets the user run, pick, edit, create or
 * filter them. The list comes from the remote server by an asynchronous request with a fixed
 * parameter map, and each scene is labelled with the matching local area name. When started with
 * TYPE_RESULT_SCENE set to true, tapping a scene returns its name, area and ID to the caller;
 * otherwise a confirmation dialog sends an execute request for that scene. The grid shows
 * sceneItems, and sceneItemsBack keeps the full list while an area filter is active, so each
 * filter starts from every loaded scene. Any activity that returns RESULT_OK triggers a full
 * reload.
 */
package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import cc.ralnero.smarthome.adpter.SceneGroupAdapter;
import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.GetSceneGroupModel;
import cc.ralnero.smarthome.bean.SceneItem;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.AreaGroupModel;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.view.MenuPopwindow;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SceneCloudPage extends BaseActivity  implements AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener  {

    private ActionBar actionBar;
    private GridView gridView;
    /**
     * Unfiltered copy of the loaded scenes. The first area choice after a load fills it, and each
     * successful reload empties it; the area filter always rebuilds sceneItems from it.
     */
    private ArrayList<GetSceneGroupModel.SceneGroupBean> sceneItemsBack;
    private SceneGroupAdapter sceneAdapter;
    /**
     * The list the grid adapter is built from. The code only changes it in place with clear and
     * addAll, then calls notifyDataSetChanged, so positions in the grid callbacks index into this
     * list, filtered or not.
     */
    private ArrayList<GetSceneGroupModel.SceneGroupBean> sceneItems;
    /**
     * Areas that have devices, read once in onCreate; getAreaName resolves scene area IDs against
     * this snapshot.
     */
    List<AreaItem> areaItems;

    public static final String TYPE_RESULT_SCENE = "TYPE_RESULT_SCENE";

    /**
     * Chooses between pick-and-return mode and execute mode in onItemClick; it is false when the
     * extra is absent.
     */
    private Boolean isResultScene;

    /**
     * Both request codes are passed to the config page, but onActivityResult ignores the code and
     * reacts only to the result code.
     */
    public static final int REQUSET_CODE_SCENE_CREATE = 1;
    public static final int REQUSET_CODE_SCENE_MODIFY = 2;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup is built before setContentView. Whichever of the three buttons is pressed, its
        // action runs first and the popup is then dismissed; an unmatched view ID just dismisses
        // it.
        menuPopwindow = new MenuPopwindow(R.layout.menu_scene_popup_menu, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.function_menu_refresh:
                        createTime();
                        break;
                    case R.id.function_menu_floor:
                        createCreate();
                        break;
                    case R.id.function_menu_area:
                        showAreaDialog();
                        break;
                }
                menuPopwindow.dismiss();
            }
        });



        setContentView(R.layout.activity_scene_cloud_page);

        actionBar = getSupportActionBar();
        actionBar.setTitle("场景");

        areaItems = new ArrayList<>();
        areaItems.addAll(Area.getHasDeviceAreaItems());

        Intent intent = getIntent();
        isResultScene = intent.getBooleanExtra(TYPE_RESULT_SCENE, false);

        gridView = (GridView) findViewById(R.id.sceneGrid);

        sceneItems = new ArrayList<>();
        sceneItemsBack = new ArrayList<>();

        // The adapter is created over the still-empty lists, and refresh fills them later.
        if (sceneItems != null) {
            sceneAdapter = new SceneGroupAdapter(mContext, sceneItems);
            gridView.setSelector(R.drawable.gridview_bg);

            gridView.setAdapter(sceneAdapter);

            gridView.setOnItemClickListener(this);

            gridView.setOnItemLongClickListener(this);
        }

        refresh();

    }

    /**
     * Builds a new Retrofit client on each call against the address from Setting. It sends fixed
     * sender and receiver IDs, the user name, the current time and MessageType GetSceneGroup to
     * "Doho/Scene/". The result arrives through the callback, which Retrofit runs on the Android
     * main thread, so the adapter can be updated there.
     */
    private void refresh() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + Setting.getRemoteServerIpAddress())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Map<String, String> params = new HashMap<>();
        params.put("SenderID", "ApplePhone01");
        params.put("ReceiverID", "DohoServer01");
        params.put("UserName", App.getInstance().userName);
        params.put("EventTime", StringUtils.currentDateStr());
        params.put("MessageType", "GetSceneGroup");
        LoginApiService loadrep = retrofit.create(LoginApiService.class);
        Log.e("TTT", JSON.toJSONString(params));
        Call<GetSceneGroupModel> myCall = loadrep.get_scene_group("Doho/Scene/", params);
        myCall.enqueue(new Callback<GetSceneGroupModel>() {
            @Override
            public void onResponse(Call<GetSceneGroupModel>call, Response<GetSceneGroupModel> response)  {
                try {
                    // A null body throws here and is caught below, so, for example, an HTTP 500
                    // with no body shows "请求失败500". If SceneGroup is null, both lists keep their
                    // old contents.
                    if (response.body().SceneGroup != null) {
                        sceneItems.clear();
                        // the area filter's backup copy is stale once the list is reloaded
                        sceneItemsBack.clear();
                        int len = response.body().SceneGroup.size();
                        for (int i = 0; i < len; i++) {
                            GetSceneGroupModel.SceneGroupBean sceneBean = response.body().SceneGroup.get(i);
                            // Example: Area "3" with area item 3 named Kitchen gives AreaName
                            // "Kitchen" and ShowName "Kitchen :" followed by the scene name. With
                            // no match, AreaName is "" and ShowName stays as the server sent it.
                            String areaName = getAreaName(sceneBean.Area);
                            sceneBean.AreaName = areaName;
                            if (!TextUtils.isEmpty(areaName)) {
                                sceneBean.ShowName = areaName+" :"+sceneBean.Name;
                            }
                            sceneItems.add(sceneBean);
                        }
                        sceneAdapter.notifyDataSetChanged();
                    }
            }catch (Exception e){
                    ToastHelper.show(mContext, "请求失败" + response.code());
                }
            }
            // Failures are silent, and the grid keeps whatever it showed before.
            @Override
            public void onFailure(Call<GetSceneGroupModel>  call, Throwable throwable) {

            }
        });
    }

    /**
     * Compares the ID text with the decimal form of each area's numeric ID and returns the first
     * match's name. It returns "" for a null or empty ID or when no area matches.
     */
    public String getAreaName(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (AreaItem areaItem : areaItems) {
                if (id.equals(""+areaItem.getId())) {
                    return areaItem.getName();
                }
            }
        }
        return "";
    }

    /**
     * Requests the scene's image URL from the same server and stores the response body as the
     * item's Base64 image string, then redraws the grid; a null body stores null.
     */
    public  void  getImage(final SceneItem sceneItem){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + Setting.getRemoteServerIpAddress())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        LoginApiService request = retrofit.create(LoginApiService.class);
        Call<String> call = request.get_image(sceneItem.getImgUrl());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                sceneItem.setImgBase64(response.body());
                sceneAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                System.out.println("连接失败");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the currently shown list, so the correct scene is picked even
        // while an area filter is active.
        final GetSceneGroupModel.SceneGroupBean sceneItem = sceneItems.get(position);
        if (isResultScene) {
            Intent data = new Intent();
            data.putExtra("SCENE_NAME", sceneItem.Name);
            try {
                data.putExtra("SCENE_AREA",sceneItem.AreaName);
            }catch (Exception e){}
            // The caller gets the scene's name, its area name (possibly "") and its server ID.
            data.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", sceneItem.ID);
            setResult(RESULT_OK, data);
            finish();
        } else {
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(mContext);
            confirmDialog.setTitle("执行场景吗？");
            confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SoundAndVibrateUtils.soundAndVibrate(mContext);
                    runCode(sceneItem.Name);
                }
            });
            confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SoundAndVibrateUtils.soundAndVibrate(mContext);
                    dialog.cancel();
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Uses the same request shape as refresh, but with MessageType ExecuteSceneGroup and the scene
     * name as the key. The server's response and any failure are both ignored.
     */
    private void runCode(String name) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + Setting.getRemoteServerIpAddress())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Map<String, String> params = new HashMap<>();
        params.put("SenderID", "ApplePhone01");
        params.put("ReceiverID", "DohoServer01");
        params.put("UserName", App.getInstance().userName);
        params.put("EventTime", StringUtils.currentDateStr());
        params.put("MessageType", "ExecuteSceneGroup");
        params.put("Name", name);
        LoginApiService loadrep = retrofit.create(LoginApiService.class);
        Log.e("TTT", JSON.toJSONString(params));
        Call<GetSceneGroupModel> myCall = loadrep.get_scene_group("Doho/Scene/", params);
        myCall.enqueue(new Callback<GetSceneGroupModel>() {
            @Override
            public void onResponse(Call<GetSceneGroupModel>call, Response<GetSceneGroupModel> response)  {

            }
            @Override
            public void onFailure(Call<GetSceneGroupModel>  call, Throwable throwable) {

            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so Android does not also deliver onItemClick and
        // the run dialog does not appear.
        GetSceneGroupModel.SceneGroupBean s = sceneItems.get(position);
        IntentHelper.goSceneCloudConfigPageForModify(SceneCloudPage.this, REQUSET_CODE_SCENE_MODIFY, s);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scene_cloud_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.function_page_more:
                soundAndVibrate();
                menuPopwindow.showPopupWindow(getWindow().getDecorView());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Started without a request code, so coming back from the timer page does not reload the list.
     */
    private void createTime() {
        Intent intent = new Intent(mContext, SceneTimePage.class);
        startActivity(intent);
    }
    private void createCreate() {
        IntentHelper.goSceneCloudConfigPage(this, REQUSET_CODE_SCENE_CREATE);
    }
    private void showAreaDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.linerlayout_area_dialog, null);
        // This local list hides the field of the same name, so single-area rows map to a fresh
        // read of areas with devices, not to the snapshot from onCreate.
        ArrayList<AreaItem> areaItems = Area.getHasDeviceAreaItems();
        final ListView listView = (ListView) view.findViewById(R.id.lv_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        List<String> list = new ArrayList<>();
        list.add("全部区域");

        Gson gson = new Gson();

        final List<AreaGroupModel> areaGroupModels = new ArrayList<>();
        // Area groups are stored as JSON under AREA_GROUP_DATA; each group's areaIds holds
        // space-separated area IDs. When nothing is stored, only "all" and single areas are
        // offered.
        String dataJson = SharedPreferencesUtil.getInstance(mContext).getSP("AREA_GROUP_DATA");
        if (!TextUtils.isEmpty(dataJson)) {
            List<AreaGroupModel> temp = gson.fromJson(dataJson, new TypeToken<List<AreaGroupModel>>(){}.getType());
            areaGroupModels.addAll(temp);
        }


        // list order: "all", then area groups, then single areas
        for (AreaGroupModel item : areaGroupModels) {
            list.add(item.areaName);
        }
        for (AreaItem item : areaItems) {
            list.add(item.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择区域").setView(view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The listener is attached after show, but it still handles every tap, since taps only
        // happen once the dialog is visible.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Restoring from the backup first means a second filter never narrows an already
                // filtered list.
                if(sceneItemsBack.size() == 0) sceneItemsBack.addAll(sceneItems);
                sceneItems.clear();
                sceneItems.addAll(sceneItemsBack);

                // Row 0 ("全部区域") leaves the full restored list in place.
                if (position != 0) {
                    ArrayList<GetSceneGroupModel.SceneGroupBean> sceneItemsTmp = new ArrayList<>();
                    ArrayList<String> areaIds = new ArrayList<>();
                    // Example with two groups G1 and G2 and areas A and B, giving rows all, G1,
                    // G2, A, B. Row 3 is greater than 2, so it maps to areaItems index 3-2-1=0,
                    // which is A. Row 1 maps to group index 0, which is G1.
                    if (position > areaGroupModels.size()) {
                        final String areaId = "" + areaItems.get(position - areaGroupModels.size() - 1).getId();
                        areaIds.add(areaId);
                    } else {
                        // A groups value of "3 5" splits into ["3","5"]. Repeated spaces would
                        // yield empty strings, and these match only scenes whose Area is "".
                        final String[] areaIds0 = areaGroupModels.get(position - 1).areaIds.split(" ");
                        areaIds.addAll(new ArrayList<String>(Arrays.asList(areaIds0)));
                    }

                    // A scene is kept at most once, because the inner loop stops at its first
                    // matching ID, and kept scenes stay in their original order.
                    for (int i = 0; i < sceneItems.size(); i++) {
                        GetSceneGroupModel.SceneGroupBean sceneGroupBean = sceneItems.get(i);
                        for (String areaId : areaIds) {
                            if (areaId.equals(sceneGroupBean.Area)) {
                                sceneItemsTmp.add(sceneGroupBean);
                                break;
                            }
                        }
                    }
                    sceneItems.clear();
                    sceneItems.addAll(sceneItemsTmp);
                }
                sceneAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whether from create, modify or another screen, reloads the whole list.
        if (resultCode == RESULT_OK) {
            refresh();
        }
    }
}
