package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreno.demo.login.UserLoginActivity;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZSignInActivity;
import com.videogo.ui.cameralist.EZCameraListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.ralnero.smarthome.cam.CamConfigEvent;
import cc.ralnero.smarthome.cam.CamConfigPage;
import cc.ralnero.smarthome.cam.CamConfigStepThreeFragment;
import cc.ralnero.smarthome.cam.CamListPage;
import cc.ralnero.smarthome.cam.CamLivePage;
import ezviz.ezopensdk.demo.SpTool;
import ezviz.ezopensdk.demo.ValueKeys;

/** The camera pages, with the Ezviz and camera-module stand-ins and no XM native library. */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    private MonitorChoiceActivity openMonitorChoice() throws Exception {
        run.withGateway();
        HomePage home = login();
        run.tapSector(home, 1, 1);
        return run.next(home, MonitorChoiceActivity.class);
    }

    @Test
    public void remoteTileSignsInToEzvizAndOpensTheCameraList() throws Exception {
        MonitorChoiceActivity monitor = openMonitorChoice();
        run.click(monitor, R.id.layoutRemoteControl);
        EZSignInActivity signIn = run.next(monitor, EZSignInActivity.class);
        AppRun.findText(signIn.getWindow().getDecorView(), "登录").performClick();
        run.back(signIn, monitor);
        run.next(monitor, EZCameraListActivity.class);
        String token = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
        assertNotNull(token);
        assertEquals(token, SpTool.obtainValue(ValueKeys.SDK_INIT_PARAMS));
    }

    @Test
    public void otherTileOpensTheSecondCameraModule() throws Exception {
        MonitorChoiceActivity monitor = openMonitorChoice();
        run.click(monitor, R.id.layoutInfrared);
        run.next(monitor, UserLoginActivity.class);
    }

    @Test
    public void camListKeepsTheCameraAddedAndDeletedAndItsPagesAnswerTheMissingSdk() throws Exception {
        run.withGateway();
        run.leave(login());
        CamListPage list = run.start(CamListPage.class, new Intent());
        ExpandableListView cams = (ExpandableListView) list.findViewById(R.id.camList);
        assertEquals(0, cams.getExpandableListAdapter().getGroupCount());

        shadowOf(list).clickMenuItem(R.id.add);
        AppRun.idle();
        CamConfigPage config = run.next(list, CamConfigPage.class);
        run.click(config, R.id.search_btn);
        AppRun.waitFor("the failed search", () -> ShadowToast.showedToast("搜索失败，请检查网络"));
        // Turning the phone at step two or three rebuilds the page, which starts at step one again.
        config.onCamConfigEvent(CamConfigEvent.GO_STEP_TWO, new Bundle());
        AppRun.idle();
        config = run.recreate(config);
        config.onCamConfigEvent(CamConfigEvent.GO_STEP_THREE, new Bundle());
        AppRun.idle();
        config = run.recreate(config);
        assertTrue(config.findViewById(R.id.search_btn).isShown());
        // The SDK's search and login (steps one and two) cannot run here: step three gets the
        // recorder as step two hands on a verified one.
        Bundle device = new Bundle();
        device.putString(CamConfigStepThreeFragment.EXTRA_SERIAL_NUM, "51e9318879a26fdd");
        device.putString(CamConfigStepThreeFragment.EXTRA_IP, "192.168.1.10");
        device.putInt(CamConfigStepThreeFragment.EXTRA_PORT, 34567);
        device.putString(CamConfigStepThreeFragment.EXTRA_USERNAME, "admin");
        device.putString(CamConfigStepThreeFragment.EXTRA_PASSWORD, "");
        device.putInt(CamConfigStepThreeFragment.EXTRA_DIG_CHANNEL, 2);
        config.onCamConfigEvent(CamConfigEvent.GO_STEP_THREE, device);
        AppRun.idle();
        assertEquals("硬盘录像机", AppRun.text(config, R.id.typeContentTextView));
        ((EditText) config.findViewById(R.id.nameEditText)).setText("车库");
        shadowOf(config).clickMenuItem(R.id.next);
        AppRun.idle();
        assertTrue(ShadowToast.showedToast("设置成功"));
        assertTrue(config.isFinishing());
        run.back(config, list);

        ExpandableListAdapter shown = cams.getExpandableListAdapter();
        assertEquals(1, shown.getGroupCount());
        assertEquals("车库", label(shown.getGroupView(0, true, null, cams)));
        assertEquals(2, shown.getChildrenCount(0));
        assertEquals("通道2", label(shown.getChildView(0, 1, true, null, cams)).trim());

        // A channel opens the live view, which without the native library ends as a failed init.
        cams.performItemClick(null, 2, 0);
        CamLivePage live = run.next(list, CamLivePage.class);
        assertTrue(ShadowToast.showedToast("初始化失败"));
        assertTrue(live.isFinishing());
        AppRun.waitFor("the failed login's retry/exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "登陆失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        run.back(live, list);

        // Long press on the recorder → 删除.
        cams.showContextMenuForChild(cams.getChildAt(0));
        AppRun.idle();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, 1, 1);
        AppRun.idle();
        assertEquals(0, cams.getExpandableListAdapter().getGroupCount());
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    /** Local login, once this run's device lists have arrived. */
    private HomePage login() {
        HomePage home = run.loginLocally();
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        return home;
    }
}
