package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.update.AppUpdateService;
import standin.UpdateFileServer;

/** The update check against the update-host stand-in; About and Help. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final AppRun run = new AppRun();
    private final UpdateFileServer host = new UpdateFileServer(AppRun.HOST, 0, null);
    private final int current = AppContext.getInstace().getVersionCode();

    @After
    public void close() {
        run.close();
        host.stop();
    }

    /** The host offers version current + 1; its package is not signed with the app's key. */
    private void offer(int versionCode) throws Exception {
        host.start();
        host.put("/app.apk", "not a package of this app".getBytes(StandardCharsets.UTF_8));
        host.put("/update/android.json", ("{\"versionCode\":" + versionCode + ",\"downloadUrl\":\""
                + host.url("/app.apk") + "\"}").getBytes(StandardCharsets.UTF_8));
        Setting.setVersionInfoUrl(host.url("/update/android.json"));
    }

    @Test
    public void aNewerVersionIsNotifiedAtStartAndItsPackageFetchedFromTheHomeBar() throws Exception {
        offer(current + 1);
        run.withGateway();
        HomePage home = login();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.waitFor("the new-version notification", () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "DOHO发现新版本".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        assertEquals(View.VISIBLE, home.findViewById(R.id.nwNewVersionBar).getVisibility());

        run.click(home, R.id.nwDownload);
        AppRun.waitFor("the package fetched and checked", () -> host.requested().contains("/app.apk")
                && updateServiceStopped());
        // Not this app's signature: the code deletes the file and installs nothing.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "DOHO_" + (current + 1) + ".apk");
        assertFalse(apk.exists());
        Intent started;
        while ((started = shadowOf(home).getNextStartedActivity()) != null) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }
    }

    @Test
    public void aboutPageAnswersANewerVersionTheSameVersionAndAnUnreachableFile() throws Exception {
        offer(current + 1);
        run.withGateway();
        AboutPage about = openAbout(login());
        clickItem((ListView) about.findViewById(R.id.aboutListView), 0);
        AppRun.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DOHO有新版本，是否现在升级？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the package fetched", () -> host.requested().contains("/app.apk"));

        host.put("/update/android.json", ("{\"versionCode\":" + current + ",\"downloadUrl\":\""
                + host.url("/app.apk") + "\"}").getBytes(StandardCharsets.UTF_8));
        clickItem((ListView) about.findViewById(R.id.aboutListView), 0);
        AppRun.waitFor("the up-to-date answer", () -> ShadowToast.showedToast("当前已经是最新版本"));

        host.stop();
        clickItem((ListView) about.findViewById(R.id.aboutListView), 0);
        AppRun.waitFor("the unreachable answer", () -> ShadowToast.showedToast("请检查网络"));
    }

    @Test
    public void aboutShowsTheVersionAndHelpItsQuestions() throws Exception {
        run.withGateway();
        AboutPage about = openAbout(login());
        String version = AppContext.getInstace().getVersionName();
        assertEquals("ACME PRO 当前版本：" + version, AppRun.text(about, R.id.version));
        ListView rows = (ListView) about.findViewById(R.id.aboutListView);
        assertEquals(4, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("检查新版本", ((TextView) first.findViewById(R.id.aboutTitle)).getText().toString());
        assertEquals("V" + version, ((TextView) first.findViewById(R.id.aboutDetail)).getText().toString());

        clickItem(rows, 1);
        HelpPage help = run.next(about, HelpPage.class);
        assertEquals("常见问题", AppRun.text(help, R.id.title));
        ListView qa = (ListView) help.findViewById(R.id.qaListView);
        assertEquals(9, qa.getAdapter().getCount());
        View row = qa.getAdapter().getView(0, null, qa);
        assertEquals("如何修改房间/区域名称？", ((TextView) row.findViewById(R.id.question)).getText().toString());
        assertEquals("主菜单—区域，长按待修改的房间/区域，即可修改房间/区域名称。",
                ((TextView) row.findViewById(R.id.answer)).getText().toString());
    }

    /** Home → SYSTEM sector → 关于. */
    private AboutPage openAbout(HomePage home) {
        run.tapSector(home, 0, 1);
        SystemPage system = run.next(home, SystemPage.class);
        clickItem((AdapterView<?>) system.findViewById(R.id.settingGrid), 7);
        return run.next(system, AboutPage.class);
    }

    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppRun.idle();
    }

    private boolean updateServiceStopped() {
        ServiceController<?> c = run.services.get(AppUpdateService.class.getName());
        return c != null && shadowOf((Service) c.get()).isStoppedBySelf();
    }

    /** Local login, once this run's device lists have arrived. */
    private HomePage login() {
        HomePage home = run.loginLocally();
        AppRun.waitFor("the device lists", () -> AppContext.getInstace().isDeviceListEverUpdated());
        return home;
    }
}
