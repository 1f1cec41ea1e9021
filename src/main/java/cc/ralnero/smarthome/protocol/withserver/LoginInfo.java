package cc.ralnero.smarthome.protocol.withserver;

import java.io.Serializable;

/**
 * A cloud account. It travels in Intent extras, so it is Serializable.
 */
public class LoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String username;
	private final String password;

	public LoginInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}
}
