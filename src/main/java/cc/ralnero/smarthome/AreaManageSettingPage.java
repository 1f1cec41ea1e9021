/*
 * Lists areas in one of two modes, chosen by whether the intent has an AREA_IDS extra. In edit
 * mode it lists every area, preselects the ids in that space-separated string and toggles
 * selection on tap. On Save it returns the selected ids under AREA_IDS, but only once at least two
 * are chosen. Otherwise it lists only areas with devices: a tap opens AreaDeviceListPage, a long
 * press opens the area config page for a result, and the area group item opens
 * AreaGroupManagePage.
 */
package cc.ralnero.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.ralnero.smarthome.adpter.AreaManageSettingListAdapter;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;
import cc.ralnero.smarthome.tool.ToastHelper;

import java.util.List;

public class AreaManageSettingPage extends BaseActivity {
    ListView listView;
    private List<AreaItem> areaItems;
    AreaManageSettingListAdapter mAdapter;
    private String areaIds;
    /**
     * Edit-mode flag set in parseIntent; it picks the list source, the menu, and what taps and
     * long presses do.
     */
    private boolean isEdit;
    /**
     * Request code for the config page; onActivityResult reloads the list only under it.
     */
    public static final int REQUEST_CODE_FOR_CONFIG = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_manage_setting_page);
        parseIntent();
        getSupportActionBar().setTitle("\u533a\u57df\u8bbe\u7f6e");

        if(isEdit) {
            areaItems = Area.getAreaItems();
        } else {
            areaItems = Area.getHasDeviceAreaItems();
        }

        // Mark the areas already listed in areaIds as selected.
        if(!TextUtils.isEmpty(areaIds)){
            // Ids are split on single spaces, so "2 5" gives ["2","5"]; each area is matched by
            // its id written as a string, and ids that match no area are ignored.
            String[] ids = areaIds.split(" ");
            int len = areaItems.size();
            for(int i=0; i<len; i++){
                AreaItem items = areaItems.get(i);
                for(String id:ids){
                    if(id.equals(""+items.getId())) {
                        items.selected = true;
                        break;
                    }
                }
            }
        }
        initViews();
    }

    private void parseIntent(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Presence of the key alone turns on edit mode, even with an empty value, which then
        // preselects nothing.
        isEdit = intent.hasExtra("AREA_IDS");
        if(isEdit) {
            areaIds = bundle.getString("AREA_IDS");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        if(!isEdit) {
            inflater.inflate(R.menu.area_manage_setting_menu, menu);
        } else {
            inflater.inflate(R.menu.area_group_save_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.area_group) {
            soundAndVibrate();
            Intent intent = new Intent(mContext, AreaGroupManagePage.class);
            startActivity(intent);
        } else if(item.getItemId() == R.id.save) {
            soundAndVibrate();
            int count = 0;
            // Rebuilds the id string in list order with a space after each id, e.g. areas 2 and 5
            // give "2 5 "; AreaGroupEditPage trims the trailing space.
            areaIds="";
            int len = areaItems.size();
            for(int i=0; i<len; i++) {
                AreaItem areaItem = areaItems.get(i);
                if (areaItem.selected) {
                    areaIds = areaIds + areaItems.get(i).getId() + " ";
                    count++;
                }
            }

            // Fewer than two selections shows a toast and keeps the page open with no result set.
            if(count >=2) {
                Intent data = new Intent();
                data.putExtra("AREA_IDS", areaIds);
                setResult(RESULT_OK, data);
                finish();
            }else{
                ToastHelper.show(mContext, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e24\u4e2a\u533a\u57df\uff01");
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private void initViews(){
        listView = (ListView)findViewById(R.id.listView);
        mAdapter = new AreaManageSettingListAdapter(this, areaItems);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // AreaDeviceList page is only opened by clicking when the page isn't editing items
                if(!isEdit) {
                    SoundAndVibrateUtils.soundAndVibrate(AreaManageSettingPage.this);
                    Intent intent = new Intent(mContext, AreaDeviceListPage.class);
                    AreaItem areaItem = areaItems.get(position);
                    // The next page receives a new item built from id, name, floor and external
                    // image name only.
                    AreaItem item = new AreaItem(areaItem.getId(), areaItem.getName(), areaItem.getFloor(),areaItem.getExternalImageName());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AREA_DATA", item);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }else{
                    // In edit mode, toggle the item's selected state.
                    AreaItem areaItem = areaItems.get(position);
                    areaItem.selected = !areaItem.selected;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(!isEdit) {
                    SoundAndVibrateUtils.soundAndVibrate(AreaManageSettingPage.this);
                    AreaItem areaItem = areaItems.get(position);
                    int areaId = areaItem.getId();
                    IntentHelper.goAreaConfigPageSetting(AreaManageSettingPage.this, REQUEST_CODE_FOR_CONFIG, areaId, areaItem.getFloor());
                    return true;
                }
                // In edit mode the long press is left unconsumed.
                return false;
           }
        });
    }

    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the areas for the current mode after the config page returns OK and installs a new adapter.
        if(requestCode == REQUEST_CODE_FOR_CONFIG && resultCode == Activity.RESULT_OK){
            areaItems = isEdit ? Area.getAreaItems() : Area.getHasDeviceAreaItems();
            mAdapter = new AreaManageSettingListAdapter(this, areaItems);
            listView.setAdapter(mAdapter);
        }
    }
}
