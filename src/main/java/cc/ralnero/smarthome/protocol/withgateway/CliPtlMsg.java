/*
 * Builds, serialises and parses the fixed-layout frames exchanged with the home gateway. Each
 * instance wraps one frame in messageBytes with this layout: start byte 0x5B, version 0x01, type,
 * total length, requester id, sequence number, device type, operation type, a variable payload, a
 * checksum and end byte 0x5D. Static factory methods assemble the payload, often through the
 * private CtlDataFactory, ConfigDataFactory or StateDataFactory helpers, and setMessage frames it.
 * The parse and parseFrom methods go the other way and rebuild instances from an int buffer or an
 * InputStream. Getters then decode the payload section returned by getOpData. Frame building
 * depends on shared static state: the sequence counter, the cached requester id, the login mode
 * and the two name interpreters.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.model.AreaNameInterpreter;
import cc.ralnero.smarthome.model.SceneNameInterpreter;
import cc.ralnero.smarthome.protocol.base.OverLimitationOfLengthException;
import cc.ralnero.smarthome.protocol.base.ProtocolImpl;
import cc.ralnero.smarthome.protocol.withserver.SerPtlOpType;
import cc.ralnero.smarthome.tool.LogHelper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds exactly one frame in messageBytes; each element carries one byte value in the range 0 to
 * 255 even though it is stored as an int.
 */
public class CliPtlMsg implements ProtocolImpl, Serializable{
	/**
	 * Shared by every frame built in the process; createMsgSeqCode advances it, so sequence
	 * numbers run 1 to 255 and then restart at 1.
	 */
	private static int msgSeqCode=0x00;	
	public static final int DEFAULT_TIMEOUT_IN_MILLS=3000;
	/**
	 * Used as the requester id whenever no local IP address is available.
	 */
	private static final int DEFAULT_REQ_ID=0xFF;
	/**
	 * 报文最小长度：8字节头部 + 校验和 + 包尾
	 */
	private static final int MIN_MSG_LENGTH=10;
	/**
	 * Cached local requester id; it is valid only while isValidReqId is true.
	 */
	private static int reqId=DEFAULT_REQ_ID;
	
	
	/**
	 * 协议类型（APP发给服务器）
	 */
	private SerPtlOpType serPtlOpType = SerPtlOpType.OP_MOBILE_TO_GATEWAY;

	
	/**
	 * 引用区域名称
	 */
	private static AreaNameInterpreter areaNameInterpreter=null;
	/**
	 * 引用场景名称
	 */
	private static SceneNameInterpreter sceneNameInterpreter=null;
	
	/**
	 * Volatile, so a reset made by setReqIdInvalid on one thread is seen by the next frame built
	 * on another thread.
	 */
	private static volatile boolean isValidReqId=false;
	/**
	 * Requester id used in remote login mode; it stays 0 until setRemoteReqId is called.
	 */
	private static int remoteReqId;
	
	/**
	 * Static, so the interpreter set here affects getDetail output for every instance; passing
	 * null restores the numeric fallback names.
	 */
	public static void  setAreaNameInterpreter(AreaNameInterpreter interpreter){
		areaNameInterpreter=interpreter;
	}
	
	public static void setSceneNameInterpreter(SceneNameInterpreter sceneNameInterpreter){
		CliPtlMsg.sceneNameInterpreter=sceneNameInterpreter;
	}

	/*************************************************
	 * 类内部数据
	 * ***********************************************/
	/**
	 * 发送时间戳（System.nanoTime），表示该信息发送的时间
	 */
	private long timeStamp;
	/**
	 * 接收到的时间戳，表示接收到该信息的时间
	 */
	private long receivingTimeStamp;
	/**
	 * 网关协议报文
	 */
	private int[] messageBytes;
	
	/**
	 * Passed to CliPtlOpType.getCliPtltype when a frame is built, so the type byte depends on the
	 * mode set through setMode before construction.
	 */
	private static CliPtlLoginMode loginMode=CliPtlLoginMode.LOCAL;
	
	/**
	 * 默认构造方法
	 * 
	 * @param cliPtlDeviceType
	 *            协议设备类型
	 * @param cliPtlOpType
	 *            协议操作类型
	 * @param buf
	 *            模板中的操作数据区,请注意顺序!
	 * @throws OverLimitationOfLengthException
	 *             报文长度超限
	 */
	private CliPtlMsg(CliPtlDevType cliPtlDeviceType, CliPtlOpType cliPtlOpType, int[] buf)
			throws OverLimitationOfLengthException {
		// The tag value -1 is used for frames built without an explicit tag.
		setMessage(cliPtlDeviceType, cliPtlOpType, buf);
	}
	
	private CliPtlMsg(CliPtlDevType cliPtlDeviceType, CliPtlOpType cliPtlOpType, int[] buf,int tag)
			throws OverLimitationOfLengthException {
		setMessage(cliPtlDeviceType, cliPtlOpType, buf,tag);
	}
	
	/**
	 * 根据流构造指令
	 * 
	 * @param iStream
	 *            需要读取的源数据流
	 * @throws CliPtlUndefinedCodeException
	 *             指令头部错误造成对指令定义异常
	 * @throws IOException
	 *             数据流错误
	 */
	private CliPtlMsg(InputStream iStream) throws CliPtlUndefinedCodeException, IOException {
		// Blocks until a complete frame has been read; a frame that fails validation surfaces as
		// CliPtlUndefinedCodeException.
		messageBytes = readFrom(iStream);
	}
	
	private CliPtlMsg(InputStream iStream,boolean isHeaderParsed) throws CliPtlUndefinedCodeException, IOException {
		// When isHeaderParsed is true, the caller must already have consumed the 0x5B start byte
		// from the stream.
		messageBytes = fetchFrom(iStream,isHeaderParsed);
	}
	
	/**
	 * 根据指令数据直接构造类
	 * 
	 * @param buf
	 *            输入指令数据
	 */
	private CliPtlMsg(int buf[]) {
		// Adopts the array as is, without validating or copying it; the parse methods pass in a
		// freshly copied array that has already been checked.
		messageBytes = buf;
	}
	
	public SerPtlOpType getSerPtlOpType() {
		return serPtlOpType;
	}

	public void setSerPtlOpType(SerPtlOpType serPtlOpType) {
		this.serPtlOpType = serPtlOpType;
	}
	
	/*****************************************************
	 * 内容解释
	 * **************************************************/
	public String getDetail() throws CliPtlUndefinedCodeException{
		// Payload offsets are relative to byte 8 of the frame. For a device control frame, data[2]
		// is the area, data[3] the device and data[4] the action, which matches the order written
		// by CtlDataFactory.device.
		int[] data=getOpData();
		
		//场景控制
		if(getPtlOpType()==CliPtlOpType.OP_CTL_SCENE){
			// Index 1 is the scene id because index 0 holds the switch id, as in the customScene
			// layout.
			int sceneId=data[1];	
			String sceneDesc=getFormatedSceneName(sceneId);
			return "控制"+sceneDesc;
		}
		//普通设备控制
		if(getPtlOpType()==CliPtlOpType.OP_CTL_DEVICE){
			String strDevType=getPtlDevType().toString();
			int areaId=data[2];
			String areaDesc=getFormatedAreaName(areaId);
			int devId=data[3];
			int devState=data[4];
			String strDevState=CliPtlAction.toCliPtlAction(devState).toString();
			return strDevState+areaDesc+"#"+devId+strDevType;
		}
		//全关灯
		if(getPtlOpType()==CliPtlOpType.OP_CTL_ALL_LIGHTS_OFF){
			return "关闭所有区域所有灯光";
		}
		//关闭一个房间内所有灯
		if(getPtlOpType()==CliPtlOpType.OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF){
			int areaId=data[2];
			String areaDesc=getFormatedAreaName(areaId);
			return "关闭"+areaDesc+"所有灯光";
		}
		//状态查询->所有灯光
		if(getPtlOpType()==CliPtlOpType.OP_STATE_ALL_LIGHTS){
			return "获取所有灯光状态";
		}
		//状态查询->免打扰
		if(getPtlOpType()==CliPtlOpType.OP_STATE_NO_DISTURB){
			return "获取灯光锁定状态";
		}
		//免扰模式
		if(getPtlOpType()==CliPtlOpType.OP_CTL_NO_DISTURB){
			// This follows the ConfigDataFactory.noDisturb layout: gateway code, floor, area, then
			// the lock action.
			int roomId=data[2];
			String areaDesc=getFormatedAreaName(roomId);
			int lockType=data[3];
			String strLockState=CliPtlLockAction.toCliPtlAction(lockType).toString();
			return strLockState+areaDesc;
		}
		// Returns null for any operation type without a description, so callers must handle null.
		return null;
	}
	private static String getFormatedAreaName(int areaId){
		// Falls back to a numeric label when no interpreter is set or the interpreter returns
		// null; area 5 yields "#5区域".
		String areaDesc="#"+areaId+"区域";
		AreaNameInterpreter areaNameInterpreter=CliPtlMsg.areaNameInterpreter;
		if(areaNameInterpreter!=null){
			String areaName=areaNameInterpreter.interpret(areaId);
			if(areaName!=null){
				areaDesc=areaName;
			}
		}
		return areaDesc;
	}
	
	/**
	 * 获取场景名称
	 * @param sceneId
	 * @return
	 */
	private static String getFormatedSceneName(int sceneId){
		// With no name available, scene 3 yields "#3场景"; a resolved name is wrapped in 场景[...]
		// instead.
		String sceneDesc="#"+sceneId+"场景";
		SceneNameInterpreter sceneNameInterpreter=CliPtlMsg.sceneNameInterpreter;
		if(sceneNameInterpreter!=null){
			String sceneName=sceneNameInterpreter.interpret(sceneId);
			if(sceneName!=null){
				sceneDesc="场景["+sceneName+"]";
			}
		}
		return sceneDesc;
	}

