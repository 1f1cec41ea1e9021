package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cc.ralnero.smarthome.bean.DeviceItem;
import cc.ralnero.smarthome.bean.GeneralItem;
import cc.ralnero.smarthome.model.DevCategory;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlActionBit;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;
import standin.GatewayModel;

/** Cloud scenes, timed scenes, panel keys and local scenes. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    /** The scene sector lists the user's cloud scenes, filters them and runs one on the gateway. */
    @Test
    public void sceneSectorListsFiltersAndRunsCloudScenes() throws Exception {
        run.withGateway().withCloud();
        run.cloud.addUser("alice", "abc123", run.gateway.model().gatewayId, "");
        String socketOff = CliPtlMsg.createCtlDevice(CliPtlDevType.SOCKET, 2, 1, CliPtlAction.OFF).toString();
        addScene("alice", "回家", "2", socketOff);
        addScene("alice", "离家", "1", "");
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putSP("AREA_GROUP_DATA",
                "[{\"areaName\":\"楼上\",\"areaIds\":\"1 3\"}]");
        HomePage home = loginRemotely("alice");
        run.tapSector(home, 1, 0);
        SceneCloudPage page = run.next(home, SceneCloudPage.class);
        GridView grid = page.findViewById(R.id.sceneGrid);
        AppRun.waitFor("the scene list", () -> grid.getAdapter().getCount() == 2);
        assertEquals("[客厅 :回家, 玄关 :离家]", titles(grid).toString());

        filter(page, 1); // the group 楼上 (areas 1 and 3)
        assertEquals("[玄关 :离家]", titles(grid).toString());
        filter(page, 3); // the single area 2, after the group
        assertEquals("[客厅 :回家]", titles(grid).toString());

        itemClick(grid, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the socket switched off by the scene", () -> {
            synchronized (run.gateway.model()) {
                return !GatewayModel.find(run.gateway.model().sockets, 2, 1).on;
            }
        });
        assertEquals("[回家]", run.cloud.getExecuted().toString());
    }

    /** A new cloud scene recorded through UtilityPage's socket page, saved, listed and edited. */
    @Test
    public void newCloudSceneIsRecordedSavedAndEdited() throws Exception {
        run.withGateway().withCloud();
        run.cloud.addUser("alice", "abc123", run.gateway.model().gatewayId, "");
        HomePage home = loginRemotely("alice");
        run.tapSector(home, 1, 0);
        SceneCloudPage scenes = run.next(home, SceneCloudPage.class);
        GridView grid = scenes.findViewById(R.id.sceneGrid);
        more(scenes, R.id.function_menu_floor);
        SceneCloudConfigPage config = run.next(scenes, SceneCloudConfigPage.class);
        ((EditText) config.findViewById(R.id.nameEditText)).setText("观影");
        ((Spinner) config.findViewById(R.id.areaSpinner)).setSelection(2); // 客厅 (area 2)

        run.click(config, R.id.addCommandButton);
        UtilityPage utility = run.next(config, UtilityPage.class);
        GridView tiles = utility.findViewById(R.id.areaGrid);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            if ("电器控制".equals(((GeneralItem) tiles.getAdapter().getItem(i)).getName())) {
                itemClick(tiles, i);
            }
        }
        SocketPage sockets = run.next(utility, SocketPage.class);
        GridView socketGrid = sockets.findViewById(R.id.socketGridView);
        socketGrid.getAdapter().getView(0, null, socketGrid).findViewById(R.id.onButton).performClick();
        shadowOf(sockets).clickMenuItem(R.id.function_page_more);
        back(sockets, utility);
        back(utility, config);
        RecyclerView commands = config.findViewById(R.id.recyclerView);
        assertEquals(1, commands.getAdapter().getItemCount());

        run.click(config, R.id.iconImage);
        InternalImageIconSelectionPage icons = run.next(config, InternalImageIconSelectionPage.class);
        itemClick(icons.findViewById(R.id.imageGrid), 3);
        back(icons, config);
        shadowOf(config).clickMenuItem(R.id.createScene);
        AppRun.waitFor("the scene saved", config::isFinishing);
        back(config, scenes);
        AppRun.waitFor("the new scene listed", () -> titles(grid).equals(Arrays.asList("客厅 :观影")));
        // socket (04) control (01): FF 00, area 2, device 1, on
        String socketOn = "0401ff00020101";
        JsonObject group = sceneGroups("alice").get(0).getAsJsonObject();
        assertEquals("3", group.get("Image").getAsString());
        assertEquals(socketOn, command(group, 0));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        SceneCloudConfigPage edit = run.next(scenes, SceneCloudConfigPage.class);
        assertEquals("观影", AppRun.text(edit, R.id.nameEditText));
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("影院");
        shadowOf(edit).clickMenuItem(R.id.createScene);
        AppRun.waitFor("the scene saved", edit::isFinishing);
        back(edit, scenes);
        AppRun.waitFor("the edited scene listed", () -> titles(grid).equals(Arrays.asList("客厅 :影院")));
        group = sceneGroups("alice").get(0).getAsJsonObject();
        assertEquals("影院", group.get("Name").getAsString());
        assertEquals(socketOn, command(group, 0));
    }

    /** A timed scene created on a cloud scene, edited, disabled and enabled, then deleted. */
    @Test
    public void timedSceneIsCreatedEditedSwitchedAndDeleted() throws Exception {
        run.withGateway().withCloud();
        run.cloud.addUser("alice", "abc123", run.gateway.model().gatewayId, "");
        addScene("alice", "回家", "2", "");
        HomePage home = loginRemotely("alice");
        run.tapSector(home, 1, 0);
        SceneCloudPage scenes = run.next(home, SceneCloudPage.class);
        more(scenes, R.id.function_menu_refresh);
        SceneTimePage timed = run.next(scenes, SceneTimePage.class);
        shadowOf(timed).clickMenuItem(R.id.createScene);
        SceneTimeConfigPage config = run.next(timed, SceneTimeConfigPage.class);
        ((EditText) config.findViewById(R.id.nameEditText)).setText("早安");
        run.click(config, R.id.textViewScene);
        SceneCloudPage pick = run.next(config, SceneCloudPage.class);
        GridView grid = pick.findViewById(R.id.sceneGrid);
        AppRun.waitFor("the scene list", () -> grid.getAdapter().getCount() == 1);
        itemClick(grid, 0);
        back(pick, config);
        run.click(config, R.id.textViewTime);
        TimedSceneSettingPage time = run.next(config, TimedSceneSettingPage.class);
        TimePicker picker = time.findViewById(R.id.timePicker);
        picker.setHour(7);
        picker.setMinute(30);
        ViewGroup days = time.findViewById(R.id.linearLayoutCheck);
        ((CheckBox) days.getChildAt(0)).setChecked(true);
        ((CheckBox) days.getChildAt(2)).setChecked(true);
        shadowOf(time).clickMenuItem(R.id.createScene);
        back(time, config);
        assertEquals("07:30   重复（星期）：1,3", AppRun.text(config, R.id.textViewTime));
        shadowOf(config).clickMenuItem(R.id.createScene);
        AppRun.waitFor("the timed scene saved", config::isFinishing);
        back(config, timed);
        AppRun.waitFor("the timed scene listed", () -> row(timed) != null);
        assertEquals("早安   客厅:回家", ((TextView) row(timed).findViewById(R.id.textViewName)).getText().toString());
        JsonObject schedule = schedule("alice");
        assertEquals(sceneGroups("alice").get(0).getAsJsonObject().get("ID"), schedule.get("GroupID"));
        assertEquals("07:30 1,3 1", schedule.get("RunTime").getAsString() + " " + schedule.get("Repeat").getAsString()
                + " " + schedule.get("Status").getAsString());

        row(timed).findViewById(R.id.relativeLayouRoot).performLongClick();
        SceneTimeConfigPage edit = run.next(timed, SceneTimeConfigPage.class);
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("晨起");
        shadowOf(edit).clickMenuItem(R.id.createScene);
        AppRun.waitFor("the timed scene saved", edit::isFinishing);
        back(edit, timed);
        AppRun.waitFor("the edited name listed", () -> ((TextView) row(timed).findViewById(R.id.textViewName))
                .getText().toString().startsWith("晨起"));
        assertEquals("晨起 07:30", schedule("alice").get("Name").getAsString() + " "
                + schedule("alice").get("RunTime").getAsString());
        // the page reloads twice on return (onActivityResult and onResume): the user acts once both have come in
        AppRun.pause(1500);

        ((ToggleButton) row(timed).findViewById(R.id.togButton)).setChecked(false);
        AppRun.waitFor("the timed scene disabled", () -> "0".equals(schedule("alice").get("Status").getAsString()));
        ((ToggleButton) row(timed).findViewById(R.id.togButton)).setChecked(true);
        AppRun.waitFor("the timed scene enabled", () -> "1".equals(schedule("alice").get("Status").getAsString()));
        row(timed).findViewById(R.id.removeButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the timed scene deleted", () -> "-1".equals(schedule("alice").get("Status").getAsString()));
        assertEquals(View.GONE, row(timed).findViewById(R.id.relativeLayouRoot).getVisibility());
    }

    /**
     * A light panel's key bound to a cloud scene (kept by the cloud, the key set on the gateway),
     * listed, changed, deleted and bound again; the protocol module's trigger window and weekdays.
     */
    @Test
    public void panelKeyIsBoundToACloudSceneAndTheModuleTriggerSet() throws Exception {
        run.withGateway().withCloud();
        run.cloud.addUser("alice", "abc123", run.gateway.model().gatewayId, "");
        addScene("alice", "回家", "2", "");
        addScene("alice", "离家", "1", "");
        HomePage home = loginRemotely("alice");
        run.tapSector(home, 0, 1);
        SystemPage system = run.next(home, SystemPage.class);
        run.tapItem(system, R.id.settingGrid, 4);
        LocalSceneSelectionPage panels = run.next(system, LocalSceneSelectionPage.class);
        Spinner types = panels.findViewById(R.id.switchTypeSpinner);
        Spinner ids = panels.findViewById(R.id.switchIdSpinner);
        Spinner keys = panels.findViewById(R.id.sceneIdSpinner);
        AppRun.waitFor("the panel types", () -> types.getAdapter().getCount() > 0);
        assertEquals("灯光面板 普通场景 协议场景 网关场景", items(types));
        assertEquals("玄关 客厅", items(ids));
        select(ids, 1);
        select(keys, 2);

        bind(panels, 0);
        AppRun.waitFor("the scene shown", () -> "客厅：回家".equals(AppRun.text(panels, R.id.textViewSceneName)));
        AppRun.waitFor("the binding kept", () -> bindings().size() == 1);
        assertEquals("2 2 3 " + groupId("回家"), binding(0));
        AppRun.waitFor("the key set on the gateway", () -> {
            synchronized (run.gateway.model()) {
                return Arrays.equals(new int[]{2, 3, 1, 1, 1, 0x20, 1, 2, 3, 0x21},
                        run.gateway.model().localScenes.get("2/2/3"));
            }
        });
        // the user acts on the same key once the page has read its binding back from the cloud
        AppRun.pause(1000);

        shadowOf(panels).clickMenuItem(R.id.setting);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        bind(panels, 1);
        AppRun.waitFor("the binding changed", () -> binding(0).endsWith(groupId("离家")));
        assertEquals(1, bindings().size());
        AppRun.pause(1000);
        shadowOf(panels).clickMenuItem(R.id.query);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the binding deleted", () -> bindings().size() == 0);
        AppRun.waitFor("the key's gateway scene", () -> shadowOf(panels).peekNextStartedActivity() != null);
        LocalSceneConfigPage local = run.next(panels, LocalSceneConfigPage.class);
        local.onBackPressed();
        back(local, panels);
        bind(panels, 0);
        AppRun.waitFor("the key bound again", () -> bindings().size() == 1);
        assertEquals("2 2 3 " + groupId("回家"), binding(0));
        AppRun.pause(1000);
        select(keys, 0);
        AppRun.waitFor("key 1 unbound", () -> AppRun.text(panels, R.id.textViewSceneName).isEmpty());
        select(keys, 2);
        AppRun.waitFor("key 3 listed", () -> "客厅：回家".equals(AppRun.text(panels, R.id.textViewSceneName)));

        // the protocol module's key 1: its trigger read from the gateway, changed and sent back
        select(types, 2);
        select(keys, 0);
        run.click(panels, R.id.buttonEdit);
        LocalSceneTriggerConfigPage trigger = run.next(panels, LocalSceneTriggerConfigPage.class);
        AppRun.waitFor("the trigger read", () -> !AppRun.text(trigger, R.id.editTextBeginTime).isEmpty());
        assertEquals("8:0 22:0", AppRun.text(trigger, R.id.editTextBeginTime) + " " + AppRun.text(trigger, R.id.editTextEndTime));
        ViewGroup days = trigger.findViewById(R.id.linearLayoutCheck);
        ((CheckBox) days.getChildAt(6)).setChecked(false);
        run.click(trigger, R.id.editTextBeginTime);
        pickTime(7, 30);
        shadowOf(trigger).clickMenuItem(R.id.save);
        AppRun.waitFor("the trigger kept", () -> {
            synchronized (run.gateway.model()) {
                int[] t = run.gateway.model().sceneTriggers.get("1/1");
                return t[2] != 127;
            }
        });
        synchronized (run.gateway.model()) {
            int[] t = run.gateway.model().sceneTriggers.get("1/1");
            assertEquals("[63, 7, 30, 22, 0]", Arrays.toString(Arrays.copyOfRange(t, 2, 7)));
        }
        assertTrue(run.gateway.received().stream().anyMatch(f -> f[6] == 0xA5 && f[7] == 0x73));
    }

    /** A light panel key's scene read from the gateway, a socket added to it and saved there. */
    @Test
    public void panelSceneIsQueriedAndEdited() throws Exception {
        LocalSceneSelectionPage panels = panelScenesLocally();
        shadowOf(panels).clickMenuItem(R.id.query); // 灯光面板, 玄关, key 1
        AppRun.waitFor("the key's scene", () -> shadowOf(panels).peekNextStartedActivity() != null);
        LocalSceneConfigPage config = run.next(panels, LocalSceneConfigPage.class);
        ExpandableListView devices = config.findViewById(R.id.deviceList);
        assertEquals("灯光 1:1 on, 1:2 off", listed(devices));

        run.click(config, R.id.addDeviceButton);
        DeviceSelectionPage selection = run.next(config, DeviceSelectionPage.class);
        choose(selection, DevCategory.SOCKET, 2, 1);
        shadowOf(selection).clickMenuItem(R.id.save);
        back(selection, config);
        assertEquals("灯光 1:1 on, 1:2 off; 电器 2:1 on", listed(devices));
        shadowOf(config).clickMenuItem(R.id.save);
        AppRun.waitFor("the scene saved", config::isFinishing);
        synchronized (run.gateway.model()) {
            // key 1 of the panel in area 1, two kinds: lights (02) in area 1, 1 on and 2 off; the socket (04) in area 2 on
            int[] d = run.gateway.model().localScenes.get("2/1/1");
            assertEquals("[1, 1, 1, 1, 2]", Arrays.toString(Arrays.copyOf(d, 5)));
            assertEquals("[[2, 1, 1, 3, 1], [4, 1, 2, 1, 1]]", pieces(d, 5).toString());
        }
    }

    /** The gateway's own scene: started by time (LocalSceneTriggerCPMConfigPage), saved and read back. */
    @Test
    public void gatewaySceneIsSavedWithItsStartTimeAndReadBack() throws Exception {
        LocalSceneSelectionPage panels = panelScenesLocally();
        select(panels.findViewById(R.id.switchTypeSpinner), 3); // 网关场景
        select(panels.findViewById(R.id.sceneIdSpinner), 1); // scene 2
        shadowOf(panels).clickMenuItem(R.id.query);
        AppRun.waitFor("the gateway scene", () -> shadowOf(panels).peekNextStartedActivity() != null);
        LocalSceneConfigPage config = run.next(panels, LocalSceneConfigPage.class);
        assertEquals("触发时间：00:00   重复（星期）：不重复", AppRun.text(config, R.id.textViewTrigger));
        run.click(config, R.id.textViewTrigger);
        LocalSceneTriggerCPMConfigPage trigger = run.next(config, LocalSceneTriggerCPMConfigPage.class);
        ViewGroup days = trigger.findViewById(R.id.linearLayoutCheck);
        for (int i = 0; i < 5; i++) {
            ((CheckBox) days.getChildAt(i)).setChecked(true);
        }
        run.click(trigger, R.id.editTextBeginTime);
        pickTime(6, 45);
        shadowOf(trigger).clickMenuItem(R.id.save);
        back(trigger, config);
        assertEquals("触发时间：06:45   重复（星期）：1,2,3,4,5", AppRun.text(config, R.id.textViewTrigger));
        run.click(config, R.id.addDeviceButton);
        DeviceSelectionPage selection = run.next(config, DeviceSelectionPage.class);
        choose(selection, DevCategory.SOCKET, 2, 1);
        shadowOf(selection).clickMenuItem(R.id.save);
        back(selection, config);
        shadowOf(config).clickMenuItem(R.id.save);
        AppRun.waitFor("the scene saved", config::isFinishing);
        back(config, panels);
        synchronized (run.gateway.model()) {
            // switch 255, Monday to Friday (0x1F) at 06:45, FF FF FF, scene 2: the socket (04) in area 2 on
            assertEquals("[255, 31, 6, 45, 255, 255, 255, 2, 1, 1, 1, 4, 1, 2, 1, 1]",
                    Arrays.toString(run.gateway.model().localScenes.get("255/255/2")));
        }

        shadowOf(panels).clickMenuItem(R.id.query);
        AppRun.waitFor("the gateway scene", () -> shadowOf(panels).peekNextStartedActivity() != null);
        LocalSceneConfigPage again = run.next(panels, LocalSceneConfigPage.class);
        assertEquals("触发时间：06:45   重复（星期）：1,2,3,4,5", AppRun.text(again, R.id.textViewTrigger));
        assertEquals("电器 2:1 on", listed(again.findViewById(R.id.deviceList)));
    }

    /** A scene kept on the phone (ScenePage), made with DeviceSelectionPage, run on the gateway, modified. */
    @Test
    public void phoneSceneIsCreatedRunAndModified() throws Exception {
        run.withGateway();
        HomePage home = loginLocally();
        IntentHelper.goScenePage(home); // nothing in the app opens it (screens.md 4.23)
        ScenePage scenes = run.next(home, ScenePage.class);
        GridView grid = scenes.findViewById(R.id.sceneGrid);
        assertEquals(0, grid.getAdapter().getCount());
        shadowOf(scenes).clickMenuItem(R.id.createScene);
        SceneConfigPage config = run.next(scenes, SceneConfigPage.class);
        ((EditText) config.findViewById(R.id.nameEditText)).setText("夜间");
        run.click(config, R.id.addDeviceButton);
        DeviceSelectionPage selection = run.next(config, DeviceSelectionPage.class);
        choose(selection, DevCategory.LIGHT, 1, 1);
        choose(selection, DevCategory.SOCKET, 2, 1);
        choose(selection, DevCategory.VEN, 1, 1);
        shadowOf(selection).clickMenuItem(R.id.save);
        back(selection, config);
        ExpandableListView devices = config.findViewById(R.id.deviceList);
        toggle(devices, DevCategory.LIGHT, true);
        toggle(devices, DevCategory.SOCKET, false);
        assertEquals("新风 1:1 on; 灯光 1:1 on; 电器 2:1 off", listed(devices));
        shadowOf(config).clickMenuItem(R.id.createScene);
        back(config, scenes);
        assertEquals(Arrays.asList("夜间"), titles(grid));

        itemClick(grid, 0);
        AppRun.waitFor("the scene run on the gateway", () -> {
            synchronized (run.gateway.model()) {
                return run.gateway.model().light(1, 1).on && !GatewayModel.find(run.gateway.model().sockets, 2, 1).on;
            }
        });

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 修改场景
        SceneConfigPage modify = run.next(scenes, SceneConfigPage.class);
        assertEquals("夜间", AppRun.text(modify, R.id.nameEditText));
        devices = modify.findViewById(R.id.deviceList);
        assertEquals("新风 1:1 on; 灯光 1:1 on; 电器 2:1 off", listed(devices));
        // the fresh-air unit under its own name, not that of the curtain with the same area and number
        assertEquals("新风-1", title(devices, DevCategory.VEN));
        ((EditText) modify.findViewById(R.id.nameEditText)).setText("晚安");
        toggle(devices, DevCategory.LIGHT, false);
        shadowOf(modify).clickMenuItem(R.id.createScene);
        back(modify, scenes);
        assertEquals(Arrays.asList("晚安"), titles(grid));
        itemClick(grid, 0);
        AppRun.waitFor("the modified scene run", () -> {
            synchronized (run.gateway.model()) {
                return !run.gateway.model().light(1, 1).on;
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    /** The page has closed itself (or the user left it): the page under it comes back, with its result. */
    private void back(Activity page, Activity to) {
        assertTrue(page.getClass().getSimpleName() + " still open", page.isFinishing());
        run.back(page, to);
    }

    /** The remote tab with a cloud account, once the device lists are in (the areas they give). */
    private HomePage loginRemotely(String user) {
        HomePage home = run.loginRemotely(user, "abc123");
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        return home;
    }

    /** The device type, operation and data of a scene group's command (the frame without header and sequence). */
    private static String command(JsonObject group, int i) {
        String hex = group.getAsJsonArray("SceneReference").get(i).getAsJsonObject().get("Command").getAsString();
        return hex.substring(12, hex.length() - 4);
    }

    /** The local tab, once the device lists are in. */
    private HomePage loginLocally() {
        HomePage home = run.loginLocally();
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        return home;
    }

    /** Local login, then System, 面板场景设置 with the gateway's panel types in. */
    private LocalSceneSelectionPage panelScenesLocally() throws Exception {
        run.withGateway();
        HomePage home = loginLocally();
        run.tapSector(home, 0, 1);
        SystemPage system = run.next(home, SystemPage.class);
        run.tapItem(system, R.id.settingGrid, 4);
        LocalSceneSelectionPage panels = run.next(system, LocalSceneSelectionPage.class);
        Spinner types = panels.findViewById(R.id.switchTypeSpinner);
        AppRun.waitFor("the panel types", () -> types.getAdapter().getCount() > 0);
        return panels;
    }

    /** The user picks the cloud scene at row in SceneCloudPage, opened by the panel page's select button or menu. */
    private void bind(LocalSceneSelectionPage panels, int row) {
        if (shadowOf(panels).peekNextStartedActivity() == null) {
            run.click(panels, R.id.buttonSelectScene);
        }
        SceneCloudPage pick = run.next(panels, SceneCloudPage.class);
        GridView grid = pick.findViewById(R.id.sceneGrid);
        AppRun.waitFor("the scene list", () -> grid.getAdapter().getCount() == 2);
        itemClick(grid, row);
        back(pick, panels);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        AppRun.idle();
    }

    private static String items(Spinner spinner) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : " ").append(spinner.getAdapter().getItem(i));
        }
        return s.toString();
    }

    /** The time dialog open: hour and minute turned, then 确定. */
    private static void pickTime(int hour, int minute) {
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) root.getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(2)).setValue(minute);
        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
        AppRun.idle();
    }

    private JsonArray bindings() {
        return JsonParser.parseString(run.cloud.getStored("alice")).getAsJsonObject().getAsJsonArray("sceneDevices");
    }

    /** A panel key's binding as "type area key groupId". */
    private String binding(int i) {
        JsonObject d = bindings().get(i).getAsJsonObject();
        return d.get("DeviceType").getAsString() + " " + d.get("DeviceArea").getAsString() + " "
                + d.get("DeviceID").getAsString() + " " + d.get("GroupID").getAsString();
    }

    private String groupId(String name) {
        for (JsonElement e : sceneGroups("alice")) {
            if (name.equals(e.getAsJsonObject().get("Name").getAsString())) {
                return e.getAsJsonObject().get("ID").getAsString();
            }
        }
        throw new AssertionError(name);
    }

    /** The scene pieces [type, n, (area, devices, actions)*n] from pos on, sorted (the app sends its kinds in any order). */
    private static List<String> pieces(int[] d, int pos) {
        List<String> pieces = new ArrayList<>();
        while (pos + 1 < d.length) {
            int end = pos + 2 + 3 * d[pos + 1];
            pieces.add(Arrays.toString(Arrays.copyOfRange(d, pos, end)));
            pos = end;
        }
        Collections.sort(pieces);
        return pieces;
    }

    /** Ticks the device (area, id) of the category in DeviceSelectionPage. */
    private static void choose(DeviceSelectionPage page, DevCategory category, int area, int id) {
        ExpandableListView list = page.findViewById(R.id.deviceList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; adapter.getGroup(g) == category && c < adapter.getChildrenCount(g); c++) {
                DeviceItem d = (DeviceItem) adapter.getChild(g, c);
                if (d.getAreaId() == area && d.getId() == id) {
                    page.onChildClick(list, adapter.getChildView(g, c, false, null, list), g, c, 0);
                    return;
                }
            }
        }
        throw new AssertionError("no " + category + " " + area + ":" + id);
    }

    /** Sets the on/off toggle of the first device of the category in a scene's device list. */
    private static void toggle(ExpandableListView list, DevCategory category, boolean on) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g) == category) {
                ToggleButton t = adapter.getChildView(g, 0, false, null, list).findViewById(R.id.togButton);
                t.setChecked(!on);
                t.setChecked(on);
            }
        }
    }

    /** The name the page shows for the category's first device. */
    private static String title(ExpandableListView list, DevCategory category) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g) == category) {
                View row = adapter.getChildView(g, 0, false, null, list);
                return ((TextView) row.findViewById(R.id.deviceTitle)).getText().toString();
            }
        }
        throw new AssertionError("no " + category);
    }

    /** A scene's devices as the page lists them: "category area:device on|off, ...; ..." (categories sorted). */
    private static String listed(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder s = new StringBuilder(((DevCategory) adapter.getGroup(g)).getName()).append(' ');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                DeviceItem d = (DeviceItem) adapter.getChild(g, c);
                s.append(c == 0 ? "" : ", ").append(d.getAreaId()).append(':').append(d.getId())
                        .append(d.getAction() == CliPtlActionBit.ON ? " on" : " off");
            }
            groups.add(s.toString());
        }
        Collections.sort(groups);
        return String.join("; ", groups);
    }

    /** The one row of SceneTimePage's two lists (later today, and passed), or null. */
    private static View row(SceneTimePage page) {
        for (int id : new int[]{R.id.sceneGrid, R.id.sceneGridTwo}) {
            ListView list = page.findViewById(id);
            if (list.getAdapter().getCount() > 0) {
                return list.getAdapter().getView(0, null, list);
            }
        }
        return null;
    }

    private JsonObject schedule(String user) {
        JsonArray schedules = JsonParser.parseString(run.cloud.getStored(user)).getAsJsonObject().getAsJsonArray("schedules");
        assertEquals(1, schedules.size());
        return schedules.get(0).getAsJsonObject();
    }

    private JsonArray sceneGroups(String user) {
        return JsonParser.parseString(run.cloud.getStored(user)).getAsJsonObject().getAsJsonArray("sceneGroups");
    }

    /** An entry of the page's more menu (the popup under the action bar). */
    private static void more(BaseActivity page, int id) {
        shadowOf(page).clickMenuItem(R.id.function_page_more);
        page.menuPopwindow.getContentView().findViewById(id).performClick();
        AppRun.idle();
    }

    /** The page's more menu, then the area dialog's row. */
    private static void filter(BaseActivity page, int row) {
        more(page, R.id.function_menu_area);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_list);
        itemClick(list, row);
    }

    private static void itemClick(AdapterView<?> view, int position) {
        view.performItemClick(null, position, view.getAdapter().getItemId(position));
        AppRun.idle();
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    /** A scene group stored in the cloud before the run (made on another phone). */
    private static void addScene(String user, String name, String area, String command) throws Exception {
        post("Scene", "{\"MessageType\":\"AddSceneGroup\",\"UserName\":\"" + user + "\",\"Name\":\"" + name
                + "\",\"Area\":\"" + area + "\",\"Image\":\"0\",\"SceneReference\":[{\"Name\":\"" + name
                + "\",\"Command\":\"" + command + "\",\"Delay\":0}]}");
    }

    private static void post(String controller, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppRun.HOST + "/Doho/" + controller + "/")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
