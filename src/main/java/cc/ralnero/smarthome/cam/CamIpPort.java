package cc.ralnero.smarthome.cam;

/**
 * The current address of a camera, as the camera lookup returns it.
 */
public class CamIpPort {

	private final String ip;
	private final int port;

	public CamIpPort(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return this.ip;
	}

	public int getPort() {
		return this.port;
	}
}
