/*
 * Singleton Observable that holds the app's current connection State and reacts to every change.
 * setState records the new state, notifies observers, then onRefreshed starts or stops the local
 * and remote heartbeats, stops the message service on failures and may trigger an automatic
 * reconnect. A mode is reconnected only after it has connected at least once, and at most twice
 * until a successful connect or a reset clears its counter. New observers receive the current
 * state as soon as they register.
 */
package cc.ralnero.smarthome.communication;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.AppContext.LoginMode;
import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.protocol.withserver.LoginInfo;
import cc.ralnero.smarthome.service.LcMsgManager;
import cc.ralnero.smarthome.service.RmMsgManager;
import cc.ralnero.smarthome.tool.IntentHelper;
import cc.ralnero.smarthome.tool.LogHelper;

import java.util.Observable;
import java.util.Observer;

public class ConnectionState extends Observable {

	/**
	 * Each state has a numeric code, 0x1_ for local and 0x2_ for remote, plus optional description
	 * text that stays null when the one-argument constructor is used.
	 */
	public enum State {
		UNKNOWN(0),

		LOCAL_CONNECTED(0x10),
		LOCAL_GATEWAY_NOT_FOUND(0x11),
		LOCAL_CONNECTION_FAILED(0x12, "无法连接"),
		LOCAL_HEARTBEAT_FAILED(0x13),
		LOCAL_CONNECTION_BROKEN(0x14, "本地连接异常断开"),
		LOCAL_SOCKET_CONNECTED(0x15),

		REMOTE_CONNECTED(0x20),
		REMOTE_CONNECTION_BROKEN(0x21, "远程连接异常断开"),
		REMOTE_CONNECTION_FAILED(0x23, "无法连接远程服务器"),
		REMOTE_HEARTBEAT_FAILED(0x24),
		REMOTE_LOGIN_TIMEOUT(0x25, "登录操作超时"),
		REMOTE_SOCKET_CONNECTED(0x26),
		REMOTE_GATEWAY_OFFLINE(0x27),

		STARTING(0x30), END_BY_USER(0x40);

		private final String desc;
		private final int errCode;

		private State(int errCode) {
			this.desc = null;
			this.errCode = errCode;
		}

		private State(int errCode, String desc) {
			this.desc = desc;
			this.errCode = errCode;
		}

		public int getErrorCodeInHex() {
			return this.errCode;
		}
	}

	private static final String TAG = ConnectionState.class.getSimpleName();
	private static ConnectionState singleton = null;

	/**
	 * Per-mode limit: after two reconnects with no success in between, further failures trigger
	 * nothing.
	 */
	private static final int MAX_RECONNECT_TIMES = 2;

	private volatile boolean localEverConnected = false;
	private volatile boolean remoteEverConnected = false;

	private int localReconnectCounter = 0;
	private int remoteReconnectCounter = 0;

	private State state = State.UNKNOWN;

	public static synchronized ConnectionState getInstance() {
		if (singleton == null) {
			singleton = new ConnectionState();
		}
		return singleton;
	}

	private ConnectionState() {
	}

	/**
	 * Synchronized, so concurrent callers' state changes, notifications and side effects run one
	 * whole call at a time.
	 */
	public synchronized void setState(State state) {

		LogHelper.i(TAG, "previous:" + this.state.toString() + "|current:"
				+ state.toString());
		State previous = this.state;
		this.state = state;

		// Observers hear of the new state before heartbeats and reconnects are acted on.
		this.setChangedAndNotify(this.state);
		this.onRefreshed(previous, this.state);
	}

