/*
 * Background task that wraps each source bitmap in an ImageView sized for a gallery and inserts it
 * into the shared image list. doInBackground runs createReflectedImages, which publishes each
 * finished index; onProgressUpdate then hands that index to the subclass through onProgressUpdateF
 * on the main thread. srclist and pathlist are read by the same index, so pathlist needs at least
 * as many entries as srclist.
 */
package com.xm.view.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**  
 * @Description:生成略缩图 
 */

public abstract class DownLoadImg extends AsyncTask<Integer, Integer, Boolean> 
{
	private List<ImageView> mImgList;
	private List<Bitmap> mSrcList;
	private List<String> mPathList;//获取图片的路径...
	private Context mContext;
	
	
	public DownLoadImg(List<ImageView> imglist,List<Bitmap> srclist,List<String> pathlist,Context context)
	{
		this.mImgList = imglist;
		this.mSrcList = srclist;
		this.mPathList = pathlist;
		this.mContext = context;
	}
	
	@Override
	protected Boolean doInBackground(Integer... params) 
	{
		return createReflectedImages();
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		
		super.onPostExecute(result);
	}
	
	@Override  
	protected void onProgressUpdate(Integer... values)
	{
		onProgressUpdateF(values);
		super.onProgressUpdate(values);
	}
	
	/**
	 * 略缩图生成...
	 */
	public boolean createReflectedImages()
	{
		int ac = 0;
		for(Bitmap mminiBitmap : mSrcList)
		{
			int mwidth = mminiBitmap.getWidth();
			int mheight = mminiBitmap.getHeight();

			// Both dimensions are scaled as if the image were 200 px tall:
			// a 400x300 bitmap gives 266 x 304.
			float scale = 200f / mheight;
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			ImageView imgsmall = new ImageView(mContext);
			imgsmall.setImageBitmap(mminiBitmap);
			// The height leaves room for 1.5 times the scaled height plus 4 px.
			imgsmall.setLayoutParams(new Gallery.LayoutParams((int)(mwidth*scale),(int)(mheight*scale*3/2+4)));
			// CENTER draws the bitmap at its own size, centered in these bounds, without scaling
			// it.
			imgsmall.setScaleType(ImageView.ScaleType.CENTER);
			imgsmall.setTag(mPathList.get(ac));
			// Inserting at ac shifts any views already in the list, so the new entries sit at the
			// front in source order.
			this.mImgList.add(ac,imgsmall);
			this.publishProgress(ac);
			ac = ac + 1;
		}
		
		// The result is always true.
		return true;
	}
	
	//更新...
	protected abstract void onProgressUpdateF(Integer... values);
	
	
}
