/*
 * Builds, sends and parses framed messages between a terminal and a server, with each frame held
 * as an int array of byte values. A frame is laid out as follows: 107 at index 0, the op code at
 * 1, version 1 at 2, the big-endian total length at 3..6, the value 1 at 7, five time values at
 * 8..12, the data field from 13, then a checksum byte and the trailer 109. The nested builder
 * classes encode a payload and hand it to the private constructor, which frames it, and writeTo
 * sends the frame and records the send time that isTimeout checks. Incoming frames are read one at
 * a time from a stream by fetchFrom, or cut out of an array by parse, and the getters decode the
 * data field starting at offset 13. The static fields msgSeqCode and remoteReqId are shared by
 * every instance in the process.
 */
package cc.ralnero.smarthome.protocol.withserver;

import cc.ralnero.smarthome.protocol.base.ProtocolImpl;
import cc.ralnero.smarthome.protocol.withgateway.CliPtlMsg;
import cc.ralnero.smarthome.tool.Constants;
import cc.ralnero.smarthome.tool.LogHelper;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * <p/>
 * 该类的对象表示一个服务器与终端协议报文
 * <br/>
 * 提供一些列的静态工厂方法方便构建该类的实例（类似于Builder模式）
 * <p/>
 * 非线程安全！
 */
public class SerPtlMsg implements ProtocolImpl, Serializable {
    /**
     * Holds a System.nanoTime value, not milliseconds, set when the frame is written. It is the
     * baseline for isTimeout.
     */
    private long timeStamp;
    /**
     * Compared in isTimeout after scaling by Constants.MILL_TO_NANO, so elapsed nanoseconds are
     * measured against 3000 ms.
     */
    public static final int DEFAULT_TIMEOUT_IN_MILLS = 3000;   // 3s
    private static final int DEFAULT_REQ_ID = 0;
    /**
     * Holds the last number handed out by createMsgSeqCode. Because it is static, the count runs
     * across all messages in the process.
     */
    private static int msgSeqCode = 0;
    private static int remoteReqId = 0;
    private static final String UTF8 = "UTF-8";
    /**
     * Each element is one frame byte. The length bytes at 3..6 of built frames can be negative,
     * because they are copied from a signed byte array, and writeTo and toString rely on keeping
     * only the low 8 bits.
     */
    private int[] messageBytes;
    /**
     * Attached only by REG.createPasswordMod(PasswordModInfo), so a caller can recover the request
     * details from the message later. It stays null for other built frames and for parsed ones.
     */
    private PasswordModInfo passwordModInfo;
    /**
     * Set only by REG.createLogin(LoginInfo) and null otherwise.
     */
    private LoginInfo loginInfo;

    /**
     * Frames the payload right away, so data must not be null because its length sizes the frame.
     */
    private SerPtlMsg(SerPtlOpType serOpType, int[] data) {
        setMessage(serOpType, data);
    }

    /**
     * Total size is 13 header bytes, plus the payload, plus checksum and trailer. For example, a
     * 30-byte login payload gives 45 elements, and the length bytes at 3..6 become 0,0,0,45.
     */
    private void setMessage(SerPtlOpType serOpType, int[] data) {
        // 首先分配空间
        int wholeLength = 13 + data.length + 2;
        messageBytes = new int[wholeLength];
        messageBytes[0] = 107;  // 此处使用'k'表示协议头
        // The heartbeat code is written as 255 rather than taken from toByte. Both parse(int[])
        // and fetchFrom accept 2 and 255.
        if (serOpType == SerPtlOpType.OP_HEARTBEAT) {
            // 特殊情况：心跳
            messageBytes[1] = 255;
        } else {
            messageBytes[1] = serOpType.toByte();   // 设置协议操作码
        }
        messageBytes[2] = 1;    // 设置协议版本号
        // messageBytes[3..6] 为报文长度
        messageBytes[7] = 1;
        // The five values from getCurrentTimes go into indices 8, 9, 10, 11 and 12, in that order.
        int num = 8;
        List<String> timeList = getCurrentTimes();
        // messageBytes[8..12] 为当前时间
        for (String str : timeList) {
            // The strings are decimal, so an hour of "14" is stored as the value 14 and a minute
            // of "05" as 5.
            messageBytes[num++] = Integer.parseInt(str);
        }
        setMessageLength(messageBytes, wholeLength);  // 四个字节，设置协议报文长度
        System.arraycopy(data, 0, messageBytes, 13, data.length);  // 设置数据域
        for (int i = 0; i < data.length; i++) {
            messageBytes[i + 13] = data[i];
        }
        // 设置checksum
        messageBytes[wholeLength - 2] = calcChecksum(messageBytes);
        // 结束辅助字节
        messageBytes[wholeLength - 1] = 109;
    }

