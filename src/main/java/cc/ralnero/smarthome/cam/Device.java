package cc.ralnero.smarthome.cam;

import java.io.Serializable;

/**
 * A camera or recorder, keyed by serial number. A digChannel of 0 is a camera, a positive value
 * the number of channels of a recorder.
 */
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String serialNum;
	private final String name;
	private final String ip;
	private final int port;
	private final String username;
	private final String password;
	private final int digChannel;

	public Device(String serialNum, String name, String ip, int port, String username,
			String password, int digChannel) {
		this.serialNum = serialNum;
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.username = username;
		this.password = password;
		this.digChannel = digChannel;
	}

	public String getSerialNum() {
		return this.serialNum;
	}

	public String getName() {
		return this.name;
	}

	public String getIp() {
		return this.ip;
	}

	public int getPort() {
		return this.port;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	public int getDigChannel() {
		return this.digChannel;
	}

	/**
	 * Devices from separate queries are map keys of each other (CamListPage), so equality uses the
	 * serial number, as Channel does.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Device)) {
			return false;
		}
		return serialNum.equals(((Device) o).serialNum);
	}

	@Override
	public int hashCode() {
		return serialNum.hashCode();
	}
}
