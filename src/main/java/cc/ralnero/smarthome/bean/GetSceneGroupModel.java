/*
 * Holds a scene-group message as public fields: status and message fields, sender and receiver
 * ids, voice data, the device list, scene groups and scene references.
 */
package cc.ralnero.smarthome.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The outer class does not implement Serializable; only its three nested types do.
 */
public class GetSceneGroupModel {
    public List<DevicesBean> Devices;

    public String Status;

    public String Name;

    public boolean Successful;

    public String Area;

    public String Message;

    public String MessageType;

    public String ID;

    public String EventTime;

    public List<SceneGroupBean> SceneGroup;

    public List<SceneReffModel> SceneReference;

    public String UserName;
    public String ReceiverID;
    public String SenderID;
    public boolean IsVoice;
    public String Image;
    public String VoiceText;

    public static class DevicesBean implements Serializable{

        public int Area;

        public String ID;

        public String GroupID;

        public SceneReffModel Scene;
    }

    public static class SceneGroupBean implements Serializable{
        public String Image;

        public int Status;

        public String Name;

        public String Area;

        public String ID;

        public String ShowName;

        public String AreaName;
        public String VoiceText;
        public boolean IsVoice;

        public List<SceneReffModel> SceneReference;

    }

    /**
     * Every field has a non-null default. Strings start empty except Sequence "1" and RunTime
     * "00:00"; Delay is 0, Status is 1 and openTime is false, so a new reference has usable values
     * before any are assigned.
     */
    public static class SceneReffModel implements Serializable{
        public String ID="";

        public String Name="";

        public String SceneImage="";

        public String Command="";

        public String CreateTime="";

        public String Sequence="1";

        public int Delay = 0;

        public String RunTime="00:00";

        public String Repeat="";

        public String Extension="";


        public int Status = 1;
        public boolean openTime=false;

    }
}
