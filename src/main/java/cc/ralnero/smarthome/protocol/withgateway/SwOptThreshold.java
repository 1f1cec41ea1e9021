/*
 * One threshold entry: a fixed id, optional intro and outro scene ids, a mutable list of port
 * actions and a brightness threshold. The constructors that omit scene ids set them to INVAILD_ID
 * (-1). SwOptExistenceSensorAction.decode uses the three-argument form and fills the actions
 * through getCurrentAction.
 */
package cc.ralnero.smarthome.protocol.withgateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwOptThreshold implements Serializable {
	
	public static final int INVAILD_ID = -1;
	
	private static final long serialVersionUID = 1L;
	private final int id;
	private List<SwOptExistenceSensorAction.SupportedPort> currentAction;
	private final int introSceneId;
	private final int outroSceneId;
	/**
	 * No constructor sets this, so it is 0 until setBrightnessThreshold is called.
	 */
	private int brightnessThreshold;
	
	public SwOptThreshold(int id,
			int introSceneId,
			int outroSceneId) {
		this.id = id;
		this.currentAction = new ArrayList<SwOptExistenceSensorAction.SupportedPort>();
		this.introSceneId = introSceneId;
		this.outroSceneId = outroSceneId;
	}
	public SwOptThreshold(int id,
			int introSceneId) {
		this.id = id;
		this.currentAction = new ArrayList<SwOptExistenceSensorAction.SupportedPort>();
		this.introSceneId = introSceneId;
		this.outroSceneId = INVAILD_ID;
	}
	public SwOptThreshold(int id) {
		this.id = id;
		this.currentAction = new ArrayList<SwOptExistenceSensorAction.SupportedPort>();
		this.introSceneId = INVAILD_ID;
		this.outroSceneId = INVAILD_ID;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Returns the live list, so additions made by callers are what
	 * SwOptExistenceSensorAction.encode reads.
	 */
	public List<SwOptExistenceSensorAction.SupportedPort> getCurrentAction() {
		return currentAction;
	}
	public int getIntroSceneId() {
		return introSceneId;
	}
	public int getOutroSceneId() {
		return outroSceneId;
	}
	
	public int getBrightnessThreshold() {
		return brightnessThreshold;
	}
	
	public void setBrightnessThreshold(int brightnessThreshold) {
		this.brightnessThreshold = brightnessThreshold;
	}
}
