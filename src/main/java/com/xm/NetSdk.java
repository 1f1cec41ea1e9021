/*
 * Wraps a native device SDK: the class loads its native libraries once and exposes them as native
 * methods on one shared instance. Its public callback methods turn incoming events into calls on
 * listeners the app registers. getInstance builds that instance on first use, and the constructor
 * initialises the native layer through DevInit, after H264DVRUserData when the two-argument
 * overload is used. Each event type keeps a single listener that a later setter replaces, except
 * disconnects, which fan out to a list; alarm events also pass a stop flag set by onStopAlarmMsg.
 */
package com.xm;

import android.net.DhcpInfo;

import com.xm.net.NetConfig;
import com.xm.utils.OutputDebug;

import java.util.ArrayList;
import java.util.List;

public class NetSdk {


    static {
        // These load once, when the class initialises, in the listed order and before any native
        // method can run. If a library is not found, the native methods throw UnsatisfiedLinkError
        // and getInstance returns null, as when the SDK fails to initialise.
        try {
            System.loadLibrary("mxmnetsdk");
            System.loadLibrary("h264tomp4");
            System.loadLibrary("AndroidforNetSdk");
        } catch (UnsatisfiedLinkError e) {
            OutputDebug.OutputDebugLogD("NetSdk", "no native library: " + e.getMessage());
        }
    }


    private static final String MYMSG = "NetSdk";

    //region get obj
    private static NetSdk instance = null;


    /**
     * Calls DevInit on every construction. getInstance constructs at most once, but this public
     * constructor lets callers run the initialisation again.
     */
    public NetSdk() {
        DevInit();
    }

    /**
     * In this overload H264DVRUserData runs before DevInit, so the login count and protocol string
     * are handed over before the native layer is initialised.
     */
    public NetSdk(int dwMaxLoginNum, String sProtocol_Ver) {
        H264DVRUserData(dwMaxLoginNum, sProtocol_Ver);
        DevInit();
    }

    /**
     * Synchronized, so two threads cannot both create the instance. When construction throws
     * UnsatisfiedLinkError, instance stays null and null is returned, so a later call tries again.
     */
    public synchronized static NetSdk getInstance() {
        if (instance == null) {
            try {
                instance = new NetSdk();
            } catch (UnsatisfiedLinkError e) {
                return null;
            }
        }
        return instance;
    }

    /**
     * The arguments are used only when no instance exists yet; if either overload ran first, this
     * returns that instance and ignores dwMaxLoginNum and sProtocol_Ver. Unlike the no-argument
     * overload, this one does not catch UnsatisfiedLinkError, which reaches the caller.
     */
    public synchronized static NetSdk getInstance(int dwMaxLoginNum, String sProtocol_Ver) {
        if (instance == null) {
            instance = new NetSdk(dwMaxLoginNum, sProtocol_Ver);
        }
        return instance;
    }

    //endregion

    //region 设备状态
    public interface OnDevStatusListener {
        void onDevStatus(int devStatus);
    }

    private OnDevStatusListener mDevStatusLs;


    public final void setOnDevStatus(OnDevStatusListener ls) {
        mDevStatusLs = ls;
    }

    /**
     * Counts calls to setOnAudioDataLisener, including calls passing null; it is read only for
     * that method's debug log.
     */
    private int mCount = 0;

    /**
     * Returns 0 here and ignores its arguments; because it is protected, a subclass can replace
     * it.
     */
    protected long onLoginDev(int wndNo, int mPlayNo, int mSocketStyle) {
        return 0;
    }

    private int mWndNo = 0;
    public boolean bdecoderclear = false;

    private int mSocketStyle = 0;

    //endregion

    //region 断线
    public interface OnDisConnectListener {
        void onDisConnect(int lLoginID, long dwUser, byte[] pchDVRIP, long nDVRPort);
    }

    /**
     * Plain ArrayList read by OnDisConnect's for-each loop. Adding or removing a listener from
     * inside onDisConnect makes that loop throw ConcurrentModificationException.
     */
    private List<OnDisConnectListener> mDisConnectLsList = new ArrayList<>();

