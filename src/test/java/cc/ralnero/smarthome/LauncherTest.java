package cc.ralnero.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher entry, as a user does, and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cc.ralnero.smarthome");
        ComponentName component = launch.getComponent();
        assertEquals(LoginPage.class.getName(), component.getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);

        AppRun run = new AppRun();
        Activity page = run.launch();
        StringBuilder screen = new StringBuilder();
        describe(page.getWindow().getDecorView(), screen);
        System.out.println("First screen (" + component.getShortClassName() + "):\n" + screen);

        for (int id : new int[]{R.id.tab_local, R.id.tab_remote, R.id.usernameInput, R.id.passwordInput,
                R.id.rememberPassword, R.id.autoLogin, R.id.register, R.id.recover, R.id.setting}) {
            assertTrue(page.getResources().getResourceEntryName(id), page.findViewById(id).isShown());
        }
        run.close();
    }

    private static void describe(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence hint = ((TextView) v).getHint();
            out.append("  ").append(v.getClass().getSimpleName()).append(": ")
                    .append(((TextView) v).getText())
                    .append(hint != null ? " (" + hint + ")" : "").append('\n');
        } else if (v.isClickable() && v.getId() != View.NO_ID) {
            out.append("  ").append(v.getClass().getSimpleName()).append(": ")
                    .append(v.getResources().getResourceEntryName(v.getId())).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
