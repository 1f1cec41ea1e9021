/*
 * Keeps the last raw music status array from the gateway as a singleton, replaced whole by
 * saveState, and decodes an on/off flag from it. getSpecSocketState reads the message type at
 * index 4 and, only for Music_Two_get_music_on, tests the lowest bit of index 1. Any other case
 * reports OFF.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusic;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class MusicState extends BaseState {
    private static final String TAG = SocketState.class.getSimpleName();

    private static MusicState singleton = null;
    private int[] musicState = new int[0];

    private MusicState() {
    }

    public static synchronized MusicState getInstance() {
        if (singleton == null) {
            singleton = new MusicState();
        }
        return singleton;
    }

    /**
     * 获得所有音乐的状态
     *
     * @return The State Collection
     */
    public int[] getMusicState() {
        return musicState;
    }

    /**
     * 获得音乐的开关状态
     *
     * @return ON or OFF
     */
    public CliPtlAction getSpecSocketState(int areaId, int socketId) {
        // Arrays shorter than five entries, including the initial empty one, count as OFF. The
        // areaId and socketId arguments are not used.
        int[] data = musicState;
        if (data == null || data.length < 5) {
            return CliPtlAction.OFF;
        }

        int codeType = data[4];

        // For data[1] = 5, getBinary gives "00000101" and the character at index 7 is '1', so the
        // result is ON. For data[1] = 4 it gives "00000100", so the result is OFF.
        if (codeType == CliPtlMusic.Music_Two_get_music_on.toByte()) {
            //取data[1]的最低位
            String state1 = getBinary(data[1]);
            boolean check = "1".equals(state1.substring(7, 8));
            if (check) {
                return CliPtlAction.ON;
            }
        }

        return CliPtlAction.OFF;
    }

    /**
     * Pads the binary form to at least eight digits with leading zeros. A value above 255 gives a
     * longer string: 256 gives "100000000", and substring(7, 8) then reads bit 1 instead of bit 0.
     */
    private String getBinary(int value) {
        String state1 = Integer.toBinaryString(Integer.parseInt("" + value, 10));

        int len = 8 - state1.length();
        for (int i = 0; i < len; i++) {
            state1 = "0" + state1;
        }

        return state1;
    }

    @Override
    protected boolean saveState(CliPtlMsg pm) {
        try {
            int[] state = pm.getAllState();
            if (state == null) {
                return false;
            }
            // The array is replaced whole; a null state or an unknown code returns false and keeps
            // the old array.
            musicState = state;

        } catch (CliPtlUndefinedCodeException e) {
            return false;
        }

        return true;
    }
}
