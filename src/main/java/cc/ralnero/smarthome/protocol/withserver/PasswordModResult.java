/*
 * Maps the one-byte result of a password change to a constant and back through toByte, and
 * toString gives the Chinese description set with each constant.
 */
package cc.ralnero.smarthome.protocol.withserver;

public enum PasswordModResult {
	/**
	 * 修改密码成功
	 */
	SUCCESS(Code.OP_RESULT_SUCCESS, "修改密码成功"),
	
	/**
	 * 修改密码失败
	 */
	FAILED(Code.OP_RESULT_FAILED, "修改密码失败"),
	
	/**
	 * 修改密码失败，用户名不存在
	 */
	USER_DO_NOT_EXIST(Code.OP_RESULT_USER_DO_NOT_EXIST, "修改密码失败，用户名不存在"),
	
	/**
	 * 修改密码失败，原密码不正确
	 */
	INCORRECT_OLD_PASSWORD(Code.OP_RESULT_INCORRECT_OLD_PASSWORD, "修改密码失败，原密码不正确");
	
	private final int byteCode;
	private String desc;
	
	PasswordModResult(int byteCode) {
		this.byteCode = byteCode;
	}
	
	PasswordModResult(int byteCode, String desc) {
		this.byteCode = byteCode;
		this.desc = desc;
	}
	
	int toByte() {
		return this.byteCode;
	}
	
	/**
	 * Accepts only 0x00 to 0x03: for example 0x03 gives INCORRECT_OLD_PASSWORD. A byte such as
	 * 0x04, which Code defines for other results, still throws SerPtlUndefinedCodeException here.
	 */
	static PasswordModResult toCliPtlOpResult(int codeByte) throws SerPtlUndefinedCodeException {
		switch (codeByte) {
		case Code.OP_RESULT_SUCCESS:
			return SUCCESS;
		case Code.OP_RESULT_FAILED:
			return FAILED;
		case Code.OP_RESULT_USER_DO_NOT_EXIST:
			return USER_DO_NOT_EXIST;
		case Code.OP_RESULT_INCORRECT_OLD_PASSWORD:
			return INCORRECT_OLD_PASSWORD;
		default:
			throw new SerPtlUndefinedCodeException("");
		}
	}
	
	@Override
	public String toString() {
		if (this.desc != null) {
			return this.desc;
		}
		return super.toString();
	}
	
}
