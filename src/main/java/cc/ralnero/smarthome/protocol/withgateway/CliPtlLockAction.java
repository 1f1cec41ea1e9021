/*
 * Lock and unlock actions for an area, each carrying a CliPtlCode byte code and a label that
 * toString returns instead of the constant name.
 */
package cc.ralnero.smarthome.protocol.withgateway;

/**
 * 锁定区域的动作
 */
public enum CliPtlLockAction {
    LOCK(CliPtlCode.SWITCH_LOCK, "锁定"), UNLOCK(CliPtlCode.SWITCH_UNLOCK, "解锁");

    private final int byteCode;
    private final String name;

    CliPtlLockAction(int byteCode, String name) {
        this.byteCode = byteCode;
        this.name = name;
    }

    int toByte() {
        return byteCode;
    }

    /**
     * Reverse of toByte: maps a received code back to its action, and any code other than
     * SWITCH_UNLOCK or SWITCH_LOCK throws CliPtlUndefinedCodeException.
     */
    static CliPtlLockAction toCliPtlAction(int codeByte) throws CliPtlUndefinedCodeException {
        switch (codeByte) {
            case CliPtlCode.SWITCH_UNLOCK:
                return UNLOCK;
            case CliPtlCode.SWITCH_LOCK:
                return LOCK;
            default:
                throw new CliPtlUndefinedCodeException("不存在对应的协议类型");
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
