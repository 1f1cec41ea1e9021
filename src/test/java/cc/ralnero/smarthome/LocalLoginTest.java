package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
}