    /**
     * Ignores null and any listener already present by equals, so each listener is called once per
     * disconnect, however often it is registered.
     */
    public final void setOnDisConnectListener(OnDisConnectListener ls) {
        if (ls == null) {
            return;
        }
        if (mDisConnectLsList.contains(ls)) {
            return;
        }
        mDisConnectLsList.add(ls);
    }

    /**
     * The contains check makes removing an absent or null listener a no-op; since duplicates are
     * never added, remove takes out the only copy.
     */
    public void removeDisConnectLs(OnDisConnectListener ls) {
        if (ls == null) {
            return;
        }
        if (!mDisConnectLsList.contains(ls)) {
            return;
        }
        mDisConnectLsList.remove(ls);
    }

    /**
     * 报警回调
     */

    public interface OnAlarmListener {
        void onAlarm(long lLoginID, int ichannel, int nEvent, int nState, int[] dwhandler);
    }

    private OnAlarmListener mAlarmLs = null;

    /**
     * Like the other single-listener setters, this replaces rather than adds: a second call
     * discards the first listener, and null turns alarm delivery off.
     */
    public final void setOnAlarmListener(OnAlarmListener ls) {
        mAlarmLs = ls;
    }

    public interface OnRPlayBackCompletedListener {
        void onRPlayBackCompleted(long channel, long currentSize, long totalSize, long dwUser);
    }

    private OnRPlayBackCompletedListener mRPlayBackCompletedLs = null;

    public final void setOnRPlayBackCompletedListener(OnRPlayBackCompletedListener ls) {
        mRPlayBackCompletedLs = ls;
    }

    /**
     * Calls disconnect listeners in registration order. iOnLineBift is passed on as lLoginID and
     * lngID as dwUser, while this method's own dwUser argument is not passed on.
     */
    public void OnDisConnect(int iOnLineBift, long lngID, byte[] pchDVRIP,
                             long nDVRPort, long dwUser) {
        for (OnDisConnectListener ls : mDisConnectLsList) {
            ls.onDisConnect(iOnLineBift, lngID, pchDVRIP, nDVRPort);
        }
    }

    /**
     * Set by onStopAlarmMsg and read only by OnMessageDataInFromAlarm. While it is true, alarm
     * events are dropped before logging and before the listener, and nothing holds them for later.
     */
    private boolean mbStopAlarmMsg = false;

    /**
     * lAlarmHandle reaches the listener as lLoginID, iType as nEvent, iStatus as nState and time
     * as dwhandler; dwUser is dropped. The println runs even when no alarm listener is set.
     */
    public void OnMessageDataInFromAlarm(long lAlarmHandle, int ichannel,
                                         int iType, int iStatus, int[] time, long dwUser) {
        if (mbStopAlarmMsg)
            return;
        System.out.println("OnMessageDataInFromAlarm:" + iType + ":" + iStatus + ":" + time);
        if (null != mAlarmLs) {
            mAlarmLs.onAlarm(lAlarmHandle, ichannel, iType, iStatus, time);
        }
    }


    /**
     * Reorders the sizes: dwDownLoadSize becomes currentSize and dwTotalSize becomes totalSize. A
     * call with total 1000 and downloaded 250 therefore reaches the listener as (lFileHandle, 250,
     * 1000, dwUser).
     */
    public void OnDownLoadPosCallBack(long lFileHandle, long dwTotalSize, long dwDownLoadSize, long dwUser) {
        if (mRPlayBackCompletedLs == null) {
            return;
        }
        mRPlayBackCompletedLs.onRPlayBackCompleted(lFileHandle, dwDownLoadSize, dwTotalSize, dwUser);
    }

    public interface OnAudioDataListener {
        void onAudioData(byte[] pDataBuf, long dwBufSize);
    }

    private OnAudioDataListener mAudioDataLs = null;

    /**
     * Replaces any earlier audio listener; passing null stops OnAudioDataCallBack from delivering
     * data.
     */
    public void setOnAudioDataLisener(OnAudioDataListener ls) {
        mAudioDataLs = ls;
        mCount++;
        OutputDebug.OutputDebugLogD("AudioMenager", "setOnAudioDataLisener:" + mCount);
    }

