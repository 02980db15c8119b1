/*
 * Decodes little-endian integers from 8 to 48 bits wide, UTF-8 text and hex strings out of byte
 * arrays, starting at a given offset. Each integer reader first checks that offset lies inside the
 * array and that offset plus the field width does not pass its end, and throws
 * InvalidParameterException otherwise. It then builds the value with the byte at the lowest index
 * as least significant. Readers up to 24 bits return int; 32 bits and wider return long, so
 * unsigned 32-bit values stay non-negative. All methods are static and keep no state.
 */
package com.zallerex.blesdk.common;

import java.nio.charset.Charset;
import java.security.InvalidParameterException;

public class Convert {

    /**
     * Masking with 0xFF undoes Java's signed byte, so 0xF0 gives 240 rather than -16 and the range
     * is 0..255. The first check also rejects an empty array, since every offset fails it.
     */
    public static final int bytesToUint8(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset is between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 1 > bytes.length){
            throw new InvalidParameterException("the result(offset + 1) should be not more than" + bytes.length);
        }

        return (bytes[offset]) & 0xFF;
    }

    /**
     * The byte is widened to int with its sign kept, giving -128..127, so 0xF0 yields -16.
     */
    public static final int bytesToSint8(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset is between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 1 > bytes.length){
            throw new InvalidParameterException("the result(offset + 1) should be not more than" + bytes.length);
        }

        return (bytes[offset]);
    }

    /**
     * Takes all 8 bits of the first byte as bits 0-7 and only the low nibble of the second byte as
     * bits 8-11; the second byte's upper nibble is dropped. Example: bytes 0x34, 0xF2 give 0x234 =
     * 564.
     */
    public static final int bytesToUint12(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset is between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 2 > bytes.length){
            throw new InvalidParameterException("the result(offset + 2) should be not more than" + bytes.length);
        }

        return ((bytes[offset]) & 0xFF) +
                ((bytes[offset + 1] & 0x0F) << 8);
    }

    /**
     * Builds the low 12 bits as bytesToUint12 does. When bit 11 (0x08 of the second byte) is set,
     * it adds 0xFFFFF000, which is -4096 as an int, so bits 12-31 become ones. The range is
     * -2048..2047. Example: 0xFF, 0x0F gives 4095 - 4096 = -1.
     */
    public static final int bytesToSint12(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset is between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 2 > bytes.length){
            throw new InvalidParameterException("the result(offset + 2) should be not more than" + bytes.length);
        }

        return ((bytes[offset]) & 0xFF) +
                ((bytes[offset + 1] & 0x0F) << 8) +                     // base 12 significand
                ((bytes[offset + 1] & 0x08) == 0 ? 0 : 0xFFFFF000);     // sign bit
    }

    /**
     * Example: 0x34, 0x12 gives 0x1234 = 4660; the range is 0..65535.
     */
    public static final int bytesToUint16(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset is between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 2 > bytes.length){
            throw new InvalidParameterException("the result(offset + 2) should be not more than" + bytes.length);
        }

        return ((bytes[offset]) & 0xFF) + ((bytes[offset + 1] & 0xFF) << 8);
    }

    /**
     * The second byte is left unmasked, so shifting it promotes it to int with sign extension and
     * the result covers -32768..32767. Examples: 0x00, 0x80 gives -32768 and 0xFF, 0xFF gives -1.
     */
    public static final int bytesToSint16(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset is between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 2 > bytes.length){
            throw new InvalidParameterException("the result(offset + 2) should be not more than" + bytes.length);
        }

        return ((bytes[offset]) & 0xFF) + (bytes[offset + 1] << 8);
    }

    /**
     * Three bytes give 0..16777215; example 0x01, 0x00, 0x01 gives 65537.
     */
    public static final int bytesToUint24(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset is between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 3 > bytes.length){
            throw new InvalidParameterException("the result(offset + 3) should be not more than" + bytes.length);
        }

        return ((bytes[offset]) & 0xFF) +
                ((bytes[offset + 1] & 0xFF) << 8) +
                ((bytes[offset + 2] & 0xFF) << 16);
    }

    /**
     * The third byte is sign-extended as it is shifted, so 0xFF, 0xFF, 0xFF gives -1 and the range
     * is -8388608..8388607.
     */
    public static final int bytesToSint24(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset is between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 3 > bytes.length){
            throw new InvalidParameterException("the result(offset + 3) should be not more than" + bytes.length);
        }

        return ((bytes[offset]) & 0xFF) +
                ((bytes[offset + 1] & 0xFF) << 8) +
                (bytes[offset + 2] << 16);
    }

    /**
     * The 0xFFL masks make each byte a long before shifting. With int arithmetic, a fourth byte of
     * 0x80 or more shifted by 24 would set bit 31 and make the result negative. Here the range is
     * 0..4294967295.
     */
    public static final long bytesToUint32(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset is between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 4 > bytes.length){
            throw new InvalidParameterException("the result(offset + 4) should be not more than " + bytes.length);
        }

        return ((bytes[offset]) & 0xFFL) +
                ((bytes[offset + 1] & 0xFFL) << 8) +
                ((bytes[offset + 2] & 0xFFL) << 16) +
                ((bytes[offset + 3] & 0xFFL) << 24);
    }

    /**
     * Casting the fourth byte to long keeps its sign, so the result stays within int range
     * (-2^31..2^31-1) although it is returned as a long. Example: four 0xFF bytes give -1.
     */
    public static final long bytesToSint32(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset is between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 4 > bytes.length){
            throw new InvalidParameterException("the result(offset + 4) should be not more than " + bytes.length);
        }

        return ((bytes[offset]) & 0xFFL) +
                ((bytes[offset + 1] & 0xFFL) << 8) +
                ((bytes[offset + 2] & 0xFFL) << 16) +
                ((long) bytes[offset + 3] << 24);
    }

    /**
     * The shift by 32 needs a long operand, because Java takes an int shift count modulo 32. The
     * result is 0..2^40-1.
     */
    public static final long bytesToUint40(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset should be between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 5 > bytes.length){
            throw new InvalidParameterException("the result(offset + 5) should be not more than " + bytes.length);
        }

        return ((bytes[offset]) & 0xFFL) +
                ((bytes[offset + 1] & 0xFFL) << 8) +
                ((bytes[offset + 2] & 0xFFL) << 16) +
                ((bytes[offset + 3] & 0xFFL) << 24) +
                ((bytes[offset + 4] & 0xFFL) << 32);
    }

    /**
     * Only the fifth byte carries the sign, so five 0xFF bytes give -1.
     */
    public static final long bytesToSint40(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset should be between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 5 > bytes.length){
            throw new InvalidParameterException("the result(offset + 5) should be not more than " + bytes.length);
        }

        return ((bytes[offset]) & 0xFFL) +
                ((bytes[offset + 1] & 0xFFL) << 8) +
                ((bytes[offset + 2] & 0xFFL) << 16) +
                ((bytes[offset + 3] & 0xFFL) << 24) +
                ((long) bytes[offset + 4] << 32);
    }

    /**
     * Six masked bytes give 0..2^48-1.
     */
    public static final long bytesToUint48(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset should be between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 6 > bytes.length){
            throw new InvalidParameterException("the result(offset + 6) should be not more than " + bytes.length);
        }

        return ((bytes[offset]) & 0xFFL) +
                ((bytes[offset + 1] & 0xFFL) << 8) +
                ((bytes[offset + 2] & 0xFFL) << 16) +
                ((bytes[offset + 3] & 0xFFL) << 24) +
                ((bytes[offset + 4] & 0xFFL) << 32) +
                ((bytes[offset + 5] & 0xFFL) << 40);
    }

    /**
     * The sixth byte is cast to long unmasked, so its top bit spreads through bits 48-63; six 0xFF
     * bytes give -1.
     */
    public static final long bytesToSint48(byte[] bytes, int offset){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset should be between 0(included) and " + bytes.length + "(excluded).");
        }

        if(offset + 6 > bytes.length){
            throw new InvalidParameterException("the result(offset + 6) should be not more than " + bytes.length);
        }

        return ((bytes[offset]) & 0xFFL) +
                ((bytes[offset + 1] & 0xFFL) << 8) +
                ((bytes[offset + 2] & 0xFFL) << 16) +
                ((bytes[offset + 3] & 0xFFL) << 24) +
                ((bytes[offset + 4] & 0xFFL) << 32) +
                ((long) bytes[offset + 5] << 40);
    }

    /**
     * Decodes at most length bytes from offset as UTF-8 and cuts the text at the first zero byte.
     * length must be 1..bytes.length and offset+length must fit in the array. Example: bytes
     * 'A','B',0,'C' with length 4 give "AB", and a zero first byte gives "".
     */
    public static final String bytesToUTF8(byte[] bytes, int offset, int length){
        if(offset < 0 || offset >= bytes.length){
            throw new InvalidParameterException("offset should be between 0(included) and " + bytes.length + "(excluded).");
        }

        if(length <= 0 || length > bytes.length){
            throw new InvalidParameterException("length should be between 0(excluded) and " + bytes.length + "(included).");
        }

        if(offset + length > bytes.length){
            throw new InvalidParameterException("the result(offset + " + length + ") should be not more than " + bytes.length);
        }

        // stop at the first zero byte, which is not part of the string
        int i = offset, end = offset + length;
        while(i < end && bytes[i] != 0) i++;

        return new String(bytes, offset, i - offset, Charset.forName("UTF-8"));
    }

    /**
     * Writes each byte as two uppercase hex digits with no separator, so {0x0A, 0xFF} becomes
     * "0AFF" and length 0 gives "". It makes no range checks of its own, so an index outside the
     * array raises ArrayIndexOutOfBoundsException.
     */
    public static final String bytesToHexString(byte[] bytes, int offset, int length){
        StringBuffer sb = new StringBuffer(length * 2);
        for(int i = 0; i < length; ++i){
            String s = Integer.toHexString(bytes[i + offset] & 0xFF);
            // Integer.toHexString leaves out the leading zero for values below 0x10, for example
            // "a" for 0x0A. The appended int 0 pads it to two characters so every byte stays the
            // same width.
            if (s.length() < 2) {
                sb.append(0);
            }
            sb.append(s.toUpperCase());
        }

        return sb.toString();
    }
}
