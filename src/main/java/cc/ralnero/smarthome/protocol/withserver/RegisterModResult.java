/*
 * Maps the one-byte result of a registration-change request to a constant and back through toByte;
 * toString gives the description set with each constant.
 */
package cc.ralnero.smarthome.protocol.withserver;

public enum RegisterModResult {

	/**
	 * 修改注册成功
	 */
	SUCCESS(Code.OP_RESULT_SUCCESS, "修改注册信息成功"),

	/**
	 * 修改注册失败
	 */
	FAILED(Code.OP_RESULT_FAILED, "修改注册信息失败"),

	/**
	 * 修改注册失败 ，不存在该用户
	 */
	USER_DO_NOT_EXIST(Code.OP_RESULT_USER_DO_NOT_EXIST, "修改注册信息失败 ，不存在该用户");

	private final int byteCode;
	private String desc;

	RegisterModResult(int byteCode) {
		this.byteCode = byteCode;
	}

	RegisterModResult(int byteCode, String desc) {
		this.byteCode = byteCode;
		this.desc = desc;
	}

	int toByte() {
		return this.byteCode;
	}

	/**
	 * Accepts only 0x00, 0x01 and 0x02; for example 0x03 throws SerPtlUndefinedCodeException.
	 */
	static RegisterModResult toCliPtlOpResult(int codeByte) throws SerPtlUndefinedCodeException {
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
