/*
 * Converts a light-sensor option between objects and a sequence of 16-bit values, each split into
 * a high and low byte. The current brightness comes first, then one value per threshold. decode
 * joins each pair with decodeBrightness, and encode splits the values back. getThresholds returns
 * the live list, so thresholds added through it are written by encode.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.util.ArrayList;

public class SwOptLightSensor extends SwitchOptionBase {

	private static final long serialVersionUID = 1L;

	@Override
	int getOptionMask() {
		return 0x40;
	}
	
	SwOptLightSensor() {
		
	}
	
	/**
	 * data must hold 2 + 2*thresholdNum entries.
	 */
	static SwOptLightSensor decode(int[] data, int thresholdNum) {
		int idx = 0;
		int cMSB = data[idx++];
		int cLSB = data[idx++];
		SwOptLightSensor swOptLightSensor = new SwOptLightSensor();
		swOptLightSensor.currentBrightness = decodeBrightness(cMSB, cLSB);
		for (int i = 0; i < thresholdNum; i++) {
			int thresholdMSB = data[idx++];
			int thresholdLSB = data[idx++];
			int threshold = decodeBrightness(thresholdMSB, thresholdLSB);
			swOptLightSensor.thresholds.add(threshold);
		}
		return swOptLightSensor;
	}
	
	private int currentBrightness;
	
	public int getCurrentBrightness() {
		return currentBrightness;
	}
	
	private ArrayList<Integer> thresholds = new ArrayList<Integer>();

	public ArrayList<Integer> getThresholds() {
		return thresholds;
	}
	
	/**
	 * For example, msb 0x01 and lsb 0x2C give 300; lsb must fit in eight bits or it overlaps msb's
	 * bits.
	 */
	private static int decodeBrightness(int msb, int lsb) {
		return (msb << 8) | lsb;
	}

	@Override
	int[] encode() {
		int[] data = new int[2 + thresholds.size() * 2];
		int idx = 0;
		
		// High byte first: 300 becomes 0x01 followed by 0x2C.
		data[idx++] = currentBrightness >> 8;
		data[idx++] = currentBrightness & 0xff;
		
		for (int t : thresholds) {
			data[idx++] = t >> 8;
			data[idx++] = t & 0xff;
		}
		
		return data;
	}

	@Override
	int getOpType() {
		return 6;
	}
}
