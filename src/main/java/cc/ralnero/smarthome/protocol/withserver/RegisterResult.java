package cc.ralnero.smarthome.protocol.withserver;

/**
 * The literal codes 0x08 to 0x0D equal Code's USERNAME_ALREADY_CHANGED through VERIFYING
 * constants, and both must stay in step.
 */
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

	USERNAME_ALREADY_CHANGED(0x08, "登录失败，产品已经被登录"),

	USERNAME_ALREADY_EXIST(0x09, "登录失败，该用户名已存在"),

	SENDING_EMAIL_FAILED(0x0A, "登录失败，邮件发送失败"),

	DATEBASE_ERROR(0x0B, "登录失败，数据库错误"),

	NOT_VERIFIED(0x0C, "登录失败，注册未通过审核"),

	VERIFYING(0x0D, "登录失败，注册请求等待审核中");

	private final int byteCode;
	private String desc;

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
	 * Codes 0x02, 0x03 and 0x05 to 0x07 are not decoded here and throw.
	 */
	static RegisterResult toCliPtlOpResult(int codeByte) throws SerPtlUndefinedCodeException {
		switch (codeByte) {
		case Code.OP_RESULT_SUCCESS:
			return SUCCESS;
		case Code.OP_RESULT_FAILED:
			return FAILED;
		case Code.OP_RESULT_ONLINE_USER_AMOUNT_EXCEED_LIMITATION:
			return ONLINE_USER_AMOUNT_EXCEED_LIMITATION;
		case 0x08:
			return USERNAME_ALREADY_CHANGED;
		case 0x09:
			return USERNAME_ALREADY_EXIST;
		case 0x0A:
			return SENDING_EMAIL_FAILED;
		case 0x0B:
			return DATEBASE_ERROR;
		case 0x0C:
			return NOT_VERIFIED;
		case 0x0D:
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
