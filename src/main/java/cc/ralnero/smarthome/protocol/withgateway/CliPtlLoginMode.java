/*
 * Two login modes, LOCAL and REMOTE, with no byte codes attached.
 */
package cc.ralnero.smarthome.protocol.withgateway;

public enum CliPtlLoginMode {
    LOCAL, REMOTE
}
