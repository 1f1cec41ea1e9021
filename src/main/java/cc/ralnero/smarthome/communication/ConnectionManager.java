/*
 * Lazily created singleton that opens TCP sockets to the home system in three ways: a local socket
 * to whatever address UDP discovery returns, a remote socket to the server host and port stored in
 * Setting, and a setup socket to a configured address with a bounded connect. Discovery and setup
 * both use port 8081. Each path sets the read timeout and disables Nagle's algorithm, and closes
 * the socket itself if that fails, so a caller gets a fully configured socket or an exception and
 * owns closing what is returned.
 */
package cc.ralnero.smarthome.communication;

import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.Constants;
import cc.ralnero.smarthome.tool.LogHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ConnectionManager {

	private final static String TAG = ConnectionManager.class.getSimpleName();

	private static ConnectionManager singleton = null;

	/**
	 * Synchronized so two threads calling at once cannot each build an instance.
	 */
	public static synchronized ConnectionManager getInstance() {
		if (singleton == null) {
			singleton = new ConnectionManager();
		}
		return singleton;
	}

	private static final String DEFAULT_LOCAL_SERVER_IP = "192.168.16.254";
	private static final int DEFAULT_LOCAL_SERVER_PORT = 8081;

	private ConnectionManager() {
	}

	public Socket getLocalTcpSocket() throws ConnectionException,
			LocalGatewaySearcherException {
		// A read timeout of 0 makes reads block without limit.
		return getNewLocalTcpSocket(0);
	}

	public Socket getRemoteTcpSocket(int readTimeout) throws ConnectionException {

		try {
			String mIp = Setting.getRemoteServerIpAddress();
			int mPort = Setting.getRemoteServerPort();

			// The two timestamps, converted with Constants.MILL_TO_NANO, bracket the blocking
			// connect so its duration can be read from the log.
			long t0 = System.nanoTime();
			LogHelper.i(TAG, "Socket Start:" + (t0 / Constants.MILL_TO_NANO));
			Socket sk = new Socket(mIp, mPort);
			long t1 = System.nanoTime();
			LogHelper.i(TAG, "Socket Start:" + (t1 / Constants.MILL_TO_NANO));

			try {
				sk.setSoTimeout(readTimeout);
				sk.setTcpNoDelay(true);
			} catch (SocketException e) {
				try {
					sk.close();
				} catch (IOException e1) {
				}
				throw new ConnectionException("无法设置本地服务器socket的属性");
			}

			return sk;
		} catch (UnknownHostException e) {
			throw new ConnectionException("无效的本地服务器主机名");
		} catch (IOException e) {
			throw new ConnectionException("无法创建本地服务器socket");
		}

	}

	public Socket getNewLocalTcpSocket(int readTimeout)
			throws ConnectionException, LocalGatewaySearcherException {
		// Three discovery attempts wait 800, 1300 and 1800 ms; if all fail,
		// LocalGatewaySearcherException propagates unwrapped instead of becoming a
		// ConnectionException.
		String mIp = LocalGatewaySearcher.getLocalGatewayIp(3);
		int mPort = DEFAULT_LOCAL_SERVER_PORT;

		Socket socket;

		try {
			socket = new Socket(mIp, mPort);

			try {
				socket.setSoTimeout(readTimeout);
				socket.setTcpNoDelay(true);
			} catch (SocketException e) {
				try {
					socket.close();
				} catch (IOException e2) {
				}
				throw new ConnectionException("无法设置本地服务器socket的属性");
			}

			return socket;
		} catch (UnknownHostException e) {
			throw new ConnectionException("无效的本地服务器主机名");
		} catch (IOException e) {
			throw new ConnectionException("无法创建本地服务器socket");
		}

	}

	/**
	 * Connects to the gateway's setup address (Setting; the fixed default unless set) without
	 * discovery; connectionTimeout bounds the connect and readTimeout each read, both in milliseconds.
	 */
	public Socket initGatewwaySocket(int connectionTimeout, int readTimeout)
			throws IOException {
		// Created unconnected so that connect can take a timeout; the host-and-port constructor
		// would block on connect with no bound.
		Socket socket = new Socket();

		SocketAddress socketAddress = new InetSocketAddress(
				Setting.getGatewaySetupAddress(DEFAULT_LOCAL_SERVER_IP), DEFAULT_LOCAL_SERVER_PORT);

		try {
			socket.connect(socketAddress, connectionTimeout);
			socket.setSoTimeout(readTimeout);
			socket.setTcpNoDelay(true);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e2) {
			}
			// The original IOException is rethrown as is, unlike the other two methods, which wrap
			// failures in ConnectionException.
			throw e;
		}

		return socket;
	}
}
