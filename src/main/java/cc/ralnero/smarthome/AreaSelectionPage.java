/*
 * Lets the caller pick one area from a grid and returns it as an activity result under
 * EXTRA_SELECTED_AREA. The launching intent's action sets the mode: ACTION_SWITCH returns only the
 * area, while ACTION_PORT also returns the port id it was given in EXTRA_PORT_ID. A null action
 * closes the page at once. Any other non-null action still shows the grid, but taps do nothing.
 */
package cc.ralnero.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.ralnero.smarthome.adpter.AreaAdapter;
import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.model.Area;

import java.util.List;

/**
 * 选择区域
 */
public class AreaSelectionPage extends BaseActivity implements AdapterView.OnItemClickListener{

     public static String ACTION_SWITCH = "ACTION_SWITCH";
    public static String EXTRA_SELECTED_AREA = "EXTRA_SELECTED_AREA";

    public static String ACTION_PORT = "ACTION_PORT";
    public static String EXTRA_PORT_ID = "EXTRA_PORT_ID";


    /**
     * Read once in onCreate and checked again on every tap to decide what goes into the result.
     */
    private String action;
    private ActionBar mActionBar;
    private GridView gridView;
    private AreaAdapter areaAdapter;
    private List<AreaItem> areaItems;

    /**
     * Stays 0 in ACTION_SWITCH mode. In ACTION_PORT mode it is -1 when EXTRA_PORT_ID is absent,
     * and it is sent back unchanged.
     */
    private int portId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.area_grid_page);
        initActionbar();

        //检查调用参数
        action = getIntent().getAction();
        // Finishing here skips the grid setup, so the page closes without setting a result.
        if(action==null){
            finish();
            return;
        }else if(ACTION_SWITCH.equals(action)){
            //切换开关时无需额外参数

        }else if(ACTION_PORT.equals(action)){
            //获取正在配置的插口id
            portId = getIntent().getIntExtra(EXTRA_PORT_ID, -1);
        }


        areaItems = Area.getAreaItems();
        gridView = (GridView) findViewById(R.id.areaGrid);

        areaAdapter = new AreaAdapter(this, areaItems);
        gridView.setSelector(R.drawable.gridview_bg);
        gridView.setAdapter(areaAdapter);
        gridView.setOnItemClickListener(this);
    }

    private void initActionbar() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("选择一个区域");
    }


    @Override
    protected boolean isNetworkStatusBarNeeded() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        AreaItem areaItem = areaItems.get(position);

        // Both branches end with finish(), so the first valid tap ends the selection.
        if(ACTION_SWITCH.equals(action)){
            //将区域信息装入意图，返回上一级
            Intent i = new Intent();
            i.putExtra(EXTRA_SELECTED_AREA, areaItem);
            setResult(Activity.RESULT_OK, i);
            finish();
        }

        else if(ACTION_PORT.equals(action)){
            //将区域信息装入意图，返回上一级
            Intent i = new Intent();
            i.putExtra(EXTRA_SELECTED_AREA, areaItem);
            // Returns the same port id received at start, so the result carries both the port and
            // the chosen area.
            i.putExtra(EXTRA_PORT_ID, portId);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }
}
