package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;

/**
 * System → 用户信息: the registration details changed on RegisterModPage, the password
 * changed on PasswordModificationPage and reset on PasswordInitPage; both password pages log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    private static void type(android.app.Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private ModifyRegistInfoPage openUserInfo() throws Exception {
        run.withGateway().withCloud();
        run.cloud.addUser("tester", "secret1", run.gateway.model().gatewayId, "tester@mail.example");
        HomePage home = run.loginRemotely("tester", "secret1");
        run.tapSector(home, 0, 1);
        SystemPage system = run.next(home, SystemPage.class);
        run.tapItem(system, R.id.settingGrid, 5);
        return run.next(system, ModifyRegistInfoPage.class);
    }

    /** After a logout the login page is open; the account logs in with the given password. */
    private void logsOutThenLogsInWith(android.app.Activity from, String password) {
        assertTrue(from.isFinishing());
        LoginPage login = run.next(from, LoginPage.class);
        type(login, R.id.usernameInput, "tester");
        type(login, R.id.passwordInput, password);
        AppRun.pause(1000); // LoginPage ignores a second tap on the remote tab within 1 s (isFastClick)
        run.click(login, R.id.tab_remote);
        AppRun.waitFor("the login with the new password", () -> shadowOf(login).peekNextStartedActivity() != null);
        run.next(login, HomePage.class);
    }

    @Test
    public void detailsAndPasswordChanged() throws Exception {
        ModifyRegistInfoPage info = openUserInfo();
        run.click(info, R.id.modifyRegistInfoIv);
        RegisterModPage details = run.next(info, RegisterModPage.class);
        AppRun.waitFor("the account details", () -> "tester@mail.example".equals(AppRun.text(details, R.id.emailInput)));
        assertEquals("tester", AppRun.text(details, R.id.userNameInput));
        type(details, R.id.phoneNumberInput, "13800000000");
        type(details, R.id.extraPhoneNumber2Input, "13900000002");
        type(details, R.id.addressInput, "二号楼");
        type(details, R.id.emailInput, "home@mail.example");
        run.click(details, R.id.confirm);
        AppRun.waitForToast("注册信息修改成功");
        String stored = run.cloud.getStored("tester");
        for (String field : new String[]{"\"MobilePhone\":\"13800000000\"", "\"ReservedMobilePhone2\":\"13900000002\"",
                "\"Address\":\"二号楼\"", "\"Email\":\"home@mail.example\"",
                "\"GatewayID\":\"" + run.gateway.model().gatewayId + "\""}) {
            assertTrue(stored, stored.contains(field));
        }
        assertTrue(details.isFinishing());
        run.back(details, info);
        run.click(info, R.id.modifyRegistInfoIv);
        RegisterModPage again = run.next(info, RegisterModPage.class);
        AppRun.waitFor("the stored details", () -> "home@mail.example".equals(AppRun.text(again, R.id.emailInput)));
        assertEquals("二号楼", AppRun.text(again, R.id.addressInput));
        run.back(again, info);

        run.click(info, R.id.modifyPasswordIv);
        PasswordModificationPage password = run.next(info, PasswordModificationPage.class);
        assertEquals("tester", AppRun.text(password, R.id.userNameInput));
        type(password, R.id.oldPasswordInput, "secret9");
        type(password, R.id.newPasswordInput, "secret2");
        type(password, R.id.repeatedNewPasswordInput, "secret2");
        run.click(password, R.id.confirm);
        AppRun.waitForToast("旧密码不正确");
        type(password, R.id.oldPasswordInput, "secret1");
        run.click(password, R.id.confirm);
        AppRun.waitForToast("修改密码成功！");
        logsOutThenLogsInWith(password, "secret2");
    }

    @Test
    public void passwordResetWithGatewayIdAndEmail() throws Exception {
        ModifyRegistInfoPage info = openUserInfo();
        run.click(info, R.id.initPasswordView);
        PasswordInitPage reset = run.next(info, PasswordInitPage.class);
        type(reset, R.id.userNameInput, "tester");
        type(reset, R.id.gatewayIdInput, run.gateway.model().gatewayId);
        type(reset, R.id.emailInput, "tester@mail.example");
        run.click(reset, R.id.confirm);
        AppRun.waitForToast("密码初始化成功!");
        logsOutThenLogsInWith(reset, CloudStandIn.RESET_PASSWORD);
    }
}
