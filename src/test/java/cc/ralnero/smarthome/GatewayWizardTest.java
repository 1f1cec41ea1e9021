package cc.ralnero.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.GatewaySetupForm;

/**
 * The gateway network setup wizard, from SystemPage's "网关参数配置" through the phone joining
 * the gateway's own Wi-Fi, the mode choice and the settings, to the gateway stand-in in its setup
 * mode (op 0x80 on the setup port, then the setup form) and its reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayWizardTest {

    private final AppRun run = new AppRun();
    private GatewaySetupForm form;

    @After
    public void close() {
        run.close();
    }

    @Test
    public void wiredClientWithDhcpOnlyOnceTheGatewayIsInItsSetupMode() throws Exception {
        WizardPageWifiAutoLink link = openWizard();
        run.click(link, R.id.nextStep); // 下一步, before the gateway was reset
        AppRun.waitFor("the working mode answer", () -> link.findViewById(R.id.retry).isShown());
        assertTrue(AppRun.text(link, R.id.hint).contains("非设置模式"));
        assertFalse(started(link, WizardPageModeSelection.class));

        run.gateway.pressReset();
        run.click(link, R.id.retry);
        WizardPageModeSelection modes = toModeSelection(link);
        choose(modes, R.id.gatewaySpinner, "Client");
        run.click(modes, R.id.nextStep);
        WizardPageWifiConfig config = run.next(modes, WizardPageWifiConfig.class);
        assertEquals("步骤3", AppRun.text(config, R.id.title));
        assertEquals(View.GONE, config.findViewById(R.id.ssidGroup).getVisibility());
        complete(config);

        assertSetup(new int[]{0xFF, 2, 0},
                "netmode=1&dhcpc=1&C2_mode=1&C2_protocol=1&C2_port=8081&net_commit=1&reconn=1", 2);
    }

    @Test
    public void wirelessWanWithServerSecurityAndStaticIp() throws Exception {
        WizardPageModeSelection modes = toModeSelection(resetAndStart());
        choose(modes, R.id.connectionSpinner, "无线");
        choose(modes, R.id.gatewaySpinner, "WAN");
        run.click(modes, R.id.nextStep);
        WizardPageServerConfig server = run.next(modes, WizardPageServerConfig.class);
        type(server, R.id.serverIpEditText, "203.0.113.300");
        type(server, R.id.serverPortEditText, "8082");
        run.click(server, R.id.nextStep);
        assertEquals("\"203.0.113.300\"不是有效的服务器IP地址", ShadowToast.getTextOfLatestToast());
        assertFalse(started(server, WizardPageWifiConfig.class));
        type(server, R.id.serverIpEditText, "203.0.113.10");
        run.click(server, R.id.nextStep);

        WizardPageWifiConfig config = run.next(server, WizardPageWifiConfig.class);
        assertEquals("步骤4", AppRun.text(config, R.id.title));
        type(config, R.id.ssidEditText, "home");
        choose(config, R.id.secSpinner, "WPA2-PSK TKIP");
        type(config, R.id.passEditText, "secret123");
        choose(config, R.id.ipTypeSpinner, "静态IP");
        type(config, R.id.ipAddrEditText, "192.168.1.256");
        run.click(config, R.id.nextStep);
        assertEquals("\"192.168.1.256\"不是有效的IP地址", ShadowToast.getTextOfLatestToast());
        type(config, R.id.ipAddrEditText, "192.168.1.50");
        type(config, R.id.maskEditText, "255.255.255.0");
        type(config, R.id.gatewayEditText, "192.168.1.1");
        type(config, R.id.prmDnsEditText, "192.168.1.1");
        complete(config);

        assertSetup(new int[]{0xFF, 0, 1}, "netmode=2&wifi_conf=home,wpa2_tkip,secret123&dhcpc=0"
                + "&net_ip=192.168.1.50,255.255.255.0,192.168.1.1&net_dns=192.168.1.1,&mode=client&remotepro=tcp"
                + "&remoteip=203.0.113.10&remoteport=8082&C2_mode=1&C2_protocol=1&C2_port=8081&net_commit=1&reconn=1", 3);
    }

    @Test
    public void wirelessApWithItsOwnSsidAndPassword() throws Exception {
        WizardPageModeSelection modes = toModeSelection(resetAndStart());
        choose(modes, R.id.connectionSpinner, "无线");
        choose(modes, R.id.gatewaySpinner, "AP");
        run.click(modes, R.id.nextStep);
        WizardPageApConfig ap = run.next(modes, WizardPageApConfig.class);
        run.click(ap, R.id.nextStep);
        assertEquals("智能网关SSID不能为空", ShadowToast.getTextOfLatestToast());
        type(ap, R.id.ssidEditText, "smart-gw");
        choose(ap, R.id.secSpinner, "WPA2-PSK AES");
        type(ap, R.id.passEditText, "gw-pass-88");
        complete(ap);

        assertSetup(new int[]{0xFF, 1, 0}, "netmode=3&wifi_conf=smart-gw,wpa2_aes,gw-pass-88&dhcpd=1"
                + "&dhcpd_ip=192.168.1.100,192.168.1.200,255.255.255.0,192.168.1.254&dhcpd_dns=192.168.1.254,8.8.8.8"
                + "&dhcpc=1&C2_mode=1&C2_protocol=1&C2_port=8081&net_commit=1&reconn=1", 1);
    }

    /** Logged in locally, HomePage's SYSTEM sector, then "网关参数配置" and "开始". */
    private WizardPageWifiAutoLink openWizard() throws Exception {
        run.withGateway();
        form = run.gateway.startSetupForm(80);
        HomePage home = run.loginLocally();
        run.tapSector(home, 0, 1);
        SystemPage system = run.next(home, SystemPage.class);
        GridView grid = system.findViewById(R.id.settingGrid);
        grid.performItemClick(grid.getChildAt(6), 6, grid.getItemIdAtPosition(6));
        AppRun.idle();
        WizardPageWifiAutoLink link = run.next(system, WizardPageWifiAutoLink.class);
        run.click(link, R.id.nextStep);
        assertEquals("步骤1", AppRun.text(link, R.id.title));
        return link;
    }

    /** The user resets the gateway as step 1 asks, then taps 下一步. */
    private WizardPageWifiAutoLink resetAndStart() throws Exception {
        WizardPageWifiAutoLink link = openWizard();
        run.gateway.pressReset();
        run.click(link, R.id.nextStep);
        return link;
    }

    /** The phone joins the gateway's Wi-Fi through the platform's Wi-Fi service, and step 2 opens. */
    private WizardPageModeSelection toModeSelection(WizardPageWifiAutoLink link) {
        AppRun.waitFor("step 2", () -> started(link, WizardPageModeSelection.class));
        assertTrue(AppContext.getInstace().isSpecWifiConnected());
        return run.next(link, WizardPageModeSelection.class);
    }

    /** 完成, the page's progress dialog, then the answer: the success dialog, whose 确定 closes the page. */
    private void complete(Activity page) {
        int shown = ShadowDialog.getShownDialogs().size();
        run.click(page, R.id.nextStep);
        AppRun.waitFor("the progress dialog", () -> ShadowDialog.getShownDialogs().stream()
                .skip(shown).anyMatch(d -> d instanceof ProgressDialog));
        AppRun.waitFor("the gateway's answer", () -> AppRun.text(page, R.id.hint).contains("失败")
                || ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertFalse(AppRun.text(page, R.id.hint), AppRun.text(page, R.id.hint).contains("失败"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("配置成功", String.valueOf(shadowOf(done).getTitle()));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(page.isFinishing());
    }

    /** What reached the gateway in its setup mode: one op 0x80 and one form post; it rebooted into workingMode. */
    private void assertSetup(int[] state, String formBody, int workingMode) {
        List<int[]> configs = run.gateway.received().stream().filter(f -> f[7] == 0x80).collect(Collectors.toList());
        assertEquals(1, configs.size());
        assertArrayEquals(state, Arrays.copyOfRange(configs.get(0), 8, 11));
        assertEquals(Collections.singletonList(formBody), form.received());
        synchronized (run.gateway.model()) {
            assertEquals(1, run.gateway.model().reboots);
            assertEquals(workingMode, run.gateway.model().workingMode);
        }
    }

    private static boolean started(Activity from, Class<? extends Activity> page) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null
                && page.getName().equals(intent.getComponent().getClassName());
    }

    private static void choose(Activity page, int spinnerId, String label) {
        Spinner spinner = page.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " to choose");
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }
}
