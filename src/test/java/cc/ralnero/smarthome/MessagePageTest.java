package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.ralnero.smarthome.model.Area;

/** MessagePage lists the account's call and alarm notifications kept by the cloud. */
@RunWith(RobolectricTestRunner.class)
public class MessagePageTest {

    private final AppRun run = new AppRun();

    @After
    public void close() {
        run.close();
    }

    @Test
    public void callsAndAlarmsAreListed() throws Exception {
        run.withGateway().withCloud();
        run.cloud.addUser("tester", "secret1", run.gateway.model().gatewayId, "tester@mail.example");
        run.cloud.addNotification("tester", "1", "01");
        run.cloud.addNotification("tester", "2", "02");
        HomePage home = run.loginRemotely("tester", "secret1");
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        run.tapSector(home, 0, 1);
        SystemPage system = run.next(home, SystemPage.class);
        run.tapItem(system, R.id.settingGrid, 1);
        MessagePage messages = run.next(system, MessagePage.class);
        AppRun.waitFor("the notifications", () -> !AppRun.text(messages, R.id.textView_type1).isEmpty());
        String calls = AppRun.text(messages, R.id.textView_type1);
        String alarms = AppRun.text(messages, R.id.textView_type2);
        assertTrue(calls, calls.startsWith(Area.queryAreaName(1) + " ") && calls.endsWith(" 呼叫\n"));
        assertTrue(alarms, alarms.startsWith(Area.queryAreaName(2) + " ") && alarms.endsWith(" 报警\n"));
        assertEquals(1, calls.split("\n").length);
    }
}
