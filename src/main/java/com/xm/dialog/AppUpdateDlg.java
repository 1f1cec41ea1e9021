/*
 * Checks a server for a newer app version and, when one is offered, shows a confirm dialog that
 * downloads the package. The constructor builds the dialog and prepares NetSdk with the server
 * address. onShow starts a worker thread that fills an APPUpdate with the local version and calls
 * SysUpdate, then posts a result code to mHandler, so toasts, dialog sizing and showing run on the
 * handler's thread. The OK button starts DownLoadApp behind a spinner, and both buttons report to
 * an optional OnAppUpdateClickListener.
 */
package com.xm.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import com.xm.APPUpdate;
import com.xm.NetSdk;
import com.xm.utils.OutputDebug;
import com.xm.utils.SysUtils;

import java.io.UnsupportedEncodingException;

public class AppUpdateDlg {
	
	private final static String MYLOG="AppUpdateDlg";	
	private int mWidth;
	
	private int mHeight;
	
	private Context mContext;
	
	private AlertDialog mDlg;
	
	private NetSdk mNetSdk;
	
	private ProgressDialog mProgressDlg;
	
	private DownLoadApp mDownLoadApp;
	
	private APPUpdate mAppUpdate;
	
	private String mApkName;
	
	private String mApkURL;
	
	/**
	 * Two user-facing texts: index 0 is toasted when the update query fails, and index 1 when it
	 * succeeds without an update. While this is null, both outcomes pass silently.
	 */
	private String [] mResultMsgs=null;
	
	private String mServerip="203.0.113.10";
	
	private int mServerport=15010;
	
	private OnAppUpdateClickListener mLs;
	
	private String   mPacketName;
	
	private CheckBox mCheckBox;
	
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object, and that thread needs a Looper for the worker's messages to arrive.
	 * Codes are 0 for a failed query, 1 for an available update and 2 for no update.
	 */
	private Handler mHandler=new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					if(mResultMsgs!=null)
					{
						Toast.makeText(mContext,mResultMsgs[0], Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					try {
						onUpdate();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					if(mResultMsgs!=null)
					{
						Toast.makeText(mContext,mResultMsgs[1], Toast.LENGTH_LONG).show();
					}
					break;
			    default:
			    	break;
			}
				
		}
		
	};
	
	public AppUpdateDlg(Context context,String ApkName,String  ApkURL,String serverip,int serverport,String PacketName){
	
		this.mContext=context;
		this.mApkName=ApkName;
		this.mApkURL=ApkURL;
		this.mServerip=serverip;
		this.mServerport=serverport;
		this.mPacketName=PacketName;
		initLayout();
		initData();
	}

