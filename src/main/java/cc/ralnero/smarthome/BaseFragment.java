/*
 * Base fragment for pages that show area items in a paged grid, keeping a floor-filtered list in
 * areaItems and the grid size in rowCount by spanCount. onCreate loads the saved layout; the
 * action bar menu is inflated only when showFunctionMoreMenu is already true, and its popup opens
 * either the layout page (request 666) or the floor filter page (request 888). onActivityResult
 * applies the returned layout and saves it, or passes the returned floor to setFloor; both paths
 * end in initPageMenuLayout, an empty hook that subclasses fill in to rebuild the grid. Subclasses
 * may also override getAreaItems to change the data source and refreshFunction to act on refresh.
 */
package cc.ralnero.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.SoundAndVibrateUtils;
import cc.ralnero.smarthome.tool.ToastHelper;
import cc.ralnero.smarthome.view.MenuPopwindow;

import com.stx.xhb.pagemenulibrary.PageMenuLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主目的是：
 * 1、定义存储区域布局大小及响应的物理功能区列表数据集及筛选出来的功能楼层
 * 1、定义顶部Action按钮以及点击事件
 */
public class BaseFragment extends Fragment {

    /**
     * 如果要作功能区的相关操作，此处为true，展开右上角菜单
     * 默认为false
     */
    public boolean showFunctionMoreMenu = false;

    /**
     * 楼层区域，默认为空
     */
    public String floorName = "";

    /**
     * ActionBar
     */
    public MenuPopwindow menuPopwindow;

    /**
     * 获取Actionbar的menu，修改当前区域楼层
     */
    public Menu menu;

    /**
     * Grid view that subclasses build in initPageMenuLayout.
     */
    protected PageMenuLayout<AreaItem> mPageMenuLayout;

    /**
     * 全局物理功能区数据源
     * 重要，每次加载将只显示该数据中的物理功能区
     */
    public List<AreaItem> areaItems = new ArrayList<>();

    /**
     * 最近一次查看的物理功能区
     */
    protected AreaItem lastChosenAreaItem = null;

    /**
     * 布局记录，默认为第一页
     */
    protected int currentPagePosition = 0;

    /**
     * 每页布局
     */
    protected int rowCount = 2;
    /**
     * These defaults are overwritten by the saved layout in onCreate.
     */
    protected int spanCount = 2;

