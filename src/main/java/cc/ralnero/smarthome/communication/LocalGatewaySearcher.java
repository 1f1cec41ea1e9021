/*
 * Finds the local gateway over UDP: sends a short request text to the search address from Setting
 * on port 988, accepts a reply whose first bytes match the expected answer text, and returns the
 * sender's IP address. getLocalGatewayIp repeats findLocalGateway with a longer receive timeout
 * each time and throws once every attempt has failed.
 */
package cc.ralnero.smarthome.communication;

import cc.ralnero.smarthome.preferences.Setting;
import cc.ralnero.smarthome.tool.LogHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class LocalGatewaySearcher {

	private static final String GATEWAY_ANSWER = "HLK-RM04";
	private static final byte[] GATE_ANSWER_DATA = GATEWAY_ANSWER.getBytes();

	private static final String BROADCAST_ADDR = "255.255.255.255";

	private static final int GATEWAY_ANSWER_PORT = 988;
	/**
	 * Replies longer than the buffer are cut off, which does not matter because only the leading
	 * bytes are checked.
	 */
	private static final int GATEWAY_ANSWER_LENGTH = 32;
	private static final String GATEWAY_ASK = "HLK";

	private static final int UDP_SK_INITAL_TIMEOUT = 800;
	private static final int UDP_SK_TIMEOUT_INCREMENT = 500;

	private static final String TAG = LocalGatewaySearcher.class
			.getSimpleName();

	private LocalGatewaySearcher() {
	}

	public static String getLocalGatewayIp(int times)
			throws LocalGatewaySearcherException {

		String answer;
		int timeout;
		for (int i = 0; i < times; i++) {
			// Attempt i waits 800 + 500*i ms; e.g. three attempts wait 800, 1300 and 1800 ms,
			// about 3.9 s in the worst case.
			timeout = UDP_SK_INITAL_TIMEOUT + UDP_SK_TIMEOUT_INCREMENT * i;
			try {
				answer = findLocalGateway(timeout);
				return answer;
			} catch (LocalGatewaySearcherException e1) {
			}
		}

		// A times value of 0 or less reaches this line at once, without any attempt.
		throw new LocalGatewaySearcherException("超过最大尝试次数");
	}

	// Broadcasts a discovery request and returns the address of the gateway that answers
	public static String findLocalGateway(int timeout)
			throws LocalGatewaySearcherException {
		DatagramSocket socket;
		try {

			// Bound to a free ephemeral port; the gateway replies to that port.
			socket = new DatagramSocket();

		} catch (SocketException e2) {
			throw new LocalGatewaySearcherException("SocketException");
		}

		String ip;

		try {

			socket.setSoTimeout(timeout);
			DatagramPacket sendPacket = new DatagramPacket(GATEWAY_ASK
					.getBytes(), GATEWAY_ASK.getBytes().length, InetAddress
					.getByName(Setting.getGatewaySearchAddress()), GATEWAY_ANSWER_PORT);
			DatagramPacket recvPacket = new DatagramPacket(new byte[GATEWAY_ANSWER_LENGTH], GATEWAY_ANSWER_LENGTH);

			socket.send(sendPacket);

			// Blocks for up to timeout ms; a timeout is an IOException and is handled below.
			socket.receive(recvPacket);

			if (!check(recvPacket.getData())) {
				// A wrong reply ends this attempt at once without waiting for another packet; this
				// exception does not pass through the IOException handler.
				throw new LocalGatewaySearcherException("wrong checksum");
			}

			ip = recvPacket.getAddress().getHostAddress();

			LogHelper.i(TAG, ip);

			return ip;

		} catch (UnknownHostException e) {
			throw new LocalGatewaySearcherException("UnknownHostException");

		} catch (IOException e) {
			LogHelper.i(TAG, "-----UDP timeout--");
			throw new LocalGatewaySearcherException("IOException");

		} finally {
			// Closes the socket on every path, including a successful return.
			socket.close();
		}

	}

	/**
	 * Compares only a prefix as long as the expected answer, which is shorter than the 32-byte
	 * buffer that getData returns, so indexing stays in range; a reply shorter than the prefix
	 * fails, because the unused bytes are zero.
	 */
	private static boolean check(byte[] ans) {
		final int len = GATE_ANSWER_DATA.length;
		for (int i = 0; i < len; i++) {
			if (GATE_ANSWER_DATA[i] != ans[i]) {
				return false;
			}
		}
		return true;
	}
}
