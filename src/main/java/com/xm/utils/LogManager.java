/*
 * Appends timestamped lines to one log file and reads it back through a shared singleton. Writing
 * and reading do nothing until setShowLog(true); under the lock each access reopens the append
 * stream if the file was deleted, so after onClear later writes recreate it. onClose releases the
 * streams and clears the singleton.
 */
package com.xm.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManager {
	private File mFile = null;
	private FileOutputStream mFos = null;
	private OutputStreamWriter mOpsw = null;
	private static LogManager instance = null;
	private FileInputStream mFis = null;
	private InputStreamReader mIpsr = null;
	private BufferedReader mBr = null;
	/**
	 * Lock guarding the writer and the file across writeLog, readLog and onClear.
	 */
	private byte[] mLock = new byte[1];
	private boolean mbShowLog = false;

    public LogManager(File file) {
        this.mFile = file;
        initData();
    }

    private void initData() {
    	try {
    		// Append mode keeps earlier entries and creates the file when missing; on failure no
    		// new writer is made.
    		this.mFos = new FileOutputStream(mFile, true);
    		this.mOpsw = new OutputStreamWriter(mFos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    }

    public static  LogManager getInstance(File file) {
        // Only the first call's file is used; later arguments are ignored until onClose resets the
        // instance.
        if (instance == null) {
        	instance = new LogManager(file);
        }
        return instance;
    }
    
    public void setShowLog(boolean b)
    {
    	this.mbShowLog = b;
    }

	public boolean writeLog(String log) {
		// Disabled logging counts as success, so callers still get true.
		if(mbShowLog == false) return true;
		Date date = new Date(System.currentTimeMillis());		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS");
		synchronized (mLock) {
			if(!mFile.exists())
			{
				if(mOpsw != null) try { mOpsw.close(); } catch (IOException e) { e.printStackTrace(); }
				mOpsw = null;
				initData();
			}
			if(mOpsw == null) return false;
			try {
				// Each entry is the message, a space and the time with milliseconds, e.g. "start
				// 14:03:07 042", ending in CRLF.
				mOpsw.write(log + " " + sdf.format(date) + "\r\n");
				mOpsw.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public StringBuilder readLog() {
		// Returns null instead of an empty builder while logging is off; read lines are rejoined
		// with "\n".
		if(mbShowLog == false) return null;
		synchronized(mLock)
		{
			if(!mFile.exists())
			{
				if(mOpsw != null) try { mOpsw.close(); } catch (IOException e) { e.printStackTrace(); }
				initData();
			}
			StringBuilder sb = new StringBuilder();
			try {
					mFis = new FileInputStream(mFile);
					mIpsr = new InputStreamReader(mFis);
					mBr = new BufferedReader(mIpsr);
					String lineString = "";
					while((lineString = mBr.readLine())!=null)
					{
						sb.append(lineString);
						sb.append("\n");
					}
					mBr.close();
					mIpsr.close();
					mFis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			return sb;
		}
	}

	public boolean onClear() throws IOException {
		synchronized (mLock) {
			if(!mFile.exists())
			{
				if(mOpsw != null) mOpsw.close();
				initData();
			}
			return mFile.delete();
		}
	}
	
	public void onClose() throws IOException{
		if(mOpsw != null) mOpsw.close();
		if(mFos != null) mFos.close();
		if(mBr != null) mBr.close();
		if(mIpsr != null)mIpsr.close();
		if(mFis != null)mFis.close();
		instance = null;
	}

}
