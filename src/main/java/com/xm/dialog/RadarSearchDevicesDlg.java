/*
 * Runs a dialog that sends a phone's Wi-Fi name and password to nearby devices, then shows the
 * devices that answer on a radar view. Pressing search starts three background jobs on a shared
 * thread pool: a Wi-Fi scan loop, a config broadcast through NetSdk, and a ping of a spare local
 * IP. A one-second countdown posts to mHandler, which makes every UI change. When the countdown
 * runs out, quick mode either adds the pinged IP as a device or switches to deep mode with a
 * longer countdown. The caller must set the button images and the scan result before showing the
 * dialog, and picks the result through onMySelectDevListener.
 */
package com.xm.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.xm.DevInfo;
import com.xm.NetSdk;
import com.xm.NetSdk.OnGeneralListener;
import com.xm.SearchDeviceInfo;
import com.xm.javaclass.SDK_NetWifiConfig;
import com.xm.net.NetConfig;
import com.xm.utils.APAutomaticSwitch;
import com.xm.utils.MyJsonParse;
import com.xm.utils.MyWifiManager;
import com.xm.utils.NetWorkUtils;
import com.xm.utils.OutputDebug;
import com.xm.utils.VerificationUtils;
import com.xm.utils.WifiUtils;
import com.xm.view.SearchDevicesLayout;
import com.xm.view.SearchDevicesLayout.OnDevClickListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <br>功能说明: 雷达搜索设备
 */
public class RadarSearchDevicesDlg implements OnClickListener{

	public interface onMyCancelListener {
		 public void onCancel(int code);
	}
	
	public interface onMySelectDevListener {
		 public void onSelectDev(DevInfo devinfo);
	}
	
	public interface OnMySearchListener {
		public void onMySearch(String ssid,String pwd);
	}
	
	public interface onMyDismissListener {
		 public void onDismiss(DialogInterface dialog);
	}
	
    private static final String MYLOG = "RadarSearchDevicesDlg";
	private Context mContext = null;
	private AlertDialog mDlg = null;	
	private onMyCancelListener mCancelLs = null;
	private ViewHolder mViewHolder = null;
	private ScanResult mScanResult = null;
	private ExecutorService  mThreads = null;
	private NetConfig        mNetConfig      = null;
	private onMySelectDevListener mSelectDevLs = null;
	private NetSdk           mNetSdk         = null;
	private MyWifiManager mWifiManager    = null;
	private HashMap<String, DevInfo> mDevMap         = null;
	private float            mDensity        = 1.0f;
	private String    mCurSSID        = null;
	private String    mRouterSSID     = null;
	private int[]     mTextRes        = null;
	private int[]     mSearchBtnSrcs  = null;
	private OnMySearchListener mSearchLs       = null;
	/**
	 * Only RouterToDevAP and DevAPToRouter are called on this shared instance.
	 */
	private APAutomaticSwitch  mAPSwitch       = null;//手机热点切换
	/**
	 * Only onDepthConfig changes this to D_SET, and nothing here sets it back to Q_SET, so later
	 * searches on the same instance run in deep mode.
	 */
	private int                mCurSetType     = 0;//当前设置类型(0x00:快速,0x01:深度)
	private static final int Q_SET = 0x00;
	private static final int D_SET = 0x01;
	/**
	 * Maps each scanned SSID to the scan pass that first saw it, or -2 once it has been taken into
	 * the scan list; the scan worker locks this map while it reads and writes it.
	 */
	private HashMap<String, Integer> mSSIDMap = new HashMap<String, Integer>();
	/**
	 * Counts scan passes; it is never reset, so pass numbers keep growing across searches.
	 */
	private int mSearchAPCount = 0;
	/**
	 * Derived from the scan result's capabilities by WifiUtils.getEncrypType; 0 hides the password
	 * fields on show, and 3 limits valid password lengths.
	 */
	private int mPwdType = 0;//密码类型
	private ScheduledExecutorService mTimeService = null;//雷达定时器服务
	/**
	 * Counts down one per timer tick and is not reset when a timer starts, so the first search
	 * runs 40 s, any search after a dismiss runs 80 s, and a switch to deep mode grants 120 s.
	 */
	private long mTimeCount = 40;//默认40秒
	private TimeRun mTimeRun = null;
	private String mTempIP = null;//临时IP
	/**
	 * Written by the ping worker and read by onDealTimeOver on the UI thread; cleared when a
	 * device reply arrives.
	 */
	private boolean mbCreateIPOk = false;//临时IP是否ping通
	private onMyDismissListener mDismissLs = null;
	private String mCapabilities = null;
	private String mLastSSID = null;
	/**
	 * Installed when the dialog is dismissed, so SDK callbacks that arrive while it is closed do
	 * nothing.
	 */
	private static final OnGeneralListener IDLE_GENERAL_LS = new OnGeneralListener() {
		@Override
		public void onData(int nType, int nParam1, int nParam2, byte[] pBuffer, int nBufLen) {
		}
	};
	