    /**
     * Returns exactly five decimal strings: hour, minute, second, then "0" and a "0" followed by
     * the first digit of the milliseconds. For example, 14:05:09:873 yields
     * "14","05","09","0","08", which becomes 14,5,9,0,8 in the frame.
     */
    private List<String> getCurrentTimes() {
        List<String> timeList = new ArrayList<>();
        long time = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
        Date date = new Date(time);
        String hms = sdf.format(date);
        System.out.println(hms);
        String[] times = hms.split(":");
        int len = times.length;
        for (int i = 0; i < len; i++) {
            // The fourth token, the milliseconds, expands into two entries. That turns four tokens
            // into the five values the header needs.
            if (i == 3) {
                timeList.add("0");
                timeList.add("0" + times[i].substring(0, 1));
            } else {
                timeList.add(times[i]);
            }
        }
        return timeList;
    }

    /**
     * Reads the process-wide value last stored by setRemoteReqId.
     */
    private static int getPublicReqId() {
        return remoteReqId;
    }


    /**
     * <p>
     * 枚举该应用生命周期内发起的协议报文序号
     * </p>
     * <p/>
     * 应用程序起动时本字段从1开始计数。当计数到255（0xFF）时，再从1开始。
     *
     * @return the message sequence number description as above.
     */
    private int createMsgSeqCode() {
        int newSeq;

        // The count starts at 0, so the first call returns 1. From 255 it wraps to 1, giving
        // 254→255 followed by 255→1, and 0 is never returned.
        if (msgSeqCode == 255) {
            newSeq = 1;
            msgSeqCode = 1;

        } else {
            newSeq = msgSeqCode + 1;
            msgSeqCode = newSeq;
        }

        return msgSeqCode;
    }


    // 计算校验和：从第1个字节累加到校验和字节之前
    private static int calcChecksum(int[] ptlData) {
        int checksum = 0;
        int protocolLength = ptlData.length;
        for (int i = 1; i <= protocolLength - 3; i++) {
            checksum = checksum + ptlData[i];
        }
        return checksum % 0x100;
    }

    // 设置报文长度
    // 高位低位使用大端格式
    private static void setMessageLength(int[] src, int length) {
        final ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putInt(length);
        byte[] array = b.array();
        for (int i = 0; i < array.length; i++) {
            src[i + 3] = array[i];
        }
    }

    /**
     * Each int is cut to its low 8 bits before the four are read as a big-endian int. So 200 and
     * -56 give the same byte, and [0,0,1,44] reads back as 300.
     */
    private static int getMessageLength(int[] src) {
        byte[] b = intArrayToByteArray(src);
        return ByteBuffer.wrap(b).getInt();
    }

    /**
     * The cast keeps only the low 8 bits of each value. A null input gives null.
     */
    private static byte[] intArrayToByteArray(int[] intArray) {
        if (intArray != null) {
            int len = intArray.length;
            byte[] byteArray = new byte[len];
            for (int i = 0; i < len; i++) {
                byteArray[i] = (byte) intArray[i];
            }
            return byteArray;
        } else {
            return null;
        }
    }

