/*
 * Names the two transitions a configuration step can request from its host activity.
 */
package cc.ralnero.smarthome.cam;

public enum CamConfigEvent {
    GO_STEP_TWO,
    GO_STEP_THREE
}
