/*
 * Tracks protocol messages sent to the gateway until each is answered or times out, and turns the
 * replies into app state, database updates, local broadcasts and user hints. putMessage records a
 * sent message in a lock-guarded pool and schedules a timeout check on a daemon timer.
 * confirmMessage matches a reply against that pool, collects multi-part replies in fractionMap,
 * then passes the reply to distributeMessage. A gateway ID reply selects the database and requests
 * the device categories; one list query is then sent per category, each list reply removes its
 * category, and once none remain updateDb writes every cached list. A heartbeat timer runs
 * separately, and hints reach registered Messengers through sendMessage.
 */
package cc.ralnero.smarthome.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.db.DbHelper;
import cc.ralnero.smarthome.model.AirState;
import cc.ralnero.smarthome.model.AlertIOState;
import cc.ralnero.smarthome.model.AreaState;
import cc.ralnero.smarthome.model.CPMAddState;
import cc.ralnero.smarthome.model.CPMState;
import cc.ralnero.smarthome.model.CurtainState;
import cc.ralnero.smarthome.model.DeviceHelper;
import cc.ralnero.smarthome.model.LightState;
import cc.ralnero.smarthome.model.LockState;
import cc.ralnero.smarthome.model.MusicState;
import cc.ralnero.smarthome.model.SceneTriggerState;
import cc.ralnero.smarthome.model.SocketState;
import cc.ralnero.smarthome.model.VenState;
import cc.ralnero.smarthome.model.WindowState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDimmableState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlOpResult;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlOpType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneActions;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;
import cc.ralnero.smarthome.protocol.withgateway.SwOptProtocolConverter;
import cc.ralnero.smarthome.protocol.withgateway.SwitchOptions;
import cc.ralnero.smarthome.result.Result;
import cc.ralnero.smarthome.tool.Constants;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A single shared instance whose fields are touched by callers of its public methods, by the
 * timeout timer thread and by the short-lived query threads started in manageDeviceCategory.
 */
public class LcMsgManager {
    // TAGS
    private final static String TAG = LcMsgManager.class.getSimpleName();
    // constants
    private final static int SUCCESSIVE_HEARTBEAT_TIMEOUT_THRESHOLD = 2;
    /**
     * Used as both the initial delay and the repeat period, so the first heartbeat goes out one
     * full period after restartHeartbeat, not at once.
     */
    private final static int LOCAL_HEARTBEAT_PEROID = 180 * 1000; // 3 minutes

    /**
     * Replaced on every restartHeartbeat and set to null by stopHeartbeat; while it is null no
     * heartbeats are scheduled.
     */
    private Timer localHeartbeater;
    // message
    private List<CliPtlMsg> mMessagePool = new ArrayList<CliPtlMsg>();
    /**
     * Guards mMessagePool and, where the code takes it around them, the fractionMap reads and
     * writes; handleFractionMessage runs under it because it is reached only through
     * removeConfirmedMessage.
     */
    private final ReentrantLock mMessageLock = new ReentrantLock();
    /**
     * One daemon timer thread runs every scheduled TimeoutChecker, so timeout handling, including
     * the hints and broadcasts it sends, happens on that thread and one check at a time.
     */
    private final Timer mTimeoutChecker;
    // state of local heart beat
    private int mSuccessiveHeartbeatTimeoutCounter = 0;
    /**
     * True after one heartbeat timeout that did not yet reach the threshold; a heartbeat reply
     * clears it through resetHeartbeatCounter.
     */
    private volatile boolean mPreviousHeartbeatTimeout = false;
    // list
    private HashMap<Long, ArrayList<CliPtlMsg>> fractionMap = new HashMap<Long, ArrayList<CliPtlMsg>>();
    /**
     * Holds the device categories that were requested but have not yet been answered; it is filled
     * by manageDeviceCategory and emptied one type per list reply, and an empty set is what
     * triggers updateDb.
     */
    private Set<CliPtlDevType> deviceCategory = new HashSet<CliPtlDevType>();
    /**
     * Each per-type list is replaced as a whole by the latest list reply for that type, and all of
     * them are cleared when a new category reply arrives.
     */
    private SparseArray<SparseArray<CliPtlDimmableState>> lightList = new SparseArray<SparseArray<CliPtlDimmableState>>();
    private SparseArray<SparseArray<CliPtlDimmableState>> curtainList = new SparseArray<SparseArray<CliPtlDimmableState>>();
    private SparseArray<SparseArray<CliPtlDimmableState>> socketList = new SparseArray<SparseArray<CliPtlDimmableState>>();
    private SparseArray<SparseArray<CliPtlDimmableState>> venList = new SparseArray<SparseArray<CliPtlDimmableState>>();
    private SparseArray<SparseArray<CliPtlDimmableState>> airList = new SparseArray<SparseArray<CliPtlDimmableState>>();
    private SparseArray<SparseArray<CliPtlDimmableState>> musicList = new SparseArray<SparseArray<CliPtlDimmableState>>();
    private SparseArray<SparseArray<CliPtlDimmableState>> windowsList = new SparseArray<SparseArray<CliPtlDimmableState>>();
    private SparseArray<SparseArray<CliPtlDimmableState>> cpmList = new SparseArray<SparseArray<CliPtlDimmableState>>();