    /**
     * OnAudioDataCallBack
     *
     * @param lTalkHandle
     * @param pDataBuf
     * @param dwBufSize
     */
    public void OnAudioDataCallBack(int lTalkHandle, byte[] pDataBuf, long dwBufSize) {
        // lTalkHandle is not passed on, so the listener receives only the buffer and its size.
        if (mAudioDataLs != null) {
            mAudioDataLs.onAudioData(pDataBuf, dwBufSize);
        }
    }


    /**
     * @param bstartalarm 为true，停止接受报警，否则刚好相反
     */

    public void onStopAlarmMsg(boolean bstartalarm) {
        // Push messages arriving through onPushMsgCallBack are not affected by this flag.
        mbStopAlarmMsg = bstartalarm;
    }

    /**
     * setOnPushMsgLisener
     */

    public void onPushMsgCallBack(int lDevHandle, String pUuid, int iType, int iEvent, int iStatus, int[] pTimeVal) {
        // Passes every argument through unchanged; with no push listener set, the message is
        // dropped.
        if (mPushMsgLs != null) {
            mPushMsgLs.onPush(lDevHandle, pUuid, iType, iEvent, iStatus, pTimeVal);
        }
    }

    public interface OnPushMsgListener {
        void onPush(int lDevHandle, String pUuid, int iType, int iEvent, int iStatus, int[] pTimeVal);
    }

    private OnPushMsgListener mPushMsgLs = null;

    public void setOnPushMsgListener(OnPushMsgListener ls) {
        mPushMsgLs = ls;
    }

    /**
     * setOnH264DataLisener
     */

    public interface OnH264DataListener {
        void onData(int iDataType, byte[] pData, long iDataSize);
    }

    private OnH264DataListener mH264DataLs = null;

    public void OnH264DataCallBack(int iDataType, byte[] pData, long iDataSize) {
        // Hands over the same pData array it received, with no copy made here, together with
        // iDataType and iDataSize.
        if (mH264DataLs != null) {
            mH264DataLs.onData(iDataType, pData, iDataSize);
        }
    }

    public void setOnH264DataListener(OnH264DataListener ls) {
        mH264DataLs = ls;
    }

    /**
     * setOnGeneralLisener
     */

    public interface OnGeneralListener {
        void onData(int iEvent, int iCode, int iParam, byte[] pData, int iDataLen);
    }

    private OnGeneralListener mGeneralLs = null;

    /**
     * Names shift on the way through: iCode reaches the listener as iEvent, iEventEx as iCode and
     * lUserData as iParam, while pData and iDataLen pass unchanged.
     */
    public void onGeneralCallBack(int iCode, int iEventEx, int lUserData, byte[] pData, int iDataLen) {
        if (null != mGeneralLs) {
            mGeneralLs.onData(iCode, iEventEx, lUserData, pData, iDataLen);
        }
    }

    public void setOnGeneralListener(OnGeneralListener ls) {
        mGeneralLs = ls;
    }

    /**
     * setOnUpgradeListener
     */

    public interface OnUpgradeListener {
        void onUpgrade(long lPlayHandle, long lUpgradechannel, int nTotalSize, int nSendSize);
    }

    private OnUpgradeListener mUpgradeLs = null;

    /**
     * lLoginID reaches the listener in its lPlayHandle parameter; the other three values keep
     * their order.
     */
    public void onUpgradeCallBack(long lLoginID, long lUpgradechannel, int nTotalSize, int nSendSize) {
        if (mUpgradeLs != null) {
            mUpgradeLs.onUpgrade(lLoginID, lUpgradechannel, nTotalSize, nSendSize);
        }
    }

    public void setOnUpgradeListener(OnUpgradeListener ls) {
        mUpgradeLs = ls;
    }

    /**
     * setOnMsgLisener
     */
    public interface OnMsgLisenter {
        void onMgs(long msg, int lUserID, int dwTotalSize, int dwDownLoadSize, int nError);
    }

