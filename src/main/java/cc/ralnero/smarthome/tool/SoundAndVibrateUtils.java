package cc.ralnero.smarthome.tool;

import android.content.Context;

import cc.ralnero.smarthome.preferences.Setting;

public class SoundAndVibrateUtils {

    /**
     *      plays a sound effect and/or vibrates, depending on the user's settings
     */
    public static void soundAndVibrate(Context context) {
        // Sound and vibration are checked separately; either, both or neither may fire.
        if (Setting.getSoundStatus()) {
            SoundPoolHelper.getInstance(context).play();
        }
        if (Setting.getVibrateStatus()) {
            VibrateHelper.getInstance(context).vibrate();
        }
    }

}
