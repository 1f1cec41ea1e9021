package cc.ralnero.smarthome.tool;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The click sound of buttons. The app has no sound file, so a short system tone is played.
 */
public class SoundPoolHelper {

    private static final int TONE_VOLUME = 50;
    private static final int TONE_DURATION_MS = 60;

    private static SoundPoolHelper instance;

    private final ToneGenerator toneGenerator;

    private SoundPoolHelper() {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, TONE_VOLUME);
    }

    public static synchronized SoundPoolHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolHelper();
        }
        return instance;
    }

    public void play() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, TONE_DURATION_MS);
    }
}
