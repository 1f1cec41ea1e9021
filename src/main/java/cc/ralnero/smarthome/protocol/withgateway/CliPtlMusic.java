package cc.ralnero.smarthome.protocol.withgateway;

/**
 * 网关与移动设备通信的音乐数据指令
 */
public enum CliPtlMusic {

    //第一部分：
    Music_One_OFF(0x00, "关"),//关
    Music_One_Sleep(0x01, "休眠"),//休眠
    Music_One_unSleep(0x02, "唤醒"),//唤醒
    Music_One_On(0x03, "开机"),//开机


    //第二部分：
    Music_Two_loc_model(0x01, "本地音源"),//本地
    Music_Two_blue_model(0x02, "//蓝牙音源"),//蓝牙
    Music_Two_aux_model(0x03, "AUX音源"),//AUX
    Music_Two_open_play(0x04, "打开本地音乐播放器"),
    Music_Two_open_start(0x05, "播放"),
    Music_Two_open_stop(0x06, "暂停"),
    Music_Two_open_previous(0x07, "上一曲"),
    Music_Two_open_next(0x08, "下一曲"),
    Music_Two_listcircle_model(0x09, "列表循环"),//列表循环
    Music_Two_onecircle_model(0x0a, "单曲循环"),//单曲循环
    Music_Two_arccircle_model(0x0b, "随机播放"),//随机循环
    Music_Two_play_loc(0x0c, "播放本地音乐"),//播放本地音乐
    Music_Two_play_TF(0x0d, "播放TF卡音乐"),//播放TF卡音乐
    Music_Two_play_U(0x0e, "播放U盘音乐"),//播放U盘音乐
    Music_Two_get_music_name(0x0f, "获取歌曲名称"),//获取歌曲名称
    Music_Two_get_music_state(0x10, "获取歌曲状态"),//获取歌曲播放/暂停状态
    Music_Two_get_music_list(0x11, "获取播放列表"),//获取播放列表
    Music_Two_get_music_next_xiabiao(0x12, "指定下标播放歌曲"),//指定下标播放某一首歌曲
    Music_Two_get_music_xiabiao(0x13, "获取当前歌曲下标"),//获取当前播放的歌曲下标
    Music_Two_get_music_on(0x14, "获取当前歌曲开关状态"),//获取当前开关状态
    Music_Two_get_music_sleep(0x15, "获取当前歌曲开关状态"),//获取当前休眠状态
    Music_Two_get_music_moshi(0x16, "获取当前歌曲开关状态"),//获取当前音源模式
    Music_Two_get_music_yinliang(0x17, "获取当前歌曲音量"),//获取当前音量


    //第三部分：
    Music_Three_0(0x00, "0"),//数字 0
    Music_Three_1(0x01, "1"),//数字 1
    Music_Three_2(0x02, "2"),//数字 2
    Music_Three_3(0x03, "3"),//数字 3
    Music_Three_4(0x04, "4"),//数字 4
    Music_Three_5(0x05, "5"),//数字 5
    Music_Three_6(0x06, "6"),//数字 6
    Music_Three_7(0x07, "7"),//数字 7
    Music_Three_8(0x08, "8"),//数字 8
    Music_Three_9(0x09, "9"),//数字 9
    Music_Three_up(0x0a, "上"),//上键
    Music_Three_down(0x0b, "下"),//下键
    Music_Three_left(0x0c, "左"),//左键
    Music_Three_right(0x0d, "右"),//右键
    Music_Three_menu(0x0e, "菜单"),//菜单键
    Music_Three_back(0x0f, "返回"),//返回键
    Music_Three_ok(0x10, "OK"),//确定键
    Music_Three_sound_up(0x11, "声音up"),//音量键
    Music_Three_sound_down(0x12, "声音down"),//音量键
    Music_Three_mute(0x13, "静音"),//静音按键
    Music_Three_unmute(0x14, "开音");//开音按键


    private final int byteCode;
    private final String name;

    CliPtlMusic(int byteCode, String name) {
        this.byteCode = byteCode;
        this.name = name;
    }


    /**
     * Codes are only unique within their part. For example, 0x01 is Music_One_Sleep,
     * Music_Two_loc_model and Music_Three_1, so a code cannot be mapped back to a constant without
     * knowing its part.
     */
    public int toByte() {
        return byteCode;
    }


    /**
     * Returns the label, which 0x14, 0x15 and 0x16 share. Compare constants, not strings, to tell
     * commands apart.
     */
    @Override
    public String toString() {
        return name;
    }
}