    /**
     * The two switch-style categories are kept as sets of integers per key instead of dimmable
     * states, matching what getSwitchList fills.
     */
    private SparseArray<HashSet<Integer>> existenceList = new SparseArray<HashSet<Integer>>();
    private SparseArray<HashSet<Integer>> landingList = new SparseArray<HashSet<Integer>>();
    // list

    private List<SwOptProtocolConverter> protocolConverterList = new ArrayList<SwOptProtocolConverter>();

    /**
     * Wrapped as a synchronized set so add and remove can come from any thread; iteration in
     * sendMessage still has to lock the set itself.
     */
    private Set<Messenger> msgListeners = Collections.synchronizedSet(new HashSet<Messenger>());
    // singleton
    private static LcMsgManager singleton = null;

    /**
     * Constructor
     */
    private LcMsgManager() {
        // The constructor also stores itself in the static field, so the instance is published
        // before getInstance returns it.
        singleton = this;
        // The second argument makes the timer thread a daemon, so pending timeout checks do not
        // keep the process alive.
        mTimeoutChecker = new Timer("LocalTimeoutChecker", true);
    }

    /**
     * Start heartbeat, it will cancel previous timer task and start a new one.
     */
    public synchronized void restartHeartbeat() {
        // Cancelling and purging the old timer first keeps at most one heartbeat timer running,
        // however often this is called.
        if (localHeartbeater != null) {
            localHeartbeater.cancel();
            localHeartbeater.purge();
            localHeartbeater = null;
        }
        // A cancelled Timer cannot be scheduled again, so a new one is created on each restart.
        localHeartbeater = new Timer("LocalHeartbeat", true);
        localHeartbeater.schedule(new TimerTask() {
            @Override
            public void run() {
                // The reply to each heartbeat is handled in distributeMessage, where it resets the
                // timeout counter; a heartbeat that goes unanswered is counted in
                // informMessageTimeout.
                Command.localHeartbeat();
            }
        }, LOCAL_HEARTBEAT_PEROID, LOCAL_HEARTBEAT_PEROID);
    }

    /**
     * Stop heartbeat
     */
    public void stopHeartbeat() {
        // Same teardown as in restartHeartbeat, but without starting a new timer.
        if (localHeartbeater != null) {
            localHeartbeater.cancel();
            localHeartbeater.purge();
            localHeartbeater = null;
        }
    }

    /**
     * gets singleton of LcMsgManager
     *
     * @return singleton of LcMsgManager
     */
    synchronized public static LcMsgManager getInstance() {
        // Creation happens under the class lock, so concurrent first callers get the same
        // instance.
        if (singleton == null) {
            singleton = new LcMsgManager();
        }
        return singleton;
    }

    /**
     * put the message you want to send for checking confirmation
     *
     * @param pm message you want to send
     * @return true if the message is put successfully, otherwise false
     */
    public boolean putMessage(CliPtlMsg pm) {
        // The pool add is done under the lock, while scheduling the check and the broadcast happen
        // after it is released, so listeners are never called with the lock held.
        boolean isAdded = false;
        mMessageLock.lock();
        try {
            isAdded = mMessagePool.add(pm);
        } finally {
            mMessageLock.unlock();
        }
        if (isAdded) {
            if (mTimeoutChecker != null) {
                // Each message put schedules one check just after its 3000 ms timeout (isTimeout
                // needs more than 3000 ms, which a check at exactly 3000 ms can miss). A check
                // removes and reports at most the first timed-out message.
                mTimeoutChecker.schedule(new TimeoutChecker(), 3100);
                // Listeners are told about the send only after the message is in the pool, so a
                // reply that arrives quickly can already be matched.
                informMsgSent(pm);
            }
        }
        return isAdded;
    }

    private void informMsgSent(CliPtlMsg pm) {
        if (pm == null) {
            return;
        }
        try {
            // Only two operation types produce a sent broadcast; every other type is silent here.
            switch (pm.getPtlOpType()) {
                case OP_CONFIG_SWITCH_OPTIONS: {
                    Intent i = new Intent("cc.ralnero.smarthome.action.ACTION_SWITCH_OPTIONS_SENT");
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
                    break;
                }
                case OP_STATE_DEVICE_CATEGORY: {
                    Intent i = new Intent("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_SENT");
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
                    break;
                }
                default:
                    break;
            }
        } catch (CliPtlUndefinedCodeException exp) {
            // do nothing
        }
    }

