/*
 * Maps the one-byte result of a remote login to a constant and back through toByte; toString
 * returns the Chinese description set with each constant. It is the only result enum here that
 * covers every result code defined in Code.
 */
package cc.ralnero.smarthome.protocol.withserver;

public enum SerLoginResult {
	/**
	 * 远程登录成功
	 */
	SUCCESS(Code.OP_RESULT_SUCCESS, "远程登录成功"),

	/**
	 * 登录失败
	 */
	FAILED(Code.OP_RESULT_FAILED, "远程登录失败"),

	/**
	 * 用户名不存在或密码不正确
	 */
	USER_DO_NOT_EXIST(Code.OP_RESULT_USER_DO_NOT_EXIST, "远程登录失败，用户名不存在或密码不正确"),

	/**
	 * 密码不正确
	 */
	INCORRECT_PASSWORD(Code.OP_RESULT_INCORRECT_PASSWORD, "远程登录失败，用户名不存在或密码不正确"),

	/**
	 * 在线用户数量上限
	 */
	ONLINE_USER_AMOUNT_EXCEED_LIMITATION(Code.OP_RESULT_ONLINE_USER_AMOUNT_EXCEED_LIMITATION, "远程登录失败，超过在线用户数量限制"),

	/**
	 * 网关与服务器无通讯连接
	 */
	GATEWAY_DISCONNNECTED_FROM_SERVER(Code.OP_RESULT_GATEWAY_DISCONNNECTED_FROM_SERVER, "远程登录失败，网关与服务器无通讯连接"),

	INCORRECT_OLD_PASSWORD(Code.OP_RESULT_INCORRECT_OLD_PASSWORD, "远程登录失败，旧密码错误"),

	INCORRECT_OLD_USERNAME(Code.OP_RESULT_INCORRECT_OLD_USERNAME, "远程登录失败，旧用户名不存在"),

	USERNAME_ALREADY_CHANGED(Code.OP_RESULT_USERNAME_ALREADY_CHANGED, "远程登录失败，用户名已修改一次，不允许再修改"),

	USERNAME_ALREADY_EXIST(Code.OP_RESULT_USERNAME_ALREADY_EXIST, "远程登录失败，新用户名已存在"),

	SENDING_EMAIL_FAILED(Code.OP_RESULT_SENDING_EMAIL_FAILED, "远程登录失败，发送邮件失败"),

	DATEBASE_ERROR(Code.OP_RESULT_DATEBASE_ERROR, "远程登录失败，数据库错误"),

	NOT_VERIFIED(Code.OP_RESULT_NOT_VERIFIED, "远程登录失败，注册未通过审核"),

	VERIFYING(Code.OP_RESULT_VERIFYING, "远程登录失败，注册请求正等待审核");

	/**
	 * The byte sent or received for this result; toByte returns it unchanged.
	 */
	private final int byteCode;
	private String desc;

	SerLoginResult(int byteCode) {
		this.byteCode = byteCode;
	}

	SerLoginResult(int byteCode, String desc) {
		this.byteCode = byteCode;
		this.desc = desc;
	}

	int toByte() {
		return this.byteCode;
	}

	/**
	 * Covers all fourteen codes from 0x00 to 0x0D, one constant each; any other byte, such as 0x0E
	 * or 0xFF, throws SerPtlUndefinedCodeException.
	 */
	static SerLoginResult toCliPtlOpResult(int codeByte) throws SerPtlUndefinedCodeException {
		switch (codeByte) {
		case Code.OP_RESULT_SUCCESS:
			return SUCCESS;
		case Code.OP_RESULT_FAILED:
			return FAILED;
		case Code.OP_RESULT_USER_DO_NOT_EXIST:
			return USER_DO_NOT_EXIST;
		case Code.OP_RESULT_INCORRECT_PASSWORD:
			return INCORRECT_PASSWORD;
		case Code.OP_RESULT_ONLINE_USER_AMOUNT_EXCEED_LIMITATION:
			return ONLINE_USER_AMOUNT_EXCEED_LIMITATION;
		case Code.OP_RESULT_GATEWAY_DISCONNNECTED_FROM_SERVER:
			return GATEWAY_DISCONNNECTED_FROM_SERVER;
		case Code.OP_RESULT_INCORRECT_OLD_PASSWORD:
			return INCORRECT_OLD_PASSWORD;
		case Code.OP_RESULT_INCORRECT_OLD_USERNAME:
			return INCORRECT_OLD_USERNAME;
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
