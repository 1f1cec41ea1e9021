/*
 * Keeps the latest protocol-module state as one lazily created, shared instance. BaseState drives
 * saveState, which stores the message's getAllState array. Unlike the add-state holder, it offers
 * no reset.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class CPMState extends BaseState {
    private static CPMState singleton = null;
    private static final String TAG = SocketState.class.getSimpleName();

    private CPMState() {
    }

    /**
     * An empty array until the first successful save, so readers never see null here.
     */
    private int[] cpmState = new int[0];

    public static synchronized CPMState getInstance() {
        if (singleton == null) {
            singleton = new CPMState();
        }
        return singleton;
    }

    public int[] getCPMState(){
        return cpmState;
    }

    @Override
    protected boolean saveState(CliPtlMsg pm) {
        try {
            int[] ptlCpmState = pm.getAllState();
            if (ptlCpmState == null) {
                return false;
            } else {
                this.cpmState = ptlCpmState;
                return true;
            }
        } catch (CliPtlUndefinedCodeException e) {
            return false;
        }
    }
}
