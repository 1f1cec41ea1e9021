/*
 * Maps the one-byte result of a get-user-info request to SUCCESS, FAILED or USER_DO_NOT_EXIST and
 * back through toByte. All three constants use the one-argument constructor, so desc stays null
 * and toString returns the constant name.
 */
package cc.ralnero.smarthome.protocol.withserver;

public enum GetUserInfoResult {
	SUCCESS(Code.OP_RESULT_SUCCESS),
	
	FAILED(Code.OP_RESULT_FAILED),
	
	/**
	 * 用户名不存在
	 */
	USER_DO_NOT_EXIST(Code.OP_RESULT_USER_DO_NOT_EXIST);
	
	private final int byteCode;
	private String desc;
	
	GetUserInfoResult(int byteCode) {
		this.byteCode = byteCode;
	}
	
	GetUserInfoResult(int byteCode, String desc) {
		this.byteCode = byteCode;
	}
	
	int toByte() {
		return this.byteCode;
	}
	
	/**
	 * Accepts only 0x00, 0x01 and 0x02; a byte such as 0x03 throws SerPtlUndefinedCodeException
	 * instead of returning null.
	 */
	static GetUserInfoResult toCliPtlOpResult(int codeByte) throws SerPtlUndefinedCodeException {
		switch (codeByte) {
		case Code.OP_RESULT_SUCCESS:
			return SUCCESS;
		case Code.OP_RESULT_FAILED:
			return FAILED;
		case Code.OP_RESULT_USER_DO_NOT_EXIST:
			return USER_DO_NOT_EXIST;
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
