package cc.ralnero.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.AreaGroupModel;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;
import standin.GatewayModel;

/** Areas and area groups from HomePage's area sector; grid layout and floor filter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall phone: an area's open device list fits on the screen
public class AreasTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    @Test
    public void areasAndGroupsOpenTheirDevicesWhichRespond() throws Exception {
        // A group made earlier on the group page, kept in the settings.
        AreaGroupModel group = new AreaGroupModel();
        group.areaName = "楼下";
        group.areaIds = "1 2";
        group.setInternalImageIndex(1);
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())
                .putSP("AREA_GROUP_DATA", new Gson().toJson(Collections.singletonList(group)));
        run.withGateway();
        run.gateway.model().area(1).locked = true; // do-not-disturb set on the gateway
        HomePage home = login();

        run.tapSector(home, 2, 0);
        ContainerPage areas = run.next(home, ContainerPage.class);
        RecyclerView grid = areas.findViewById(R.id.areaGrid);
        RecyclerView groups = areas.findViewById(R.id.areaGridGroup);
        waitShown("the areas and the group", () -> grid.getChildCount() == 3 && AppRun.findText(grid, "餐厅") != null
                && AppRun.findText(groups, "楼下") != null);

        tapItem(grid, "玄关");
        AreaDetailPage detail = run.next(areas, AreaDetailPage.class);
        assertEquals("玄关", detail.getSupportActionBar().getTitle());
        ExpandableListView list = detail.findViewById(R.id.areaDetailList);
        waitShown("the locked lights", () -> AppRun.findText(list, "灯光(已锁定)") != null);
        for (String category : new String[]{"灯光(已锁定)", "调光", "窗帘电机", "新风"}) {
            tapRow(list, category);
        }
        waitShown("the area's devices", () -> row(list, "灯-1") != null && row(list, "灯-2") != null
                && row(list, "窗帘电机-1") != null && row(list, "新风-1") != null);

        shadowOf(detail).clickMenuItem(R.id.unlock);
        waitShown("the lights unlocked", () -> AppRun.findText(list, "灯光") != null);
        assertFalse(run.gateway.model().area(1).locked);

        row(list, "灯-1").findViewById(R.id.togButton).performClick();
        waitShown("light 1 shown on", () -> ((CompoundButton) row(list, "灯-1").findViewById(R.id.togButton)).isChecked());
        assertTrue(light(1, 1).on);
        row(list, "窗帘电机-1").findViewById(R.id.onButton).performClick();
        AppRun.waitFor("the curtain open", () -> dev(run.gateway.model().curtains).on);

        long queries = count(0x41);
        shadowOf(detail).clickMenuItem(R.id.refresh);
        AppRun.waitFor("the state queried again", () -> count(0x41) > queries);

        shadowOf(detail).clickMenuItem(R.id.close_all);
        AppRun.waitFor("every device off", () -> !light(1, 1).on && !light(1, 2).on
                && !dev(run.gateway.model().curtains).on && !dev(run.gateway.model().vens).on);
        waitShown("light 1 shown off", () -> !((CompoundButton) row(list, "灯-1").findViewById(R.id.togButton)).isChecked());

        run.back(detail, areas);
        tapItem(groups, "楼下");
        AreaDetailPage groupPage = run.next(areas, AreaDetailPage.class);
        assertEquals("楼下", groupPage.getSupportActionBar().getTitle());
        ExpandableListView groupList = groupPage.findViewById(R.id.areaDetailList);
        tapRow(groupList, "电器");
        tapRow(groupList, "新风");
        waitShown("both areas' devices", () -> row(groupList, "电器-1") != null && row(groupList, "新风-1") != null);
    }

    @Test
    public void gridLayoutAndFloorFilterChangeTheLightAndAreaPages() throws Exception {
        run.withGateway();
        HomePage home = login();
        Area.updateAreaItem(3, "餐厅", "2F", 2); // put on floor 2F in the area settings earlier

        run.tapSector(home, 0, 0);
        ContainerPage lights = run.next(home, ContainerPage.class);
        View rooms = lights.findViewById(R.id.pageMenuLayout);
        waitShown("the rooms", () -> AppRun.findText(rooms, "餐厅") != null);
        more(lights, R.id.function_menu_area);
        AreaLayoutSetPage layout = run.next(lights, AreaLayoutSetPage.class);
        run.click(layout, R.id.area_layout_34);
        shadowOf(layout).clickMenuItem(R.id.area_layout_set_page_save);
        run.back(layout, lights);
        waitShown("four rooms a row", () -> columns(AppRun.findText(rooms, "餐厅")) == 4);
        assertArrayEquals(new int[]{3, 4}, Setting.getDefaultLayout());

        lights.onBackPressed();
        run.back(lights, home);
        run.tapSector(home, 2, 0);
        ContainerPage areas = run.next(home, ContainerPage.class);
        RecyclerView grid = areas.findViewById(R.id.areaGrid);
        waitShown("the areas", () -> AppRun.findText(grid, "餐厅") != null);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        more(areas, R.id.function_menu_floor);
        FilterFloorPage floors = run.next(areas, FilterFloorPage.class);
        ListView floorList = floors.findViewById(R.id.listViewFloor);
        AppRun.later(20);
        assertEquals("2F", floorList.getItemAtPosition(0));
        assertEquals(2, floorList.getCount());
        shadowOf(floorList).performItemClick(0);
        run.back(floors, areas);
        waitShown("only the floor's area", () -> AppRun.findText(grid, "餐厅") != null
                && AppRun.findText(grid, "玄关") == null && grid.getChildCount() == 1);
    }

    @Test
    public void sortedAreasKeepTheirRoomsOnTheLightPage() throws Exception {
        run.withGateway();
        HomePage home = login();
        run.tapSector(home, 2, 0);
        ContainerPage areas = run.next(home, ContainerPage.class);
        RecyclerView grid = areas.findViewById(R.id.areaGrid);
        waitShown("the areas", () -> grid.getChildCount() == 3);
        shadowOf(areas).clickMenuItem(R.id.dropMenu); // 排序
        drag(grid, "玄关", "客厅");
        shadowOf(areas).clickMenuItem(R.id.dropMenu); // 完成
        areas.onBackPressed();
        run.back(areas, home);

        run.tapSector(home, 0, 0);
        ContainerPage lights = run.next(home, ContainerPage.class);
        View rooms = lights.findViewById(R.id.pageMenuLayout);
        waitShown("the rooms in the saved order", () -> AppRun.findText(rooms, "餐厅") != null
                && x(rooms, "客厅") < x(rooms, "玄关"));
    }

    /** Local login, then the device lists fetched (updateDb). */
    private HomePage login() {
        HomePage home = run.loginLocally();
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        return home;
    }

    /** The "more" menu of the page's fragment, then an entry of its popup. */
    private static void more(ContainerPage page, int entry) {
        shadowOf(page).clickMenuItem(R.id.function_page_more);
        AppRun.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        AppRun.idle();
    }

    /** Waits with the screen redrawn (a frame at a time) until the condition holds. */
    private static void waitShown(String what, java.util.concurrent.Callable<Boolean> condition) {
        AppRun.waitFor(what, () -> {
            AppRun.later(20);
            return condition.call();
        });
    }

    /** A finger tapping the list's item that shows this text. */
    private static void tapItem(RecyclerView list, String text) {
        View item = list.findContainingItemView(AppRun.findText(list, text));
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    /** A long press on the item showing text (a drag starts), the finger moved just past onto's right edge, lifted. */
    private static void drag(RecyclerView list, String text, String onto) {
        View item = list.findContainingItemView(AppRun.findText(list, text));
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        float to = x + list.findContainingItemView(AppRun.findText(list, onto)).getRight() - item.getRight() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppRun.later(600);
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, to, y, 0));
            AppRun.idle();
        }
        AppRun.later(600);
    }

    /** Where across the screen the text shows. */
    private static int x(View root, String text) {
        int[] at = new int[2];
        AppRun.findText(root, text).getLocationOnScreen(at);
        return at[0];
    }

    /** A tap on the list row that shows this text (a group header opens or closes). */
    private static void tapRow(ListView list, String text) {
        View row = rowOf(list, AppRun.findText(list, text));
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppRun.later(20);
    }

    /** The shown device row titled name, or null. */
    private static View row(ListView list, String name) {
        View title = AppRun.findText(list, name);
        return title == null ? null : rowOf(list, title);
    }

    private static View rowOf(ListView list, View v) {
        assertNotNull(v);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Columns of the grid that holds this view. */
    private static int columns(View v) {
        while (!(v.getParent() instanceof RecyclerView
                && ((RecyclerView) v.getParent()).getLayoutManager() instanceof GridLayoutManager)) {
            v = (View) v.getParent();
        }
        return ((GridLayoutManager) ((RecyclerView) v.getParent()).getLayoutManager()).getSpanCount();
    }

    private long count(int op) {
        return run.gateway.received().stream().filter(f -> f[7] == op).count();
    }

    private GatewayModel.Light light(int area, int id) {
        synchronized (run.gateway.model()) {
            return run.gateway.model().light(area, id);
        }
    }

    private <T extends GatewayModel.Dev> T dev(java.util.List<T> list) {
        synchronized (run.gateway.model()) {
            return GatewayModel.find(list, 1, 1);
        }
    }
}