    private OnMsgLisenter mMgsls;

    public void onMyMsgCallBack(long msg, int lUserID, int dwTotalSize, int dwDownLoadSize, int nError) {
        // Passes all five values in the same order; with no listener set, the message is dropped.
        if (mMgsls != null) {
            mMgsls.onMgs(msg, lUserID, dwTotalSize, dwDownLoadSize, nError);
        }
    }

    public void setOnMsgLisenter(OnMsgLisenter ls) {
        mMgsls = ls;
    }

    /**
     * setOnTransComLisenter
     */
    public interface OnTransComLisenter {
        void onTransCom(long lHandle, long nDataType, byte[] pDatalen, long nBufSize, long dwUser);
    }

    private OnTransComLisenter mTransComLs = null;

    public void onTransComCallBack(long lHandle, long nDataType, byte[] pDatalen, long nBufSize, long dwUser) {
        // Forwards all five arguments unchanged, including dwUser, unlike the alarm and disconnect
        // callbacks, which drop theirs.
        if (mTransComLs != null) {
            mTransComLs.onTransCom(lHandle, nDataType, pDatalen, nBufSize, dwUser);
        }
    }

    public void setOnTransComLisenter(OnTransComLisenter ls) {
        mTransComLs = ls;
    }

    /**
     * 升级下载进度回调
     */
    public interface OnDownUpgradeFileLisenter {
        void onDownLoad(int nProgress);
    }

    private OnDownUpgradeFileLisenter mDownUpgradeFileLs = null;

    public void onDownUpgradeFileCallBack(int nProgress) {
        // Passes the progress value through as is; nothing here checks or clamps its range.
        if (mDownUpgradeFileLs != null) {
            mDownUpgradeFileLs.onDownLoad(nProgress);
        }
    }

    public void setOnDownUpgradeFileLisenter(OnDownUpgradeFileLisenter ls) {
        mDownUpgradeFileLs = ls;
    }
    //endregion

    //region 交叉编译函数


    public static final int T_GN_AP_SEARCH = 1;

    /**
     * Static, so it needs no instance; both constructors call it as their last step.
     */
    public static native void DevInit();


    /**
     * Static; only the two-argument constructor calls it, and it does so before DevInit.
     */
    public static native void H264DVRUserData(int dwMaxLoginNum, String sProtocol_Ver);


    public native boolean PushLayerInit( );

    public native int PushLayerLinkDev( String strDeviceId, int nUserId, String strDevName, String strDevPwd, String strCustom1, String strCustom2  );

    public native int PushLayerUnLinkDev( String strDeviceId );

    public native int GetInfoInit(String netguardIP, int netguardPort, int timeout);

    public native int NetIsConnet(String ip, int delayTime);

    public native String GetRealServerIp( );

    public native long GetLastError();

    public native long GetLoginStatus();

    public  native String SntoIp(String strSerialno, int type);


    public native long UserCheckValid(String strUserName);

    public native long UserRegister(String strUserName, String strPassWord, String strEmail);

    public native long PswChange(String strUserName, String strPsWord, String strNewPsWord);

    public native long PswRestore(String strUserName, String strEmail);

    public native long addDevice(DevInfo devInfo, String DevId, String DevPwd);

    public native long DeleteDev(DevInfo devInfo, String DevId, String DevPwd);

    public native int SearchDevice(SearchDeviceInfo[] pSearchDevInfo, int nSearchNum, int timeOut, boolean bFLag);

    public native long GetDeviceByUserName(DevInfo[] pSearchDevInfo, int nMaxDevAcount, String lpUserID, String lpPwd);

    public native long ChangeDevInfo(DevInfo devInfo, String strUserID, String strPwd);

    public native long onLoginDevNat(int DwWndNo, DevInfo lpDeviceInfo, int[] error, int nSearchMode);

    public native long onDevLogout(long lLoginId);

    public native long onRealPlay(int DwWndNo, long lLoginId, ChnInfo lpPlayInfo);

    public native long onRealPlay2(int DwWndNo, long mGetChnNo, int DwWndSoc, int DwWndNl, int plane, int nPlay);

