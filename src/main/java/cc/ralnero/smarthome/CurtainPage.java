/*
 * An activity that lists the curtains of one area and either drives them or records commands for a
 * scene. With an AREA_ID extra it loads that area's active curtains straight into the grid;
 * without one it builds the area menu and loads the curtains of the first area. In normal mode the
 * stop, off and on buttons send a control command for the chosen curtain and area. When the
 * SCENE_MODEL extra is true, the buttons instead add scene code entries to a list, and the save
 * menu item returns that list as JSON. While the activity is resumed, an observer on CurtainState
 * redraws the grid on the UI thread, and device-list broadcasts can reload the area menu.
 */
package cc.ralnero.smarthome;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.ralnero.smarthome.adpter.CurtainAdapter;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.SceneCodeModel;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.CurtainState;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CurtainPage extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView curtainGridView;
    private CurtainAdapter curtainAdapter;
    private List<CurtainItem> curtainItems;
    private CurtainItem lastChosenCurtainItem;
    /**
     * Volatile because broadcasts read it; only initAreaView sets it true, so device-list updates
     * never reload the menu when the page was opened through the AREA_ID path.
     */
    private volatile boolean needRefreshView =false;
    private ActionBar actionBar;
    //场景模式
    private boolean sceneModel = false;
    /**
     * Scene entries gathered by sendCommand in scene mode, serialised to JSON when the save item
     * is chosen.
     */
    private List<SceneCodeModel> sceneCodeModelList = new ArrayList<>();
    private LightObserver lightObserver = new LightObserver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate runs, so it is already in place during the base class's
        // setup.
        showFunctionMoreMenu = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.curtain_page);
        Intent intent = getIntent();
        // The extra defaults to false, so only an explicit true switches the buttons to recording
        // scene codes.
        if(intent.hasExtra("SCENE_MODEL")){
            sceneModel = intent.getBooleanExtra("SCENE_MODEL", false);
        }
        initActionbar();

        curtainGridView = (GridView) findViewById(R.id.curtainGridView);
        curtainGridView.setOnItemClickListener(this);
        curtainGridView.setSelector(R.drawable.gridview_bg);
        // -1 means no area was passed.
        int areaId = getIntent().getIntExtra("AREA_ID",-1);
        if(areaId != -1){

            // Finds the area item matching the id, so commands have an area to address; any
            // failure is swallowed and lastChosenAreaItem keeps its previous value.
            try {
                ArrayList<AreaItem> areaItems = Area.getAreaItemsWhichHasCurtain();
                if(areaItems!=null&&!areaItems.isEmpty()){
                    for(int i = 0; i < areaItems.size(); i++){
                        if(areaId == areaItems.get(i).getId()){
                            lastChosenAreaItem = areaItems.get(i);
                            break;
                        }
                    }
                }
            }catch(Exception e){
            }
            // Curtains are loaded even if no matching area item was found.
            areaSelect(areaId);
        }else{
            ToastHelper.showArea(mContext);
            initAreaView();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        CurtainState.getInstance().addObserver(lightObserver);
        Command.stateDevice(CliPtlDevType.CURTAIN);
    }

    @Override
    public void onPause() {
        // The observer is removed before the base pause runs.
        CurtainState.getInstance().deleteObserver(lightObserver);
        super.onPause();
    }

    private synchronized void initAreaView() {
        // Set before the empty check, so a later broadcast can retry the load.
        needRefreshView = true;
        areaItems = Area.getAreaItemsWhichHasCurtain();
        if (areaItems == null || areaItems.isEmpty()) {
            return;
        }
        setRowAndSpan();
        // 加载页面菜单
        initPageMenuLayout();
        //自动切换到首页
        afterPagemenuSelected(0);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = super.getIntentFilter();
        filter.addAction("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
        return filter;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        String action = intent.getAction();
        if ("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED".equals(action)) {
            if (needRefreshView) {
                initAreaView();
            }
        }
    }

    private void initActionbar() {
        actionBar = getSupportActionBar();
        actionBar.setTitle("窗帘电机");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tag is the curtain's position in curtainItems; the pressed curtain becomes the only
        // chosen one before the action is sent or recorded.
        int pos = (int) v.getTag();
        CurtainItem curtainItem;
        curtainItem = curtainItems.get(pos);
        if (lastChosenCurtainItem != null) {
            lastChosenCurtainItem.setChosen(false);
        }
        lastChosenCurtainItem = curtainItem;
        curtainItem.setChosen(true);
        curtainAdapter.notifyDataSetChanged();
        switch (v.getId()) {
            case R.id.stopButton:
                //停
                sendCommand(CliPtlAction.STOP);
                break;
            case R.id.offButton:
                sendCommand(CliPtlAction.OFF);
                break;
            case R.id.onButton:
                sendCommand(CliPtlAction.ON);
                break;
            default:
                break;
        }
    }

    private void sendCommand(CliPtlAction cmd) {
        // Normal mode sends the command immediately, with the curtain id before the area id.
        if (!sceneModel) {
            Command.ctlDevice(CliPtlDevType.CURTAIN, lastChosenCurtainItem.getId(), lastChosenAreaItem.getId(), cmd);
        } else {
            String sceneCode ="";
            try {
                // Scene mode builds the message with the area id before the curtain id, the
                // reverse order of ctlDevice. If building throws, sceneCode stays empty and the
                // entry is still recorded.
                sceneCode = CliPtlMsg.createCtlDevice(CliPtlDevType.CURTAIN, lastChosenAreaItem.getId(), lastChosenCurtainItem.getId(), cmd).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer name = new StringBuffer();
            SceneCodeModel sceneCodeModel = new SceneCodeModel();
            sceneCodeModel.sceneCode = sceneCode;
            // Packs the area and curtain ids into one number: area 3 and curtain 5 give 305. This
            // stays unique only while curtain ids are below 100.
            sceneCodeModel.position = (lastChosenAreaItem.getId()*100)+lastChosenCurtainItem.getId();
            // The name joins the area name, a curtain label and the action label; an action
            // outside ON, OFF and STOP leaves the name ending in the curtain label.
            name.append(lastChosenAreaItem.getName());
            name.append("-");
            name.append("窗帘-");
            switch (cmd){
                case ON:{
                    name.append("开");
                    break;
                }case OFF:{
                    name.append("关");
                    break;
                }case STOP:{
                    name.append("停");
                    break;
                }default:{
                    //不处理
                }
            }
            sceneCodeModel.sceneName = name.toString();
            SceneCodeModel.addObj(sceneCodeModel, sceneCodeModelList);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // In scene mode the more-menu item is shown as a save button.
        if (sceneModel) {
            MenuItem saveMenuItem = menu.findItem(R.id.function_page_more);
            saveMenuItem.setIcon(R.drawable.ic_action_save);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving returns the collected entries as JSON under SCENE_BEAN with RESULT_OK and closes
        // the page; an empty list gives "[]".
        if (sceneModel && item.getItemId() == R.id.function_page_more) {
            Gson gson = new Gson();
            String json = gson.toJson(sceneCodeModelList);
            Intent intent = new Intent();
            intent.putExtra("SCENE_BEAN", json);
            setResult(RESULT_OK, intent);
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only grid clicks count; the tapped curtain becomes chosen without anything being sent or
        // recorded.
        if (parent == curtainGridView) {
            soundAndVibrate();
            CurtainItem curtainItem;
            curtainItem = curtainItems.get(position);
            if (lastChosenCurtainItem != null) {
                lastChosenCurtainItem.setChosen(false);
            }
            lastChosenCurtainItem = curtainItem;
            curtainItem.setChosen(true);
            curtainAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onMsgServiceReady() {
        super.onMsgServiceReady();
    }

    private class LightObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof CurtainState) {

                updateButtonsOnUiThread();
            }
        }
    }

    private void updateButtonsOnUiThread() {
        CurtainPage.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is null after an area with no curtains, so the redraw is skipped in
                // that case.
                if (curtainAdapter != null){
                    curtainAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    protected void refreshFunction() {

    }

    @Override
    protected void setFloor(String pFloor) {
        super.setFloor(pFloor);
    }

    @Override
    protected void afterPagemenuSelected(int pos) {
        // pos indexes areaItems, and that area's id selects which curtains to load.
        int area = this.areaItems.get(pos).getId();
        areaSelect(area);

    }

    /**
     * Loads the active curtains of one area into the grid. When the area has none, the grid is
     * cleared and the method returns, and any exception is ignored.
     */
    private void areaSelect(int area){
        try {
            curtainItems = DeviceHelper.queryActiveCurtainItemsInArea(area);
            if (curtainItems == null || curtainItems.isEmpty()) {
                curtainAdapter = null;
                curtainGridView.setAdapter(null);
                return;
            }
            curtainAdapter = new CurtainAdapter(CurtainPage.this, curtainItems);
            curtainAdapter.setOnClickListener(this);
            // The first curtain starts chosen, so the buttons have a target right after loading.
            CurtainItem ci = curtainItems.get(0);
            ci.setChosen(true);
            lastChosenCurtainItem =ci;
            curtainGridView.setAdapter(curtainAdapter);
        }catch (Exception e){

        }
    }
}
