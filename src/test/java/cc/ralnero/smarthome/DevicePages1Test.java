package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.stx.xhb.pagemenulibrary.PageMenuLayout;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.CPMDevItem;
import cc.ralnero.smarthome.bean.GeneralItem;
import cc.ralnero.smarthome.db.CPMDevDb;
import cc.ralnero.smarthome.model.Area;
import standin.GatewayModel;

/** The device pages under UtilityPage, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicePages1Test {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    /** Each curtain's open, stop and close reach the gateway; the buttons show its state. */
    @Test
    public void curtainPageOpensStopsAndClosesACurtain() throws Exception {
        CurtainPage page = openFromUtility("窗帘电机", CurtainPage.class);
        GatewayModel.Dev curtain = run.gateway.model().curtains.get(0);
        GridView grid = page.findViewById(R.id.curtainGridView);
        AppRun.waitFor("the curtain row, shown closed", () -> grid.getChildCount() == 1
                && background(grid.getChildAt(0).findViewById(R.id.offButton)) == R.drawable.button_pressed);

        grid.getChildAt(0).findViewById(R.id.onButton).performClick();
        AppRun.waitFor("the curtain open", () -> state(() -> curtain.on));
        grid.getChildAt(0).findViewById(R.id.stopButton).performClick();
        AppRun.waitFor("the stop", () -> sent(0x03, 0x01, 0xFF, 0, 1, 1, 3));
        grid.getChildAt(0).findViewById(R.id.offButton).performClick();
        AppRun.waitFor("the curtain closed", () -> state(() -> !curtain.on)
                && background(grid.getChildAt(0).findViewById(R.id.offButton)) == R.drawable.button_pressed);
        assertEquals(R.drawable.button, background(grid.getChildAt(0).findViewById(R.id.onButton)));
    }

    /** Open, stop, close and the position bar move the window; the page shows where it is. */
    @Test
    public void curtainControlPageMovesAWindowAndShowsItsPosition() throws Exception {
        withUnit(m -> m.windows, new GatewayModel.Window(), 3, 2);
        CurtainElectControllerPage page = openFromUtility("窗帘控制", CurtainElectControllerPage.class);
        GatewayModel.Window window = run.gateway.model().windows.get(0);
        ViewPager pager = page.findViewById(R.id.viewPager);
        IndicatorSeekBar bar = page.findViewById(R.id.seekBar);
        AppRun.waitFor("the window shown closed", () -> checked(pager, R.id.radioButtonClose));

        pager.getChildAt(0).findViewById(R.id.radioButtonOpen).performClick();
        AppRun.waitFor("the window open", () -> state(() -> window.position == 100) && bar.getProgress() == 100);
        pager.getChildAt(0).findViewById(R.id.radioButtonStop).performClick();
        AppRun.waitFor("the window stopped", () -> state(() -> window.state == 3) && checked(pager, R.id.radioButtonStop));
        pager.getChildAt(0).findViewById(R.id.radioButtonClose).performClick();
        AppRun.waitFor("the window closed", () -> state(() -> window.position == 0) && bar.getProgress() == 0);

        touch(bar, bar.getWidth() * 0.4f, 5);
        int wanted = bar.getProgress();
        assertTrue(wanted > 20 && wanted < 60);
        AppRun.waitFor("the window at the bar's place", () -> state(() -> window.position == wanted)
                && checked(pager, R.id.radioButtonOpen) && bar.getProgress() == wanted);

        // swiped to the second window (closed), the one bar shows that window's place
        pager.setCurrentItem(1);
        AppRun.waitFor("the second window, closed, on the bar", () -> checked(pager, R.id.radioButtonClose)
                && bar.getProgress() == 0);
    }

    /** Power, mode, fan speed and temperature up and down reach the air conditioner. */
    @Test
    public void airControlPageDrivesTheAirConditioner() throws Exception {
        AirControlPage page = openFromUtility("空调控制", AirControlPage.class);
        GatewayModel.Air air = run.gateway.model().airs.get(0);
        AppRun.waitFor("the air conditioner's state", () -> AppRun.text(page, R.id.textViewNum).equals("设定温度：26"));
        assertEquals("空调名称：空调控制1\n室内湿度：50%\n室内温度：26°c", AppRun.text(page, R.id.textViewInfo));
        assertTrue(checked(page, R.id.radioButtonModelCold) && checked(page, R.id.radioButtonSpeedLow)
                && !checked(page, R.id.switch_air));

        run.click(page, R.id.switch_air);
        AppRun.waitFor("the power on", () -> state(() -> air.on));
        run.click(page, R.id.radioButtonModelHot);
        AppRun.waitFor("heating", () -> state(() -> air.mode == 2));
        run.click(page, R.id.radioButtonSpeedHigh);
        AppRun.waitFor("the high speed", () -> state(() -> air.speed == 3));
        run.click(page, R.id.buttonIncrease);
        AppRun.waitFor("27 degrees", () -> state(() -> air.temperature == 27));
        run.click(page, R.id.buttonReduce);
        run.click(page, R.id.buttonReduce);
        AppRun.waitFor("25 degrees", () -> state(() -> air.temperature == 25));
        assertEquals("设定温度：25", AppRun.text(page, R.id.textViewNum));

        // auto mode locks the fan speed; back in a manual mode the user sets it again
        run.click(page, R.id.radioButtonModelAuto);
        AppRun.waitFor("the auto mode", () -> state(() -> air.mode == 5));
        run.click(page, R.id.radioButtonModelCold);
        AppRun.waitFor("cooling", () -> state(() -> air.mode == 1));
        assertTrue(page.findViewById(R.id.radioButtonSpeedMedium).isEnabled());
        run.click(page, R.id.radioButtonSpeedMedium);
        AppRun.waitFor("the medium speed", () -> state(() -> air.speed == 2));
    }

    /** The air conditioner's other ways in: HomePage's MONITOR sector (area 1), and area 2's air row; each shows its own unit. */
    @Test
    public void airControlPageOpensFromTheMonitorSectorAndFromAnAreaRow() throws Exception {
        withUnit(m -> m.airs, new GatewayModel.Air(), 1, 1).temperature = 20;
        HomePage home = home();
        GatewayModel.Air air = run.gateway.model().airs.get(0);
        run.tapSector(home, 2, 1);
        AirControlPage fromSector = run.next(home, AirControlPage.class);
        AppRun.waitFor("area 1's unit", () -> AppRun.text(fromSector, R.id.textViewNum).equals("设定温度：20"));
        run.back(fromSector, home);

        run.tapSector(home, 2, 0);
        ContainerPage areas = run.next(home, ContainerPage.class);
        RecyclerView grid = areas.findViewById(R.id.areaGrid);
        AppRun.waitFor("the area tiles", () -> grid.getChildCount() > 0);
        String name = Area.queryAreaName(air.area);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.title)).getText().toString())) {
                touch(grid, (tile.getLeft() + tile.getRight()) / 2f, (tile.getTop() + tile.getBottom()) / 2f);
            }
        }
        AreaDetailPage area = run.next(areas, AreaDetailPage.class);
        ExpandableListView list = area.findViewById(R.id.areaDetailList);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (list.getExpandableListAdapter().getChild(g, 0) instanceof AirItem) {
                list.expandGroup(g);
                AppRun.idle();
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
                list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.backgroundGroup).performClick();
            }
        }
        AirControlPage fromArea = run.next(area, AirControlPage.class);
        AppRun.waitFor("the unit's state", () -> AppRun.text(fromArea, R.id.textViewNum).equals("设定温度：26"));
        run.click(fromArea, R.id.switch_air);
        AppRun.waitFor("the power on", () -> state(() -> air.on));
    }

    /**
     * The air conditioner behind the protocol converter, registered as System → 设备列表 →
     * the converter's page → add does on the gateway's answer, is driven in its own area.
     */
    @Test
    public void protocolAirControlPageDrivesTheConvertersAirConditioner() throws Exception {
        HomePage home = home();
        GatewayModel.Air air = run.gateway.model().cpms.get(0).devices.get(1);
        CPMDevItem item = new CPMDevItem();
        item.pid = run.gateway.model().cpms.get(0).id;
        item.id = air.id;
        item.area_id = air.area;
        item.type_name = "三菱电机";
        CPMDevDb.updateCPMDev(item);
        CPMAirControlPage page = openFromUtility(home, "协议控制", CPMAirControlPage.class);
        AppRun.waitFor("the unit's state", () -> AppRun.text(page, R.id.textViewNum).equals("设定温度：22"));
        assertTrue(checked(page, R.id.radioButtonModelHot) && checked(page, R.id.radioButtonSpeedHigh)
                && checked(page, R.id.switch_air));

        run.click(page, R.id.radioButtonModelWind);
        AppRun.waitFor("the fan mode", () -> state(() -> air.mode == 3));
        run.click(page, R.id.radioButtonSpeedMedium);
        AppRun.waitFor("the medium speed", () -> state(() -> air.speed == 2));
        run.click(page, R.id.buttonReduce);
        AppRun.waitFor("21 degrees", () -> state(() -> air.temperature == 21));
        run.click(page, R.id.buttonIncrease);
        run.click(page, R.id.buttonIncrease);
        AppRun.waitFor("23 degrees", () -> state(() -> air.temperature == 23));
        run.click(page, R.id.switch_air);
        AppRun.waitFor("the power off", () -> state(() -> !air.on));
        assertEquals("设定温度：23", AppRun.text(page, R.id.textViewNum));
    }

    /** On, off and the modes and speeds of the fresh-air unit of the area picked; the page shows its readings. */
    @Test
    public void venControlPageSwitchesTheFreshAirUnitAndItsModes() throws Exception {
        GatewayModel.Ven ven = withUnit(m -> m.vens, new GatewayModel.Ven(), 2, 1);
        ven.temperature = 20;
        VenControlPage page = openFromUtility("新风控制", VenControlPage.class);
        AppRun.waitFor("the first unit's readings", () -> AppRun.text(page, R.id.textViewInfo)
                .equals("室内湿度：50%\n室内温度：24°c\nPM2.5：35 μg/m3"));
        RecyclerView areas = ((PageMenuLayout<?>) page.findViewById(R.id.pageMenuLayout)).getRecyclerView();
        ((RecyclerView) areas.getChildAt(0)).getChildAt(1).performClick();
        AppRun.waitFor("the second unit's readings", () -> AppRun.text(page, R.id.textViewInfo)
                .equals("室内湿度：50%\n室内温度：20°c\nPM2.5：35 μg/m3"));
        assertTrue(checked(page, R.id.radioButtonModelManual) && checked(page, R.id.radioButtonSpeedLow)
                && !checked(page, R.id.switch_ven));

        run.click(page, R.id.switch_ven);
        AppRun.waitFor("the unit on", () -> state(() -> ven.on));
        run.click(page, R.id.radioButtonSpeedHigh);
        AppRun.waitFor("the high speed", () -> state(() -> ven.speed == 9));
        run.click(page, R.id.radioButtonModelAuto);
        AppRun.waitFor("the auto mode", () -> state(() -> ven.mode == 3));
        run.click(page, R.id.radioButtonModelManual);
        AppRun.waitFor("the manual mode", () -> state(() -> ven.mode == 4));
        assertTrue(checked(page, R.id.radioButtonSpeedHigh));
        run.click(page, R.id.radioButtonModelTime);
        AppRun.waitFor("the timer mode", () -> state(() -> ven.mode == 5));
        run.click(page, R.id.switch_ven);
        AppRun.waitFor("the unit off", () -> state(() -> !ven.on));
    }

    /** The page under a UtilityPage tile, after a local login and the device list. */
    private <T extends Activity> T openFromUtility(String tile, Class<T> cls) throws Exception {
        return openFromUtility(home(), tile, cls);
    }

    private <T extends Activity> T openFromUtility(HomePage home, String tile, Class<T> cls) {
        run.tapSector(home, 3, 0);
        UtilityPage utility = run.next(home, UtilityPage.class);
        GridView grid = utility.findViewById(R.id.areaGrid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (tile.equals(((GeneralItem) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        AppRun.idle();
        return run.next(utility, cls);
    }

    /** The stand-in started with one more unit of a kind (the model has one of each), at area and id. */
    private <T extends GatewayModel.Dev> T withUnit(Function<GatewayModel, List<T>> kind, T unit, int area, int id)
            throws Exception {
        run.withGateway();
        unit.area = area;
        unit.id = id;
        kind.apply(run.gateway.model()).add(unit);
        return unit;
    }

    private HomePage home() throws Exception {
        if (run.gateway == null) {
            run.withGateway();
        }
        HomePage home = run.loginLocally();
        AppRun.waitFor("the device list", () -> ShadowToast.showedToast("获取智能网关设备列表成功"));
        return home;
    }

    /** Whether a frame with this device type, op and data reached the stand-in. */
    private boolean sent(int dev, int op, int... data) {
        return run.gateway.received().stream().anyMatch(f -> f[6] == dev && f[7] == op
                && Arrays.equals(Arrays.copyOfRange(f, 8, f.length - 2), data));
    }

    private boolean state(Callable<Boolean> c) throws Exception {
        synchronized (run.gateway.model()) {
            return c.call();
        }
    }

    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static boolean checked(Activity page, int id) {
        return ((CompoundButton) page.findViewById(id)).isChecked();
    }

    /** A finger put down and lifted at x, y of the view. */
    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    private static boolean checked(ViewPager pager, int id) {
        return pager.getChildCount() > 0 && ((CompoundButton) pager.getChildAt(0).findViewById(id)).isChecked();
    }
}
