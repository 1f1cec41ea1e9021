/*
 * Holds the numeric constants of the gateway protocol: frame bytes and byte offsets, message
 * types, device types, operation codes, action and result codes, and bit masks. The enums in this
 * package build on them; for example, CliPtlDevType wraps the DEVICE_TYPE values and CliPtlAction
 * wraps the Cur and SWITCH_FLAG_TOGGLE codes. Only PTL_HEADER is public and the rest are
 * package-private. The private constructor keeps other classes from creating instances. Several
 * groups reuse the same numbers, so a value has meaning only together with the field it was read
 * from.
 */
package cc.ralnero.smarthome.protocol.withgateway;

/**
 * 移动终端与硬件设备协议代码
 *
 */
public class CliPtlCode {

    static final int PTL_VERSION = 0x01;// 协议版本号

    static final int PTL_TYPE_DEVICE_TO_MOBILE = 0x01;// 设备返回移动终端消息
    static final int PTL_TYPE_GATEWAY_TO_MOBILE = 0x03;// 固件返回移动终端消息
    static final int PTL_TYPE_LOCAL_STATE = 0x66;// 移动终端本地向固件获取信息
    static final int PTL_TYPE_LOCAL_CTL = 0x65;// 移动终端本地对固件控制消息
    static final int PTL_TYPE_LOCAL_CONFIG = 0x67;// 移动终端本地对固件配置消息
    /**
     * Each remote message type equals its local counterpart plus 100. Control is 0x65 + 0x64 =
     * 0xC9, state 0x66 gives 0xCA, and config 0x67 gives 0xCB.
     */
    static final int PTL_TYPE_REMOTE_STATE = 0xCA;// 移动终端远程向固件获取信息
    static final int PTL_TYPE_REMOTE_CTL = 0xC9;// 移动终端远程对固件控制消息
    static final int PTL_TYPE_REMOTE_CONFIG = 0xCB;// 移动终端远程对固件配置消息
    static final int PTL_TYPE_DEVICE_TO_DEVICE = 0x02;//固件间通讯消息
    /**
     * The heartbeat type, the gateway code, the gateway device type, the default switch id and
     * port, and OP_HEARTBEAT all equal 0xFF. Java rejects duplicate case labels, so one switch
     * cannot list two of them.
     */
    static final int PTL_TYPE_HEARTBEAT = 0xFF;// 心跳包

    static final int GATEWAY_CODE = 0xFF;// 网关代码

    // 格式
    static final int PTL_TAIL = 0x5d;
    public static final int PTL_HEADER = 0x5b;
    /**
     * The largest value the one-byte length field can hold.
     */
    static final int PTL_MESSAGE_MAX_LENGTH = 0xFF;

    // 索引
    static final int INDEX_HEADER = 0;// 包头
    /**
     * Frame layout: eight fixed bytes sit at indexes 0 to 7, from header through operation type,
     * and the data field starts at index 8.
     */
    static final int INDEX_PROTOCOL_VERSION = 1;// 协议版本号
    static final int INDEX_PROTOCOL_TYPE = 2;// 协议类型
    static final int INDEX_MESSAGE_LENGTH_START = 3;// 消息长度
    static final int INDEX_MESSAGE_LENGTH_LENGTH = 1;
    /**
     * Together with INDEX_MESSAGE_LENGTH_START and INDEX_MESSAGE_LENGTH_LENGTH, this names a
     * length field one byte wide at index 3.
     */
    static final int INDEX_MESSAGE_LENGTH = 3;
    static final int INDEX_REQUESTER_ID = 4;// 请求者编号
    static final int INDEX_MESSAGE_SEQUENCE_CODE = 5;// 消息流水号
    static final int INDEX_DEVICE_TYPE = 6;// 设备类型
    static final int INDEX_OP_TYPE = 7;// 操作类型
    static final int INDEX_DATA_START = 8;// 数据域索引开始
    /**
     * The 10 is the eight bytes before INDEX_DATA_START plus the checksum and the tail. A frame
     * that carries 3 data bytes is therefore 13 bytes long, with the checksum at 11 and the tail
     * at 12.
     */
    static final int INDEX_FIXED_LENGTH = 10;// 固定包头包尾长度
    static final int INDEX_BACKWARDS_TAIL = 1;// 包尾距离最后的距离索引
    /**
     * Both of these are counted back from the frame end: the tail is at length - 1 and the
     * checksum at length - 2.
     */
    static final int INDEX_BACKWARDS_CHECKSUM = 2;// 校验和距离最后的距离索引