    /**
     * message confirmation
     *
     * @param pm message is responded/received over the network
     */
    public void confirmMessage(CliPtlMsg pm) {
        CliPtlMsg sentMsg = null;
        // Broadcast replies skip pool matching and are distributed with a null sent message, which
        // is why the branches in distributeMessage check sentMsg before reading its detail.
        if (!pm.isBroadcast()) {
            sentMsg = removeConfirmedMessage(pm);
            // A null result covers three cases: no pending request matches, more fragments are
            // still expected, or the request type is undefined; in each case the reply is dropped
            // here.
            if (sentMsg == null) {
                return;
            }
        }
        distributeMessage(pm, sentMsg);
    }

    /**
     * Takes the pool lock around the whole scan, so a concurrent timeout check cannot remove the
     * same entry between matching and removal.
     */
    private CliPtlMsg removeConfirmedMessage(CliPtlMsg pm) {
        mMessageLock.lock();
        try {
            return removeMatchedMessage(pm);
        } finally {
            mMessageLock.unlock();
        }
    }

    /**
     * this function is called by removeConfirmedMessage, which is only called by confirmMessage,
     * so, we call distribute message separate from this function and mark as @private
     * <p>
     * if handleFractionMessage return true, it should remove from message pool,
     * so return sentMsg; otherwise, return null.
     * <p>
     * the result is put into fractionMap.
     * <p>
     * so at next time, when it continually receives more fractate message,
     * it needs to get fractionMap and add new info.
     */
    private CliPtlMsg removeMatchedMessage(CliPtlMsg receivedMsg) {
        CliPtlMsg value;
        // Scans in send order and stops at the first pending message that matches, so when two
        // equal requests are outstanding the older one is confirmed first.
        for (int i = 0; i < mMessagePool.size(); i++) {
            value = mMessagePool.get(i);
            if (value.match(receivedMsg)) {
                // The value is the time between the request's timestamp and the reply's receiving
                // timestamp, divided by the nano-to-milli constant.
                long RTT = (receivedMsg.getReceivingTimeStamp() - value.getTimeStamp()) / Constants.MILL_TO_NANO;
                try {
                    boolean needRemove = handleFractionMessage(value, receivedMsg);
                    // When more fragments are expected, the request stays in the pool, so its
                    // timeout can still fire if the remaining parts never arrive.
                    if (needRemove) {
                        return mMessagePool.remove(i);
                    } else {
                        return null;
                    }
                } catch (CliPtlUndefinedCodeException e) {
                    // If the request type is undefined, the request is left in the pool and the
                    // reply is dropped; the later timeout check removes the request.
                    e.printStackTrace();
                }
                return null;
            }
        }
        return null;
    }

    /**
     * true: good to go
     * false: hold on
     */
    private boolean handleFractionMessage(CliPtlMsg sentMsg, CliPtlMsg receivedMsg)
            throws CliPtlUndefinedCodeException {
        CliPtlOpType type = sentMsg.getPtlOpType();
        // Only protocol converter list requests are answered in parts. Example with a fraction sum
        // of 3: the first fragment gives list size 1 and returns false, the second gives 2 and
        // returns false, the third gives 3 and returns true, so only then is the request removed.
        if (type == CliPtlOpType.OP_STATE_PROTOCOL_CONVERTER_LIST) { // fractate message
            long key = sentMsg.getTimeStamp();
            // A missing key and a key mapped to null both lead to a fresh list, so a key whose
            // fragments were dropped after a timeout starts over.
            if (fractionMap.get(key) == null) {
                fractionMap.put(key, new ArrayList<CliPtlMsg>());
            }
            ArrayList<CliPtlMsg> list = fractionMap.get(key);
            list.add(receivedMsg);
            // The total is read from the newest fragment each time; the reply is complete only
            // when the count of collected fragments equals it exactly.
            int fSum = receivedMsg.getFractionSum();
            return fSum == list.size();
        } else { // normal, just go on...
            return true;
        }
    }

    /**
     * Removes at most one message per call, the first timed-out one in send order; others that
     * expired wait for a later check.
     */
    private CliPtlMsg removeTimeoutMessage() {
        mMessageLock.lock();
        try {
            CliPtlMsg pm;
            for (int i = 0; i < mMessagePool.size(); i++) {
                pm = mMessagePool.get(i);
                if (pm.isTimeout()) {
                    return mMessagePool.remove(i);
                }
            }
            return null;
        } finally {
            mMessageLock.unlock();
        }
    }

    /**
     * The pool lock is released before the timeout is reported, so listeners and hint sending run
     * without holding it.
     */
    private void checkTimeoutMessage() {
        CliPtlMsg msg = removeTimeoutMessage();
        if (msg != null) {
            informMessageTimeout(msg);
        }
    }

    /**
     * Each instance runs once on mTimeoutChecker; putMessage creates a new one for every message
     * it puts.
     */
    private class TimeoutChecker extends TimerTask {
        @Override
        public void run() {
            checkTimeoutMessage();
        }
    }