    /**
     * 是否自动刷新
     */
    protected boolean isAutoRefresh = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Index 0 holds the row count and index 1 the column count.
        int[] layout = Setting.getDefaultLayout();
        rowCount = layout[0];
        spanCount = layout[1];

    }

    /**
     * 适应布局，以及产生根据操作模式隐藏某些布局封装
     */
    public void setRowAndSpan() {

        // An empty or null list leaves the current grid size unchanged.
        if (areaItems != null && areaItems.size() > 0) {

                        // 设置主屏幕布局
            int areaCount = areaItems.size();

            // The grid grows with the item count: 3 items give 2x2, 5 give 2x3, 7 give 3x3, and 12
            // give 3x4.
            if (areaCount <= 4) {
                rowCount = 2;
                spanCount = 2;
            } else if (areaCount <= 6) {
                rowCount = 2;
                spanCount = 3;
            } else if (areaCount <= 9) {
                rowCount = 3;
                spanCount = 3;
            } else {
                rowCount = 3;
                spanCount = 4;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept so setFloor can later retitle its filter item.
        this.menu = menu;

        // The flag must be set before the menu is created, or no popup is ever built.
        if (showFunctionMoreMenu) {
            inflater.inflate(R.menu.function_page_menu, menu);
            initCustemMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.function_page_more) {

            SoundAndVibrateUtils.soundAndVibrate(getContext());

            // The popup is anchored to the activity's decor view.
            menuPopwindow.showPopupWindow(getActivity().getWindow().getDecorView());
            return true;

        }

        return false;
    }

    /***
     * 得到自定义的palPopWindow
     */
    public void initCustemMenu() {
        // 实例化标题栏弹窗
        if (menuPopwindow == null) {

            // The popup is built once and reused on later menu creations.
            menuPopwindow = new MenuPopwindow(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (v.getId()) {

                        case R.id.function_menu_area:

                            SoundAndVibrateUtils.soundAndVibrate(getContext());

                            // The current layout is sent as a "rows*columns" string, and the
                            // result returns under request 666.
                            IntentHelper.goAreaLayoutSetPage(BaseFragment.this, getAreaLayoutSet(), 666);

                            break;

                        case R.id.top_blank:

                            // Every branch ends at the dismiss call below, so the popup always
                            // closes after a click.
                            menuPopwindow.dismiss();
                            break;

                        case R.id.function_menu_floor:

                            SoundAndVibrateUtils.soundAndVibrate(getContext());

                            // 跳转到存在楼层的页面进行选择
                            IntentHelper.goFilterFloorPageForRefresh(BaseFragment.this, 888);

                            break;

                        case R.id.function_menu_refresh:

                            // 常规区域直接刷新反馈
                            SoundAndVibrateUtils.soundAndVibrate(getContext());

                            // The toast appears before refreshFunction runs.
                            ToastHelper.show(getContext(), "刷新完成");

                            refreshFunction();

                            break;

                        default:

                            break;
                    }

                    menuPopwindow.dismiss();
                }
            });
        }
    }

    /**
     * 当前布局，格式为 行数*列数
     */
    private String getAreaLayoutSet() {
        // With 3 rows and 4 columns this gives "3*4", the format parsed back in onActivityResult.
        return "" + rowCount + "*" +  spanCount;
    }

    protected void refreshFunction() {}

    /**
     * 根据所传进来的楼层名称，选择对应的楼层
     * @param floor 楼层的名称
     */
    protected void setFloor(String floor) {

        // An empty floor means no filter: all items are shown and the menu title is cleared.
        this.floorName = floor;

        // The list is cleared and refilled in place, so any holder of this same list sees the
        // change.
        areaItems.clear();

        ArrayList<AreaItem> allAreaItems = getAreaItems();

        if(TextUtils.isEmpty(floor)) {

            areaItems.addAll(allAreaItems);

            // 修改menu楼层显示
            if(menu != null) {
                menu.findItem(R.id.filter).setTitle("");
            }

        } else {

            if(menu != null) {
                menu.findItem(R.id.filter).setTitle(floor);
            }

            // Matching is exact and case-sensitive, and an item with a null floor never matches.
            for (int i = 0; i < allAreaItems.size(); i++) {
                if (floor.equals(allAreaItems.get(i).getFloor())) {
                    areaItems.add(allAreaItems.get(i));
                }
            }
        }

        // 重新刷新页面
        initPageMenuLayout();
    }

    public ArrayList<AreaItem> getAreaItems() {
        // Default data source; subclasses may override it to feed a different page.
        return Area.getAreaItemsForLightPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 返回页面布局页面布局
        if (requestCode == 666) {
            if (resultCode == getActivity().RESULT_OK) {

                if (data == null) {
                    return;
                }

                String areaLayout = data.getStringExtra("cc.ralnero.smarthome.EXTRA_AREA_LAYOUT_SET");

                if (areaLayout == null) {
                    return;
                }

                // The star is escaped because split takes a regex; "2*3" gives ["2","3"].
                String[] arr = areaLayout.split("\\*");

                rowCount = Integer.valueOf(arr[0]);
                spanCount = Integer.valueOf(arr[1]);

                // 保存默认布局
                Setting.setDefaultLayout(rowCount, spanCount);

                initPageMenuLayout();

                return;
            }
        }

        // 选择楼层所选择的楼层
        if (requestCode == 888) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                String floor = bundle.getString("floor");

                if(floor == null) {
                    return;
                }

                setFloor(floor);
            }
        }

    }

    /**
     * Subclasses rebuild the grid here from areaItems, rowCount and spanCount.
     */
    protected void initPageMenuLayout() {}

    protected void afterPagemenuSelected(int position) { }

    /**
     * Shortcut for the same sound and vibration feedback the menu handlers give.
     */
    public void soundAndVibrate() {
        SoundAndVibrateUtils.soundAndVibrate(getContext());
    }
}
