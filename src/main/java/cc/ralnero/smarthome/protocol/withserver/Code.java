/*
 * Collects the numeric constants of the server protocol: frame marker bytes, frame types, byte
 * positions within a frame, operation codes, result codes and gateway-state codes. The result
 * enums and GatewayState in this package switch on these values to turn a received byte into a
 * constant, and their toByte methods give the same values back. Only PTL_HEADER is visible outside
 * the package.
 */
package cc.ralnero.smarthome.protocol.withserver;

public class Code {

	/**
	 * The private constructor keeps the class from being instantiated, since it only groups
	 * constants.
	 */
	private Code() {
	}

	/**
	 * A frame starts with the character 'k' (value 107) and ends with 'm' (value 109).
	 */
	public static final int PTL_HEADER = 'k';
	static final int PTL_TAIL = 'm';

	static final int PTL_TYPE_SERVER_TO_GATEWAY = 0x00;
	static final int PTL_TYPE_SERVER_TO_OPERATOR = 0x01;
	static final int PTL_TYPE_SERVER_TO_MOBILE = 0x02;
	static final int PTL_TYPE_HEARTBEAT = 0xFF;

	static final int PTL_REQUESTER_ID_FOR_BROADCAST = 0x00;

	static final int PTL_VERSION = 0x01;
	static final int PTL_RESERVED = 0x00;

	static final int PTL_MESSAGE_MAX_LENGTH = 0xFF;

	static final int CLIENT_TYPE_MOBILE = 0x00;

	static final int CLIENT_KEY_NONE = 0x00;

	static final int DEFAULT_REQUESTER_ID = 0x00;

	static final int INDEX_RESERVED = 3;
	static final int INDEX_BACKWARDS_TAIL = 1;
	static final int INDEX_BACKWARDS_CHECKSUM = 2;
	static final int INDEX_PROTOCOL_TYPE = 1;
	static final int INDEX_PROTOCOL_VERSION = 2;
	static final int INDEX_MESSAGE_LENGTH_LENGTH = 4;
	static final int INDEX_MESSAGE_LENGTH_START = 3;
	/**
	 * Evaluates to 3 + 4 + 3 + 1 + 2 = 13, the same number as INDEX_DATA_START.
	 */
	final static int INDEX_FIXED_LENGTH = INDEX_MESSAGE_LENGTH_START + INDEX_MESSAGE_LENGTH_LENGTH + INDEX_RESERVED + INDEX_BACKWARDS_TAIL
			+ INDEX_BACKWARDS_CHECKSUM;
	/**
	 * Frame positions counted from the first byte: header at 0, protocol type at 1, version at 2,
	 * a 4-byte message length at 3 to 6, mobile type at 7, requester id at 8, sequence code at 9
	 * and data from 13.
	 */
	static final int INDEX_HEADER = 0;
	final static int INDEX_OP_TYPE = 1;
	final static int INDEX_LOGIN_CLIENT_TYPE = 0;
	final static int INDEX_LOGIN_KEY = 1;
	final static int INDEX_LOGIN_USERNAME_LENGTH = 2;
	final static int INDEX_LOGIN_PASSWORD_LENGTH = 4;
	final static int INDEX_DATA_START = 13;
	final static int INDEX_DATA_GATEWAY_STATE = 1;
	final static int INDEX_DATA_LOGIN_RESULT = 0;
	final static int INDEX_DATA_LOGIN_ALLOCATED_REQ_ID = 1;
	final static int INDEX_DATA_PASSWORD_MOD_RESULT = 0;
	final static int INDEX_DATA_REGISTER_RESULT = 0;
	final static int INDEX_DATA_REGISTER_MOD_RESULT = 0;
	final static int INDEX_DATA_GET_USER_INFO_RESULT = 0;
	final static int INDEX_MESSAGE_SEQUENCE_CODE = 9;
	/**
	 * Derived as 9 - 1 = 8, so the requester id sits one byte before the sequence code and moves
	 * with it if that index changes.
	 */
	final static int INDEX_REQUESTER_ID = INDEX_MESSAGE_SEQUENCE_CODE - 1;
	final static int INDEX_MOBILE_TYPE = 7;
	static final int INDEX_REGISTER_CLIENT_TYPE = 0;
	static final int INDEX_REGISTER_KEY = 1;
	static final int INDEX_GET_USER_INFO_KEY = 0;

	static final int OP_REG_LOGIN = 0x01;
	static final int OP_REG_PASSWORD_MOD = 0x02;
	static final int OP_GET_GATEWAYID = 0x02;
	static final int OP_REG_REGISTER = 0x04;
	static final int OP_REG_REGISTER_MOD = 0x06;
	static final int OP_MOBILE_TO_GATEWAY = 0x03;
	static final int OP_GATEWAY_to_MOBILE = 0x04;
	static final int OP_STATE_GATEWAY_CONNECTION = 0x33;
	static final int OP_STATE_GET_USER_INFO = 0x34;
	static final int OP_HEARTBEAT = 0xFF;
	static final int[] OP_HEARTBEAT_REQ = new int[] { 0, 0, 0 };

	/**
	 * Result codes 0x00 to 0x0D; each result enum decodes only its own subset and throws for the
	 * rest.
	 */
	static final int OP_RESULT_SUCCESS = 0x00;
	static final int OP_RESULT_FAILED = 0x01;
	static final int OP_RESULT_USER_DO_NOT_EXIST = 0x02;
	static final int OP_RESULT_INCORRECT_PASSWORD = 0x03;
	static final int OP_RESULT_ONLINE_USER_AMOUNT_EXCEED_LIMITATION = 0x04;
	static final int OP_RESULT_GATEWAY_DISCONNNECTED_FROM_SERVER = 0x05;
	static final int OP_RESULT_INCORRECT_OLD_PASSWORD = 0x06;
	static final int OP_RESULT_INCORRECT_OLD_USERNAME = 0x07;
	static final int OP_RESULT_USERNAME_ALREADY_CHANGED = 0x08;
	static final int OP_RESULT_USERNAME_ALREADY_EXIST = 0x09;
	static final int OP_RESULT_SENDING_EMAIL_FAILED = 0x0A;
	static final int OP_RESULT_DATEBASE_ERROR = 0x0B;
	static final int OP_RESULT_NOT_VERIFIED = 0x0C;
	static final int OP_RESULT_VERIFYING = 0x0D;

	static final int OP_DATA_GATEWAY_STATE_ONLINE = 0x00;
	static final int OP_DATA_GATEWAY_STATE_OFFLINE = 0x01;
}
