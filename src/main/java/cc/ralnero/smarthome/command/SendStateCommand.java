/*
 * Single-method command that acts on the serializable value passed as sn.
 */
package cc.ralnero.smarthome.command;

import java.io.Serializable;

public interface SendStateCommand {

    void exec(Serializable sn);
}