	/**
	 * Stores density before initLayout because the layout sizes are computed from it; initData
	 * then fetches the NetSdk singleton that the show and dismiss listeners use.
	 */
	public RadarSearchDevicesDlg(Context context,int[] res,int[] textres,float density,MyWifiManager wifimgr){
		this.mContext = context;
		this.mDensity = density;
		this.mTextRes = textres;
		this.mWifiManager = wifimgr;
		
		initLayout(res);
		initData();
	}
	
	/**
	 * Handles SDK callbacks: a type 0x01 buffer is parsed as JSON into a DevInfo, and each new
	 * device name is recorded once and posted to the UI as message 0.
	 */
	private OnGeneralListener onHaveDeviceLs = new OnGeneralListener() {
		
		@Override
		public void onData(int nType, int nParam1, int nParam2,byte[] pBuffer, int nBufLen) {
			String jsonstr = new String(pBuffer);
			OutputDebug.OutputDebugLogE(MYLOG, "jsonstr:"+jsonstr);
			if (nType == 0x01) {
				MyJsonParse jsonParse = new MyJsonParse(jsonstr);
				try {
					DevInfo devInfo = jsonParse.getDevInfo();
					String ssid = (devInfo != null) ? new String(devInfo.DevName) : null;
					OutputDebug.OutputDebugLogE(MYLOG, "ssid:"+ssid);
					if (devInfo != null) {
						// Deduplicates by device name, so a device that keeps replying is added
						// only once.
						boolean b = mDevMap.containsKey(ssid);
						if (!b) {
							
							if (devInfo.DeviceType != null) {
								if (devInfo.DeviceType.equals("1")) {
									return;
								}
							}
							// The timer is stopped after the DeviceType check, so a reply that is
							// ignored leaves the countdown running.
							stopTimeRun();
							mDevMap.put(ssid, devInfo);
							// mCurSSID is also set by setText and onSearchDev, so it holds
							// whichever name was written last. onDealDeviceWifi sends the SSID
							// given to setText as the router SSID.
							mCurSSID = ssid;
							
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = ssid;
							mHandler.sendMessage(msg);	
				
							mbCreateIPOk = false;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}			
		}
	};
	
	/**
	 * Built with the no-argument Handler constructor, it is bound to the looper of the thread that
	 * creates the dialog, so worker threads and the timer reach the UI only through these
	 * messages.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String ssid = (String)msg.obj;
				// Message 0: a device name was added to mDevMap; the cancel button shows the count
				// between the two text resources, and it is disabled so the user picks a device
				// instead.
				mViewHolder.searchdevs.addShowDev(ssid);
				
				int count = mDevMap.size();
				mViewHolder.cancel_btn.setText(new StringBuilder().append(mContext.getString(mTextRes[0])).append(count).append(mContext.getString(mTextRes[1])).toString());
				mViewHolder.cancel_btn.setEnabled(false);
				break;
			case 1:
				// Message 1 shows a countdown prompt while time remains; at zero it stops the
				// broadcast and selects the device stored under mCurSSID, if any.
				if (mTimeCount > 0) {
					mViewHolder.cancel_btn.setText("发现一个设备,是否自动添加?倒计时"+mTimeCount+"秒");
				}else {//超时
					mNetSdk.StopConfigAPDev();			
					mViewHolder.searchdevs.setSearching(false);			
					mViewHolder.searchdevs.removeShowDev();	
					if (mDevMap != null) {
						if (mDevMap.size() > 0) {
							DevInfo devInfo = mDevMap.get(mCurSSID);
							if (devInfo != null) {
								mSelectDevLs.onSelectDev(devInfo);
							}
						}	
					}				
				}				
				break;
			case 2:
				// Message 2 is one timer tick; it does nothing once the dialog is hidden, and at
				// exactly zero it hands over to onDealTimeOver.
				if (mDlg.isShowing()) {
					mViewHolder.time_tv.setText(new StringBuilder().append(mTimeCount).append("'").toString());
					if (mTimeCount == 0) {
						onDealTimeOver();
					}
				}				
				break;
			case 3://隐藏时间
				mViewHolder.time_tv.setVisibility(View.GONE);
				break;
			}
		}
	};
	@SuppressLint("NewApi")
	private void initLayout(int[] res) {
		mViewHolder = new ViewHolder();
		mDlg = new AlertDialog.Builder(mContext).create();
		
		mViewHolder.layout = new LinearLayout(mContext);
		mViewHolder.layout.setOrientation(LinearLayout.VERTICAL);
		mViewHolder.frame_laout = new FrameLayout(mContext);
		mViewHolder.frame_laout2 = new FrameLayout(mContext);
		mViewHolder.frame_laout3 = new FrameLayout(mContext);
		
		mViewHolder.wifi_logo_iv = new ImageView(mContext);
		mViewHolder.wifi_logo_iv.setPadding(8, 8, 8, 8);
		
		mViewHolder.wifiinfo_tv = new TextView(mContext);
		mViewHolder.wifiinfo_tv.setGravity(Gravity.CENTER);
		
		mViewHolder.password_logo_iv = new ImageView(mContext);
		mViewHolder.password_logo_iv.setPadding(8, 8, 8, 8);
		
		mViewHolder.password_et      = new EditText(mContext);
		mViewHolder.password_et.setInputType(0x00000081);//文本密码
		mViewHolder.password_et.setGravity(Gravity.CENTER);
		// Enables search only for usable password lengths: for type 3 the length must be 5, 10, 13
		// or 26, so 8 characters keep it disabled; for any other type any non-empty text is
		// enough.
		mViewHolder.password_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int nlen = s.length();
				if (mPwdType == 3 && nlen > 0) {
					if (nlen == 5 || nlen == 10) {
						// mSearchBtnSrcs must be set by setButtonBackgroundResource before the
						// user types, or this index fails.
						mViewHolder.search_btn.setBackgroundResource(mSearchBtnSrcs[1]);
						mViewHolder.search_btn.setEnabled(true);
					}else if (nlen == 13 || nlen == 26) {
						mViewHolder.search_btn.setBackgroundResource(mSearchBtnSrcs[1]);
						mViewHolder.search_btn.setEnabled(true);
					}else {
						mViewHolder.search_btn.setBackgroundResource(mSearchBtnSrcs[0]);
						mViewHolder.search_btn.setEnabled(false);
					}
				}else if (nlen > 0) {
					mViewHolder.search_btn.setBackgroundResource(mSearchBtnSrcs[1]);
					mViewHolder.search_btn.setEnabled(true);
				}else {
					mViewHolder.search_btn.setBackgroundResource(mSearchBtnSrcs[0]);
					mViewHolder.search_btn.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		mViewHolder.password_et2 = new EditText(mContext);
		mViewHolder.password_et2.setInputType(0x00000081);//文本密码
		mViewHolder.password_et2.setPadding(50, 0, 0, 0);
		mViewHolder.password_et2.setGravity(Gravity.CENTER);
		mViewHolder.password_et2.setVisibility(View.GONE);
		
		mViewHolder.show_pwd_cb = new CheckBox(mContext);
		mViewHolder.show_pwd_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					String str = mViewHolder.password_et.getText().toString();
					// Changing the transformation method moves the cursor, so it is put back at
					// the end of the text in both branches.
					mViewHolder.password_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());					
					if (str != null) {
						mViewHolder.password_et.setSelection(str.length());
					}				
				}else {
					String str = mViewHolder.password_et.getText().toString();
					mViewHolder.password_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
					if (str != null) {
						mViewHolder.password_et.setSelection(str.length());
					}
				}
			}
		});
		
		mViewHolder.search_btn   = new Button(mContext);
		mViewHolder.search_btn.setTextColor(Color.WHITE);
		mViewHolder.search_btn.setOnClickListener(this);
		mViewHolder.search_btn.setEnabled(false);
		
		// The root layout shares the same click handler, but onClick acts only on the search
		// button.
		mViewHolder.layout.setOnClickListener(this);
		
		mViewHolder.searchdevs = new SearchDevicesLayout(mContext, res,this.mDensity);
		mViewHolder.searchdevs.setBackgroundColor(Color.WHITE);
		mViewHolder.searchdevs.setVisibility(View.GONE);
		mViewHolder.searchdevs.setOnDevClickListener(new OnDevClickListener() {
			
			@Override
			public void onClick(View v) {//选中某个设备		
				mNetSdk.StopConfigAPDev();			
				mViewHolder.searchdevs.setSearching(false);			
				mViewHolder.searchdevs.removeShowDev();				
				String ssid = (String)v.getTag();
				OutputDebug.OutputDebugLogD(MYLOG, "------------>ssid:"+ssid);
				if (mDevMap != null) {
					if (mDevMap.size() > 0) {
						DevInfo devInfo = mDevMap.get(ssid);
						if (devInfo != null) {
							mSelectDevLs.onSelectDev(devInfo);
						}
					}	
				}
			}
		});
		
		mViewHolder.time_tv = new TextView(mContext);
		mViewHolder.time_tv.setGravity(Gravity.CENTER);
		mViewHolder.time_tv.setTextColor(Color.WHITE);
		mViewHolder.time_tv.setTextSize(20);
		// Hidden until startTimeRun; it sits in the same frame as the radar and covers it while
		// the countdown shows.
		mViewHolder.time_tv.setVisibility(View.GONE);
				
		Paint.FontMetrics fontMetrics = mViewHolder.search_btn.getPaint().getFontMetrics();
		float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
		
		// Rows are 40 dp high with 10 dp side margins, scaled by density; at density 2.0 that is
		// 80 px high with 20 px margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int) (this.mDensity * 40));
		params.leftMargin = (int)(this.mDensity * 10);
		params.rightMargin = (int)(this.mDensity * 10);
		params.topMargin = (int)(this.mDensity * 10);


		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = (int)(this.mDensity * 10);
		params2.rightMargin = (int)(this.mDensity * 10);
		params2.bottomMargin = (int)(this.mDensity * 10);

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int) (this.mDensity * 40));
		params3.leftMargin = (int)(this.mDensity * 10);
		params3.rightMargin = (int)(this.mDensity * 10);
		
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params4.leftMargin = 5;
		params4.topMargin = 5;
		params4.bottomMargin = 5;
		params4.gravity = Gravity.LEFT;
			
		// Vertical order: SSID row with its icon, password row with its icon, show-password box,
		// search button, radar frame with timer overlay, and cancel button last.
		mViewHolder.layout.addView(mViewHolder.frame_laout,params);
		mViewHolder.frame_laout.addView(mViewHolder.wifiinfo_tv);
		mViewHolder.frame_laout.addView(mViewHolder.wifi_logo_iv,params4);
		
		mViewHolder.layout.addView(mViewHolder.frame_laout2,params3);
		mViewHolder.frame_laout2.addView(mViewHolder.password_et);
		mViewHolder.frame_laout2.addView(mViewHolder.password_logo_iv,params4);
		
		mViewHolder.layout.addView(mViewHolder.show_pwd_cb);
		
		mViewHolder.layout.addView(mViewHolder.search_btn,params2);
		
	    LinearLayout.LayoutParams frame_params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mViewHolder.layout.addView(mViewHolder.frame_laout3,frame_params4);
		
		LinearLayout.LayoutParams frame_params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(200 * this.mDensity));
		// The radar area is a fixed 200 dp high.
		mViewHolder.frame_laout3.addView(mViewHolder.searchdevs,frame_params1);
		
		LinearLayout.LayoutParams frame_params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mViewHolder.frame_laout3.addView(mViewHolder.time_tv,frame_params2);
		mDlg.setView(mViewHolder.layout);
		
		// Closing the dialog by any route stops the broadcast, clears the radar and the timer, and
		// detaches the device listener; the countdown is reset to 80 for the next show.
		mDlg.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mNetSdk.StopConfigAPDev();			
				mViewHolder.searchdevs.setSearching(false);			
				mViewHolder.searchdevs.removeShowDev();
				if (mDismissLs != null) {
					mDismissLs.onDismiss(dialog);
				}
				stopTimeRun();
				mNetSdk.setOnGeneralListener(IDLE_GENERAL_LS);
				mTimeCount = 80;
			}
		});
		
		mDlg.setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// Reinstalls the device listener that dismiss replaced with the idle one, so each
				// show listens again.
				mNetSdk.setOnGeneralListener(onHaveDeviceLs);
				if (mScanResult != null) {
					// An open network needs no password, so the password row and checkbox are
					// hidden and search is enabled at once.
					if (mPwdType == 0) {//无密码
						mViewHolder.password_et.setVisibility(View.GONE);	
						mViewHolder.search_btn.setEnabled(true);
						mViewHolder.search_btn.setBackgroundResource(mSearchBtnSrcs[1]);
						mViewHolder.show_pwd_cb.setVisibility(View.GONE);	
						mViewHolder.password_logo_iv.setVisibility(View.GONE);
					}		
				}				
			}
		});
		
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params5.gravity = Gravity.BOTTOM;
		
		mViewHolder.cancel_btn = new Button(mContext);
		mViewHolder.cancel_btn.setText(android.R.string.cancel);
		// Background 0 removes the button's default background.
		mViewHolder.cancel_btn.setBackgroundResource(0);
	    mViewHolder.cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDlg.dismiss();
			}
        });
	    mViewHolder.cancel_btn.setEnabled(true);
		mViewHolder.layout.addView(mViewHolder.cancel_btn,params5);
	}

	/**
	 * Holds the views built in initLayout; password_et2 and selectPw are never added to the layout
	 * here.
	 */
	static class ViewHolder {
		EditText password_et;
		EditText password_et2;
		CheckBox show_pwd_cb;
		FrameLayout frame_laout;
		LinearLayout layout;
		TextView wifiinfo_tv;
		ImageView wifi_logo_iv;
		ImageView password_logo_iv;
		Button search_btn;
		Button cancel_btn;
		PopupWindow selectPw;
		FrameLayout frame_laout2;
		FrameLayout frame_laout3;
		TextView time_tv;//定时器
		SearchDevicesLayout searchdevs;
	}
	
	private void initData() {
		mNetSdk = NetSdk.getInstance();
		mDevMap = new HashMap<String, DevInfo>();
		// One cached pool runs the scan, config, ping and device-Wi-Fi jobs, so they can overlap.
		mThreads = Executors.newCachedThreadPool();//多线程池
		// Registers the listener at construction; the show listener registers it again on each
		// show.
		mNetSdk.setOnGeneralListener(onHaveDeviceLs);//设备回调通用监听
		mAPSwitch = APAutomaticSwitch.getInstance();
	}

	public void onShow() {
		mDlg.show();
	}
	
	public void onDismiss() {
		mDlg.dismiss();
	}

	public boolean isShowing() {
		// Also answers false before the dialog exists.
		return (mDlg == null) ? false : mDlg.isShowing();
	}

	public void setTitle(int titleid) {
		if (mDlg != null) {
			mDlg.setTitle(titleid);
		}
	}

	public void setMessage(CharSequence message) {
		if (mDlg != null) {
			mDlg.setMessage(message);
		}
	}
	
	public void setText(int resid) {
		mViewHolder.wifiinfo_tv.setText(resid);
	}
	
	/**
	 * The SSID shown here is kept in mRouterSSID, the name later written to the device and used to
	 * switch back to the router; a null SSID leaves both names unchanged.
	 */
	public void setText(CharSequence ssid,CharSequence pwd) {
		if (ssid != null) {
			mCurSSID = ssid.toString();
			mRouterSSID = mCurSSID;
			mViewHolder.wifiinfo_tv.setText(ssid);
		}
		
		if (pwd != null) {
			mViewHolder.password_et.setText(pwd);
		}		
	}
	
	public void setTextViewBackgroundResource(int resid) {
		mViewHolder.wifiinfo_tv.setBackgroundResource(resid);
	}
	
	public void setEditTextBackgroundResource(int resid) {
		mViewHolder.password_et.setBackgroundResource(resid);
	}
	
	public void setEditText2BackgroundResource(int resid) {
		mViewHolder.password_et2.setBackgroundResource(resid);
	}
	
	/**
	 * Index 0 is the disabled image and index 1 the enabled one; both indexes are used, so the
	 * array needs at least two entries.
	 */
	public void setButtonBackgroundResource(int[] resids) {
		mSearchBtnSrcs = resids;
		mViewHolder.search_btn.setBackgroundResource(mSearchBtnSrcs[0]);
	}
	
	public void setButtonText(CharSequence text) {
		mViewHolder.search_btn.setText(text);
	}
	
	public void setButtonText(int resid) {
		mViewHolder.search_btn.setText(resid);
	}
	
	public void setShowPwdText(int resid) {
		mViewHolder.show_pwd_cb.setText(resid);
	}
	
	public void setWifiImageResource(int resId) {
		mViewHolder.wifi_logo_iv.setImageResource(resId);
	}
	
	public void setPasswordImageResource(int resId) {
		mViewHolder.password_logo_iv.setImageResource(resId);
	}
	
	/**
	 * A null result leaves the previous capabilities and password type in place.
	 */
	public void setWifiResult(ScanResult scanresult) {
		this.mScanResult = scanresult;
		if (mScanResult != null) {
			mCapabilities = mScanResult.capabilities;
			mPwdType = WifiUtils.getEncrypType(mCapabilities);
		}
		
	}
	
	public void setWifiNetConfig(NetConfig netconfig) {
		this.mNetConfig = netconfig;
	}
	
	public void setOnMyCancelListener(onMyCancelListener cancells) {
		mCancelLs = cancells;
	}
	
	public void setOnMySelectDevListener(onMySelectDevListener selectdevls) {
		mSelectDevLs = selectdevls;
	}
	
	public void setOnDismissListener(onMyDismissListener dismissls) {
		mDismissLs = dismissls;
	}
	
	public void onChangeCancelText(CharSequence text) {
		mViewHolder.cancel_btn.setText(text);
	}
	
	public void setOnMySearchListener(OnMySearchListener searchls) {
		mSearchLs = searchls;
	}
	
	@Override
	public void onClick( View v) {
		
		// Hides the keyboard, starts the AP scan loop, then starts quick config, which also starts
		// the countdown.
		if (v == mViewHolder.search_btn) {
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
			onSearchAP();
			onQuickConfig();
		}
	}
	
	/**
	 * Ticks every 1000 ms after a 10 ms start delay; each call creates a new single-thread
	 * scheduler, so it should follow stopTimeRun if a timer may already be running.
	 */
	private void startTimeRun() {
		mTimeRun = new TimeRun();
		mTimeService = Executors.newScheduledThreadPool(1);
		mTimeService.scheduleAtFixedRate(mTimeRun, 10, 1000, TimeUnit.MILLISECONDS);
		mViewHolder.time_tv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shutdown only stops future ticks; mTimeRun set to null is also the signal that ends the ping
	 * loop. Message 3 is sent on every call, even when no timer was running.
	 */
	private void stopTimeRun() {
		if (mTimeRun != null) {
			if (mTimeService != null) {
				mTimeService.shutdown();
				mTimeService = null;
				mTimeRun = null;
			}
		}
		
		mHandler.sendEmptyMessage(3);
	}
	
	class TimeRun implements Runnable {

		@Override
		public void run() {
			// Runs on the scheduler thread; the UI reacts through message 2.
			mTimeCount--;
			mHandler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Called at zero seconds. In quick mode, a successful ping means a device took the spare IP,
	 * so it is added under that IP with TCP port 34567. Without a ping, the countdown restarts at
	 * 120 while the timer keeps running, and the scan loop switches to deep mode. In deep mode,
	 * time running out ends the search.
	 */
	private void onDealTimeOver() {
		if (mCurSetType == Q_SET) {//快速配置超时
			if (mbCreateIPOk) {
				OutputDebug.OutputDebugLogD(MYLOG, "mTempIP:"+mTempIP);
				stopTimeRun();
				DevInfo devInfo = new DevInfo();
				devInfo.Ip = mTempIP;
				devInfo.HostIp = mTempIP;
				devInfo.TCPPort = 34567;
				devInfo.Socketstyle = 0;
				
				mDevMap.put(mTempIP, devInfo);
				
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = mTempIP;
				mHandler.sendMessage(msg);
			}else {				
				new AlertDialog.Builder(mContext).setMessage("由于周边网络环境不理想，切换成深度配置").setPositiveButton(android.R.string.ok, null).show();
				mTimeCount = 120;
				onDepthConfig();
			}
		}else {//深度
			new AlertDialog.Builder(mContext).setMessage("配置不成功，请确保WiFi密码输入正确!").setPositiveButton(android.R.string.ok, null).show();
			stopTimeRun();
		}
	}
	
	/**
	 * Scans once per second while the dialog is showing. Each SSID's first sighting is only
	 * recorded, so a network must appear in two passes before it counts. In deep mode the first
	 * counted network ends the loop, and after the loop the dialog switches to the strongest
	 * network in the list.
	 */
	private void onSearchAP() {
		mThreads.execute(new Runnable() {
			
			@Override
			public void run() {
				boolean bExit = false;
				ArrayList<ScanResult> scanlist = new ArrayList<ScanResult>();
				while (mDlg != null && mDlg.isShowing() && !bExit) {
					mSearchAPCount++;
					synchronized (mSSIDMap) {					
						mWifiManager.startScan(1);
						List<ScanResult> scanresults = mWifiManager.getWifiList();
						
						for (ScanResult scanResult : scanresults) {
							if (!mSSIDMap.containsKey(scanResult.SSID)) {//不存在
								mSSIDMap.put(scanResult.SSID, mSearchAPCount);
								
								continue;
							}
							
							// Deep mode with more than 20 seconds left takes the first repeat
							// sighting at once; quick mode, or deep mode near the end, goes
							// through the pass-count bookkeeping.
							if (mCurSetType == Q_SET || (mCurSetType == D_SET && mTimeCount <= 20)) {
								int times = mSSIDMap.get(scanResult.SSID);
								if ((times+1) > mSearchAPCount && (times+5) < mSearchAPCount) {
									mSSIDMap.put(scanResult.SSID, times+1);
									continue;
								}
								
								// -2 marks an SSID as already taken into the scan list.
								mSSIDMap.put(scanResult.SSID, -2);
								scanlist.add(scanResult);
								if (mCurSetType == D_SET) {
									bExit = true;
								}
							}else {
								scanlist.add(scanResult);
								bExit = true;
							}	
						}	
					}
					
					if (bExit) {
						break;
					}
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if (scanlist.size() > 0) {
					// Networks collected in quick mode are ignored unless the mode has become deep
					// by the time the loop ends.
					if (mCurSetType == D_SET) {
						if (mDlg.isShowing()) {
							// Levels are compared as numbers, strongest first. For example "-45"
							// sorts before "-70", and "-100" sorts after both.
							Collections.sort(scanlist, new Comparator<ScanResult>() {

								@Override
								public int compare(ScanResult lhs, ScanResult rhs) {
									return rhs.level - lhs.level;
								}
							});
							
							mAPSwitch.RouterToDevAP(scanlist.get(0).SSID);
						}
					}
				}
			}
		});	
	}

	/**
	 * Checks the password on the UI thread first; type 3 passwords of length 10 or 26 must pass
	 * VerificationUtils.isNumerOrLetter2 or a toast appears and nothing starts. After that check,
	 * the radar and countdown start even if the worker returns early for lack of a scan result or
	 * network config.
	 */
	private void onQuickConfig() {
		int nlen = mViewHolder.password_et.length();
		if (mPwdType == 3) {
			if (nlen == 10 || nlen == 26) {
				String pwdStr = mViewHolder.password_et.getText().toString();
				if (!VerificationUtils.isNumerOrLetter2(pwdStr)) {
					Toast.makeText(mContext, mContext.getString(mTextRes[2]), Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		
		mThreads.execute(new Runnable() {
			
			@Override
			public void run() {
				if (mScanResult == null || mNetConfig == null) {
					return;
				}
				
				int nlen = mViewHolder.password_et.length();
				String pwdStr = mViewHolder.password_et.getText().toString();
				String ssid = mScanResult.SSID;
				StringBuilder sbConfig = new StringBuilder();
				sbConfig.append("S:");
				// A quoted SSID has its first and last characters removed, so "\"Home\"" with
				// password abc12345 and type 2 gives S:HomeP:abc12345T:2.
				if (ssid.startsWith("\"")) {
					String ssid2 = ssid.substring(1, (ssid.length()-1));
					sbConfig.append(ssid2);
				}else {
					sbConfig.append(ssid);
				}
				
				sbConfig.append("P:").append(pwdStr);
				sbConfig.append("T:").append(mPwdType);
						
				// A spare address picked from the phone's own IP; the ping worker watches for it
				// to come alive.
				mTempIP = NetWorkUtils.getUnUseIP(mNetConfig.ip);
				
				StringBuilder sb = new StringBuilder();
				sb.append("gateway:").append(mNetConfig.gateway).append(" ");
				sb.append("ip:").append(mNetConfig.ip).append(" ");
				sb.append("submask:").append(mNetConfig.submask).append(" ");
				sb.append("dns1:").append(mNetConfig.dns1).append(" ");
				sb.append("dns2:").append(mNetConfig.dns2).append(" ");
				sb.append("mac:").append(mNetConfig.mac).append(" ");
				sb.append("deviceip:").append(mTempIP).append(" ");
				
				OutputDebug.OutputDebugLogD(MYLOG, "data:"+sb.toString());
				OutputDebug.OutputDebugLogD(MYLOG, "linkSpeed:"+mNetConfig.linkSpeed);
				
				if (mSearchLs != null) {
					// The listener gets the raw SSID, quotes included if present.
					mSearchLs.onMySearch(ssid, pwdStr);
				}
				
				//开始ping设备
				onPingTempIP();
				
				try {
					// Link speed picks the fifth argument: above 80 it is 0x01, otherwise 0x00.
					if (mNetConfig.linkSpeed > 80) {
						mNetSdk.StartConfigAPDev(sbConfig.toString().getBytes("UTF-8"), sb.toString().getBytes(), mNetConfig.gateway, WifiUtils.getEncrypType(mScanResult.capabilities), 0x01, -1);
					}else {
						mNetSdk.StartConfigAPDev(sbConfig.toString().getBytes("UTF-8"), sb.toString().getBytes(), mNetConfig.gateway, WifiUtils.getEncrypType(mScanResult.capabilities), 0x00, -1);
					}			
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		
		mViewHolder.searchdevs.setSearching(true);			
		mViewHolder.searchdevs.setVisibility(View.VISIBLE);
		mViewHolder.search_btn.setVisibility(View.GONE);
		
		startTimeRun();
	}
	
	private void onDepthConfig() {
		mCurSetType = D_SET;
	}
	
	/**
	 * Does nothing until setWifiResult has stored capabilities; the SDK exchange runs on the pool
	 * because each call may wait up to 5000 ms.
	 */
	public void setDeviceWifi(final long loginId) {
		if (mCapabilities == null) {
			return;
		}
		mThreads.execute(new Runnable() {
			
			@Override
			public void run() {
				onDealDeviceWifi(loginId);
			}
		});
	}
	
	/**
	 * Reads the device's Wi-Fi config (command 66), fills in the router's security, key and SSID,
	 * writes it back, then switches the phone from the device AP back to the router; if the read
	 * fails, nothing is written and no switch happens.
	 */
	private void onDealDeviceWifi(long loginId) {
		SDK_NetWifiConfig wificonfig = new SDK_NetWifiConfig();
		byte[] wifibuffer = new byte[G.Sizeof(wificonfig)];
		
		boolean bret = mNetSdk.H264DVRGetDevConfig2(loginId, 66, -1, wifibuffer, 5000);
		if (bret) {
			G.BytesToObj(wificonfig, wifibuffer);
			
			// WPA2 is tested before WPA because any string containing WPA2 also contains WPA; for
			// example "[WPA2-PSK-CCMP][ESS]" gives AES and WPA2, and a string matching no rule
			// gives NONE and OPEN.
			if (mCapabilities.contains("WPA2") && mCapabilities.contains("CCMP")) {
				G.SetValue(wificonfig.st_05_sEncrypType, "AES");
				G.SetValue(wificonfig.st_06_sAuth, "WPA2");
			} else if (mCapabilities.contains("WPA2") && mCapabilities.contains("TKIP")) {
				G.SetValue(wificonfig.st_05_sEncrypType, "TKIP");
				G.SetValue(wificonfig.st_06_sAuth, "WPA2");
			} else if (mCapabilities.contains("WPA") && mCapabilities.contains("TKIP")) {
				G.SetValue(wificonfig.st_05_sEncrypType, "TKIP");
				G.SetValue(wificonfig.st_06_sAuth, "WPA");
			} else if (mCapabilities.contains("WPA") && mCapabilities.contains("CCMP")) {
				G.SetValue(wificonfig.st_05_sEncrypType, "AES");
				G.SetValue(wificonfig.st_06_sAuth, "WPA");
			} else if (mCapabilities.contains("WEP")) {
				G.SetValue(wificonfig.st_05_sEncrypType, "WEP");
				G.SetValue(wificonfig.st_06_sAuth, "SHARED");
			} else {
				G.SetValue(wificonfig.st_05_sEncrypType, "NONE");
				G.SetValue(wificonfig.st_06_sAuth, "OPEN");
			}
			/*
			 * 0:密码格式为ASCII 1:密码格式为hex
			 */
			int nlen = mViewHolder.password_et.length();
			String pwdStr = mViewHolder.password_et.getText().toString();
			// Only a WEP network with type 3 and a 10- or 26-character key gets key type 1; other
			// WEP keys get 0, and every non-WEP network gets 1.
			if (mCapabilities.contains("WEP")) {
				if (mPwdType == 3) {
					if (nlen == 10 || nlen == 26) {
						wificonfig.st_07_nKeyType = 1;
					}else {
						wificonfig.st_07_nKeyType = 0;
					}
				}else {
					wificonfig.st_07_nKeyType = 0;
				}
			} else {
				wificonfig.st_07_nKeyType = 1;
			}
			
			wificonfig.st_00_bEnable = true;
			G.SetValue(wificonfig.st_08_sKeys, pwdStr + "");
			G.SetValue(wificonfig.st_01_sSSID, mRouterSSID);
			
			// A failed write is only logged; the switch back to the router below still runs.
			if (mNetSdk.H264DVRSetDevConfig2(loginId, 66, -1, G.ObjToBytes(wificonfig), 5000)) {
				OutputDebug.OutputDebugLogD("DevConfig", "OK");				
			} else {
				OutputDebug.OutputDebugLogD("DevConfig", "error:" + mNetSdk.GetLastError());
			}
			
			OutputDebug.OutputDebugLogE(MYLOG, "onSearchDev1");
			
			OutputDebug.OutputDebugLogE(MYLOG, "onSearchDev2");
			
			// Switch mode from capabilities, tested in order: NOPASS 1, WEP 2, WPA 3, otherwise 0.
			if (mCapabilities.contains("NOPASS")) {
				mAPSwitch.DevAPToRouter(mRouterSSID, pwdStr, 1);
			}else if (mCapabilities.contains("WEP")) {
				mAPSwitch.DevAPToRouter(mRouterSSID, pwdStr, 2);
			}else if (mCapabilities.contains("WPA")) {
				mAPSwitch.DevAPToRouter(mRouterSSID, pwdStr, 3);
			}else {
				mAPSwitch.DevAPToRouter(mRouterSSID, pwdStr, 0);
			}
		}
	}
	/**
	 * Polls the SDK search (up to 20 results, 5000 ms each) every 200 ms until something is found
	 * or the dialog closes; each result is stored under its host name and posted as message 0,
	 * mCurSSID ends up as the last name, and the timer stops after the first non-empty batch.
	 */
	private void onSearchDev() {
		SearchDeviceInfo[] deviceInfos = new SearchDeviceInfo[20];
		int nsize = 0;
		
		do {
			OutputDebug.OutputDebugLogE(MYLOG, "onSearchDev3");
						
			nsize = mNetSdk.SearchDevice(deviceInfos, 20, 5000, true);
			if (nsize > 0) {
				for (int i=0; i<nsize; i++) {
					DevInfo devInfo = new DevInfo();
					devInfo.Ip = deviceInfos[i].HostIP;
					devInfo.HostIp = deviceInfos[i].HostIP;
					devInfo.TCPPort = deviceInfos[i].TCPPort;
					devInfo.SerialNumber = deviceInfos[i].sSn;
					devInfo.Socketstyle = deviceInfos[i].Socketstyle;
					G.SetValue(devInfo.DevName, deviceInfos[i].HostName);
					mDevMap.put(deviceInfos[i].HostName, devInfo);
					mCurSSID = deviceInfos[i].HostName;
					//开始加载流动画图标
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = deviceInfos[i].HostName;
					mHandler.sendMessage(msg);
				}	
				
				stopTimeRun();
			}else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		} while (nsize<= 0 && mDlg.isShowing() );
	}
	
	/**
	 * Pings the spare IP about every half second while quick mode is active and the dialog is
	 * showing; the first reply sets mbCreateIPOk, and the loop also ends once the timer has been
	 * stopped.
	 */
	private void onPingTempIP() {
		mThreads.execute(new Runnable() {
			
			@Override
			public void run() {
				while (mCurSetType == Q_SET && mDlg.isShowing()) {
					
					if (mTimeRun == null) {
						break;
					}
					
					try {
						// A return value of 0 counts as a reply; I/O or interrupt errors are
						// logged and the loop tries again.
						int ret = NetWorkUtils.pingIP(mTempIP, 1);
						if (ret == 0) {
							mbCreateIPOk = true;
							OutputDebug.OutputDebugLogD(MYLOG, "ping ok ip:"+mTempIP);
							break;
						}else {
							OutputDebug.OutputDebugLogD(MYLOG, "ping error ip:"+mTempIP);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
