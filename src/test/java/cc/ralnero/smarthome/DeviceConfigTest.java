package cc.ralnero.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import cc.ralnero.smarthome.bean.AreaItem;
import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.WindowsItem;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.model.DeviceHelper;
import standin.GatewayModel;

/** The device list, protocol modules, switch options, area settings and area groups. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

    private static final String USER = "alice";
    private static final String PASSWORD = "secret1";

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    /** System → 设备列表 lists the gateway's devices by category, refreshes, opens and re-initialises. */
    @Test
    public void deviceListShowsTheGatewaysDevicesAndReinitialisesAProtocolModule() throws Exception {
        run.withGateway().withCloud();
        DeviceListPage page = openSystemItem(loginRemotely(), 0, DeviceListPage.class);
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.deviceList);
        assertEquals(Arrays.asList(DevCategory.LIGHT, DevCategory.DIMMABLE_LIGHT, DevCategory.WINDOW,
                DevCategory.CURTAIN, DevCategory.SOCKET, DevCategory.EXISTENCE, DevCategory.LANDING,
                DevCategory.PROTOCOL_CONVERTER, DevCategory.MUSIC, DevCategory.AIR, DevCategory.VEN,
                DevCategory.CPM), groups(list));

        GatewayModel.Cpm second = new GatewayModel.Cpm();
        second.id = 2;
        synchronized (run.gateway.model()) {
            run.gateway.model().cpms.add(second);
        }
        shadowOf(page).clickMenuItem(R.id.refresh);
        AppRun.waitFor("the second protocol module listed", () -> {
            ExpandableListView l = (ExpandableListView) page.findViewById(R.id.deviceList);
            return l.getExpandableListAdapter().getChildrenCount(groups(l).indexOf(DevCategory.CPM)) == 2;
        });
        list = (ExpandableListView) page.findViewById(R.id.deviceList);

        // the new module's type is still 自动获取, so it has no product to add a device under
        clickChild(list, DevCategory.CPM, 1);
        SystemCMPPage fresh = run.next(page, SystemCMPPage.class);
        shadowOf(fresh).clickMenuItem(R.id.add);
        AppRun.idle();
        assertNull(shadowOf(fresh).peekNextStartedActivity());
        assertEquals("添加产品", ShadowToast.getTextOfLatestToast());
        run.back(fresh, page);

        clickChild(list, DevCategory.CPM, 0);
        run.back(run.next(page, SystemCMPPage.class), page);

        longClickChild(list, DevCategory.CPM, 0);
        type(ShadowDialog.getLatestDialog(), PASSWORD);
        AppRun.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        AppRun.waitFor("the protocol module re-initialised", () -> {
            synchronized (run.gateway.model()) {
                GatewayModel.Cpm c = run.gateway.model().cpms.get(0);
                return c.devices.isEmpty() && Arrays.equals(new int[4], c.protocol);
            }
        });

        openSwitchConfig(page, DevCategory.EXISTENCE);
    }

    /** A protocol module's type and product, and devices mapped onto it added, listed and deleted. */
    @Test
    public void protocolModuleSettingsAndMappedDevicesReachTheGateway() throws Exception {
        run.withGateway();
        DeviceListPage list = openSystemItem(login(), 0, DeviceListPage.class);
        clickChild((ExpandableListView) list.findViewById(R.id.deviceList), DevCategory.CPM, 0);
        SystemCMPPage page = run.next(list, SystemCMPPage.class);
        Spinner type = (Spinner) page.findViewById(R.id.spinner_1);
        Spinner product = (Spinner) page.findViewById(R.id.spinner_2);
        AppRun.waitFor("the module's type shown", () -> "第三方空调类型".equals(type.getSelectedItem()));
        AppRun.idle();
        assertEquals("三菱电机", product.getSelectedItem());

        select(type, 1);
        select(product, 2);
        select((Spinner) page.findViewById(R.id.spinner_4), 7);
        select((Spinner) page.findViewById(R.id.spinner_5), 2);
        run.click(page, R.id.buttonSave);
        AppRun.waitFor("the protocol set", () -> {
            synchronized (run.gateway.model()) {
                return Arrays.equals(new int[]{5, 2, 7, 2}, run.gateway.model().cpms.get(0).protocol);
            }
        });

        shadowOf(page).clickMenuItem(R.id.add);
        SystemCMPAddPage add = run.next(page, SystemCMPAddPage.class);
        select((Spinner) add.findViewById(R.id.spinner_room), 2);
        ((EditText) add.findViewById(R.id.editText)).setText("7");
        run.click(add, R.id.buttonSave);
        AppRun.waitFor("the device added", add::isFinishing);
        assertEquals("添加设备成功！", ShadowToast.getTextOfLatestToast());
        synchronized (run.gateway.model()) {
            assertNotNull(GatewayModel.find(run.gateway.model().cpms.get(0).devices, 3, 7));
        }
        run.back(add, page);
        AppRun.waitFor("the gateway's protocol shown again", () -> "第三方门锁类型".equals(type.getSelectedItem()));
        AppRun.idle();
        assertEquals(Arrays.asList("HLS", "115200", "偶校验"), Arrays.asList(product.getSelectedItem(),
                ((Spinner) page.findViewById(R.id.spinner_4)).getSelectedItem(),
                ((Spinner) page.findViewById(R.id.spinner_5)).getSelectedItem()));

        shadowOf(page).clickMenuItem(R.id.search);
        SystemCMPListPage mapped = run.next(page, SystemCMPListPage.class);
        ListView rows = (ListView) mapped.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("HLS", ((TextView) row.findViewById(R.id.textViewTypeName)).getText().toString());
        row.findViewById(R.id.textViewDel).performClick();
        AppRun.waitFor("the device deleted", () -> {
            synchronized (run.gateway.model()) {
                return GatewayModel.find(run.gateway.model().cpms.get(0).devices, 3, 7) == null;
            }
        });
        assertEquals(0, rows.getAdapter().getCount());
    }

    /**
     * A light sensor switch's area and a port's area (both picked on AreaSelectionPage), the
     * port's device and a brightness threshold sent to the gateway; its answer shown, RESULT_OK back.
     */
    @Test
    public void switchOptionsAreSentAndAnswered() throws Exception {
        run.withGateway();
        DeviceListPage list = openSystemItem(login(), 0, DeviceListPage.class);
        SwitchConfigPage page = openSwitchConfig(list, DevCategory.LANDING);
        assertEquals("餐厅", AppRun.text(page, R.id.areaTextView));
        assertEquals("300", AppRun.text(page, R.id.brightnessTextView));

        run.click(page, R.id.areaRow);
        pickArea(page, 2);
        assertEquals("客厅", AppRun.text(page, R.id.areaTextView));
        View port1 = ((ViewGroup) page.findViewById(R.id.portListView)).getChildAt(0);
        port1.findViewById(R.id.portAreaRow).performClick();
        AppRun.idle();
        pickArea(page, 1);
        port1.findViewById(R.id.deviceNumRow).performClick();
        AppRun.idle();
        type(ShadowDialog.getLatestDialog(), "2");
        ((ViewGroup) page.findViewById(R.id.thresholdListView)).getChildAt(0).findViewById(R.id.thresholdValueRow).performClick();
        AppRun.idle();
        type(ShadowDialog.getLatestDialog(), "150");
        AppRun.idle();
        assertEquals(Arrays.asList("玄关", "2", "150"), Arrays.asList(AppRun.text(page, R.id.portAreaTextView),
                AppRun.text(page, R.id.deviceNumTextView), AppRun.text(page, R.id.thresholdValue)));

        shadowOf(page).clickMenuItem(R.id.save);
        AppRun.waitFor("the answer shown", () -> "网关已回应，配置成功".equals(AppRun.text(page, R.id.statusTextView)));
        synchronized (run.gateway.model()) {
            int[] options = run.gateway.model().landing.get(0).optionBytes;
            assertArrayEquals(new int[]{2}, GatewayModel.option(options, 0x00));
            assertArrayEquals(new int[]{1, 1, 2, 2, 3, 3}, GatewayModel.option(options, 0x09));
            assertArrayEquals(new int[]{300 >> 8, 300 & 0xFF, 0, 150}, GatewayModel.option(options, 0x06));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Object shown = ((ExpandableListView) list.findViewById(R.id.deviceList)).getExpandableListAdapter();
        run.back(page, list);
        AppRun.waitFor("the device list fetched again",
                () -> ((ExpandableListView) list.findViewById(R.id.deviceList)).getExpandableListAdapter() != shown);
    }

    /** A presence sensor's new delay; the sensor is out of reach, so the page shows the timeout. */
    @Test
    public void switchOptionsNotAnsweredShowTimeout() throws Exception {
        run.withGateway();
        SwitchConfigPage page = openSwitchConfig(openSystemItem(login(), 0, DeviceListPage.class), DevCategory.EXISTENCE);
        run.click(page, R.id.delayRow);
        type(ShadowDialog.getLatestDialog(), "45");
        AppRun.idle();
        assertEquals("45", AppRun.text(page, R.id.delayTextView));
        synchronized (run.gateway.model()) {
            run.gateway.model().existence.get(0).offline = true;
        }
        shadowOf(page).clickMenuItem(R.id.save);
        AppRun.waitFor("the sent state", () -> AppRun.text(page, R.id.statusTextView).startsWith("配置已发送"));
        AppRun.waitFor("the timeout shown", () -> AppRun.text(page, R.id.statusTextView).startsWith("网关未回应"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        synchronized (run.gateway.model()) {
            assertArrayEquals(new int[]{30}, GatewayModel.option(run.gateway.model().existence.get(0).optionBytes, 0x08));
        }
    }

    /**
     * System → 区域设置 (account password) → an area's devices: a window renamed and given an
     * image uploaded to the cloud; a long press on the area renames it and sets its floor and image.
     */
    @Test
    public void areaSettingsRenameDevicesAndAreasAndUploadImages() throws Exception {
        run.withGateway().withCloud();
        AreaManageSettingPage areas = openSystemItem(loginRemotely(), 2, PASSWORD, AreaManageSettingPage.class);
        ListView areaList = (ListView) areas.findViewById(R.id.listView);
        int area3 = position(Area.getHasDeviceAreaItems(), 3);
        clickItem(areaList, area3);

        AreaDeviceListPage devices = run.next(areas, AreaDeviceListPage.class);
        ExpandableListView list = (ExpandableListView) devices.findViewById(R.id.deviceList);
        clickChild(list, DevCategory.WINDOW, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppRun.findView(dialog.getWindow().getDecorView(), EditText.class).setText("天窗");
        dialog.findViewById(R.id.imageView).performClick();
        AppRun.idle();
        ShadowActivity.IntentForResult pick = shadowOf(devices).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/1");
        shadowOf(devices.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
        shadowOf(devices).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        DeviceItem window = (DeviceItem) list.getExpandableListAdapter().getChild(groups(list).indexOf(DevCategory.WINDOW), 0);
        AppRun.waitFor("the image uploaded", () -> window.getImage() != null && !window.getImage().isEmpty());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        WindowsItem stored = DeviceHelper.queryActiveWindowsItemsInArea(3).get(0);
        assertEquals("天窗", stored.getName());
        assertEquals(window.getImage(), stored.getImage());
        HttpURLConnection image = (HttpURLConnection) new URL(stored.getImage()).openConnection();
        assertEquals(200, image.getResponseCode());
        run.back(devices, areas);

        areaList.getOnItemLongClickListener().onItemLongClick(areaList,
                areaList.getAdapter().getView(area3, null, areaList), area3, area3);
        AppRun.idle();
        AreaConfigPageSetting config = run.next(areas, AreaConfigPageSetting.class);
        ((EditText) config.findViewById(R.id.nameEditText)).setText("主卧");
        select((Spinner) config.findViewById(R.id.floorSpinner), 6);
        run.click(config, R.id.iconFrame);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppRun.idle();
        InternalImageSelectionPage images = run.next(config, InternalImageSelectionPage.class);
        clickItem((AdapterView<?>) images.findViewById(R.id.imageGrid), 4);
        run.back(images, config);
        shadowOf(config).clickMenuItem(R.id.save);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        run.back(config, areas);
        AreaItem renamed = Area.getAreaItem(3);
        assertEquals("主卧", renamed.getName());
        assertEquals("2F", renamed.getFloor());
        assertTrue(renamed.isInternalImage());
        assertEquals("主卧", ((AreaItem) ((ListView) areas.findViewById(R.id.listView)).getAdapter().getItem(area3)).getName());
    }

    /**
     * 区域设置 → 区域组: a group of two areas with an image is made; the group list, the area
     * page (AreaFragment) and the scene page's area filter show it.
     */
    @Test
    public void areaGroupIsMadeAndShownOnTheAreaAndScenePages() throws Exception {
        run.withGateway().withCloud();
        HomePage home = loginRemotely();
        AreaManageSettingPage areas = openSystemItem(home, 2, PASSWORD, AreaManageSettingPage.class);
        shadowOf(areas).clickMenuItem(R.id.area_group);
        AreaGroupManagePage groups = run.next(areas, AreaGroupManagePage.class);
        ListView groupList = (ListView) groups.findViewById(R.id.listView);
        assertEquals(0, groupList.getAdapter().getCount());

        shadowOf(groups).clickMenuItem(R.id.add);
        AreaGroupEditPage edit = run.next(groups, AreaGroupEditPage.class);
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("一楼");
        run.click(edit, R.id.buttonArea);
        AreaManageSettingPage pick = run.next(edit, AreaManageSettingPage.class);
        ListView pickList = (ListView) pick.findViewById(R.id.listView);
        clickItem(pickList, position(Area.getAreaItems(), 1));
        clickItem(pickList, position(Area.getAreaItems(), 2));
        shadowOf(pick).clickMenuItem(R.id.save);
        run.back(pick, edit);
        assertEquals("1 2", AppRun.text(edit, R.id.textViewAreaIds));
        run.click(edit, R.id.iconFrame);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppRun.idle();
        InternalImageSelectionPage images = run.next(edit, InternalImageSelectionPage.class);
        clickItem((AdapterView<?>) images.findViewById(R.id.imageGrid), 4);
        run.back(images, edit);
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        run.back(edit, groups);
        assertEquals(1, groupList.getAdapter().getCount());
        View row = groupList.getAdapter().getView(0, null, groupList);
        assertEquals("一楼", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("区域：1 2", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        backTo(home);

        run.tapSector(home, 2, 0);
        ContainerPage container = run.next(home, ContainerPage.class);
        RecyclerView grid = (RecyclerView) container.findViewById(R.id.areaGridGroup);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("一楼", texts(grid.getChildAt(0)).get(0));
        backTo(home);

        run.tapSector(home, 1, 0);
        SceneCloudPage scenes = run.next(home, SceneCloudPage.class);
        shadowOf(scenes).clickMenuItem(R.id.function_page_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.function_menu_area).performClick();
        AppRun.idle();
        ListView filter = AppRun.findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("一楼", filter.getAdapter().getItem(1));
    }

    // ---- as a user: login, pages, lists, dialogs

    /** Local login, once the gateway's device lists are in. */
    private HomePage login() {
        HomePage home = run.loginLocally();
        AppRun.waitFor("the device lists", () -> ShadowToast.showedToast("获取智能网关设备列表成功"));
        return home;
    }

    /** Remote login with the cloud account (whose password the gated items ask for), once the device lists are in. */
    private HomePage loginRemotely() {
        run.cloud.addUser(USER, PASSWORD, run.gateway.model().gatewayId, "");
        HomePage home = run.loginRemotely(USER, PASSWORD);
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        return home;
    }

    /** Home → SYSTEM → the item at position of SystemPage's grid. */
    private <T extends Activity> T openSystemItem(HomePage home, int position, Class<T> cls) {
        return openSystemItem(home, position, null, cls);
    }

    /** The same, with the account password typed into the dialog the item asks it in. */
    private <T extends Activity> T openSystemItem(HomePage home, int position, String password, Class<T> cls) {
        run.tapSector(home, 0, 1);
        SystemPage system = run.next(home, SystemPage.class);
        clickItem((AdapterView<?>) system.findViewById(R.id.settingGrid), position);
        if (password != null) {
            type(ShadowDialog.getLatestDialog(), password);
            AppRun.idle();
        }
        return run.next(system, cls);
    }

    /** The back key until page is in front again. */
    private void backTo(Activity page) {
        List<Activity> open = new ArrayList<>();
        for (ActivityController<?> c : run.activities) {
            if (!c.get().isDestroyed()) {
                open.add(c.get());
            }
        }
        for (int i = open.size() - 1; open.get(i) != page; i--) {
            run.back(open.get(i), open.get(i - 1));
        }
    }

    /** The texts shown in a view and its children, in order. */
    static List<String> texts(View v) {
        List<String> r = new ArrayList<>();
        if (v instanceof TextView) {
            r.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                r.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return r;
    }

    /** A photo in the phone's gallery. */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** DeviceListPage's first switch of the category: its options are asked for, then SwitchConfigPage opens. */
    private SwitchConfigPage openSwitchConfig(DeviceListPage list, DevCategory category) {
        clickChild((ExpandableListView) list.findViewById(R.id.deviceList), category, 0);
        AppRun.waitFor("the switch options", () -> shadowOf(list).peekNextStartedActivity() != null);
        return run.next(list, SwitchConfigPage.class);
    }

    /** AreaSelectionPage, opened from page, and the area with this id picked on it. */
    private void pickArea(Activity page, int id) {
        AreaSelectionPage areas = run.next(page, AreaSelectionPage.class);
        clickItem((AdapterView<?>) areas.findViewById(R.id.areaGrid), position(Area.getAreaItems(), id));
        run.back(areas, page);
    }

    static int position(List<AreaItem> areas, int id) {
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).getId() == id) {
                return i;
            }
        }
        throw new AssertionError("no area " + id);
    }

    /** Picks the entry at position, as from the spinner's drop-down. */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        AppRun.idle();
    }

    static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppRun.idle();
    }

    static List<DevCategory> groups(ExpandableListView list) {
        List<DevCategory> r = new ArrayList<>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int i = 0; a != null && i < a.getGroupCount(); i++) {
            r.add((DevCategory) a.getGroup(i));
        }
        return r;
    }

    private static int flatChild(ExpandableListView list, DevCategory group, int child) {
        int g = groups(list).indexOf(group);
        list.expandGroup(g);
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, child));
    }

    static void clickChild(ExpandableListView list, DevCategory group, int child) {
        int pos = flatChild(list, group, child);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
        AppRun.idle();
    }

    static void longClickChild(ExpandableListView list, DevCategory group, int child) {
        int pos = flatChild(list, group, child);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos,
                list.getItemIdAtPosition(pos));
        AppRun.idle();
    }

    /** Types into the dialog's text field and presses its positive button. */
    static void type(Dialog dialog, String text) {
        EditText edit = AppRun.findView(dialog.getWindow().getDecorView(), EditText.class);
        assertNotNull("no text field in the dialog", edit);
        edit.setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
