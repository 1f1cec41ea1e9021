/*
 * Shows the home's areas as two draggable grids, one for area groups read as JSON from preferences
 * and one for areas that have devices, and opens an area detail page on a tap. onCreateView
 * creates the backing lists and calls refreshFunction, which reloads both lists, builds fresh
 * adapters and binds the touch handlers. refreshFunction then calls initPageMenuLayout to apply
 * the grid span count. The drop menu item toggles dropFlag. While it is true a long press starts a
 * drag, and switching it off writes the group order back to preferences and rewrites the area
 * table in the on-screen order.
 */
package cc.ralnero.smarthome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cc.ralnero.smarthome.adpter.AreaGroupRecycleAdapter;
import cc.ralnero.smarthome.adpter.AreaRecycleAdapter;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.db.AreaDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.AreaGroupModel;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;

import cn.cyan.dragrecyclerview.DragRecyclerView;
import cn.cyan.dragrecyclerview.HoldTouchHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AreaFragment extends BaseFragment {
    /**
     * Request code checked in onActivityResult; only a RESULT_OK reply under this code reloads the
     * area grid.
     */
    public static final int REQUEST_CODE_FOR_CONFIG = 1;
    private Context mContext;
    private DragRecyclerView gridView;
    private AreaRecycleAdapter areaAdapter;
    private DragRecyclerView gridViewGroup;
    private AreaGroupRecycleAdapter areaGroupAdapter;
    /**
     * Backs areaGroupAdapter; refreshFunction refills it in place and leaving sort mode serializes
     * it back under AREA_GROUP_DATA, so its order is the saved group order.
     */
    private ArrayList<AreaGroupModel> areaGroupModelsList;
    private Menu menu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so the flag already holds true while the base onCreate
        // runs.
        showFunctionMoreMenu = true;
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.area_page, container, false);
        mContext = getContext();
        gridViewGroup = (DragRecyclerView) rootView.findViewById(R.id.areaGridGroup);
        gridView = (DragRecyclerView) rootView.findViewById(R.id.areaGrid);

        // Both lists must exist before refreshFunction runs, because it clears and refills them in
        // place rather than creating them; the adapters built here are replaced there.
        areaItems = new ArrayList<>();
        areaAdapter = new AreaRecycleAdapter(getActivity(), areaItems);

        areaGroupModelsList = new ArrayList<>();
        areaGroupAdapter = new AreaGroupRecycleAdapter(getActivity(), areaGroupModelsList);

        refreshFunction();

        return rootView;
    }

    @Override
    protected void refreshFunction() {
        // Clearing first keeps repeated refreshes from duplicating groups; with no stored JSON the
        // group grid stays empty.
        areaGroupModelsList.clear();
        Gson gson = new Gson();
        String dataJson = SharedPreferencesUtil.getInstance(mContext).getSP("AREA_GROUP_DATA");
        if(!TextUtils.isEmpty(dataJson)){
            List<AreaGroupModel> temp = gson.fromJson(dataJson, new TypeToken<List<AreaGroupModel>>(){}.getType());
            areaGroupModelsList.addAll(temp);
        }

        gridViewGroup.setHasFixedSize(false);
        gridViewGroup.setNestedScrollingEnabled(false);

        // A new adapter is built on every refresh and re-bound through setDragAdapter together
        // with the group touch handler.
        areaGroupAdapter = new AreaGroupRecycleAdapter(getActivity(), areaGroupModelsList);
        gridViewGroup.dragEnable(true).showDragAnimation(true)
                .setDragAdapter(areaGroupAdapter).bindEvent(onGroupItemTouchEvent);

        gridView.setHasFixedSize(false);
        gridView.setNestedScrollingEnabled(false);
        areaItems.clear();
        // Only areas that have devices are shown; areas without devices come back into play only
        // when leaving sort mode merges them into the saved list.
        areaItems.addAll(Area.getHasDeviceAreaItems());
        areaAdapter = new AreaRecycleAdapter(getActivity(), areaItems);
        gridView.dragEnable(true).showDragAnimation(true)
            .setDragAdapter(areaAdapter).bindEvent(onItemTouchEvent);
        // Runs after both adapters are rebuilt, so the new layout managers and change
        // notifications reach the adapters just created.
        initPageMenuLayout();
        if(menu != null) {
            menu.findItem(R.id.filter).setTitle("");
        }
    }

    /**
     * Returns a fresh device-filtered list from Area rather than the list the grid displays, so a
     * drag made since the last save is not reflected in it.
     */
    @Override
    public ArrayList<AreaItem> getAreaItems() {
        return Area.getHasDeviceAreaItems();
    }

    /**
     * Both grids get the same span count so groups and areas line up in the same columns.
     */
    private void updateLayoutManager(int spanCount) {
        gridViewGroup.setLayoutManager(layoutManager(spanCount));
        gridView.setLayoutManager(layoutManager(spanCount));
    }

    @Override
    protected void initPageMenuLayout() {
        updateLayoutManager(spanCount);
        areaAdapter.notifyDataSetChanged();
        areaGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Only the area grid is redrawn after the base class changes floor; the group grid keeps its
     * content.
     */
    @Override
    protected void setFloor(String floorName) {
        super.setFloor(floorName);
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * True while sort mode is on; both long-press handlers check it, so a drag can only start in
     * sort mode.
     */
    boolean dropFlag = false;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drop item is handled only when the base class did not consume the selection, and the
        // method reports every item as handled either way.
        if (!super.onOptionsItemSelected(item)) {
            if(item.getItemId() == R.id.dropMenu) {
                dropFlag = !dropFlag;
                if(dropFlag) {
                    item.setTitle("\u5b8c\u6210");
                } else {
                    item.setTitle("\u6392\u5e8f");
                    // Leaving sort mode saves both orders: groups go back to preferences, and
                    // areas replace every AreaDb row. The delete must come before the insert, and the
                    // device flags (has_light, ...), which the insert leaves at 0, are then rebuilt.
                    Gson gson = new Gson();
                    SharedPreferencesUtil.getInstance(mContext)
                            .putSP("AREA_GROUP_DATA", gson.toJson(areaGroupModelsList));
                    // Starts from the on-screen order and appends areas absent from it, e.g. shown
                    // ids [3,1] and all areas [1,2,3] give [3,1,2], so areas without devices keep
                    // their rows after the shown ones.
                    ArrayList<AreaItem> allItems = new ArrayList<>(areaItems);
                    for (AreaItem area : Area.getAreaItems()) {
                        if (!containsArea(allItems, area)) {
                            allItems.add(area);
                        }
                    }
                    AreaDb.deleteAllArea();
                    AreaDb.insertAreaData(allItems);
                    cc.ralnero.smarthome.model.DeviceHelper.updateAreaDb();
                }
            }

        }
        return true;
    }

    /**
     * Linear scan matching on getId alone; it runs once per area, so the merge grows quadratically
     * with the number of areas.
     */
    private static boolean containsArea(ArrayList<AreaItem> items, AreaItem area) {
        for (AreaItem item : items) {
            if (item.getId() == area.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Area grid handlers: a long press starts a drag only in sort mode and only when the adapter's
     * onItemDrag accepts the position; a tap opens the detail page for that one area.
     */
    HoldTouchHelper.OnItemTouchEvent onItemTouchEvent = new HoldTouchHelper.OnItemTouchEvent() {
        @Override
        public void onLongPress(RecyclerView recyclerView, RecyclerView.ViewHolder current, int position) {
            if(dropFlag) {
                AreaRecycleAdapter dragAdapter = (AreaRecycleAdapter) recyclerView.getAdapter();
                if (dragAdapter.onItemDrag(position)) {
                    DragRecyclerView dragRecyclerView = (DragRecyclerView) recyclerView;
                    dragRecyclerView.startDrag(position);
                }
            }
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder current, int position) {
            SoundAndVibrateUtils.soundAndVibrate(getContext());
            AreaItem areaItem = areaItems.get(position);
            String areaName = areaItem.getName();
            // The detail page takes ids as a string, so a single area passes just its id, while a
            // group passes its space-separated id list.
            String areaIds = "" + areaItem.getId();
            IntentHelper.goAreaDetailPage(getActivity(), areaIds, areaName);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder current) {

        }
    };

    /**
     * Same pattern for the group grid, with the tap reading the group at that position from
     * areaGroupModelsList.
     */
    HoldTouchHelper.OnItemTouchEvent onGroupItemTouchEvent = new HoldTouchHelper.OnItemTouchEvent() {
        @Override
        public void onLongPress(RecyclerView recyclerView, RecyclerView.ViewHolder current, int position) {
            if(dropFlag) {
                AreaGroupRecycleAdapter dragAdapter = (AreaGroupRecycleAdapter) recyclerView.getAdapter();
                if (dragAdapter.onItemDrag(position)) {
                    DragRecyclerView dragRecyclerView = (DragRecyclerView) recyclerView;
                    dragRecyclerView.startDrag(position);
                }
            }
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder current, int position) {
            SoundAndVibrateUtils.soundAndVibrate(getContext());
            AreaGroupModel areaItem = areaGroupModelsList.get(position);
            String areaName = areaItem.areaName;
            String areaIds = areaItem.areaIds;
            IntentHelper.goAreaDetailPage(getActivity(), areaIds, areaName);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder current) {

        }
    };

    /**
     * Each call makes a new GridLayoutManager, since one layout manager instance can be attached
     * to only one RecyclerView.
     */
    protected RecyclerView.LayoutManager layoutManager(int spanCount) {
        return new GridLayoutManager(getActivity(), spanCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reassigns areaItems to every area from Area.getAreaItems, including those without
        // devices, and attaches a new adapter with setAdapter; later taps index into this new
        // list.
        if(requestCode == REQUEST_CODE_FOR_CONFIG && resultCode == Activity.RESULT_OK){
            areaItems = Area.getAreaItems();
            areaAdapter = new AreaRecycleAdapter(getActivity(), areaItems);
            gridView.setAdapter(areaAdapter);
        }
    }

}