    // 数据域索引
    // （操作控制消息) ±
    static final int INDEX_DATA_RESULT = 1;// 操作结果
    // (配置开关端口) ±
    static final int INDEX_DATA_AREA_ID = 2;// 区域ID
    /**
     * Data-field positions start at 1, and the same number names different fields in different
     * messages. Position 1 is the result in control replies, the scene id here, and the working
     * mode in config messages.
     */
    static final int INDEX_DATA_SCENE_ID = 1;// 场景ID
    static final int INDEX_DATA_DEVICE_ID = 3;// 设备ID
    static final int INDEX_DATA_ACTION = 4;// 动作

    // 配置消息
    static final int INDEX_DATA_WORKING_MODE = 1;// 工作模式

    //入网消息
    static final int INDEX_DATA_DEVICE_LIST_DEVICE_TYPE = 1;// 设备入网记录中的设备类型索引

    // 设备类型
    static final int DEVICE_TYPE_NON_HOUSEHOLD = 0;
    /**
     * The values are not contiguous (0 to 8, 13, 16 to 18, 21, 161 to 165, and 255).
     * CliPtlDevType.toCliPtlDevType accepts exactly these and throws for the gaps.
     */
    static final int DEVICE_TYPE_SCENE = 1;
    static final int DEVICE_TYPE_LIGHT = 2;
    static final int DEVICE_TYPE_CURTAIN = 3;
    static final int DEVICE_TYPE_SOCKET = 4;
    static final int DEVICE_TYPE_COMBO_1 = 5;
    static final int DEVICE_TYPE_DIMMABLE_LIGHT = 6;// 调光灯
    static final int DEVICE_TYPE_DOUBLE_DIMMING = 7;// 双路调光
    static final int DEVICE_TYPE_COMBO_2 = 8;
    static final int DEVICE_TYPE_VEN = 16;
    static final int DEVICE_TYPE_AIR = 17;
    static final int DEVICE_TYPE_MUSIC = 18;
    static final int DEVICE_TYPE_WINDOW = 21;
    static final int DEVICE_TYPE_DOOR = 13;// 门锁
    static final int DEVICE_TYPE_EXISTENCE = 161;// 存在感应器
    static final int DEVICE_TYPE_LAND = 162;// 落地开关
    static final int DEVICE_TYPE_PHOTOSENSITIVE = 163;// 光敏
    static final int DEVICE_TYPE_PROTOCOL_CONVERTER = 164;// 协议转换器（Zigbee模块）
    static final int DEVICE_TYPE_CPM = 165; // 485协议模块
    /**
     * Defined from GATEWAY_CODE, so the gateway device type and the gateway code stay the same
     * value, 0xFF.
     */
    static final int DEVICE_TYPE_GATEWAY = GATEWAY_CODE;

   //新增控制结果
   static final int Cur_On = 1;		//开启成功
   /**
    * CliPtlAction takes ON, OFF and STOP from Cur_On, Cur_OFF and Cur_Stop. Its TOGGLE uses
    * SWITCH_FLAG_TOGGLE (0x00) instead of a value from this group.
    */
   static final int Cur_OFF = 2;	//关闭成功
   static final int Cur_Stop = 3;	//停止成功
   static final int Cur_Any = 0x04;		//翻转
   static final int Cur_State = 0x07;


	//新增新风控制
	static final int  Ven_On = 1				;//开启新风成功 		  0x01
	/**
	 * The Ven, Music_One, Music_Two and Music_Three groups all reuse small numbers between 0 and
	 * 23. A bare value such as 3 therefore does not show which group it belongs to.
	 */
	static final int  Ven_OFF = 2				;//关闭新风成功 		  0x02
	static final int  Ven_Auto_Model = 3		;//自动模式 		  0x03
	static final int  Ven_uAuto_Model = 4		;// 手动模式		  0x04
	static final int  Ven_time_Model = 5		;// 定时模式		  0x05
	static final int  Ven_Stop_Model = 6		;// 停机模式		  0x06
	static final int  Ven_Low_Model = 7			;// 低风模式		  0x07
	static final int  Ven_Mid_Model = 8			;// 中风模式		  0x08
	static final int  Ven_Hight_Model = 9		;// 高风模式		  0x09
	static final int  Ven_State = 13				;//新风状态	  0x0D

