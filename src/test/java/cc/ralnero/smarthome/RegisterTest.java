package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.ralnero.smarthome.preferences.Setting;

/**
 * An account registered on RegisterPage (the agreement read on AgreementPage) and then used to
 * log in; the page's refusals. A password-recovery request answered by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    private static void type(RegisterPage page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Valid entries; the gateway ID as on the label: 8 hex digits, then the serial number in decimal. */
    private void fill(RegisterPage page) {
        type(page, R.id.userNameInput, "newuser");
        type(page, R.id.passwordInput, "secret1");
        type(page, R.id.passwordConfirmedInput, "secret1");
        type(page, R.id.gatewayIdInput, "0011223300000255");
        type(page, R.id.phoneNumberInput, "13800000000");
        type(page, R.id.extraPhoneNumber1Input, "13900000001");
        type(page, R.id.addressInput, "一号楼");
        type(page, R.id.emailInput, "new@mail.example");
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        run.withGateway().withCloud();
        LoginPage login = run.launch();
        run.click(login, R.id.register);
        RegisterPage register = run.next(login, RegisterPage.class);

        // the link in the agreement line opens the terms
        TextView agreement = (TextView) register.findViewById(R.id.agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        AgreementPage terms = run.next(register, AgreementPage.class);
        assertTrue(AppRun.text(terms, R.id.agreementText).startsWith("网络使用协议和隐私条款"));
        terms.onBackPressed();
        run.back(terms, register);

        fill(register);
        run.click(register, R.id.agreement);
        run.click(register, R.id.register);
        AppRun.waitForToast("注册成功");
        String stored = run.cloud.getStored("newuser");
        assertTrue(stored, stored.contains("\"GatewayID\":\"00112233000000FF\""));
        assertTrue(stored, stored.contains("\"ReservedMobilePhone1\":\"13900000001\""));

        register.onBackPressed();
        run.back(register, login);
        ((EditText) login.findViewById(R.id.usernameInput)).setText("newuser");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("secret1");
        run.click(login, R.id.tab_remote);
        AppRun.waitFor("the remote login", () -> shadowOf(login).peekNextStartedActivity() != null);
        run.next(login, HomePage.class);
    }

    @Test
    public void registerPageRefusesWhatItChecks() throws Exception {
        run.withCloudOnly();
        LoginPage login = run.launch();
        run.click(login, R.id.register);
        RegisterPage register = run.next(login, RegisterPage.class);
        fill(register);
        run.click(register, R.id.agreement);
        run.click(register, R.id.register);
        assertEquals("注册前请设置服务器IP地址与端口号", ShadowToast.getTextOfLatestToast());

        // the server set (ServerConfigPage does it, see RemoteLoginTest)
        Setting.setRemoteServerIpAddress(AppRun.HOST);
        Setting.setRemoteServerPort(8082);
        run.click(register, R.id.agreement);
        run.click(register, R.id.register);
        assertEquals("抱歉，未同意网络协议和隐私条款，不能继续注册", ShadowToast.getTextOfLatestToast());

        run.click(register, R.id.agreement);
        type(register, R.id.passwordConfirmedInput, "secret2");
        run.click(register, R.id.register);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        type(register, R.id.passwordConfirmedInput, "secret1");
        type(register, R.id.phoneNumberInput, "");
        run.click(register, R.id.register);
        assertEquals("手机号码格式不正确，请输入11位手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordRecoveryIsAnsweredByTheServer() throws Exception {
        run.withCloud();
        run.cloud.addUser("tester", "secret1", "0011223344556677", "tester@mail.example");
        LoginPage login = run.launch();
        run.click(login, R.id.recover);
        PasswordRecoveryPage recovery = run.next(login, PasswordRecoveryPage.class);
        ((EditText) recovery.findViewById(R.id.emailInput)).setText("tester@mail.example");
        run.click(recovery, R.id.confirm);
        AppRun.waitForToast("找回密码成功");
    }
}
