/*
 * Shows the areas from Area.getAreaItems() in a grid; a tap opens that area's detail page with its
 * id and name, and a long press opens its config page for a result. When the config page returns
 * RESULT_OK, the list is reloaded and a fresh adapter is set. The areaItems field is shared by the
 * adapter and both click handlers, so grid positions index straight into it.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.ralnero.smarthome.adpter.AreaAdapter;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.tool.IntentHelper;

import java.util.List;

/**
 * 区域分组
 * 用户管理区域
 */
public class AreaPage extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Matched in onActivityResult; results with any other request code, or without RESULT_OK,
     * leave the grid as it is.
     */
    public static final int REQUEST_CODE_FOR_CONFIG = 1;

    private ActionBar mActionBar;
    private GridView gridView;
    private AreaAdapter areaAdapter;
    /**
     * Must stay the same list the current adapter was built from, or a tap at position p would
     * read a different area than the one shown.
     */
    private List<AreaItem> areaItems;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.area_grid_page);

        initActionbar();

        areaItems = Area.getAreaItems();
        gridView = (GridView) findViewById(R.id.areaGrid);

        areaAdapter = new AreaAdapter(this, areaItems);
        gridView.setSelector(R.drawable.gridview_bg);
        gridView.setAdapter(areaAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }


    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FOR_CONFIG && resultCode == RESULT_OK) {
            // List and adapter are replaced together so that click positions keep matching what
            // the grid shows after a config change.
            areaItems = Area.getAreaItems();
            areaAdapter = new AreaAdapter(this, areaItems);
            gridView.setAdapter(areaAdapter);

        }
    }


    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("区域");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AreaItem areaItem = areaItems.get(position);
        String areaName = areaItem.getName();
        int areaId = areaItem.getId();

        IntentHelper.goAreaDetailPage(this, areaId, areaName);

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        AreaItem areaItem = areaItems.get(position);
        int areaId = areaItem.getId();

        IntentHelper.goAreaConfigPage(this, REQUEST_CODE_FOR_CONFIG, areaId);

        // Returning true consumes the long press, so onItemClick does not also fire and open the
        // detail page.
        return true;
    }
}
