/*
 * Lists the sockets of one area in a grid and lets the user switch them on or off. The area comes
 * either from the `AREA_ID` extra or from the area page menu, which selects the first area.
 * `areaSelect` reloads the shared `socketItems` list that the adapter displays. Each gateway
 * update to `SocketState` re-reads every item's on/off state through the observer registered
 * between `onResume` and `onPause`. In scene mode the buttons send nothing; each press is recorded
 * as a `SceneCodeModel`, and the menu's save item returns the collected list as JSON to the
 * caller.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.ralnero.smarthome.adpter.SocketAdapter;
import cc.ralnero.smarthome.bean.SceneCodeModel;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.db.AreaDb;
import cc.ralnero.smarthome.db.SocketDb;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.model.SocketState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.tool.ToastHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SocketPage extends BaseActivity implements AdapterView.OnItemClickListener {


    /**
     * Area whose sockets are shown. It is -1 when no extra was passed and no area has been picked
     * yet; `updateScoketItem` uses it for state lookups.
     */
    private int areaId;
    private GridView socketGridView;
    private SocketAdapter socketAdapter;
    /**
     * Target of on/off commands; it is replaced by grid taps, by button taps and by the first-item
     * default in `areaSelect`.
     */
    private SocketItem lastChosenSocketItem;
    /**
     * The same list instance is passed to the adapter, so it is only cleared and refilled, never
     * reassigned, to keep the grid in step.
     */
    private List<SocketItem> socketItems;

    private volatile boolean needRefreshView = false;

    /**
     * Set from the `SCENE_MODEL` extra; it switches the page from live control to recording scene
     * actions.
     */
    private boolean sceneModel = false;

    private Observer socketObserver = new SocketObserver();


    /**
     * 保存场景自定义模式的集合
     */
    private List<SceneCodeModel> sceneCodeModelList = new ArrayList<>();

    @Override
    public void onCreate(Bundle b) {
        showFunctionMoreMenu = true;
        super.onCreate(b);
        setContentView(R.layout.socket_page);
        Intent intent = getIntent();
        if (intent.hasExtra("SCENE_MODEL")) {
            sceneModel = intent.getBooleanExtra("SCENE_MODEL", false);
        }
        initActionbar();
        socketGridView = (GridView) findViewById(R.id.socketGridView);
        socketGridView.setOnItemClickListener(this);
        socketGridView.setSelector(R.drawable.gridview_bg);
        socketItems = new ArrayList<SocketItem>();
        socketAdapter = new SocketAdapter(mContext, socketItems);
        socketAdapter.setOnClickListener(this);
        areaId = getIntent().getIntExtra("AREA_ID", -1);
        // Without an area extra, a toast is shown and the area menu is built, which then selects
        // the first area itself.
        if (areaId != -1) {
            areaSelect(areaId);
        } else {
            ToastHelper.showArea(mContext);
            initAreaView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // In scene mode the "more" menu item is reused as the save action that
        // `onOptionsItemSelected` handles.
        if (sceneModel) {
            menu.findItem(R.id.function_page_more).setIcon(R.drawable.ic_action_save);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns every recorded scene action as a Gson JSON array under `SCENE_BEAN` with
        // `RESULT_OK` and closes the page; all other items go to the base class.
        if (sceneModel && item.getItemId() == R.id.function_page_more) {
            Gson gson = new Gson();
            Intent intent1 = new Intent();
            intent1.putExtra("SCENE_BEAN", gson.toJson(sceneCodeModelList));
            setResult(RESULT_OK, intent1);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Builds the area menu only from areas that contain sockets, then selects index 0. With no
     * such areas it returns before `afterPagemenuSelected`, so no area is loaded.
     */
    private synchronized void initAreaView() {
        needRefreshView = true;
        areaItems = AreaDb.queryAreaItemsWhichHasSocket();
        if (areaItems == null || areaItems.isEmpty()) {
            return;
        }
        setRowAndSpan();
        initPageMenuLayout();
        afterPagemenuSelected(0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        SocketState.getInstance().addObserver(socketObserver);
        //查询插座状态
        Command.stateDevice(CliPtlDevType.SOCKET);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SocketState.getInstance().deleteObserver(socketObserver);
    }

    private void debug() {
        ArrayList<SocketItem> socketItems = new ArrayList<SocketItem>();
        socketItems.add(new SocketItem(1, "插座1", 1));
        socketItems.add(new SocketItem(2, "插座2", 2));
        SocketDb.updateSockets(socketItems);
    }

    private void initActionbar() {
        getSupportActionBar().setTitle("电器控制");
    }


    /**
     * Looks up each item's state by the current `areaId` and the item's id. Any result other than
     * `ON`, including no state at all, shows the socket as off. It is synchronized so an observer
     * update cannot run while `areaSelect` is refilling the list.
     */
    public synchronized void updateScoketItem() {
        if (socketItems == null) {
            return;
        }

        List<SocketItem> socketItems = this.socketItems;
        Iterator<SocketItem> iter = socketItems.iterator();
        while (iter.hasNext()) {
            SocketItem socketItem = iter.next();
            int socketId = socketItem.getId();
            CliPtlAction action = SocketState.getInstance().getSpecSocketState(areaId, socketId);
            if (CliPtlAction.ON.equals(action)) {
                socketItem.setTurnOn(true);
            } else {
                socketItem.setTurnOn(false);
            }
        }
        updateUi();
    }

    private void updateUi() {
        // Posted to the UI thread because this path is also reached from the observer callback,
        // and the adapter must be notified on the main thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                socketAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        if (adapter == socketGridView) {
            // Chosen marks are kept exclusive: the previous item is unmarked before the tapped one
            // is marked.
            soundAndVibrate();
            // 将点击的插座设为选中，取消上次选中的插座
            SocketItem appli = socketItems.get(position);
            if (lastChosenSocketItem != null) {
                lastChosenSocketItem.setChosen(false);
            }
            lastChosenSocketItem = appli;
            appli.setChosen(true);
            socketAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMsgServiceReady() {
        super.onMsgServiceReady();
        Command.stateDevice(CliPtlDevType.SOCKET);
    }

    @Override
    protected void refreshFunction() {
        Command.stateDevice(CliPtlDevType.SOCKET);
    }

    @Override
    protected void setFloor(String floor) {
        super.setFloor(floor);
    }


    @Override
    protected void afterPagemenuSelected(int pos) {
        areaId = areaItems.get(pos).getId();
        areaSelect(areaId);
    }

    private synchronized void areaSelect(int areaId) {
        socketItems.clear();
        // Clearing and refilling the shared list, rather than assigning a new one, keeps the
        // adapter bound to the same data.
        socketItems.addAll(DeviceHelper.queryActiveSocketItemsInArea(areaId));
        updateScoketItem();
        // 如果有设备，默认选中第一个
        List<SocketItem> socketItems = this.socketItems;
        if (socketItems != null && !socketItems.isEmpty()) {
            SocketItem socketItem = socketItems.get(0);
            socketItem.setChosen(true);
            lastChosenSocketItem = socketItem;
            // The adapter is attached only when the area has sockets; for an empty area this call
            // is skipped.
            socketGridView.setAdapter(socketAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The row position comes from the tag on the button view. The tapped socket becomes the
        // command target even when the view is neither the on nor the off button.
        int pos = (Integer) v.getTag();
        SocketItem item = socketItems.get(pos);
        lastChosenSocketItem = item;
        switch (v.getId()) {
            case R.id.onButton:
                sendStateCommand(CliPtlAction.ON);
                break;
            case R.id.offButton:
                sendStateCommand(CliPtlAction.OFF);
                break;
            default:
                break;
        }
    }

    private void sendStateCommand(CliPtlAction action) {
        // Nothing is sent or recorded until an area item is chosen through the page menu.
        if (lastChosenAreaItem == null) {
            return;
        }
        if (!sceneModel) {
            // Live control addresses the socket with its own stored area id, not the page's
            // `areaId`.
            Command.ctlDevice(CliPtlDevType.SOCKET, lastChosenSocketItem.getId(), lastChosenSocketItem.getAreaId(), action);
        } else {
            String contentValue = "";
            try {
                // If building the message throws, the scene entry is still added, with an empty
                // code string.
                contentValue = CliPtlMsg.createCtlDevice(CliPtlDevType.SOCKET, areaId, lastChosenSocketItem.getId(), action).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer sceneName = new StringBuffer();
            SceneCodeModel sceneCodeModel = new SceneCodeModel();
            sceneCodeModel.sceneCode = contentValue;
            // Packs area and socket ids into one number: area 3 and socket 2 give 3*100+2*10+0 =
            // 320. Socket ids of 10 or more overlap the area digit.
            sceneCodeModel.position =lastChosenAreaItem.getId()*100+lastChosenSocketItem.getId()*10+0;
            sceneName.append(lastChosenAreaItem.getName());
            sceneName.append("-");
            sceneName.append(lastChosenSocketItem.getName());
            // The scene name becomes "area-socket" followed by the on or off suffix. Actions other
            // than ON and OFF get no suffix.
            switch (action) {
                case ON:
                    sceneName.append("开");
                    break;
                case OFF:
                    sceneName.append("关");
                    break;
            }
            sceneCodeModel.sceneName = sceneName.toString();
            SceneCodeModel.addObj(sceneCodeModel, sceneCodeModelList);
        }

    }

    private class SocketObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (observable instanceof SocketState) {
                updateScoketItem();
            }
        }
    }

}
