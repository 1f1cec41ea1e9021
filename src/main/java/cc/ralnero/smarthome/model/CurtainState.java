/*
 * Holds the latest curtain device actions as one lazily created, shared instance. The map is keyed
 * by area id, then by device id. saveState swaps in the whole map from the message's
 * getAllDeviceState, and the getters walk that two-level map.
 */
package cc.ralnero.smarthome.model;

import android.util.SparseArray;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class CurtainState extends BaseState {
    private static CurtainState singleton = null;
    private static final String TAG = CurtainState.class.getSimpleName();

    private CurtainState() {
    }

    /**
     * Empty until the first save, so the lookups below return null instead of throwing.
     */
    private SparseArray<SparseArray<CliPtlAction>> curtainState = new SparseArray<>();

    public static synchronized CurtainState getInstance() {
        if (singleton == null) {
            singleton = new CurtainState();
        }
        return singleton;
    }

    public SparseArray<SparseArray<CliPtlAction>> getAllCurtainState(){
        return curtainState;
    }

    public SparseArray<CliPtlAction> getSpecAreaCurtainState(int areaId){
        // Returns null when the area has no entry.
        return curtainState.get(areaId);
    }

    /**
     * Returns null when either the area or the device within it is absent, for example area 3
     * present but device 7 missing.
     */
    public CliPtlAction getSpecCurtainState(int areaId, int devId){
        SparseArray<CliPtlAction> ele = getSpecAreaCurtainState(areaId);
        if (ele != null){
            return ele.get(devId);
        } else {
            return null;
        }
    }

    @Override
    protected boolean saveState(CliPtlMsg pm) {
        try {
            SparseArray<SparseArray<CliPtlAction>> ptlCurtainState = pm.getAllDeviceState();
            if (ptlCurtainState == null){
                return false;
            } else {
                this.curtainState = ptlCurtainState;
                return true;
            }
        } catch (CliPtlUndefinedCodeException e) {
            return false;
        }
    }
}
