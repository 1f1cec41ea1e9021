/*
 * Collects bytes one at a time into a fixed 1024-byte buffer, and parse walks that buffer from the
 * start up to the current write position.
 */
package cc.ralnero.smarthome.protocol.base;

import java.nio.ByteBuffer;

public class Parser {
	private final static int BUFFER_SIZE = 1024;
	private final int PARESE_RESULT_OK = 1;
	private final int PARESE_RESULT_FAILED = 2;
	private byte[] mByteArray = new byte[BUFFER_SIZE];
	/**
	 * The buffer wraps the array and shares its storage, so bytes written through put are the ones
	 * parse reads from mByteArray.
	 */
	private ByteBuffer mByteBuffer = ByteBuffer.wrap(mByteArray);
	private int pos = 0;
	private int offset = 0;

	
	public Parser() {
		
	}
	
	public void put(byte b) {
		// Each call moves the write position forward by one; a write beyond 1024 bytes throws
		// BufferOverflowException.
		mByteBuffer.put(b);
	}
	
	public int oneShot(byte[] src, int start, int end, ProtocolImpl protocol) {
		
		return PARESE_RESULT_OK;
	}
	
	public ProtocolImpl parse() {
		int pos = mByteBuffer.position();
		for (int i = 0; i < pos; i++) {
			ProtocolImpl protocol = null;
			oneShot(mByteArray, i, pos - 1, protocol);
		}
		return null;
	}
	
	@SuppressWarnings("unused")
	private static void shiftLeft(byte[] src, int sPos, int ePos, int offset) {
		for (int i = sPos, j = 0; i <= ePos; i++, i++) {
			src[j] = src[i];
		}
	}
	
	
}
