/*
 * Immutable serializable value that identifies a camera channel by device serial number plus
 * channel number; the name is carried along but left out of equality and hashing.
 */
package cc.ralnero.smarthome.cam;

import java.io.Serializable;

public class Channel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String serialNum;
	private final int id;
	private final String name;

	public Channel(String serialNum, int channelNo, String channelName) {
		this.serialNum = serialNum;
		this.id = channelNo;
		this.name = channelName;
	}

	public String getSerialNum() {
		return this.serialNum;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Channel)) {
			return false;
		}
		Channel obj = (Channel) o;

		// A null serialNum throws NullPointerException here; two channels that differ only in name
		// compare equal.
		return serialNum.equals(obj.serialNum) && id == obj.id;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the two fields equals compares, so equal channels always share a hash
		// code.
		int result = 17;
		result = result * 31 + serialNum.hashCode();
		result = result * 31 + id;

		return result;
	}

}
