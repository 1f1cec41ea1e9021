/*
 * Splits an incoming H.264 byte stream into units at 00 00 00 01 start codes and hands each
 * complete unit to the native decoder. The decoder writes pixels into mPixel and reports the frame
 * size to the listener. init must run before inputData, and createPixel sizes the output buffer.
 * The offset mSockBufUsed persists across calls and changes from outside only through
 * setSockBufUsed. Open, close and decode share mDecoderLock.
 */
package com.xm.video;

import com.xm.H264DecoderIF;
import com.xm.NetSdk;

class H264Decoder 
{
	private int		mNalBufUsed = 0;
	private int		mSockBufUsed = 0;
	/**
	 * Rolling window of the last four bytes copied; after the bytes 00 00 00 01 it equals 1.
	 */
	private int		mTrans = 0x0f0f0f0f;
	private byte	mNalBuf[];
	private boolean	mbFirst;
	private boolean	mbFindPPS;
	private int		mnalLen;
	public	byte	mPixel[];
	
	private byte[] mDecoderLock = new byte[1];
	private int[] mWidth = new int[1];
	private int[] mHeight = new int[1];
	
	private OnDecodeResultListener mResultLs;
	
	private NetSdk mNetSdk = NetSdk.getInstance();
	
	public H264Decoder()
	{
		
	}
	
	public interface OnDecodeResultListener
	{
		public void onDecodeResult(int width, int height);
	}
	
	public void init()
	{
		mNalBuf = new byte[200*1024];
		mNalBufUsed = 0;
		mSockBufUsed = 0;
		mTrans = 0x0f0f0f0f;
		mbFirst = true;
		mbFindPPS = true;
		mPixel = null;
	}
	
	public int InitDecoder(int width, int height, int channel, int type) 
	{
		synchronized (mDecoderLock) 
		{
			return H264DecoderIF.OpenDecoder(type, width, height, channel);
		}
	}
	
	public int UninitDecoder(int type)
	{
		synchronized (mDecoderLock) 
		{
			return H264DecoderIF.CloseDecoder(type);
		}
	}
	
	public void releaseDecoder()
	{
		mNalBuf = null;
		mPixel = null;
	}
	
	public  void createPixel(int size)
	{
		if(size > 0)
		{
			mPixel = new byte[size];
		}
	}
	
	public byte[] getPixel()
	{
		return mPixel;
	}
	
	public void setSockBufUsed(int sockbufused)
	{
		mSockBufUsed = sockbufused;
	}
	
	public int getSockBufUsed()
	{
		return mSockBufUsed;
	}
	
	public void inputData(int channelcount, int nNetThreadRun, byte videoPack[], int nReadRes)
	{
		// Consumes videoPack from mSockBufUsed up to nReadRes, copying bytes up to and including
		// each start code. Every completed unit leaves that start code at the head of mNalBuf for
		// the next unit.
		while(nReadRes - mSockBufUsed > 0 && nNetThreadRun != 0)
		{
			if(mNalBufUsed >= mNalBuf.length) //NAL单元超出缓存大小，丢弃已缓存的数据
			{
				mNalBuf[0] = mNalBuf[1]	= mNalBuf[2] = 0;
				mNalBuf[3] = 1;
				mNalBufUsed = 4;
			}
			mnalLen = MergeBuffer(mNalBuf, mNalBufUsed, videoPack, mSockBufUsed, nReadRes - mSockBufUsed);
			mNalBufUsed += mnalLen;
			mSockBufUsed += mnalLen;
			while(mTrans == 1)
			{
				mTrans = -1;
				if (mbFirst == true)
				{
					// The first start code only opens the first unit, so there is nothing to
					// decode yet.
					mbFirst = false;
				}
				else
				{
					if(mbFindPPS == true) //解码前先等到类型为7的NAL单元，之前的数据丢弃
					{
						// Byte 4 is the header byte after the start code, and its low five bits
						// give the unit type.
						if((mNalBuf[4] & 0x1f) != 7)
						{
							mNalBuf[0] = mNalBuf[1]	= mNalBuf[2] = 0;
							mNalBuf[3] = 1;
							mNalBufUsed = 4;
							break;
						}
						else
						{
							mbFindPPS = false;
						}
					}
					synchronized(mDecoderLock) 
					{
						if (nNetThreadRun != 0)
						{
							// 需要解码的数据，传进去，存放解码后数据的地方，源数据宽，源数据高
							int iTemp = H264DecoderIF.DecodeNalRGB556(channelcount, mNalBuf, mNalBufUsed - 4, mPixel, mWidth, mHeight); 
							if (iTemp > 0 && mResultLs != null)
							{
								mResultLs.onDecodeResult(mWidth[0], mHeight[0]);
							}
						}
					}
				}// else-->
				// Restart the buffer with the start code just found, so the next unit's data
				// begins at offset 4.
				mNalBuf[0] = mNalBuf[1]	= mNalBuf[2]	= 0;
				mNalBuf[3] = 1;
				mNalBufUsed = 4;
			}
		}
		
	}
	//把数据拷入NAL缓存，直到遇到起始码 00 00 00 01 为止
	int MergeBuffer(byte[] NalBuf, int NalBufUsed, byte[] SockBuf, int SockBufUsed, int SockRemain)
	{
		int i;
		byte Temp;
		// Copying stops at the end of input or of free buffer space. The returned count includes
		// the start code's last byte, so the caller advances both offsets past it.
		int limit = Math.min(SockRemain, NalBuf.length - NalBufUsed);
		for(i = 0; i < limit; i++)
		{
			Temp = SockBuf[i + SockBufUsed];
			NalBuf[i + NalBufUsed] = Temp;
			mTrans <<= 8;
			mTrans |= Temp;
			if(mTrans == 1) //起始码
			{
				i++;
				break;
			}
		}
		return i;
	}
	
	public void setOnDecodeResultListener(OnDecodeResultListener resultls)
	{
		mResultLs = resultls;
	}
}
