package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;
import standin.GatewayModel;

/** Jobs 19-24: cloud scenes, timed scenes, panel keys and local scenes. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    /** Job 19: the scene sector lists the user's cloud scenes, filters them and runs one on the gateway. */
    @Test
    public void sceneSectorListsFiltersAndRunsCloudScenes() throws Exception {
        ShadowLog.stream = System.out;
        run.withGateway().withCloud();
        register("alice");
        String socketOff = CliPtlMsg.createCtlDevice(CliPtlDevType.SOCKET, 2, 1, CliPtlAction.OFF).toString();
        addScene("alice", "回家", "2", socketOff);
        addScene("alice", "离家", "1", "");
        SharedPreferencesUtil.getInstance(RuntimeEnvironmentHolder.app()).putSP("AREA_GROUP_DATA",
                "[{\"areaName\":\"楼上\",\"areaIds\":\"1 3\"}]");
        HomePage home = loginRemotely("alice");
        run.tapSector(home, 1, 0);
        SceneCloudPage page = open(home, SceneCloudPage.class);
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

    // ---------------------------------------------------------------- helpers

    private static class RuntimeEnvironmentHolder {
        static android.content.Context app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }

    /** Opens the page that from started last; from is paused, as only the page in front is resumed. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        controller(from).pause();
        return run.next(from, cls);
    }

    /** The page has finished: it is destroyed and its result handed to the page under it, which is resumed. */
    private void back(Activity page, Activity to) {
        assertTrue(page.getClass().getSimpleName() + " still open", page.isFinishing());
        controller(page).pause().stop().destroy();
        shadowOf(to).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        controller(to).resume();
        AppRun.idle();
    }

    private ActivityController<?> controller(Activity page) {
        for (ActivityController<?> c : run.activities) {
            if (c.get() == page) {
                return c;
            }
        }
        throw new AssertionError(page + " not started by the run");
    }

    /** The remote tab with a cloud account, once the device lists are in (the areas they give). */
    private HomePage loginRemotely(String user) {
        // remote mode sends reqId 0, so the converter list's fragments come back unmatched and
        // LcMsgManager.distributeMessage (sentMsg null) ends the reader thread: left to job 1
        synchronized (run.gateway.model()) {
            run.gateway.model().converters.clear();
        }
        LoginPage login = run.launch();
        ((EditText) login.findViewById(R.id.usernameInput)).setText(user);
        ((EditText) login.findViewById(R.id.passwordInput)).setText("abc123");
        run.click(login, R.id.tab_remote);
        AppRun.waitFor("the remote login", () -> shadowOf(login).peekNextStartedActivity() != null);
        HomePage home = open(login, HomePage.class);
        AppRun.waitFor("the areas", () -> Area.getHasDeviceAreaItems().size() == 3);
        return home;
    }

    /** The page's more menu, then the area dialog's row. */
    private static void filter(BaseActivity page, int row) {
        shadowOf(page).clickMenuItem(R.id.function_page_more);
        page.menuPopwindow.getContentView().findViewById(R.id.function_menu_area).performClick();
        AppRun.idle();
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

    private static void register(String user) throws Exception {
        post("Account", "{\"MessageType\":\"UserRegister\",\"UserName\":\"" + user + "\",\"Password\":\"abc123\","
                + "\"ConfirmPassword\":\"abc123\",\"GatewayID\":\"0011223344556677\"}");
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
