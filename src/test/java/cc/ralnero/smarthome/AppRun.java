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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
    private final Set<Activity> stopped = new HashSet<>();
    /** The loopback address the stand-ins bind (-Dstandin.host lets parallel runs use their own). */
    static final String HOST = System.getProperty("standin.host", "127.0.0.1");
    GatewayStandIn gateway;
    CloudStandIn cloud;
    private static AppRun current;

    /** The phone is on Wi-Fi; the app's gateway search and setup address go to this machine. */
    AppRun() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // the user allowed what HomePage asks for (camera, storage) on an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Setting.setGatewaySearchAddress(HOST);
        Setting.setVersionInfoUrl("http://" + HOST + ":1/update/android.json");
        Setting.setGatewaySetupAddress(HOST);
        androidRetrofit();
        freshProcess();
        current = this;
    }

    /** Robolectric keeps the app's statics from test to test; as in a new process, no account and no last tap. */
    private static void freshProcess() {
        try {
            java.lang.reflect.Field f = LoginPage.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        cc.ralnero.smarthome.tool.App.getInstance().userName = null;
        cc.ralnero.smarthome.tool.App.getInstance().passWord = null;
    }

    /**
     * Retrofit picks its Android platform (callbacks on the main looper) only when java.vm.name is
     * "Dalvik"; on the JVM it would call the pages back on OkHttp's threads. The name is set while
     * Retrofit's Platform class initialises in this sandbox, then put back.
     */
    private static void androidRetrofit() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppRun.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    AppRun withGateway() throws Exception {
        gateway = new GatewayStandIn(HOST, 988, 8081, null);
        gateway.start();
        return this;
    }

    /** The cloud stand-in, relaying to the gateway stand-in; the app's server settings point at it. */
    AppRun withCloud() throws Exception {
        withCloudOnly();
        Setting.setRemoteServerIpAddress(HOST);
        Setting.setRemoteServerPort(8082);
        Setting.setPasswordRecoveryUrl("http://" + HOST + "/api/Recover/");
        return this;
    }

    /** The cloud stand-in, with the app's server settings left as they are. */
    AppRun withCloudOnly() throws Exception {
        cloud = new CloudStandIn(8082, 80, HOST, 8081);
        cloud.start();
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
        leave(from);
        return start(cls, intent);
    }

    /** As the platform does when another page comes up: the page is paused and stopped, and destroyed if it finished. */
    void leave(Activity page) {
        ActivityController<?> c = controller(page);
        c.pause().stop();
        stopped.add(page);
        shadowOf(Looper.getMainLooper()).idle(); // what it posted before pausing runs while it is still there
        if (page.isFinishing()) {
            c.destroy();
        }
    }

    /** The user leaves page (or it finished itself): it is closed and {@code to} comes back, with page's result if it was started for one. */
    void back(Activity page, Activity to) {
        controller(page).pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        controller(page).destroy();
        ActivityController<?> c = controller(to);
        c.restart();
        stopped.remove(to);
        ShadowActivity.IntentForResult started = shadowOf(to).peekNextStartedActivityForResult();
        if (started != null && started.intent.filterEquals(page.getIntent())) {
            shadowOf(to).getNextStartedActivityForResult();
            shadowOf(to).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        }
        c.resume();
        idle();
    }

    /** The page is rebuilt with its saved state, as when the phone is turned. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T recreate(T page) {
        ActivityController<?> c = controller(page);
        c.recreate();
        idle();
        return (T) c.get();
    }

    private ActivityController<?> controller(Activity page) {
        for (ActivityController<?> c : activities) {
            if (c.get() == page) {
                return c;
            }
        }
        throw new AssertionError("not started here: " + page);
    }

    /** Hands every stop and start request to its service (destroyed, created on the next start), as the platform would. */
    void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<?> c = services.remove(intent.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
        }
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

    /** Remote login from the launcher: name and password typed on the remote tab, HomePage opened. */
    HomePage loginRemotely(String userName, String password) {
        LoginPage login = launch();
        ((android.widget.EditText) login.findViewById(R.id.usernameInput)).setText(userName);
        ((android.widget.EditText) login.findViewById(R.id.passwordInput)).setText(password);
        click(login, R.id.tab_remote);
        waitFor("the remote login", () -> shadowOf(login).peekNextStartedActivity() != null);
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

    /** A tap on the item at position of a grid or list (e.g. SystemPage's settingGrid). */
    void tapItem(Activity page, int id, int position) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) page.findViewById(id);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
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

    /** Lets the app's delayed steps run (e.g. commands it spaces 500 ms apart, a dialog's first frame). */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        idle();
    }

    /** The shown TextView with exactly this text under v, or null. */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The first view of that class under v (v included), or null. */
    static <T extends View> T findView(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = findView(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Waits until the app has shown the toast (later toasts, e.g. the services' hints, may follow it). */
    static void waitForToast(String text) {
        waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Lets the given time pass on the clock the app reads (System.currentTimeMillis), idling meanwhile. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(millis + " ms", () -> System.currentTimeMillis() >= end);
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
        try {
            // Paused first (so nothing more is posted to them), what they posted runs, then they go.
            for (ActivityController<?> c : activities) {
                if (!c.get().isDestroyed() && !stopped.contains(c.get())) {
                    c.pause().stop();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (ActivityController<?> c : activities) {
                if (!c.get().isDestroyed()) {
                    c.destroy();
                }
            }
            for (ServiceController<?> s : services.values()) {
                s.destroy();
            }
            // The app's exit (HomePage.onBackPressed): the next run starts from a fresh connection state.
            ConnectionState.getInstance().reset();
            ConnectionState.getInstance().setState(ConnectionState.State.END_BY_USER);
            // The app's own threads (the connection, the device list queries spaced out in time) end
            // before the next test's app starts, as they would with the process.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().startsWith("cc.ralnero.smarthome.")) {
                    t.join(10000);
                }
            }
            // The devices' states start empty, as in a new process.
            for (String s : new String[]{"Air", "AlertIO", "Area", "CPMAdd", "CPM", "Curtain", "Light", "Lock",
                    "Music", "SceneTrigger", "Socket", "Ven", "Window"}) {
                java.lang.reflect.Field f = Class.forName("cc.ralnero.smarthome.model." + s + "State")
                        .getDeclaredField("singleton");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (InterruptedException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            current = null;
            if (gateway != null) {
                gateway.stop();
            }
            if (cloud != null) {
                cloud.stop();
            }
        }
    }
}
