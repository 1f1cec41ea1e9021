/*
 * Tracks requests sent to the remote server until their replies or timeouts arrive, and turns the
 * results into connection-state changes and hint messages for UI listeners. putMessage stores an
 * outgoing message in a lock-guarded pool and schedules a check 3 s later. confirmMessage removes
 * the matching request and hands both messages to distributeMessage, which dispatches by operation
 * type. A daemon timer sends a heartbeat every five minutes; a heartbeat reply resets the timeout
 * counter, and two successive heartbeat timeouts stop the message service. Hints go to every
 * registered Messenger, and a listener that throws RemoteException is dropped.
 */
package cc.ralnero.smarthome.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.command.Command;
import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withserver.GatewayState;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.protocol.withserver.SerLoginResult;
import cc.ralnero.smarthome.protocol.withserver.SerPtlMsg;
import cc.ralnero.smarthome.protocol.withserver.SerPtlOpType;
import cc.ralnero.smarthome.protocol.withserver.SerPtlUndefinedCodeException;
import cc.ralnero.smarthome.tool.Constants;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class RmMsgManager {
	private static final String TAG = RmMsgManager.class.getSimpleName();


	/**
	 * Heartbeat period in ms: 5 × 60 × 1000 = 300000, used both as the first delay and as the
	 * repeat interval.
	 */
	private final static int REMOTE_HEARTBEAT_PEROID = 5 * 60 * 1000;
	private final static int SUCCESSIVE_HEARTBEAT_TIMEOUT_THRESHOLD = 2;

	private static RmMsgManager singleton = null;

	/**
	 * Requests awaiting a reply; every access goes through mMessageLock.
	 */
	private List<SerPtlMsg> mMessagePool = new ArrayList<>();
	private final ReentrantLock mMessageLock = new ReentrantLock();

	/**
	 * Together with mPreviousHeartbeatTimeout, counts heartbeat timeouts with no heartbeat reply
	 * in between; only resetHeartbeatCounter clears both.
	 */
	private int mSuccessiveHeartbeatTimeoutCounter = 0;
	private volatile boolean mPreviousHeartbeatTimeout = false;

	private Timer remoteHeartbeater;
	private final Timer mTimeoutChecker;

	private Set<Messenger> msgListeners = Collections.synchronizedSet(new HashSet<Messenger>());


	private RmMsgManager() {
		singleton = this;
		mTimeoutChecker = new Timer("RemoteTimeoutChecker",true);
	}

	/**
	 * Cancels any existing heartbeat timer before creating a new one, so repeated calls never
	 * leave two schedules running. The first heartbeat fires one full period after the call.
	 */
	public synchronized void restartHeartbeat() {
		if (remoteHeartbeater != null) {
			remoteHeartbeater.cancel();
			remoteHeartbeater.purge();
			remoteHeartbeater = null;
		}
		remoteHeartbeater = new Timer("RemoteHeartbeat", true);
		remoteHeartbeater.schedule(new TimerTask() {
			@Override
			public void run() {
				Command.remoteHeartbeat();
			}
		}, REMOTE_HEARTBEAT_PEROID, REMOTE_HEARTBEAT_PEROID);
	}

	public void stopHeartbeat() {
		if (remoteHeartbeater != null) {
			remoteHeartbeater.cancel();
			remoteHeartbeater.purge();
			remoteHeartbeater = null;
		}
	}

	public static synchronized RmMsgManager getInstance() {
		if (singleton == null) {
			singleton = new RmMsgManager();
		}

		return singleton;
	}

	/**
	 * Each successful add schedules its own one-shot check, and that check removes at most one
	 * timed-out message, the first one found in the pool.
	 */
	public boolean putMessage(SerPtlMsg pm) {
		boolean isAdded;
		mMessageLock.lock();
		try {
			isAdded = mMessagePool.add(pm);
		} finally {
			mMessageLock.unlock();
		}

		// 3秒后检查消息是否超时
		if (isAdded && mTimeoutChecker != null)
			mTimeoutChecker.schedule(new TimeoutCheckerTask(), 3000L);

		return isAdded;
	}

	/**
	 * 消息的发送者通过本方法来确认已收到的消息
	 * @param pm 收到的消息
	 */
	public void confirmMessage(SerPtlMsg pm) {
		SerPtlMsg sentMsg = null;
		// Broadcasts have no matching request, so they skip the pool and reach distributeMessage
		// with a null sentMsg.
		if (!pm.isBroadcast()) {
			sentMsg = removeConfirmedMessage(pm);
			if (sentMsg == null) // 该消息已超时，因此不需要处理
				return;
		}
		distributeMessage(pm, sentMsg);
	}


	private SerPtlMsg removeConfirmedMessage(SerPtlMsg pm) {
		mMessageLock.lock();
		try {
			return removeMacthedMessage(pm);
		} finally {
			mMessageLock.unlock();
		}
	}

	/**
	 * The caller must hold mMessageLock. Returns the first pending request that matches, so
	 * duplicate requests are confirmed one reply at a time.
	 */
	private SerPtlMsg removeMacthedMessage(SerPtlMsg receivedMsg) {
		for (int i = 0; i < mMessagePool.size(); i++) {
			SerPtlMsg sentMsg = mMessagePool.get(i);
			if (sentMsg.match(receivedMsg)) {
				return mMessagePool.remove(i);
			}
		}
		return null;
	}

	private SerPtlMsg removeTimeoutMessage() {
		mMessageLock.lock();
		try {
			for (int i = 0; i < mMessagePool.size(); i++) {
				SerPtlMsg pm = mMessagePool.get(i);
				if (pm.isTimeout()) {
					return mMessagePool.remove(i);
				}
			}
			return null;
		} finally {
			mMessageLock.unlock();
		}
	}

	private void checkMessageTimeout() {
		SerPtlMsg msg = removeTimeoutMessage();
		if (msg != null) {
			informMessageTimeout(msg);
		}
	}

	/**
	 * An undefined operation code from getPtlOpType lands in the empty catch, so such a message is
	 * ignored.
	 */
	private void distributeMessage(SerPtlMsg receivedMsg, SerPtlMsg sentMsg) {
		try {
			switch (receivedMsg.getPtlOpType()) {
				case OP_HEARTBEAT:
					resetHeartbeatCounter();
					break;
				case OP_STATE_GATEWAY_CONNECTION: {
					GatewayState state = receivedMsg.getGatewayState();
					if (state == GatewayState.OFFLINE) {
						ConnectionState.getInstance().setState(ConnectionState.State.REMOTE_GATEWAY_OFFLINE);
					}
					break;
				}
				case OP_LOGIN:
					SerLoginResult result = receivedMsg.getLoginResult();
					// The server's result text goes to listeners before any state changes, and any
					// result other than SUCCESS is handled as a failure.
					sendMessage(result.toString());
					if (result == SerLoginResult.SUCCESS) {
						onRemoteLoginSuccessful(sentMsg, receivedMsg);
					} else {
						onRemoteLoginFailed();
					}
					break;
				case OP_GATEWAY_to_MOBILE: {
					int[] data = receivedMsg.getOpData();
					int ePos = data.length;
					// Scans the payload for embedded gateway messages. When a message parses at
					// offset i, the scan skips ahead by its length; otherwise it advances one
					// element to resynchronise, so one stray leading value gives i=1 before the
					// next parse attempt.
					for (int i = 0; i < ePos; ) {
						CliPtlMsg c = CliPtlMsg.parseSpecial(data, i);
						if (c != null) {
							LogHelper.i(TAG, "LR:" + c.toString());
							// 交给本地消息管理器确认
							LcMsgManager.getInstance().confirmMessage(c);
							i += c.length();
						} else {
							i++;
						}
					}
					break;
				}
			}
		} catch (SerPtlUndefinedCodeException e) {
		}
	}

	private void onRemoteLoginSuccessful(SerPtlMsg sentMsg, SerPtlMsg receivedMsg) {
		AppContext.getInstace().setLoginMode(AppContext.LoginMode.REMOTE);

		LoginInfo info = sentMsg.getLoginInfo();
		if (info != null) {
			AppContext.getInstace().setCurrentLoginInfo(info); // 设置当前的用户信息
			String username = info.getUsername();
			// The password is stored only for the username flagged for remembering, and the flag
			// is then cleared; any other user is remembered without a password.
			if (username.equals(Setting.getUsernameWhichNeedRememberPassword())) {
				Setting.addRememberedUserName(username, true);
				String password = info.getPassword();
				Setting.setRememberedPassword(username, password);
				Setting.setUsernameWhichNeedRememberPassword(null);
			} else {
				Setting.addRememberedUserName(username, false);
			}
		}

		// 查询智能网关ID
		Command.stateGatewayId();
	}

	private void onRemoteLoginFailed() {
		ConnectionState.getInstance().setState(ConnectionState.State.REMOTE_LOGIN_TIMEOUT);
	}

	private void countSuccessiveHeartbeatTimeout() {
		// Trace from a reset: the first timeout goes 0→1, below the threshold of 2, and sets the
		// previous flag. A second timeout with no heartbeat reply in between goes 1→2, which stops
		// the service, reports REMOTE_HEARTBEAT_FAILED and resets the counter.
		if (mSuccessiveHeartbeatTimeoutCounter == 0 || mPreviousHeartbeatTimeout) {
			mSuccessiveHeartbeatTimeoutCounter++;
		}

		if (mSuccessiveHeartbeatTimeoutCounter >= SUCCESSIVE_HEARTBEAT_TIMEOUT_THRESHOLD) {
			IntentHelper.stopMsgService(); // 停止网络服务
			ConnectionState.getInstance().setState(ConnectionState.State.REMOTE_HEARTBEAT_FAILED);

			resetHeartbeatCounter();

			return;
		}

		mPreviousHeartbeatTimeout = true;
	}

	private void resetHeartbeatCounter() {
		mPreviousHeartbeatTimeout = false;
		mSuccessiveHeartbeatTimeoutCounter = 0;
	}

	private void informMessageTimeout(SerPtlMsg pm) {
		try {
			// Only heartbeat and login timeouts change state. The other listed operations just
			// send a timeout hint, and unlisted types are dropped without notice.
			if (pm.getPtlOpType() == SerPtlOpType.OP_HEARTBEAT) {
				countSuccessiveHeartbeatTimeout();
			} else if (pm.getPtlOpType() == SerPtlOpType.OP_REG_PASSWORD_MOD) {
				sendMessage("修改密码失败，操作超时");
			} else if (pm.getPtlOpType() == SerPtlOpType.OP_REG_REGISTER_MOD) {
				sendMessage("修改注册信息失败，操作超时");
			} else if (pm.getPtlOpType() == SerPtlOpType.OP_STATE_GET_USER_INFO) {
				sendMessage("获取注册信息失败，操作超时");
			} else if (pm.getPtlOpType() == SerPtlOpType.OP_LOGIN) {
				sendMessage("远程登录失败，操作超时");
				onRemoteLoginFailed();
			}
		} catch (SerPtlUndefinedCodeException e) {
		}
	}

	public void registListener(Messenger listener) {
		msgListeners.add(listener);
	}

	public void unregistListener(Messenger listener) {
		msgListeners.remove(listener);
	}

	private void sendMessage(Message msg) {
		// Iterating a synchronizedSet requires holding its lock. Each listener gets its own copy
		// from Message.obtain(msg), and a RemoteException removes that listener through the
		// iterator.
		synchronized (msgListeners) {
			for (Iterator<Messenger> i = msgListeners.iterator();i.hasNext();) {
				try {
					i.next().send(Message.obtain(msg));
				} catch (RemoteException e) {
					i.remove();
				}
			}
		}
	}

	public void sendMessage(String hint){
		Message msg = Message.obtain();
		msg.what = Constants.MSG_WHAT_PROTOCOL_MESSAGE_RESULT;
		Bundle bundle = new Bundle();
		bundle.putString("cc.ralnero.smarthome.EXTRA_HINT", hint);
		msg.setData(bundle);

		sendMessage(msg);
	}


	/**
	 * Runs on mTimeoutChecker's daemon thread, so the timeout check and any resulting listener
	 * messages happen off the caller's thread.
	 */
	private class TimeoutCheckerTask extends TimerTask {
		@Override
		public void run() {
			checkMessageTimeout();
		}
	}

}