	/**
	 * 向指定的数据流中写入指令，出错时关闭数据流
	 * 
	 * @param oStream
	 *            输出数据流
	 * @throws IOException
	 *             数据流错误
	 */
	public void writeTo(OutputStream oStream) throws IOException {
		try {
			// OutputStream.write(int) emits only the low 8 bits of each element, so every stored
			// value is expected to be between 0 and 255.
			for (int t = 0; t < messageBytes.length; t++) {
				oStream.write(messageBytes[t]);
			}
			oStream.flush();
			// The send timestamp is set only after a successful flush; isTimeout measures from
			// this moment.
			setTimeStamp();
		} catch (Exception e) {
			if (oStream != null) {
				try {
					oStream.close();
				} catch (IOException e1) {
				}
			}
			// Any failure closes the stream, and exceptions that are not IOException are wrapped,
			// so callers only need to handle IOException.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}

	/**
	 * 创建查询场景指令
	 * 
	 * @return 查询场景指令
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createStateSceneConfig(CliPtlDevType type,int switchId,int sceneId)
			throws OverLimitationOfLengthException {
		int[] buf = CtlDataFactory.sceneConfig(switchId,sceneId);
		CliPtlMsg pm;
		if(type==CliPtlDevType.CPM){
			pm= new CliPtlMsg(type,CliPtlOpType.OP_STATE_SCENE_CONFIG, buf);
		}else{
			pm= new CliPtlMsg(type,CliPtlOpType.OP_STATE_SCENE_CONFIG, buf);
		}

		return pm;
	}

	/**
	 * 查询开关列表
	 * 
	 * @return
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createStateSwitchIdList() throws OverLimitationOfLengthException {
		int[] buf = CtlDataFactory.switchIdList();

		return new CliPtlMsg(CliPtlDevType.GATEWAY, CliPtlOpType.OP_STATE_SWITCH_ID_LIST, buf);
	}

	/**
	 * 创建查询网关ID指令
	 * 
	 * @return 查询网关ID指令数据
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createStateGatewayId() throws OverLimitationOfLengthException {
		int[] buf = CtlDataFactory.gatewayId();
		return new CliPtlMsg(CliPtlDevType.GATEWAY, CliPtlOpType.OP_STATE_GATEWAY_ID, buf);
	}

	/**
	 * 单路控制
	 * 
	 * @param area
	 *            控制的灯光的区域
	 * @param devId
	 *            控制的灯光编号(路)
	 * @param lightState
	 *            控制状态
	 * @return 控制数据
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createCtlDevice(CliPtlDevType devType,int area, int devId, CliPtlAction lightState)
			throws OverLimitationOfLengthException {
		// Payload: switch 0xFF, floor 0, area, device, and the action byte from lightState.
		int[] buf = CtlDataFactory.device(area, devId, lightState.toByte());
		return new CliPtlMsg(devType,CliPtlOpType.OP_CTL_DEVICE, buf);
	}

	/**
	 * 全关灯
	 * 
	 * @return 全关灯指令数据
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createCtlAllLightsOff() throws OverLimitationOfLengthException {
		int[] buf = CtlDataFactory.allLightsOff();
		return new CliPtlMsg(CliPtlDevType.LIGHT,CliPtlOpType.OP_CTL_ALL_LIGHTS_OFF, buf);

	}

	/**
	 * 查询灯光状态
	 * 
	 * @return 灯光状态查询指令数据
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createStateAllLights(CliPtlDevType type) throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.allLights();
		return new CliPtlMsg(type,CliPtlOpType.OP_STATE_ALL_LIGHTS, buf);
	}
	
	public static CliPtlMsg createStateAllVen(CliPtlDevType type,int areaId,CliPtlVen cliPtlVen) throws OverLimitationOfLengthException {
		// Payload is 1, 0, area and the ventilation byte; Ven_State selects the state-query
		// operation and every other value selects the control operation.
		int[] buf = {1,0,areaId,cliPtlVen.toByte()};
		CliPtlMsg pm;
		if(cliPtlVen==CliPtlVen.Ven_State){
			pm = new CliPtlMsg(type,CliPtlOpType.OP_STATE_ALL_VEN, buf);
		}else{
			pm = new CliPtlMsg(type,CliPtlOpType.OP_CTL_VEN, buf);
		}
		return pm;
	}
	public static CliPtlMsg createStateAlertIO(CliPtlDevType type,int areaId) throws OverLimitationOfLengthException {
		int[] buf = {areaId};
		return new CliPtlMsg(type,CliPtlOpType.OP_STATE_GET_ALERT_IO, buf);
	}
	
	public static CliPtlMsg ctlAlertIO(CliPtlDevType type,int areaId, CliPtlAlertIOInfo info)throws OverLimitationOfLengthException{
		// Seven payload bytes in this fixed order; reordering the fields changes what the gateway
		// receives.
		int[] buf = {areaId,info.io1,info.io2,info.alert,info.useScene,info.inverse,info.number6};
		return new CliPtlMsg(type,CliPtlOpType.OP_CTL_ALERT_IO, buf);
	}
	
	//门锁控制指令
	public static CliPtlMsg createCtlDoor(CliPtlDevType type, int areaId, CliPtlLockInfo cliPtlLockInfo)
			throws OverLimitationOfLengthException {
		// Payload: ProID, 0, area, then the lock order.
		List<Integer> dataList = new ArrayList<Integer>();
		dataList.add(cliPtlLockInfo.ProID);
		dataList.add(0);
		dataList.add(areaId);
		dataList.add(cliPtlLockInfo.order);
		int buf[] = new int[dataList.size()];
		for (int i = 0, len = dataList.size(); i < len; i++) {
			buf[i] = dataList.get(i);
		}
		return new CliPtlMsg(type, CliPtlOpType.OP_CTL_DOOR, buf);
	}
	
	public static CliPtlMsg createStateAllMusic(CliPtlDevType type, int areaId, CliPtlMusicInfo cliPtlMusicInfo) throws OverLimitationOfLengthException {
		List<Integer> dataList = new ArrayList<Integer>();
		// The fifth byte is the music action byte when cliPtlMusic is set, and the raw order value
		// otherwise.
		dataList.add(cliPtlMusicInfo.VerId);
		dataList.add(0);
		dataList.add(areaId);
		dataList.add(cliPtlMusicInfo.cliPtlMusicType.toByte());
		if (cliPtlMusicInfo.cliPtlMusic==null) {
			dataList.add(cliPtlMusicInfo.order);
		}else {
			dataList.add(cliPtlMusicInfo.cliPtlMusic.toByte());
		}
		
		int buf[] = new int[dataList.size()];
		for (int i = 0, len = dataList.size(); i < len; i++) {
			buf[i] = dataList.get(i);
		}
		CliPtlMsg pm;
		// isCliPtl false builds a state query and true builds a control frame; the payload is the
		// same either way.
		if (!cliPtlMusicInfo.isCliPtl) {
			pm = new CliPtlMsg(type,CliPtlOpType.OP_STATE_ALL_MUSIC, buf,0x53);
		}else {
			pm = new CliPtlMsg(type,CliPtlOpType.OP_CTL_MUSIC, buf,0x53);
		}
		return pm;
	}

	public static CliPtlMsg createStateAllAir(CliPtlDevType type, int areaId, CliPtlAir cliPtlAir) throws OverLimitationOfLengthException {
		List<Integer> dataList = new ArrayList<Integer>();
		// Payload starts with 1, 1 and the area, followed by whatever cliPtlAir.toArray returns.
		dataList.add(Integer.valueOf(1));
		dataList.add(Integer.valueOf(1));
		dataList.add(Integer.valueOf(areaId));
		dataList.addAll(cliPtlAir.toArray());
		int buf[] = new int[dataList.size()];
		for (int i = 0, len = dataList.size(); i < len; i++) {
			buf[i] = dataList.get(i);
		}
		CliPtlMsg pm;
		// A function id of 11 selects the state query; any other value selects the air control
		// operation.
		if (cliPtlAir.getFunId()==11) {
			pm = new CliPtlMsg(type, CliPtlOpType.OP_STATE_ALL_AIR, buf,0x78);
		}else {
			pm = new CliPtlMsg(type, CliPtlOpType.OP_CTL_AIR, buf,0x78);
		}
		return pm;
	}

	public static CliPtlMsg createStateAllWindows(CliPtlDevType type,int areaId,CliPtlWindowInfo cliPtlWindow) throws OverLimitationOfLengthException {
		List<Integer> dataList = new ArrayList<Integer>();
		// Payload: device id, msg_num, area, 0, then the window action byte.
		dataList.add(cliPtlWindow.deviceId);
		dataList.add(cliPtlWindow.msg_num);
		dataList.add(areaId);
		dataList.add(0);
		dataList.add(cliPtlWindow.cliPtlWindow.toByte());
		int buf[] = new int[dataList.size()];
		for (int i = 0, len = dataList.size(); i < len; i++) {
			buf[i] = dataList.get(i);
		}
		CliPtlMsg pm;
		if (cliPtlWindow.cliPtlWindow==CliPtlWindow.Cur_State) {			
			pm = new CliPtlMsg(type,CliPtlOpType.OP_CTL_WINDOWS, buf);
		}else {
			pm = new CliPtlMsg(type,CliPtlOpType.OP_CTL_WINDOWS, buf);
		}
		return pm;
	}
	
	public static CliPtlMsg getPorcolInfo(CliPtlDevType type,int protocolID) throws OverLimitationOfLengthException {
		int buf[] = new int[1];
		buf[0] = protocolID;
		return new CliPtlMsg(type,CliPtlOpType.OP_STATE_GetPorcolInfo, buf);
	}


	public static CliPtlMsg getSceneTriggerInfo(CliPtlDevType type,CliPtlSceneTriggerInfo info) throws OverLimitationOfLengthException {
		int buf[] = new int[2];
		buf[0] = info.deviceId;
		buf[1] = info.sceneId;
		return new CliPtlMsg(type,CliPtlOpType.OP_STATE_GetSceneTrigger, buf);
	}
	public static CliPtlMsg setPorcolInfo(CliPtlDevType type,CliPtlCpmInfo cliPtlCpmInfo) throws OverLimitationOfLengthException {
		int buf[] = new int[5];
		buf[0] = cliPtlCpmInfo.protocolID;
		buf[1] = cliPtlCpmInfo.protocolshebeizhonglei;
		buf[2] = cliPtlCpmInfo.protocolshebeixinghao;
		buf[3] = cliPtlCpmInfo.protocolpotelv;
		buf[4] = cliPtlCpmInfo.protocolyanzheng;
		return new CliPtlMsg(type,CliPtlOpType.OP_CTL_SetPorcolInfo, buf);
	}
	public static CliPtlMsg setSceneTrigger(CliPtlDevType type,CliPtlSceneTriggerInfo info) throws OverLimitationOfLengthException {
		// Eleven payload bytes; byte 8 is always written as 2.
		int buf[] = new int[11];
		buf[0] = info.deviceId;
		buf[1] = info.sceneId;
		buf[2] = info.week;
		buf[3] = info.beginHH;
		buf[4] = info.beginmm;
		buf[5] = info.endHH;
		buf[6] = info.endmm;
		buf[7] = info.deviceType;
		buf[8] = 2;
		buf[9] = info.switchTriggerAction;
		buf[10] = info.switchFingerCode;
		return new CliPtlMsg(type,CliPtlOpType.OP_CTL_SetScene_Trigger, buf);
	}
	
	public static CliPtlMsg setCPMTime(CliPtlDevType type,CliPtlSceneTriggerInfo info) throws OverLimitationOfLengthException {
		List<Integer> dataList = new ArrayList<Integer>();
		// Payload is 0xFF followed by the first seven entries of info.data, so data needs at least
		// seven elements or the loop throws.
		dataList.add(255);
		int buf[];
		for (int i = 0; i < 7; i++) {
			dataList.add(info.data[i]);
		}
		buf = new int[dataList.size()];
		for (int i = 0, len = dataList.size(); i < len; i++) {
			buf[i] = dataList.get(i);
		}
		return new CliPtlMsg(type,CliPtlOpType.OP_CTL_SetTime, buf);
	}
	
	public static CliPtlMsg setPorcolDevInfo(CliPtlDevType type,CliPtlCpmAddInfo cliPtlCpmInfo) throws OverLimitationOfLengthException {
		int buf[] = new int[5];
		buf[0] = cliPtlCpmInfo.protocolID;
		// Byte 1 is the scene type and byte 2 the switch id; delePorcolDevInfo writes these two
		// the other way round.
		buf[1] = cliPtlCpmInfo.SceTypIn;
		buf[2] = cliPtlCpmInfo.SwitchIdIn;
		buf[3] = 0;
		buf[4] = 0;
		return new CliPtlMsg(type,CliPtlOpType.OP_CTL_SetPorcolDevInfo, buf);
	}
	
	public static CliPtlMsg delePorcolDevInfo(CliPtlDevType type,CliPtlCpmAddInfo cliPtlCpmInfo) throws OverLimitationOfLengthException {
		int buf[] = new int[5];
		buf[0] = cliPtlCpmInfo.protocolID;
		// Switch id comes before the scene type here, the reverse of setPorcolDevInfo; keep each
		// order as it is.
		buf[1] = cliPtlCpmInfo.SwitchIdIn;
		buf[2] = cliPtlCpmInfo.SceTypIn;
		buf[3] = 0;
		buf[4] = 0;
		return new CliPtlMsg(type,CliPtlOpType.OP_CTL_delePorcolDevInfo, buf);
	}
	
	/**
	 * 查询免扰定时模式
	 * 
	 * @return 免扰定时模式查询指令数据
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createStateNoDisturb() throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.noDisturb();
		return new CliPtlMsg(CliPtlDevType.LIGHT,CliPtlOpType.OP_STATE_NO_DISTURB, buf);
	}

	/**
	 * 查询设备分类
	 * 
	 * @return 设备分类查询指令
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createStateDeviceCategory() throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.deviceCategory();
		return new CliPtlMsg(CliPtlDevType.GATEWAY,CliPtlOpType.OP_STATE_DEVICE_CATEGORY, buf);
	}

	/**
	 * 查询设备列表
	 * 
	 * @param dev
	 *            设备类型
	 * @return 设备列表查询指令
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createStateDeviceList(CliPtlDevType dev) throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.deviceList(dev);
		return new CliPtlMsg(CliPtlDevType.GATEWAY,CliPtlOpType.OP_STATE_DEVICE_LIST, buf);
	}
	
	public static CliPtlMsg createStateDeviceList(CliPtlDevType dev,int callBigSeq) throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.deviceList(dev);
		return new CliPtlMsg(CliPtlDevType.GATEWAY,CliPtlOpType.OP_STATE_DEVICE_LIST, buf,callBigSeq);
	}
	
	public static CliPtlMsg createStateWorkingMode() throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.workingMode();
		return new CliPtlMsg(CliPtlDevType.GATEWAY,CliPtlOpType.OP_STATE_WORKING_MODE, buf);
	}

	public static CliPtlMsg createStateBrightness(int areaId, int devId) throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.brightness(areaId, devId);
		return new CliPtlMsg(CliPtlDevType.LIGHT,CliPtlOpType.OP_STATE_BRIGHTNESS, buf);
	}
	
	public static CliPtlMsg createStateSwitchList(CliPtlDevType type) throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.switchList(type);
		return new CliPtlMsg(CliPtlDevType.GATEWAY,CliPtlOpType.OP_STATE_SWITCH_LIST, buf);
	}
	
	public static CliPtlMsg createStateProtocolConverter() throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.protocolConverter();
		return new CliPtlMsg(CliPtlDevType.GATEWAY,CliPtlOpType.OP_STATE_PROTOCOL_CONVERTER_LIST, buf);
	}

	/**
	 * 自定义场景
	 * 
	 * @param sceneID
	 *            需要配置的场景ID
	 * @param list
	 * @return 自定义场景数据
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createCtlCustomScene(int sceneID, CliPtlSceneActions list)
			throws OverLimitationOfLengthException {
		// Uses switch id 255 with the SCENE device type, unlike createConfigLocalScene, which
		// takes the switch id and device type from the caller.
		int[] buf = CtlDataFactory.customScene(255, sceneID, list);
		CliPtlMsg pm = new CliPtlMsg(CliPtlDevType.SCENE,CliPtlOpType.OP_CTL_SCENE, buf);
		Log.e("TTT","场景： "+pm.toString());
		return pm;
	}
	
	public static CliPtlMsg createConfigLocalScene(CliPtlDevType type,int switchId, int sceneID, CliPtlSceneActions list)
			throws OverLimitationOfLengthException {
		int[] buf = CtlDataFactory.customScene(switchId, sceneID, list);
		return new CliPtlMsg(type,CliPtlOpType.OP_CONFIG_SCENE, buf);
	}

	public static CliPtlMsg createConfigLocalSceneTime(CliPtlDevType type,int switchId, int sceneID, CliPtlSceneActions list,CliPtlSceneTriggerInfo cliPtlSceneTriggerInfo)
			throws OverLimitationOfLengthException {
		int[] buf = CtlDataFactory.customScene(switchId, sceneID, list);
		// With trigger info, the payload becomes switch id, week, hour, minute and three 0xFF
		// bytes, followed by the customScene bytes from index 1 onward. An empty scene {sw, scene,
		// 0} therefore becomes {sw, week, HH, mm, ff, ff, ff, scene, 0}.
		if (cliPtlSceneTriggerInfo!=null) {
			List<Integer>dataList = new ArrayList<Integer>();
			dataList.add(switchId);
			dataList.add(cliPtlSceneTriggerInfo.week);
			dataList.add(cliPtlSceneTriggerInfo.beginHH);
			dataList.add(cliPtlSceneTriggerInfo.beginmm);
			dataList.add(0xff);
			dataList.add(0xff);
			dataList.add(0xff);
			// Starting at 1 drops customScene's own switch id, which was already written first.
			for (int i = 1; i < buf.length; i++) {
				dataList.add(buf[i]);
			}
			buf = new int[dataList.size()];
			for (int i = 0, len = dataList.size(); i < len; i++) {
				buf[i] = dataList.get(i);
			}
		}
		return new CliPtlMsg(type,CliPtlOpType.OP_CONFIG_SCENE, buf);
	}

	/**
	 * 配置网关模式
	 * 
	 * @param gwMode
	 *            网关模式
	 * @param gwServer
	 *            网关服务器
	 * @return 配置网关模式指令数据
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createConfigGatewayState(CliPtlGtyMode gwMode, CliPtlGtyServer gwServer)
			throws OverLimitationOfLengthException {
		int[] buf = ConfigDataFactory.state(gwMode, gwServer);
		return new CliPtlMsg(CliPtlDevType.GATEWAY,CliPtlOpType.OP_CONFIG_GATEWAY, buf);
	}

	/**
	 * 配置灯光亮度
	 * 
	 * @param areaId
	 *            灯所在的区域
	 * @param devId
	 *            灯的序号
	 * @param constant
	 *            亮度数值
	 * @return 亮度配置指令数据
	 */
	public static CliPtlMsg createConfigBrightness(int areaId, int devId, int constant)
			throws OverLimitationOfLengthException {
		int[] buf = ConfigDataFactory.brightness(areaId, devId, constant);
		return new CliPtlMsg(CliPtlDevType.LIGHT,CliPtlOpType.OP_CONFIG_BRIGHTNESS, buf);
	}

	/**
	 * 配置开关设备
	 * 
	 * @param switchOptions
	 *            需要配置的开关设备选项
	 * @return 配置开关设备指令数据
	 */
	public static CliPtlMsg createConfigSwitchOptions(SwitchOptions switchOptions)
			throws OverLimitationOfLengthException {
		SwitchItem switchItem=switchOptions.getSwitchItem();
		int[] buf = ConfigDataFactory.switchOptions(switchOptions);
		// The device-type byte of the frame comes from the switch item's type, not from a
		// parameter.
		return new CliPtlMsg(switchItem.getSwitchType().toCliPtlDevType(),CliPtlOpType.OP_CONFIG_SWITCH_OPTIONS, buf);
	}

	/**
	 * 查询开关设备
	 * 
	 * @param switchId
	 *            需要查询的开关设备id
	 * @param dev
	 *            需要查询的开关设备类型
	 * @return 查询语句数据包
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createStateSwitchOptions(int switchId, CliPtlDevType dev)
			throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.switchOptions(switchId, dev);
		return new CliPtlMsg(dev,CliPtlOpType.OP_STATE_SWITCH_OPTIONS, buf);
	}
	
	public static CliPtlMsg createCtlNomInit(int cpmId, CliPtlDevType dev)
			throws OverLimitationOfLengthException {
		int[] buf = {cpmId};
		return new CliPtlMsg(dev,CliPtlOpType.OP_CTL_Npm_Init, buf);
	}
	
	

	/**
	 * 查询特定的开关设备ID是否存在
	 * 
	 * @param switchId
	 *            开关设备ID
	 * @return 查询指定开关设备ID是否存在的报文
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createStateSwitchIfExist(int switchId,CliPtlDevType type)
			throws OverLimitationOfLengthException {
		int[] buf = StateDataFactory.switchIfExist(switchId);
		return new CliPtlMsg(type,CliPtlOpType.OP_STATE_DO_SPEC_SWITCH_EXIST, buf);
	}

	/**
	 * 创建设置电灯免扰状态指令
	 * 
	 * @param areaId
	 *            区域ID
	 * @param action
	 *            锁定动作
	 * @return 设置电灯免扰状态指令数据
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createCtlNoDisturb(int areaId, CliPtlLockAction action)
			throws OverLimitationOfLengthException {
		int[] buf = ConfigDataFactory.noDisturb(areaId, action);
		return new CliPtlMsg(CliPtlDevType.LIGHT,CliPtlOpType.OP_CTL_NO_DISTURB, buf);
	}

	/**
	 * 
	 * @param areaId
	 * @return 关闭特定房间所有灯光指令数据包
	 * @throws OverLimitationOfLengthException
	 */
	public static CliPtlMsg createCtlSingleRoomAllLightsOff(int areaId) throws OverLimitationOfLengthException {
		int[] buf = CtlDataFactory.singleRoomAllLightsOff(areaId);
		return new CliPtlMsg(CliPtlDevType.LIGHT,CliPtlOpType.OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF, buf);
	}
	
	/**
	 * 心跳数据
	 * @return
	 * @throws OverLimitationOfLengthException 
	 */
	public static CliPtlMsg createHeartBeat() throws OverLimitationOfLengthException{
		int buf[]=HbDataFactory.heartBeat();
		return new CliPtlMsg(CliPtlDevType.GATEWAY,CliPtlOpType.OP_HEARTBEAT,buf);
	}

	/**
	 * 编码网关ID
	 * @param gatewayDeviceID
	 * 网关ID
	 * @return 网关ID编码
	 */
	static int[] encodeGatewayId(String gatewayDeviceID) {
		int[] b = new int[8];
		for (int t = 0; t < 8; t++) {
			// Reads 16 hex characters two at a time into 8 byte values; for example "0a" becomes
			// 10. A shorter string or a non-hex character throws. decodeGatewayId performs the
			// inverse conversion.
			int tmp = Integer.parseInt(gatewayDeviceID.substring(t * 2, t * 2 + 2), 16);
			b[t] = tmp;
		}
		return b;
	}

	/**
	 * 解析方法
	 * 
	 * @param iStream
	 *            iStream
	 * @return cliPtlMessage
	 * @throws IOException
	 *             IOException
	 */
	public static CliPtlMsg parseFrom(InputStream iStream) throws IOException {
		// Retries after every undefined-code error. The bytes of the rejected frame are lost and
		// the next attempt scans for a new 0x5B, so only IOException, including end of stream,
		// leaves the loop.
		while (true) {
			try {
				return new CliPtlMsg(iStream);
			} catch (CliPtlUndefinedCodeException e) {
			}
		}

	}
	
	/**
	 * 解析方法
	 * @param iStream
	 * @return
	 * @throws IOException
	 */
	@Deprecated
	public static CliPtlMsg parseFrom(InputStream iStream,boolean isHeaderParsed) throws IOException {
		// Like parseFrom, but it also records the receive timestamp on the returned message.
		while (true) {
			try {
				CliPtlMsg ptlMessage = new CliPtlMsg(iStream,isHeaderParsed);
				ptlMessage.setReceivingTimeStamp();
				return ptlMessage;
			} catch (CliPtlUndefinedCodeException e) {
			}
		}

	}
	
	public static CliPtlMsg parseFromForOneTime(InputStream iStream,boolean isHeaderParsed) throws IOException,CliPtlUndefinedCodeException {
		// Makes a single attempt and lets CliPtlUndefinedCodeException reach the caller instead of
		// resynchronising.
		CliPtlMsg ptlMessage = new CliPtlMsg(iStream,isHeaderParsed);
		ptlMessage.setReceivingTimeStamp();
		return ptlMessage;
	}
	
	/**
	 * 从整个缓存中解析协议 
	 * @param buf
	 * @param sPos
	 * @return
	 */
	public  static CliPtlMsg parse(int[] buf, int sPos){
		// Validates a frame that begins at sPos inside a larger buffer and returns null on any
		// mismatch rather than throwing. Checks run in order: at least 4 bytes, start byte,
		// version, known type, declared length fits, end byte, checksum.
		int datalen=buf.length-sPos;
		if(datalen<4){
			return null;
		}
		if(buf[sPos+0]!=0x5B){
			return null;
		}
		if(buf[sPos+1]!=0x01){
			return null;
		}
		int ptlType=buf[sPos+2];
		try {
			CliPtlType.toCliPtlType(ptlType);
		} catch (CliPtlUndefinedCodeException e) {
			return null;
		}
		int msgLength=buf[sPos+3];
		// Declared lengths below 10 cannot hold the header, checksum and end byte; a length longer
		// than the bytes available means the frame is incomplete.
		if(msgLength<MIN_MSG_LENGTH||datalen<msgLength){
			return null;
		}
		// Offsets are relative to sPos; with sPos 4 and length 12, the end byte is expected at
		// index 15.
		if(buf[msgLength-1+sPos]!=0x5D){
			return null;
		}
		//从[1]开始才进行校验和的校验
		if(!verifyChecksum(buf[msgLength-2+sPos],buf,sPos+1,msgLength-3)){
		   return null;
		}
		// Copies exactly msgLength bytes, so anything after the frame in buf is not included.
		int[] dest = new int[msgLength];
        System.arraycopy(buf, sPos+0, dest, 0, dest.length);
        return new CliPtlMsg(dest);
	}
	
	/**
	 * 解析报文；长度不足或包尾不符时，按有效数据重新计算包长度和总个数
	 * @return
	 */
    public static CliPtlMsg parseSpecial(int[] buf, int sPos){
        // Performs the same header checks as parse. When the frame is short or its end byte is
        // missing, it rebuilds the length from the data instead of rejecting the frame, and in
        // that case writes the new length and count back into the caller's buf.
        int datalen=buf.length-sPos;
        if(datalen<4){
            return null;
        }
        if(buf[sPos+0]!=0x5B){
            return null;
        }
        if(buf[sPos+1]!=0x01){
            return null;
        }
        int ptlType=buf[sPos+2];
        try {
            CliPtlType.toCliPtlType(ptlType);
        } catch (CliPtlUndefinedCodeException e) {
            return null;
        }
        int msgLength=buf[sPos+3];
        if(msgLength<MIN_MSG_LENGTH){
            return null;
        }
        // The checksum is verified only when the declared frame is complete; a rebuilt frame skips
        // the check.
        if(datalen<msgLength||buf[msgLength-1+sPos]!=0x5D){
            //寻找最后一个非0字节

            int ceshiLength=datalen-1;
            // Worked example: if the last non-zero byte is at relative index 19, the effective
            // length is 20. The count is ceil((20-11)/3) = 3 and the rebuilt length is 3*3+11+2 =
            // 22, which is stored at byte 3, with the count stored at byte 10.
            for(int i=datalen-1;i>=0;i--){
                if(buf[sPos+i]!=0){
                    ceshiLength=i+1;
                    break;
                }
            }
            //计算总个数
            int cpmNumSum=(int)Math.ceil(((((double)(ceshiLength-11))/3)));
            //包长度
            msgLength=cpmNumSum*3+11+2;

            //设置包长度
            buf[sPos+3]=msgLength;
            //设置总个数
            buf[sPos+10]=cpmNumSum;
        }else{
            // Same checksum span as parse: bytes 1 through msgLength-3 relative to sPos.
            if(!verifyChecksum(buf[msgLength-2+sPos],buf,sPos+1,msgLength-3)){
                return null;
            }
        }
        int[] dest = new int[msgLength];
        System.arraycopy(buf, sPos+0, dest, 0, dest.length);
        return new CliPtlMsg(dest);
    }
	
	/**
	 * 简单数据
	 * @param buf
	 * @return
	 */
	public static CliPtlMsg parse(int[] buf){
		// Equivalent to parse(buf, 0).
		int datalen=buf.length;
		if(datalen<4){
			return null;
		}
		if(buf[0+0]!=0x5B){
			return null;
		}
		if(buf[0+1]!=0x01){
			return null;
		}
		int ptlType=buf[0+2];
		try {
			CliPtlType.toCliPtlType(ptlType);
		} catch (CliPtlUndefinedCodeException e) {
			return null;
		}
		int msgLength=buf[0+3];
		if(msgLength<MIN_MSG_LENGTH||datalen<msgLength){
			return null;
		}
		if(buf[msgLength-1+0]!=0x5D){
			return null;
		}
		//从[1]开始才进行校验和的校验
		if(!verifyChecksum(buf[msgLength-2+0],buf,0+1,msgLength-3)){
		   return null;
		}
		int[] dest = new int[msgLength];
        System.arraycopy(buf, 0+0, dest, 0, dest.length);
        return new CliPtlMsg(dest);
	}

	/************************************************************
	 * 内部数据类
	 ***********************************************************/
	private static class CtlDataFactory {
		/**
		 * Fixed floor and switch bytes placed at the start of several control payloads.
		 */
		private static final int floorId = 0x00;
		private static final int SWITCH_ID = 0xFF;

		public static int[] sceneConfig(int switchId,int sceneId) {
			int[] da = new int[2];
			da[0] = switchId;
			da[1] = sceneId;
			return da;
		}
		
		public static int[] switchIdList(){
			return new int[]{0xFF,0xFF};
		}
		
		public static int[] gatewayId(){
			return new int[]{0xFF};
		}

		/**
		 * Payload order: switch, floor, area, device, state. getDetail reads the frame using these
		 * indices.
		 */
		public static int[] device(int areaID, int lightId, int astate) {

			int[] da = new int[5];

			da[0] = SWITCH_ID;
			da[1] = floorId;
			da[2] = areaID;
			da[3] = lightId;
			da[4] = astate;

			return da;

		}

		public static int[] allLightsOff() {

			int[] data = new int[1];
			data[0] = SWITCH_ID;

			return data;
		}

		public static int[] singleRoomAllLightsOff(int areaId) {

			int[] data = new int[3];

			data[0] = SWITCH_ID;
			data[1] = floorId;
			data[2] = areaId;

			return data;
		}
		
		/**
		 * A null action set is treated like an empty one and yields the three-byte form.
		 */
		public static int[] customScene(int switchId,int sceneId, CliPtlSceneActions cliPtlSceneActions){
			if(cliPtlSceneActions==null){
				return customScene(switchId,sceneId,null,null);
			}else{
				return customScene(switchId,sceneId,cliPtlSceneActions.commonList,cliPtlSceneActions.dimmableList);
			}
		}

		private static int[] customScene(int switchId,int sceneId, HashMap<CliPtlDevType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>>> list,HashMap<Integer,HashMap<Integer,CliPtlBrightness>> dimmableList) {
			// With nothing to configure, the payload is {switchId, sceneId, 0}, where the trailing
			// 0 is the entry count that getLocalSceneConfig reads as sceneNum.
			if((list==null||list.isEmpty())&&(dimmableList==null||dimmableList.isEmpty())){
				return new int[]{switchId,sceneId,0x00};
			}

			// count counts every key of the common map, plus one for the dimmable block, and is
			// written at buf[4] as the number of type sections that follow.
			int count=0;
			if(list!=null&&!list.isEmpty()){
				Set<CliPtlDevType> devTypeList=list.keySet();
				count+=devTypeList.size();
			}
			if(dimmableList!=null&&!dimmableList.isEmpty()){
				count+=1;
			}
			int[] part0=normal(list);
			int[] part1=special(dimmableList);
			int part0Length=part0.length;
			int part1Length=part1.length;
			// Layout: switch, scene, 1, 1, section count, common sections, dimmable section.
			// getLocalSceneConfig reads byte 1, then sceneNum, scene type and type count, in that
			// order.
			int[] buf = new int[5+part0Length+part1Length];
			buf[0] = switchId;
			buf[1] = sceneId;
			buf[2] = 1;
			buf[3] = 1;
			buf[4]=count;
			System.arraycopy(part0, 0, buf, 5, part0Length);
			System.arraycopy(part1, 0, buf, 5+part0Length, part1Length);

			return buf;
		}

		
		
		/**
		 * Returns an empty array when there are no dimmable lights, so customScene appends
		 * nothing; otherwise the result is a leading 6, the light count and the triples.
		 */
		private static int[] special(HashMap<Integer, HashMap<Integer, CliPtlBrightness>> list){
			if(list==null||list.isEmpty()){
				return new int[0];
			}
			int[] part=getDimmableLightPiece(list);
			int[] buf=new int[part.length+1];
			buf[0]=6;
			System.arraycopy(part, 0, buf, 1, part.length);
			return buf;
		}
		
		/**
		 * Builds one section per device-type entry with customScenePiece and concatenates them in
		 * the map's iteration order.
		 */
		private static int[] normal(HashMap<CliPtlDevType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>>> list) {
			if(list==null||list.isEmpty()){
				return new int[0];
			}
			Iterator<Map.Entry<CliPtlDevType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>>>> iter = list.entrySet().iterator();
			// The row array is sized by the number of keys that isNormalType accepts.
			int length = getNormalTypeSum(list.keySet());
			int[][] buf = new int[length][];
			int p=0;
			int totalLength=0;
			while (iter.hasNext()) {

				Map.Entry<CliPtlDevType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>>> e = iter.next();

				CliPtlDevType devType = e.getKey();
				HashMap<Integer, HashMap<Integer, CliPtlActionBit>> areaList = e.getValue();
				buf[p]=customScenePiece(devType,areaList);
				totalLength+=buf[p].length;
				p++;
			}
			int[] devPiece=new int[totalLength];
			copyTwoDimArrayToOneDimArray(buf, devPiece);
			return devPiece;
		}
		
		/**
		 * Prefixes the triples with their count; for example, 9 data bytes give 9/3 = 3 lights.
		 */
		private static int[] getDimmableLightPiece(HashMap<Integer, HashMap<Integer, CliPtlBrightness>> dimmableList){
			int[] data=getDimmableLightPieceForAllRoom(dimmableList);
			int[] buf=new int[1+data.length];
			buf[0]=data.length/3;
			System.arraycopy(data, 0, buf, 1, data.length);
			return buf;
		}

		/**
		 * Concatenates per-room triples in HashMap iteration order, so the order of rooms on the
		 * wire is not defined by area id.
		 */
		private static int[] getDimmableLightPieceForAllRoom(
				HashMap<Integer, HashMap<Integer, CliPtlBrightness>> list) {
			int[][] data = new int[list.size()][];
			int a = 0;
			Iterator<Map.Entry<Integer, HashMap<Integer, CliPtlBrightness>>> iter1 = list.entrySet().iterator();
			int length = 0;
			while (iter1.hasNext()) {
				Map.Entry<Integer, HashMap<Integer, CliPtlBrightness>> e = iter1.next();
				int areaId = e.getKey();
				HashMap<Integer, CliPtlBrightness> lightList = e.getValue();
				data[a] = getDimmableLightPieceForOneRoom(areaId,lightList);
				length += data[a].length;
				a++;
			}
			int[] buf = new int[length];
			copyTwoDimArrayToOneDimArray(data, buf);
			return buf;
		}
		
		private static int[] getDimmableLightPieceForOneRoom(int areaId,HashMap<Integer, CliPtlBrightness> list){
			int[][] data = new int[list.size()][];
			int a = 0;
			int length = 0;
			Iterator<Map.Entry<Integer,CliPtlBrightness>> iter1 = list.entrySet().iterator();
			while (iter1.hasNext()) {
				Map.Entry<Integer,CliPtlBrightness> e = iter1.next();
				int lightId = e.getKey();
				CliPtlBrightness lightBrightness = e.getValue();
				data[a] = getDimmableLightPieceForOneLight(areaId,lightId,lightBrightness);
				length += data[a].length;
				a++;
			}
			int[] buf = new int[length];
			copyTwoDimArrayToOneDimArray(data, buf);
			return buf;
		}
		
		private static int[] getDimmableLightPieceForOneLight(int areaId,int lightId,CliPtlBrightness lightBrightness){
			return new int[]{areaId,lightId,lightBrightness.encode()};
		}
		
		/**
		 * 将一个二维数组按顺序复制到一个一维数组。
		 * @param twoDimArray 源数组
		 * @param oneDimarray 目的数组，必须提前分配好足够的空间
		 */
		private static void copyTwoDimArrayToOneDimArray(int[][] twoDimArray,int[] oneDimarray){
			// Copies rows one after another; the destination must be exactly as long as the sum of
			// the row lengths, or copying overruns or leaves zeros at the end.
			int k=0;
			for(int a=0;a<twoDimArray.length;a++){
				for(int b=0;b<twoDimArray[a].length;b++){
					oneDimarray[k++]=twoDimArray[a][b];
				}
			}
		}
		
		/**
		 * 获取普通设备总类型个数
		 * @return
		 */
		private static int getNormalTypeSum(Set<CliPtlDevType> list) {
			// Counts only the types that isNormalType accepts.
			int count = 0;
			Iterator<CliPtlDevType> iter1=list.iterator();
			while(iter1.hasNext()){
				CliPtlDevType devType=iter1.next();
				if(!isNormalType(devType)){
					continue;
				}
				count++;
			}
			return count;
		}
		
		private static int getSpecialTypeSum(Set<CliPtlDevType> list){
			int count=0;
			Iterator<CliPtlDevType> iter1=list.iterator();
			while(iter1.hasNext()){
				CliPtlDevType devType=iter1.next();
				if(!isSpecialType(devType)){
					continue;
				}
				count++;
			}
			return count;
		}
		
		/**
		 * The listed device types take the bitmap-based section layout built by specRoom4Type.
		 */
		private static boolean isNormalType(CliPtlDevType devType){
			boolean result=true;
			switch(devType){
			case AIR:
			case VEN:
			case MUSIC:
			case WINDOW:
			case CURTAIN:
			case LIGHT:
			case SOCKET:
				result=true;
				break;
			default:
				result=false;
				break;
			}
			return result;
		}
		
		private static boolean isSpecialType(CliPtlDevType devType){
			boolean result=true;
			switch(devType){
			case DIMMABLE_LIGHT:
				result=true;
				break;
			default:
				result=false;
				break;
			}
			return result;
		}
		
		/**
		 * Section layout: type byte, an entry count, then the room data. The count is normally the
		 * number of rooms, is doubled for AIR, and for WINDOW is replaced by the total number of
		 * devices.
		 */
		private static int[] customScenePiece(CliPtlDevType devType,HashMap<Integer, HashMap<Integer, CliPtlActionBit>> areaList){
			int[] data = allRoom(devType,areaList);
			int[] buf = new int[2+data.length];
			buf[0]=devType.toByte();
			buf[1]=areaList.size();
			//空调的房间数按两倍计
			if(devType==CliPtlDevType.AIR){
				buf[1]*=2;
			}
			//窗户按设备总数计
			if (devType==CliPtlDevType.WINDOW) {
				Iterator<Map.Entry<Integer, HashMap<Integer, CliPtlActionBit>>> iter = areaList.entrySet().iterator();
				int length = 0;
				int total = 0;
				while (iter.hasNext()) {
					Map.Entry<Integer, HashMap<Integer, CliPtlActionBit>> e = iter.next();
					total += e.getValue().size();
					length++;
				}
				buf[1] = total;
			}
			System.arraycopy(data, 0, buf, 2, data.length);
			return buf;
		}
		
		/**
		 * Concatenates the output of specRoom4Type for every room of one device type.
		 */
		private static int[] allRoom(CliPtlDevType devType, HashMap<Integer, HashMap<Integer, CliPtlActionBit>> areaList){
			int[][] data = new int[areaList.size()][];
			int a = 0;
			Iterator<Map.Entry<Integer, HashMap<Integer, CliPtlActionBit>>> iter1 = areaList.entrySet().iterator();
			int length = 0;
			while (iter1.hasNext()) {
				Map.Entry<Integer, HashMap<Integer, CliPtlActionBit>> e = iter1.next();
				int areaId = e.getKey();
				HashMap<Integer, CliPtlActionBit> lightList = e.getValue();
				data[a] = specRoom4Type(devType,areaId, lightList);
				length += data[a].length;
				a++;
			}
			return twoDimArrayToOneDimArray(data,length);
		}
		
		/**
		 * Allocates the result from the precomputed length, which must equal the total row length.
		 */
		private static int[] twoDimArrayToOneDimArray(int[][] twoDimArray,int length){
			int[] oneDimArray = new int[length];
			int k=0;
			for(int i=0;i<twoDimArray.length;i++){
				for(int j=0;j<twoDimArray[i].length;j++){
					oneDimArray[k++]=twoDimArray[i][j];
				}
			}
			return oneDimArray;
		}
		
		/**
		 * Builds one room's bytes. Most types use three bytes: area, a device bitmap with bit id-1
		 * set for each device, and an action bitmap. AIR, WINDOW and MUSIC use the special
		 * encodings below.
		 */
		private static int[] specRoom4Type(CliPtlDevType devType,int areaId,HashMap<Integer, CliPtlActionBit> list) {
			int devBitmap = 0x00;
			int actBitmap = 0x00;
			ArrayList<Integer> dataList = new ArrayList<Integer>();
			Iterator<Map.Entry<Integer, CliPtlActionBit>> iter = list.entrySet().iterator();
			while (iter.hasNext()) {

				Map.Entry<Integer, CliPtlActionBit> e = iter.next();


				int lightID = e.getKey();
				CliPtlActionBit cliPtlActionBit = e.getValue();
				// Device ids start at 1, so device 1 sets bit 0 and device 3 sets bit 2; devices 1
				// and 3 give 0x05.
				devBitmap |= (1 << (lightID - 1));
				if(devType==CliPtlDevType.AIR){
					// AIR replaces the whole action value on each entry, so the final value comes
					// from the last map entry visited.
					actBitmap=cliPtlActionBit==CliPtlActionBit.ON?0x055:0x054;
				}else if(devType==CliPtlDevType.WINDOW){
					// A non-zero brightness is sent as is; otherwise ON becomes 100 and OFF
					// becomes 0.
					if(cliPtlActionBit.getBrightness()!=0){
						actBitmap=cliPtlActionBit.getBrightness();
					}else{
						actBitmap=cliPtlActionBit==CliPtlActionBit.ON?100:0;
					}
				}else if(devType==CliPtlDevType.MUSIC){
					// MUSIC uses 1 for ON and 2 otherwise, again taken from the last entry
					// visited.
					actBitmap=cliPtlActionBit==CliPtlActionBit.ON?1:2;
				}else{
					// Action bits sit at the same positions as the device bits, so devices 1 and 3
					// with toBit values 1 and 0 give 0x01.
					actBitmap |= (cliPtlActionBit.toBit() << (lightID - 1));
				}
				
				dataList.add(areaId);
				dataList.add(lightID);
				dataList.add(actBitmap);
			}
			// Three-byte room form used by every type except AIR and WINDOW.
			int[] buf = {areaId, devBitmap, actBitmap};
			if(devType==CliPtlDevType.AIR){
				// AIR rooms take six bytes: the three standard ones followed by the constants
				// 0x12, 0x1E and 0x00.
				buf=new int[]{areaId, devBitmap, actBitmap,0x12,0x1E,0x00};
			}else if(devType==CliPtlDevType.WINDOW){
				// WINDOW rooms emit one (area, device, action) triple per device instead of
				// bitmaps.
				buf = new int[dataList.size()];
				for (int i = 0, len = dataList.size(); i < len; i++) {
					buf[i]=dataList.get(i);
				}
			}
			return buf;
		}
		
		/**
		 * Bitmap encoding without any type-specific handling: one area byte, the device bitmap and
		 * the action bitmap.
		 */
		private static int[] specRoom(int areaId,HashMap<Integer, CliPtlActionBit> list) {
			int devBitmap = 0x00;
			int actBitmap = 0x00;
			Iterator<Map.Entry<Integer, CliPtlActionBit>> iter = list.entrySet().iterator();
			while (iter.hasNext()) {

				Map.Entry<Integer, CliPtlActionBit> e = iter.next();


				int lightID = e.getKey();
				CliPtlActionBit cliPtlActionBit = e.getValue();
				devBitmap |= (1 << (lightID - 1));
				actBitmap |= (cliPtlActionBit.toBit() << (lightID - 1));
			}
			return new int[]{areaId, devBitmap, actBitmap};
		}
	}

	/**
	 * Builds payloads for configuration frames; most of them begin with the 0xFF gateway code.
	 */
	private static class ConfigDataFactory {

		private static final int GATEWAY_CODE = 0xFF;

		private static final int floorID = 0x00;

		private static final int switchID = 0XFF;

		/**
		 * Payload: 0xFF, gateway mode byte, server byte.
		 */
		public static int[] state(CliPtlGtyMode gwMode, CliPtlGtyServer gwServer) {

			int[] data = new int[3];

			data[0] = GATEWAY_CODE;
			data[1] = gwMode.toByte();
			data[2] = gwServer.toByte();

			return data;
		}

		public static int[] noDisturb(int areaId, CliPtlLockAction lockState) {

			int[] data = new int[4];

			data[0] = GATEWAY_CODE;
			data[1] = floorID;
			data[2] = areaId;
			data[3] = lockState.toByte();

			return data;

		}

		/**
		 * This layout has no floor byte (0xFF, area, device, brightness), which is why
		 * getConfigBrightnessAreaId, DevId and Brightness read indices 1, 2 and 3.
		 */
		public static int[] brightness(int areaId, int devId, int brightness) {

			int[] data = new int[4];

			data[0] = GATEWAY_CODE;
			data[1] = areaId;
			data[2] = devId;
			data[3] = brightness;

			return data;
		}

		public static int[] switchOptions(SwitchOptions switchOptions) {
			return switchOptions.encode();
		}

	}

	/**
	 * Builds payloads for state-query frames; most of them are the 0xFF switch code, sometimes
	 * followed by one selector byte.
	 */
	private static class StateDataFactory {
		private static final int floorID = 0x00;

		private static final int switchID = 0XFF;

		public static int[] backgroundLight() {
			int[] data = new int[1];
			data[0] = switchID;
			return data;
		}

		public static int[] allLights() {
			int[] da = new int[1];

			da[0] = switchID;
			return da;
		}

		public static int[] switchId() {
			int[] data = new int[1];
			data[0] = switchID;
			return data;
		}
		
		public static int[] switchPort(){
			return new int[]{switchID, 0xFF};
		}
		
		public static int[] sceneConfig(int sceneId){
			return new int[]{switchID,sceneId};
		}

		public static int[] noDisturb() {
			int[] data = new int[1];
			data[0] = switchID;
			return data;
		}

		public static int[] infrared() {
			int[] data = new int[1];
			data[0] = switchID;
			return data;
		}

		public static int[] deviceCategory() {
			return new int[]{switchID,0xFF};
		}

		public static int[] deviceList(CliPtlDevType dev) {
			int[] data = new int[2];
			data[0] = switchID;
			data[1] = dev.toByte();
			return data;
		}

		public static int[] workingMode() {
			int[] data = new int[1];
			data[0] = switchID;
			return data;
		}

		public static int[] brightness(int areaId, int devId) {
			int[] data = new int[3];
			data[0] = switchID;
			data[1] = areaId;
			data[2] = devId;
			return data;
		}
		
		/**
		 * Unlike the other queries, the first byte is the requested switch id rather than 0xFF.
		 */
		public static int[] switchOptions(int switchId, CliPtlDevType dev) {
			int[] data = new int[2];
			data[0] = switchId;
			data[1] = dev.toByte();
			return data;
		}

		public static int[] switchIfExist(int switchId) {
			int[] data = new int[1];
			data[0] = switchId;
			return data;
		}

		public static int[] switchList(CliPtlDevType type) {
			return new int[] {0xFF,type.toByte()};
		}
		
		public static int[] protocolConverter(){
			return new int[]{0xFF,CliPtlDevType.PROTOCOL_CONVERTER.toByte()};
		}

	}
	
	/**
	 * Supplies the heartbeat payload from CliPtlCode.
	 */
	private static class HbDataFactory{
		
		/**
		 * Returns the shared constant array; setMessage copies its values into a new frame, so the
		 * constant is not modified.
		 */
		public static int[] heartBeat(){
			return CliPtlCode.OP_HEARTBEAT_REQ;
		}
		
	}

	@Override
	public String toString() {
		// Renders each byte as two lowercase hex digits with no separators; a frame starting 0x5B,
		// 0x01 prints as "5b01".
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < messageBytes.length; i++) {
			String n = Integer.toHexString(messageBytes[i]);
			if (n.length() == 1) {
				n = "0" + n;
			}
			s.append(n);
		}
		return s.toString();
	}
	
	/**
	 * Two frames match when version, type, requester id, sequence number, device type and
	 * operation type are equal; length, payload and checksum are not compared.
	 */
	public boolean match(CliPtlMsg ptlMessage){
		
		if(this.getPtlVersion()!=ptlMessage.getPtlVersion()){
			return false;
		}
		
		if(this.getPtlTypeCode()!=ptlMessage.getPtlTypeCode()){
			return false;
		}
		
		if(this.getRequesterId()!=ptlMessage.getRequesterId()){
			return false;
		}
		
		if(this.getSquenceNumber()!=ptlMessage.getSquenceNumber()){
			return false;
		}
		
		if(this.getPtlDevTypeCode()!=ptlMessage.getPtlDevTypeCode()){
			return false;
		}
		
		if(this.getPtlOpTypeCode()!=ptlMessage.getPtlOpTypeCode()){
			return false;
		}
		
		return true;
	}

	private int getPtlVersion() {
		return messageBytes[1];
	}

	/**
	 * The result code is payload byte 1.
	 */
	public CliPtlOpResult getResult() throws CliPtlUndefinedCodeException {
		return CliPtlOpResult.toCliPtlOpResult(getPtlResultCode());
	}

	/**
	 * The gateway id is the 8 payload bytes starting at index 1, rendered as 16 hex characters.
	 */
	public String getGatewayId() throws CliPtlUndefinedCodeException {
		int[] data=getOpData();
		return decodeGatewayId(data,1);
	}

	/**
	 * A requester id byte of 0 marks the frame as broadcast; getSwitchOptions passes this flag on
	 * as isNew.
	 */
	public boolean isBroadcast(){
		return messageBytes[4]==0;
	}
	
	public long getTimeStamp(){
		return timeStamp;
	}
	
	/**
	 * Uses System.nanoTime, so the value only measures elapsed time and is not wall-clock time.
	 */
	public long setTimeStamp(){
		timeStamp=System.nanoTime();
		return timeStamp;
	}
	
	/**
	 * Compares the time since setTimeStamp against 3000 ms, or 3,000,000,000 ns, and logs the
	 * elapsed milliseconds when the limit is exceeded.
	 */
	public boolean isTimeout(){
		long curTimeInNanosecond=System.nanoTime();
		long durationInNanosecond=curTimeInNanosecond-this.getTimeStamp();
		if(durationInNanosecond>DEFAULT_TIMEOUT_IN_MILLS*1000*1000L){
			LogHelper.i("---------------Timeout(ms)", "t:"+durationInNanosecond/1000/1000L+"@"+System.nanoTime()/1000/1000L+"---------------");
			return true;
		}else{
			return false;
		}
	}
	
	public long getReceivingTimeStamp(){
		return receivingTimeStamp;
	}
	
	private long setReceivingTimeStamp(){
		receivingTimeStamp=System.nanoTime();
		return receivingTimeStamp;
	}
	
	/**
	 * After 0xFF the counter restarts at 1, so the sequence runs 1, 2, …, 255, 1; 0 is never
	 * produced.
	 */
	private int createMsgSeqCode(){
		if(msgSeqCode==0xFF){
			msgSeqCode=1;
		}else{
			msgSeqCode++;
		}
		return msgSeqCode;
	}
	
	public static void setReqIdInvalid(){
		isValidReqId=false;
	}
	
	/**
	 * Remote login uses the id given to setRemoteReqId. Local login uses the number after the last
	 * dot of the local IP, for example 23 for an address ending in .23, and caches it until
	 * setReqIdInvalid is called.
	 */
	private static int getPublicReqId(){
		if(AppContext.getInstace().getLoginMode()==AppContext.LoginMode.REMOTE){
			return remoteReqId;
		}
		if(isValidReqId){
			return reqId;
		}
		// When no IP is available, 0xFF is returned but nothing is cached, so the next frame tries
		// again.
		String ip=AppContext.getInstace().getLocalIpAddress();
		if(ip==null){
			return DEFAULT_REQ_ID;
		}
		// Integer.parseInt on the fourth dotted part throws if the address does not have four
		// numeric parts.
		reqId=Integer.parseInt(ip.split("\\.")[3]);
		isValidReqId=true;
		return reqId;
	}
	
	public static void setRemoteReqId(int id){
		remoteReqId=id;
	}
	
	
	private int getRequesterId(){
		return messageBytes[4];
	}
	
	private int getSquenceNumber(){
		return messageBytes[5];
	}
	
	private int getPtlResultCode() {
		int[] data = getOpData();
		return data[1];
	}

	/**
	 * Only protocol-converter list replies carry this total, at payload byte 1; any other
	 * operation throws.
	 */
	public int getFractionSum()throws CliPtlUndefinedCodeException {
		CliPtlOpType type=this.getPtlOpType();
		switch(type){
		case OP_STATE_PROTOCOL_CONVERTER_LIST:
			int[] data=this.getOpData();
			return data[1];
		default:
			throw new CliPtlUndefinedCodeException("");
		}
	}
	
	public CliPtlType getPtlType() throws CliPtlUndefinedCodeException {
		return CliPtlType.toCliPtlType(getPtlTypeCode());
	}

	private int getPtlTypeCode() {
		return messageBytes[2];
	}

	public CliPtlOpType getPtlOpType() throws CliPtlUndefinedCodeException {
		return CliPtlOpType.toCliPtlOPType(getPtlOpTypeCode());
	}

	public CliPtlDevType getPtlDevType() throws CliPtlUndefinedCodeException {
		return CliPtlDevType.toCliPtlDevType(getPtlDevTypeCode());
	}
	
	/**
	 * Valid only on OP_STATE_ALL_LIGHTS frames, whose payload byte 1 names the device type being
	 * reported.
	 */
	public CliPtlDevType getStateType() throws CliPtlUndefinedCodeException{
		if(getPtlOpType()!=CliPtlOpType.OP_STATE_ALL_LIGHTS){
			throw new CliPtlUndefinedCodeException("");
		}
		int[] data=getOpData();
		int type=data[1];
		return CliPtlDevType.toCliPtlDevType(type);
	}

	private int getPtlDevTypeCode() {
		return messageBytes[6];
	}

	private int getPtlOpTypeCode() {
		return messageBytes[7];
	}
	
	/**
	 * Returns a copy of the payload, which is frame bytes 8 through length-3, so it has length-10
	 * elements; an 11-byte frame yields one byte. Callers can modify the copy freely.
	 */
	private int[] getOpData(){
		int[] data =new int[messageBytes.length-10];
		System.arraycopy(messageBytes, 8, data, 0, data.length);
		return data;
	}

	public CliPtlWorkingMode getWorkingMode() throws CliPtlUndefinedCodeException {
		int[] data = getWorkingModeData();
		int modeCode = data[1];
		return CliPtlWorkingMode.toCliPtlType(modeCode);
	}

	/**
	 * 获取工作模式的报文数据
	 * 
	 * @return 工作模式的报文数据
	 */
	private int[] getWorkingModeData() {
		return getOpData();
	}

	/**
	 * 获取灯光状态数据
	 * 
	 * @return 灯光状态数据
	 */
	private int[] getLightStateData() {
		return getOpData();
	}

	/**
	 * 获取免扰模式状态数据
	 * 
	 * @return 免扰模式状态数据
	 */
	private int[] getNoDisturbStateData() {
		return getOpData();
	}

	/**
	 * 获取设备分类信息
	 * 
	 * @return 设备分类信息
	 */
	private int[] getDeviceCategoryData() {
		return getOpData();
	}

	/**
	 * 获取设备列表信息
	 * 
	 * @return
	 */
	private int[] getDeviceListData() {
		return getOpData();
	}
	
	private int[] getSwitchIdListData(){
		return getOpData();
	}
	
	private int[] getLocalSceneConfigData(){
		return getOpData();
	}

	private int[] getBrightnessData(){
		return getOpData();
	}
	
	private int[] getSwitchOptionsData(){
		return getOpData();
	}
	
	private int[] getSwitchListData(){
		return getOpData();
	}
	
	/**
	 * 协议转换器列表信息
	 * @return
	 */
	private int[] getProtocolConverterListData() {
		return getOpData();
	}
	
	private int[] getSwitchIfExistData(){
		return getOpData();
	}
	
	public int[] getConfigBrightnessData(){
		return getOpData();
	}
	
	/**
	 * Reads the device type from payload byte 1 of a device-list reply.
	 */
	public CliPtlDevType getDeviceTypeOfDeviceList() throws CliPtlUndefinedCodeException{
		int[] data=getDeviceListData();
		int devType=data[1];
		return CliPtlDevType.toCliPtlDevType(devType);
	}

	/**
	 * Payload: total, group count, then for each group a type code, an id count and that many
	 * switch ids. A repeated type code replaces the earlier list for that type.
	 */
	public HashMap<CliPtlDevType,ArrayList<Integer>> getSwitchIdList() throws CliPtlUndefinedCodeException{
		HashMap<CliPtlDevType,ArrayList<Integer>> list=new HashMap<CliPtlDevType,ArrayList<Integer>>();
		
		int[] data=getSwitchIdListData();
		int pos=0;
		int sum=data[pos++];
		int count=data[pos++];
		for(int a=0;a<count;a++){
			int devTypeCode=data[pos++];
			CliPtlDevType devType=CliPtlDevType.toCliPtlDevType(devTypeCode);
			int sNum=data[pos++];
			ArrayList<Integer> sIdArray=new ArrayList<Integer>();
			for(int b=0;b<sNum;b++){
				int id=data[pos++];
				sIdArray.add(id);
			}
			list.put(devType, sIdArray);
		}
		return list;
	}
	
	/*****************************************************
	 * 协议解析方法区
	 ****************************************************/
	
	public List<SwOptProtocolConverter> getProtocolConverterList(){
		// Five header bytes are read, then each converter record takes 11 bytes: id, area, three
		// 16-bit big-endian values and two spare bytes.
		List<SwOptProtocolConverter> list = new ArrayList<SwOptProtocolConverter>();
		int[] data = getProtocolConverterListData();
		int pos = 0;
		int version = data[pos++];
		int protocolVersion = data[pos++];
		int typeId = data[pos++];
		int reserved = data[pos++];
		int sum = data[pos++];
		for (int i = 0; i < sum; i++) {
			int id = data[pos++];
			int areaId = data[pos++];
			int typeMSB = data[pos++];
			int typeLSB = data[pos++];
			// High byte first: MSB 0x01 and LSB 0x02 give 0x0102, which is 258.
			int type = (typeMSB << 8) | typeLSB;
			int brandMSB = data[pos++];
			int brandLSB = data[pos++];
			int brand = (brandMSB << 8) | brandLSB;
			int modelMSB = data[pos++];
			int modelLSB = data[pos++];
			int model = (modelMSB << 8) | modelLSB;
			int spareByte1 = data[pos++];
			int spareByte2 = data[pos++];
			SwOptProtocolConverter protocolConverter = new SwOptProtocolConverter(id, areaId, type, brand, model);
			list.add(protocolConverter);
		}
		return list;
	}
	
    /**
     * Throws unless the operation code is 0x41. The payload is id, floor and room count, then an
     * (area, status) pair for each room.
     */
    public SparseArray<SparseArray<CliPtlAction>> getAllDeviceState() throws CliPtlUndefinedCodeException {
        
        SparseArray<SparseArray<CliPtlAction>> allRoom = new SparseArray<>();

        if (getPtlOpTypeCode() != 0x41) {
            throw new CliPtlUndefinedCodeException("协议类型错误");
        }
        int[] data = getLightStateData();
        int pos = 0;
        int id = data[pos++];
        int floorId = data[pos++];
        int roomCount = data[pos++];

        for (int b = 0; b < roomCount; b++) {
            int areaId = data[pos++];
            int lightStatus = data[pos++];
            SparseArray<CliPtlAction> singleRoom = new SparseArray<>();
            // Only the low four bits are decoded, into lights 1 to 4: a status of 0x05 gives
            // lights 1 and 3 ON and lights 2 and 4 OFF.
            for (int i = 0; i < 4; i++) {
                int status = (lightStatus >>> i) & 0x01;
                if (status == 0) {
                    singleRoom.put(i + 1, CliPtlAction.OFF);
                } else {
                    singleRoom.put(i + 1, CliPtlAction.ON);
                }

            }
            allRoom.put(areaId, singleRoom);
        }
        return allRoom;
    }

    public int[] getAllState()  throws CliPtlUndefinedCodeException {
		return getLightStateData();
	}
	
	/**
	 * Throws unless the operation code is 0x46. Each status byte must be 0 or 1, and any other
	 * value aborts the whole decode.
	 */
	public SparseBooleanArray getNoDisturbState() throws CliPtlUndefinedCodeException{
		SparseBooleanArray noDisturbState = new SparseBooleanArray();
		if(getPtlOpTypeCode() != 0x46){
			throw new CliPtlUndefinedCodeException("协议类型错误");
		}
		int[] data = getNoDisturbStateData();
		int pos = 0;
		int type = data[pos++];
		int floorCount = data[pos++];
		// Keys are the room's position within its floor, starting at 1, so a later floor
		// overwrites entries at the same position from an earlier floor.
		for(int a = 0;a < floorCount;a++){
			int floorId = data[pos++];
			int roomCount = data[pos++];
			for(int b = 0;b < roomCount;b++){
				int status = data[pos++];
				boolean isNormal;
				if(status == 0x01){
					isNormal = true;
				}else if(status == 0x00){
					isNormal = false;
				}else{
					throw new CliPtlUndefinedCodeException("未知的锁定状态");
				}
				noDisturbState.put(b + 1, isNormal);
			}
		}
		return noDisturbState;
	}

	/**
	 * Adds into the caller's set rather than returning a new one, so repeated calls accumulate
	 * types.
	 */
	public void getDeviceCategory(Set<CliPtlDevType> devTypeSet) throws CliPtlUndefinedCodeException {
		if (getPtlOpTypeCode() != 0x48) {
			throw new CliPtlUndefinedCodeException("协议类型错误");
		}
		int[] data = getDeviceCategoryData();
		int pos = 0;
		int envFlag = data[pos++];
		int typeSum = data[pos++];
		for (int a = 0; a < typeSum; a++) {
			int typeCode = data[pos++];
			// Unknown type codes are skipped so that one unrecognised category does not discard
			// the rest.
			try {
				CliPtlDevType cliPtlDevType = CliPtlDevType.toCliPtlDevType(typeCode);
				devTypeSet.add(cliPtlDevType);
			} catch (CliPtlUndefinedCodeException e) {
				// ignore it.
			}
		}
	}

	/**
	 * 将遍历的结果放入到allRoom中，key为区域ID，value为该区域的设备列表
	 * 
	 * @param devType
	 *            需要获取的设备类型
	 * @param allRoom
	 *            存储结果的列表
	 * @throws CliPtlUndefinedCodeException
	 */
	public void getDeviceList(CliPtlDevType devType, SparseArray<SparseArray<CliPtlDimmableState>> allRoom)
			throws CliPtlUndefinedCodeException {
		// Strict variant: payload bytes 0 and 1 are read first, then the operation code 0x49 and
		// the device type are checked. Each room is an (area, device bitmap, dimmable bitmap)
		// triple.
		int[] data = getDeviceListData();
		int pos = 0;
		int flag = data[pos++];
		int typeCode = data[pos++];
		if (getPtlOpTypeCode() != 0x49) {
			throw new CliPtlUndefinedCodeException("协议类型错误");
		}
		CliPtlDevType cliPtlDevType = CliPtlDevType.toCliPtlDevType(typeCode);
		if (cliPtlDevType != devType) {
			throw new CliPtlUndefinedCodeException("设备类型不匹配");
		}
		int roomCount = data[pos++];
		for (int a = 0; a < roomCount; a++) {
			int areaId = data[pos++];
			int normalBit = data[pos++];
			int dimmableBit = data[pos++];
			SparseArray<CliPtlDimmableState> singleRoom = getRoomDeviceList(normalBit, dimmableBit);
			allRoom.put(areaId, singleRoom);
		}
	}
	
	/**
	 * 获取设备列表信息
	 * @param allRoom
	 * @return
	 * @throws CliPtlUndefinedCodeException
	 */
	public CliPtlDevType getDeviceList(SparseArray<SparseArray<CliPtlDimmableState>> allRoom)
			throws CliPtlUndefinedCodeException {
		// Lenient variant: when the payload runs out, missing bytes default to 0 instead of
		// throwing. The decoded device type is returned so the caller learns which type was
		// listed.
		int[] data = getDeviceListData();
		int pos = 0;
		int flag = data[pos++];
		int typeCode = data[pos++];
		if (getPtlOpTypeCode() != 0x49) {
			throw new CliPtlUndefinedCodeException("协议类型错误");
		}
		CliPtlDevType cliPtlDevType = CliPtlDevType.toCliPtlDevType(typeCode);
		int roomCount = data[pos++];
		{
			Log.e("DEVTYPE:设备类型码", typeCode + "___房间数量：" + roomCount);
		}
		
		// Types without a case of their own fall through to default and use the bitmap decoding
		// shared with SOCKET and LIGHT.
		switch (cliPtlDevType) {
		case SOCKET:
		case LIGHT:
		default:
			for (int a = 0; a < roomCount; a++) {
				int areaId = 0;
				if (pos < data.length) {
					areaId = data[pos++];
				}
				int normalBit = 0;
				if (pos < data.length) {
					normalBit = data[pos++];
				}
				int dimmableBit = 0;
				if (pos < data.length) {
					dimmableBit = data[pos++];
				}
				SparseArray<CliPtlDimmableState> singleRoom = getRoomDeviceList(normalBit, dimmableBit);
				allRoom.put(areaId, singleRoom);
			}
			break;
		case MUSIC:
		case AIR:
		case VEN:
			for (int a = 0; a < roomCount; a++) {
				int areaId = 0;
				// These guards require one byte beyond the one being read, so the final payload
				// byte is never consumed here.
				if (pos + 1 < data.length) {
					areaId = data[pos++];
				}
				int normalBit = 0;
				if (pos + 1 < data.length) {
					normalBit = data[pos++];
				}
				int dimmableBit = 0;
				if (pos + 1 < data.length) {
					dimmableBit = data[pos++];
				}
				// getRoomDeviceList4One ignores both bitmaps and always reports a single device 1.
				SparseArray<CliPtlDimmableState> singleRoom = getRoomDeviceList4One(normalBit, dimmableBit);
				allRoom.put(areaId, singleRoom);
			}
			break;
		// CPM replies list ids rather than rooms: each byte becomes a key in one map, stored under
		// the pseudo-area -1.
		case CPM: {
			SparseArray<CliPtlDimmableState> singleRoom = new SparseArray<CliPtlDimmableState>();
			for (int a = 0; a < roomCount; a++) {
				int normalBit = 0;
				if (pos < data.length) {
					normalBit = data[pos++];
				}
				singleRoom.put(normalBit, CliPtlDimmableState.ENABLED);
			}
			allRoom.put(-1, singleRoom);
			break;
		}
		case WINDOW:
			for (int a = 0; a < roomCount; a++) {
				int areaId = 0;
				if (pos < data.length) {
					areaId = data[pos++];
				}
				int normalBit = 0;
				if (pos < data.length) {
					normalBit = data[pos++];
				}
				int dimmableBit = 0;
				if (pos < data.length) {
					dimmableBit = data[pos++];
				}
				SparseArray<CliPtlDimmableState> singleRoom = getRoomDeviceList(normalBit, dimmableBit);
				allRoom.put(areaId, singleRoom);
			}
			break;
		}
		return cliPtlDevType;
	}

	/**
	 * Payload: version, type, count, then (switch id, floor) pairs; switch ids are grouped by
	 * floor into the caller's array.
	 */
	public CliPtlDevType getSwitchList(SparseArray<HashSet<Integer>> list) throws CliPtlUndefinedCodeException{
		int[] data=getSwitchListData();
		int pos=0;
		int ver=data[pos++];
		int type=data[pos++];
		CliPtlDevType devType=CliPtlDevType.toCliPtlDevType(type);
		int sum=data[pos++];
		for(int a=0;a<sum;a++){
			int switchId=data[pos++];
			int floorId=data[pos++];
			// A set is created the first time a floor appears, and a HashSet drops duplicate
			// switch ids.
			if(list.get(floorId)==null){
				list.put(floorId, new HashSet<Integer>());
			}
			list.get(floorId).add(switchId);
		}
		return devType;
	}
	
	/**
	 * 返回设定本地场景的开关ID
	 * @return
	 * @throws CliPtlUndefinedCodeException
	 */
    public int getLocalSceneSwitchId() throws CliPtlUndefinedCodeException {
		// Payload byte 0 of a local scene configuration frame is the switch id.
		return getLocalSceneConfigData()[0];
	}
	
    /**
	 * 返回本地场景配置的第二个字节
	 * @return 
	 * @throws CliPtlUndefinedCodeException
	 */
    public int getLocalSceneSceneId() throws CliPtlUndefinedCodeException {
		return getLocalSceneConfigData()[1];
	}
	
	/**
	 * 解析本地场景配置指令
	 * @return
	 * @throws CliPtlUndefinedCodeException
	 */
	public CliPtlSceneActions getLocalSceneConfig() throws CliPtlUndefinedCodeException{
		// Decodes the layout written by customScene and createConfigLocalSceneTime. A sceneNum of
		// 0 returns an empty action set.
		int[] data=getLocalSceneConfigData();
		Log.e("TTT", "getLocalSceneConfig___"+JSON.toJSONString(data));
		HashMap<CliPtlDevType,HashMap<Integer,HashMap<Integer,CliPtlActionBit>>> list=new HashMap<CliPtlDevType,HashMap<Integer,HashMap<Integer,CliPtlActionBit>>>();
		HashMap<Integer,HashMap<Integer,CliPtlBrightness>> dimmableList=new HashMap<Integer,HashMap<Integer,CliPtlBrightness>>();
		// The frame's device type decides whether the gateway-specific trigger bytes are present.
		CliPtlDevType sceneType=getPtlDevType();
		int pos = 0;
		int size=data.length;
		if(size>pos){
			int switchId=data[pos++];
		}
		int[] tmpArr=new int[3];
		//GATEWAY类型带有3字节附加数据，之后再跳过3字节
		if(sceneType==CliPtlDevType.GATEWAY){
			// For GATEWAY frames, the three bytes after the switch id (week, hour and minute in
			// createConfigLocalSceneTime) are kept in tmpArr, and the three 0xFF fillers are
			// skipped.
			tmpArr[0]=data[pos++];
			tmpArr[1]=data[pos++];
			tmpArr[2]=data[pos++];
			pos+=3;
		}
		if(size>pos){
			// This byte sits where customScene writes the scene id.
			int length=data[pos++];
		}
		//条数
		int sceneNum=0;
		if(size>pos){
			sceneNum=data[pos++];
		}
		// The {switchId, sceneId, 0} form from an empty customScene ends decoding here.
		if(sceneNum==0){
			return new CliPtlSceneActions();
		}
		//场景类型
		int sceneType2=data[pos++];
		//设备类型个数
		int typeCount=data[pos++];
		// From here on, any exception, including an unknown type code or reading past the end,
		// stops parsing and keeps what has been decoded so far.
		try {
			for(int a=0;a<typeCount;a++){
				int typeByte=data[pos++];
				// A non-zero byte is a device-type section; 0 introduces an extension block with a
				// function code and a length.
				if(typeByte!=0){
					CliPtlDevType devType=CliPtlDevType.toCliPtlDevType(typeByte);
					if(devType!=CliPtlDevType.DIMMABLE_LIGHT){
						int areaCount=data[pos++];
						HashMap<Integer,HashMap<Integer,CliPtlActionBit>> devList=new HashMap<Integer,HashMap<Integer,CliPtlActionBit>>();
						for(int b=0;b<areaCount;b++){
							//房间编号
							int whichRoom=data[pos++];
							//设备位图
							int bitmapDev=data[pos++];
							int bitmapAction=data[pos++];

							HashMap<Integer, CliPtlActionBit> areaList = new HashMap<Integer, CliPtlActionBit>();
							// Bit i of the device bitmap means device i+1 is present, and its
							// on/off state is bit i of the action bitmap; devices 0x05 with
							// actions 0x01 give device 1 ON and device 3 OFF.
							for (int i = 0; i < 8; i++) {
								boolean hasThisDev = (bitmapDev & (1 << i)) != 0;
								if (hasThisDev) {
									int whichDev = i + 1;
									int actionCode=(bitmapAction>>i)&0x01;
									CliPtlActionBit action=CliPtlActionBit.toCliPtlActionBit(actionCode);
									// The whole action byte is also stored as brightness, which is
									// the value the WINDOW branch of specRoom4Type sends when it
									// is non-zero.
									action.setBrightness(bitmapAction);
									areaList.put(whichDev, action);
								}
							}
							if (!areaList.isEmpty()) {
								devList.put(whichRoom, areaList);
							}
						}
						if (!devList.isEmpty()) {
							list.put(devType, devList);
						}
					}else{
						// Dimmable section: a count followed by (area, device, encoded brightness)
						// triples, the same layout special() writes.
						int sum=data[pos++];
						for(int b=0;b<sum;b++){
							int areaId=data[pos++];
							int devId=data[pos++];
							int byteBrightness=data[pos++];
							CliPtlBrightness brightness=CliPtlBrightness.decode(byteBrightness);
							if(dimmableList.get(areaId)==null){
								dimmableList.put(areaId, new HashMap<Integer,CliPtlBrightness>());
							}
							dimmableList.get(areaId).put(devId, brightness);
						}
					}
				}else{
					//扩展段：功能码 + 长度，功能码1为调光灯数据，其余跳过
					int code=data[pos++];
					// For code 1, len is read but not used, because the count byte determines how
					// many triples follow.
					int len=data[pos++];
					if(code==1){
						int sum=data[pos++];
						for(int b=0;b<sum;b++){
							int areaId=data[pos++];
							int devId=data[pos++];
							int byteBrightness=data[pos++];
							CliPtlBrightness brightness=CliPtlBrightness.decode(byteBrightness);
							if(dimmableList.get(areaId)==null){
								dimmableList.put(areaId, new HashMap<Integer,CliPtlBrightness>());
							}
							dimmableList.get(areaId).put(devId, brightness);
						}
					}else{
						// Unknown extension codes are skipped by their declared length so that
						// later sections still line up.
						pos+=len;
					}
				}
			}
		} catch (Exception e) {
			// 解析出错时保留已解析的部分
		}
		// Reached both after a full parse and after an error was swallowed; the result contains
		// every section decoded before the failure.
		CliPtlSceneActions cliPtlSceneActions=new CliPtlSceneActions();
		cliPtlSceneActions.commonList=list;
		cliPtlSceneActions.dimmableList=dimmableList;
		cliPtlSceneActions.data=tmpArr;
		return cliPtlSceneActions;
	}
	
	
	/**
	 * 解析本地场景配置指令
	 * @return
	 * @throws CliPtlUndefinedCodeException
	 */
	@Deprecated
	public HashMap<CliPtlDevType,LinkedHashMap<Integer,LinkedHashMap<Integer,CliPtlActionBit>>> _getLocalSceneConfig() throws CliPtlUndefinedCodeException{
		// Older layout: switch, area/floor byte, sceneNum, scene type, type count, then per type
		// an area count and (area, device bitmap, action bitmap) triples. Unlike
		// getLocalSceneConfig, an unknown type throws here.
		int[] data=getLocalSceneConfigData();
		HashMap<CliPtlDevType,LinkedHashMap<Integer,LinkedHashMap<Integer,CliPtlActionBit>>> list=new HashMap<CliPtlDevType,LinkedHashMap<Integer,LinkedHashMap<Integer,CliPtlActionBit>>>();
		int pos=0;
		int switchId=data[pos++];
		int areaFloorId=data[pos++];
		//条数
		int sceneNum=data[pos++];
		if(sceneNum==0){
			return list;
		}
		//场景类型
		int sceneType=data[pos++];
		//设备类型个数
		int typeCount=data[pos++];
		for(int a=0;a<typeCount;a++){
			int typeByte=data[pos++];
			CliPtlDevType devType=CliPtlDevType.toCliPtlDevType(typeByte);
			int areaCount=data[pos++];
			LinkedHashMap<Integer,LinkedHashMap<Integer,CliPtlActionBit>> devList=new LinkedHashMap<Integer,LinkedHashMap<Integer,CliPtlActionBit>>();
			for(int b=0;b<areaCount;b++){
				int areaId=data[pos++];
				// The area byte carries the floor in its high nibble and the area in its low
				// nibble: 0x23 gives floor 0x20 and area 3, and only the area is used as the key.
				int realFloorId=areaId&0xF0;
				int realAreaId=areaId&0x0F;
				//设备位图
				int bitmapDev=data[pos++];
				int bitmapAction=data[pos++];
				
				LinkedHashMap<Integer, CliPtlActionBit> areaList=new LinkedHashMap<Integer,CliPtlActionBit>();
				for(int i=0;i<8;i++){
					boolean hasThisDev=(bitmapDev&(1<<i))!=0;
					if(hasThisDev){
						int whichDev=i+1;
						int actionCode=(bitmapAction>>i)&0x01;
						CliPtlActionBit action=CliPtlActionBit.toCliPtlActionBit(actionCode);
						areaList.put(whichDev, action);
					}
				}
				if(!areaList.isEmpty()){
					devList.put(realAreaId,areaList);
				}
			}
			if(!devList.isEmpty()){
				list.put(devType, devList);
			}
		}
		return list;
	}

	/**
	 * 将设备自然状态位图和调光状态位图转化成该房间设备列表
	 * 
	 * @param normalBit
	 *            设备自然状态
	 * @param dimmableBit
	 *            设备调光状态
	 * @return 设备列表
	 */
	private SparseArray<CliPtlDimmableState> getRoomDeviceList(int normalBit, int dimmableBit) {
		// Only devices 1 to 8 are considered. With normal bitmap 0x06 and dimmable bitmap 0x04,
		// devices 2 and 3 exist; device 2 maps from dimmable bit 0 and device 3 from bit 1.
		SparseArray<CliPtlDimmableState> list = new SparseArray<>();
		for (int a = 0; a < 8; a++) {
			if (getDeviceNaturalState(normalBit, a) == CliPtlDevNaturalState.EXIST) {
				CliPtlDimmableState rState = getDimmableState(dimmableBit, a);
				list.put(a + 1, rState);
			}
		}
		return list;
	}

	/**
	 * Used for MUSIC, AIR and VEN: both bitmaps are ignored and device 1 is always added with the
	 * state for bit value 1.
	 */
	private SparseArray<CliPtlDimmableState> getRoomDeviceList4One(int normalBit, int dimmableBit) {
		SparseArray<CliPtlDimmableState> list = new SparseArray<>();
		CliPtlDimmableState rState = CliPtlDimmableState.toCliPtlDimmableState(1);
		list.put(1, rState);
		return list;
	}

	/**
	 * 获取某一路的自然状态（报文中提供设备存在与否）
	 * 
	 * @param normalBit
	 *            自然状态的位图
	 * @param devID
	 *            需要获取的设备位序号
	 * @return 该设备的自然状态
	 */
	private CliPtlDevNaturalState getDeviceNaturalState(int normalBit, int devID) {
		// devID is the zero-based bit index, so the caller's device number is devID+1.
		int existBit = ((normalBit >>> devID) & 0x01);
		return CliPtlDevNaturalState.toCliPtlDevNaturalState(existBit);
	}

	/**
	 * 获取某一路设备的调光状态
	 * 
	 * @param dimmableBit
	 *            设备调光状态位图
	 * @param devID
	 *            需要获取的设备位序号
	 * @return 设备调光状态
	 */
	private CliPtlDimmableState getDimmableState(int dimmableBit, int devID) {
		int existBit = ((dimmableBit >>> devID) & 0x01);
		return CliPtlDimmableState.toCliPtlDimmableState(existBit);
	}

	/**
	 * 获取灯光亮度
	 * 
	 * @return
	 */
	public HashMap<Integer,HashMap<Integer,Integer>> getBrightness(){
		// Skips payload byte 0 and reads area, device and brightness, returning a map with exactly
		// one entry.
		HashMap<Integer,HashMap<Integer,Integer>> list=new HashMap<Integer,HashMap<Integer,Integer>>();
		
		int[] data=getBrightnessData();
		//跳过首字节
		int pos=1;
		int areaId=data[pos++];
		int devId=data[pos++];
		int brightness=data[pos++];
		list.put(areaId, new HashMap<Integer,Integer>());
		list.get(areaId).put(devId, brightness);
		return list;
	}
	
	public int getConfigBrightnessAreaId(){
		return getConfigBrightnessData()[1];
	}
	
	public int getConfigBrightnessDevId(){
		return getConfigBrightnessData()[2];
	}
	
	public int getConfigBrightnessBrightness(){
		return getConfigBrightnessData()[3];
	}
	
	/**
	 * 获取开关设备
	 * @return
	 * @throws CliPtlUndefinedCodeException
	 */
	public SwitchOptions getSwitchOptions() throws CliPtlUndefinedCodeException{
		// Derived from the requester id byte: broadcast frames, with requester 0, are decoded as
		// new switches.
		boolean isNew=isBroadcast();
		
		int[] data=getSwitchOptionsData();
		int pos=0;
		
		int switchId=data[pos++];
		// The switch's device id is the 8 bytes after the switch id, so the type byte follows at
		// payload index 9.
		String switchDeviceId=decodeGatewayId(data,pos);
		pos+=8;
		int typeInt=data[pos++];
		CliPtlDevType type=CliPtlDevType.toCliPtlDevType(typeInt);
		int optBitsMSB=data[pos++];
		int optBitsLSB=data[pos++];
		// The 16-bit option mask is big-endian; only its number of set bits is used, for example
		// 0x0201 gives two entries. Entry types come from the entries themselves, not from the bit
		// positions.
		int optBits=(optBitsMSB<<8)|optBitsLSB;
		int optCnt=0;
		for(int a=0;a<16;a++){
			boolean hasThisOpt=((optBits>>a)&0x01)!=0;
			if(hasThisOpt){
				optCnt++;
			}
		}
		ArrayList<SwitchOptionBase> list=new ArrayList<SwitchOptionBase>();
		// Each option entry is a type byte, a length byte and that many data bytes. Unhandled
		// types are still skipped by length so that the following entries stay aligned.
		for(int a=0;a<optCnt;a++){
			int optType=data[pos++];
			int optLen=data[pos++];
			int[] optData=new int[optLen];
			System.arraycopy(data, pos, optData, 0, optLen);
			pos+=optLen;
			SwitchOptionBase switchOptionBase=null;
			switch (optType) {
			case 0x00:
				switchOptionBase = SwOptAreaId.decode(optData);
				break;
			case 0x01:
				
				break;
			case 0x02:
				
				break;
			case 0x03:
				
				break;
			case 0x04:
				switchOptionBase = SwOptScenario.decode(optData);
				break;
			case 0x05:

				break;
			case 0x06:
				// Light-sensor entries have 2 fixed bytes followed by 2 bytes per threshold, so a
				// length of 8 gives 3 thresholds.
				int thresholdNum = (optLen - 2) / 2;
				switchOptionBase = SwOptLightSensor.decode(optData, thresholdNum);
				break;
			case 0x07:
				
				break;
			case 0x08:
				switchOptionBase = SwOptExistenceSensorDelay.decode(optData);
				break;
			case 0x09:
				// Port entries take 3 bytes per port, so a length of 9 gives 3 ports.
				int portNum = optLen / 3;
				switchOptionBase = SwOptPort.decode(optData, portNum, switchId, type, switchDeviceId, isNew);
				break;
			case 0x0A:
				// Existence-sensor action entries have 1 fixed byte plus 1 byte per threshold.
				int thresholdNum2 = (optLen - 1);
				switchOptionBase = SwOptExistenceSensorAction.decode(optData, thresholdNum2);
				break;
			case 0x0B:
				switchOptionBase = SwOptProtocolConverter.decode(optData);
				break;
			default:
				break;
			}
			// Entries that are decoded to nothing, whether unhandled or returned as null by a
			// decoder, are left out of the result.
			if (switchOptionBase != null) {
				list.add(switchOptionBase);
			}
		}
		
		return new SwitchOptions(switchId, switchDeviceId, type, list);
	}
	
	public boolean getSwitchIfExist(){
		int[] data=getSwitchIfExistData();
		// Payload byte 1 equal to 1 means the queried switch exists; any other value means it does
		// not.
		return data[1]==1;
	}

	/*****************************************************
	 * 托管方法
	 ****************************************************/	
	private void setMessage(CliPtlDevType cliPtlDeviceType, CliPtlOpType cliPtlOpType, int[] buf)
			throws OverLimitationOfLengthException {
		// Delegates with tag -1.
		setMessage(cliPtlDeviceType, cliPtlOpType, buf,-1);
	}
	
	/**
	 * 设置指令数据
	 * 
	 * @param cliPtlDevType
	 *            设备类型
	 * @param cliPtlOpType
	 *            操作类型
	 * @param buf
	 *            模板化中的操作数据区，注意顺序
	 * @throws OverLimitationOfLengthException
	 *             报文长度超限
	 */
	private void setMessage(CliPtlDevType cliPtlDevType, CliPtlOpType cliPtlOpType, int[] buf,int tag)
			throws OverLimitationOfLengthException {
		// 控制报文的最大长度
		int msgLength = 10 + buf.length;
		// Frames are capped at 0x5A (90) bytes, which leaves at most 80 payload bytes.
		// OP_CONFIG_SCENE frames are further capped at 0x48 (72) bytes, or 62 payload bytes, so a
		// 63-byte scene payload throws.
		if (msgLength > 0x5A) {
			throw new OverLimitationOfLengthException("");
		}
		//如果是本地场景消息，判断长度
		if(cliPtlOpType==CliPtlOpType.OP_CONFIG_SCENE&&msgLength>0x48){
			throw new OverLimitationOfLengthException("");
		}
		messageBytes = new int[msgLength];
		messageBytes[0] = 0x5B;
		messageBytes[1] = 0x01;
		// The type byte depends on the static loginMode at the time the frame is built.
		messageBytes[2] = cliPtlOpType.getCliPtltype(loginMode).toByte();
		messageBytes[3] = msgLength;
		// Requester id and sequence number are taken from shared static state, so building a frame
		// advances the sequence for every later frame.
		messageBytes[4] = getPublicReqId();
		// The sequence number is drawn once per frame at construction time; resending the same
		// instance reuses it, which is what match relies on.
		messageBytes[5] = createMsgSeqCode();
		messageBytes[6] = cliPtlDevType.toByte();
		messageBytes[7] = cliPtlOpType.toByte();
		for (int i = 0; i < buf.length; i++) {
			messageBytes[8 + i] = buf[i];
		}
		// The checksum must be calculated after the payload is copied, because it covers bytes 1
		// through length-3, which include the payload.
		messageBytes[msgLength - 2] = calcChecksum(messageBytes);
		messageBytes[msgLength - 1] = 0x5D;
	}

	/**
	 * 获取指令的长度
	 * 
	 * @return 指令长度
	 */
	private int getMsgLength() {
		// Returns the length byte stored in the frame, which can differ from messageBytes.length
		// if the array was built externally.
		return messageBytes[3];
	}

	/**
	 * 计算检验和
	 * 
	 * @param buf
	 *            协议帧
	 * @return 协议帧对应的校验和
	 */
	private static int calcChecksum(int[] buf) {
		// Sums indices 1 through length-3, excluding the start byte, the checksum slot and the end
		// byte. For an 11-byte frame that is indices 1 to 8, and the sum is stored at index 9
		// modulo 256.
		int sum = 0;
		int length = buf.length;
		for (int a = 1; a <= length - 3; a++) {
			sum += buf[a];
		}
		return (sum % 256);
	}

	/**
	 * 验证检验和
	 * 
	 * @param buf
	 *            数据帧
	 * @return 是否正确
	 */
	private static boolean verifyChecksum(int[] buf) {
		// Expects a complete frame, with the received checksum at index length-2.
		int ck = calcChecksum(buf);
		int length = buf.length;
		int ckByte = buf[length - 2];

		return ck == ckByte;
	}
	
	private static boolean verifyChecksum(int ckByte,int[] buf,int sPos,int length){
		// The ranged form lets frames be checked inside a larger buffer without copying; callers
		// pass sPos+1 and msgLength-3 to cover the same bytes as calcChecksum.
		int ck = calcChecksum(buf,sPos,length);
		return ck == ckByte;
	}
	
	/**
	 * Adds length bytes starting at sPos and reduces the total modulo 256.
	 */
	private static int calcChecksum(int[] buf,int sPos,int length) {
		int sum = 0;
		while(length-->0){
			sum += buf[sPos++];
		}
		return (sum % 256);
	}

	/**
	 * 从指定数据流中读取一条数据
	 * 
	 * @param iStream
	 *            数据源
	 * @return 读取到的数据
	 * @throws CliPtlUndefinedCodeException
	 *             数据不能够通过检验和
	 * @throws IOException
	 *             数据流错误
	 */
	private static int[] readFrom(InputStream iStream) throws CliPtlUndefinedCodeException, IOException {
		int msgLength;
		// The buffer has 255 slots because the length is a single byte read from the stream.
		int[] msgBuffer = new int[255];
		try {
			// 找起始符
			do {
				// Bytes before a start byte are discarded; end of stream (-1) raises IOException.
				msgBuffer[0] = iStream.read();
				if (msgBuffer[0] == -1) {
					throw new IOException("end of stream");
				}
			} while (msgBuffer[0] != 0x5B);
			// 取协议版本
			msgBuffer[1] = iStream.read();
			if (msgBuffer[1] != 0x01) {
				throw new CliPtlUndefinedCodeException("协议版本号不匹配");
			}
			// 取类型
			msgBuffer[2] = iStream.read();
			// Called only for validation: an unknown type code throws before the body is read.
			CliPtlType.toCliPtlType(msgBuffer[2]);

			// 取编码长度
			msgBuffer[3] = iStream.read();
			msgLength = msgBuffer[3];
			// Checked before the body is read so that a bad length never drives the read loop
			// beyond the buffer.
			if (msgLength < MIN_MSG_LENGTH || msgLength > msgBuffer.length) {
				throw new CliPtlUndefinedCodeException("协议长度不匹配");
			}

			// Reads the remaining msgLength-4 bytes after the four header bytes already read.
			for (int t = 0; t < msgLength - 3 - 1; t++) {
				msgBuffer[t + 3 + 1] = iStream.read();

			}
		} catch (IOException e) {
			// The stream is closed on I/O failure, so callers cannot keep reading after the
			// IOException.
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e1) {
				}
			}
			throw e;
		}

