/*
 * Adapter that lists .jpg files from the download folder on external storage and serves a prebuilt
 * ImageView for each of the first 50. The constructor runs buildThum, which fills pathlist through
 * imagePath and then fills imglist with decoded thumbnails in the same order, tagging each view
 * with its path. getView returns those views directly, and onClear empties imglist without
 * touching pathlist, so getCount can exceed the number of views on hand.
 */
package com.xm.view.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageAdapter extends BaseAdapter
{
	private File pFile = new File(Environment.getExternalStorageDirectory() + "/XMFamily/download/");
	private  List<String> pathlist;
	private Context mContext;
	private LayoutInflater inflater;
	public List<ImageView> imglist;
	public ImageAdapter(Context c)
	{
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		pathlist = new ArrayList<String>();
		imglist = new ArrayList<ImageView>();
		try
		{
			// This decodes up to 50 downsampled files on the constructing thread.
			buildThum();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount()
	{
		// Capped at 50 to match the number of views buildThum creates.
		if(pathlist.size()>50)
			return 50;
		return pathlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored; a position with no view, such as after onClear, yields null.
		if(((position>=imglist.size()))||position>=50)
		{
			return null;
		}
		else
		{
			return imglist.get(position);
		}
	}
	
	/**
	 *   返回的是控件的缩放比例(中心控件最大，两边向左右逐渐缩小)
	 *   @param focused  Whether item is focused or not
	 *   @param offset   item position
	 */
	public float  getScale(boolean focused, int offset) 
	{
		// Halves with each step away from the center: offset 0 gives 1, ±1 gives 0.5 and ±2 gives
		// 0.25.
		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));  
	}
	
	/**
	 *   清空图片列表...
	 */
	public void onClear()
	{
		imglist.clear();
	}
	
	private void buildThum() throws FileNotFoundException
	{
		//如果文件夹不存在，就不执行后面的代码...
		if(pFile==null)
		{
			return;
		}
		if(!pFile.exists())
		{
			return;
		}
		pathlist = imagePath(pFile); 
		// imagePath returns null when the folder cannot be listed; the empty list then keeps
		// getCount at 0.
		if(pathlist==null)
		{
			pathlist = new ArrayList<String>();
			return;
		}
		if(!pathlist.isEmpty())
		{
			for(int i=0;i<50;i++)
			{
				if(i>=pathlist.size())
				{
					break;
				}
				Bitmap bitmap = decodeThumb(pathlist.get(i));
				ImageView imageview = new ImageView(mContext);
				imageview.setImageBitmap(bitmap);
				//最大的缩略图也就50张...
				imageview.setTag(pathlist.get(i));
				imglist.add(imageview);
				
			}
		}
		
	}

	
	private Bitmap decodeThumb(String path)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Thumbnails are 200 px tall (see DownLoadImg), so the sampled height stays at 200 px or more.
		int sample = 1;
		// Doubles the sample while the halved height stays at least 200: a 1000 px tall image ends
		// at sample 4 and decodes 250 px tall. A failed bounds read leaves sample at 1.
		while (opts.outHeight / (sample * 2) >= 200)
		{
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static ArrayList<String> imagePath(File file)
	{
		ArrayList<String> list = new ArrayList<String>();
		File[] files = file.listFiles();
		if(files==null) return null;
		for(File f:files)
		{
			// The match is case-sensitive on the full path, so .JPG and .jpeg files are left out.
			if(f.getAbsolutePath().endsWith(".jpg"))
			{
				list.add(f.getAbsolutePath());
			}
		}
		// Sorted by the full path string, which decides which 50 files get thumbnails.
		Collections.sort(list);
		return list;
	}
	
}