	//新增背景音乐控制
	static final int   Music_One_OFF = 0        ;//  1路关闭
	static final int   Music_One_Sleep = 1      ;//      1路睡眠
	static final int   Music_One_unSleep = 2    ;//    1路唤醒
	static final int   Music_One_On = 3         ;//     1路开启

	
	//新增背景音乐控制
	static final int	Music_Two_loc_model = 1                     ;//本地模式 0x01
	static final int	Music_Two_blue_model = 2                    ;//蓝牙模式 0x02
	static final int	Music_Two_aux_model = 3                     ;//AUX模式 0x03
	static final int	Music_Two_open_play = 4                     ;//开始播放 0x04
	static final int	Music_Two_open_start = 5                    ;//全彩开始 0x05
	static final int	Music_Two_open_stop = 6                     ;//停止播放 0x06
	static final int	Music_Two_open_previous = 7                 ;//上一曲 0x07
	static final int	Music_Two_open_next = 8                     ;//下一曲 0x08
	static final int	Music_Two_listcircle_model = 9              ;//列表循环 0x09
	static final int	Music_Two_onecircle_model = 10              ;//单曲循环 0x0A
	static final int	Music_Two_arccircle_model = 11              ;//随机播放 0x0B
	static final int	Music_Two_play_loc = 12                     ;//本地播放 0x0C
	static final int	Music_Two_play_TF = 13                      ;//TF播放 0x0D
	static final int	Music_Two_play_U = 14                       ;//U盘播放 0x0E
	static final int	Music_Two_get_music_name = 15               ;//获取歌曲名称 0x0F
	static final int	Music_Two_get_music_state = 16              ;//获取当前播放状态 0x10
	static final int	Music_Two_get_music_list = 17               ;//获取当前回放列表 0x11
	static final int	Music_Two_get_music_next_xiabiao = 18       ;//获取下一曲下标 0x12
	static final int	Music_Two_get_music_xiabiao = 19            ;//获取当前歌曲下标 0x13
	static final int	Music_Two_get_music_on = 20                 ;//获取当前主机开关 0x14
	static final int	Music_Two_get_music_sleep = 21              ;//获取当前主机休眠 0x15
	static final int	Music_Two_get_music_moshi = 22            ;//获取当前歌曲模式 0x16
	static final int	Music_Two_get_music_yinliang = 23           ;//获取当前音量 0x17

	
	//场景联动
	static final int  OP_CTL_SetScene_Trigger = 0xA0;//场景联动配置设置
	static final int  OP_CTL_deleScene_Trigger = 0xA1;//场景联动配置删除
	static final int  OP_STATE_GetSceneTrigger = 0x70;//场景联动配置获取
	
		//新增背景音乐控制	
	static final int	Music_Three_0 = 0           ;
	static final int	Music_Three_1 = 1                   ;  
	static final int	Music_Three_2 = 2                   ;   
	static final int	Music_Three_3 = 3                   ;
	static final int	Music_Three_4 = 4                   ;
	static final int	Music_Three_5 = 5                   ; 
	static final int	Music_Three_6 = 6                   ; 
	static final int	Music_Three_7 = 7                   ; 
	static final int	Music_Three_8 = 8                   ; 
	static final int	Music_Three_9 = 9              		  ; 
	static final int	Music_Three_up = 10             	;   
	static final int	Music_Three_down = 11              ; 
	static final int	Music_Three_left = 12              ;      
	static final int	Music_Three_right = 13           ;   
	static final int	Music_Three_menu = 14              ;
	static final int	Music_Three_back = 15              ;
	static final int	Music_Three_ok = 16              	;
	static final int	Music_Three_sound_up = 17           ; 
	static final int	Music_Three_sound_down = 18           ; 
	static final int	Music_Three_mute = 19              ;
	static final int	Music_Three_unmute = 20            ; 

	
	//定时
	static final int    OP_CTL_SetTime = 0x73 ; 
	
	//获取所有设备
	static final int OP_STATE_GetPorcolInfo = 0x72;
	
	//分类型控制设备
	static final int OP_CTL_SetPorcolDevInfo = 0xA3;
	
	//删除设备
	static final int OP_CTL_delePorcolDevInfo = 0xA4;
	//控制协议转换器
	static final int OP_CTL_SetPorcolInfo = 0xA5;
	