    /**
     * distribute message
     *
     * @param pm message is responded
     */
    private void distributeMessage(CliPtlMsg pm, CliPtlMsg sentMsg) {
        try {
            Log.e("TTT", pm.getPtlOpType().name() + "__");
            // Each reply type maps to one reaction: most update a singleton state holder, some
            // send a local broadcast, and some build a hint from the sent message's detail.
            switch (pm.getPtlOpType()) {
                case OP_HEARTBEAT: {
                    // Any heartbeat reply clears the timeout streak, so only timeouts that are not
                    // separated by a reply can reach the threshold.
                    resetHeartbeatCounter();
                    break;
                }
                case OP_STATE_DEVICE_LIST: {
                    manageDeviceList(pm);
                    break;
                }
                case OP_STATE_SWITCH_LIST: {
                    manageDeviceList(pm);
                    break;
                }
                case OP_STATE_DEVICE_CATEGORY: {
                    manageDeviceCategory(pm);
                    break;
                }
                case OP_STATE_ALL_LIGHTS: {
                    // One operation reports light, curtain or socket states; the state type inside
                    // the reply picks the holder, and any other type is ignored.
                    CliPtlDevType type = pm.getStateType();
                    if (type == CliPtlDevType.LIGHT) {
                        LightState.getInstance().setState(pm);
                    } else if (type == CliPtlDevType.CURTAIN) {
                        CurtainState.getInstance().setState(pm);
                    } else if (type == CliPtlDevType.SOCKET) {
                        SocketState.getInstance().setState(pm);
                    }
                    break;
                }
                case OP_CTL_ALL_LIGHTS_OFF:
                case OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF: {
                    break;
                }
                case OP_CTL_DEVICE: {
                    // A no-disturb result on a light command and a device-not-found result on a
                    // light or curtain command each produce a hint; every other result of a device
                    // command is silent.
                    if (pm.getPtlDevType() == CliPtlDevType.LIGHT
                            && pm.getResult() == CliPtlOpResult.NO_DISTURB) { // controlling
                        // lights
                        if (sentMsg != null) {
                            // The hint text needs the request's detail, so for broadcast replies,
                            // or requests without a detail, no hint is sent.
                            String detail = sentMsg.getDetail();
                            if (detail != null) {
                                sendMessage("未能" + detail + "," + "灯光已锁定");
                            }
                        }
                    } else if ((pm.getPtlDevType() == CliPtlDevType.LIGHT
                            || pm.getPtlDevType() == CliPtlDevType.CURTAIN)
                            && pm.getResult() == CliPtlOpResult.DEVICE_DO_NOT_EXIST) {
                        if (sentMsg != null) {
                            String detail = sentMsg.getDetail();
                            if (detail != null) {
                                sendMessage("未能" + detail + "," + "该设备不存在，请尝试刷新设备列表");
                            }
                        }
                    }
                    break;
                }
                case OP_STATE_NO_DISTURB: {
                    AreaState.getInstance().setState(pm);
                    break;
                }
                case OP_CTL_SCENE: {
                    if (sentMsg != null) {
                        String detail = sentMsg.getDetail();
                        if (detail != null) {
                            sendMessage(detail + "成功");
                        }
                    }
                    break;
                }
                case OP_CTL_NO_DISTURB: {
                    // Only a failed result is reported; a success produces no hint.
                    if (pm.getResult() == CliPtlOpResult.FAIL) {
                        if (sentMsg != null) {
                            String detail = sentMsg.getDetail();
                            if (detail != null) {
                                sendMessage(detail + "失败");
                            }
                        }
                    }
                    break;
                }
                case OP_STATE_ALL_AIR: {
                    AirState.getInstance().setState(pm);
                    break;
                }
                case OP_STATE_ALL_MUSIC: {
                    MusicState.getInstance().setState(pm);
                    break;
                }
                case OP_CTL_DOOR: {
                    LockState.getInstance().setState(pm);
                    break;
                }
                case OP_CTL_WINDOWS: {
                    WindowState.getInstance().setState(pm);
                    break;
                }
                case OP_CTL_VEN: {
                    break;
                }
                case OP_STATE_ALL_VEN: {
                    VenState.getInstance().setState(pm);
                    break;
                }
                case OP_STATE_GET_ALERT_IO: {
                    AlertIOState.getInstance().setState(pm);
                    break;
                }
                case OP_STATE_GetSceneTrigger: {
                    SceneTriggerState.getInstance().setState(pm);
                    break;
                }
                case OP_CTL_SetPorcolDevInfo: {
                    CPMAddState.getInstance().setState(pm);
                    break;
                }
                case OP_STATE_GetPorcolInfo: {
                    CPMState.getInstance().setState(pm);
                    break;
                }
                case OP_STATE_PROTOCOL_CONVERTER_LIST: {
                    List<SwOptProtocolConverter> allConverters = new ArrayList<SwOptProtocolConverter>();
                    // Fragments are looked up by the sent message's timestamp, the same key
                    // handleFractionMessage used. They are merged in arrival order and the key is
                    // removed afterwards, so a later request starts empty. A relayed (remote) reply
                    // comes as a broadcast with no sent message and stands alone.
                    ArrayList<CliPtlMsg> list;
                    mMessageLock.lock();
                    try {
                        // When no request is known, the single reply is wrapped in a one-element
                        // list, so the merge loop below handles both paths the same way.
                        list = sentMsg == null ? new ArrayList<CliPtlMsg>(Collections.singletonList(pm)) : fractionMap.get(sentMsg.getTimeStamp());
                    } finally {
                        mMessageLock.unlock();
                    }
                    if (list != null) {
                        Iterator<CliPtlMsg> iter = list.iterator();
                        while (iter.hasNext()) {
                            CliPtlMsg fractionMsg = iter.next();
                            List<SwOptProtocolConverter> converters = fractionMsg
                                    .getProtocolConverterList();
                            allConverters.addAll(converters);
                        }
                    }
                    // The merged result replaces the previous converter list instead of being
                    // added to it.
                    protocolConverterList = allConverters;
                    mMessageLock.lock();
                    try {
                        fractionMap.remove(sentMsg == null ? null : sentMsg.getTimeStamp());
                    } finally {
                        mMessageLock.unlock();
                    }
                    // Removing the converter category here counts this reply toward the set of
                    // categories still pending, the same way manageDeviceList does for the other
                    // types.
                    deviceCategory.remove(CliPtlDevType.PROTOCOL_CONVERTER);
                    // it makes sure that deviceCategory has been finished to initialize
                    if (deviceCategory.isEmpty()) {
                        updateDb();
                    }

                    break;
                }
                case OP_STATE_SWITCH_ID_LIST: {
                    // The map goes straight into the broadcast extra, so the receiver gets it
                    // unchanged.
                    HashMap<CliPtlDevType, ArrayList<Integer>> list = pm.getSwitchIdList();
                    LogHelper.i(TAG, "switch id list");
                    Intent i = new Intent("cc.ralnero.smarthome.action.ACTION_SWITCH_ID_LIST");
                    i.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID_LIST", list);
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
                    break;
                }
                case OP_STATE_GATEWAY_ID: {
                    String id = pm.getGatewayId();
                    LogHelper.i(TAG, "Gateway ID:" + id);
                    // The database is opened and switched for this gateway's ID before the
                    // connection state changes and the login broadcast is sent.
                    DbHelper.init(AppContext.getInstace(), id);
                    DbHelper.switchDb();

                    // update connection state and tell UI
                    AppContext.LoginMode mode = AppContext.getInstace().getLoginMode();
                    // In remote mode the gateway ID is also stored as the current one; in local
                    // mode it is not.
                    if (mode == AppContext.LoginMode.LOCAL) {
                        ConnectionState.getInstance().setState(ConnectionState.State.LOCAL_CONNECTED);
                        Intent i = new Intent("cc.ralnero.smarthome.action.ACTION_LOCAL_LOGIN_OK");
                        LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
                    } else if (mode == AppContext.LoginMode.REMOTE) {
                        AppContext.getInstace().setCurrentGatewayId(id);
                        ConnectionState.getInstance().setState(ConnectionState.State.REMOTE_CONNECTED);
                        Intent i = new Intent("cc.ralnero.smarthome.action.ACTION_REMOTE_LOGIN_OK");
                        LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
                    }

                    // Asking for the device categories here starts the chain that ends in updateDb
                    // once every category's list has arrived.
                    Command.stateDeviceCategory();
                    break;
                }
                case OP_STATE_SWITCH_OPTIONS: {
                    SwitchOptions options = pm.getSwitchOptions();
                    Intent i = new Intent("cc.ralnero.smarthome.action.ACTION_SWITCH_OPTIONS");
                    i.putExtra("cc.ralnero.smarthome.EXTRA_SWITCH_OPTIONS", options);
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
                    LogHelper.i(TAG, "OP_STATE_SWITCH_OPTIONS");
                    break;
                }
                case OP_STATE_DO_SPEC_SWITCH_EXIST: {
                    // The hint sent depends only on whether the reply reports the switch as
                    // existing.
                    boolean ifExist = pm.getSwitchIfExist();
                    if (ifExist) {
                        sendMessage("开关存在");
                    } else {
                        sendMessage("开关不存在");
                    }
                    break;
                }
                case OP_STATE_SCENE_CONFIG: {
                    CliPtlDevType sceneType = pm.getPtlDevType();
                    CliPtlSceneActions cliPtlSceneActions = pm.getLocalSceneConfig();
                    int switchId = pm.getLocalSceneSwitchId();
                    int sceneId = pm.getLocalSceneSceneId();
                    Intent i = new Intent("cc.ralnero.smarthome.action.ACTION_LOCAL_SCENE_CONFIG");
                    i.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_TYPE", sceneType);
                    i.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_SWITCH_ID", switchId);
                    i.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", sceneId);
                    i.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_CONFIG", cliPtlSceneActions);
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
                    LogHelper.i(TAG, "scene config state");
                    break;
                }
                case OP_CONFIG_SWITCH_OPTIONS: {
                    Intent i = new Intent("cc.ralnero.smarthome.action.ACTION_SWITCH_OPTIONS_RESPONDED");
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
                    LogHelper.i(TAG, "OP_CONFIG_SWITCH_OPTIONS");
                    break;
                }
                case OP_CONFIG_SCENE: {
                    // The success hint is sent before the broadcast that tells screens the scene
                    // was configured.
                    sendMessage("设置场景成功");
                    LogHelper.i(TAG, "config local scene");
                    Intent i = new Intent("cc.ralnero.smarthome.action.ACTION_CONFIG_LOCAL_SCENE_OK");
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
                    break;
                }
                case OP_CONFIG_BRIGHTNESS_TWO: {
                    Log.e("TTT", "更新调光灯状态:" + (sentMsg != null));
                    if (pm != null) {
                        // One reply carries one device, so the map has one entry. Example: room 2,
                        // device 5, brightness 80 gives {2: {5: 80}}.
                        int roomId = pm.getConfigBrightnessAreaId();
                        int devId = pm.getConfigBrightnessDevId();
                        int brightness = pm.getConfigBrightnessBrightness();
                        Log.e("TTT", "设备状态:" + roomId + "--" + devId + "--" + brightness);
                        HashMap<Integer, HashMap<Integer, Integer>> map = new HashMap<Integer, HashMap<Integer, Integer>>();
                        map.put(roomId, new HashMap<Integer, Integer>());
                        map.get(roomId).put(devId, brightness);
                        Intent i = new Intent("cc.ralnero.smarthome.action.ACTION_BRIGHTNESS");
                        i.putExtra("cc.ralnero.smarthome.EXTRA_BRIGHTNESS", map);
                        LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(i);
                    }
                    break;
                }
            }
        } catch (CliPtlUndefinedCodeException e) {
            // A reply whose operation type is undefined is dropped without any state change or
            // hint.
            return;
        }
    }

