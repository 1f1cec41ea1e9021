package cc.ralnero.smarthome.bean;

/**
 * Reply of the scene calls that only report success. Field names are the JSON keys.
 */
public class GetSceneModel {

    public boolean Successful;

    public String Message;

    public boolean isSuccessful() {
        return Successful;
    }

    public String getMessage() {
        return Message;
    }
}
