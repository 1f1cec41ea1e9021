/*
 * Shows a search view in a centered square and places clickable device icons over it at random
 * positions. Each constructor runs initBitmap, which decodes the shared icon bitmap and adds the
 * search view. addShowDev then adds one ImageView per device, tagged with its name, and routes its
 * clicks through onClickLs to the listener given to setOnDevClickListener. onLayout places only
 * the search view, so the icon bounds come solely from addShowDev.
 */
package com.xm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xm.utils.OutputDebug;

import java.util.Random;

public class SearchDevicesLayout extends RelativeLayout
{
	
	public static final String MYLOG = "SearchDevicesView";
	private OnDevClickListener mOnDevClickLs;
	private int mCount;
	//设备搜索过程
	private SearchDevicesView searchView;
	private Context mContext;
	private Bitmap bitmap;
	private long TIME_DIFF = 1500;
	
	/**
	 * 线条颜色...
	 */
	int[] lineColor = {123,123,123};
	/**
	 * 三个内循环颜色.
	 */
	int[] innerCircle0 = {185,255,255};
	int[] innerCircle1 = {223,255,255};
	int[] innerCircle2 = {236,255,255};
	int[] argColor = {243,243,250};
	private float offsetArgs;//角度偏移量...
	/**
	 * 是否正在搜索...
	 */
	private boolean isSearching=false;
	
	
	private float mDensity=1.0f;
	

	
	public boolean isSearching()
	{
		return isSearching;
	}

	public void setSearching(boolean isSearching)
	{
		// The flag changes only once a search view exists, and every constructor creates one.
		if(searchView!=null)
		{
			searchView.setSearching(isSearching);
			this.isSearching = isSearching;
		}
	}

	@SuppressLint("NewApi")
	public SearchDevicesLayout(Context context, AttributeSet attrs,
			int defStyle, int[] bgimgId)
	{
		super(context, attrs, defStyle);
		this.mContext = context;
		initBitmap(bgimgId);
	}
	
	public SearchDevicesLayout(Context context, AttributeSet attrs,int[] bgimgId)
	{
		super(context, attrs);
		this.mContext = context;
		initBitmap(bgimgId);
	}
	
	public SearchDevicesLayout(Context context,int[] bgimgId,float density)
	{
		super(context);
		this.mContext = context;
		mDensity = density;
		initBitmap(bgimgId);
	}

	
	
	/**
	 * bgimgId needs at least four entries: the fourth is the device icon, decoded only once, and
	 * the whole array goes to the search view. Each call adds another search view.
	 */
	public void initBitmap(int[] bgimgId)
	{
		if (bitmap == null)
			bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), bgimgId[3]));
		searchView = new SearchDevicesView(mContext, bgimgId);
		addView(searchView);
	}

	
	public void setDensity(float density) {
		this.mDensity = density;
	}
	

	public void setOnDevClickListener(OnDevClickListener onDevClickLs)
	{
		mOnDevClickLs = onDevClickLs;
	}
	
	/**
	 * Shared by every device icon; v is the clicked icon, so its tag gives the device name.
	 */
	private OnClickListener onClickLs = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if(mOnDevClickLs!=null)
				mOnDevClickLs.onClick(v);
		}
	};

	/**
	 * 添加一个设备到界面...
	 */
	public void addShowDev(String dvName)
	{
		Bitmap bit = bitmap;
		ImageView iv = new ImageView(mContext);
		iv.setTag(dvName);
		iv.setImageBitmap(bit);
		iv.setOnClickListener(onClickLs);
		addView(iv);
		mCount = mCount + 1;
		Random rd=new Random();
		int flagx=0;
		//获得对角线的坐标..
		int xs=getWidth()/2+getHeight()/2-30;
		int xe=getWidth()/2-getHeight()/2;
		int ys=getHeight()-30;
		int ye=getHeight()/2;
		OutputDebug.OutputDebugLogD(MYLOG, "x1:"+xs+" x2:"+xe+" y1:"+ys+"y2:"+ye);
		// Before the first layout the size is 0 and xs is -30, so the icon stays added but is
		// never positioned.
		if(xs<0||xe<0||ys<0||ye<0)
		{
			return;
		}
		int x=rd.nextInt(xs)+xe;
		int y=rd.nextInt(ys)+0;
		do
		{
			int difx=Math.abs(getWidth()/2-x);
			// Distance is measured from the top-center point (width/2, 0), and a candidate is kept
			// when it lies within half the height.
			int length=(int) Math.sqrt(Math.pow(difx, 2)+Math.pow(y, 2));
			OutputDebug.OutputDebugLogD(MYLOG, "length:"+length);
			flagx++;
			if(length<=ye)
			{
				break;
			}
			x=rd.nextInt(xs)+xe;
			y=rd.nextInt(ys)+0;
		} while (flagx<10);
		// After ten draws the icon goes to the center; an acceptance on the tenth draw also
		// reaches this branch because flagx is already 10 by then.
		if(flagx>=10)
		{
			x=getWidth()/2;
			y=getHeight()/2;
			OutputDebug.OutputDebugLogD(MYLOG, "count:"+flagx);
		}
		
		OutputDebug.OutputDebugLogD(MYLOG, "x:"+x+"y:"+y);
		// The icon is a square of 30 px scaled by mDensity, with its top-left corner at the chosen
		// point.
		iv.layout(x, y, x + (int)(30*mDensity), y + (int)(30*mDensity));

	}
	
	public void removeShowDev()
	{
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// On a size change the search view becomes a square as tall as this layout and centered
		// horizontally, for example 240..840 in a 1080-wide, 600-tall layout.
		if(changed)
		{
			if(searchView!=null)
				searchView.layout(this.getWidth()/2-this.getHeight()/2, 0, this.getWidth()/2+this.getHeight()/2, this.getHeight());
		}
	}
	
	
	
	
	public interface OnDevClickListener
	{
		void onClick(View v);
	}
	
	
}
