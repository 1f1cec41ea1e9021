package cc.ralnero.smarthome.tool;

import android.content.Context;
import android.os.Vibrator;

/**
 * The short vibration of button clicks.
 */
public class VibrateHelper {

    private static final long VIBRATE_MS = 50;

    private final Vibrator vibrator;

    private VibrateHelper(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Looked up on each call, so the vibrator of the current application is used.
     */
    public static VibrateHelper getInstance(Context context) {
        return new VibrateHelper(context);
    }

    public void vibrate() {
        vibrator.vibrate(VIBRATE_MS);
    }
}
