/*
 * Shows the devices of one or more areas in an expandable list grouped by category, keeps their
 * on/off and brightness state current, and sends control commands for them. onCreate reads the
 * area ids from the intent and turns them into a quoted id list. It then builds the shared
 * category list and category-to-items map through the DeviceHelper queries and attaches the
 * adapter. onResume attaches observers to the state singletons, and on its first run it also
 * queues state queries spaced 500 ms apart. The observers and the brightness broadcasts write into
 * the device items and refresh the adapter. onPause detaches the observers, and the menu sends
 * refresh, unlock and close-all commands over the same items.
 */
package cc.ralnero.smarthome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import cc.ralnero.smarthome.adpter.AreaDeviceListAdapter;
import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.CPMItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.model.AirState;
import cc.ralnero.smarthome.model.AreaState;
import cc.ralnero.smarthome.model.CurtainState;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.model.LightState;
import cc.ralnero.smarthome.model.MusicState;
import cc.ralnero.smarthome.model.SocketState;
import cc.ralnero.smarthome.model.VenState;
import cc.ralnero.smarthome.model.WindowState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAir;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlLockAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusic;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusicInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusicType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlVen;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlWindow;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlWindowInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AreaDetailPage extends BaseActivity {
    private ExpandableListView areaDetailList;

    /**
     * Rebuilt on every initGrid call, and stays null until an area with at least one device has
     * been loaded; updateUi and closeAll only notify it when it is non-null.
     */
    private AreaDeviceListAdapter expListAdapter;

    /**
     * The receiver is registered in onCreate and unregistered in onDestroy, so it hears brightness
     * broadcasts for the whole life of the activity, even while paused.
     */
    private LocalBroadcastManager localBroadcastManager;
    private Receiver broadcastReceiver;

    private ActionBar mActionBar;

    // 页面传过来的区域信息,形式为空格被分隔的字符串 -- eg. "2 4 7"
    private String areaName;
    /**
     * Raw value of the AREA_IDS extra; only parseIntent reads it, to build queryAreaIds.
     */
    private String areaIds;

    // "2 4 7" -> "'2','4','7'"
    private StringBuffer queryAreaIds;

    /**
     * Set in onPrepareOptionsMenu and shown or hidden by updateAction; null until the menu has
     * been prepared, in which case updateAction does nothing.
     */
    private MenuItem unlockActionBtn;

    // 在 initAreaView() 里设置为 true，之后设备列表更新时重新加载区域视图
    private volatile boolean needRefreshView = false;

    /**
     * Categories that have at least one device, in the order initItems adds them: LIGHT,
     * DIMMABLE_LIGHT, WINDOW, CURTAIN, SOCKET, MUSIC, AIR, VEN, CPM. doThisAreaContains reads it,
     * so observer registration and every observer callback depend on it.
     */
    private List<DevCategory> category;
    /**
     * Every category in the list above has a non-empty list here, which is why the code calls
     * collection.get right after a doThisAreaContains check without a null test.
     */
    private Map<DevCategory, List<DeviceItem>> collection;

    /**
     * Created while the activity is constructed, so it is bound to the main looper; it is used
     * only to run the delayed query runnables in onResume.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Stays false until the first onResume; it selects between the full setup with queries and
     * plain observer re-registration.
     */
    boolean isFirst = false;
    private LightObserver lightObserver = new LightObserver();
    private NoDisturbObserver noDisturbObserver = new NoDisturbObserver();

    private CurtainObserver curtainObserver = new CurtainObserver();

    private SocketObserver socketObserver = new SocketObserver();

    /**
     * Incremented by AirObserver on each of its first two notifications; nothing in this class
     * resets it, so after two AirState notifications the observer returns early for the rest of
     * this instance.
     */
    int airUpdateCount = 0;
    private AirObserver airObserver = new AirObserver();

    /**
     * Same gate as airUpdateCount, applied to VenObserver.
     */
    int venUpdateCount = 0;
    private VenObserver venObserver = new VenObserver();

    /**
     * Same gate as airUpdateCount, applied to MusicObserver.
     */
    int musicUpdateCount = 0;
    private MusicObserver musicObserver = new MusicObserver();

    /**
     * Same gate as airUpdateCount, applied to WindowObserver.
     */
    int windowUpdateCount = 0;
    private WindowObserver windowObserver = new WindowObserver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_detail_page);

        // Must run before initAreaView, because initItems passes queryAreaIds to every
        // DeviceHelper query.
        parseIntent();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        final IntentFilter filter = new IntentFilter("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
        // The filter carries three actions, but Receiver only acts on ACTION_BRIGHTNESS; the other
        // two reach this page through the base class filter below.
        filter.addAction("cc.ralnero.smarthome.action.ACTION_MSG_SERVICE_READY");
        filter.addAction("cc.ralnero.smarthome.action.ACTION_BRIGHTNESS");

        broadcastReceiver = new Receiver();
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);

        initActionbar();
        initAreaView();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = super.getIntentFilter();
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
        intentFilter.addAction("cc.ralnero.smarthome.action.ACTION_BRIGHTNESS");
        return intentFilter;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);

        String action = intent.getAction();
        if ("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED".equals(action)) {
            if (needRefreshView) {
                initAreaView();
            }
            return;
        }

        if ("cc.ralnero.smarthome.action.ACTION_BRIGHTNESS".equals(action)) {
            // The extra is a map from area id to a map from device id to brightness; the unchecked
            // cast relies on the sender storing exactly that type.
            final HashMap<Integer, HashMap<Integer, Integer>> map = (HashMap<Integer, HashMap<Integer, Integer>>) intent
                    .getSerializableExtra("cc.ralnero.smarthome.EXTRA_BRIGHTNESS");
            if (map != null && collection != null) {
                updateDimmableLight(map, collection.get(DevCategory.DIMMABLE_LIGHT));
            }
        }
    }

    /**
     * Replaces category and collection with fresh objects and then rebuilds the adapter over them.
     * Observers and menu actions that run afterwards see the new lists, while the old item objects
     * are no longer updated.
     */
    private synchronized void initAreaView() {
        needRefreshView = true;
        initItems();
        initGrid();
    }

    /**
     * Leaves the list without a new adapter when the area has no devices; both checks hold
     * together, since initItems fills the list and the map in step.
     */
    private void initGrid() {
        // 手机里还一个设备都没有
        if (category == null || category.isEmpty()) {
            return;
        }

        if (collection == null || collection.isEmpty()) {
            return;
        }

        expListAdapter = new AreaDeviceListAdapter(this, category, collection);
        areaDetailList = (ExpandableListView) findViewById(R.id.areaDetailList);
        areaDetailList.setSelector(R.drawable.gridview_bg); // gridView的点击效果
        areaDetailList.setAdapter(expListAdapter);
        // Returning false keeps the default expand and collapse behaviour; the listener only adds
        // the click sound and vibration.
        areaDetailList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                soundAndVibrate();

                return false;
            }
        });
    }

    /**
     * Runs one query per device kind with the same quoted id list and adds a category only when
     * its query returns items. Lights are split by type, so a plain light A and a dimmable light B
     * give LIGHT:[A] and DIMMABLE_LIGHT:[B], each as its own group.
     */
    private void initItems() {
        category = new ArrayList<DevCategory>();
        collection = new HashMap<DevCategory, List<DeviceItem>>();

        ArrayList<LightItem> lightItems = DeviceHelper.queryLightItemsInAreas(queryAreaIds.toString());
        if (null != lightItems && !lightItems.isEmpty()) {
            ArrayList<DeviceItem> undimmableLightItems = new ArrayList<DeviceItem>();
            ArrayList<DeviceItem> dimmableLightItems = new ArrayList<DeviceItem>();
            for (LightItem light : lightItems) {
                if (light instanceof DimmableLightItem) {
                    dimmableLightItems.add(light);
                } else {
                    undimmableLightItems.add(light);
                }
            }

            if (!undimmableLightItems.isEmpty()) {
                collection.put(DevCategory.LIGHT, undimmableLightItems);
                category.add(DevCategory.LIGHT);
            }

            if (!dimmableLightItems.isEmpty()) {
                collection.put(DevCategory.DIMMABLE_LIGHT, dimmableLightItems);
                category.add(DevCategory.DIMMABLE_LIGHT);
            }
        }

        ArrayList<WindowsItem> windowsItems = DeviceHelper.queryActiveWindowsItemsInAreas(queryAreaIds.toString());
        if (null != windowsItems && !windowsItems.isEmpty()) {
            // The copy into a List<DeviceItem> is needed because the map's value type cannot hold
            // an ArrayList<WindowsItem> directly; Java generics do not allow that assignment.
            ArrayList<DeviceItem> diList = new ArrayList<DeviceItem>();
            diList.addAll(windowsItems);
            collection.put(DevCategory.WINDOW, diList);
            category.add(DevCategory.WINDOW);
        }

        ArrayList<CurtainItem> curtainItems = DeviceHelper.queryActiveCurtainItemsInAreas(queryAreaIds.toString());
        if (null != curtainItems && !curtainItems.isEmpty()) {
            ArrayList<DeviceItem> diList = new ArrayList<DeviceItem>();
            diList.addAll(curtainItems);
            collection.put(DevCategory.CURTAIN, diList);
            category.add(DevCategory.CURTAIN);
        }

        ArrayList<SocketItem> socketItems = DeviceHelper.queryActiveSocketItemsInAreas(queryAreaIds.toString());
        if (null != socketItems && !socketItems.isEmpty()) {
            ArrayList<DeviceItem> diList = new ArrayList<DeviceItem>();
            diList.addAll(socketItems);
            collection.put(DevCategory.SOCKET, diList);
            category.add(DevCategory.SOCKET);
        }

        ArrayList<MusicItem> musicItems = DeviceHelper.queryActiveMusicItemsInAreas(queryAreaIds.toString());
        if (null != musicItems && !musicItems.isEmpty()) {
            ArrayList<DeviceItem> diList = new ArrayList<DeviceItem>();
            diList.addAll(musicItems);
            collection.put(DevCategory.MUSIC, diList);
            category.add(DevCategory.MUSIC);
        }

        ArrayList<AirItem> airItems = DeviceHelper.queryActiveAirItemsInAreas(queryAreaIds.toString());
        if (null != airItems && !airItems.isEmpty()) {
            ArrayList<DeviceItem> diList = new ArrayList<DeviceItem>();
            diList.addAll(airItems);
            collection.put(DevCategory.AIR, diList);
            category.add(DevCategory.AIR);
        }

        ArrayList<VenItem> venItems = DeviceHelper.queryActiveVenItemsInAreas(queryAreaIds.toString());
        if (null != venItems && !venItems.isEmpty()) {
            ArrayList<DeviceItem> diList = new ArrayList<DeviceItem>();
            diList.addAll(venItems);
            collection.put(DevCategory.VEN, diList);
            category.add(DevCategory.VEN);
        }

        // CPM items are listed, but closeDev has no branch for them and no observer updates them.
        ArrayList<CPMItem> cpmItems = DeviceHelper.queryActiveCPMItemsInAreas(queryAreaIds.toString());
        if (null != cpmItems && !cpmItems.isEmpty()) {
            ArrayList<DeviceItem> diList = new ArrayList<DeviceItem>();
            diList.addAll(cpmItems);
            collection.put(DevCategory.CPM, diList);
            category.add(DevCategory.CPM);
        }
    }

    /**
     * Assumes the theme provides a support action bar; getSupportActionBar returns null otherwise.
     */
    private void initActionbar() {

        mActionBar = getSupportActionBar();
        mActionBar.setTitle(areaName);

    }

    /**
     * Expects the intent to carry both the AREA_NAME and AREA_IDS extras. The id string is split
     * on single spaces, so "5" gives "'5'". A double space, as in "2  4", gives an empty token and
     * the list "'2','','4'".
     */
    private void parseIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        areaName = bundle.getString("AREA_NAME");
        areaIds = bundle.getString("AREA_IDS");
        String[] aids = areaIds.split(" ");
        queryAreaIds = new StringBuffer();
        for (int i = 0, len = aids.length; i < len; i++) {
            queryAreaIds.append("'");
            queryAreaIds.append(aids[i]);
            queryAreaIds.append("'");
            // The comma goes only between ids, never after the last one.
            if (i < len - 1)
                queryAreaIds.append(",");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observer registration and the state queries run on the first resume of this
        // instance. Later resumes skip this block and only add back the observers.
        if (!isFirst) {

            isFirst = true;

            // Carried across all the categories below, so the queued queries never share a slot
            // except for the socket query, which reuses the current value.
            long deley = 0;

            if (doThisAreaContains(DevCategory.LIGHT) || doThisAreaContains(DevCategory.DIMMABLE_LIGHT)) {

                AreaState.getInstance().addObserver(noDisturbObserver);
                LightState.getInstance().addObserver(lightObserver);

                // The light and no-disturb queries go out at once, not through the delay.
                Command.stateDevice(CliPtlDevType.LIGHT);
                Command.stateNoDisturb();

                if (collection != null) {
                    List<DeviceItem> diList = collection
                            .get(DevCategory.DIMMABLE_LIGHT);
                    if (diList != null && diList.size() > 0) {
                        for (final DeviceItem deviceItem : diList) {
                            deley = deley + 500;

                            if (deviceItem instanceof DimmableLightItem) {
                                final DimmableLightItem dimmableLightItem = (DimmableLightItem) deviceItem;
                                // Uses the inherited handler, not mHandler, so these brightness
                                // runnables run on whatever looper that handler belongs to.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Command.stateBrightness(
                                                dimmableLightItem.getAreaId(),
                                                dimmableLightItem.getId());
                                    }
                                }, deley);
                            }
                        }
                    }
                }

            }

            if (doThisAreaContains(DevCategory.CURTAIN)) {
                CurtainState.getInstance().addObserver(curtainObserver);
                // The curtain query is sent at once and takes no slot in the delay.
                Command.stateDevice(CliPtlDevType.CURTAIN);
            }

            if (doThisAreaContains(DevCategory.SOCKET)) {
                SocketState.getInstance().addObserver(socketObserver);
                // Waits for the delay reached so far, which is the last dimmable brightness slot,
                // or 0 ms when the area has no dimmable lights.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Command.stateDevice(CliPtlDevType.SOCKET);
                    }
                }, deley);
            }

            if (doThisAreaContains(DevCategory.AIR)) {
                AirState.getInstance().addObserver(airObserver);
                // The list cannot be null here, because doThisAreaContains returned true and
                // initItems only adds a category together with a non-empty list.
                List<DeviceItem> diList = collection.get(DevCategory.AIR);
                for (final DeviceItem deviceItem : diList) {
                    deley = deley + 500;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The query is addressed by area id only, so two air units in the same
                            // area send the same query twice, 500 ms apart.
                            Command.stateDevice4Air(CliPtlDevType.AIR,
                                    deviceItem.getAreaId(),
                                    CliPtlAir.newInstance(11, 1));
                        }
                    }, deley);
                }
            }

            if (doThisAreaContains(DevCategory.VEN)) {
                VenState.getInstance().addObserver(venObserver);
                List<DeviceItem> diList = collection.get(DevCategory.VEN);
                for (final DeviceItem deviceItem : diList) {
                    deley = deley + 500;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Command.stateDevice4Ven(CliPtlDevType.VEN,
                                    deviceItem.getAreaId(), CliPtlVen.Ven_State);
                        }
                    }, deley);
                }
            }

            if (doThisAreaContains(DevCategory.MUSIC)) {
                MusicState.getInstance().addObserver(musicObserver);
                List<DeviceItem> diList = collection.get(DevCategory.MUSIC);
                for (final DeviceItem deviceItem : diList) {
                    deley = deley + 500;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Command.stateDevice4Music(CliPtlDevType.MUSIC,
                                    deviceItem.getAreaId(),
                                    CliPtlMusicInfo.newInstance(false,
                                            CliPtlMusicType.Music_Type_Two,
                                            CliPtlMusic.Music_Two_get_music_on,
                                            1));
                        }
                    }, deley);
                }
            }

            if (doThisAreaContains(DevCategory.WINDOW)) {
                WindowState.getInstance().addObserver(windowObserver);
                List<DeviceItem> diList = collection.get(DevCategory.WINDOW);
                for (final DeviceItem deviceItem : diList) {
                    deley = deley + 500;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Unlike the air, ventilator and music queries, the window query also
                            // carries the device id inside the window info.
                            Command.stateDevice4Windows(CliPtlDevType.WINDOW,
                                    deviceItem.getAreaId(),
                                    CliPtlWindowInfo.newInstance(
                                            CliPtlWindow.Cur_State,
                                            deviceItem.getId()));
                        }
                    }, deley);
                }
            }

        } else {
            // On later resumes only the observers are attached again. No queries are sent, so the
            // items show the last state seen plus whatever changes arrive from now on.
            if (doThisAreaContains(DevCategory.LIGHT) || doThisAreaContains(DevCategory.DIMMABLE_LIGHT)) {
                AreaState.getInstance().addObserver(noDisturbObserver);
                LightState.getInstance().addObserver(lightObserver);
            }
            if (doThisAreaContains(DevCategory.CURTAIN)) {
                CurtainState.getInstance().addObserver(curtainObserver);
            }
            if (doThisAreaContains(DevCategory.SOCKET)) {
                SocketState.getInstance().addObserver(socketObserver);
            }
            if (doThisAreaContains(DevCategory.AIR)) {
                AirState.getInstance().addObserver(airObserver);
            }
            if (doThisAreaContains(DevCategory.VEN)) {
                VenState.getInstance().addObserver(venObserver);
            }
            if (doThisAreaContains(DevCategory.MUSIC)) {
                MusicState.getInstance().addObserver(musicObserver);
            }
            if (doThisAreaContains(DevCategory.WINDOW)) {
                WindowState.getInstance().addObserver(windowObserver);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (doThisAreaContains(DevCategory.LIGHT) || doThisAreaContains(DevCategory.DIMMABLE_LIGHT)) {
            AreaState.getInstance().deleteObserver(noDisturbObserver);
            LightState.getInstance().deleteObserver(lightObserver);
        }

        if (doThisAreaContains(DevCategory.CURTAIN)) {
            CurtainState.getInstance().deleteObserver(curtainObserver);
        }

        if (doThisAreaContains(DevCategory.SOCKET)) {
            SocketState.getInstance().deleteObserver(socketObserver);
        }

        if (doThisAreaContains(DevCategory.AIR)) {
            AirState.getInstance().deleteObserver(airObserver);
        }

        if (doThisAreaContains(DevCategory.VEN)) {
            VenState.getInstance().deleteObserver(venObserver);
        }

        if (doThisAreaContains(DevCategory.MUSIC)) {
            MusicState.getInstance().deleteObserver(musicObserver);
        }

        if (doThisAreaContains(DevCategory.WINDOW)) {
            WindowState.getInstance().deleteObserver(windowObserver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the manager would keep the receiver and
        // this activity alive after it is destroyed.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);

    }

    /**
     * Returns false before initItems has run, which makes the lifecycle and observer code skip all
     * categories in that window.
     */
    private boolean doThisAreaContains(DevCategory devCategory) {
        if (category == null) {
            return false;
        }
        return category.contains(devCategory);
    }

    /**
     * The map goes from area id to device id to brightness. A light missing from its area's inner
     * map keeps its brightness, and a light whose area is missing from the outer map is skipped.
     * Any other exception ends the update and is logged.
     */
    private void updateBrightnessDialog(
            HashMap<Integer, HashMap<Integer, Integer>> map) {

        // Logs at error level every time a brightness map arrives, even when the update goes
        // through normally.
        Log.e("TTT", "更新了调光灯状态");

        if (map == null) {
            return;
        }

        try {
            // The cast-free lookup relies on initItems only putting DimmableLightItem objects in
            // this list; the instanceof check below still guards each item.
            List<DeviceItem> dimmableLightItems = collection
                    .get(DevCategory.DIMMABLE_LIGHT);
            if (dimmableLightItems == null) {
                return;
            }
            for (DeviceItem deviceItem : dimmableLightItems) {
                if (deviceItem instanceof DimmableLightItem) {
                    DimmableLightItem dimmableLightItem = (DimmableLightItem) deviceItem;
                    // The int area id is boxed to an Integer key, which matches the map's key
                    // type.
                    HashMap<Integer, Integer> areaMap = map.get(deviceItem.getAreaId());
                    if (areaMap == null) {
                        continue;
                    }
                    Integer brightness = areaMap.get(
                            dimmableLightItem.getId());
                    if (brightness != null) {
                        dimmableLightItem.setBrightness(brightness);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("TTT", "updateBrightnessDialog failed", e);
        }
    }

    /**
     * Posts to the UI thread because it is reached from observer callbacks; when several calls are
     * queued, the last one decides whether the button is visible.
     */
    private void updateAction(final boolean noDistrub) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (unlockActionBtn != null) {

                    unlockActionBtn.setVisible(noDistrub);
                }
            }
        });
    }

    /**
     * Observers may be notified off the main thread, so the adapter refresh is posted to the UI
     * thread rather than run in place.
     */
    private void updateUi() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (expListAdapter != null) {
                    expListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shared by onMsgServiceReady and the refresh menu item; it asks only for light and no-disturb
     * state, not for the other device kinds.
     */
    private void sendStateCommand() {
        // 查询区域内灯光的状态
        Command.stateDevice(CliPtlDevType.LIGHT);
        // 查询区域的免打扰状态
        Command.stateNoDisturb();
    }

    @Override
    protected void onMsgServiceReady() {
        super.onMsgServiceReady();

        if (doThisAreaContains(DevCategory.LIGHT) || doThisAreaContains(DevCategory.DIMMABLE_LIGHT)) {
            sendStateCommand();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.area_detail_page_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            soundAndVibrate();
            sendStateCommand();

        } else if (item.getItemId() == R.id.unlock) {
            soundAndVibrate();
            // Sends one unlock per plain light, addressed by that light's area id, so several
            // lights in one area send the same unlock more than once.
            List<DeviceItem> diList = collection.get(DevCategory.LIGHT);
            for (DeviceItem deviceItem : diList) {
                Command.ctlNoDisturb(deviceItem.getAreaId(), CliPtlLockAction.UNLOCK);
            }

        } else if (item.getItemId() == R.id.close_all) {
            soundAndVibrate();
            closeAll();
        }

        return super.onOptionsItemSelected(item);
    }

    // 关闭该区域内的所有设备
    public void closeAll() {
        for (int i = 0, len = category.size(); i < len; i++) {
            DevCategory devCategory = category.get(i);
            List<DeviceItem> deviceItemList = collection.get(devCategory);
            for (int j = 0, jlen = deviceItemList.size(); j < jlen; j++) {
                DeviceItem dev = deviceItemList.get(j);
                closeDev(devCategory, dev);
            }
        }
        if (expListAdapter != null) {
            expListAdapter.notifyDataSetChanged();
        }
    }

    // 关闭某一个设备
    public void closeDev(DevCategory devCategory, DeviceItem dev) {
        int id = dev.getId();
        int areaId = dev.getAreaId();
        if (devCategory == DevCategory.LIGHT || devCategory ==  DevCategory.DIMMABLE_LIGHT) {
            LightItem lightItem = (LightItem) dev;
            lightItem.setTurnOn(false);
            CliPtlAction action = CliPtlAction.OFF;
            // Dimmable lights are switched off with the plain light device type as well.
            Command.ctlDevice(CliPtlDevType.LIGHT, id, areaId, action);
        }
        if (devCategory == DevCategory.CURTAIN) {
            CurtainItem curtain = (CurtainItem) dev;
            Command.ctlDevice(CliPtlDevType.CURTAIN, id, areaId,
                    CliPtlAction.OFF);
            curtain.setState(CliPtlAction.OFF);
        }
        if (devCategory == DevCategory.SOCKET) {
            SocketItem socketItem = (SocketItem) dev;
            socketItem.setTurnOn(false);
            CliPtlAction action = CliPtlAction.OFF;
            Command.ctlDevice(CliPtlDevType.SOCKET, id, areaId, action);
        }
        if (devCategory == DevCategory.AIR) {
            AirItem airItem = (AirItem) dev;
            airItem.setTurnOn(false);
            CliPtlAir action = CliPtlAir.newInstance(1, 2);
            // Air, ventilator, window and music items are addressed by area id in these calls;
            // only the window call also passes the device id, inside the window info.
            Command.stateDevice4Air(CliPtlDevType.AIR, areaId, action);
        }
        if (devCategory == DevCategory.VEN) {
            VenItem venItem = (VenItem) dev;
            venItem.setTurnOn(false);
            CliPtlVen action = CliPtlVen.Ven_OFF;
            Command.stateDevice4Ven(CliPtlDevType.VEN, areaId, action);
        }
        if (devCategory == DevCategory.WINDOW) {
            WindowsItem windowsItem = (WindowsItem) dev;
            windowsItem.setTurnOn(false);
            CliPtlWindow select = CliPtlWindow.Cur_OFF;
            CliPtlWindowInfo action = CliPtlWindowInfo.newInstance(select, id);
            Command.stateDevice4Windows(CliPtlDevType.WINDOW, areaId, action);
        }
        if (devCategory == DevCategory.MUSIC) {
            MusicItem musicItem = (MusicItem) dev;
            musicItem.setTurnOn(false);
            CliPtlMusic seleted = CliPtlMusic.Music_One_OFF;
            CliPtlMusicInfo action = CliPtlMusicInfo.newInstance(true, CliPtlMusicType.Music_Type_One, seleted, 1);
            Command.stateDevice4Music(CliPtlDevType.MUSIC, areaId, action);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        unlockActionBtn = menu.getItem(1);
        if (unlockActionBtn != null) {
            unlockActionBtn.setVisible(false);
            return true;
        } else {
            return super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * For each plain light, reads the no-disturb state of that light's area, stores it on the
     * LIGHT category object and queues a button update. The last light wins: with lights in area 2
     * (on) and area 4 (off), the button ends up hidden. Dimmable-only areas pass the first check
     * but find no LIGHT list and only refresh the adapter.
     */
    private void updateNoDisturb() {

        if (doThisAreaContains(DevCategory.LIGHT) || doThisAreaContains(DevCategory.DIMMABLE_LIGHT)) {
            List<DeviceItem> diList = collection.get(DevCategory.LIGHT);
            if (diList != null) {

                for (DeviceItem deviceItem : diList) {
                    boolean noDistrub = AreaState.getInstance().getSpecAreaNoDisturbState(deviceItem.getAreaId());

                    // The index is the same on every pass, because the category list does not
                    // change inside this loop.
                    int i = category.indexOf(DevCategory.LIGHT);
                    if (i >= 0)
                        category.get(i).setNoDisturb(noDistrub);

                    updateAction(noDistrub);
                }
            }

            updateUi();
        }
    }

    // 发送调光灯的状态查询指令
    private void sendStateBrightness(final List<DeviceItem> diList) {

        if (diList == null) {
            return;
        }

        long delay = 0;
        for (final DeviceItem deviceItem : diList) {

            if (deviceItem instanceof DimmableLightItem) {
                final DimmableLightItem dimmableLightItem = (DimmableLightItem) deviceItem;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Command.stateBrightness(dimmableLightItem.getAreaId(),
                                dimmableLightItem.getId());
                    }
                }, delay);
            }

            delay = delay + 500;
        }

    }

    // 更新调光灯的状态
    private void updateDimmableLight(HashMap<Integer, HashMap<Integer, Integer>> brightness,
            List<DeviceItem> deviceItems) {
        if (brightness == null || deviceItems == null) {
            return;
        }

        for (DeviceItem item : deviceItems) {
            if (item instanceof DimmableLightItem) {
                DimmableLightItem dimmableLightItem = (DimmableLightItem) item;
                int areaId = dimmableLightItem.getAreaId();
                int id = dimmableLightItem.getId();
                if (brightness.get(areaId) != null) {
                    Integer tmpBrightness = brightness.get(areaId).get(id);
                    if (tmpBrightness != null) {
                        dimmableLightItem.setCurrentBrightness(tmpBrightness);
                    }
                }
            }
        }
        updateUi();
        return;
    }

    /**
     * Recomputes every plain and dimmable light from LightState on each notification; any state
     * other than ON, including a missing one, marks the light off.
     */
    private class LightObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (!(observable instanceof LightState)) {
                return;
            }

            if (!doThisAreaContains(DevCategory.LIGHT) && !doThisAreaContains(DevCategory.DIMMABLE_LIGHT)) {
                return;
            }

            List<DeviceItem> diList = collection.get(DevCategory.LIGHT);
            if (diList != null) {
                for (DeviceItem dev : diList) {
                    if (dev instanceof LightItem) {
                        CliPtlAction action = LightState.getInstance()
                                .getSpecLightState(dev.getAreaId(), dev.getId());
                        ((LightItem) dev)
                                .setTurnOn(action == CliPtlAction.ON);
                    }
                }

                updateUi();
            }

            diList = collection.get(DevCategory.DIMMABLE_LIGHT);
            if (diList != null) {
                for (DeviceItem dev : diList) {
                    if (dev instanceof LightItem) {
                        CliPtlAction action = LightState.getInstance().getSpecLightState(dev.getAreaId(), dev.getId());
                        ((LightItem) dev).setTurnOn(action == CliPtlAction.ON);
                    }
                }

                updateUi();
            }
        }
    }

    /**
     * Moves to the UI thread before updateNoDisturb, which reads the category list and queues
     * button updates.
     */
    private class NoDisturbObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (!(observable instanceof AreaState)) {
                return;
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateNoDisturb();
                }
            });
        }
    }

    /**
     * Copies each curtain's state from CurtainState as is, so the item holds whatever value the
     * lookup returns for that area and id, null included.
     */
    private class CurtainObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (!(observable instanceof CurtainState)) {
                return;
            }
            if (!doThisAreaContains(DevCategory.CURTAIN)) {
                return;
            }

            List<DeviceItem> diList = collection.get(DevCategory.CURTAIN);
            for (DeviceItem devItem : diList) {
                CliPtlAction state = CurtainState.getInstance().getSpecCurtainState(
                        devItem.getAreaId(), devItem.getId());

                ((CurtainItem) devItem).setState(state);
            }

            updateUi();
        }
    }

    private class SocketObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (!(observable instanceof SocketState)) {
                return;
            }
            if (!doThisAreaContains(DevCategory.SOCKET)) {
                return;
            }

            List<DeviceItem> diList = collection.get(DevCategory.SOCKET);
            for (DeviceItem devItem : diList) {
                CliPtlAction state = SocketState.getInstance().getSpecSocketState(
                        devItem.getAreaId(), devItem.getId());

                ((SocketItem) devItem).setTurnOn(state == CliPtlAction.ON);
            }

            updateUi();
        }
    }

    /**
     * The counter is checked and raised before the category check, so notifications that arrive
     * while the page has no air units still use up the two allowed updates.
     */
    private class AirObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (!(observable instanceof AirState)) {
                return;
            }
            if (airUpdateCount < 2) {
                airUpdateCount += 1;
            } else {
                return;
            }

            if (!doThisAreaContains(DevCategory.AIR)) {
                return;
            }

            List<DeviceItem> diList = collection.get(DevCategory.AIR);
            for (DeviceItem devItem : diList) {
                // AirState is read through a lookup named getSpecSocketState; each unit is marked
                // on only when that lookup returns ON.
                CliPtlAction state = AirState.getInstance().getSpecSocketState(
                        devItem.getAreaId(), devItem.getId());

                ((AirItem) devItem).setTurnOn(state == CliPtlAction.ON);
            }

            updateUi();
        }
    }

    /**
     * Gated like AirObserver: only the first two VenState notifications update the ventilator
     * items.
     */
    private class VenObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (!(observable instanceof VenState)) {
                return;
            }
            if (venUpdateCount < 2) {
                venUpdateCount += 1;
            } else {
                return;
            }

            if (!doThisAreaContains(DevCategory.VEN)) {
                return;
            }

            List<DeviceItem> diList = collection.get(DevCategory.VEN);
            for (DeviceItem devItem : diList) {
                CliPtlAction state = VenState.getInstance().getSpecSocketState(
                        devItem.getAreaId(), devItem.getId());

                ((VenItem) devItem).setTurnOn(state == CliPtlAction.ON);
            }

            updateUi();
        }
    }

    /**
     * Gated like AirObserver: only the first two MusicState notifications update the music items.
     */
    private class MusicObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (!(observable instanceof MusicState)) {
                return;
            }
            if (musicUpdateCount < 2) {
                musicUpdateCount += 1;
            } else {
                return;
            }
            if (!doThisAreaContains(DevCategory.MUSIC)) {
                return;
            }

            List<DeviceItem> diList = collection.get(DevCategory.MUSIC);
            for (DeviceItem devItem : diList) {
                CliPtlAction state = MusicState.getInstance().getSpecSocketState(
                        devItem.getAreaId(), devItem.getId());

                ((MusicItem) devItem).setTurnOn(state == CliPtlAction.ON);
            }

            updateUi();
        }
    }

    /**
     * WindowState holds one array describing a single window, so each notification updates at most
     * the item whose id matches element 0 and whose area matches element 2. For example, {3, 60,
     * 2, 1} sets the window with id 3 in area 2 to progress 60 and state ON. A state code outside
     * 1 to 3 sets the progress but leaves the state unchanged.
     */
    private class WindowObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (!(observable instanceof WindowState)) {
                return;
            }
            if (windowUpdateCount < 2) {
                windowUpdateCount += 1;
            } else {
                return;
            }
            if (!doThisAreaContains(DevCategory.WINDOW)) {
                return;
            }

            List<DeviceItem> diList = collection.get(DevCategory.WINDOW);
            for (DeviceItem devItem : diList) {
                int[] windowState = WindowState.getInstance().getWindowState();

                // Skips arrays shorter than four entries, because elements 0 through 3 are read
                // below.
                if (windowState == null || windowState.length < 4) {
                    continue;
                }

                int modelId = windowState[0];
                int getRoomID = windowState[2]; // 房间
                if (modelId == devItem.getId() && getRoomID == devItem.getAreaId()) {
                    int model_progress = windowState[1]; // 进度
                    int model_state = windowState[3]; // 状态 1.open,2.off,3.stop
                    int model_id = windowState[0];

                    WindowsItem windowsItem = (WindowsItem) devItem;
                    windowsItem.setBrightness(model_progress);
                    switch (model_state) {
                        case 1:
                            windowsItem.setState(CliPtlAction.ON);
                            break;
                        case 2:
                            windowsItem.setState(CliPtlAction.OFF);
                            break;
                        case 3:
                            windowsItem.setState(CliPtlAction.STOP);
                            break;
                    }
                    updateUi();
                }
            }

            updateUi();
        }
    }

    /**
     * Registered with the local broadcast manager in onCreate; it writes brightness through
     * updateBrightnessDialog, which uses setBrightness and does not refresh the adapter itself.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cc.ralnero.smarthome.action.ACTION_BRIGHTNESS".equals(action)) {

                final HashMap<Integer, HashMap<Integer, Integer>> map = (HashMap<Integer, HashMap<Integer, Integer>>) intent
                        .getSerializableExtra("cc.ralnero.smarthome.EXTRA_BRIGHTNESS");
                if (map != null) {
                    updateBrightnessDialog(map);
                }
            }
        }
    }
}
