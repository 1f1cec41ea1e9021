/*
 * Groups helpers for SD-card files: whole-file byte reads and string writes, human-readable size
 * formatting, parsing start and end times out of recording file names, a free-space check against
 * 50 MiB, and asking the media scanner to index a file. The methods share no state and can be
 * called in any order.
 */
package com.xm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {
	public byte[] readSDFile(String fileName) throws IOException {
		File file = new File(fileName);

		FileInputStream fis = new FileInputStream(file);

		// The buffer is sized from available() and filled by one read call; an empty file yields
		// an empty array.
		int length = fis.available();
		byte[] buffer = new byte[length];
		fis.read(buffer);
		fis.close();
		return buffer;
	}

	public void writeSDFile(String fileName, String write_str)
			throws IOException {
		File file = new File(fileName);

		// Opens without append, so existing content is replaced; the string is encoded with the
		// platform default charset.
		FileOutputStream fos = new FileOutputStream(file);

		byte[] bytes = write_str.getBytes();

		fos.write(bytes);

		fos.close();
	}
	/**
	 * 
	 * @param fileS 格式化文件大小
	 * @param unit 0:b-->gb 1:Kb-Gb 2:M-G
	 * @return
	 */
	public static String FormetFileSize(long fileS, int unit) {
        // The unit argument names the unit fileS is already in; each branch divides by powers of
        // 1024 and appends a label, e.g. unit 0 and 1536 give 1536/1024 = "1.50K".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if(unit == 0)
        {
        	if (fileS == 0) {
            	fileSizeString = "0.00B";
            } else if (fileS < 1024) {//小于1K
            	fileSizeString = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {//小于1M
            	fileSizeString = df.format((double) fileS / 1024) + "K";
            } else if (fileS < 1073741824) {//小于1G
            	fileSizeString = df.format((double) fileS / 1048576) + "M";
            } else {
            	fileSizeString = df.format((double) fileS / 1073741824) + "G";	
            }
        } else if(unit == 1)
        {
        	if (fileS == 0) {
            	fileSizeString = "0.00K";
            } else if (fileS < 1024) {//小于1K
            	fileSizeString = df.format((double) fileS) + "K";
            } else if (fileS < 1048576) {//小于1M
            	// With unit 1 the input is taken as kilobytes, so 2048 formats as 2048/1024 =
            	// "2.00M".
            	fileSizeString = df.format((double) fileS / 1024) + "M";
            } else if (fileS < 1073741824) {//小于1G
            	fileSizeString = df.format((double) fileS / 1048576) + "G";
            } else {
            	fileSizeString = df.format((double) fileS / 1048576) + "G";
            }
        } else if(unit == 2)
        {
        	if (fileS == 0) {
            	fileSizeString = "0.00M";
            } else if (fileS < 1024) {//小于1K
            	fileSizeString = df.format((double) fileS) + "M";
            } else if (fileS < 1048576) {//小于1M
            	fileSizeString = df.format((double) fileS / 1024) + "G";
            } else {
            	fileSizeString = df.format((double) fileS / 1024) + "G";
            }
        }
        // Any unit other than 0, 1 or 2 returns an empty string.
        return fileSizeString;
    }
	/**
	 * 从文件名转换成时间
	 * @param filename
	 * @return
	 */
	public static int[] fileNameToTime(String filename)
	{
		// Expects the name to end in "HH:MM:SS-HH:MM:SS.h264"; both times are turned into seconds
		// since midnight.
		if(!filename.endsWith(".h264")) return null;
		int[] time = new int[2];
		int pos = filename.indexOf(".h264");
		// Separator positions are counted back from ".h264", and more than 17 characters must
		// precede it. Example: "rec12:00:05-12:01:10.h264" gives 12*3600+0*60+5 = 43205 and
		// 12*3600+1*60+10 = 43270.
		if(pos > 17 && filename.substring(pos-15,pos-14).equals(":") && filename.substring(pos-12,pos-11).equals(":") &&
				filename.substring(pos-9,pos-8).equals("-") && filename.substring(pos-6,pos-5).equals(":") &&
				filename.substring(pos-3,pos-2).equals(":"))
		{
			String hour = filename.substring(pos-17,pos-15);
			String minute = filename.substring(pos-14,pos-12);
			String second = filename.substring(pos-11,pos-9);
			String hour1 = filename.substring(pos-8,pos-6);
			String minute1 = filename.substring(pos-5,pos-3);
			String second1 = filename.substring(pos-2,pos);
			try {
				time[0] = Integer.parseInt(hour) * 3600 + Integer.parseInt(minute) * 60 + Integer.parseInt(second);
				time[1] = Integer.parseInt(hour1) * 3600 + Integer.parseInt(minute1) * 60 + Integer.parseInt(second1);				
				return time;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}else 
		{
			return null;
		}
	}
	
	/**
	 *判断sd卡剩余空间是否不少于50M
	 */
	
	public static boolean readSDSurplusSpace()
	{
		 String sdStatus = Environment.getExternalStorageState(); 
		 if(!Environment.MEDIA_MOUNTED.equals(sdStatus)) 
		 { 
		  return false;
		 } 
		  
		 //获取sd卡路径
		 File pathFile = Environment.getExternalStorageDirectory();  
		 
		 StatFs statfs = new StatFs(pathFile.getPath());

		 //获取block的size
		 long blocSize = statfs.getBlockSize(); 
		 //可使用的Block的数量
		 long availaBlock = statfs.getAvailableBlocks(); 

		 // Free bytes are available blocks times block size; 52428800 is 50 * 1024 * 1024, so
		 // exactly 50 MiB still passes.
		 long remainSize = availaBlock*blocSize;
		 
		 //判断sd卡空间是否大于50M
		 if(remainSize<52428800)
		 {
		  return false;
		 }
		 else
		 {
		  return true;
		 }
	}

	@SuppressLint("SimpleDateFormat")
	public static void fileScan(Context context, String filePath)
	{
		Uri uri = Uri.parse("file://" + filePath);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		context.sendBroadcast(intent);
	}
}
