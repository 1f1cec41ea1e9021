/*
 * Keeps the latest protocol-module add state as one lazily created, process-wide instance.
 * saveState, inherited from BaseState, stores the array returned by the message's getAllState. A
 * failed save leaves the previous array in place, and reset empties it again.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class CPMAddState extends BaseState {
    private static CPMAddState singleton = null;
    private static final String TAG = SocketState.class.getSimpleName();
    private CPMAddState() {
    }
    /**
     * Starts empty rather than null, so callers can read its length before any message has been
     * saved.
     */
    private int[] cpmState = new int[0];

    public static synchronized CPMAddState getInstance() {
        if (singleton == null) {
            singleton = new CPMAddState();
        }
        return singleton;
    }

    /**
     * Returns the stored array itself, so every caller shares the same instance.
     */
    public int[] getCPMAddState(){
        return cpmState;
    }
    public void reset() {
        this.cpmState = new int[0];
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
