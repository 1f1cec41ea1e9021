package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import cc.ralnero.smarthome.db.AreaDb;
import cc.ralnero.smarthome.db.CurtainDb;
import cc.ralnero.smarthome.model.Area;
import cc.ralnero.smarthome.tool.SharedPreferencesUtil;

/**
 * SettingPage (System → 通用设置). The push switch sets and clears the push alias. The
 * vibrate and sound switches; the upload (behind the login password) and download of the names and
 * settings kept in the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPageTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    private SettingPage openSettingPage() throws Exception {
        run.withGateway().withCloud();
        run.cloud.addUser("tester", "secret1", run.gateway.model().gatewayId, "tester@mail.example");
        HomePage home = run.loginRemotely("tester", "secret1");
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        run.tapSector(home, 0, 1);
        SystemPage system = run.next(home, SystemPage.class);
        run.tapItem(system, R.id.settingGrid, 3);
        return run.next(system, SettingPage.class);
    }

    private static String pushAlias() {
        return AppContext.getInstace().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null);
    }

    @Test
    public void pushSwitchSetsAndClearsTheAlias() throws Exception {
        SettingPage setting = openSettingPage();
        run.click(setting, R.id.setting_messageSwtich);
        run.click(setting, R.id.setting_messageSwtich);
        assertNull(pushAlias());
        run.click(setting, R.id.setting_messageSwtich);
        assertEquals(run.gateway.model().gatewayId, pushAlias());
    }

    @Test
    public void vibrateAndSoundSwitchesTakeEffectOnTheNextTap() throws Exception {
        SettingPage setting = openSettingPage();
        Vibrator vibrator = (Vibrator) setting.getSystemService(Context.VIBRATOR_SERVICE);
        run.click(setting, R.id.setting_soundSwtich);
        run.click(setting, R.id.setting_vibrateSwtich);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        ShadowToneGenerator.reset();
        run.click(setting, R.id.setting_languageLayout);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    @Test
    public void namesUploadedBehindThePasswordComeBackOnDownload() throws Exception {
        SettingPage setting = openSettingPage();
        // what the area, group, I/O and device pages keep: an area and a curtain renamed, a group, I/O settings
        String floor = Area.getAreaItem(1).getFloor();
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(setting);
        AreaDb.updataArea(1, "阳光房", floor);
        CurtainDb.updataCurtainName(1, 1, "纱帘");
        sp.putSP("AREA_GROUP_DATA", "[{\"name\":\"一楼\"}]");
        sp.putSP("IO_SETTING_DATA", "[{\"areaId\":1}]");

        run.click(setting, R.id.linearLayoutUpload);
        answer("secret2");
        assertTrue(ShadowToast.showedToast("密码错误！"));
        run.click(setting, R.id.linearLayoutUpload);
        answer("secret1");
        AppRun.waitForToast("上传成功!");
        String stored = run.cloud.getStored("tester");
        assertEquals(stored, 1, stored.split("阳光房", -1).length - 1);

        AreaDb.updataArea(1, "储藏室", floor);
        CurtainDb.updataCurtainName(1, 1, "布帘");
        sp.putSP("AREA_GROUP_DATA", "[]");
        sp.putSP("IO_SETTING_DATA", "[]");
        run.click(setting, R.id.linearLayoutDownload);
        answer(null);
        AppRun.waitForToast("更新数据成功!");
        assertEquals("阳光房", Area.queryAreaName(1));
        assertEquals("纱帘", CurtainDb.queryCurtainName(1, 1));
        assertEquals("[{\"name\":\"一楼\"}]", sp.getSP("AREA_GROUP_DATA"));
        assertEquals("[{\"areaId\":1}]", sp.getSP("IO_SETTING_DATA"));
    }
}
