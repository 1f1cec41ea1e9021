/*
 * Wraps the NetSdk H264 converter calls in a small state machine. The constructor creates the
 * target directory and sets state 1, onInitRecord stores the stream parameters and sets 2,
 * onStartRecord starts conversion into a new file and sets 3, and onStopRecord renames that file
 * with its duration and sets 5. Calls must come in that order, since onStartRecord acts only in
 * state 2 and onStopRecord renames only in state 3. onWriteFile appends raw bytes in states 2 and
 * 3 and closes its stream in state 5.
 */
package com.xm.record;

import com.xm.NetSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyRecord {
	private static final String MYLOG = "MyRecord";
	/**
	 * Record state: 1 ready, 2 initialized, 3 recording, 5 stopped; no code here sets 4.
	 */
	private int mRecordState = 0;
	private FileOutputStream mFos = null;
	File mFile = null;
    private int fps;
    private int width;
    private int height;
    private boolean mbwithoutaudio = true;
    private int mRecordId;
    private NetSdk mNetSdk;
    private String mPath;

    private String mFileName;
    private long msTime;

    public MyRecord(String path)
    {
        mPath = path;
        mNetSdk = NetSdk.getInstance();

        makeRootDirectory(path);
        mRecordState = 1;
    }
    private boolean onWriteFile(byte[] data, int length) {
    	if(mFos != null && data != null)
    	{
    		// States 2 and 3 write and flush each chunk and then mark state 3; a write failure
    		// returns false and leaves the state unchanged.
    		switch(mRecordState) {
    		case 2://开始录像请求
    		case 3://录像中
    			try {
    				mFos.write(data, 0, length);
					mFos.flush();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
    			mRecordState = 3;
    			return true;
				// In state 5 the stream is closed and dropped, then control falls through to
				// default and returns false.
				case 5:
					if(mFos != null)
					{
						try
						{
							mFos.close();
							mFos = null;
							mFile = null;
						} catch (IOException e) 
						{
								e.printStackTrace();
						} 
					}
    		default:
    			return false;
    		}
    	}
		return false;
    }

    public void onInitRecord(int SessionId, int fps, int width, int height) {
        this.fps = fps;
        this.width = width;
        this.height = height;
        mRecordId = SessionId;
        System.out.println("fps:" + fps);
        System.out.println("width:" + this.width);
        System.out.println("height:" + this.height);
        mRecordState = 2;
    }

    /**
     * The conversion starts only when onInitRecord has set state 2; otherwise null is returned.
     * The start time and file name are kept per instance.
     */
    public File onStartRecord(int SedessionId, String mFileName) {
        msTime = System.currentTimeMillis();
        this.mFileName = mFileName;
        if (mRecordState == 2) {
            // The file goes under the constructor's path, e.g. path /rec and name cam1 give
            // /rec/cam1.
            mFile = new File(mPath + "/" + mFileName);
            mNetSdk.H264CONVERTInit(SedessionId, mFile.getPath().toString(), fps, width, height, mbwithoutaudio);
            mRecordState = 3;
            return mFile;
        }

        return null;
    }

    public File onStopRecord(int SessionId){
        if (mRecordState == 3) {
            StringBuffer path_sb = new StringBuffer();
            path_sb.append(mPath);
            path_sb.append("/");

            path_sb.append(mFileName);
            path_sb.append(" ");
            // Elapsed whole seconds since onStartRecord, truncated, so a file cam1 stopped 65.9 s
            // in becomes "cam1 65s.mp4".
            path_sb.append((System.currentTimeMillis() - msTime) / 1000);
            path_sb.append("s.mp4");


            File recordFile = new File(path_sb.toString());

            // The file is renamed before H264CONVERTClose is called, and the renamed File is
            // returned whatever that call reports.
            mFile.renameTo(recordFile);

            mRecordState = 5;
            if (mNetSdk.H264CONVERTClose(SessionId) > 0) {
                return recordFile;
            }
            return recordFile;
        }
        // Outside state 3 the converter is still closed and the state forced to 5, but no file is
        // returned.
        mRecordState = 5;
        mNetSdk.H264CONVERTClose(SessionId);
        return null;
    }


    public int getRecordState() {
        return mRecordState;
    }

    /**
     * 构建文件目录
     *
     * @param filePath 文件名称
     */
    public static void makeRootDirectory(String filePath) {
        if (filePath == null) {
            return;
        }
        // Each prefix of the path is created in turn; a leading "/" yields an empty first element,
        // so joining keeps the slash and "/sdcard/rec" builds "/sdcard" then "/sdcard/rec".
        String[] path = filePath.split("/");
        String p = null;
        for (int i = 0; i < path.length; i++) {
            if (p == null) {
                p = path[i];


            } else {
                p += "/" + path[i];
            }

            File file = new File(p);
            if(!file.exists())
            {
                file.mkdir();
            }
        }
    }
}
