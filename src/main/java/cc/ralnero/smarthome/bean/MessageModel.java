/*
 * Plain data holder with public fields only: a success flag and message, sender, receiver, type
 * and event time, plus a list of per-device notification entries.
 */
package cc.ralnero.smarthome.bean;

import java.util.List;

public class MessageModel {

    public boolean Successful;
    public String Message;
    public String UserName;
    public String SenderID;
    public String MessageType;
    public String ReceiverID;
    public String EventTime;
    public List<DeviceNotificatonBean> DeviceNotificaton;

    /**
     * One device notification: where the device sits, how it is shown, what alert fired and when,
     * and two push flags.
     */
    public static class DeviceNotificatonBean {
        public String DeviceID;
        public String Floor;
        public String AreaGroup;
        public String DeviceImage;
        public String DeviceName;
        public String AlertType;
        public String DeviceIO;
        public String AlertDateTime;
        public boolean NeedPush;
        public boolean PushSuccess;
    }
}
