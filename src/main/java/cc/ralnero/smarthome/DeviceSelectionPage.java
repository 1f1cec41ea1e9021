/*
 * Lists the active devices, grouped by category, so the user can tick some and return them to the
 * caller as a result. onCreate fills two parallel structures: category, which fixes the group
 * order, and collection, which maps each category to its devices. It then drops the devices that
 * the launching intent passed under BUNDLE_KEY_DEV_LIST and binds what is left to an expandable
 * list. Child clicks flip each device's chosen flag. The save menu item gathers the chosen devices
 * into a new map and finishes the activity with it as the result.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import cc.ralnero.smarthome.adpter.DeviceSelectionListAdapter;
import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.CurtainItem;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.MusicItem;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.bean.VenItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.tool.LogHelper;
import cc.ralnero.smarthome.tool.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceSelectionPage extends BaseActivity implements
        ExpandableListView.OnChildClickListener {
    private final String TAG = DeviceSelectionPage.class.getSimpleName();
    /**
     * The same key is read for the devices to exclude on entry and written for the chosen devices
     * on exit; both values are a map of category to device list.
     */
    public static final String BUNDLE_KEY_DEV_LIST = "BUNDLE_KEY_DEV_LIST";
    public static final String BUNDLE_KEY_DEV_SCENE_NAME = "BUNDLE_KEY_DEV_SCENE_NAME";

    private ActionBar mActionBar;
    /**
     * Group positions in the list index this list, so it must hold exactly the keys of collection,
     * in display order.
     */
    private List<DevCategory> category;
    private Map<DevCategory, List<DeviceItem>> collection;
    private DeviceSelectionListAdapter expListAdapter;
    private ExpandableListView devList;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.i(TAG, "onCreate");
        // Order matters: initItems must build the maps before parseIntent removes from them, and
        // initList must run last so the adapter sees the final groups.
        setContentView(R.layout.device_selection_page);
        initActionbar();
        initItems();
        parseIntent();
        initList();
    }

    private void initList() {
        // With no devices left, no adapter or listeners are set, devList stays null and the page
        // shows an empty list.
        if ((category != null) && !category.isEmpty())
            if ((collection != null) && !collection.isEmpty()) {
                expListAdapter = new DeviceSelectionListAdapter(this, category, collection);
                devList = (ExpandableListView) findViewById(R.id.deviceList);
                devList.setSelector(R.drawable.gridview_bg);
                devList.setAdapter(expListAdapter);
                devList.setOnChildClickListener(this);
                devList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView expandableListView,
                                                View view, int groupPosition, long id) {
                        // Returning false leaves the click unhandled, so the list still expands or
                        // collapses the group after the feedback.
                        soundAndVibrate();
                        return false;
                    }
                });
            }
    }

    private void initItems() {
        // Groups are added below in a fixed sequence (lights, dimmable lights, window, curtain,
        // socket, music, air, ven), and a category is added only when it has at least one device,
        // so no group is ever empty.
        category = new ArrayList<DevCategory>();
        collection = new HashMap<DevCategory, List<DeviceItem>>();

        ArrayList<LightItem> lightItems = DeviceHelper.queryActiveLightItems();
        if ((lightItems != null) && !lightItems.isEmpty()) {
            ArrayList<DeviceItem> undimmableLightItems = new ArrayList<>();
            ArrayList<DeviceItem> dimmableLightItems = new ArrayList<>();
            Iterator<LightItem> iter = lightItems.iterator();
            while (iter.hasNext()) {
                LightItem light = iter.next();
                // Lights are split by runtime type: a DimmableLightItem goes to DIMMABLE_LIGHT and
                // any other LightItem goes to LIGHT, so one query can yield two groups.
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

        ArrayList<WindowsItem> windowItems = DeviceHelper.queryActiveWindowsItemItems();
        if ((windowItems != null) && !windowItems.isEmpty()) {
            // The typed query result is copied into a List<DeviceItem> because a list of a subtype
            // cannot be stored as a map value of that type; the same pattern repeats for each
            // category below.
            ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
            deviceItems.addAll(windowItems);
            collection.put(DevCategory.WINDOW, deviceItems);
            category.add(DevCategory.WINDOW);
        }

        ArrayList<CurtainItem> curtainItems = DeviceHelper.queryActiveCurtainItems();
        if ((curtainItems != null) && !curtainItems.isEmpty()) {
            ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
            deviceItems.addAll(curtainItems);
            collection.put(DevCategory.CURTAIN, deviceItems);
            category.add(DevCategory.CURTAIN);
        }

        ArrayList<SocketItem> socketItems = DeviceHelper.queryActiveSocketItems();
        if ((socketItems != null) && !socketItems.isEmpty()) {
            ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
            deviceItems.addAll(socketItems);
            collection.put(DevCategory.SOCKET, deviceItems);
            category.add(DevCategory.SOCKET);
        }

        ArrayList<MusicItem> musicItems = DeviceHelper.queryActiveMusicItems();
        if ((musicItems != null) && !musicItems.isEmpty()) {
            ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
            deviceItems.addAll(musicItems);
            collection.put(DevCategory.MUSIC, deviceItems);
            category.add(DevCategory.MUSIC);
        }

        ArrayList<AirItem> airItems = DeviceHelper.queryActiveAirItems();
        if ((airItems != null) && !airItems.isEmpty()) {
            ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
            deviceItems.addAll(airItems);
            collection.put(DevCategory.AIR, deviceItems);
            category.add(DevCategory.AIR);
        }

        ArrayList<VenItem> venItems = DeviceHelper.queryActiveVenItems();
        if ((venItems != null) && !venItems.isEmpty()) {
            ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
            deviceItems.addAll(venItems);
            collection.put(DevCategory.VEN, deviceItems);
            category.add(DevCategory.VEN);
        }
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("设备列表");
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;

        // Bundle.get returns Object, so the cast is unchecked; a value of another type under this
        // key throws ClassCastException here.
        @SuppressWarnings("unchecked")
        HashMap<DevCategory, List<DeviceItem>> toRemove =
                (HashMap<DevCategory, List<DeviceItem>>) bundle
                .get(BUNDLE_KEY_DEV_LIST);
        if (toRemove == null)
            return;

        Iterator<Map.Entry<DevCategory, List<DeviceItem>>> mapIter = toRemove
                .entrySet().iterator();
        while (mapIter.hasNext()) {
            Map.Entry<DevCategory, List<DeviceItem>> entry = mapIter.next();
            DevCategory rDevCate = entry.getKey();
            List<DeviceItem> rDevList = entry.getValue();

            List<DeviceItem> destList = collection.get(rDevCate);
            // Categories that this page does not show are ignored.
            if (destList == null)
                continue;

            // removeAll matches by DeviceItem.equals, so what counts as the same device depends on
            // that method.
            destList.removeAll(rDevList);
            // Example: if LIGHT holds [A, B] and the intent excludes [A, B], LIGHT is dropped from
            // both collection and category, and every later group shifts up by one position.
            if (destList.isEmpty()) {
                collection.remove(rDevCate);
                category.remove(rDevCate);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_selection_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item falls through to the superclass unchanged.
        if (R.id.save == item.getItemId()) {
            soundAndVibrate();

            HashMap<DevCategory, List<DeviceItem>> ckCollection =
                    new HashMap<DevCategory, List<DeviceItem>>();
            Iterator<Map.Entry<DevCategory, List<DeviceItem>>> mapIter = collection
                    .entrySet().iterator();
            while (mapIter.hasNext()) {
                Map.Entry<DevCategory, List<DeviceItem>> entry = mapIter.next();
                DevCategory devCate = entry.getKey();
                List<DeviceItem> devList = entry.getValue();

                // Only devices whose chosen flag was set by onChildClick are kept, and a category
                // with none chosen is left out, so the result map never holds an empty list.
                List<DeviceItem> ckDevList = new ArrayList<DeviceItem>();
                Iterator<DeviceItem> devIter = devList.iterator();
                while (devIter.hasNext()) {
                    DeviceItem dev = devIter.next();
                    if (dev.isChosen())
                        ckDevList.add(dev);
                }
                if (!ckDevList.isEmpty())
                    ckCollection.put(devCate, ckDevList);
            }

            // When nothing is chosen, a toast is shown and the page stays open with no result set.
            if (ckCollection.isEmpty()) {
                ToastHelper.show(this, "未选中任何设备");
                return super.onOptionsItemSelected(item);
            }

            Intent i = new Intent();
            Bundle b = new Bundle();
            // The map is stored as a Serializable under the same key the caller uses for
            // exclusions, then the activity finishes with RESULT_OK.
            b.putSerializable(BUNDLE_KEY_DEV_LIST, ckCollection);
            i.putExtras(b);
            setResult(RESULT_OK, i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        // false if this activity needs not to show network status bar
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {

        soundAndVibrate();

        // This assumes groupPosition follows the order of category, the list handed to the
        // adapter, and childPosition the order of that category's device list.
        DevCategory c = category.get(groupPosition);
        DeviceItem item = collection.get(c).get(childPosition);
        // The selection lives on the DeviceItem itself, so it is the state that
        // onOptionsItemSelected later reads.
        boolean isChosen = !item.isChosen();
        item.setChosen(isChosen);

        // The row's checkbox is updated directly so it reflects the toggle without a reload, and
        // returning true marks the click as handled.
        CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
        cb.setChecked(isChosen);

        return true;
    }
}
