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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;
import com.stx.xhb.pagemenulibrary.PageMenuLayout;
import com.warkiz.widget.IndicatorSeekBar;

import cc.ralnero.smarthome.bean.AirItem;
import cc.ralnero.smarthome.bean.CPMDevItem;
import cc.ralnero.smarthome.bean.CPMItem;
import cc.ralnero.smarthome.bean.GeneralItem;
import cc.ralnero.smarthome.bean.IOSetModel;
import cc.ralnero.smarthome.bean.SocketItem;
import cc.ralnero.smarthome.db.CPMDevDb;
import cc.ralnero.smarthome.model.AlertIOState;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.CPMState;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;
import standin.GatewayModel;

/** The device pages UtilityPage opens, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    /** Login, the device lists stored, then HomePage's utility sector. */
    private UtilityPage utilityPage() throws Exception {
        run.withGateway();
        HomePage home = run.loginLocally();
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        run.tapSector(home, 3, 0);
        return run.next(home, UtilityPage.class);
    }

    /** Clicks the UtilityPage tile with this name. */
    private void tile(UtilityPage page, String name) {
        GridView grid = page.findViewById(R.id.areaGrid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((GeneralItem) grid.getAdapter().getItem(i)).getName())) {
                run.tapItem(page, R.id.areaGrid, i);
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The background a view was given, as a drawable resource id. */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Control frames (op 01) for this device type that reached the stand-in, as "area/id/action". */
    private List<String> controls(int devType) {
        List<String> r = new ArrayList<>();
        for (int[] f : run.gateway.received()) {
            if (f[6] == devType && f[7] == 0x01) {
                r.add(f[10] + "/" + f[11] + "/" + f[12]);
            }
        }
        return r;
    }

    @Test
    public void eachSocketTurnsOnAndOff() throws Exception {
        UtilityPage utility = utilityPage();
        tile(utility, "电器控制");
        SocketPage page = run.next(utility, SocketPage.class);
        GridView grid = page.findViewById(R.id.socketGridView);
        List<GatewayModel.Dev> sockets = run.gateway.model().sockets;
        // the states the gateway reports: socket 1 on, socket 2 off
        AppRun.waitFor("the socket states", () -> grid.getChildCount() == 2
                && background(grid.getChildAt(0).findViewById(R.id.onButton)) == R.drawable.button_pressed
                && background(grid.getChildAt(1).findViewById(R.id.offButton)) == R.drawable.button_pressed);
        for (int i = 0; i < 2; i++) {
            GatewayModel.Dev socket = sockets.get(i);
            for (boolean on : new boolean[]{!socket.on, socket.on}) {
                View row = grid.getChildAt(i);
                row.findViewById(on ? R.id.onButton : R.id.offButton).performClick();
                final int n = i;
                AppRun.waitFor("socket " + (i + 1) + (on ? " on" : " off"), () -> socket.on == on
                        && ((SocketItem) grid.getAdapter().getItem(n)).isTurnOn() == on);
                assertEquals(R.drawable.button_pressed, background(grid.getChildAt(i).findViewById(on ? R.id.onButton : R.id.offButton)));
                assertEquals(R.drawable.button, background(grid.getChildAt(i).findViewById(on ? R.id.offButton : R.id.onButton)));
            }
        }
        assertEquals(Arrays.asList("2/1/2", "2/1/1", "2/2/1", "2/2/2"), controls(0x04));
    }

    private static boolean checked(Activity page, int id) {
        return ((CompoundButton) page.findViewById(id)).isChecked();
    }

    private static int image(Activity page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** How many frames of this device type and op reached the stand-in. */
    private long frames(int devType, int op) {
        return run.gateway.received().stream().filter(f -> f[6] == devType && f[7] == op).count();
    }

    /** Music control frames (op 0D) that reached the stand-in, as "area/line/code". */
    private List<String> musicControls() {
        List<String> r = new ArrayList<>();
        for (int[] f : run.gateway.received()) {
            if (f[6] == 0x12 && f[7] == 0x0D) {
                r.add(f[10] + "/" + Integer.toHexString(f[11]) + "/" + f[12]);
            }
        }
        return r;
    }

    /** A finger put down and lifted on the seek bar where it reads {@code progress}. */
    private static void seek(IndicatorSeekBar bar, int progress) {
        float r = 8 * bar.getResources().getDisplayMetrics().density;
        float x = r + (bar.getWidth() - 2 * r) * progress / bar.getMax();
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        AppRun.idle();
    }

    @Test
    public void musicPowerSourceModeVolumeTracksAndSleep() throws Exception {
        UtilityPage utility = utilityPage();
        tile(utility, "背景音乐");
        MusicControlPage page = run.next(utility, MusicControlPage.class);
        GatewayModel.Music music = run.gateway.model().musics.get(0);
        // the page asks for the state on opening, four queries 1.5 s apart; then the user acts
        AppRun.waitFor("the page's queries", () -> frames(0x12, 0x57) == 4);

        run.click(page, R.id.radioButtonOpen);
        // the gateway's state: volume 8, local source, on
        AppRun.waitFor("power on", () -> music.on && AppRun.text(page, R.id.textViewVolume).equals("8")
                && checked(page, R.id.radioButtonLocal) && checked(page, R.id.radioButtonOpen));
        run.click(page, R.id.radioButtonBluetooth);
        AppRun.waitFor("the Bluetooth source", () -> music.source == 2);
        run.click(page, R.id.imageViewPlayModel);
        // the gateway's play state: single-track loop, paused
        AppRun.waitFor("single-track loop", () -> music.loop == 1
                && image(page, R.id.imageViewPlaySong) == R.drawable.cm2_fm_btn_play_prs);
        assertEquals(R.drawable.cm2_icn_one, image(page, R.id.imageViewPlayModel));
        seek(page.findViewById(R.id.voiceSeekBar), 10);
        AppRun.waitFor("volume 10", () -> music.volume == 10 && AppRun.text(page, R.id.textViewVolume).equals("10"));
        run.click(page, R.id.imageViewNextSong);
        AppRun.waitFor("the next track", () -> music.track == 1
                && AppRun.text(page, R.id.textViewMusicName).equals("歌曲：Track 2"));
        run.click(page, R.id.imageViewLastSong);
        AppRun.waitFor("the previous track", () -> music.track == 0
                && AppRun.text(page, R.id.textViewMusicName).equals("歌曲：晴天"));
        run.click(page, R.id.radioButtonDormancy);
        AppRun.waitFor("sleep", () -> !music.on);
        run.click(page, R.id.radioButtonAwaken);
        AppRun.waitFor("awake", () -> music.on && checked(page, R.id.radioButtonOpen));
        assertEquals(Arrays.asList("2/10/3", "2/20/2", "2/20/10", "2/30/30", "2/20/8", "2/20/7", "2/10/1", "2/10/2"),
                musicControls());
    }

    private static void select(Activity page, int id, int position) {
        ((Spinner) page.findViewById(id)).setSelection(position);
        AppRun.idle();
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
        AppRun.idle();
    }

    /** The IO entries the app keeps in its settings. */
    private static List<IOSetModel> ioEntries() {
        String json = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getSP("IO_SETTING_DATA");
        List<IOSetModel> r = new Gson().fromJson(json, new TypeToken<List<IOSetModel>>() {}.getType());
        return r != null ? r : new ArrayList<IOSetModel>();
    }

    /**
     * Counts the gateway's answers that reach a state the pages observe, from now on (each answer
     * brings a new array). Observers added later, as the page's, are told first.
     */
    private static AtomicInteger answers(Observable state, Supplier<int[]> data) {
        AtomicInteger n = new AtomicInteger();
        int[][] last = {data.get()};
        state.addObserver((o, arg) -> {
            if (data.get() != last[0]) {
                last[0] = data.get();
                n.incrementAndGet();
            }
        });
        return n;
    }

    private static AtomicInteger ioAnswers() {
        return answers(AlertIOState.getInstance(), () -> AlertIOState.getInstance().getAlertIOState());
    }

    @Test
    public void ioTypesNamesAndLinkedScenesGoToTheGatewayAndStay() throws Exception {
        UtilityPage utility = utilityPage();
        AtomicInteger states = ioAnswers();
        tile(utility, "I/O控制");
        IOSettingPage page = run.next(utility, IOSettingPage.class);
        int area = Integer.parseInt(AppRun.text(page, R.id.textViewAreaId));
        // the page asks twice; both answers are shown before the user picks
        AppRun.waitFor("the IO state", () -> states.get() == 2);
        AppRun.idle();
        run.click(page, R.id.spinner1_text);
        select(page, R.id.spinner_1, 4); // 报警器, code 06
        select(page, R.id.spinner_link1, 1); // code 13
        type(page, R.id.editTextIO1, "门磁");
        run.click(page, R.id.spinner2_text);
        select(page, R.id.spinner_2, 5); // 传感器, code 05
        select(page, R.id.spinner_link2, 2); // code 16
        type(page, R.id.editTextIO2, "烟感");
        shadowOf(page).clickMenuItem(R.id.save);
        AppRun.idle();
        GatewayModel.Area a = run.gateway.model().area(area);
        AppRun.waitFor("the IO setting", () -> Arrays.equals(new int[]{6, 5, 0, 0x13, 0x16, 0xFF}, a.alarmIo));
        assertTrue(page.isFinishing());
        List<IOSetModel> kept = ioEntries();
        assertEquals(1, kept.size());
        assertEquals(area, kept.get(0).areaId);
        assertEquals("门磁", kept.get(0).io1);
        assertEquals("烟感", kept.get(0).io2);
        assertEquals(0x13, kept.get(0).number4);
        assertEquals(0x16, kept.get(0).number5);

        // opened again, the page shows the gateway's IO types and the names kept for the area
        run.back(page, utility);
        tile(utility, "I/O控制");
        IOSettingPage again = run.next(utility, IOSettingPage.class);
        AppRun.waitFor("the kept names", () -> AppRun.text(again, R.id.editTextIO1).equals("门磁")
                && AppRun.text(again, R.id.editTextIO2).equals("烟感"));
        run.click(again, R.id.spinner1_text);
        assertEquals(4, ((Spinner) again.findViewById(R.id.spinner_1)).getSelectedItemPosition());
        assertTrue(again.findViewById(R.id.linearLayoutIO1).isShown());

        // another area, with no names kept for it, shows none (a save would keep none for it)
        pickArea(again, 1);
        AppRun.waitFor("no names for the other area", () -> AppRun.text(again, R.id.editTextIO1).isEmpty()
                && AppRun.text(again, R.id.editTextIO2).isEmpty());
    }

    /** Taps the area at this index in the page's area menu. */
    private static void pickArea(Activity page, int index) {
        RecyclerView pages = ((PageMenuLayout<?>) page.findViewById(R.id.pageMenuLayout)).getRecyclerView();
        ((RecyclerView) pages.getChildAt(0)).getChildAt(index).performClick();
        AppRun.idle();
    }

    /** In I/O控制, the area at this index gets an alarm (报警器) on IO1 with this name, saved. */
    private void keepAlarm(UtilityPage utility, int areaIndex, String name) {
        AtomicInteger states = ioAnswers();
        tile(utility, "I/O控制");
        IOSettingPage page = run.next(utility, IOSettingPage.class);
        if (areaIndex > 0) {
            pickArea(page, areaIndex);
        }
        AppRun.waitFor("the IO state", () -> states.get() == (areaIndex > 0 ? 3 : 2));
        AppRun.idle();
        GatewayModel.Area area = run.gateway.model().area(Integer.parseInt(AppRun.text(page, R.id.textViewAreaId)));
        run.click(page, R.id.spinner1_text);
        select(page, R.id.spinner_1, 4);
        type(page, R.id.editTextIO1, name);
        shadowOf(page).clickMenuItem(R.id.save);
        AppRun.waitFor("the alarm IO of " + name, () -> area.alarmIo[0] == 6);
        run.back(page, utility);
    }

    /** Alarm IO settings (op AF) that reached the stand-in, as "area/alert". */
    private List<String> alarmSettings() {
        List<String> r = new ArrayList<>();
        for (int[] f : run.gateway.received()) {
            if (f[7] == 0xAF) {
                r.add(f[8] + "/" + f[11]);
            }
        }
        return r;
    }

    @Test
    public void alarmEntriesArmDisarmAllOnAllOffAndRemoval() throws Exception {
        UtilityPage utility = utilityPage();
        keepAlarm(utility, 0, "门磁");
        keepAlarm(utility, 1, "烟感");
        tile(utility, "报警控制");
        AlarmDevicePage page = run.next(utility, AlarmDevicePage.class);
        ListView rows = page.findViewById(R.id.listView);
        AppRun.waitFor("two entries", () -> rows.getChildCount() == 2);
        assertEquals("门磁", ((Button) rows.getChildAt(0).findViewById(R.id.buttonName)).getText().toString());
        assertEquals("烟感", ((Button) rows.getChildAt(1).findViewById(R.id.buttonName)).getText().toString());
        GatewayModel.Area[] areas = {run.gateway.model().area(1), run.gateway.model().area(2)};
        for (int i = 0; i < 2; i++) {
            for (int armed : new int[]{1, 0}) {
                int n = i;
                rows.getChildAt(i).findViewById(armed == 1 ? R.id.buttonOn : R.id.buttonOff).performClick();
                AppRun.waitFor("entry " + i + " armed " + armed, () -> areas[n].alarmIo[2] == armed
                        && rows.getChildAt(n).findViewById(R.id.buttonOn).isSelected() == (armed == 1)
                        && ioEntries().get(n).number3 == armed);
            }
        }
        for (int armed : new int[]{1, 0}) {
            run.click(page, armed == 1 ? R.id.buttonAllOn : R.id.buttonAllOff);
            AppRun.later(500); // the second entry follows 500 ms later
            AppRun.waitFor("all armed " + armed, () -> areas[0].alarmIo[2] == armed && areas[1].alarmIo[2] == armed
                    && rows.getChildAt(0).findViewById(R.id.buttonOn).isSelected() == (armed == 1)
                    && rows.getChildAt(1).findViewById(R.id.buttonOn).isSelected() == (armed == 1));
        }
        assertEquals(Arrays.asList("1/0", "2/0", "1/1", "1/0", "2/1", "2/0", "1/1", "2/1", "1/0", "2/0"), alarmSettings());

        shadowOf(page).clickMenuItem(R.id.query);
        AlarmDeviceSearchPage search = run.next(page, AlarmDeviceSearchPage.class);
        ListView found = search.findViewById(R.id.listView);
        AppRun.waitFor("two entries to remove", () -> found.getChildCount() == 2);
        found.getChildAt(0).findViewById(R.id.buttonDel).performClick();
        AppRun.idle();
        assertEquals(1, ioEntries().size());
        run.back(search, page);
        AppRun.waitFor("one entry left", () -> rows.getChildCount() == 1);
        assertEquals("烟感", ((Button) rows.getChildAt(0).findViewById(R.id.buttonName)).getText().toString());
    }

    /** System → 设备列表 → the protocol converter → 门锁 YL/GATE → 添加: lock 1 in 玄关 (area 1); back home. */
    private void addLock(HomePage home) {
        run.tapSector(home, 0, 1);
        SystemPage system = run.next(home, SystemPage.class);
        run.tapItem(system, R.id.settingGrid, 0); // 设备列表
        DeviceListPage list = run.next(system, DeviceListPage.class);
        ExpandableListView devices = list.findViewById(R.id.deviceList);
        ExpandableListAdapter groups = devices.getExpandableListAdapter();
        int g = 0;
        while (!(groups.getChild(g, 0) instanceof CPMItem)) {
            g++;
        }
        devices.expandGroup(g);
        AppRun.idle();
        int flat = devices.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
        devices.performItemClick(devices.getChildAt(flat - devices.getFirstVisiblePosition()), flat, 0);
        AtomicInteger protocol = answers(CPMState.getInstance(), () -> CPMState.getInstance().getCPMState());
        SystemCMPPage converter = run.next(list, SystemCMPPage.class);
        AppRun.waitFor("the converter's protocol", () -> protocol.get() == 1);
        AppRun.idle();
        select(converter, R.id.spinner_1, 1); // 第三方门锁类型
        select(converter, R.id.spinner_2, 1); // YL/GATE
        shadowOf(converter).clickMenuItem(R.id.add);
        SystemCMPAddPage add = run.next(converter, SystemCMPAddPage.class);
        type(add, R.id.editText, "1");
        run.click(add, R.id.buttonSave); // room 玄关
        AppRun.waitFor("the lock added", add::isFinishing);
        run.back(add, converter);
        run.back(converter, list);
        run.back(list, system);
        run.back(system, home);
    }

    /** The six-digit pad shown last: its keys are buttons reading "0".."9". */
    private static void pin(String digits) {
        PayPassView pad = ((PayPassDialog) ShadowDialog.getLatestDialog()).getPayViewPass();
        for (char c : digits.toCharArray()) {
            key(pad, String.valueOf(c)).performClick();
        }
        AppRun.idle();
    }

    private static View key(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return v;
            }
            if (v instanceof ViewGroup && key((ViewGroup) v, text) != null) {
                return key((ViewGroup) v, text);
            }
        }
        return null;
    }

    /** Door lock frames (op 0F) that reached the stand-in, as "converter/area/order". */
    private List<String> lockOrders() {
        List<String> r = new ArrayList<>();
        for (int[] f : run.gateway.received()) {
            if (f[7] == 0x0F) {
                r.add(f[8] + "/" + f[10] + "/" + f[11]);
            }
        }
        return r;
    }

    @Test
    public void lockOpensAndClosesAfterTheRightPinOnly() throws Exception {
        run.withGateway();
        HomePage home = run.loginLocally();
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        addLock(home);
        run.tapSector(home, 3, 0);
        UtilityPage utility = run.next(home, UtilityPage.class);
        tile(utility, "门锁控制");
        SmartLockPage page = run.next(utility, SmartLockPage.class);
        GatewayModel.Dev lock = GatewayModel.find(run.gateway.model().cpms.get(0).devices, 1, 1);

        run.click(page, R.id.imageViewLock);
        pin("111111");
        assertEquals("请输入正确的认证密码", ShadowToast.getTextOfLatestToast());
        pin("123456"); // the PIN SmartLockPage checks against
        assertEquals("已解锁", ShadowToast.getTextOfLatestToast());
        assertTrue(lockOrders().isEmpty());

        run.click(page, R.id.imageViewLock);
        AppRun.waitFor("the lock open", () -> lock.on);
        assertEquals(R.drawable.dh_fun_open, image(page, R.id.imageViewLock));
        // opened again, the page shows the state the gateway answered, and the next tap closes the lock
        run.back(page, utility);
        tile(utility, "门锁控制");
        SmartLockPage again = run.next(utility, SmartLockPage.class);
        AppRun.waitFor("the open lock shown", () -> image(again, R.id.imageViewLock) == R.drawable.dh_fun_open);
        run.click(again, R.id.imageViewLock);
        pin("123456");
        run.click(again, R.id.imageViewLock);
        AppRun.waitFor("the lock closed", () -> !lock.on);
        assertEquals(R.drawable.dh_fun_close, image(again, R.id.imageViewLock));
        assertEquals(Arrays.asList("1/1/1", "1/1/0"), lockOrders());
    }

    @Test
    public void shortcutSectorOpensCentralControlWithItsTwoTiles() throws Exception {
        run.withGateway();
        HomePage home = run.loginLocally();
        run.tapSector(home, 3, 1);
        CentralControlPage page = run.next(home, CentralControlPage.class);
        assertEquals("遥控", AppRun.text(page, R.id.layoutRemoteControl));
        assertEquals("红外", AppRun.text(page, R.id.layoutInfrared));
        assertTrue(page.findViewById(R.id.layoutRemoteControl).isShown());
        assertTrue(page.findViewById(R.id.layoutInfrared).isShown());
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
