/*
 * Runs an Android started service that keeps one TCP connection, to a local gateway or a remote
 * server, on a background thread, and turns incoming intents into protocol messages sent over it.
 * An intent carrying login mode LOCAL or REMOTE starts a new MessageThread, unless ConnectionState
 * shows a connection already starting or up. Any other intent is read as a single message request:
 * it is built from its extras and handed to the thread's send. The thread connects, registers a
 * non-blocking channel with a selector, queues a first message, then loops on select, writing
 * queued messages and reading replies until its quit flag is set. Threads share the
 * ConnectionState singleton, the pendingData queue (guarded by its own monitor) and the volatile
 * quit and stopped flags.
 */
package cc.ralnero.smarthome.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.AppContext.LoginMode;
import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.communication.LocalGatewaySearcher;
import cc.ralnero.smarthome.communication.LocalGatewaySearcherException;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.base.OverLimitationOfLengthException;
import cc.ralnero.smarthome.protocol.base.ProtocolImpl;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAir;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAlertIOInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlCpmAddInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlCpmInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlLockAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlLockInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusicInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlOpType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneActions;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneTriggerInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlVen;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlWindowInfo;
import cc.ralnero.smarthome.protocol.withgateway.SwitchOptions;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.protocol.withserver.SerPtlMsg;
import cc.ralnero.smarthome.protocol.withserver.SerPtlOpType;
import cc.ralnero.smarthome.tool.Constants;
import cc.ralnero.smarthome.tool.LogHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class MessageService extends Service {
    /**
     * The tag comes from the inner thread class, so log lines from the service and from the thread
     * share one tag.
     */
    private static final String TAG = MessageThread.class.getSimpleName();
/**
 * Narrows each int to a byte by keeping only its low 8 bits, giving an array of the same length;
 * for example 171 (0xAB) becomes byte -85 and 256 becomes 0. write uses it to turn a message's
 * toArray output into bytes for the socket.
 */
private static byte[] convert(int[] src) {
        int count = src.length;
        byte[] dest = new byte[count];
        for (int p = 0; p < count; ++p) {
            dest[p] = (byte) src[p];
        }
        return dest;
    }
    /**
     * Undoes Java's signed bytes by masking with 0xFF, so every value lands in 0..255; for example
     * byte -85 becomes 171. parseData needs this because the message parsers take int arrays, and
     * bytes above 127 must not turn negative.
     */
    private static int[] byteArrayToIntArray(byte[] src)
    {
        int count = src.length;
        int[] dest = new int[count];
        for(int p=0; p<count;++p){
            dest[p] = src[p]&0xFF;
        }
        return dest;
    }
    /**
     * The single connection thread. It is replaced on each accepted LOCAL or REMOTE start and
     * cleared on destroy; sendMessage drops messages while it is null.
     */
    private MessageThread mThread;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopped must be set before quit(): once quit wakes the loop, run checks stopped to
        // choose between plain cleanUp and onConnectionFailed. In the other order, the thread
        // could exit first and record a failure state over the one set by whoever stopped the
        // service.
        if (mThread != null) {
            mThread.stopped = true;
            mThread.quit();
            mThread = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so all input arrives as start intents through onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extras choose one of three paths: login mode LOCAL, login mode REMOTE, or any other
        // value, including an absent key (null), which means "build and send one message".
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            AppContext.LoginMode loginMode = (AppContext.LoginMode) bundle.get("cc.ralnero.smarthome.EXTRA_SERVICE_LOGIN_MODE");
            if (loginMode == AppContext.LoginMode.LOCAL || loginMode == AppContext.LoginMode.REMOTE) {
                ConnectionState state = ConnectionState.getInstance();
                ConnectionState.State s = state.getState();
                // A second start request while a thread is starting or connected is ignored, so at
                // most one connection is being set up at a time; other states, such as a failed
                // connection or a missing gateway, allow a new attempt.
                if (s == ConnectionState.State.STARTING ||
                        s == ConnectionState.State.LOCAL_SOCKET_CONNECTED ||
                        s == ConnectionState.State.LOCAL_CONNECTED ||
                        s == ConnectionState.State.REMOTE_SOCKET_CONNECTED ||
                        s == ConnectionState.State.REMOTE_CONNECTED) {
                    return START_NOT_STICKY;
                }
                // STARTING is set here on the calling thread, before the new thread runs, so a
                // repeated start intent that arrives before run() gets going is already rejected
                // by the check above.
                ConnectionState.getInstance().setState(ConnectionState.State.STARTING);
            }
            if (loginMode == AppContext.LoginMode.LOCAL) {
                mThread = new MessageThread(this);
                mThread.start();
            } else if (loginMode == AppContext.LoginMode.REMOTE) {
                LoginInfo loginInfo = (LoginInfo) bundle.get("cc.ralnero.smarthome.EXTRA_REMOTE_LOGIN_ACCOUNT_INFO");
                // Without account info no thread is created for the remote mode.
                if (loginInfo != null) {
                    mThread = new MessageThread(this, loginInfo);
                    mThread.start();
                }
            } else {
                // The default MESSAGE_TYPE_NONE matches neither branch below, so an intent without
                // a message type sends nothing.
                int messageType = bundle.getInt("cc.ralnero.smarthome.EXTRA_MESSAGE_TYPE", Constants.MESSAGE_TYPE_NONE);
                ProtocolImpl message = null;
                if (messageType == Constants.MESSAGE_TYPE_LOCAL) {
                    try {
                        // A local-protocol message is wrapped into a server message when the app
                        // is logged in remotely, so the same intent works in both modes; the
                        // choice follows AppContext's login mode, not the running thread's mode.
                        CliPtlMsg lms = createLocalMseeage(bundle);
                        if (AppContext.getInstace().getLoginMode() == AppContext.LoginMode.LOCAL) {
                            message = lms;
                        } else {
                            message = SerPtlMsg.Pack.createMsg(lms);
                        }
                    } catch (OverLimitationOfLengthException e) {
                        e.printStackTrace();
                    }
                } else if (messageType == Constants.MESSAGE_TYPE_REMOTE) {
                    message = createRemoteMessage(bundle);
                }
                // message stays null for unknown operation types (the factories' default branches)
                // and after a length error.
                if (message != null) {
                    sendMessage(message);
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Does nothing when no thread exists. An IOException from send (no key yet, or key cancelled)
     * asks the thread to quit; since stopped stays false, the thread then ends through
     * onConnectionFailed.
     */
    private void sendMessage(ProtocolImpl message) {
        if (mThread != null) {
            try {
                mThread.send(message);
            } catch (IOException e) {
                mThread.quit();
            }
        }
    }

    /**
     * Maps the local operation-type extra to one CliPtlMsg factory, reading only the extras that
     * case needs. The type extra must be present, because a switch on a null enum throws
     * NullPointerException. Missing int extras read as 0 through Bundle.getInt's default.
     */
    private CliPtlMsg createLocalMseeage(Bundle bundle) throws OverLimitationOfLengthException {
        CliPtlOpType ptlType = (CliPtlOpType) bundle.get("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE");
        switch (ptlType) {
            case OP_CTL_DEVICE: {
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                int devId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ID");
                CliPtlAction action = (CliPtlAction) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.createCtlDevice(devType, areaId, devId, action);
            }
            case OP_CTL_ALL_LIGHTS_OFF:
                return CliPtlMsg.createCtlAllLightsOff();

            case OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF: {
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                return CliPtlMsg.createCtlSingleRoomAllLightsOff(areaId);
            }
            case OP_CTL_SCENE: {
                int sceneId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID");
                CliPtlSceneActions actionList = (CliPtlSceneActions) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_DEVICE_ACTION_LIST");
                return CliPtlMsg.createCtlCustomScene(sceneId, actionList);
            }
            // Decodes a hex string two characters at a time, for example "0A1F" gives [10, 31],
            // and re-parses the ints as a message. The string must have an even length, or the
            // last substring call runs past its end.
            case OP_RUN_CODE: {
                String sceneCode = bundle.getString("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_CODE");
                int[] data = new int[sceneCode.length() / 2];
                int index = 0;
                for (int i = 0, len = sceneCode.length(); i < len; ) {
                    String hex = sceneCode.substring(i, i + 2);
                    data[index++] = Integer.parseInt(hex, 16);
                    i += 2;
                }
                return CliPtlMsg.parse(data);
            }
            case OP_RUN_CODE_TWO:{
                // The same key carries a finished CliPtlMsg here, rather than the hex string used
                // by OP_RUN_CODE.
                return (CliPtlMsg) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_CODE");
            }
            // EXTRA_LOCAL_DEVICE_ACTION holds a different payload type for each operation. Callers
            // must store the type the case expects, or the cast fails with ClassCastException.
            case OP_CTL_DOOR:{
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                CliPtlLockInfo devAction = (CliPtlLockInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.createCtlDoor(devType, areaId, devAction);
            }
            case OP_STATE_ALL_LIGHTS: {
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                return CliPtlMsg.createStateAllLights(devType);
            }
            case OP_STATE_ALL_VEN: {
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                CliPtlVen ven = (CliPtlVen) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.createStateAllVen(devType, areaId, ven);
            }
            case OP_STATE_GET_ALERT_IO:{
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                return CliPtlMsg.createStateAlertIO(devType, areaId);
            }
            case OP_CTL_ALERT_IO:{
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                CliPtlAlertIOInfo devAction = (CliPtlAlertIOInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.ctlAlertIO(devType, areaId, devAction);
            }
            case OP_STATE_ALL_AIR: {
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                CliPtlAir air = (CliPtlAir) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.createStateAllAir(devType, areaId, air);
            }
            case OP_STATE_ALL_MUSIC: {
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                CliPtlMusicInfo music = (CliPtlMusicInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.createStateAllMusic(devType, areaId, music);
            }
            case OP_STATE_ALL_WINDOWS: {
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                CliPtlWindowInfo window = (CliPtlWindowInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.createStateAllWindows(devType, areaId, window);
            }
            case OP_STATE_DEVICE_CATEGORY:
                return CliPtlMsg.createStateDeviceCategory();
            case OP_STATE_NO_DISTURB:
                return CliPtlMsg.createStateNoDisturb();

            case OP_HEARTBEAT:
                return CliPtlMsg.createHeartBeat();
            case OP_STATE_DEVICE_LIST:
            {
                // Device and switch list requests read their type from their own key, not from
                // EXTRA_LOCAL_DEVICE_TYPE.
                CliPtlDevType deviceType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_LIST_DEVICE_TYPE");
                return CliPtlMsg.createStateDeviceList(deviceType);
            }
            case OP_STATE_SWITCH_LIST:
            {
                CliPtlDevType deviceType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_LIST_DEVICE_TYPE");
                return CliPtlMsg.createStateSwitchList(deviceType);
            }
            case OP_STATE_PROTOCOL_CONVERTER_LIST:{
                return CliPtlMsg.createStateProtocolConverter();
            }
            case OP_STATE_SWITCH_ID_LIST:{
                return CliPtlMsg.createStateSwitchIdList();
            }
            case OP_STATE_SCENE_CONFIG:{
                CliPtlDevType deviceType=(CliPtlDevType)bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int switchId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID");
                int sceneId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID");
                return CliPtlMsg.createStateSceneConfig(deviceType,switchId,sceneId);
            }
            case OP_STATE_GATEWAY_ID:{
                return CliPtlMsg.createStateGatewayId();
            }
            case OP_STATE_BRIGHTNESS:{
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                int devId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ID");
                return CliPtlMsg.createStateBrightness(areaId,devId);
            }
            case OP_CTL_NO_DISTURB:{
                int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                CliPtlLockAction lockAction = (CliPtlLockAction) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_LOCK_ACTION");
                return CliPtlMsg.createCtlNoDisturb(areaId,lockAction);
            }
            case OP_CONFIG_SCENE: {
                CliPtlDevType type = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int switchId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID");
                int sceneId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID");
                CliPtlSceneTriggerInfo ti = (CliPtlSceneTriggerInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_TIME");
                CliPtlSceneActions actionList = (CliPtlSceneActions) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_DEVICE_ACTION_LIST");
                return CliPtlMsg.createConfigLocalSceneTime(type,switchId, sceneId, actionList, ti);
            }
            case OP_CONFIG_BRIGHTNESS:{
                    int areaId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID");
                    int devId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ID");
                    int brightness = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_BRIGHTNESS");
                    return CliPtlMsg.createConfigBrightness(areaId,devId,brightness);
                }
            case OP_CONFIG_SWITCH_OPTIONS:{
                SwitchOptions options = (SwitchOptions) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_SWITCH_OPTIONS");
                return CliPtlMsg.createConfigSwitchOptions(options);
            }
            case OP_STATE_SWITCH_OPTIONS:{
                CliPtlDevType type1 = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int switchId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID");
                 // This factory takes the switch id before the device type, the reverse of most
                 // factories in this switch.
                 return CliPtlMsg.createStateSwitchOptions(switchId,type1);
            }
            case OP_CTL_Npm_Init:{
                CliPtlDevType type1 = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                // The id comes from the switch-id key even though the factory calls it a cpm id.
                int cpmId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID");
                return CliPtlMsg.createCtlNomInit(cpmId,type1);
            }
            case OP_STATE_DO_SPEC_SWITCH_EXIST:{
                CliPtlDevType type1 = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                int cpmId = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID");
                return CliPtlMsg.createStateSwitchIfExist(cpmId,type1);
            }
            case OP_STATE_GetPorcolInfo:{
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                // Here the action key is read as an int, so it must hold an int; Bundle.getInt
                // returns 0 when the key is absent or holds another type.
                int protocolID = bundle.getInt("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.getPorcolInfo(devType,protocolID);
            }
            case OP_STATE_GetSceneTrigger:{
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                CliPtlSceneTriggerInfo protocolID = (CliPtlSceneTriggerInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.getSceneTriggerInfo(devType,protocolID);
            }
            case OP_CTL_SetPorcolInfo:{
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                CliPtlCpmInfo protocolSerType = (CliPtlCpmInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.setPorcolInfo(devType,protocolSerType);
            }
            case OP_CTL_SetScene_Trigger:{
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                CliPtlSceneTriggerInfo protocolSerType = (CliPtlSceneTriggerInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.setSceneTrigger(devType,protocolSerType);
            }
            case OP_CTL_SetTime:{
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                CliPtlSceneTriggerInfo protocolSerType = (CliPtlSceneTriggerInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.setCPMTime(devType,protocolSerType);
            }
            case OP_CTL_SetPorcolDevInfo:{
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                CliPtlCpmAddInfo protocolSerType = (CliPtlCpmAddInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.setPorcolDevInfo(devType,protocolSerType);
            }
            case OP_CTL_delePorcolDevInfo:{
                CliPtlDevType devType = (CliPtlDevType) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE");
                CliPtlCpmAddInfo protocolSerType = (CliPtlCpmAddInfo) bundle.getSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION");
                return CliPtlMsg.delePorcolDevInfo(devType,protocolSerType);
            }
            // Unknown operations yield null, which onStartCommand treats as nothing to send.
            default:
                return null;
        }
    }

    /**
     * Only the heartbeat is built for the server protocol; every other operation yields null. As
     * with the local builder, a missing type extra makes the switch throw.
     */
    private SerPtlMsg createRemoteMessage(Bundle bundle) {
        SerPtlOpType ptlType = (SerPtlOpType) bundle.get("cc.ralnero.smarthome.EXTRA_REMOTE_OPERATE_TYPE");
        switch (ptlType) {
            case OP_HEARTBEAT:
                return SerPtlMsg.HB.createHeartbeat();
            default:
                return null;
        }
    }

    /**
     * Owns the socket channel, the selector and the selection key, and performs all channel I/O on
     * its own thread. send is the only entry meant for other threads; it hands messages over
     * through pendingData and a selector wakeup.
     */
    private class MessageThread extends Thread {
        /**
         * One socket read takes at most READ_BUFFER_SIZE bytes. pDataBuffer keeps unparsed bytes
         * across reads and holds at most DATA_BUFFER_SIZE of them.
         */
        private static final int DATA_BUFFER_SIZE = 1024;
        private static final int READ_BUFFER_SIZE = 1024;
        private static final int LOCAL_HEARTBEAT_PEROID = 5000;

        private final LoginMode loginMode;
        private final Service service;
        /**
         * Reused for every read and cleared first, so only the first numRead bytes of its array
         * are new.
         */
        private ByteBuffer readBuffer = ByteBuffer.allocate(READ_BUFFER_SIZE);
        private SocketChannel socketChannel;
        private Selector selector;
        private SelectionKey clientKey;
        private Timer localHeartbeater;
        private LoginInfo info;
        /**
         * Filled by send on calling threads and drained and cleared by write on this thread. Both
         * happen inside synchronized blocks on the list itself.
         */
        private List<ProtocolImpl> pendingData = new ArrayList<>();

        /**
         * volatile because quit() sets it from other threads and read() sets it on this one; the
         * select loop checks it once per pass.
         */
        private volatile boolean quit = false;
        // Set by onDestroy: whoever stopped the service has already set the state to keep.
        private volatile boolean stopped = false;
        /**
         * Number of valid, not yet parsed bytes at the start of pDataBuffer.
         */
        private int ePos=0;

        private byte [] pDataBuffer = new byte[DATA_BUFFER_SIZE];

        /**
         * The mode is fixed at construction: this constructor makes a local-gateway connection and
         * the next a remote one with account info.
         */
        public MessageThread(Service service) {
            this.service = service;
            this.loginMode = LoginMode.LOCAL;
        }

        public MessageThread(Service service, LoginInfo info) {
            this.service = service;
            this.loginMode = LoginMode.REMOTE;
            this.info = info;
        }

        @Override
        public void run() {
            LogHelper.i(TAG, "RUN");
            InetSocketAddress serverAddress;
            try {
                // If the gateway search fails, the thread broadcasts that the gateway was not
                // found, records that state and releases resources, without reaching the
                // connection-failed path.
                serverAddress = fetchServerAddress();
            } catch (LocalGatewaySearcherException e) {
                Intent intent = new Intent("cc.ralnero.smarthome.action.ACTION_LOCAL_GATEWAY_NOT_FOUND");
                LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(intent);
                ConnectionState.getInstance().setState(ConnectionState.State.LOCAL_GATEWAY_NOT_FOUND);
                cleanUp();
                return;
            }
            try {
                // Connects in blocking mode with a 3000 ms timeout and only then switches to
                // non-blocking. register requires a non-blocking channel and throws
                // IllegalBlockingModeException otherwise, so this order is needed.
                selector = Selector.open();
                socketChannel = SocketChannel.open();
                socketChannel.socket().connect(serverAddress, 3000);
                socketChannel.configureBlocking(false);
                // A selector that is missing or closed is turned into an IOException, so it ends
                // in the same failure handling as a failed connect.
                if (selector == null || !selector.isOpen()) {
                    throw new IOException("");
                }
                clientKey = socketChannel.register(selector, SelectionKey.OP_READ);
            } catch (IOException e) {


                // The failure is broadcast first; rethrowing and catching then passes the same
                // exception to onConnectionFailed, which records the mode's failed state and
                // releases the channel and selector.
                try {
                    Log.e("TTT",e+"__");
                    Intent intent = new Intent("cc.ralnero.smarthome.action.ACTION_CONNECTION_FAILED");
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(intent);
                    throw  e;
                } catch (IOException  e1) {
                    onConnectionFailed(e1);
                }

                return;
            }
            try {
                // Queues the first message (a gateway-id request locally, a login remotely) and
                // switches the key to OP_WRITE before the loop starts, so the first select reports
                // the key as writable.
                onSocketChannelReady();
                while (!quit) {
                    // Blocks until the channel is ready or until send or quit calls wakeup. A
                    // wakeup that comes before select makes the next select return at once, so no
                    // request is missed.
                    selector.select();
                    Set<SelectionKey> selectedKeys = selector.selectedKeys();
                    Iterator<SelectionKey> it = selectedKeys.iterator();
                    while (it.hasNext()) {
                        SelectionKey key = it.next();
                        // The selector never removes keys from its selected set by itself; without
                        // this removal, a handled key would be processed again on the next pass.
                        it.remove();
                        if (!key.isValid()) {
                            continue;
                        }
                        // In one pass, queued writes go out before incoming data is read.
                        if (key.isWritable()) {
                            write(key);
                        }
                        if (key.isReadable()) {
                            read(key);
                        }
                    }
                }
                // Reached only when quit is set, either by read() on end of stream or by quit().
                // Like I/O errors, this ends in onConnectionFailed, which records the state and calls
                // cleanUp, unless the service was stopped.
                if (stopped) {
                    cleanUp();
                } else {
                    onConnectionFailed(new IOException("connection closed"));
                }
            } catch (IOException e) {
                onConnectionFailed(e);
            }
        }

        /**
         * Shared end point for a failed connect, I/O errors in the loop and end of stream. It maps
         * the thread's mode to its failed state and then calls cleanUp.
         */
        private void onConnectionFailed(IOException e) {
            Log.e("YYY", "onConnectionFailed链接失败" + e);
            if (loginMode == LoginMode.LOCAL) {
                ConnectionState.getInstance().setState(ConnectionState.State.LOCAL_CONNECTION_FAILED);
            } else if (loginMode == LoginMode.REMOTE) {
                ConnectionState.getInstance().setState(ConnectionState.State.REMOTE_CONNECTION_FAILED);
            }
            cleanUp();
        }

        /**
         * Remote addresses come from settings. Local ones come from LocalGatewaySearcher, called
         * with 3, on fixed port 8081. Both constructors set LOCAL or REMOTE, so the null return is
         * not reached.
         */
        private InetSocketAddress fetchServerAddress() throws LocalGatewaySearcherException {
            if (loginMode == LoginMode.REMOTE) {
                String ip = Setting.getRemoteServerIpAddress();
                int port = Setting.getRemoteServerPort();
                return new InetSocketAddress(ip, port);
            } else if (loginMode == LoginMode.LOCAL) {
                String ip = LocalGatewaySearcher.getLocalGatewayIp(3);
                return new InetSocketAddress(ip, 8081);
            }
            return null;
        }

        /**
         * The message is queued before the key is checked, so it stays in pendingData even when
         * this throws. interestOps replaces OP_READ with OP_WRITE until write restores it. wakeup
         * lets a select that is already blocked pick up the new interest.
         */
        public void send(ProtocolImpl ptl) throws IOException {
            synchronized (pendingData) {
                pendingData.add(ptl);
            }
            try {
                if (clientKey == null) {
                    throw new IOException("key is cancelled");
                }
                clientKey.interestOps(SelectionKey.OP_WRITE);
            } catch (CancelledKeyException e) {
                throw new IOException("key is cancelled");
            }
            this.selector.wakeup();
        }

        /**
         * Drains the whole queue under its lock. Each message is written in a loop until its
         * buffer is empty, because a non-blocking write may accept only part of it. Sent messages
         * are timestamped and passed on: CliPtlMsg to LcMsgManager and SerPtlMsg to RmMsgManager.
         * Other ProtocolImpl types are skipped but still cleared.
         */
        private void write(SelectionKey key) throws IOException {
            SocketChannel socketChannel = (SocketChannel) key.channel();
            synchronized (pendingData) {
                for (Iterator<ProtocolImpl> iter = pendingData.iterator(); iter.hasNext(); ) {
                    ProtocolImpl ptl = iter.next();
                    Log.e("TTT","write:"+ptl.toString());
                    if (ptl instanceof CliPtlMsg) {
                        CliPtlMsg pm = (CliPtlMsg) ptl;
                        int[] intArray = pm.toArray();
                        byte[] byteArray = MessageService.convert(intArray);
                        ByteBuffer buffer = ByteBuffer.wrap(byteArray);
                        while (buffer.remaining() > 0) {
                            socketChannel.write(buffer);
                        }
                        LogHelper.i(TAG, "LS:" + pm.toString());
                        pm.setTimeStamp();
                        LcMsgManager.getInstance().putMessage(pm);
                    } else if (ptl instanceof SerPtlMsg) {
                        SerPtlMsg pm = (SerPtlMsg) ptl;
                        int[] intArray = pm.toArray();
                        byte[] byteArray = MessageService.convert(intArray);
                        ByteBuffer buffer = ByteBuffer.wrap(byteArray);
                        while (buffer.remaining() > 0) {
                            socketChannel.write(buffer);
                        }
                        LogHelper.i(TAG, "RS:" + pm.toString());
                        pm.setTimeStamp();
                        RmMsgManager.getInstance().putMessage(pm);
                    }
                }
                pendingData.clear();
                try {
                    // Sets interest back to reading only; later sends switch it to OP_WRITE again.
                    key.interestOps(SelectionKey.OP_READ);
                } catch (CancelledKeyException e) {
                    throw new IOException("key is cancelled");
                }
            }
        }

        /**
         * A return of -1 means the peer closed the stream. It sets quit, so the loop ends and run
         * reports a failure unless the service was stopped.
         */
        private void read(SelectionKey key) throws IOException {
            SocketChannel socketChannel = (SocketChannel) key.channel();
            readBuffer.clear();
            int numRead = 0;
            numRead = socketChannel.read(readBuffer);
            if (numRead == -1) {
                quit = true;
                return;
            }
            // The backing array is passed with the count, because only its first numRead bytes
            // came from this read.
            parseData(readBuffer.array(), numRead);
        }

        /**
         * Appends each chunk to pDataBuffer, then tries every offset, first as a client message
         * and then as a server message. A message counts only when its whole length is already
         * buffered. For example, with ePos 10 and a 6-byte message at offset 0, consumed becomes
         * 6, the 4-byte tail moves to the front and ePos becomes 4. Bytes before a later complete
         * message are dropped along with it.
         */
        private void parseData(byte[] data, int count) {

            // A chunk starting with 'C' resets the receive buffer.
            if (data[0] == 67) {
                this.pDataBuffer = new byte[DATA_BUFFER_SIZE];
                ePos = 0;
                return;
            }
            // If the chunk would overflow the buffer, the buffered bytes are discarded. For
            // example, ePos 900 plus count 200 gives 1100, which exceeds 1024, so writing restarts
            // at 0.
            if (ePos + count > DATA_BUFFER_SIZE) {
                ePos = 0;
            }
            System.arraycopy(data, 0, pDataBuffer, ePos, count);
            ePos += count;
            int consumed = 0;
            // Copies only the valid bytes, so the parsers never read past ePos.
            byte[] bTemp = new byte[ePos];
            System.arraycopy(pDataBuffer, 0, bTemp, 0, ePos);
            int[] intTemp = MessageService.byteArrayToIntArray(bTemp);

            // Parse every complete message; the unparsed tail is kept for the next read.
            for(int i = 0; i < ePos; i++) {
                CliPtlMsg c = CliPtlMsg.parse(intTemp, i);
                if(c != null && c.length() > 0 && c.length() <= ePos - i) {
                    LogHelper.i(TAG, "LR:"+c.toString());
                    LcMsgManager.getInstance().confirmMessage(c);
                    int len = c.length();
                    // Skips to the message's last byte; the loop's own i++ then moves to the byte
                    // after it. consumed marks where the unparsed tail begins.
                    i += len;
                    i -= 1;
                    consumed = i + 1;
                    continue;
                }
                SerPtlMsg s = SerPtlMsg.parse(intTemp, i);
                if(s != null && s.length() > 0 && s.length() <= ePos - i) {
                    LogHelper.i(TAG, "RR:"+s.toString());
                    RmMsgManager.getInstance().confirmMessage(s);
                    int len = s.length();
                    i += len;
                    i -= 1;
                    consumed = i + 1;
                    continue;
                }
            }
            // Moves the unparsed tail to the front of the buffer so the next read appends after
            // it.
            int len = ePos - consumed;
            System.arraycopy(pDataBuffer, consumed, pDataBuffer, 0, len);
            ePos = len;
        }

        /**
         * Chooses the first state and message by the thread's fixed mode.
         */
        private void onSocketChannelReady() throws IOException {
            if (loginMode == LoginMode.REMOTE) {
                onRemoteSocketConnected();
            } else if (loginMode == LoginMode.LOCAL) {
                onLocalSocketConnected();
            }
        }

        /**
         * Records that the socket is up, then requests the gateway id through send, so the request
         * goes out from the select loop. If the message cannot be built, only the state change
         * happens.
         */
        private void onLocalSocketConnected() throws IOException {
            ConnectionState.getInstance().setState(ConnectionState.State.LOCAL_SOCKET_CONNECTED);
            try {
                CliPtlMsg msg = CliPtlMsg.createStateGatewayId();
                send(msg);
            } catch (OverLimitationOfLengthException e) {
                e.printStackTrace();
            }
        }

        /**
         * Records that the socket is up, then queues a login message built from the account info
         * passed to the remote constructor.
         */
        private void onRemoteSocketConnected() throws IOException {
            ConnectionState.getInstance().setState(ConnectionState.State.REMOTE_SOCKET_CONNECTED);
            SerPtlMsg msg = SerPtlMsg.REG.createLogin(info);
            Log.e("TTT",msg.toString()+"___");
            send(msg);
        }

        /**
         * Sets the flag and wakes a blocked select, so the loop notices it on its next check. The
         * selector is still null when this runs before the connection is set up.
         */
        private void quit() {
            quit = true;
            if (selector != null) {
                selector.wakeup();
            }
        }

        /**
         * Releases the heartbeat timer if one is set, then the channel and the selector, ignoring
         * or only printing close errors. Closing the channel cancels its key, so a later send
         * fails with an IOException. ConnectionState is left unchanged; callers set it.
         */
        private void cleanUp() {
            if (localHeartbeater != null) {
                localHeartbeater.cancel();
                localHeartbeater.purge();
            }
            if (socketChannel != null) {
                try {
                    socketChannel.close();
                } catch (IOException e) {

                }
            }
            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            LogHelper.i(TAG, "MessageThread over");
        }
    }
}
