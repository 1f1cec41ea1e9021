/*
 * Holds the latest light states from gateway messages as a lazily created singleton, nested by
 * area id and then light id, with one CliPtlAction per light. saveState overrides BaseState and
 * replaces the whole map with the one parsed from a CliPtlMsg. The getters read whichever map was
 * stored last.
 */
package cc.ralnero.smarthome.model;

import android.util.SparseArray;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

/**
 * 灯光状态处理类
 */

public class LightState extends BaseState {
    private static final String TAG = LightState.class.getSimpleName();

    private static LightState singleton = null;
    /**
     * Starts empty, so lookups made before the first saved message return null instead of failing.
     */
    private SparseArray<SparseArray<CliPtlAction>> lightState = new SparseArray<>();

    private LightState() {
    }

    /**
     * getInstance is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized LightState getInstance() {
        if (singleton == null) {
            singleton = new LightState();
        }
        return singleton;
    }

    /**
     * 获得所有灯的状态
     * @return The State Collection
     */
    public SparseArray<SparseArray<CliPtlAction>> getAllLightState() {
        // Returns the stored map itself, not a copy, so callers can see and change the live state
        // until the next saveState replaces it.
        return lightState;
    }

    /**
     * 获得某一个区域灯的状态
     * @param areaId AreaId
     * @return the status of lights
     */
    public SparseArray<CliPtlAction> getSpecAreaLightState(int areaId){
        return lightState.get(areaId);
    }

    /**
     * 获得某一个灯的状态
     * @param areaId AreaId
     * @param lightId lightId
     * @return the status of light
     */
    public CliPtlAction getSpecLightState(int areaId, int lightId){
        // Returns null both when the area is unknown and when the light is absent from that area.
        SparseArray<CliPtlAction> actions = getSpecAreaLightState(areaId);
        if (actions != null){
            return actions.get(lightId);
        }

        return null;
    }

    @Override
    protected boolean saveState(CliPtlMsg pm) {
        try{
            // A null state or an unknown code returns false and keeps the previous map. Otherwise
            // the map is replaced whole, not merged, so areas missing from the message drop out of
            // the state.
            SparseArray<SparseArray<CliPtlAction>> state = pm.getAllDeviceState();
            if(state == null){
                return false;
            }
            lightState = state;

        }catch (CliPtlUndefinedCodeException e){
            return false;
        }

        return true;
    }
}