	private void initLayout(){
		
		mCheckBox=new CheckBox(mContext);
		mCheckBox.setVisibility(View.GONE);
		mDlg=new AlertDialog.Builder(mContext)				
		.setView(mCheckBox)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			// Only the first OK press builds the progress dialog and starts the download from
			// mApkURL. Later presses find mProgressDlg set and go straight to the listener, so the
			// download cannot start twice.
			if(mProgressDlg==null){
				// setup the progressDialog
				mProgressDlg = new ProgressDialog(mContext);	
				mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
 				mProgressDlg.show();//show it
 				mDownLoadApp=new DownLoadApp(mContext,mApkName,mProgressDlg);
				mDownLoadApp.execute(mApkURL);
				mDlg.dismiss();
				
			}
			// The third argument tells the listener which button was pressed, 1 for OK and 0 for
			// Cancel, with the checkbox state (false while it stays hidden and unchecked).
			if(mLs!=null){
				mLs.onClick(dialog,which,1,mCheckBox.isChecked());
			}	
		}		

		})
		.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			if(mLs!=null){
				mLs.onClick(dialog,which,0,mCheckBox.isChecked());					
					}	
		      }
		})        
		.create();      
		mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	private void initData(){
	
	mNetSdk=NetSdk.getInstance();
	// Configures the shared NetSdk instance with the server address before any SysUpdate call made
	// after onShow.
	mNetSdk.GetInfoInit(mServerip, mServerport, 5);
	mAppUpdate=new APPUpdate();		
		

	}
	
	
	/**
	 * Stored only and applied to the dialog window in onUpdate, so it must be set before the
	 * update result arrives; it stays 0 if never called.
	 */
	public void setWidth(int width){

		mWidth=width;
	}

	public void setHeight(int height){

		mHeight=height;
	}

	public void setTitle(CharSequence title){

		mDlg.setTitle(title);
	}
	
	public void setTitle(int titleid){
		
		mDlg.setTitle(titleid);
	}
	
	public void setMessage(CharSequence msg){
		
		mDlg.setMessage(msg);
	}
	
	/**
	 * Takes effect only after OK has created the progress dialog; before that the call is ignored.
	 */
	public void setProgDlgTitle(int tipmsgid){
		
		if(mProgressDlg!=null)
		   mProgressDlg.setTitle(tipmsgid);
	}
	
	
	public void setProDlgMsg(CharSequence msg){
		
		if(mProgressDlg!=null)
		     mProgressDlg.setMessage(msg);
	}
	
	
	public void setCheckBoxTitle(int textid){
		
		if(mCheckBox!=null)
		    mCheckBox.setText(textid);
	}
	
	
	public void setCheckBoxTitle(CharSequence msg){
		
		if(mCheckBox!=null)
			mCheckBox.setText(msg);
	}
	
	public void setShowCheckBox(boolean bShow){
		
		if(mCheckBox!=null){
			if(bShow){
				mCheckBox.setVisibility(View.VISIBLE);
			}
			else{
				mCheckBox.setVisibility(View.GONE);
			}
		}
	}
	
	public void setResultMsg(String [] resultmsgs){
		
		mResultMsgs=resultmsgs;		
	}
	
	/**
	 * Does not show the dialog itself: the worker thread decides, and the dialog appears later
	 * only through message 1 and onUpdate.
	 */
	public void onShow(){
		
		new Thread(new MyCheckSysThread()).start();
	}
	
	public void onDismiss(){
		
		 mDlg.dismiss();
	}
	
	public void setOnAppUpdateClickListener(OnAppUpdateClickListener ls){
		
		mLs=ls;
	}
	
	public interface OnAppUpdateClickListener{
		
	   public abstract void onClick(DialogInterface dialog,int which,int DlgButton,boolean bCheck);
	}

	class MyCheckSysThread implements Runnable{

		public void run() {
			long ret=0;
	        mAppUpdate.APPVision=SysUtils.getVersion(mContext);
	        OutputDebug.OutputDebugLogD(MYLOG,"vision:"+mAppUpdate.APPVision);
			// A result below zero means the query failed (message 0); otherwise SignUpdate equal
			// to 1 selects message 1 and any other value message 2.
			ret=mNetSdk.SysUpdate(mAppUpdate,null,0);
			if(ret>=0){
			   if(mAppUpdate.SignUpdate==1){
				   mHandler.sendEmptyMessage(1);
			   }
			   else{
				   mHandler.sendEmptyMessage(2);
			   }
			   
			}
			else{
				
			   mHandler.sendEmptyMessage(0);
			}
		}	
	}	

private void onUpdate() throws UnsupportedEncodingException{
		
		    // The update notes arrive as raw bytes and are decoded as GBK; if that charset is
		    // unsupported, the exception is caught in mHandler and the dialog is never shown.
		    String data=new String(mAppUpdate.APPUpdateTip,"GBK");
		    mDlg.setMessage(data);
		    Window dialogWindow=mDlg.getWindow();
		    WindowManager.LayoutParams lp=dialogWindow.getAttributes();
		    dialogWindow.setGravity(Gravity.CENTER);
		    lp.width=mWidth;	           
		    lp.height=mHeight;
		    OutputDebug.OutputDebugLogD(MYLOG,"width:"+mWidth+"height:"+mHeight);
		    dialogWindow.setAttributes(lp);  
			String temp=SysUtils.getBackClassName(mContext);
			// only show the dialog while the given package is in the foreground
			if(temp.equals(mPacketName)){
		    	
				mDlg.show();
			    mDlg.setCanceledOnTouchOutside(false);		
			}
	}

}