    private void manageDeviceCategory(CliPtlMsg pm) {
        try {
            // Clearing every cached list first means types that are not in the new category reply
            // are written to the database as empty when updateDb runs.
            lightList.clear();
            curtainList.clear();
            socketList.clear();
            venList.clear();
            airList.clear();
            musicList.clear();
            cpmList.clear();
            windowsList.clear();

            deviceCategory.clear();
            existenceList.clear();
            landingList.clear();
            // This clears the list object that is in the field at this moment; the converter reply
            // later replaces the field with a new list.
            protocolConverterList.clear();
            pm.getDeviceCategory(deviceCategory);// initial
            // lists

            if (deviceCategory.isEmpty()) {
                sendMessage(Result.updateDeviceList.getHint(1));
                return;
            }

            // if there are some devices, then let's get their list one by one
            Iterator<CliPtlDevType> setIter = deviceCategory.iterator();
            //每个设备类型的设备列表查询之间延时500毫秒
            int delayMillis = 0;
            // Each category gets its own thread, delayed by 500 ms more than the previous one.
            // Example with three categories: the queries go out after 0, 500 and 1000 ms, in the
            // set's iteration order.
            while (setIter.hasNext()) {
                // final函数包含dev 类型
                final int finalDelayMillis = delayMillis;
                final CliPtlDevType devType = setIter.next();
                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(finalDelayMillis);
                            // Dimmable types are queried as device lists, the two switch-style
                            // types as switch lists, and protocol converters through their own
                            // query; each reply type is routed back by distributeMessage.
                            switch (devType) {
                                case CURTAIN:
                                case LIGHT:
                                case SOCKET:
                                case VEN:
                                case AIR:
                                case WINDOW:
                                case MUSIC:
                                case CPM: {
                                    Command.stateDeviceList(devType);
                                    break;
                                }
                                case EXISTENCE:
                                case LANDING: {
                                    Command.stateSwitchList(devType);
                                    break;
                                }
                                case PROTOCOL_CONVERTER: {
                                    Command.stateProtocolConverterList();
                                    break;
                                }
                            }
                            LogHelper.i(TAG, "DEV TYPE" + String.valueOf(devType));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                ;
                }.start();

                // The delay is added after the thread starts, so the first category is queried
                // without waiting.
                delayMillis = delayMillis + 500;
            }
        } catch (CliPtlUndefinedCodeException e) {

        }
    }

    private void manageDeviceList(CliPtlMsg pm) {
        try {
            if (pm.getPtlOpType() == CliPtlOpType.OP_STATE_DEVICE_LIST) {
                // The reply is parsed into a new array, and the whole array then replaces the
                // field for that type, so a later reply for the same type discards the earlier
                // contents.
                SparseArray<SparseArray<CliPtlDimmableState>> list = new SparseArray<SparseArray<CliPtlDimmableState>>();
                CliPtlDevType deviceType = pm.getDeviceList(list);
                for (int i = 0; i < list.size(); i++) {
                    int key = list.keyAt(i);
                    Log.e("DEVTYPE:", "key : " + key);
                    for (int j = 0; j < list.get(key).size(); j++) {
                        Log.e("DEVTYPE_item:", "key : " + list.get(key).keyAt(j) + "__value:" + list.get(key).get(list.get(key).keyAt(j)));
                    }
                }
                Log.e("DEVTYPE:", "接收" + String.valueOf(deviceType) + "__");
                // A reply that yields no device type changes no list and removes nothing from the
                // pending set.
                if (deviceType != null) {
                    switch (deviceType) {
                        case LIGHT:
                            lightList = list;
                            break;
                        case CURTAIN:
                            curtainList = list;
                            break;
                        case SOCKET:
                            socketList = list;
                            break;
                        case VEN:
                            venList = list;
                            break;
                        case AIR:
                            airList = list;
                            break;
                        case MUSIC:
                            musicList = list;
                            break;
                        case WINDOW:
                            windowsList = list;
                            break;
                        case CPM:
                            cpmList = list;
                            break;
                    }
                    // Removing the answered type brings the pending set closer to empty; a type
                    // that was not pending leaves the set unchanged.
                    deviceCategory.remove(deviceType);
                }
            } else if (pm.getPtlOpType() == CliPtlOpType.OP_STATE_SWITCH_LIST) {
                // Switch-style replies for types other than existence and landing are parsed but
                // not stored, though their type is still removed from the pending set.
                SparseArray<HashSet<Integer>> list = new SparseArray<HashSet<Integer>>();
                CliPtlDevType deviceType = pm.getSwitchList(list);
                if (deviceType != null) {
                    if (deviceType == CliPtlDevType.EXISTENCE) {
                        existenceList = list;
                    } else if (deviceType == CliPtlDevType.LANDING) {
                        landingList = list;
                    }
                    deviceCategory.remove(deviceType);
                }
            }
            // Checked after every list reply, so a list that arrives when the set is already empty
            // also causes a full database update.
            if (deviceCategory.isEmpty()) {
                updateDb();
            }
        } catch (CliPtlUndefinedCodeException e) {

        }
    }

    /**
     * Synchronized so that two threads finishing the last pending category at the same moment
     * write the database one after the other.
     */
    private synchronized void updateDb() {
        // Every list is written, including the empty ones, so stale devices of any type are
        // replaced as well.
        DeviceHelper.updateLightDb(lightList);
        DeviceHelper.updateCurtainDb(curtainList);
        DeviceHelper.updateSocketDb(socketList);
        DeviceHelper.updateVenDb(venList);
        DeviceHelper.updateCPMDb(cpmList);
        DeviceHelper.updateAirDb(airList);
        DeviceHelper.updateMusicDb(musicList);
        DeviceHelper.updateWindowDb(windowsList);
        DeviceHelper.updateExistenceDb(existenceList);
        DeviceHelper.updateLandingDb(landingList);
        DeviceHelper.updateProtocolConverterDb(protocolConverterList);
        DeviceHelper.updateAreaDb();

        // The ever-updated flag is set before the broadcast, so receivers of the broadcast already
        // see it as set.
        AppContext.getInstace().setDeviceListEverUpdated();

        Intent intent = new Intent("cc.ralnero.smarthome.action.ACTION_DEVICE_LIST_UPDATED");
        LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(intent);

        // Hint 0 of the device list result is sent once per completed update; the empty case uses
        // hint 1 and the timeout cases use hint 2.
        sendMessage(Result.updateDeviceList.getHint(0));
    }

    /**
     * Called when a local heart beat timeout is retrieved, if successive
     * heart beat timeout happen twice or more in a row, decide the
     * connection is down.
     */
    private void countSuccessiveHeartbeatTimeout() {
        // Example with the threshold of 2: the first timeout raises the counter from 0 to 1 and
        // sets the flag; a second timeout with the flag still set raises it to 2, which marks the
        // local heartbeat as failed and resets both values.
        if (mSuccessiveHeartbeatTimeoutCounter == 0
                || mPreviousHeartbeatTimeout) {
            mSuccessiveHeartbeatTimeoutCounter++;
        }
        if (mSuccessiveHeartbeatTimeoutCounter >= SUCCESSIVE_HEARTBEAT_TIMEOUT_THRESHOLD) {
            ConnectionState.getInstance().setState(
                    ConnectionState.State.LOCAL_HEARTBEAT_FAILED);
            // After a failure both values are reset, so the next failure needs two more timeouts
            // in a row.
            resetHeartbeatCounter();
        } else {
            mPreviousHeartbeatTimeout = true;
        }
    }

    /**
     * reset the mPreviousHeartbeatTimeout and mSuccessiveHeartbeatTimeoutCounter to default
     */
    private void resetHeartbeatCounter() {
        // The boolean is volatile but the counter is not; both are written by this method and by
        // countSuccessiveHeartbeatTimeout.
        mPreviousHeartbeatTimeout = false;
        mSuccessiveHeartbeatTimeoutCounter = 0;
    }

    private void informMessageTimeout(CliPtlMsg pm) {
        String msg = null;
        try {
            // A heartbeat timeout only feeds the streak counter; it sends no hint and no
            // broadcast.
            if (pm.getPtlOpType() == CliPtlOpType.OP_HEARTBEAT) {
                countSuccessiveHeartbeatTimeout();
                return;
            }
            // cases are ordinals of CliPtlOpType
            switch (pm.getPtlOpType().ordinal()) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 26:
                case 33: {
                    // For this group only the detail is taken here; the prefixed timeout hint is
                    // built and sent after the switch, and a null detail sends nothing.
                    msg = pm.getDetail();
                    break;
                }
                case 35:
                case 36:
                case 43: {
                    // This group tells list screens that the request timed out and sends the same
                    // hint used by the other list timeouts.
                    Intent intent = new Intent("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_TIMEOUT");
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(intent);
                    sendMessage(Result.updateDeviceList.getHint(2));
                    break;
                }
                case 44: {
                    mMessageLock.lock();
                    try {
                        // Mapping the request's timestamp to null drops the fragments collected so
                        // far; the request itself has already left the pool.
                        fractionMap.put(pm.getTimeStamp(), null);
                    } finally {
                        mMessageLock.unlock();
                    }
                    Intent intent = new Intent("cc.ralnero.smarthome.action.ACTION_SWITCH_LIST_TIMEOUT");
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(intent);
                    sendMessage(Result.updateDeviceList.getHint(2));
                    break;
                }
                case 37: {
                    sendMessage("查询所有开关ID列表失败，网络超时");
                    break;
                }
                case 40: {
                    // The connection state set depends on the login mode; in a mode that is
                    // neither local nor remote only the hint is sent.
                    AppContext.LoginMode mode = AppContext.getInstace().getLoginMode();
                    if (mode == AppContext.LoginMode.LOCAL) {
                        ConnectionState.getInstance().setState(ConnectionState.State.LOCAL_CONNECTION_FAILED);
                    } else if (mode == AppContext.LoginMode.REMOTE) {
                        ConnectionState.getInstance().setState(ConnectionState.State.REMOTE_LOGIN_TIMEOUT);
                    }
                    sendMessage("查询设备出厂ID失败，网络超时");
                    break;
                }
                case 29: {
                    sendMessage("询问场景设置失败，网络超时");
                    break;
                }
                case 42: {
                    sendMessage("查询开关配置失败，网络超时");
                    break;
                }
                case 32: {
                    sendMessage("查询开关是否存在失败，网络超时");
                    break;
                }
                case 48: {
                    sendMessage("设置场景失败，网络超时");
                    break;
                }
                case 53: {
                    sendMessage("开关配置失败，网络超时");
                    // A hint and a broadcast are both sent here, so options screens can react
                    // besides showing the text.
                    Intent intent = new Intent("cc.ralnero.smarthome.action.ACTION_SWITCH_OPTIONS_TIMEOUT");
                    LocalBroadcastManager.getInstance(AppContext.getInstace()).sendBroadcast(intent);
                    break;
                }
                case 51: {
                    sendMessage("设置亮度失败，网络超时");
                    break;
                }
                case 41: {
                    sendMessage("查询灯光亮度失败，网络超时");
                    break;
                }
            }
            // Only the first group of cases sets msg, so every other case has already sent its own
            // hint or none.
            if (msg != null) {
                msg = "未能" + msg + "," + "网络超时";
                sendMessage(msg);
            }
        } catch (CliPtlUndefinedCodeException e) {
            // do nothing
        }
    }

    public void registListener(Messenger listener) {
        // Listeners are kept until they are unregistered or fail to receive a message in
        // sendMessage.
        msgListeners.add(listener);
    }

    public void unregistListener(Messenger listener) {
        msgListeners.remove(listener);
    }

    private void sendMessage(String msg) {
        // The template is filled once and copied for each listener; the template itself is never
        // sent.
        Message message = Message.obtain();
        message.what = Constants.MSG_WHAT_PROTOCOL_MESSAGE_RESULT;
        Bundle data = new Bundle();
        // Listeners read the hint text from this bundle key, and the message's what value marks it
        // as a protocol result.
        data.putString("cc.ralnero.smarthome.EXTRA_HINT", msg);
        message.setData(data);
        // A copy of the Message object is sent to every listener. A listener whose send throws
        // RemoteException is removed.
        synchronized (msgListeners) {
            for (Iterator<Messenger> i = msgListeners.iterator(); i.hasNext(); ) {
                try {
                    i.next().send(Message.obtain(message));
                } catch (RemoteException e) {
                    i.remove();
                }
            }
        }
    }
}