	static final int Music_Type_One = 0x10;
	static final int Music_Type_Two = 0x20;
	static final int Music_Type_Three = 0x30;
    static final int OP_CTL_Npm_Init = 0xA6;
	static final int OP_STATE_ALL_AIR = 0x55 ;
	//窗帘电机
	static final int OP_STATE_ALL_WINDOWS = 0x54 ;
	static final int OP_CTL_WINDOWS = 10 ;
	static final int OP_CTL_AIR = 12 ;
	static final int OP_STATE_ALL_VEN = 0x56 ;
	static final int OP_STATE_ALL_MUSIC = 0x57 ;
	static final int OP_CTL_VEN = 11 ;
	static final int OP_CTL_MUSIC = 13 ;
	static final int OP_CTL_DOOR = 0x0F;
	static final int OP_CTL_ALERT_IO = 0xAF;// 485告警IO参数设置
	// 终端
	// （主题、联动场景）
	static final int OP_CTL_SCENE = 0x00;// 控制场景
	// （控制所有设备）
	static final int OP_CTL_DEVICE = 0x01;// 控制灯
	static final int OP_CTL_ALL_LIGHTS_OFF = 0x02;// 控制所有灯关闭
	static final int OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF = 0x03;// 控制单个房间所有灯关闭
	static final int OP_CTL_NO_DISTURB = 0x04;// 控制免打扰
	// （开关、模块绑定）
	// 配置开关端口号
	static final int OP_CONFIG_SWITCH_PORT = 0x81;
	static final int OP_CONFIG_BRIGHTNESS = 0x9A ; 
	/**
	 * OP_CONFIG_BRIGHTNESS_TWO, OP_STATE_BRIGHTNESS and OP_STATE_ALL_WINDOWS all equal 0x54. Code
	 * that dispatches on the operation byte cannot tell them apart by value alone.
	 */
	static final int OP_CONFIG_BRIGHTNESS_TWO = 0x54 ; 
	static final int OP_CONFIG_SWITCH_OPTIONS = 0x9C ;
	static final int OP_CONFIG_BACKGROUND_LIGHT = 0x82;// 背光灯
	// 配置联动场景
	static final int OP_CONFIG_SCENE = 0x83;
	static final int OP_CONFIG_SWITCH_ID = 0x84;// 设置扫描到的开关Id
	static final int OP_CONFIG_INFRARED = 0x86;// 设置红外用户码
	// 限制
	static final int SWITCH_FLAG_TOGGLE = 0x00;// 翻转
	/**
	 * These flags 0 to 3 overlap the Cur codes. In both groups 1 and 2 mean on and off, but 3 is
	 * pause here and stop there, and 0 is toggle only here.
	 */
	static final int SWITCH_FLAG_ON = 0x01;// 打开
	static final int SWITCH_FLAG_OFF = 0x02;// 关闭
	static final int SWITCH_FLAG_PAUSE = 0x03;// 暂停
	// 锁的限制
	static final int SWITCH_LOCK = 0x01;// 上锁
	static final int SWITCH_UNLOCK = 0x00;// 解锁

	// 广播消息
	static final int PTL_REQUESTER_ID_FOR_BROADCAST = 0x00;// 广播消息请求者编号

	// 开关动作位
	static final int ACTION_BIT_ON = 0x01;
	/**
	 * Codes for CliPtlActionBit. ACTION_BIT_MASK (0x01) keeps only bit 0, so ON gives 1, while
	 * OTHER_OFF (2) and OFF (0) both give 0.
	 */
	static final int ACTION_BIT_OFF = 0x00;
	static final int ACTION_BIT_OTHER_OFF = 0x02;

	// 硬件响应
	// 操作结果
	static final int RESULT_FAIL = 0x00;// 失败
	/**
	 * Result codes read at data position 1 (INDEX_DATA_RESULT). Only 0x01 means success; 0x02
	 * reports that no-disturb is on and 0x03 reports that the target was not found.
	 */
	static final int RESULT_SUCCESS = 0x01;// 成功
	static final int RESULT_NO_DISTURB = 0x02;// 免打扰被打开
	static final int RESULT_DEVICE_DO_NOT_EXIST = 0x03;// 要操作找不到
	
	//免打扰状态
	static final int AREA_NO_DISTURB_ON = 0x01 ; 
	static final int AREA_NO_DISTURB_OFF = 0x00 ;

	// 状态查询命令
	static final int OP_STATE_GATEWAY_ID = 0x4D;// 网关ID
	static final int OP_STATE_WORKING_MODE = 0x4E;// 获取工作模式
	static final int OP_STATE_DEVICE_CATEGORY = 0x48;// 设备类型
	// 硬件状态
	static final int OP_STATE_DEVICE_LIST = 0x49;// 设备列表
	static final int OP_STATE_SWITCH_ID_LIST = 0x4a;// 入网的开关
	static final int OP_STATE_SPEC_ROOM_DEVICE_LIST = 0x4b;// 某个房间的受控设备列表
	static final int OP_STATE_CALL = 0x4c;// 接收到的呼叫
	static final int OP_STATE_NO_DISTURB = 0x46;// 免打扰
	
