/*
 * Reads fixed-position fields from a byte array: hex text, zero-terminated UTF-8 text and unsigned
 * bytes. BleUtil.parseLockInfo uses these to pull lock fields out of a frame. readString and
 * readUnsignedByte check their offset and length and throw InvalidParameterException when out of
 * range.
 */
package h.i.a.common;

import java.nio.charset.Charset;
import java.security.InvalidParameterException;

public class ByteUtil {
    /**
     * 直接使用hex编码
     */
    public static final String toHex(byte[] data, int offset, int length) {
        // There are no bounds checks, so offset + length beyond the array throws
        // ArrayIndexOutOfBoundsException. For example, {0x0F, 0xA0} read from offset 0 with length
        // 2 gives "0FA0".
        StringBuffer sb = new StringBuffer(length * 2);
        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(data[i+offset] & 0xFF);
            if ( hex.length()< 2) {
                sb.append(0);
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
    /**
     * 直接使用utf-8读取内容
     */
    public static final String readString(byte[] data, int offset, int length) {
        //check parameters
        if(offset<0 || offset>=data.length) {
            // The window must satisfy 0 <= offset < data.length, 0 < length <= data.length and
            // offset + length <= data.length.
            throw new InvalidParameterException("offset should be between 0(included) and " + data.length + "(excluded).");
        }
        if(length<=0 || length>data.length) {
            throw new InvalidParameterException("length should be between 0(excluded) and " + data.length + "(included).");
        }
        int contentLen = length;
        if (offset + contentLen > data.length) {
            throw new InvalidParameterException("the result(offset + "+length+") should be not more than " +data.length);
        }
        // Stops at the first zero byte inside the window. For example, "AB\0C" read with offset 0
        // and length 4 gives "AB", and a leading zero gives "".
        int index = offset;
        int len = 0;
        while ((index < offset + contentLen)
                && data[index] != 0)
        {
            index++;
            len++;
        }
        return new String(data, offset, len, Charset.forName("UTF-8"));
    }
    /**
     * 读取无符号byte
     */
    public static final int readUnsignedByte(byte[] data, int offset) {
        //check parameters
        if (offset < 0 || offset >= data.length) {
            throw new InvalidParameterException("offset is between 0(included) and " + data.length + "(excluded).");
        }
        int contentLen = 1;
        if (offset + contentLen > data.length) {
            throw new InvalidParameterException("the result(offset + 1) should be not more than" + data.length);
        }
        // The mask turns signed bytes into 0..255. For example, (byte) 0xF0 gives 240 rather than
        // -16.
        return data[offset] & 0xFF;
    }
}
