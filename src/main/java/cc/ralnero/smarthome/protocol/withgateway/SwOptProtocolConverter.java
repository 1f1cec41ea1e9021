/*
 * Represents a protocol converter option: 16-bit type, brand and model codes plus a baud rate,
 * carried as seven byte-sized ints. decode builds the object through the four-argument
 * constructor, so id and areaId stay 0. encode writes only type, brand, model and the baud code.
 * BaudRate pairs each rate with a code from 0 to 7, and the supported list offers all eight.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.util.ArrayList;
import java.util.List;

public class SwOptProtocolConverter extends SwitchOptionBase {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A shared static list, filled once when the class loads; getSupportedBaudRate hands out this
	 * same list.
	 */
	private static List<BaudRate> supported = new ArrayList<BaudRate>();
	
	static {
		supported.add(BaudRate.B2400);
		supported.add(BaudRate.B4800);
		supported.add(BaudRate.B9600);
		supported.add(BaudRate.B14400);
		supported.add(BaudRate.B19200);
		supported.add(BaudRate.B38400);
		supported.add(BaudRate.B57600);
		supported.add(BaudRate.B115200);
	}

	public SwOptProtocolConverter(int id,
			int areaId,
			int type,
			int brand,
			int model,
			BaudRate baudRate) {
		this.id = id;
		this.areaId = areaId;
		this.type = type;
		this.brand = brand;
		this.model = model;
		this.baudRate = baudRate;
	}

	/**
	 * This constructor leaves baudRate null, and encode calls baudRate.encode(), so setBaudRate
	 * must be called before encoding.
	 */
	public SwOptProtocolConverter(int id, int areaId, int type,
			int brand, int model) {
		this.id = id;
		this.areaId = areaId;
		this.type = type;
		this.brand = brand;
		this.model = model;
	}

	public SwOptProtocolConverter(int type,
			int brand,
			int model,
			BaudRate baudRate) {
		this.type = type;
		this.brand = brand;
		this.model = model;
		this.baudRate = baudRate;
	}

	/**
	 * The layout is type high, type low, brand high, brand low, model high, model low, baud code;
	 * data[0]=0x01 and data[1]=0x02 give type 258. An unknown baud code leaves baudRate null.
	 */
	static SwOptProtocolConverter decode(int[] data) {
		int type = (data[0] << 8) | data[1];
		int brand = (data[2] << 8) | data[3];
		int model = (data[4] << 8) | data[5];
		BaudRate baudRate = BaudRate.decode(data[6]);
		return new SwOptProtocolConverter(type, brand, model, baudRate);
	}
	
	public static List<BaudRate> getSupportedBaudRate() {
		return supported;
	}
	
	private int id;
	private int areaId;
	private int type;
	private int brand;
	private int model;
	private BaudRate baudRate;
	
	public int getId() {
		return id;
	}
	
	public int getAreaId() {
		return areaId;
	}
	
	public int getType() {
		return type;
	}
	public int getBrand() {
		return brand;
	}
	public int getModel() {
		return model;
	}

	public void setType(int type) {
		this.type = type;
	}
	public void setBrand(int brand) {
		this.brand = brand;
	}
	public void setModel(int model) {
		this.model = model;
	}

	public BaudRate getBaudRate() {
		return baudRate;
	}
	
	public void setBaudRate(BaudRate baudRate) {
		this.baudRate = baudRate;
	}
	
	public enum BaudRate {
		B2400(0x00, 2400), B4800(0x01, 4800), B9600(0x02, 9600), B14400(0x03, 14400), B19200(0x04, 19200), B38400(0x05, 38400), B57600(0x06, 57600), B115200(0x07, 115200);
		
		private final int code;
		private final int baudRate;
		BaudRate(int code, int baudRate) {
			this.code = code;
			this.baudRate = baudRate;
		}
		public int getBaudRate() {
			return baudRate;
		}
		public int encode() {
			return code;
		}
		/**
		 * Prints the numeric rate, for example "9600", so a list of rates displays as plain
		 * numbers.
		 */
		public String toString() {
			return Integer.toString(baudRate);
		}
		
		/**
		 * Codes 0 to 7 map in declaration order, and any other code returns null rather than
		 * throwing.
		 */
		public static BaudRate decode(int code) {
			switch(code) {
			case 0:
				return B2400;
			case 1:
				return B4800;
			case 2:
				return B9600;
			case 3:
				return B14400;
			case 4:
				return B19200;
			case 5:
				return B38400;
			case 6:
				return B57600;
			case 7:
				return B115200;
			default:
				return null;
			}
		}
	}

	@Override
	int[] encode() {
		// Six slots for the three 16-bit fields plus one for the baud code.
		int[] data = new int[5 + 2];
		int idx = 0;
		data[idx++] = type >> 8;
		data[idx++] = type & 0xff;
		data[idx++] = brand >> 8;
		data[idx++] = brand & 0xff;
		data[idx++] = model >> 8;
		data[idx++] = model & 0xff;
		data[idx++] = baudRate.encode();
		return data;
	}

	@Override
	int getOptionMask() {
		return 0x800;
	}

	@Override
	int getOpType() {
		return 11;
	}
}
