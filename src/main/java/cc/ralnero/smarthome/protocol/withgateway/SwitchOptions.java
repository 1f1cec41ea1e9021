/*
 * Groups a switch's identity with its list of options and serializes both into one integer array.
 * The constructor builds a SwitchItem and calls ref, which stores each known option kind in a
 * typed public field. encode writes the switch id, the encoded device id and the device type byte,
 * then the bitmap and blocks produced by optionContent. Blocks appear in the order of the options
 * list.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import cc.ralnero.smarthome.bean.SwitchItem;
import cc.ralnero.smarthome.model.DevCategory;

import java.io.Serializable;
import java.util.List;

public class SwitchOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	private int switchId;
	
	private String switchDevId;
	
	private List<SwitchOptionBase> options;

	private CliPtlDevType type;

	private SwitchItem switchItem;
	
	public SwitchOptions(int switchId, String switchDevId,
			CliPtlDevType type, List<SwitchOptionBase> options) {
		this.switchId = switchId;
		this.switchDevId = switchDevId;
		this.options = options;
		this.type = type;
		// switchDevId is passed both as the device id and as the name.
		this.switchItem = new SwitchItem(switchId, switchDevId, DevCategory.from(type), switchDevId);
		
		ref(options);
	}

	/**
	 * If two options share a class, the later one ends up in the field. A null list leaves every
	 * field null, but optionContent iterates options, so encode needs a non-null list.
	 */
	private void ref(List<SwitchOptionBase> options) {
		if (options != null) {
			for (SwitchOptionBase option : options) {
				if (option instanceof SwOptAreaId) {
					swOptAreaId = (SwOptAreaId)option;
				} else if (option instanceof SwOptScenario) {
					swOptScenario = (SwOptScenario)option;
				} else if (option instanceof SwOptPort) {
					swOptPort = (SwOptPort)option;
				} else if (option instanceof SwOptExistenceSensorDelay) {
					swOptExistenceSensorDelay = (SwOptExistenceSensorDelay)option;
				} else if (option instanceof SwOptLightSensor) {
					swOptLightSensor = (SwOptLightSensor)option;
				} else if (option instanceof SwOptExistenceSensorAction) {
					swOptExistenceSensorAction = (SwOptExistenceSensorAction)option;
				} else if (option instanceof SwOptProtocolConverter) {
					swOptProtocolAdapter = (SwOptProtocolConverter)option;
				}
			}
		}
	}
	
	/**
	 * These fields are set only by ref during construction, and stay null when the list has no
	 * option of that kind.
	 */
	public SwOptAreaId swOptAreaId;
	
	public SwOptScenario swOptScenario;
	public SwOptPort swOptPort;
	public SwOptExistenceSensorDelay swOptExistenceSensorDelay;
	public SwOptLightSensor swOptLightSensor;
	public SwOptExistenceSensorAction swOptExistenceSensorAction;
	public SwOptProtocolConverter swOptProtocolAdapter;
	
	
	public SwitchItem getSwitchItem() {
		return switchItem;
	}
	
	public List<SwitchOptionBase> getOptions() {
		return options;
	}

	/**
	 * With a four-word device id the result is switch id at index 0, device id at 1 to 4, type
	 * byte at 5, and option content from 6. All three come from switchItem, not from the switchId
	 * field.
	 */
	public int[] encode() {
		int[] devId = CliPtlMsg.encodeGatewayId(this.switchItem.getSwitchDeviceId());
		int[] optionContent = optionContent();
		
		int[] data = new int[devId.length + 1 + 1 + optionContent.length];
		
		data[0] = this.switchItem.getId();
		System.arraycopy(devId, 0, data, 1, devId.length);
		data[devId.length + 1] = this.switchItem.getSwitchType().toCliPtlDevType().toByte();
		System.arraycopy(optionContent, 0, data, 1 + devId.length + 1, optionContent.length);
		return data;
	}

	// Two-byte option bitmap followed by a (type, length, content) block per option
	private int[] optionContent() {
		// The first two slots are reserved for the bitmap, which is filled in after the loop once
		// every mask is known.
		int[] data = new int[2];
		int optionMap = 0;
		for (SwitchOptionBase option : this.options) {
			optionMap |= option.getOptionMask();
			int opType = option.getOpType();
			int[] opData = option.encode();
			
			int[] merged1 = new int[2 + opData.length];
			merged1[0] = opType;
			merged1[1] = opData.length;
			System.arraycopy(opData, 0, merged1, 2, opData.length);
			
			// Each option's type/length/content block is appended by copying into a new, larger
			// array.
			int[] merged = new int[data.length + merged1.length];
			System.arraycopy(data, 0, merged, 0, data.length);
			System.arraycopy(merged1, 0, merged, data.length, merged1.length);
			data = merged;
		}
		
		// Port (0x200) and scenario (0x10) together give 0x210, which is written as msb 0x02 and
		// lsb 0x10.
		int msb = (optionMap >> 8) & 0xff;
		int lsb = optionMap & 0xff;
		
		data[0] = msb;
		data[1] = lsb;
		return data;
	}
	
}