    public native boolean setWndChannelName(long lLoginId, int nChannel, String strChnName, String strDevName, String strIp, int nWndNo);

    public native void onStopRealPlay(long mPlayHand);

    public native int onCleanUpBuffer();

    public native int yuvtobmp(int width, int height, byte[] FYuv, byte[] FGry, byte[] FBry, byte[] rgbBuf);

    public native int getVData(int lWritePos, int[] param, int[] param2, Object objhandle );

    public native int getAData(int lWritePos, int[] objhandle, Object objhandle2);

    public native void setReceiveCompleteVData(int chland, boolean playfile);

    public native void setAudioforVideo(int chland, boolean bInServer);

    public native void onClearChannel();

    public native void SetVBufferCount(int uiBufNum);

    public native int GetVBufferCount();

    public native void InitLocalH264(int videoCount);

    public native void UnInitLocalH264(int videoCount);

    public native boolean getPicInBuffer(String objhandle, byte[] obFrame);

    public native boolean getDevPwd(long mImpandler, long lpInBuffer, int nInBufLen, byte[] pbyFrame, int lpBytesReturned);

    public native  int setDevPwd(long mImpandler, long lpInBuffer, int nInBufLen, byte[] oldPwd, byte[] newPwd, byte[] ConfirmPwd, int errorcode);

    public native void StartConfigAPDev(byte[] strUserID, byte[] strPSW, String strEsse, int DevNameOrPhone, int netMode, int theSenconds);

    public native void StopConfigAPDev();

    public native int StartDownloadUF(String strServerIp, String strDeviceId, String strFileKey, String strFilePath, int ulServerType);

    public native boolean H264DVRGetDevConfig2(long m_asyncLogin, long gformatType, int mGetChanNo, byte[] Gxml, int len);

    public native boolean H264DVRGetDevConfig(long m_asyncLogin, long GetChanNo, int type, Object G, int noFrame);

    public native boolean H264DVRSetDevConfig2(long m_asyncLogin, long gformatType, int mGetChanNo, byte[] Sxml, int len);

    public native boolean H264DVRSetDevConfig(long m_asyncLogin, long ConfigCommand, int mGetChanNo, Object info, int len);

    public native boolean H264DVRClickKey(long mImpandler, int cmdno, int keyno);

    public native boolean H264DVRControlDVR(long mImpandler, int controltype, int param);

    public native boolean FindDVRLog(long mImpandler, byte[] starttime, byte[] endtime, int selecttype);

    public native boolean ControlDVR(long mImpandler, int controltype);

    public native int OnStreamparser(byte[] buffer, int buflen, int wndno);

    public native boolean H264DVRCatchPicInBuffer(long lpInBuffer, int dwBufSize, byte[] pchSendFileName, int iQuality, int[] scale);

    public native boolean SetConfigOverNet(long lLoginID, int lpDeviceConfig, byte[] lpInBuffer, int dwInBufferSize);

    public native boolean SetConnectTime(long nWaitTime, long nTryTimes);


    public native  boolean SetUpgradeFileServerAddr(String strDevId, int nPort);


    public native  boolean GetUpgradeFileList(String strUrl, byte[] strFileListXmlBuff);

    public native boolean SetupAlarmChan(long mImpandler);

    public native  boolean CloseAlarmChan(long mAlarmHandle);


    public native  boolean SetAlarmMessageCallBack();

    public native  boolean ControlAudio(long hHandle, LocalMusicControl eCommand, int dwValue);


    public native boolean ControlFBExtraState(long mImpandler, boolean stopPlayback, int playtime);

    public native  boolean GetFBExtraState(long mImpandler, int[] playtime, int currenttype);


    public native boolean PlayBackControl(long mImpandler, long playcmd, long playdata);


    /**
     * The trailing long is only named like the mRPlayBackCompletedLs field; the field itself is
     * not passed here, and in this class it is reached only through OnDownLoadPosCallBack.
     */
    public native long PlayBackByTime(int ichannelno, long mImpandler, FindInfo finbyinfo, long islocal, long mRePlayBackCompletedLs);