	static final int OP_STATE_INFRARED = 0x47;// 红外
	static final int OP_STATE_SCENE_CONFIG = 0x44;// 联动场景配置
	static final int OP_STATE_SWITCH_PORT = 0x43;// 开关端口
	static final int OP_STATE_SWITCH_ID = 0x42;// 入网的开关
	static final int OP_STATE_BACKGROUND_LIGHT = 0x40;// 背光灯
	static final int OP_STATE_SWITCH_OPTIONS = 0x5a;// 开关按键Options
	static final int OP_STATE_BRIGHTNESS = 0x54;// 亮度
	
	static final int OP_STATE_DO_SPEC_SWITCH_EXIST = 0x45;// 某某开关是否存在
	static final int OP_STATE_PROTOCOL_CONVERTER_LIST = 0x5F;// 协议转换器模块列表
	static final int OP_STATE_SWITCH_LIST = 0x5D;// 继电器模块列表
	//回复485能获取到的所有设备
	static final int OP_STATE_ALL_LIGHTS = 0x41;// 所有灯光模块列表
	
	static final int OP_STATE_GET_ALERT_IO = 0x6f;// 485告警IO参数 

	// 场景配置
	static final int ACTION_BIT_MASK = 0x01;

	// 灯位图
	static final int DEVICE_MAX_ID = 0x08;
	/**
	 * The existence and dimmable flags are single bits. A mask of 1 isolates the bit, and
	 * CliPtlDevNaturalState and CliPtlDimmableState turn the result into enum values.
	 */
	static final int DEVICE_STATE_NATURAL_EXIST_BIT = 1;
	static final int DEVICE_STATE_NATURAL_NO_EXIST_BIT = 0;
	static final int DEVICE_STATE_NATURAL_MASK_BIT = 1;

	static final int DEVICE_STATE_DIMMABLE_ENBALED_BIT = 1;
	static final int DEVICE_STATE_DIMMABLE_DISBALED_BIT = 0;
	static final int DEVICE_STATE_DIMMABEL_MASK_BIT = 1;

	// 关于开关ID
	static final int SWITCH_ID = 0xFF;
	static final int SWITCH_ID_DEFAULT = 0xFF;
	/**
	 * The high nibble holds the floor and the low nibble the id. For 0x23, 0x23 &
	 * SWITCH_ID_FLOOR_MASK = 0x20 and 0x23 & SWITCH_ID_ID_MASK = 3.
	 */
	static final int SWITCH_ID_FLOOR_MASK = 0xF0;
	static final int SWITCH_ID_FLOOR_ID_DEFAULT = 0x00;//开关ID楼层的默认值
	static final int SWITCH_ID_ID_MASK = 0x0F;
	static final int SWITCH_ID_PORT_DEFUALT = 0XFF;

	// 心跳
	static final int OP_HEARTBEAT = 0xFF;
	/**
	 * final fixes only the array reference. Its elements can still be written, and any write
	 * changes the heartbeat payload for every user of these arrays.
	 */
	static final int[] OP_HEARTBEAT_REQ = new int[] { 0x00, 0x00, 0x00 };// 心跳数据
	static final int[] OP_HEARTBEAT_RSP = new int[] { 0x01, 0x01, 0x01 };

	// 网关的工作模式
	static final int WORKING_MODE_SETTING = 0x00;
	/**
	 * Working modes 0 to 3 and gateway modes 0 to 2 are separate scales. 0x01 is AP in both, but
	 * 0x02 is a WiFi client in one and wired in the other.
	 */
	static final int WORKING_MODE_AP = 0x01;
	static final int WORKING_MODE_CLIENT = 0x02;// 客户端,WiFi连接
	static final int WORKING_MODE_WAN = 0x03;
	static final int GATEWAY_MODE_WIREDLESS = 0x00;
	static final int GATEWAY_MODE_AP = 0x01;
	static final int GATEWAY_MODE_WIRED = 0x02;

	static final int GATEWAY_SERVER_NO_CONNECTION = 0x00;// 网关与服务器无连接
	static final int GATEWAY_SERVER_CONNECTION = 0x01;

	private CliPtlCode() {
	}

}
