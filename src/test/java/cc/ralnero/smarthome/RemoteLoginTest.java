package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Remote login with an account, through the cloud stand-in's HTTP login and relay.
 * The server address set on ServerConfigPage is the one the next login uses.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoginTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneOpensHomePage() throws Exception {
        run.withGateway().withCloud();
        run.cloud.addUser("tester", "secret1", run.gateway.model().gatewayId, "tester@mail.example");
        LoginPage login = run.launch();
        ((EditText) login.findViewById(R.id.usernameInput)).setText("tester");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("wrong12");
        run.click(login, R.id.tab_remote);
        AppRun.waitForToast("密码不正确");
        assertNull(shadowOf(login).peekNextStartedActivity());

        ((EditText) login.findViewById(R.id.passwordInput)).setText("secret1");
        run.click(login, R.id.rememberPassword);
        run.click(login, R.id.autoLogin);
        AppRun.pause(1000); // LoginPage ignores a second tap on the remote tab within 1 s (isFastClick)
        run.click(login, R.id.tab_remote);
        AppRun.waitFor("the remote login", () -> shadowOf(login).peekNextStartedActivity() != null);
        HomePage home = run.next(login, HomePage.class);
        assertEquals(AppContext.LoginMode.REMOTE, AppContext.getInstace().getLoginMode());
        assertEquals(run.gateway.model().gatewayId, AppContext.getInstace().getCurrentGatewayId());
        assertTrue(home.findViewById(R.id.loopMenuTouchPad).isShown());

        // back twice leaves the app; on the next start the password is filled in and the login runs by itself
        home.onBackPressed();
        home.onBackPressed();
        run.leave(home);
        AppRun.pause(1000); // the automatic tap too is ignored within 1 s of the last
        LoginPage again = run.launch();
        assertEquals("secret1", AppRun.text(again, R.id.passwordInput));
        assertTrue(((CheckBox) again.findViewById(R.id.autoLogin)).isChecked());
        AppRun.waitFor("the automatic login", () -> shadowOf(again).peekNextStartedActivity() != null);
        run.next(again, HomePage.class);
        // both logins asked the gateway for its id through the relay
        assertEquals(2, run.cloud.getSentToGateway().stream().filter(f -> f.startsWith("4d", 14)).count());
    }

    @Test
    public void serverAddressTypedOnServerConfigPageIsUsedByTheNextLogin() throws Exception {
        run.withGateway().withCloudOnly();
        run.cloud.addUser("tester", "secret1", run.gateway.model().gatewayId, "tester@mail.example");
        LoginPage login = run.launch();
        run.click(login, R.id.setting);
        ServerConfigPage config = run.next(login, ServerConfigPage.class);
        ((EditText) config.findViewById(R.id.serverIpInput)).setText(AppRun.HOST);
        ((EditText) config.findViewById(R.id.serverPortInput)).setText("8082");
        run.click(config, R.id.confirm);
        assertEquals("保存配置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(config.isFinishing());
        run.back(config, login);

        ((EditText) login.findViewById(R.id.usernameInput)).setText("tester");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("secret1");
        run.click(login, R.id.tab_remote);
        AppRun.waitFor("the remote login", () -> shadowOf(login).peekNextStartedActivity() != null);
        run.next(login, HomePage.class);
        assertEquals(1, run.cloud.getSentToGateway().stream().filter(f -> f.startsWith("4d", 14)).count());
    }

    @Test
    public void serverConfigPageShowsTheSavedAddressWhenOpenedAgain() throws Exception {
        LoginPage login = run.launch();
        run.click(login, R.id.setting);
        ServerConfigPage config = run.next(login, ServerConfigPage.class);
        ((EditText) config.findViewById(R.id.serverIpInput)).setText(AppRun.HOST);
        ((EditText) config.findViewById(R.id.serverPortInput)).setText("9082");
        run.click(config, R.id.confirm);
        run.back(config, login);

        run.click(login, R.id.setting);
        ServerConfigPage again = run.next(login, ServerConfigPage.class);
        assertEquals(AppRun.HOST, AppRun.text(again, R.id.serverIpInput));
        assertEquals("9082", AppRun.text(again, R.id.serverPortInput));
    }
}
