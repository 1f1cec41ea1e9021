/*
 * A switch option holding the room a switch belongs to, encoded as a single int under option mask
 * 0x01.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public class SwOptAreaId extends SwitchOptionBase {

	private static final int INVALID_ID = -1;
	private static final int NOT_CONFIGURED_ROOM_ID = 0;
	private static final long serialVersionUID = 1L;

	private int roomId;

	/**
	 * A room id of 0 is stored as -1, so new SwOptAreaId(0).encode() gives [-1], while new
	 * SwOptAreaId(5) encodes as [5].
	 */
	public SwOptAreaId(int roomId) {
		if (roomId == NOT_CONFIGURED_ROOM_ID)
			this.roomId = INVALID_ID;
		else
			this.roomId = roomId;
	}

	/**
	 * Reads only element 0, so an empty array throws ArrayIndexOutOfBoundsException. A decoded 0
	 * becomes -1 through the constructor.
	 */
	static SwOptAreaId decode(int[] arrayData) {
		int roomId = arrayData[0];
		return new SwOptAreaId(roomId);
	}

	@Override
	int[] encode() {
		int data[] = new int[1];
		data[0] = roomId;
		return data;
	}

	@Override
	int getOpType() {
		return 0;
	}

	public int getRoomId() {
		return roomId;
	}

	/**
	 * Stores the value as given, without the constructor's mapping, so setRoomId(0) leaves 0 in
	 * place.
	 */
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	/**
	 * The bit this option occupies in the switch-option mask.
	 */
	@Override
	int getOptionMask() {
		return 0x01;
	}

}
