/*
 * Keeps the most recent door lock state from the gateway as a singleton int array; saveState
 * replaces the array whole from each CliPtlMsg, and getLockState returns it as is.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlUndefinedCodeException;

public class LockState extends BaseState {
    private static final String TAG = SocketState.class.getSimpleName();

    private static LockState singleton = null;
    /**
     * Stays an empty array until a message is saved, so readers get length 0 rather than null.
     */
    private int[] lockState = new int[0];

    private LockState() {
    }

    public static synchronized LockState getInstance() {
        if (singleton == null) {
            singleton = new LockState();
        }
        return singleton;
    }

    /**
     * 获得所有门锁的状态
     * @return The State Collection
     */
    public int[] getLockState() {
        return lockState;
    }


    @Override
    protected boolean saveState(CliPtlMsg pm) {
        try{
            int[] state = pm.getAllState();
            if(state == null){
                return false;
            }
            // A null state or an unknown code returns false and leaves the earlier array in place.
            lockState = state;

        }catch (CliPtlUndefinedCodeException e){
            return false;
        }

        return true;
    }
}
