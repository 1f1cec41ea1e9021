/*
 * Turns app-level requests for the smart-home gateway and the server into explicit intents aimed
 * at MessageService, then starts that service with them. Every public method first asks
 * isConnected whether the shared ConnectionState reports a usable link, and returns silently if it
 * does not. Otherwise it builds a base intent with newLocalIntent or newRemoteIntent, which sets
 * the message type. It then adds an operate-type code and the request's parameters as extras.
 * Nothing is sent here: startService returns at once and the service does the work, so no method
 * gives its caller a result or an error.
 */
package cc.ralnero.smarthome.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cc.ralnero.smarthome.AppContext;
import cc.ralnero.smarthome.communication.ConnectionState;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAir;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlAlertIOInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlCpmAddInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlCpmInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlDevType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlLockAction;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlLockInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMusicInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlOpType;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneActions;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlSceneTriggerInfo;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlVen;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlWindowInfo;
import cc.ralnero.smarthome.protocol.withgateway.SwitchOptions;
import cc.ralnero.smarthome.protocol.withserver.PasswordModInfo;
import cc.ralnero.smarthome.protocol.withserver.RegModInfo;
import cc.ralnero.smarthome.protocol.withserver.SerPtlOpType;
import cc.ralnero.smarthome.service.MessageService;
import cc.ralnero.smarthome.tool.Constants;

/**
 * Holds only static methods and one static context, so callers never need an instance. All
 * requests share the same extra-key strings, which must stay in step with the keys MessageService
 * reads.
 */
public class Command {

    /**
     * Read once, when the class is first initialized, so AppContext must already be able to supply
     * its application context by then. This one context both addresses every intent and starts the
     * service.
     */
    private static Context context = AppContext.getInstace().getApplicationContext();

    /**
     * get the local intent
     * @return local intent
     */
    private static Intent newLocalIntent() {
        // Builds an explicit intent naming MessageService, so delivery does not depend on intent
        // filters. A fresh intent for each call keeps the extras of one request out of the next.
        Intent i = new Intent(context,
                MessageService.class);
        // Marks the request as local. Every gateway operation below starts from this intent and
        // puts its operate type under the LOCAL-prefixed key.
        i.putExtra("cc.ralnero.smarthome.EXTRA_MESSAGE_TYPE",
                Constants.MESSAGE_TYPE_LOCAL);
        return i;
    }

    /**
     * get the remote intent
     * @return remote intent
     */
    private static Intent newRemoteIntent() {
        // Targets the same service as the local intent. Only the message-type value differs, and
        // at this point that value is all that separates a remote request from a local one.
        Intent i = new Intent(context,
                MessageService.class);
        // Remote requests pair this tag with an operate type from SerPtlOpType under the REMOTE
        // key, not a CliPtlOpType code.
        i.putExtra("cc.ralnero.smarthome.EXTRA_MESSAGE_TYPE",
                Constants.MESSAGE_TYPE_REMOTE);
        return i;
    }

    /**
     * check if a local or remote connection is ready.
     * @return ready or not
     */
    private static boolean isConnected() {
        // Reads the shared singleton at each call, with no caching here, so a change of state
        // takes effect on the very next request.
        ConnectionState.State state = ConnectionState.getInstance().getState();
        // Four states count as ready: local and remote, each in its plain and socket variant. Any
        // other state falls to the default and blocks sending. Local and remote methods both use
        // this one check, so a remote request also goes through while only a local state is set.
        switch (state) {
            case LOCAL_CONNECTED:
            case REMOTE_CONNECTED:
            case LOCAL_SOCKET_CONNECTED:
            case REMOTE_SOCKET_CONNECTED:
                return true;
            default:
                return false;
        }
    }

