/*
 * Builds a password-change dialog in code: a warning line, three password fields and Cancel/OK
 * buttons, sized from the field's font height and the given density. OK checks that the two new
 * entries match and then calls NetSdk.setDevPwd for the given login id. The result either shows a
 * warning from the tips array or goes to the positive listener. Neither button closes the dialog,
 * so callers dismiss it through onDismiss.
 */
package com.xm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basic.G;
import com.xm.NetSdk;

public class ModifyPwdDlg {
	
	private final static String MYLOG="ModifyPwdDlg";
	
	private static final String RN_Digits = "._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ ";
		
	private AlertDialog 				 mDlg;
	
	/**
	 * Texts by index: 0 to 2 are field hints, 3 is the mismatch warning, 4 is the failure warning
	 * and 5 is the title. initLayout reads all of them, so the array needs at least six entries.
	 */
	private String  [] mInfos;
		
	private ViewHolder                   mViewHolder;
	
	private Context                      mContext;
	
	private NetSdk                       mNetSdk;
	
	private long                         mLoginid;
	
	/**
	 * A fixed 32-byte buffer filled from the caller's array in the constructor and passed to every
	 * setDevPwd call.
	 */
	private byte [] mOldPwd=new byte[32];
	
	private float                        mDesity;
	
	private OnMyClickListener            mOnPositiveLs,mOnNegativeLs;

	public ModifyPwdDlg(Context context,long id,byte [] pOldPwd,int [] res,float desity,String [] tips){
		
		this.mContext=context;
		G.SetValue(mOldPwd, pOldPwd);
		this.mLoginid=id;
		this.mDesity=desity;
		this.mInfos=tips;
		initLayout(res);
		initData();
	}
	
