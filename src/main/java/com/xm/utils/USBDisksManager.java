/*
 * Collects size information for mounted storage as USBInfo objects carrying a path, total bytes
 * and free bytes. getUSBDisksInfo runs the mount command through the inner CMDExecute helper,
 * keeps mount points starting with /mnt/sd and asks StatFs for their sizes. getSdCardInfo does the
 * same for the external storage directory alone.
 */
package com.xm.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class USBDisksManager
{
	/**
	 * Returns null when the command cannot run. Otherwise it returns a list, which can be partial,
	 * because the catch returns whatever was collected before StatFs or parsing failed.
	 */
	public ArrayList<USBInfo> getUSBDisksInfo()
	{
		String result = null;
		CMDExecute cmdexe = new CMDExecute();
		try
		{
			String[] args =
			{ "/system/bin/mount" };// 用mount命令来获取所有在线磁盘
			result = cmdexe.run(args, "/system/bin/");// 运行mount命令并获得结果
		}
		catch (IOException ex)
		{
			Log.i("fetch_process_info", "ex="+ex.toString());
			return null;
		}
		ArrayList<USBInfo> usblist = null;
		try
		{
			usblist = new ArrayList<USBInfo>();
			String[] linearr = result.split("\n");// 各行磁盘信息
			for (String line : linearr)
			{
				// The second space-separated field is the mount point; in "dev /mnt/sdcard vfat
				// rw" it is /mnt/sdcard.
				String[] blocksArr = line.split(" ");// 解析磁盘信息，根据空格分隔元素

				if (blocksArr.length >= 2)
				{
					if (blocksArr[1].endsWith("/mnt/sdcard/.android_secure"))
					{
						continue;
					}
					USBInfo usb = new USBInfo();
					if (blocksArr[1].startsWith("/mnt/sd"))
					{
						Log.i("USB", "usb disk = " + blocksArr[1]);
						File TheFile = new File(blocksArr[1]);
						StatFs statfs = new StatFs(TheFile.getPath());
						float nTotalBlocks = statfs.getBlockCount();
						float nBlocSize = statfs.getBlockSize();
						float nAvailaBlock = statfs.getAvailableBlocks();
						float nSDTotalSize = nTotalBlocks * nBlocSize;
						float nSDFreeSize = nAvailaBlock * nBlocSize;
						usb.setPath(blocksArr[1]);
						usb.setAllsize(nSDTotalSize);
						usb.setSursize(nSDFreeSize);
						usblist.add(usb);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.i("getUSBDisks", "======"+ex.toString());
			return usblist;
		}
		return usblist;
	}
	
	public USBInfo getSdCardInfo()
	{
		// Returns null if the external storage directory does not exist.
		String sdcard = Environment.getExternalStorageDirectory() + "";
	    File sdFile = new File(sdcard);
	    if(!sdFile.exists())
	    {
	    	return null;
	    }
	    USBInfo usb = new USBInfo();	  
	    // Sizes here use long arithmetic, so block count times block size, e.g. 1000 blocks of
	    // 4096 bytes giving 4096000, stays exact.
	    StatFs statfs = new StatFs(sdcard);
		long nTotalBlocks = statfs.getBlockCount();
		long nBlocSize = statfs.getBlockSize();
		long nAvailaBlock = statfs.getAvailableBlocks();
		long nSDTotalSize = nTotalBlocks * nBlocSize;
		long nSDFreeSize = nAvailaBlock * nBlocSize;
		usb.setPath(sdcard);
		usb.setAllsize(nSDTotalSize);
		usb.setSursize(nSDFreeSize);
		return usb;
	}

	class CMDExecute
	{
		/**
		 * Runs the command with stderr merged into stdout and returns all output as one string.
		 * With a null working directory nothing is started and "" is returned. Any failure is
		 * rethrown as IOException, and the stream is closed in every case.
		 */
		public synchronized String run(String[] cmd, String workdirectory) throws IOException
		{
			String result = "";
			InputStream in = null;
			try
			{
				ProcessBuilder builder = new ProcessBuilder(cmd);
				// set working directory
				if (workdirectory != null)
				{
					builder.directory(new File(workdirectory));
					builder.redirectErrorStream(true);
					Process process = builder.start();
					in = process.getInputStream();
					byte[] re = new byte[1024 * 4];
					// The output is read in chunks of at most 4 KB until the stream ends.
					int len;
					while ((len = in.read(re)) != -1)// 从输出流读出磁盘信息
					{
						result = result + new String(re, 0, len);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				throw new IOException(ex.toString());
			}
			finally
			{
				if (in != null)
				{
					in.close();
				}
			}
			return result;
		}
	}
}
