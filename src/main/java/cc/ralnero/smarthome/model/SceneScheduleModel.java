/*
 * Serializable data holder for a scene schedule message. It holds the sender, receiver, message
 * type and text, event time, user and success flag, plus a list of scheduled scenes. Each
 * ScenesBean carries its run time, area, repeat setting and status, alongside a nested SceneBean
 * with the scene's references and voice settings. All fields are public and are strings, except
 * the flags, the lists and the untyped scene Status.
 */
package cc.ralnero.smarthome.model;

import cc.ralnero.smarthome.bean.GetSceneGroupModel;

import java.io.Serializable;
import java.util.List;

/**
 * 定时
 */

public class SceneScheduleModel implements Serializable
{

    public String SenderID;
    public String ReceiverID;
    public String MessageType;
    public String Message;
    public String EventTime;
    public String UserName;
    public boolean Successful;
    public List<ScenesBean> Scenes;

    public static class ScenesBean implements Serializable
    {
        public String ID;
        public String GroupID;
        public String Name;
        public String RunTime;
        public String Area;
        public String Repeat;
        public SceneBean Scene;
        public String CreateTime;
        public String UserName;
        public String Status;

        public static class SceneBean implements Serializable
        {
            public String ID;
            public String Name;
            public Object Status;
            public List<GetSceneGroupModel.SceneReffModel> SceneReference;
            public boolean IsVoice;
            public String VoiceText;
        }
    }
}
