/*
 * Wraps a scenario count and an eight-bit bitmap. The constructor expands the bitmap into
 * configMap, which holds ids 1 to 8. setConfiged and setUnconfiged change only that map, while
 * encode writes back the count and bitmap as they were constructed.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.util.HashMap;

public class SwOptScenario extends SwitchOptionBase {

	private static final long serialVersionUID = 1L;

	/**
	 * @param scenariosBitmap
	 */
	public SwOptScenario(int scenarioNum, int scenariosBitmap) {
		this.cnt = scenarioNum;
		this.bitmap = scenariosBitmap;
		configMap = new HashMap<>();
		for (int i = 0; i < 8; i++) {
			// Bit i marks scenario i+1, so bitmap 0x05 marks scenarios 1 and 3.
			if ((this.bitmap & (1 << i)) != 0) {
				configMap.put(i + 1, true);
			}
		}
	}

	private int cnt;
	private int bitmap;
	
	private HashMap<Integer, Boolean> configMap;
	
	public boolean isConfiged(int id) {
		// An id absent from the map reads as not configured.
		return configMap.get(id) != null && configMap.get(id).equals(true);
	}
	public void setConfiged(int id) {
		configMap.put(id,  true);
	}
	
	public void setUnconfiged(int id) {
		configMap.remove(id);
	}
	
	@Override
	int getOptionMask() {
		return 0x10;
	}

	static SwOptScenario decode(int[] data) {
		return new SwOptScenario(data[0], data[1]);
	}

	@Override
	int[] encode() {
		return new int[] {
				cnt,
				bitmap
			};
	}

	@Override
	int getOpType() {
		return 4;
	}
}
