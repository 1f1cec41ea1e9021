package cc.ralnero.smarthome.protocol.withserver;

import java.io.Serializable;

/**
 * A password change request. It travels in Intent extras, so it is Serializable.
 */
public class PasswordModInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String username;
	private final String oldPassword;
	private final String newPassword;

	public PasswordModInfo(String username, String oldPassword, String newPassword) {
		this.username = username;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	public String getUsername() {
		return this.username;
	}

	public String getOldPassword() {
		return this.oldPassword;
	}

	public String getNewPassword() {
		return this.newPassword;
	}
}