    private void initLayout(int [] res){
		
		
		mViewHolder=new ViewHolder();

		mViewHolder.layout=new LinearLayout(mContext);
		mViewHolder.layout.setOrientation(LinearLayout.VERTICAL);
		
		mViewHolder.alarm_tv=new TextView(mContext);
		mViewHolder.alarm_tv.setTextColor(Color.RED);
		mViewHolder.alarm_tv.setVisibility(View.GONE);
		mViewHolder.alarm_tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		mViewHolder.old_pwd_et=new EditText(mContext);
		mViewHolder.old_pwd_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mViewHolder.old_pwd_et.setHint(mInfos[0]);
		
		mViewHolder.new_pwd_et1=new EditText(mContext);
		mViewHolder.new_pwd_et1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mViewHolder.new_pwd_et1.setHint(mInfos[1]);
		
		mViewHolder.new_pwd_et2=new EditText(mContext);
		mViewHolder.new_pwd_et2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mViewHolder.new_pwd_et2.setHint(mInfos[2]);
		
        mViewHolder.layout2=new LinearLayout(mContext);
		mViewHolder.layout2.setOrientation(LinearLayout.HORIZONTAL);
		mViewHolder.layout2.setWeightSum((float)2.0);		
		
		mViewHolder.ok_btn=new Button(mContext);
		mViewHolder.ok_btn.setBackgroundResource(0);
		mViewHolder.ok_btn.setText(android.R.string.ok);
		mViewHolder.ok_btn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0) {
				String old_pwd_str=mViewHolder.old_pwd_et.getText().toString();
				String new_pwd_str1=mViewHolder.new_pwd_et1.getText().toString();
				String new_pwd_str2=mViewHolder.new_pwd_et2.getText().toString();
				long login_id=mLoginid;
				int ret=0;
				if(old_pwd_str==null){
					
					old_pwd_str=new String("");
				}
				// Only identical new entries reach the SDK; for example, "abc" and "abd" show
				// mInfos[3] without any network call. An empty pair counts as matching.
				if((null!=new_pwd_str1)&&(null!=new_pwd_str2)&&(new_pwd_str1.equals(new_pwd_str2))){

					// The passwords become bytes in the platform default charset. A negative
					// return shows mInfos[4]; otherwise the new password string goes to the
					// positive listener.
					ret=mNetSdk.setDevPwd(login_id,8,-1,mOldPwd,
							  old_pwd_str.getBytes(),
							  new_pwd_str1.getBytes(),1000);
					if(ret<0){
						
						// Once shown, the warning stays visible, and later attempts only replace
						// its text.
						mViewHolder.alarm_tv.setVisibility(View.VISIBLE);
						mViewHolder.alarm_tv.setText(mInfos[4]);
	
					}
					else{

					if(null!=mOnPositiveLs){

					   mOnPositiveLs.onClick(arg0,new_pwd_str2);
					   }
					}

				}
				else{
					
				mViewHolder.alarm_tv.setVisibility(View.VISIBLE);
				mViewHolder.alarm_tv.setText(mInfos[3]);
				}
			}
			
		});
					
		mViewHolder.cancel_btn=new Button(mContext);
		mViewHolder.cancel_btn.setBackgroundResource(0);
		mViewHolder.cancel_btn.setText(android.R.string.cancel);
		mViewHolder.cancel_btn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0) {
				// Cancel passes null as the message, so one listener can tell the two buttons
				// apart.
				if(null!=mOnNegativeLs)
					mOnNegativeLs.onClick(arg0,null);
			}
			
		});
		
		
		
		Paint.FontMetrics fm=mViewHolder.old_pwd_et.getPaint().getFontMetrics();
		
		// Each field is as tall as the density times the font's top-to-bottom span, with margins
		// of 10 times the density. For example, density 2 and a 30-pixel span give 60-pixel fields
		// and 20-pixel margins. The same params object serves all three fields.
		float fontheight=fm.bottom-fm.top;
		LinearLayout.LayoutParams lp3= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)(mDesity*fontheight));
		lp3.leftMargin=(int)(mDesity*10);
		lp3.rightMargin=(int)(mDesity*10);
		lp3.topMargin=(int)(mDesity*10);
		
		fm=mViewHolder.ok_btn.getPaint().getFontMetrics();
		fontheight=fm.bottom-fm.top;
		LinearLayout.LayoutParams lp4= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(mDesity*fontheight));
		// With layout2's weight sum of 2 and a weight of 1 each, the two buttons split the row
		// evenly; Cancel is added first.
		lp4.weight=1;
		mViewHolder.layout.addView(mViewHolder.alarm_tv);
		mViewHolder.layout.addView(mViewHolder.old_pwd_et,lp3);
		mViewHolder.layout.addView(mViewHolder.new_pwd_et1,lp3);
		mViewHolder.layout.addView(mViewHolder.new_pwd_et2,lp3);
		mViewHolder.layout.addView(mViewHolder.layout2);
		mViewHolder.layout2.addView(mViewHolder.cancel_btn,lp4);
		mViewHolder.layout2.addView(mViewHolder.ok_btn,lp4);

		mDlg=new AlertDialog.Builder(mContext).create();
		mDlg.setTitle(mInfos[5]);
		mDlg.setView(mViewHolder.layout);
		
	}
	
	private void initData(){
		
		mNetSdk=NetSdk.getInstance();
	}

	public void onCreate(){

	}

	public void onShow(){
	
		mDlg.show();
	}

	public void onDismiss(){
		
		mDlg.dismiss();
	}

	public void setNegativeButton(OnMyClickListener ls){

		this.mOnNegativeLs=ls;
	}

	public void setPositiveButton(OnMyClickListener ls){

		this.mOnPositiveLs=ls;
	}

	public interface OnMyClickListener{

		public void onClick(View v,String msg);
	}

	/**
	 * Holds the widgets built in initLayout so the click handlers can read the fields and update
	 * the warning.
	 */
	static class ViewHolder{
		
	   LinearLayout layout,layout2;
	    
	   TextView alarm_tv;
	   
	   EditText old_pwd_et;
	
	   EditText new_pwd_et1,new_pwd_et2;
	   
	   Button ok_btn,cancel_btn;
		
	}
}