    // 该方法将串化的16进制设备ID转化为等价的整形数组
    private static int[] gatewayIdToIntArray(String gatewayId) {
        int strlen = gatewayId.length();
        if (strlen % 2 != 0) {
            return null;
        } else {
            int len = strlen / 2;
            int[] data = new int[len];
            for (int i = 0; i < len; i++) {
                String s = gatewayId.substring(i * 2, i * 2 + 2);
                try {
                    data[i] = Integer.parseInt(s, 16);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return data;
        }
    }


    /**
     * Produces a length-prefixed field whose prefix is the UTF-8 byte count, not the character
     * count. For example, "ab" becomes [2,97,98]. A null string, or a failed encoding, gives [0]:
     * a single zero-length field that still takes one position.
     */
    private static int[] encodeString(String content) {
        if (content != null) {
            int[] data = encodeUtf8(content);
            if (data != null) {
                return enHead(data);
            }
        }

        return new int[]{0};
    }

    /**
     * Copies the content one position to the right and stores its length in the first slot.
     */
    private static int[] enHead(int[] content) {
        int len = content.length;
        int[] data = new int[len + 1];
        data[0] = len;
        for (int i = 0; i < len; i++) {
            data[i + 1] = content[i];
        }
        return data;
    }

    /**
     * Bytes above 127 become negative ints through sign extension. This happens for every
     * multibyte UTF-8 character. null is returned only if UTF-8 is unsupported.
     */
    private static int[] encodeUtf8(String str) {
        try {
            byte[] b = str.getBytes(UTF8);
            return byteArrayToIntArray(b);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Copies length elements starting at srcPos and decodes them. A range that runs past src
     * throws IndexOutOfBoundsException.
     */
    private static String decodeUtf8(int[] src, int srcPos, int length) {
        int[] data = new int[length];
        System.arraycopy(src, srcPos, data, 0, length);

        return decodeUtf8(data);
    }

    /**
     * Each element is cut to its low 8 bits, so both 200 and -56 decode as the same UTF-8 byte.
     */
    private static String decodeUtf8(int[] src) {
        if (src != null) {
            int len = src.length;
            byte[] dest = new byte[len];
            for (int i = 0; i < len; i++) {
                dest[i] = (byte) src[i];
            }
            try {
                return new String(dest, UTF8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Each signed byte widens to an int in the range -128..127.
     */
    private static int[] byteArrayToIntArray(byte[] src) {
        if (src != null) {
            int len = src.length;
            int[] dest = new int[len];
            for (int i = 0; i < len; i++) {
                dest[i] = src[i];
            }
            return dest;
        } else {
            return null;
        }
    }

    /**
     * Prints two hex digits per element. Keeping the last two characters handles sign-extended
     * negatives, so -56 gives "ffffffc8" and prints as "c8", while 5 is padded to "05".
     */
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < messageBytes.length; i++) {
            String n = Integer.toHexString(messageBytes[i]);
            int len = n.length();
            if (len >= 2) {
                n = n.substring(len - 2);
            } else if (len == 1) {
                n = "0" + n;
            }
            s.append(n);
        }
        return s.toString();
    }

    /**
     * Writes the proxy message to the provided outputStream.
     *
     * @param out the stream to write the process to.
     */
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < messageBytes.length; i++) {
            out.write(messageBytes[i]);
        }
        out.flush();
        setTimeStamp();
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Stores and returns the current System.nanoTime. writeTo calls it after each send.
     */
    public long setTimeStamp() {
        this.timeStamp = System.nanoTime();
        return this.timeStamp;
    }

    /**
     * Compares elapsed nanoseconds with 3000 × MILL_TO_NANO. It logs the elapsed and current times
     * in milliseconds only when the limit is exceeded.
     */
    public boolean isTimeout() {
        long elapse = System.nanoTime() - getTimeStamp();
        if (elapse > DEFAULT_TIMEOUT_IN_MILLS * Constants.MILL_TO_NANO) {
            long rnd = Constants.MILL_TO_NANO;
            LogHelper.i("---------------Timeout(ms)", "t:" + (elapse / rnd) + "@" + (System.nanoTime() / rnd) + "---------------");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Blocks until one complete frame has passed every check in fetchFrom.
     */
    private SerPtlMsg(InputStream inputSteam)
            throws SerPtlUndefinedCodeException, IOException {
        messageBytes = readFrom(inputSteam);
    }

    /**
     * Retries after each rejected candidate until a frame passes. Each attempt consumes the bytes
     * it inspected, and the next one resumes scanning for 107 after them. IOException, including
     * EOFException, ends the loop and propagates, with the stream already closed.
     */
    public static SerPtlMsg parseFrom(InputStream inputSteam)
            throws IOException {
        while (true) {
            try {
                return new SerPtlMsg(inputSteam);
            } catch (SerPtlUndefinedCodeException e) {
                // ignore it
            }
        }
    }

    /**
     * When isHeaderParsed is true, the caller must already have consumed the 107 header byte.
     */
    private SerPtlMsg(InputStream inputSteam, boolean isHeaderParsed)
            throws SerPtlUndefinedCodeException, IOException {
        messageBytes = fetchFrom(inputSteam, isHeaderParsed);
    }

    /**
     * Stores the given array as the frame without copying or checking it, so later changes by the
     * caller show through.
     */
    public SerPtlMsg(int[] data) {
        messageBytes = data;
    }

    @Deprecated
    // 该方法将可循环地解析字节流，直到返回有效的一个消息
    public static SerPtlMsg parseFrom(InputStream inputSteam, boolean isHeaderParsed)
            throws IOException {
        while (true) {
            try {
                return new SerPtlMsg(inputSteam, isHeaderParsed);
            } catch (SerPtlUndefinedCodeException e) {
                // ignore it
            }
        }
    }

    /**
     * Makes one attempt, and a frame that fails any check surfaces as SerPtlUndefinedCodeException
     * instead of being retried.
     */
    public static SerPtlMsg parseFromForOneTime(InputStream inputSteam, boolean isHeaderParsed)
            throws IOException, SerPtlUndefinedCodeException {
        return new SerPtlMsg(inputSteam, isHeaderParsed);
    }

    private static int[] readFrom(InputStream inputSteam)
            throws SerPtlUndefinedCodeException, IOException {
        return fetchFrom(inputSteam, false);
    }

    // 阻塞等待，仅解析一个报文
    private static int[] fetchFrom(InputStream inputSteam, boolean isHeaderParsed)
            throws SerPtlUndefinedCodeException, IOException {
        int[] tempBuffer = new int[7];

        try {
            if (isHeaderParsed) {
                tempBuffer[0] = 107;
            } else {
                // 丢弃字节直到读到协议头
                int oneByte = inputSteam.read();
                // Discards any bytes before the header. End of stream during this scan raises
                // EOFException.
                while (oneByte != 107) {
                    if (oneByte == -1) {
                        throw new EOFException();
                    }
                    oneByte = inputSteam.read();
                }

                tempBuffer[0] = oneByte;
            }
            int oneByte = inputSteam.read();
            // Only op codes 2 and 255 are accepted. A rejection leaves the bytes read so far
            // consumed.
            if (oneByte != 2
                    && oneByte != 255) {
                throw new SerPtlUndefinedCodeException("本机不接收此种类型协议");
            } else {
                tempBuffer[1] = oneByte;
            }

            oneByte = inputSteam.read();
            if (oneByte != 1) {
                throw new SerPtlUndefinedCodeException("协议版本号不匹配");
            } else {
                tempBuffer[2] = oneByte;
            }

            int[] lenArray = new int[4];
            for (int i = 0; i < 4; i++) {
                int b = inputSteam.read();
                tempBuffer[i + 3] = b;
                lenArray[i] = b;
            }
            int msgLength = getMessageLength(lenArray);
            // Any length below 7 cannot even hold the bytes already read, so the frame is rejected
            // before any allocation.
            if (msgLength < tempBuffer.length) {
                throw new SerPtlUndefinedCodeException("报文长度错误");
            }
            // 重新申请buffer空间，随实际读取的数据逐步扩容
            int[] dataBuffer = new int[Math.min(msgLength, 64)];

            System.arraycopy(tempBuffer, 0, dataBuffer, 0, tempBuffer.length);

            for (int i = tempBuffer.length; i < msgLength; i++) {
                int b = inputSteam.read();
                if (b == -1) {
                    throw new EOFException();
                }
                // Grows only when the write index reaches the current capacity. After the loop the
                // buffer is exactly msgLength long, which verifyChecksum relies on when it indexes
                // from the end.
                if (i == dataBuffer.length) {
                    dataBuffer = Arrays.copyOf(dataBuffer, (int) Math.min((long) msgLength, 2L * i));
                }
                dataBuffer[i] = b;
            }

            // The last byte must be the trailer 109.
            if (dataBuffer[msgLength - 1] != 109) {
                throw new SerPtlUndefinedCodeException("协议尾不匹配");
            }

            // Recomputes the sum over index 1 to length-3 and compares it with the byte at
            // length-2.
            boolean verified = verifyChecksum(dataBuffer);
            if (!verified) {
                throw new SerPtlUndefinedCodeException("校验和错误");
            }

            return dataBuffer;

        } catch (IOException e) {
            if (inputSteam != null) {
                try {
                    inputSteam.close();
                } catch (IOException ignored) {
                    // Nothing we can do now.
                }
            }
            // Delegate the IOException to the caller to signal
            // it that something has gone wrong with the input.
            throw e;
        }
    }


    /**
     * Extracts the frame that starts at sPos into its own array, returning null when a check
     * fails. It needs at least 15 elements remaining, which is an empty data field plus header and
     * tail. The op code and checksum are not checked here.
     */
    public static SerPtlMsg parse(int[] data, int sPos) {
        // 检查数组最小长度
        int dataLen = data.length - sPos;
        if (dataLen < 15) {
            return null;
        } else if (data[sPos + 0] != 107) {
            return null;
        } else if (data[sPos + 2] != 1) {
            return null;
        }

        int[] lenArray = new int[4];
        System.arraycopy(data, sPos + 3, lenArray, 0, 4);
        int msgLength = getMessageLength(lenArray);

        // The trailer is looked up at sPos + msgLength - 1, which the dataLen check just before it
        // keeps in bounds.
        if (msgLength < 7) {
            return null;
        } else if (dataLen < msgLength) {
            return null;
        } else if (data[msgLength - 1 + sPos] != 109) {
            return null;
        }

        // 到这里就应该有一整个协议的消息返回了
        int[] dest = new int[msgLength];
        System.arraycopy(data, sPos + 0, dest, 0, dest.length);
        return new SerPtlMsg(dest);
    }

    /**
     * Copies the first msgLength elements and ignores any that follow. It returns null for a short
     * array, a wrong header, version or op code, or a bad length or trailer. The checksum is not
     * verified.
     */
    public static SerPtlMsg parse(int[] data) {
        // 检查数组最小长度
        int dataLen = data.length;
        if (dataLen < 7) {
            return null;
        } else if (data[0] != 107) {
            return null;
        } else if (data[2] != 1) {
            return null;
        }

        int ptlType = data[1];
        if (ptlType != 2
                && ptlType != 255) {
            return null;
        }

        int i = data[3];

        int[] lenArray = new int[4];
        System.arraycopy(data, 3, lenArray, 0, 4);
        int msgLength = getMessageLength(lenArray);
        if (msgLength < 7) {
            return null;
        } else if (dataLen < msgLength) {
            return null;
        } else if (data[msgLength - 1] != 109) {
            return null;
        }

        // 到这里就应该有一整个协议的消息返回了
        int[] dest = new int[msgLength];
        System.arraycopy(data, 0, dest, 0, dest.length);
        return new SerPtlMsg(dest);
    }

    /**
     * Only correct for an array exactly one frame long, because both the summed range and the
     * checksum slot are found from the end.
     */
    private static boolean verifyChecksum(int[] ptlData) {
        int ck = calcChecksum(ptlData);
        int ckIndex = ptlData.length - 2;
        return ck == ptlData[ckIndex];
    }

    /**
     * Compares ck with the sum of length elements starting at sPos.
     */
    private static boolean verifyChecksum(int ck, int[] data, int sPos, int length) {
        int expected = calcChecksum(data, sPos, length);
        return ck == expected;
    }

    /**
     * Here i is a count of elements rather than an index. Summing data[sPos..sPos+i-1] mod 256
     * means three elements of 100 give 300 % 256 = 44.
     */
    private static int calcChecksum(int[] data, int sPos, int i) {
        int checksum = 0;
        while (i-- > 0) {
            checksum = checksum + data[sPos++];
        }
        return checksum % 0x100;
    }

    /**
     * Matches on protocol version and on the byte at index 1 only. The timestamp and data field
     * are not compared.
     */
    public boolean match(SerPtlMsg pm) {
        return this.getPtlVersion() == pm.getPtlVersion() &&
                this.getPtlTypeCode() == pm.getPtlTypeCode() &&
                this.getPtlVersion() == pm.getPtlVersion();
    }

    private int getPtlVersion() {
        return messageBytes[2];
    }

    private int getPtlTypeCode() {
        return messageBytes[1];
    }


    /**
     * Reads header index 8, which setMessage fills with the hour value.
     */
    private int getRequesterId() {
        return messageBytes[8];
    }

    /**
     * Reads header index 9, which setMessage fills with the minute value.
     */
    private int getSquenceNumber() {
        return messageBytes[9];
    }

    /**
     * The mask maps the stored value into 0..255 before it is looked up as an op type.
     */
    private int getPtlOpTypeCode() {
        return messageBytes[1] & 0xFF;
    }

    public SerPtlOpType getPtlOpType() throws SerPtlUndefinedCodeException {
        return SerPtlOpType.fromByteCode(getPtlOpTypeCode());
    }

    /**
     * Returns a copy of the elements between index 13 and the checksum, which is the total length
     * minus 15. For example, a 45-element frame gives 30.
     */
    public int[] getOpData() {
        int[] opData = new int[messageBytes.length - 13 - 2];
        System.arraycopy(messageBytes, 13, opData, 0, opData.length);
        return opData;
    }

    /**
     * The first data byte is read as the result code. An empty data field throws
     * ArrayIndexOutOfBoundsException.
     */
    public SerLoginResult getLoginResult() throws SerPtlUndefinedCodeException {
        int result = getOpData()[0];
        return SerLoginResult.toCliPtlOpResult(result);
    }


    /**
     * The state is read from the second data byte, so the data field needs at least two elements.
     */
    public GatewayState getGatewayState() throws SerPtlUndefinedCodeException {
        int result = getOpData()[1];
        return GatewayState.decode(result);
    }

    public RegisterResult getRegisterResult() throws SerPtlUndefinedCodeException {
        int result = getOpData()[0];
        return RegisterResult.toCliPtlOpResult(result);
    }

    public RegisterModResult getRegisterModResult() throws SerPtlUndefinedCodeException {
        int result = getOpData()[0];
        return RegisterModResult.toCliPtlOpResult(result);
    }

    public PasswordModResult getPasswordModResult() throws SerPtlUndefinedCodeException {
        int result = getOpData()[0];
        return PasswordModResult.toCliPtlOpResult(result);
    }

    public GetUserInfoResult getGetUserInfoResult() throws SerPtlUndefinedCodeException {
        int result = getOpData()[0];
        return GetUserInfoResult.toCliPtlOpResult(result);
    }

    /**
     * Expects data[0] to be unused here, with username's length at data[1], then a length byte
     * before each of phone, extra phones 1–4, address and email. That is the same field order
     * modRegisterInfo writes. A length that runs past the data throws IndexOutOfBoundsException.
     */
    public RegModInfo getUserInfo() {
        int[] data = getOpData();
        int n = 2;
        int usernameLength = data[1];
        String username = decodeUtf8(data, n, usernameLength);
        n += usernameLength;
        int phoneNumberLength = data[n++];
        String phoneNumber = decodeUtf8(data, n, phoneNumberLength);
        n += phoneNumberLength;
        RegModInfo.RegModInfoBuilder builder = new RegModInfo.RegModInfoBuilder(username, phoneNumber);

        int extraPhoneNumber1Length = data[n++];
        String extraPhoneNumber1 = decodeUtf8(data, n, extraPhoneNumber1Length);
        builder.extraPhoneNumber1(extraPhoneNumber1);
        n += extraPhoneNumber1Length;

        int extraPhoneNumber2Length = data[n++];
        String extraPhoneNumber2 = decodeUtf8(data, n, extraPhoneNumber2Length);
        builder.extraPhoneNumber2(extraPhoneNumber2);
        n += extraPhoneNumber2Length;

        int extraPhoneNumber3Length = data[n++];
        String extraPhoneNumber3 = decodeUtf8(data, n, extraPhoneNumber3Length);
        builder.extraPhoneNumber3(extraPhoneNumber3);
        n += extraPhoneNumber3Length;

        int extraPhoneNumber4Length = data[n++];
        String extraPhoneNumber4 = decodeUtf8(data, n, extraPhoneNumber4Length);
        builder.extraPhoneNumber4(extraPhoneNumber4);
        n += extraPhoneNumber4Length;

        int addressLength = data[n++];
        String address = decodeUtf8(data, n, addressLength);
        builder.address(address);
        n += addressLength;

        int emailLength = data[n++];
        String email = decodeUtf8(data, n, emailLength);
        builder.email(email);
        return builder.build();
    }

    public PasswordModInfo getPasswordModInfo() {
        return this.passwordModInfo;
    }


    /**
     * Reads the second byte of the data field.
     */
    public int getRemoteReqId() {
        return getOpData()[1];
    }

    /**
     * Any op code other than 0x01 counts as broadcast.
     */
    public boolean isBroadcast() {
        return (getPtlOpTypeCode() != 0x01);
    }

    /**
     * Sets the process-wide value for every message, not just one instance.
     */
    public static void setRemoteReqId(int id) {
        remoteReqId = id;
    }

    /**
     * Returns the internal array itself, so writes to it change this message.
     */
    @Deprecated
    public int[] toArray() {
        return this.messageBytes;
    }

    private void setLoginInfo(LoginInfo info) {
        this.loginInfo = info;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * @return the message length in bytes, 0 if there is no message
     */
    @Override
    public int length() {
        return messageBytes != null ? messageBytes.length : 0;
    }


    // 将字符串按UTF-8编码转换为两位16进制字符串列表
    public static List<String> hexStringFromString(String string) {
        List<String> stringList = new ArrayList<String>();
        try {
            byte[] bytes = string.getBytes(UTF8);
            int len = bytes.length;
            for (int i = 0; i < len; i++) {
                stringList.add(byteToHex(bytes[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringList;
    }

    private static Integer convertHexStrToDecStr(String hexStr) {
        return Integer.parseInt(hexStr, 16);
    }

    // 将字节转换为16进制字符串(长度为2固定)
    public static String byteToHex(byte b) {
        String hex = Integer.toHexString(b & 0xFF);
        int len = hex.length();
        if (len >= 2) {
            hex = hex.substring(len - 2);
        } else if (len == 1) {
            hex = "0" + hex;
        }
        return hex;
    }


    /**
     * Encodes login, registration, profile-change and password-change payloads and frames each
     * with the matching op type.
     */
    public static class REG {

        /**
         * <p>
         * 该实例方法允许调用者使用用户名与密码创建一个用于认证登录的协议报文
         * </p>
         *
         * @param username username of a user to be logged in as.
         * @param password password of the user.
         * @return the created SmartHomeKit message.
         */
        @Deprecated
        public static SerPtlMsg createLogin(String username, String password) {
            int[] data = login(username, password);
            return new SerPtlMsg(SerPtlOpType.OP_LOGIN, data);
        }

        /**
         * Keeps the account on the message so getLoginInfo can return it later.
         */
        public static SerPtlMsg createLogin(LoginInfo account) {
            int[] data = login(account);
            SerPtlMsg msg = new SerPtlMsg(SerPtlOpType.OP_LOGIN, data);
            msg.setLoginInfo(account);
            return msg;

        }

        private static int[] login(LoginInfo account) {
            String username = account.getUsername();
            String password = account.getPassword();
            return login(username, password);
        }

        /**
         * When username or password is null this returns null, and the frame constructor then
         * throws NullPointerException on data.length. Otherwise only the username's UTF-8 bytes go
         * into a fixed 30-element field, zero padded, and bytes past 30 are dropped.
         */
        private static int[] login(String username, String password) {
            if (username == null || password == null) {
                return null;
            } else {
                // 用户名按字节填入30字节的数据域，不足补0
                List<String> usernameAssembled = hexStringFromString(username);
                int nameLen = usernameAssembled.size();
                int[] data = new int[30];
                for (int i = 0; i < data.length; i++) {
                    if (i > nameLen - 1) {
                        data[i] = 0;
                    } else {
                        data[i] = convertHexStrToDecStr(usernameAssembled.get(i));
                    }
                }
                return data;
            }
        }

        /**
         * 该方法通过注册信息创建一条可以通过终端发送给服务器的注册消息报文
         *
         * @param info the info to be used as information to create the proxy message
         * @return the new created proxy message
         */
        public static SerPtlMsg createRegister(RegInfo info) {
            int[] data = register(info);
            return new SerPtlMsg(SerPtlOpType.OP_REG_REGISTER, data);

        }

        /**
         * 该方法用于修改用户信息
         *
         * @param info the info tobe modified
         * @return the new created proxy message.
         */
        public static SerPtlMsg createRegisterMod(RegModInfo info) {
            int[] data = modRegisterInfo(info);
            return new SerPtlMsg(SerPtlOpType.OP_REG_REGISTER_MOD, data);
        }

        public static SerPtlMsg createPasswordMod(String username, String oldPassword, String newPassword) {
            int[] data = passwordMod(username, oldPassword, newPassword);
            return new SerPtlMsg(SerPtlOpType.OP_REG_PASSWORD_MOD, data);
        }

        public static SerPtlMsg createPasswordMod(PasswordModInfo info) {
            int[] data = passwordMod(info.getUsername(), info.getOldPassword(), info.getNewPassword());
            SerPtlMsg msg = new SerPtlMsg(SerPtlOpType.OP_REG_PASSWORD_MOD, data);
            msg.passwordModInfo = info;
            return msg;
        }

        /**
         * Lays out two zero bytes followed by three length-prefixed fields. For example,
         * "u","p","q" gives [0,0,1,117,1,112,1,113]. A null argument is encoded as the single
         * field [0].
         */
        private static int[] passwordMod(String username, String oldPassword, String newPassword) {
            int[] userNameArray = encodeString(username);
            int[] oldPasswordArray = encodeString(oldPassword);
            int[] newPasswordArray = encodeString(newPassword);

            int userNameArrayLength = userNameArray.length;
            int oldPasswordArrayLength = oldPasswordArray.length;
            int newPasswordArrayLength = newPasswordArray.length;

            int totalLength = userNameArrayLength + oldPasswordArrayLength + newPasswordArrayLength;

            int[] data = new int[totalLength + 2];
            data[0] = 0;
            data[1] = 0;
            int n = 2;
            System.arraycopy(userNameArray, 0, data, n, userNameArrayLength);
            n += userNameArrayLength;
            System.arraycopy(oldPasswordArray, 0, data, n, oldPasswordArrayLength);
            n += oldPasswordArrayLength;
            System.arraycopy(newPasswordArray, 0, data, n, newPasswordArrayLength);

            return data;
        }

        /**
         * 该方法将注册信息编码为注册消息报文的数据域
         *
         * @param info the info to be used as information to create the proxy message
         * @return the encoded data field
         */
        private static int[] register(RegInfo info) {
            // 把字符串形式的设备ID转换为字节数组
            int[] gatewayId = gatewayIdToIntArray(info.getGatewayId());
            if (gatewayId == null || gatewayId.length != 8) {
                // 填入缺省值
                gatewayId = new int[]{0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00};
            }

            int[] username = encodeString(info.getUsername());
            int[] password = encodeString(info.getPassword());
            int[] phoneNumber = encodeString(info.getPhoneNumber());
            String extraPhoneNumber1Str = info.getExtraPhoneNumber1();
            int[] extraPhoneNumber1 = encodeString(extraPhoneNumber1Str);
            int extraPhoneNumber1Length = extraPhoneNumber1.length;
            String extraPhoneNumber2Str = info.getExtraPhoneNumber2();
            int[] extraPhoneNumber2 = encodeString(extraPhoneNumber2Str);
            int extraPhoneNumber2Length = extraPhoneNumber2.length;

            String extraPhoneNumber3Str = info.getExtraPhoneNumber3();
            int[] extraPhoneNumber3 = encodeString(extraPhoneNumber3Str);
            int extraPhoneNumber3Length = extraPhoneNumber3.length;

            String extraPhoneNumber4Str = info.getExtraPhoneNumber4();
            int[] extraPhoneNumber4 = encodeString(extraPhoneNumber4Str);
            int extraPhoneNumber4Length = extraPhoneNumber4.length;

            String addressStr = info.getAddress();
            int[] address = encodeString(addressStr);
            int addressLength = address.length;

            String emailStr = info.getEmail();
            int[] email = encodeString(emailStr);
            int emailLength = email.length;


            int gatewayIdlength = gatewayId.length;
            int usernamelength = username.length;
            int passwordlength = password.length;
            int phoneNumberlength = phoneNumber.length;

            int totalLength = gatewayIdlength + usernamelength + passwordlength +
                    phoneNumberlength + extraPhoneNumber1Length + extraPhoneNumber2Length
                    + extraPhoneNumber3Length + extraPhoneNumber4Length
                    + addressLength + emailLength;

            // Two zero bytes come first, then gateway ID, username, password, phone, extra phones
            // 1–4, address and email. Each field except the gateway ID is length-prefixed by
            // encodeString.
            int[] data = new int[totalLength + 2];
            data[0] = 0;
            data[1] = 0;
            int n = 2;
            System.arraycopy(gatewayId, 0, data, n, gatewayIdlength);
            n += gatewayIdlength;

            System.arraycopy(username, 0, data, n, usernamelength);
            n += usernamelength;

            System.arraycopy(password, 0, data, n, passwordlength);
            n += passwordlength;

            System.arraycopy(phoneNumber, 0, data, n, phoneNumberlength);
            n += phoneNumberlength;

            System.arraycopy(extraPhoneNumber1, 0, data, n, extraPhoneNumber1Length);
            n += extraPhoneNumber1Length;
            System.arraycopy(extraPhoneNumber2, 0, data, n, extraPhoneNumber2Length);
            n += extraPhoneNumber2Length;
            System.arraycopy(extraPhoneNumber3, 0, data, n, extraPhoneNumber3Length);
            n += extraPhoneNumber3Length;
            System.arraycopy(extraPhoneNumber4, 0, data, n, extraPhoneNumber4Length);
            n += extraPhoneNumber4Length;
            System.arraycopy(address, 0, data, n, addressLength);
            n += addressLength;
            System.arraycopy(email, 0, data, n, emailLength);

            return data;
        }


        /**
         * Uses the same layout as register but without the gateway ID and password. getUserInfo
         * reads fields back in this order.
         */
        private static int[] modRegisterInfo(RegModInfo info) {
            int[] username = encodeString(info.getUsername());
            int[] phoneNumber = encodeString(info.getPhoneNumber());

            String extraPhoneNumber1Str = info.getExtraPhoneNumber1();
            int[] extraPhoneNumber1 = encodeString(extraPhoneNumber1Str);
            int extraPhoneNumber1Length = extraPhoneNumber1.length;
            String extraPhoneNumber2Str = info.getExtraPhoneNumber2();
            int[] extraPhoneNumber2 = encodeString(extraPhoneNumber2Str);
            int extraPhoneNumber2Length = extraPhoneNumber2.length;

            String extraPhoneNumber3Str = info.getExtraPhoneNumber3();
            int[] extraPhoneNumber3 = encodeString(extraPhoneNumber3Str);
            int extraPhoneNumber3Length = extraPhoneNumber3.length;

            String extraPhoneNumber4Str = info.getExtraPhoneNumber4();
            int[] extraPhoneNumber4 = encodeString(extraPhoneNumber4Str);
            int extraPhoneNumber4Length = extraPhoneNumber4.length;

            String addressStr = info.getAddress();
            int[] address = encodeString(addressStr);
            int addressLength = address.length;

            String emailStr = info.getEmail();
            int[] email = encodeString(emailStr);
            int emailLength = email.length;

            int usernamelength = username.length;
            int phoneNumberlength = phoneNumber.length;

            int totalLength = usernamelength + phoneNumberlength + extraPhoneNumber1Length
                    + extraPhoneNumber2Length + extraPhoneNumber3Length + extraPhoneNumber4Length
                    + addressLength + emailLength;

            int[] data = new int[totalLength + 2];
            data[0] = 0;
            data[1] = 0;
            int n = 2;

            System.arraycopy(username, 0, data, n, usernamelength);
            n += usernamelength;
            System.arraycopy(phoneNumber, 0, data, n, phoneNumberlength);
            n += phoneNumberlength;
            System.arraycopy(extraPhoneNumber1, 0, data, n, extraPhoneNumber1Length);
            n += extraPhoneNumber1Length;
            System.arraycopy(extraPhoneNumber2, 0, data, n, extraPhoneNumber2Length);
            n += extraPhoneNumber2Length;
            System.arraycopy(extraPhoneNumber3, 0, data, n, extraPhoneNumber3Length);
            n += extraPhoneNumber3Length;
            System.arraycopy(extraPhoneNumber4, 0, data, n, extraPhoneNumber4Length);
            n += extraPhoneNumber4Length;
            System.arraycopy(address, 0, data, n, addressLength);
            n += addressLength;
            System.arraycopy(email, 0, data, n, emailLength);

            return data;
        }
    }


    /**
     * Builds the request that asks the server for a user's stored profile.
     */
    public static class STATE {
        public static SerPtlMsg createGetUserInfo(String userName) {
            int[] data = getUserInfo(userName);
            return new SerPtlMsg(SerPtlOpType.OP_STATE_GET_USER_INFO, data);
        }

        /**
         * Writes DEFAULT_REQ_ID followed by the length-prefixed username. For example, "bob" gives
         * [0,3,98,111,98].
         */
        private static int[] getUserInfo(String userName) {
            int[] username = encodeString(userName);
            int usernamelength = username.length;
            int[] data = new int[1 + usernamelength];
            data[0] = DEFAULT_REQ_ID;
            System.arraycopy(username, 0, data, 1, usernamelength);
            return data;
        }
    }

    public static class HB {
        /**
         * The frame carries op code 255, because setMessage special-cases OP_HEARTBEAT.
         */
        public static SerPtlMsg createHeartbeat() {
            int[] data = heartbeat();
            return new SerPtlMsg(SerPtlOpType.OP_HEARTBEAT, data);
        }

        private static int[] heartbeat() {
            return Code.OP_HEARTBEAT_REQ;
        }
    }

    public static class Pack {

        /**
         * Places the gateway message's array at the start of a fixed 120-element data field, zero
         * padded, giving a 135-element frame. If toArray throws, the field is all zeros. An array
         * longer than 120 makes arraycopy throw IndexOutOfBoundsException.
         */
        @Deprecated
        public static SerPtlMsg createMsg(CliPtlMsg cliPtlMsg) {
            if (cliPtlMsg == null) {
                return null;
            }

            int length = 120;
            int[] data = new int[0];
            try {
                data = cliPtlMsg.toArray();
            } catch (Exception e) {  // ignore
            }
            int[] messageBytes = new int[length];
            System.arraycopy(data, 0, messageBytes, 0, data.length);
            return new SerPtlMsg(cliPtlMsg.getSerPtlOpType(), messageBytes);
        }

    }

}
