package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import cc.ralnero.smarthome.bean.GeneralItem;
import standin.GatewayModel;

/** Jobs 9-13: the device pages under UtilityPage, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicePages1Test {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    /** Job 9: each curtain's open, stop and close reach the gateway; the buttons show its state. */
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

    /** Job 10: open, stop, close and the position bar move the window; the page shows where it is. */
    @Test
    public void curtainControlPageMovesAWindowAndShowsItsPosition() throws Exception {
        CurtainElectControllerPage page = openFromUtility("窗帘控制", CurtainElectControllerPage.class);
        GatewayModel.Window window = run.gateway.model().windows.get(0);
        ViewPager pager = page.findViewById(R.id.viewPager);
        com.warkiz.widget.IndicatorSeekBar bar = page.findViewById(R.id.seekBar);
        AppRun.waitFor("the window shown closed", () -> checked(pager, R.id.radioButtonClose));

        pager.getChildAt(0).findViewById(R.id.radioButtonOpen).performClick();
        AppRun.waitFor("the window open", () -> state(() -> window.position == 100) && bar.getProgress() == 100);
        pager.getChildAt(0).findViewById(R.id.radioButtonStop).performClick();
        AppRun.waitFor("the window stopped", () -> state(() -> window.state == 3) && checked(pager, R.id.radioButtonStop));
        pager.getChildAt(0).findViewById(R.id.radioButtonClose).performClick();
        AppRun.waitFor("the window closed", () -> state(() -> window.position == 0) && bar.getProgress() == 0);

        long t = android.os.SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.4f;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, 5, 0));
        int wanted = bar.getProgress();
        assertTrue(wanted > 20 && wanted < 60);
        AppRun.waitFor("the window at the bar's place", () -> state(() -> window.position == wanted)
                && checked(pager, R.id.radioButtonOpen) && bar.getProgress() == wanted);
    }

    /** The page under a UtilityPage tile, after a local login and the device list. */
    private <T extends Activity> T openFromUtility(String tile, Class<T> cls) throws Exception {
        HomePage home = home();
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

    private HomePage home() throws Exception {
        run.withGateway();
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

    private static boolean checked(ViewPager pager, int id) {
        return pager.getChildCount() > 0 && ((CompoundButton) pager.getChildAt(0).findViewById(id)).isChecked();
    }
}
