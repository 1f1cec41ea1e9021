/*
 * Lists the user's timed scenes from the remote server in two lists: scenes whose HH:mm run time
 * is still ahead of the device clock, and scenes whose time is at or before it. refresh() fetches
 * the full schedule into sceneItemsBack and sorts it by run time. splitData() then divides it into
 * the two adapter-backed lists, and an area dialog can narrow both lists further. Flipping a row's
 * switch, or confirming deletion, changes the scene's Status locally and sends the whole scene
 * back through editSceneFun. Row taps and the create menu open SceneTimeConfigPage, and both
 * onResume and an OK activity result reload the list from the server.
 */
package cc.ralnero.smarthome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import cc.ralnero.smarthome.adpter.SceneTimeAdapter;
import cc.ralnero.smarthome.api.LoginApiService;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.GetSceneModel;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.AreaGroupModel;
import cc.ralnero.smarthome.model.SceneScheduleModel;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.App;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;
import cc.ralnero.smarthome.tool.StringUtils;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.view.MenuPopwindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SceneTimePage extends BaseActivity implements AdapterView.OnItemClickListener, ListView.OnItemLongClickListener {
    /**
     * Both request codes lead to the same handling in onActivityResult, which only checks for
     * RESULT_OK and then reloads.
     */
    public static final int REQUSET_CODE_SCENE_CREATE = 1;
    public static final int REQUSET_CODE_SCENE_MODIFY = 2;

    /**
     * The first visible list, backed by sceneAdapter and sceneItems.
     */
    private ListView gridView;
    /**
     * The second list, below the divider, backed by sceneAdapterTwo and sceneItemsTwo.
     */
    private ListView gridViewTwo;
    /**
     * Scenes whose run time is later than the current clock time. The list is rebuilt by splitData
     * and may be narrowed by the area filter.
     */
    private ArrayList<SceneScheduleModel.ScenesBean> sceneItems;
    /**
     * The full server list, sorted by RunTime. Every rebuild of the two visible lists starts from
     * this list, so area filters never stack on each other.
     */
    private List<SceneScheduleModel.ScenesBean> sceneItemsBack;
    /**
     * Scenes whose run time is at or before the current clock time. The list is filled the same
     * way as sceneItems.
     */
    private ArrayList<SceneScheduleModel.ScenesBean> sceneItemsTwo;
    private ActionBar actionBar;
    private SceneTimeAdapter sceneAdapter;
    private SceneTimeAdapter sceneAdapterTwo;
    /**
     * The divider between the two lists. It is shown only when both lists have at least one entry.
     */
    private View viewLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_time_page);
        // Only the area entry of the popup opens a dialog, but every click in the popup dismisses
        // it.
        menuPopwindow=new MenuPopwindow(R.layout.menu_scene_popup_window, this, new View.OnClickListener() {
            public void onClick(View v) {
                //处理popWindow 显示内容
                if(v.getId()==R.id.function_menu_area){
                    showAreaDialog();
                }
                menuPopwindow.dismiss();
            }
        });
        actionBar = getSupportActionBar();

        actionBar.setTitle("定时场景");
        gridView = (ListView) findViewById(R.id.sceneGrid);
        gridViewTwo = (ListView) findViewById(R.id.sceneGridTwo);
        viewLine = findViewById(R.id.viewLine);

        sceneItems = new ArrayList<>();
        sceneItemsBack = new ArrayList<>();
        sceneItemsTwo = new ArrayList<>();
        if(sceneItems != null) {
            // The adapters keep references to these list objects. The lists are later cleared and
            // refilled in place rather than replaced, so each notifyDataSetChanged picks up the
            // new contents.
            sceneAdapter = new SceneTimeAdapter(mContext, sceneItems);
            sceneAdapter.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch's tag is unboxed to the row index. It indexes sceneItems, so it
                    // must be a position in that list. Checked sends status 1 and unchecked sends
                    // status 0.
                    int position = (int) buttonView.getTag();
                    if (isChecked) {
                        editScene(position, 1);
                    } else {
                        editScene(position, 0);
                    }
                }
            };

            sceneAdapterTwo = new SceneTimeAdapter(mContext, sceneItemsTwo);
            sceneAdapterTwo.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same toggle handling as the first list, but the index refers to
                    // sceneItemsTwo and goes through editSceneTwo.
                    int position = (int) buttonView.getTag();
                    if (isChecked) {
                        editSceneTwo(position, 1);
                    } else {
                        editSceneTwo(position, 0);
                    }
                }
            };

            sceneAdapter.onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on the row root opens the same modify page as a plain tap. Long
                    // presses on other views do nothing here.
                    int position = (int) v.getTag();

                    switch (v.getId()) {
                        case R.id.relativeLayouRoot: {
                            SceneScheduleModel.ScenesBean sceneItem = sceneItems.get(position);

                            Intent intent = new Intent(mContext, SceneTimeConfigPage.class);
                            // Passes the chosen scene along with MODIFY mode. The result comes
                            // back through onActivityResult under REQUSET_CODE_SCENE_MODIFY.
                            intent.putExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE", SceneConfigPage.Mode.MODIFY);
                            intent.putExtra("BUNDLE_KEY_SCENE", sceneItem);
                            mContext.startActivityForResult(intent, REQUSET_CODE_SCENE_MODIFY);

                        }

                        break;
                        default:
                            break;
                    }
                    return false;
                }
            };

            sceneAdapter.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();

                    // A tap on the row root opens the edit page. A tap on any other view id, such
                    // as a delete control in the row, falls to the default branch and asks for
                    // confirmation first.
                    switch (v.getId()) {
                        case R.id.relativeLayouRoot: {
                            SceneScheduleModel.ScenesBean sceneItem = sceneItems.get(position);

                            Intent intent = new Intent(mContext, SceneTimeConfigPage.class);
                            intent.putExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE", SceneConfigPage.Mode.MODIFY);
                            intent.putExtra("BUNDLE_KEY_SCENE", sceneItem);
                            mContext.startActivityForResult(intent, REQUSET_CODE_SCENE_MODIFY);

                        }

                        break;
                        default: {
                            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(mContext);
                            confirmDialog.setTitle("确定删除此定时场景么？");
                            confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    SoundAndVibrateUtils.soundAndVibrate(mContext);
                                    // Deletion is sent as Status -1 through the same edit request
                                    // used for enabling and disabling.
                                    editScene(position, -1);
                                }
                            });
                            confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SoundAndVibrateUtils.soundAndVibrate(mContext);
                                    dialog.cancel();
                                }
                            });
                            confirmDialog.show();
                        }
                        break;
                    }
                }
            };

            sceneAdapterTwo.onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = (int) v.getTag();

                    switch (v.getId()) {
                        case R.id.relativeLayouRoot: {
                            SceneScheduleModel.ScenesBean sceneItem = sceneItemsTwo.get(position);

                            Intent intent = new Intent(mContext, SceneTimeConfigPage.class);
                            intent.putExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE", SceneConfigPage.Mode.MODIFY);
                            intent.putExtra("BUNDLE_KEY_SCENE", sceneItem);
                            mContext.startActivityForResult(intent, REQUSET_CODE_SCENE_MODIFY);

                        }

                        break;
                        default:
                            break;
                    }
                    return false;
                }
            };

            sceneAdapterTwo.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the first list's click handling; the index here refers to
                    // sceneItemsTwo.
                    int position = (int) v.getTag();

                    switch (v.getId()) {
                        case R.id.relativeLayouRoot: {
                            SceneScheduleModel.ScenesBean sceneItem = sceneItemsTwo.get(position);

                            Intent intent = new Intent(mContext, SceneTimeConfigPage.class);
                            intent.putExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE", SceneConfigPage.Mode.MODIFY);
                            intent.putExtra("BUNDLE_KEY_SCENE", sceneItem);
                            mContext.startActivityForResult(intent, REQUSET_CODE_SCENE_MODIFY);

                        }

                        break;
                        default: {
                            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(mContext);
                            confirmDialog.setTitle("确定删除此定时场景么？");
                            confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    SoundAndVibrateUtils.soundAndVibrate(mContext);
                                    // Status -1 is sent for the scene at this position in the
                                    // second list.
                                    editSceneTwo(position, -1);
                                }
                            });
                            confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SoundAndVibrateUtils.soundAndVibrate(mContext);
                                    dialog.cancel();
                                }
                            });
                            confirmDialog.show();
                        }
                        break;
                    }
                }
            };

            gridView.setSelector(R.drawable.gridview_bg);
            gridView.setAdapter(sceneAdapter);

            gridViewTwo.setSelector(R.drawable.gridview_bg);
            gridViewTwo.setAdapter(sceneAdapterTwo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The schedule is reloaded every time the page becomes visible, including the first start
        // and every return from the config page.
        refresh();
    }

    /**
     * Sends every field of the scene back to the server as a single EditSceneSchedule message. A
     * new Retrofit client is built on each call from the currently saved server address.
     */
    private void editSceneFun(SceneScheduleModel.ScenesBean scenesBean) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + Setting.getRemoteServerIpAddress())//设置远程地址
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Map<String, String> params = new HashMap<>();
        params.put("SenderID", "ApplePhone01");
        params.put("ReceiverID", "DohoServer01");
        params.put("UserName", App.getInstance().userName);
        params.put("EventTime", StringUtils.currentDateStr());
        params.put("MessageType", "EditSceneSchedule");
        // GroupID, Name, RunTime and Repeat are sent unchanged, so the only field these callers
        // alter is Status.
        params.put("ID", scenesBean.ID);
        params.put("GroupID", scenesBean.GroupID);//执行区域id
        params.put("Name", scenesBean.Name);
        params.put("Extension", "Extension");
        params.put("RunTime", scenesBean.RunTime);
        params.put("Repeat", scenesBean.Repeat);
        params.put("Status", scenesBean.Status);

        Call<GetSceneModel> myCall = retrofit.create(LoginApiService.class).get_scene("Doho/Scene/", params);
        myCall.enqueue(new retrofit2.Callback<GetSceneModel>() {
            @Override
            public void onResponse(Call<GetSceneModel> call, Response<GetSceneModel> response) {
                GetSceneModel body = response.body();
                // A response that reports failure only shows the server's message. The Status
                // already changed in the list stays as it is until the next refresh.
                if(body != null && !body.isSuccessful()) {
                    ToastHelper.show(mContext, body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<GetSceneModel> call, Throwable t) {
                //网络请求出错
                ToastHelper.show(mContext, "网络请求出错");
                // After a network error the list is reloaded from the server, which replaces the
                // locally changed Status with the server's state when that reload succeeds.
                refresh();
            }
        });
    }

    /**
     * The local change and the adapter redraw happen before the request is sent, so the switch
     * responds at once. If the request fails, only the onFailure refresh in editSceneFun reverts
     * it.
     */
    private void editScene(int position, int statu) {
        SceneScheduleModel.ScenesBean scenesBean = sceneItems.get(position);

        scenesBean.Status = "" + statu;//0禁用 1引用
        sceneAdapter.notifyDataSetChanged();

        editSceneFun(scenesBean);
    }

    /**
     * Same as editScene, but it reads from sceneItemsTwo and redraws the second adapter.
     */
    private void editSceneTwo(int position, int statu) {
        SceneScheduleModel.ScenesBean scenesBean = sceneItemsTwo.get(position);

        scenesBean.Status = "" + statu;//0禁用 1引用
        sceneAdapterTwo.notifyDataSetChanged();

        editSceneFun(scenesBean);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true marks the long press as consumed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scene_time_page_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The create item sends CREATE mode with no scene extra, then falls through to the
        // superclass handler.
        if (item.getItemId() == R.id.createScene) {
            Intent intent = new Intent(mContext, SceneTimeConfigPage.class);
            intent.putExtra("cc.ralnero.smarthome.EXTRA_SCENE_CONFIG_MODE", SceneConfigPage.Mode.CREATE);
            mContext.startActivityForResult(intent, REQUSET_CODE_SCENE_CREATE);
        } else if(item.getItemId()==R.id.function_page_more){
            soundAndVibrate();
            // The more item shows the popup anchored to the window's decor view and reports the
            // event as handled.
            menuPopwindow.showPopupWindow(getWindow().getDecorView());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches all timed scenes with a GetSceneSchedules message. A null body is ignored silently.
     */
    private void refresh() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + Setting.getRemoteServerIpAddress())//设置远程地址
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Map<String, String> params = new HashMap<>();
        params.put("SenderID", "ApplePhone01");
        params.put("ReceiverID", "DohoServer01");
        params.put("UserName", App.getInstance().userName);
        params.put("EventTime", StringUtils.currentDateStr());
        params.put("MessageType", "GetSceneSchedules");

        Call<SceneScheduleModel> myCall = retrofit.create(LoginApiService.class).get_scene_schedule("Doho/Scene/", params);//请求方法
        myCall.enqueue(new retrofit2.Callback<SceneScheduleModel>() {
            @Override
            public void onResponse(Call<SceneScheduleModel> call, Response<SceneScheduleModel> response) {
                SceneScheduleModel sceneScheduleModel = response.body();
                if(sceneScheduleModel == null) {
                    return;
                }
                if(sceneScheduleModel.Successful == true) {
                    // A successful reply with a null Scenes list leaves the current lists as they
                    // are. A successful reply with an empty list clears them.
                    if (sceneScheduleModel.Scenes != null) {
                        sceneItemsBack.clear();
                        sceneItemsBack.addAll(sceneScheduleModel.Scenes);
                        // Sorting before splitting keeps both visible lists in ascending run-time
                        // order, because splitData preserves the order of sceneItemsBack.
                        ListSort(sceneItemsBack);
                        splitData();
                        sceneAdapter.notifyDataSetChanged();
                        sceneAdapterTwo.notifyDataSetChanged();
                    }
                } else {
                    ToastHelper.show(mContext, sceneScheduleModel.Message);
                }
            }

            @Override
            public void onFailure(Call<SceneScheduleModel> call, Throwable t) {
                //网络请求出错
                ToastHelper.show(mContext, "网络请求出错");
            }
        });
    }

    /**
     * Rebuilds both visible lists from sceneItemsBack against the current device time. For
     * example, at 14:30 the scenes 08:00, 14:30 and 20:15 split into 08:00 and 14:30 in
     * sceneItemsTwo, and 20:15 in sceneItems.
     */
    public void splitData(){
        sceneItems.clear();
        sceneItemsTwo.clear();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String[] nowHm = sdf.format(new Date(System.currentTimeMillis())).split(":");
        int len = sceneItemsBack.size();
        for (int i = 0; i < len; i++) {
            SceneScheduleModel.ScenesBean scenesBean = sceneItemsBack.get(i);
            // RunTime is expected in H:mm form. The halves are compared numerically in duibi.
            String[] runHm = scenesBean.RunTime.split(":");
            if(duibi(nowHm, runHm)){
                sceneItemsTwo.add(scenesBean);
            } else{
                sceneItems.add(scenesBean);
            }
        }

        // The divider is hidden when either list is empty, including when both are empty.
        if(sceneItems.size() > 0 && sceneItemsTwo.size() > 0){
            viewLine.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true when the current time is at or after the run time. Hours are compared first,
     * then minutes. For example, now 09:05 against run 09:10 has equal hours and 5 < 10, so it
     * returns false, while now 10:00 against 09:59 returns true on the hours alone.
     */
    public boolean duibi(String[] nowHm, String[] runHm){
        boolean flag = false;
        int nowHour = 0, nowMinute = 0, runHour = 0, runMinute = 0;
        try {
            // Non-digit characters are stripped from each half before parsing. This rewrites the
            // caller's arrays in place.
            nowHm[0] = nowHm[0].replaceAll("[^\\d]+", "");
            nowHm[1] = nowHm[1].replaceAll("[^\\d]+", "");
            runHm[0] = runHm[0].replaceAll("[^\\d]+", "");
            runHm[1] = runHm[1].replaceAll("[^\\d]+", "");

            nowHour = Integer.parseInt(nowHm[0]);
            nowMinute = Integer.parseInt(nowHm[1]);
            runHour = Integer.parseInt(runHm[0]);
            runMinute = Integer.parseInt(runHm[1]);

        }catch(Exception e)
        {
        }

        if(nowHour > runHour){
            flag = true;
        } else {
            if(nowHour < runHour){
                flag = false;
            } else {
                if(nowMinute >= runMinute){
                    flag = true;
                } else {
                    flag = false;
                }
            }
        }

        return flag;
    }

    /**
     * Builds a single-choice dialog listing "all areas" first, then saved area groups, then areas
     * that have devices. Choosing a row filters both visible lists by the scene's Area id.
     */
    private void showAreaDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.linerlayout_area_dialog, null);
        final ArrayList<AreaItem> areaItems = Area.getHasDeviceAreaItems();
        ListView listView = (ListView) view.findViewById(R.id.lv_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        List<String> list = new ArrayList<>();
        list.add("全部区域");

        Gson gson = new Gson();
        final List<AreaGroupModel> areaGroupModels = new ArrayList<>();
        // Area groups are read as a JSON list stored under AREA_GROUP_DATA. An empty or missing
        // value simply leaves no group rows.
        String dataJson = SharedPreferencesUtil.getInstance(mContext).getSP("AREA_GROUP_DATA");
        if (!TextUtils.isEmpty(dataJson)) {
            List<AreaGroupModel> temp = gson.fromJson(dataJson, new TypeToken<List<AreaGroupModel>>() {}.getType());
            areaGroupModels.addAll(temp);
        }

        for (AreaGroupModel item : areaGroupModels) {
            list.add(item.areaName);
        }
        for (AreaItem item : areaItems) {
            list.add(item.getName());
        }

        final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,list);
        listView.setAdapter(adapter);
        final AlertDialog dialog;
        dialog=new AlertDialog.Builder(this).setTitle("选择区域").setView(view).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // The lists are rebuilt from the full sorted list before filtering, so a new
                // choice replaces the old filter instead of narrowing it. Picking row 0 only
                // performs this rebuild, which shows every scene.
                splitData();

                if(arg2 != 0){
                    ArrayList<SceneScheduleModel.ScenesBean> sceneItemsTmp = new ArrayList<>();
                    ArrayList<String> arrayList = new ArrayList<String>();

                    // Row indexes map as 0 for all, 1..g for the g groups, and g+1 onward for
                    // single areas. With 2 groups, row 3 gives areaItems index 3 - 2 - 1 = 0, and
                    // row 2 gives group index 1.
                    if(arg2 > areaGroupModels.size()) {
                        String areaId = "" + areaItems.get(arg2 - areaGroupModels.size() - 1).getId();
                        arrayList.add(areaId);
                    } else {
                        // A group's areaIds string holds ids separated by single spaces. A scene
                        // matches if its Area equals any one of them.
                        String[] areaIds = areaGroupModels.get(arg2 - 1).areaIds.split(" ");
                        arrayList.addAll(new ArrayList<String>(Arrays.asList(areaIds)));
                    }

                    for (int i = 0; i < sceneItems.size(); i++) {
                        SceneScheduleModel.ScenesBean sceneGroupBean = sceneItems.get(i);
                        for (String areaId : arrayList) {
                            if (areaId.equals(sceneGroupBean.Area)) {
                                // The break stops after the first matching id, so each scene is
                                // added at most once even when a group repeats an id.
                                sceneItemsTmp.add(sceneGroupBean);
                                break;
                            }
                        }
                    }

                    sceneItems.clear();
                    sceneItems.addAll(sceneItemsTmp);

                    // The temporary list is cleared and reused for the second list after its
                    // contents were copied into sceneItems.
                    sceneItemsTmp.clear();

                    for (int i = 0; i < sceneItemsTwo.size(); i++) {
                        SceneScheduleModel.ScenesBean sceneGroupBean = sceneItemsTwo.get(i);
                        for (String areaId : arrayList) {
                            if (areaId.equals(sceneGroupBean.Area)) {
                                sceneItemsTmp.add(sceneGroupBean);
                                break;
                            }
                        }
                    }

                    sceneItemsTwo.clear();
                    sceneItemsTwo.addAll(sceneItemsTmp);

                    if(sceneItems.size() > 0 && sceneItemsTwo.size() > 0){
                        viewLine.setVisibility(View.VISIBLE);
                    } else {
                        viewLine.setVisibility(View.GONE);
                    }
                }

                sceneAdapter.notifyDataSetChanged();
                sceneAdapterTwo.notifyDataSetChanged();

                dialog.dismiss();
            }
        });
    }

    /**
     * Sorts scenes ascending by RunTime, parsed as HH:mm.
     */
    private void ListSort(List<SceneScheduleModel.ScenesBean> list){
        Collections.sort(list, new Comparator<SceneScheduleModel.ScenesBean>() {
            @Override
            public int compare(SceneScheduleModel.ScenesBean o1, SceneScheduleModel.ScenesBean o2) {
                // A new formatter is created for each comparison. Both times are parsed onto the
                // same base date, so comparing the milliseconds compares clock times.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                try {
                    Date dt1 = sdf.parse(o1.RunTime);
                    Date dt2 = sdf.parse(o2.RunTime);
                    if (dt1.getTime() > dt2.getTime()) {
                        return 1;
                    } else if (dt1.getTime() < dt2.getTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If either RunTime cannot be parsed, the pair is treated as equal and keeps its
                // relative place in the stable sort.
                return 0;
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result from the config page reloads the schedule, whatever the request code.
        // Other results change nothing here.
        if(resultCode == RESULT_OK) {
            refresh();
        }
    }


    /**
     * Parses date_str with the given pattern and returns the epoch time in whole seconds as a
     * string. Dividing the milliseconds by 1000 drops the remainder, and a parse failure returns
     * an empty string.
     */
    public static String date2TimeStamp(String date_str,String format){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return String.valueOf(sdf.parse(date_str).getTime()/1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
