/*
 * Converts a switch's port bindings between three-integer records (port id, room id, device id)
 * and PortItem objects. decode marks a port whose room or device is 0 or 255 as not configured on
 * a new device, and as disabled otherwise. encode writes a disabled port as 0xFF room and 0xFF
 * device, and any other port with its own room and device ids.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import cc.ralnero.smarthome.bean.PortItem;
import cc.ralnero.smarthome.bean.SwitchItem;

import java.util.ArrayList;
import java.util.List;

public class SwOptPort extends SwitchOptionBase {

	private static final long serialVersionUID = 1L;

	public SwitchItem switchItem;
	
	/**
	 * Only data, portNum, switchDevName and newDev are read here; data must hold 3*portNum
	 * entries.
	 */
	static SwOptPort decode(int[] data, int portNum, int switchId, CliPtlDevType type, String switchDevName, boolean newDev) throws CliPtlUndefinedCodeException {
		SwOptPort swOptPort = new SwOptPort();
		int idx = 0;
		List<PortItem> lst = new ArrayList<>();
		for (int i = 0; i< portNum; i++) {
			int portId = data[idx++];
			int roomId = data[idx++];
			int deviceId = data[idx++];
			PortItem portItem = new PortItem(portId, switchDevName, null, roomId, deviceId);
			if (roomId == 0 || roomId == 255 || deviceId == 0 || deviceId == 255) {
				if (newDev) {
					portItem.setNotConfigured();
				} else {
					portItem.setDisabled(true);
				}
			}
			lst.add(portItem);
		}

		swOptPort.ports.addAll(lst);
		
		return swOptPort;
	}
	
	public List<PortItem> ports = new ArrayList<>();
	
	public List<PortItem> getPorts() {
		return ports;
	}
	
	@Override
	int getOptionMask() {
		return 0x200;
	}

	@Override
	int[] encode() {
		List<PortItem> ports = this.ports;
		int numOfports = ports.size();
		// With no ports the content is empty, so SwitchOptions writes this option as a block of
		// length 0.
		if (numOfports == 0) {
			return new int[0];
		}
		int[] data = new int[numOfports * 3];
		for (int i = 0; i < numOfports; i++) {
			PortItem p = ports.get(i);
			int portId = p.getId();
			int areaId = 0; 
			int deviceId;
			if (p.isDisabled()) {
				areaId = 0xFF;
				deviceId = 0xFF;
			} else {
				// areaId is still 0 at this point, so the shift leaves it 0 and areaId ends up
				// equal to the room id; room 3 encodes as 3.
				areaId <<= 4;
				areaId |= p.getRoomId();
				deviceId = p.getDeviceId();
			}
			
			data[i * 3] = portId;
			data[i * 3 + 1] = areaId;
			data[i * 3 + 2] = deviceId;
		}
		return data;
	}

	@Override
	int getOpType() {
		return 9;
	}
}
