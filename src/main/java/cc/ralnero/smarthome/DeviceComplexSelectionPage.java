/*
 * Shows the user's active devices as an expandable list grouped by category, lets the user tick
 * devices, and returns the ticked ones to the calling activity. The groups are built from the
 * active device queries, and then any devices passed in through the starting intent are removed.
 * The field category fixes the group order, and collection holds each group's devices. Both fields
 * are shared by the adapter, the child-click handler and the save action, so all of them must stay
 * in step. Tapping a child toggles the device's chosen flag, and Save sends the chosen devices
 * back as a category-to-list map.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import cc.ralnero.smarthome.adpter.DeviceComplexSelectionListAdapter;
import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.DimmableLightItem;
import cc.ralnero.smarthome.bean.LightItem;
import cc.ralnero.smarthome.bean.MusicItem;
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

public class DeviceComplexSelectionPage extends BaseActivity implements ExpandableListView.OnChildClickListener {

    /**
     * The same key is read for the incoming exclusion map and written for the outgoing result, so
     * both use one map shape.
     */
    public static final String BUNDLE_KEY_DEV_LIST = "BUNDLE_KEY_DEV_LIST";
    public static final String BUNDLE_KEY_DEV_SCENE_NAME = "BUNDLE_KEY_DEV_SCENE_NAME";

    private final String TAG = DeviceComplexSelectionPage.class.getSimpleName();

    private ActionBar mActionBar;

    private ExpandableListView devList;
    private DeviceComplexSelectionListAdapter expListAdapter;

    /**
     * Each key in collection is also in category, and each of its lists is non-empty. Only
     * non-empty groups are ever added, and emptied groups are removed from both structures.
     */
    private Map<DevCategory, List<DeviceItem>> collection;
    /**
     * The index in this list is the group position used by the adapter and by onChildClick.
     */
    private List<DevCategory> category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogHelper.i(TAG, "onCreate");

        setContentView(R.layout.device_complex_selection_page);

        initActionbar();

        // The order matters: parseIntent can only remove devices after initItems has filled the
        // two structures. initList then builds the adapter from the filtered data.
        initItems();

        parseIntent();

        initList();
    }

    private void initList() {

        // If nothing is left, no adapter or listeners are set, and devList stays null.
        if (category == null || category.isEmpty()) {
            return;
        }

        if (collection == null || collection.isEmpty()) {
            return;
        }

        expListAdapter = new DeviceComplexSelectionListAdapter(this, category, collection);

        devList = (ExpandableListView) findViewById(R.id.deviceList);
        devList.setSelector(R.drawable.gridview_bg);
        devList.setAdapter(expListAdapter);

        devList.setOnChildClickListener(this);

        devList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning false keeps the list's default expand and collapse behaviour.
                soundAndVibrate();
                return false;
            }
        });
    }

    private void initItems() {
        category = new ArrayList<DevCategory>();
        collection = new HashMap<DevCategory, List<DeviceItem>>();

        /**
         * 设备类型列表
         * */
        ArrayList<LightItem> lightItems = DeviceHelper.queryActiveLightItems();

        // Lights are split by runtime type. For example, three lights with one DimmableLightItem
        // give a LIGHT group of 2 followed by a DIMMABLE_LIGHT group of 1.
        if (lightItems != null && !lightItems.isEmpty()) {
            ArrayList<DeviceItem> undimmableLightItems = new ArrayList<DeviceItem>();
            ArrayList<DeviceItem> dimmableLightItems = new ArrayList<DeviceItem>();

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
                category.add(DevCategory.LIGHT);
            }

            if (!dimmableLightItems.isEmpty()) {
                collection.put(DevCategory.DIMMABLE_LIGHT, dimmableLightItems);
                category.add(DevCategory.DIMMABLE_LIGHT);
            }
        }

        // Each remaining type is copied into a new List<DeviceItem>, because Java generics do not
        // let a list of a subtype be stored as List<DeviceItem>. The group is added only when the
        // query returns items.
        ArrayList<VenItem> venItems = DeviceHelper.queryActiveVenItems();

        if (venItems != null && !venItems.isEmpty()) {
            ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
            deviceItems.addAll(venItems);
            collection.put(DevCategory.VEN, deviceItems);
            category.add(DevCategory.VEN);
        }

        ArrayList<AirItem> airItems = DeviceHelper.queryActiveAirItems();

        if (airItems != null && !airItems.isEmpty()) {
            ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
            deviceItems.addAll(airItems);
            collection.put(DevCategory.AIR, deviceItems);
            category.add(DevCategory.AIR);
        }

        ArrayList<WindowsItem> windowItems = DeviceHelper.queryActiveWindowsItemItems();

        if (windowItems != null && !windowItems.isEmpty()) {
            ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
            deviceItems.addAll(windowItems);
            collection.put(DevCategory.WINDOW, deviceItems);
            category.add(DevCategory.WINDOW);
        }

        ArrayList<MusicItem> musicItems = DeviceHelper.queryActiveMusicItems();

        if (musicItems != null && !musicItems.isEmpty()) {
            ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
            deviceItems.addAll(musicItems);
            collection.put(DevCategory.MUSIC, deviceItems);
            category.add(DevCategory.MUSIC);
        }
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("设备列表");
    }

    private void parseIntent() {

        Intent i = getIntent();

        if (i == null) {
            return;
        }

        Bundle b = i.getExtras();

        if (b == null) {
            return;
        }

        // The extra is expected to have the same HashMap shape that this page returns under the
        // same key. A missing intent, missing extras or a missing entry leaves every group as
        // queried.
        HashMap<DevCategory, List<DeviceItem>> toRemove = (HashMap<DevCategory, List<DeviceItem>>) b.get(BUNDLE_KEY_DEV_LIST);

        if (toRemove == null) {
            return;
        }

        Iterator<Map.Entry<DevCategory, List<DeviceItem>>> mapIter = toRemove.entrySet().iterator();

        while (mapIter.hasNext()) {
            Map.Entry<DevCategory, List<DeviceItem>> entry = mapIter.next();

            DevCategory rDevCate = entry.getKey();
            List<DeviceItem> rDevList = entry.getValue();
            // A category that is in the extra but has no group here is skipped.
            List<DeviceItem> destList = collection.get(rDevCate);

            if (destList == null) {
                continue;
            }

            // Devices are matched through DeviceItem.equals, so which items are removed depends on
            // that method.
            destList.removeAll(rDevList);

            // A group emptied by the removal is dropped from both structures, so the adapter never
            // shows an empty group.
            if (destList.isEmpty()) {
                collection.remove(rDevCate);
                category.remove(rDevCate);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.device_selection_page_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            soundAndVibrate();

            HashMap<DevCategory, List<DeviceItem>> ckCollection = new HashMap<DevCategory, List<DeviceItem>>();

            // Builds a new map of the chosen devices only, and leaves out categories with nothing
            // chosen. For example, VEN with none chosen and AIR with one chosen give a map holding
            // only AIR with one item.
            Iterator<Map.Entry<DevCategory, List<DeviceItem>>> mapIter = collection.entrySet().iterator();

            while (mapIter.hasNext()) {
                Map.Entry<DevCategory, List<DeviceItem>> entry = mapIter.next();
                DevCategory devCate = entry.getKey();
                List<DeviceItem> devList = entry.getValue();
                List<DeviceItem> ckDevList = new ArrayList<DeviceItem>();

                Iterator<DeviceItem> devIter = devList.iterator();

                while (devIter.hasNext()) {
                    DeviceItem dev = devIter.next();

                    if (dev.isChosen()) {
                        ckDevList.add(dev);
                    }
                }

                if (!ckDevList.isEmpty()) {
                    ckCollection.put(devCate, ckDevList);
                }
            }

            // When nothing is chosen, a toast is shown and the page stays open without setting a
            // result.
            if (ckCollection.isEmpty()) {
                ToastHelper.show(this, "未选中任何设备");
                return super.onOptionsItemSelected(item);
            }

            Intent i = new Intent();
            Bundle b = new Bundle();

            // Both the HashMap and its ArrayList values are Serializable, which lets the map go
            // into the bundle.
            b.putSerializable(BUNDLE_KEY_DEV_LIST, ckCollection);
            i.putExtras(b);
            setResult(RESULT_OK, i);

            // setResult runs before finish, so the caller receives RESULT_OK together with the
            // map.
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
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        soundAndVibrate();

        // groupPosition indexes category, because the adapter was built from the same list.
        // childPosition indexes that group's list in collection.
        DevCategory c = category.get(groupPosition);
        DeviceItem item = collection.get(c).get(childPosition);

        // The chosen flag on the model item is the state that Save reads, and the checkbox only
        // mirrors it.
        boolean isChosen = !item.isChosen();
        item.setChosen(isChosen);

        CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);

        cb.setChecked(isChosen);

        // Returning true marks the click as handled.
        return true;
    }
}