    public static void stateSceneConfig(CliPtlDevType type,int switchId,int sceneId) {
        // A false result ends the call before any intent is built, so a request made while
        // disconnected is dropped rather than queued.
        if (isConnected() == false) {
            return ;
        }

        // Gets the tagged local base intent; the extras below add the operate code, device type,
        // switch id and scene id, each under its own key.
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_SCENE_CONFIG);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID", switchId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", sceneId);
        // startService hands the intent to MessageService and returns straight away; the request
        // is carried out asynchronously in that service.
        context.startService(intent);
    }

    /**
     * Sends only the operate code. The request takes no parameters, so the service receives just
     * the message type and OP_STATE_SWITCH_ID_LIST.
     */
    public static void stateSwitchIdList() {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_SWITCH_ID_LIST);
        context.startService(intent);
    }

    /**
     * Parameterless query for the gateway id. The method returns nothing, so any reply has to be
     * picked up elsewhere.
     */
    public static void stateGatewayId() {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_GATEWAY_ID);
        context.startService(intent);
    }

    /**
     * Sends the area id beside the lock action. CliPtlLockAction is passed straight to putExtra,
     * so it must be a type an Intent can carry, such as Serializable or Parcelable.
     */
    public static void ctlNoDisturb(int areaId,CliPtlLockAction action) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CTL_NO_DISTURB);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_LOCK_ACTION", action);
        context.startService(intent);
    }

    /**
     * The keys are all distinct, so the order of the putExtra calls does not matter. devId and
     * areaId are both plain ints, so the compiler would not catch a call site that swaps them, for
     * example passing area 3 as the device id.
     */
    public static void ctlDevice(CliPtlDevType devType, int devId, int areaId, CliPtlAction action) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CTL_DEVICE);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", devType);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ID", devId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION",
                action);
        context.startService(intent);
    }

    /**
     * Whole-house command with no area. ctlSpecRoomAllLightsOff is the single-room form, and it
     * adds the room under the area-id key.
     */
    public static void ctlAllLightsOff() {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CTL_ALL_LIGHTS_OFF);
        context.startService(intent);
    }

    /**
     * The room id goes under the same EXTRA_LOCAL_AREA_ID key that ctlDevice and configBrightness
     * use for their area.
     */
    public static void ctlSpecRoomAllLightsOff(int roomId) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CTL_SINGLE_ROOM_ALL_LIGHTS_OFF);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", roomId);
        context.startService(intent);
    }

    /**
     * Sends the scene id together with the list of device actions under OP_CTL_SCENE.
     * configLocalScene uses the same action-list key with a different operate code.
     */
    public static void ctlScene(int sceneId, CliPtlSceneActions actionList) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CTL_SCENE);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", sceneId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_DEVICE_ACTION_LIST",
                actionList);
        context.startService(intent);
    }

    /**
     * Unlike the other methods, this one packs its extras into a Bundle with putSerializable. The
     * operate-type enum is stored as a Serializable, just as putExtra stores it elsewhere, so the
     * same key can be read the same way. The message object must itself be Serializable.
     */
    public static void runCode(CliPtlMsg cliPtlMsg) {
        // The log call runs before the connection check, so the message is logged even when
        // nothing is sent. A null cliPtlMsg throws NullPointerException here.
        Log.e("TTT",cliPtlMsg.toString());
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        Bundle b = new Bundle();
        b.putSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_CODE", cliPtlMsg);
        // Uses OP_RUN_CODE_TWO, while the String overload uses OP_RUN_CODE. Both overloads store
        // their payload under the same scene-code key, so in this class the operate code is the
        // only thing that tells a String payload from a CliPtlMsg one.
        b.putSerializable("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE", CliPtlOpType.OP_RUN_CODE_TWO);
        intent.putExtras(b);
        context.startService(intent);
    }

    /**
     * Sends a raw code string. No null or empty check is made here, so whatever is passed goes
     * into the intent unchanged.
     */
    public static void runCode(String code) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_RUN_CODE);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_CODE", code);
        context.startService(intent);
    }

    /**
     * Configures a scene bound to a switch: device type, switch id, scene id and action list go
     * together under OP_CONFIG_SCENE.
     */
    public static void configLocalScene(CliPtlDevType type,int switchId,int sceneId,
                                        CliPtlSceneActions actionList) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CONFIG_SCENE);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID", switchId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", sceneId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_DEVICE_ACTION_LIST",
                actionList);
        context.startService(intent);
    }

    public static void configLocalSceneTime(CliPtlDevType type,int switchId,int sceneId,
                                            CliPtlSceneActions actionList,CliPtlSceneTriggerInfo cliPtlSceneTriggerInfo) {
        // Sends the same operate code and extras as configLocalScene, plus a trigger-info object
        // under EXTRA_LOCAL_SCENE_TIME. The two requests differ only by whether that extra is
        // present.
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CONFIG_SCENE);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID", switchId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_ID", sceneId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_TIME", cliPtlSceneTriggerInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SCENE_DEVICE_ACTION_LIST",
                actionList);
        context.startService(intent);
    }
    //Set Brightness
    public static void configBrightness(int areaId,int devId,int brightness) {
        // Brightness is passed through as given. No range is enforced here, so any int, negative
        // or large, reaches the service unchanged.
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CONFIG_BRIGHTNESS);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ID",
                devId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_BRIGHTNESS", brightness);
        context.startService(intent);
    }

    /**
     * Carries the whole SwitchOptions object under EXTRA_SWITCH_OPTIONS. That key lacks the LOCAL
     * prefix the other local extras use, so any rename must match the code that reads it.
     */
    public static void configSwitchOptions(SwitchOptions switchOptions) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CONFIG_SWITCH_OPTIONS);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_SWITCH_OPTIONS",
                switchOptions);
        context.startService(intent);
    }


    /**
     * 获得所有窗帘状态 自定义获得
     * @param type
     * @param areaId
     */
    public static void stateDevice4Windows(CliPtlDevType type,int areaId,CliPtlWindowInfo cliPtlWindow) {
        // Window query. The CliPtlWindowInfo goes under the shared EXTRA_LOCAL_DEVICE_ACTION key,
        // the same key that carries a CliPtlAction in ctlDevice, so what that extra holds depends
        // on the operate type sent with it.
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", cliPtlWindow);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_ALL_WINDOWS);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }
    /**
     * 获得所有新风状态 自定义获得
     * @param type
     * @param areaId
     */
    public static void stateDevice4Ven(CliPtlDevType type,int areaId,CliPtlVen cliPtlVen) {
        // Built like the window query: area id, a CliPtlVen under the device-action key,
        // OP_STATE_ALL_VEN, and the device type.
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", cliPtlVen);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_ALL_VEN);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * Reads alert IO state for an area. Unlike ctlAlertIO, it attaches no info object, only the
     * area id, the operate code and the type.
     */
    public static void stateAlertIO(CliPtlDevType type,int areaId) {
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_GET_ALERT_IO);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE",
                type);
        context.startService(intent);
    }

    /**
     * Writes alert IO settings: the CliPtlAlertIOInfo goes under the device-action key together
     * with OP_CTL_ALERT_IO.
     */
    public static void ctlAlertIO(CliPtlDevType type,int areaId,CliPtlAlertIOInfo ioInfo) {
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", ioInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CTL_ALERT_IO);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE",
                type);
        context.startService(intent);
    }

    /**
     * 控制门锁 自定义获得
     * @param type
     * @param areaId
     */
    public static void ctlLock(CliPtlDevType type,int areaId,CliPtlLockInfo cliPtlLockInfo) {
        // Door-lock control follows the same pattern, with the CliPtlLockInfo payload tagged by
        // OP_CTL_DOOR.
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", cliPtlLockInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CTL_DOOR);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * 获取所有媒体信息
     * @param type
     * @param areaId
     * @param cliPtlMusicInfo
     */
    public static void stateDevice4Music(CliPtlDevType type,int areaId,CliPtlMusicInfo cliPtlMusicInfo) {
        // Media query: the CliPtlMusicInfo goes under the device-action key with
        // OP_STATE_ALL_MUSIC.
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", cliPtlMusicInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_ALL_MUSIC);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * Same shape as the other area queries, with a CliPtlAir payload and OP_STATE_ALL_AIR.
     */
    public static void stateDevice4Air(CliPtlDevType type,int areaId,CliPtlAir cliPtlAir) {
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", cliPtlAir);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_ALL_AIR);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE",
                type);
        context.startService(intent);
    }

    /**
     * Reads scene-trigger info. No area id is sent, only the trigger object, the operate code and
     * the device type.
     */
    public static void getSceneTriggerInfo(CliPtlDevType type,CliPtlSceneTriggerInfo info){
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", info);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_GetSceneTrigger);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE",
                type);
        context.startService(intent);

    }

    /**
     * Uses the same CliPtlSceneTriggerInfo payload type as getSceneTriggerInfo and setCPMTime.
     * Only the operate code, here OP_CTL_SetScene_Trigger, separates these three requests.
     */
    public static void stateDevice4SceneTrigger(CliPtlDevType type,CliPtlSceneTriggerInfo cliPtlInfo) {
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", cliPtlInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CTL_SetScene_Trigger);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * Sends the same three extras as stateDevice4SceneTrigger, with OP_CTL_SetTime as the operate
     * code.
     */
    public static void setCPMTime(CliPtlDevType type,CliPtlSceneTriggerInfo cliPtlInfo) {
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", cliPtlInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType. OP_CTL_SetTime);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * Here the device-action key holds a plain int protocol id, not an object. Whatever reads that
     * key must therefore expect an int for this operate code.
     */
    public static void getPorcolInfo(CliPtlDevType type,int protocolID) {
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", protocolID);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_GetPorcolInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * Sends a CliPtlCpmInfo object under the device-action key with OP_CTL_SetPorcolInfo.
     */
    public static void setPorcolInfo(CliPtlDevType type, CliPtlCpmInfo cliPtlCpmInfo) {
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", cliPtlCpmInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType. OP_CTL_SetPorcolInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * Takes the same CliPtlCpmAddInfo payload type as delePorcolDevInfo; the two methods differ
     * only in their operate code.
     */
    public static void SetPorcolDevInfo(CliPtlDevType type, CliPtlCpmAddInfo cliPtlCpmAddInfo) {
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", cliPtlCpmAddInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType. OP_CTL_SetPorcolDevInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * Removal counterpart of SetPorcolDevInfo: same payload key and type, with
     * OP_CTL_delePorcolDevInfo.
     */
    public static void delePorcolDevInfo(CliPtlDevType type, CliPtlCpmAddInfo cliPtlCpmAddInfo) {
        if (isConnected() == false) {
            return ;
        }
        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ACTION", cliPtlCpmAddInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",CliPtlOpType.OP_CTL_delePorcolDevInfo);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * get the status of all specified type devices
     * @param type
     */
    public static void stateDevice(CliPtlDevType type) {
        // Whatever type is passed, the operate code is OP_STATE_ALL_LIGHTS; the type goes in its
        // own extra next to it.
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_ALL_LIGHTS);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * Parameterless no-disturb query. The matching setter, ctlNoDisturb, also needs an area and a
     * lock action.
     */
    public static void stateNoDisturb() {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_NO_DISTURB);
        context.startService(intent);
    }

    /**
     * Sends only OP_STATE_DEVICE_CATEGORY, with no filter attached.
     */
    public static void stateDeviceCategory() {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_DEVICE_CATEGORY);
        context.startService(intent);
    }

    /**
     * Puts the device type under EXTRA_LOCAL_DEVICE_LIST_DEVICE_TYPE, not the
     * EXTRA_LOCAL_DEVICE_TYPE key most methods use. The type for this request and for
     * stateSwitchList must therefore be read from this other key.
     */
    public static void stateDeviceList(CliPtlDevType deviceType) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_DEVICE_LIST);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_LIST_DEVICE_TYPE", deviceType);
        context.startService(intent);
    }

    /**
     * Uses the same list-specific type key as stateDeviceList, with OP_STATE_SWITCH_LIST.
     */
    public static void stateSwitchList(CliPtlDevType deviceType) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_SWITCH_LIST);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_LIST_DEVICE_TYPE", deviceType);
        context.startService(intent);
    }

    /**
     * No parameters are sent; only the operate code for the protocol-converter list.
     */
    public static void stateProtocolConverterList() {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_PROTOCOL_CONVERTER_LIST);
        context.startService(intent);
    }

    /**
     * Reads the brightness of one device in an area. It sends the same area-id and device-id keys
     * that configBrightness uses, but no brightness value.
     */
    public static void stateBrightness(int areaId,int devId) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_BRIGHTNESS);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_AREA_ID", areaId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_ID", devId);
        context.startService(intent);
    }

    /**
     * Asks for a switch's options by id and type, whereas configSwitchOptions sends a whole
     * SwitchOptions object.
     */
    public static void stateSwitchOptions(int switchId, CliPtlDevType type) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_SWITCH_OPTIONS);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID", switchId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * The cpm id is stored under the switch-id key, so it sits where other operations put a switch
     * id.
     */
    public static void ctlInitCpm(int cpmId, CliPtlDevType type) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_CTL_Npm_Init);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID", cpmId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * Existence check for one switch id of a given type, under OP_STATE_DO_SPEC_SWITCH_EXIST.
     */
    public static void stateSwitchIfExist(int switchId, CliPtlDevType type) {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_STATE_DO_SPEC_SWITCH_EXIST);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_SWITCH_ID", switchId);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_DEVICE_TYPE", type);
        context.startService(intent);
    }

    /**
     * Carries no data beyond the operate code, and like every other request it is dropped while
     * isConnected is false.
     */
    public static void localHeartbeat() {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newLocalIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_LOCAL_OPERATE_TYPE",
                CliPtlOpType.OP_HEARTBEAT);
        context.startService(intent);
    }

    /**
     * 注册
     * @param info
     */
    public static void regModRegisterInfo(RegModInfo info) {
        // Starts the remote group. From here on, requests use newRemoteIntent, SerPtlOpType codes
        // and REMOTE-prefixed keys, and the registration info goes in as a single object.
        if (isConnected() == false) {
            return;
        }
        Intent intent = newRemoteIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_OPERATE_TYPE",
                SerPtlOpType.OP_REG_REGISTER_MOD);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_REGISTER_MOD_INFO", info);
        context.startService(intent);
    }

    /**
     * Sends the password change as one PasswordModInfo under EXTRA_REMOTE_PASSWORD_MOD_INFO.
     */
    public static void regChangePassword(PasswordModInfo info) {
        if (isConnected() == false) {
            return;
        }
        Intent intent = newRemoteIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_OPERATE_TYPE",
                SerPtlOpType.OP_REG_PASSWORD_MOD);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_PASSWORD_MOD_INFO", info);
        context.startService(intent);
    }

    /**
     * Uses the same OP_REG_PASSWORD_MOD code as the PasswordModInfo form, but with three separate
     * string extras. Both forms can reach the service, so the operate code alone does not say
     * which keys are filled.
     */
    @Deprecated
    public static void regChangePassword(String username, String oldPassword, String newPassword) {
        if (isConnected() == false) {
            return;
        }
        Intent intent = newRemoteIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_OPERATE_TYPE",
                SerPtlOpType.OP_REG_PASSWORD_MOD);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_REGISTER_USERNAME", username);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_REGISTER_OLD_PASSWORD", oldPassword);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_REGISTER_NEW_PASSWORD", newPassword);
        context.startService(intent);
    }

    /**
     * Reuses the registration username key for a user-info query. The username is passed as given,
     * and a null is put into the intent as well.
     */
    public static void stateGetUserInfo(String username) {
        if (isConnected() == false) {
            return;
        }
        Intent intent = newRemoteIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_OPERATE_TYPE",
                SerPtlOpType.OP_STATE_GET_USER_INFO);
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_REGISTER_USERNAME", username);
        context.startService(intent);
    }

    /**
     * Remote counterpart of localHeartbeat: tagged as remote and sent with
     * SerPtlOpType.OP_HEARTBEAT.
     */
    public static void remoteHeartbeat() {
        if (isConnected() == false) {
            return ;
        }

        Intent intent = newRemoteIntent();
        intent.putExtra("cc.ralnero.smarthome.EXTRA_REMOTE_OPERATE_TYPE",
                SerPtlOpType.OP_HEARTBEAT);
        context.startService(intent);
    }
}
