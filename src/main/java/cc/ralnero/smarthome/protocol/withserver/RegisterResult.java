/*
 * Maps the one-byte result of a registration request to a constant and back through toByte, and
 * toString returns the Chinese description set with each constant. Every constant here uses the
 * two-argument constructor.
 */
package cc.ralnero.smarthome.protocol.withserver;

public enum RegisterResult {
	/**
	 * 注册成功
	 */
	SUCCESS(Code.OP_RESULT_SUCCESS, "登录成功"),

	/**
	 * 登录失败
	 */
	FAILED(Code.OP_RESULT_FAILED, "登录失败"),

	/**
	 * 在线用户数量上限
	 */
	ONLINE_USER_AMOUNT_EXCEED_LIMITATION(Code.OP_RESULT_ONLINE_USER_AMOUNT_EXCEED_LIMITATION, "登录失败，超过最大用户数限制"),

	USERNAME_ALREADY_CHANGED(Code.OP_RESULT_USERNAME_ALREADY_CHANGED, "登录失败，产品已经被登录"),

	USERNAME_ALREADY_EXIST(Code.OP_RESULT_USERNAME_ALREADY_EXIST, "登录失败，该用户名已存在"),

	SENDING_EMAIL_FAILED(Code.OP_RESULT_SENDING_EMAIL_FAILED, "登录失败，邮件发送失败"),

	DATEBASE_ERROR(Code.OP_RESULT_DATEBASE_ERROR, "登录失败，数据库错误"),

	NOT_VERIFIED(Code.OP_RESULT_NOT_VERIFIED, "登录失败，注册未通过审核"),

	VERIFYING(Code.OP_RESULT_VERIFYING, "登录失败，注册请求等待审核中");

	private final int byteCode;
	private String desc;

	/**
	 * The one-argument constructor leaves desc null, so toString would fall back to the constant
	 * name.
	 */
	RegisterResult(int byteCode) {
		this.byteCode = byteCode;
	}

	RegisterResult(int byteCode, String desc) {
		this.byteCode = byteCode;
		this.desc = desc;
	}

	int toByte() {
		return this.byteCode;
	}

	/**
	 * Accepts 0x00, 0x01, 0x04 and 0x08 to 0x0D. The codes 0x02, 0x03 and 0x05 to 0x07 are defined
	 * in Code but throw SerPtlUndefinedCodeException here, as does any byte above 0x0D.
	 */
	static RegisterResult toCliPtlOpResult(int codeByte) throws SerPtlUndefinedCodeException {
		switch (codeByte) {
		case Code.OP_RESULT_SUCCESS:
			return SUCCESS;
		case Code.OP_RESULT_FAILED:
			return FAILED;
		case Code.OP_RESULT_ONLINE_USER_AMOUNT_EXCEED_LIMITATION:
			return ONLINE_USER_AMOUNT_EXCEED_LIMITATION;
		case Code.OP_RESULT_USERNAME_ALREADY_CHANGED:
			return USERNAME_ALREADY_CHANGED;
		case Code.OP_RESULT_USERNAME_ALREADY_EXIST:
			return USERNAME_ALREADY_EXIST;
		case Code.OP_RESULT_SENDING_EMAIL_FAILED:
			return SENDING_EMAIL_FAILED;
		case Code.OP_RESULT_DATEBASE_ERROR:
			return DATEBASE_ERROR;
		case Code.OP_RESULT_NOT_VERIFIED:
			return NOT_VERIFIED;
		case Code.OP_RESULT_VERIFYING:
			return VERIFYING;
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