    public native long PlayBackByName(int ichannelno, long mImpandler, FileData fileInfo, long mRPlayBackCompletedLs);

    public native  boolean StopPlayBack(long mImpandler);

    public native boolean GetDVRWorkState(long lpInBuffer, byte[] pchSendFileName);


    public native int FindFile(long mImpandler, FindInfo finby, FileData[] fileInfo, int ichannel, int type);

    public native long GetFileByTime(int channelno, long mImpandler, FindInfo finby, String sFileName, long mDownLoad);

    public native long GetFileByName(int channelno, long mImpandler, FileData fileInfo, String sFileName, long mDownLoad);

    public native boolean StopGetFile(long mImpandler);

    public native long SysUpdate(APPUpdate AUInfo, PicUpdate[] PicList, int PicNum);


    public native boolean findAudioFile(long   lLoginID,AudioFile pInParam,int   nInParamLen);
    public native  boolean OpenTransComChannel(long lDevLoginId, TransComChannel pTransComInfo, int nTransComType);

    public native  boolean CloseTransComChannel(long lTransHandle, int nTransComType);


    public native  long StartVoiceComMR(long lPlayHandle, long lDefn);

    public native  boolean StopVoiceCom(long lVoiceComHandle);

    public native boolean VoiceComSendData(long lVoiceComHandle, byte[] pSendBuf, long dwBufSize);

    public native  boolean SerialWrite(long lPlayHandle, int nTransComType, byte[] pInBuffer, int dwInBufferSize);

    public native   boolean SerialRead(long lPlayHandle, int nTransComType, byte[] pOutBuffer, int dwOutBufferSize, int[] pReadSize);


    public native boolean PTZControl(long mHandle, int nCommand, long wParam, boolean bStop, long lParam, long dwStep, long dwUser);

    public native  int setDataCallback(long m_asyncLogin);

    public native int setIntelDevPwd(String strDeviceId, byte[] strOldPwd, byte[] strNewPwd, byte[] strLocalIP);

    public native void LoseData(int nPlayNo, boolean bLoseNetData);


    public native long H264CONVERTInit(int mWndNo, String wavefile, int FrameRate, int width, int height, boolean bSetVideo);

    public native long H264CONVERTClose(int mWndNo);

    public native int H264ToAVI(String SrcFile, String DesFile);


    public native  int StartGetThumbnail(long lLoginID, long nTimeStart, String pszPictureDir, int nLogonEnd, String pszVideoDir, String pszHostName);

    public native void StopGetThumbnail();

    /**
     * Takes android.net.DhcpInfo, which ties this class to the Android platform.
     */
    public native int GetLocalWifiNetConfig(NetConfig config, DhcpInfo dhcpInfo);

    public native  void StopSendAPConfig();


    public native  long UpgradeCloudV2(String path, SDK_CloudUpgradeVersion stuVersion, int timeout, long arg1);

    public native  long UpgradeCloud(long pLoginID, SDK_CloudUpgradeVersion pVersion, int length, long dwUser);


    public native  long Upgrade(long lLoginID, String szFileName, int nType, long dwUser);


    public native  long CloseUpgradeHandle(long lUpgradeHandle);


    public native int  setAutoSwitch2(String strDeviceId, long lParam, byte[] strLocalIP);


    public native boolean Cleanup();

    public native  void JniDestroy();

   // region auth有关接口

    public native int  AuthClientGetPeerInfo(  String  sn,  PeerInfo peerinfo );
    public native int  AuthDeviceInit(  String sConfigPath );
    public native int   AuthDeviceUnRegister();
    public native int   AuthDeviceRegister();
    public native int  AuthClientInit();
    public native  int   AuthDeviceGetUpdateServer(  byte[] upserver,  int  istream);
    public native  boolean IMpsGetClientConfig( String lpCmdName,  long lpInParam,  Object lpOutParam );
    public native  boolean IMpsSetClientConfig( String lpCmdName,   long lpInParam,  Object lpOutParam );

}






    //endregion
