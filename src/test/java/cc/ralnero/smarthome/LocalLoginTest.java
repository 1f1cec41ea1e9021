package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.ralnero.smarthome.communication.ConnectionState;

/** Local login finds the gateway on the LAN, connects and opens HomePage. */
@RunWith(RobolectricTestRunner.class)
public class LocalLoginTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    @Test
    public void localTabFindsTheGatewayAndOpensHomePage() throws Exception {
        run.withGateway();
        HomePage home = run.loginLocally();
        assertEquals(AppContext.LoginMode.LOCAL, AppContext.getInstace().getLoginMode());
        AppRun.waitFor("the device category query", () -> run.gateway.received().stream().anyMatch(f -> f[7] == 0x48));
        assertTrue(home.findViewById(R.id.loopMenuTouchPad).isShown());
    }

    @Test
    public void withTheGatewayDownTheAppSaysItIsNotFound() {
        LoginPage login = run.launch();
        run.click(login, R.id.tab_local);
        run.runStartedServices();
        AppRun.waitFor("the not-found answer", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("网关"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aDroppedGatewayConnectionShowsTheNetworkBarAndRetryReconnects() throws Exception {
        run.withGateway();
        HomePage home = run.loginLocally();
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        // the gateway is switched off, with the app idle: the connection drops and the app's own
        // reconnect finds no gateway
        run.gateway.stop();
        AppRun.waitFor("the network bar", () -> home.findViewById(R.id.ntHint).isShown()
                && AppRun.text(home, R.id.ntHint).startsWith("网络连接异常"));
        AppRun.waitForToast("连接失败，未发现智能网关");
        // it is switched on again and the user taps 重试
        run.gateway.start();
        int frames = run.gateway.received().size();
        run.click(home, R.id.ntRetry);
        AppRun.waitFor("the reconnection", () -> ConnectionState.getInstance().getState() == ConnectionState.State.LOCAL_CONNECTED
                && run.gateway.received().size() > frames);
        AppRun.waitFor("the network bar hidden", () -> !home.findViewById(R.id.ntHint).isShown());
    }
}
