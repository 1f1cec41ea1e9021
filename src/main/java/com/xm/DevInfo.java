/*
 * Holds one device's connection, login and capability values as public mutable fields, plus the
 * per-channel list built from them. inputChnData rebuilds ChnInfoList from the analog and digital
 * channel counts. clearData drops both that list and sysTime; a later inputChnData recreates the
 * list, but sysTime stays null.
 */
package com.xm;

import java.util.ArrayList;
import java.util.List;

public class DevInfo {
 public String HostIp;

 public int DevId;//设备列表中的设备ID

 public String Ip;    //ip地址
 public int Socketstyle;//连接主机的部分参数设置
 public int TCPPort;
 public int HTTPPort;

 public long LoginId=0;//登陆返回值句柄
 public int ChanNum=0;
 public int AllChanNum;//设备通道数
 public int DigChannel=0;
 public int AlarmInPortNum;//报警输入数
 public int AlarmOutPortNum;//报警输出数
 public int ExtraChannel;//网络视频输入数
 public int AudioInChannel;//语音输入数
 public int TalkInChannel;
 public int TalkOutChannel;
 public int VideoOutChannel;
 public int CombineSwitch;
 public List<ChnInfo> ChnInfoList=new ArrayList() ;//通道信息

 public Systime sysTime=new Systime();//登陆成功后设备系统时间;

 public char DeviceRunTime;//运行时间
 public byte[] DevName=new byte[32];
 public String wifi_ssid=null;
 public int bPushMsg=0;

 public boolean bPublicDev=false;//是否公网设备
 public boolean bLocalDev=true;//true:为私网设备，false:为交互平台登陆的云端设备
 public boolean bCurPlay=false;//true:表示此设备是正在播放的设备
 public String SoftWareVersion;    //软件版本
 public String HardWareVersion;    //硬件版本
 public String DeviceType;                  //设备型号
 public byte[] UserName;                    //用户名
 public String SUserName;
 public String PassWord="";                    //密码
 public String EncryptVersion;              //加密版本
 public String Mac;                        //MAC 地址
 public String SerialNumber;               //序列号

 public int devStatus=7;//在线状态
 public DevInfo(){
  // Both byte arrays end up as zero-length arrays from "".getBytes(), replacing the 32-byte arrays
  // made by the field initialisers.
  DevName="".getBytes();
  UserName=new byte[32]; ;
  UserName="".getBytes();
 }

 /**
  * 设置通道信息
  */
 public void inputChnData(int wndNo)
 {
  // AllChanNum is recomputed on every call: ChanNum 4 and DigChannel 2 give six entries with
  // ChannelNo 0 to 5, each tagged with this DevId, Ip and the given wndNo. A sum of zero or less
  // leaves the list empty.
  AllChanNum = ChanNum+ DigChannel;
  if(ChnInfoList==null){
   ChnInfoList=new ArrayList<>();
  }
  // Clearing first makes a repeated call replace the channel list rather than append a second copy
  // of it.
  ChnInfoList.clear();
  for (int i=0;i<AllChanNum;i++){
   ChnInfo chnInfo=new ChnInfo();
   chnInfo.ChannelNo=i;
   // Channel names are numbered from 1, so channel 2 is named 通道3.
   chnInfo.ChnName="通道"+(i+1);
   chnInfo.DeviceNo=DevId;
   chnInfo.Ip=Ip;
   chnInfo.WndNo=wndNo;
   ChnInfoList.add(chnInfo);
  }
 }

 public void clearData()
 {
  if(ChnInfoList!=null){
   ChnInfoList.clear();
   ChnInfoList=null;
  }
  sysTime=null;
 }

}
