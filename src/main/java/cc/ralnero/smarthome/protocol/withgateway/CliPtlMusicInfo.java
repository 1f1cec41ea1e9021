/*
 * Serializable carrier for a music command. It holds an audio line type, plus either a CliPtlMusic
 * command or a raw order number, with VerId and an isCliPtl flag.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;

public class CliPtlMusicInfo implements Serializable {
    public boolean isCliPtl;
    public CliPtlMusicType cliPtlMusicType;
    public CliPtlMusic cliPtlMusic;
    public int VerId;
    public int order;


    /**
     * Sets the command but not order, which stays 0, so use this form when the command is a
     * CliPtlMusic constant.
     */
    public static CliPtlMusicInfo newInstance(boolean isCliPtl, CliPtlMusicType cliPtlMusicType, CliPtlMusic cliPtlMusic, int VerId) {
        CliPtlMusicInfo cliPtlMusicInfo = new CliPtlMusicInfo();
        cliPtlMusicInfo.cliPtlMusicType = cliPtlMusicType;
        cliPtlMusicInfo.cliPtlMusic = cliPtlMusic;
        cliPtlMusicInfo.VerId = VerId;
        cliPtlMusicInfo.isCliPtl = isCliPtl;
        return cliPtlMusicInfo;
    }

    /**
     * Sets order but leaves cliPtlMusic null, so readers of this form must rely on order instead.
     */
    public static CliPtlMusicInfo newInstance(boolean isCliPtl, CliPtlMusicType cliPtlMusicType, int order, int VerId) {
        CliPtlMusicInfo cliPtlMusicInfo = new CliPtlMusicInfo();
        cliPtlMusicInfo.cliPtlMusicType = cliPtlMusicType;
        cliPtlMusicInfo.order = order;
        cliPtlMusicInfo.VerId = VerId;
        cliPtlMusicInfo.isCliPtl = isCliPtl;
        return cliPtlMusicInfo;
    }

}
