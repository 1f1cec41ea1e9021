package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import cc.ralnero.smarthome.model.DeviceHelper;
import standin.GatewayModel;

/** The lights page from HomePage's light sector, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LightsTest {

    private final AppRun run = new AppRun();
    private View root;

    @After
    public void close() {
        run.close();
    }

    @Test
    public void lightsTurnOnAndOffRoomsLockAndAllGoOff() throws Exception {
        ContainerPage page = openLightPage();
        tapRoom("玄关");
        AppRun.waitFor("the room's lit light", () -> shown(page, R.id.halo2));

        page.findViewById(R.id.lightButton1).performClick();
        AppRun.waitFor("light 1 on", () -> shown(page, R.id.halo1));
        assertTrue(light(1, 1).on);
        page.findViewById(R.id.lightButton1).performClick();
        AppRun.waitFor("light 1 off", () -> !shown(page, R.id.halo1));
        assertFalse(light(1, 1).on);

        page.findViewById(R.id.all_down_button_sapce_occupying).performClick();
        AppRun.waitFor("the room's lights off", () -> !shown(page, R.id.halo2));
        assertFalse(light(1, 2).on);
        assertTrue(sent(0x03));

        lockMenu("玄关", 0);
        AppRun.waitFor("the lock mark", () -> shown(cell("玄关"), R.id.noDistrubImage));
        assertTrue(area(1).locked);
        lockMenu("玄关", 1);
        AppRun.waitFor("the lock mark gone", () -> !shown(cell("玄关"), R.id.noDistrubImage));
        assertFalse(area(1).locked);

        page.findViewById(R.id.lightButton1).performClick();
        AppRun.waitFor("light 1 on", () -> shown(page, R.id.halo1));
        tapRoom("玄关");
        page.findViewById(R.id.all_down_button_sapce_occupying).performClick();
        confirm();
        AppRun.waitFor("every light off", () -> !light(1, 1).on && sent(0x02));
        tapRoom("玄关");
        AppRun.waitFor("light 1 shown off", () -> !shown(page, R.id.halo1));
    }

    @Test
    public void brightnessColourTemperatureAndColourReachTheLights() throws Exception {
        ContainerPage page = openLightPage();
        // The kinds as set in the area settings earlier.
        DeviceHelper.updateLightNameAndType(3, 1, "色温灯", "调色温");
        DeviceHelper.updateLightNameAndType(2, 1, "彩灯", "调颜色");

        tapRoom("玄关");
        page.findViewById(R.id.lightButton2).performClick();
        Dialog dialog = shownDialog();
        AppRun.waitFor("the light's brightness", () -> bar(dialog, R.id.brightnessSeekBar).getProgress() == 60);
        drag(bar(dialog, R.id.brightnessSeekBar), 0.3f);
        int level = bar(dialog, R.id.brightnessSeekBar).getProgress();
        dialog.findViewById(R.id.okButton).performClick();
        AppRun.waitFor("the new brightness", () -> light(1, 2).brightness == level);

        tapRoom("餐厅");
        assertEquals("色温灯", AppRun.text(page, R.id.lightName1));
        page.findViewById(R.id.lightButton1).performClick();
        Dialog ct = shownDialog();
        assertTrue(ct.findViewById(R.id.temperatureBoard).isShown());
        drag(bar(ct, R.id.temperatureSeekBar), 0.7f);
        int temperature = bar(ct, R.id.temperatureSeekBar).getProgress();
        ct.findViewById(R.id.brightnessMaxButton).performClick();
        ct.findViewById(R.id.okButton).performClick();
        AppRun.later(600);
        AppRun.waitFor("brightness and colour temperature", () -> light(3, 1).brightness == 100
                && light(3, 2).brightness == temperature);
        AppRun.waitFor("the light shown on", () -> shown(page, R.id.halo1));

        tapRoom("客厅");
        page.findViewById(R.id.lightButton1).performClick();
        Dialog colour = shownDialog();
        ((ViewGroup) colour.findViewById(R.id.linearLayoutColorList)).getChildAt(4).performClick(); // #2196F3
        drag(bar(colour, R.id.temperatureSeekBarColor), 0.8f);
        int alpha = bar(colour, R.id.temperatureSeekBarColor).getProgress();
        colour.findViewById(R.id.okButton).performClick();
        AppRun.later(1600);
        // channels: 1 alpha, 2 red, 3 blue, 4 green, each 0-100
        AppRun.waitFor("the colour", () -> light(2, 1).brightness == alpha && light(2, 2).brightness == 12
                && light(2, 3).brightness == 95 && light(2, 4).brightness == 58);
        AppRun.waitFor("the light shown on", () -> shown(page, R.id.halo1));

        page.findViewById(R.id.lightButton1).performClick();
        Dialog again = shownDialog();
        AppRun.later(1600);
        AppRun.waitFor("the colour read back", () -> bar(again, R.id.temperatureSeekBarColor).getProgress() == alpha);
        int shownColour = ((ColorDrawable) again.findViewById(R.id.viewColor).getBackground()).getColor();
        assertTrue("blue shown as " + Integer.toHexString(shownColour),
                Color.blue(shownColour) > Color.green(shownColour) && Color.green(shownColour) > Color.red(shownColour));
        int before = run.gateway.received().size();
        again.findViewById(R.id.okButton).performClick(); // untouched: the light keeps its colour
        AppRun.later(1600);
        AppRun.waitFor("the colour sent again", () -> levels(before).size() == 4);
        assertEquals("alpha, red, blue, green", Arrays.asList(alpha, 12, 95, 58), levels(before));
    }

    /** Local login, the device lists fetched, then HomePage's light sector. */
    private ContainerPage openLightPage() throws Exception {
        run.withGateway();
        HomePage home = run.loginLocally();
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        run.tapSector(home, 0, 0);
        ContainerPage page = run.next(home, ContainerPage.class);
        root = page.findViewById(R.id.pageMenuLayout);
        AppRun.waitFor("the rooms", () -> AppRun.findText(root, "玄关") != null);
        return page;
    }

    private void tapRoom(String name) {
        cell(name).performClick();
        AppRun.idle();
    }

    /** Long press on a room, then 锁定 (0) or 解锁 (1), then the confirmation. */
    private void lockMenu(String name, int choice) {
        cell(name).performLongClick();
        AppRun.idle();
        ListView list = AppRun.findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        shadowOf(list).performItemClick(choice);
        AppRun.idle();
        confirm();
    }

    private static void confirm() {
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    /** The room's cell in the grid (the view that takes the taps). */
    private View cell(String name) {
        View v = AppRun.findText(root, name);
        assertNotNull(name, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private boolean sent(int op) {
        return run.gateway.received().stream().anyMatch(f -> f[7] == op);
    }

    /** The levels of the brightness settings (op 0x9A) the gateway got after its first frames. */
    private List<Integer> levels(int first) {
        List<int[]> frames = run.gateway.received();
        return frames.subList(first, frames.size()).stream().filter(f -> f[7] == 0x9A).map(f -> f[11])
                .collect(Collectors.toList());
    }

    private GatewayModel.Light light(int area, int id) {
        synchronized (run.gateway.model()) {
            return run.gateway.model().light(area, id);
        }
    }

    private GatewayModel.Area area(int id) {
        synchronized (run.gateway.model()) {
            return run.gateway.model().area(id);
        }
    }

    private static boolean shown(android.app.Activity page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static com.warkiz.widget.IndicatorSeekBar bar(Dialog d, int id) {
        return (com.warkiz.widget.IndicatorSeekBar) d.findViewById(id);
    }

    /** The dialog just opened, once drawn (a frame later). */
    private static Dialog shownDialog() {
        AppRun.later(20);
        return ShadowDialog.getLatestDialog();
    }

    /** A finger put down on the bar at that fraction of its width and lifted. */
    private static void drag(View bar, float fraction) {
        assertTrue("bar laid out", bar.getWidth() > 0);
        float x = bar.getWidth() * fraction;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
