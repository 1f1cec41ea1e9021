/*
 * Converts an existence-sensor action option between objects and its integer-array form: one
 * bitmap of supported ports, then one bitmap for each threshold. decode reads the supported bitmap
 * first, then builds one SwOptThreshold per threshold and fills its current action from that
 * threshold's bitmap. encode does the reverse by OR-ing each port's code back into a bitmap.
 * SupportedPort maps bit i to port id i+1.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwOptExistenceSensorAction extends SwitchOptionBase {

	private static final long serialVersionUID = 1L;

	@Override
	int getOptionMask() {
		return 0x400;
	}
	
	SwOptExistenceSensorAction() {
		
	}
	
	/**
	 * The caller passes thresholdNum, and data must hold at least 1 + thresholdNum entries.
	 */
	static SwOptExistenceSensorAction decode(int[] data, int thresholdNum) {
		SwOptExistenceSensorAction swOptExistenceSensorAction = new SwOptExistenceSensorAction();
		int idx = 0;
		
		int supportedPortBitmap = data[idx++];
		swOptExistenceSensorAction.supportedActions.addAll(SupportedPort.decode(supportedPortBitmap));
		
		for (int i = 0; i < thresholdNum; i++) {
			int currentPortBitmap = data[idx++];
			// Threshold i gets id i+1 and scene ids 2i+1 and 2i+2; for example, i=1 gives id 2
			// with scenes 3 and 4.
			SwOptThreshold threshold = new SwOptThreshold(i + 1, (i * 2) + 1, (i * 2) + 2);
			threshold.getCurrentAction().addAll(SupportedPort.decode(currentPortBitmap));
			swOptExistenceSensorAction.thresholds.add(threshold);
		}
		
		return swOptExistenceSensorAction;
	}
	
	private List<SwOptThreshold> thresholds = new ArrayList<SwOptThreshold>();
	public List<SwOptThreshold> getThresholds() {
		return thresholds;
	}
	
	private List<SupportedPort> supportedActions = new ArrayList<SwOptExistenceSensorAction.SupportedPort>();
	
	public List<SupportedPort> getSupportedActions() {
		return supportedActions;
	}

	@Override
	int[] encode() {
		// One word for the supported ports plus one per threshold, in the same order that decode
		// reads them.
		int[] data = new int[1 + thresholds.size()];
		int idx = 0;
		
		data[idx++] = getBitmap(supportedActions);
		
		for (SwOptThreshold threshold : thresholds) {
			data[idx++] = getBitmap(threshold.getCurrentAction());
		}
		
		return data;
	}
	
	/**
	 * Ports 1 and 3 give 0x01 | 0x04 = 0x05.
	 */
	private static int getBitmap(List<SupportedPort> list) {
		int bitmap = 0;
		for (SupportedPort p : list) {
			bitmap |= p.getCode();
		}
		return bitmap;
	}

	@Override
	int getOpType() {
		return 10;
	}
	
	public static class SupportedPort implements Serializable {
		private static final long serialVersionUID = 1L;
		private boolean checked = false;
		private final int portId;
		
		public SupportedPort(int portId) {
			this.portId = portId;
		}
		
		/**
		 * Only bits 0 to 7 are examined, so higher bits in code yield no port; 0x05 yields ports 1
		 * and 3.
		 */
		public static List<SupportedPort> decode(int code) {
			List<SupportedPort> l = new ArrayList<SwOptExistenceSensorAction.SupportedPort>();
			for (int i = 0; i < 8; i++) {
				if ((((1 << i) & code)) != 0) {
					l.add(new SupportedPort(i + 1));
				}
			}
			return l;
		}

		public boolean isChecked() {
			return checked;
		}
		
		public void setChecked(boolean isChecked) {
			this.checked = isChecked;
		}
		
		/**
		 * Only port ids are compared, so two ports with different checked flags still match.
		 */
		public boolean match(SupportedPort supportedPort) {
			return portId == supportedPort.portId;
		}
		
		@Override
		public String toString() {
			return "端口" + portId;
		}
		
		/**
		 * Port id n maps to bit n-1, so port 3 gives 1 << 2 = 4.
		 */
		public int getCode() {
			return 1 << (portId - 1);
		}
	}
}