		int[] d = new int[msgLength];
		System.arraycopy(msgBuffer, 0, d, 0, msgLength);
		// 验证结束尾
		if (d[msgLength - 1] != 0x5D) {
			// Tail and checksum failures are reported as undefined-code errors, which parseFrom
			// treats as a cue to resynchronise.
			throw new CliPtlUndefinedCodeException("协议尾不匹配");
		}

		if (!verifyChecksum(d)) {
			throw new CliPtlUndefinedCodeException("校验和错误");
		}

		return d;
	}
	
	/**
	 * 从指定数据流中读取一条数据
	 * 
	 * @param iStream
	 *            数据源
	 * @param isHeaderParsed
	 *            起始符是否已被读取
	 * @return 读取到的数据
	 * @throws CliPtlUndefinedCodeException
	 *             数据不能够通过检验和
	 * @throws IOException
	 *             数据流错误
	 */
	private static int[] fetchFrom(InputStream iStream,boolean isHeaderParsed) throws CliPtlUndefinedCodeException, IOException {
		int msgLength;
		int[] msgBuffer = new int[255];
		try {
			// 找起始符
			if(isHeaderParsed){
				// The caller has already consumed the start byte, so it is filled in here and
				// reading begins with the version.
				msgBuffer[0]=0x5B;
			}else{
				do {
					msgBuffer[0] = iStream.read();
					if (msgBuffer[0] == -1) {
						throw new IOException("end of stream");
					}
				} while (msgBuffer[0] != 0x5B);	
			}
			// 取协议版本
			msgBuffer[1] = iStream.read();
			if (msgBuffer[1] != 0x01) {
				throw new CliPtlUndefinedCodeException("协议版本号不匹配");
			}
			// 取类型
			msgBuffer[2] = iStream.read();
			CliPtlType.toCliPtlType(msgBuffer[2]);

			// 取编码长度
			msgBuffer[3] = iStream.read();
			msgLength = msgBuffer[3];

			for (int t = 0; t < msgLength - 3 - 1; t++) {
				msgBuffer[t + 3 + 1] = iStream.read();

			}
		} catch (IOException e) {
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e1) {
				}
			}
			throw e;
		}

		// Here the length is validated only after the body loop, unlike readFrom, which checks it
		// before reading.
		if (msgLength < MIN_MSG_LENGTH || msgLength > msgBuffer.length) {
			throw new CliPtlUndefinedCodeException("协议长度不匹配");
		}
		int[] d = new int[msgLength];
		System.arraycopy(msgBuffer, 0, d, 0, msgLength);
		// 验证结束尾
		if (d[msgLength - 1] != 0x5D) {
			throw new CliPtlUndefinedCodeException("协议尾不匹配");
		}

		if (!verifyChecksum(d)) {
			throw new CliPtlUndefinedCodeException("校验和错误");
		}

		return d;
	}

	/**
	 * 解析网关ID
	 * 
	 * @param dataWithGatewayId
	 *            包含网关ID的数据
	 * @param pos
	 *            网关ID的起始位置
	 * @return 网关ID
	 * @throws CliPtlUndefinedCodeException
	 */
	private String decodeGatewayId(int[] dataWithGatewayId, int pos) throws CliPtlUndefinedCodeException {
		// Throws unless 8 bytes are available starting at pos.
		if (dataWithGatewayId.length < pos+8) {
			throw new CliPtlUndefinedCodeException("");
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			int c = dataWithGatewayId[i+pos];
			// Pads to two hex digits so that each byte always takes two characters; 10 becomes
			// "0a".
			String s = Integer.toHexString(c);
			if (s.length() == 1) {
				s = "0" + s;
			}
			builder.append(s);
		}
		return builder.toString();
	}

	/**
	 * 输出成数组
	 * 
	 * @return 网关协议数组
	 */
	@Deprecated
	public int[] toArray() {
		// Returns the internal array itself, so writing to it changes this message's frame.
		return messageBytes;
	}
	
	/**
	 * 报文长度
	 * @return
	 */
	@Override
	public int length(){
		// Reports 0 when no frame is held.
		if(messageBytes!=null){
			return messageBytes.length;
		}
		return 0;
	}
	
	/**
	 * Static: it changes the type byte of every frame built after the call, in all threads.
	 */
	public static void setMode(CliPtlLoginMode mode){
		loginMode=mode;
	}
	
}