	private void onRefreshed(State previous, State current) {

		// Only the newly connected mode's heartbeat is restarted; every other state stops both
		// heartbeats.
		if (current == State.LOCAL_CONNECTED) {
			LcMsgManager.getInstance().restartHeartbeat();
		} else if (current == State.REMOTE_CONNECTED) {

			String gatewayId = AppContext.getInstace().getCurrentGatewayId();

			if (gatewayId != null) {

				String savedId = Setting.getRemoteGatewayId();
				gatewayId.equals(savedId);

				// Whenever a remote connection is made, the current gateway id is stored as the
				// remote gateway id.
				Setting.setRemoteGatewayId(gatewayId);
			}

			this.setAlias();

			RmMsgManager.getInstance().restartHeartbeat();

		} else {

			RmMsgManager.getInstance().stopHeartbeat();
			LcMsgManager.getInstance().stopHeartbeat();

		}

		// Success marks the mode as connected once and zeroes its counter, allowing two more
		// reconnects later.
		if (current == State.LOCAL_CONNECTED || current == State.REMOTE_CONNECTED) {

			AppContext.getInstace().isDeviceListEverUpdated();

			if (current == State.LOCAL_CONNECTED) {
				localEverConnected = true;
				localReconnectCounter = 0;
			} else {
				remoteEverConnected = true;
				remoteReconnectCounter = 0;
			}

		} else if (current == State.LOCAL_CONNECTION_FAILED
				|| current == State.LOCAL_HEARTBEAT_FAILED) {

			// Local failures stop the message service, and autoReconnect may then start the local
			// service again.
			IntentHelper.stopMsgService();

			autoReconnect();

		} else if (current == State.REMOTE_CONNECTION_FAILED
				|| current == State.REMOTE_LOGIN_TIMEOUT) {

			IntentHelper.stopMsgService();

			autoReconnect();

		} else if (current == State.REMOTE_GATEWAY_OFFLINE) {

			// Gateway offline stops the service without a reconnect; the two BROKEN states do
			// neither.
			IntentHelper.stopMsgService();

		}
	}

	private void setAlias() {

		LoginInfo acc = AppContext.getInstace().getCurrentLoginInfo();

		if (acc != null) {
			acc.getUsername();
		}
	}

	/**
	 * Uses the current login mode; e.g. in LOCAL mode after one connect, failures one and two
	 * raise the counter to 1 and 2 and each tries a reconnect, while a third finds 2 and does
	 * nothing. The counter is spent even when the wifi or online check then skips the restart.
	 */
	public void autoReconnect() {

		LoginMode loginMode = AppContext.getInstace().getLoginMode();

		if (loginMode == LoginMode.LOCAL) {
			if (localEverConnected) {
				if (localReconnectCounter < MAX_RECONNECT_TIMES) {
					localReconnectCounter++;
					autoReConnectLocal();
				}
			}
		} else if (loginMode == LoginMode.REMOTE) {
			if (remoteEverConnected) {

				if (remoteReconnectCounter < MAX_RECONNECT_TIMES) {
					remoteReconnectCounter++;
					autoReConnectRemote();
				}
			}
		}

	}

	/**
	 * Clears only the current mode's counter; the ever-connected flags are kept.
	 */
	public void resetReconnectCounter() {
		LoginMode loginMode = AppContext.getInstace().getLoginMode();

		if (loginMode == LoginMode.LOCAL) {
			localReconnectCounter = 0;
		} else if (loginMode == LoginMode.REMOTE) {
			remoteReconnectCounter = 0;
		}
	}

	/**
	 * Clears both modes entirely, so no reconnect happens until each mode connects again.
	 */
	public void reset() {
		this.localReconnectCounter = 0;
		this.remoteReconnectCounter = 0;
		this.localEverConnected = false;
		this.remoteEverConnected = false;
	}

	private void autoReConnectRemote() {

		// Needs both network access and a stored login before the remote service is restarted.
		if (AppContext.getInstace().isOnline()) {
			LoginInfo acc = AppContext.getInstace().getCurrentLoginInfo();
			if (acc != null) {

				LogHelper.i(TAG, "autoReConnectRemote");
				IntentHelper.startRemoteService(acc);
			}
		}
	}

	private void autoReConnectLocal() {
		if (AppContext.getInstace().isWifiConnected()) {
			LogHelper.i(TAG, "autoReConnectLocal");
			IntentHelper.startLocalService();
		}
	}

	private void setChangedAndNotify(State state) {
		this.setChanged();
		this.notifyObservers(state);
	}

	/**
	 * setChanged is required because Observable.notifyObservers does nothing without it; all
	 * registered observers are notified, not only the new one.
	 */
	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		this.setChanged();
		this.notifyObservers(this.state);
	}

	public State getState() {
		return this.state;
	}

}
