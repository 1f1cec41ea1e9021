package cc.ralnero.smarthome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.preferences.Setting;
import standin.CloudStandIn;
import standin.GatewayStandIn;

/**
 * Test helper: runs the app as a user does, from the launcher, against the stand-ins on loopback.
 * Started services are run for real (Robolectric only records them), and the main looper is idled
 * while the app's own threads talk to the stand-ins.
 */
class AppRun {

    final List<ActivityController<?>> activities = new ArrayList<>();
    final Map<String, ServiceController<?>> services = new HashMap<>();
    /** The loopback address the stand-ins bind (-Dstandin.host lets parallel runs use their own). */
    static final String HOST = System.getProperty("standin.host", "127.0.0.1");
    GatewayStandIn gateway;
    CloudStandIn cloud;
    private static AppRun current;

    /** The phone is on Wi-Fi; the app's gateway search goes to this machine. */
    AppRun() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        Setting.setGatewaySearchAddress(HOST);
        Setting.setVersionInfoUrl("http://" + HOST + ":1/update/android.json");
        current = this;
    }

    AppRun withGateway() throws Exception {
        gateway = new GatewayStandIn(HOST, 988, 8081, null);
        gateway.start();
        return this;
    }

    /** The cloud stand-in, relaying to the gateway stand-in; the app's server settings point at it. */
    AppRun withCloud() throws Exception {
        cloud = new CloudStandIn(8082, 80, HOST, 8081);
        cloud.start();
        Setting.setRemoteServerIpAddress(HOST);
        Setting.setRemoteServerPort(8082);
        Setting.setPasswordRecoveryUrl("http://" + HOST + "/api/Recover/");
        return this;
    }

    LoginPage launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cc.ralnero.smarthome");
        return start(LoginPage.class, launch);
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        activities.add(c);
        return c.get();
    }

    /** Opens the page that {@code from} started last, after checking it is of the given class. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no page started from " + from.getClass().getSimpleName(), intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
        }
        return start(cls, intent);
    }

    /** Hands every start request to its service, creating it on the first, as the platform would. */
    void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> c = services.get(name);
            try {
                if (c == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                    c = Robolectric.buildService(cls, intent).create();
                    services.put(name, c);
                }
                c.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Local login from the launcher: the local tab, the gateway found and HomePage opened. */
    HomePage loginLocally() {
        LoginPage login = launch();
        click(login, R.id.tab_local);
        runStartedServices();
        waitFor("the local login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, HomePage.class);
    }

    /** A tap on HomePage's ring menu, on the block of the colour map (4 x 2 blocks of 75 px) at column, row. */
    void tapSector(HomePage home, int column, int row) {
        View pad = home.findViewById(R.id.loopMenuTouchPad);
        float x = column * 75 + 37, y = row * 75 + 37;
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void click(Activity page, int id) {
        View v = page.findViewById(id);
        assertNotNull(page.getResources().getResourceEntryName(id), v);
        v.performClick();
        idle();
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (current != null) {
            current.runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until the condition holds; the app's threads run meanwhile. */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Stops the services and the stand-ins, so the next test can bind the same ports. */
    void close() {
        // pages left open would take the next test's broadcasts (LocalBroadcastManager outlives a test)
        for (ActivityController<?> c : activities) {
            c.close();
        }
        for (ServiceController<?> s : services.values()) {
            s.destroy();
        }
        // as the app's logout does, so that the next test's login is not taken for a second start
        ConnectionState.getInstance().reset();
        ConnectionState.getInstance().setState(ConnectionState.State.END_BY_USER);
        current = null;
        if (gateway != null) {
            gateway.stop();
        }
        if (cloud != null) {
            cloud.stop();
        }
    }
}
