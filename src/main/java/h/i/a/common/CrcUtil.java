/*
 * Computes a 16-bit CRC over the first length bytes of data and returns it as an unsigned char;
 * length must not exceed data.length.
 */
package h.i.a.common;

/**
 * CRC-16 with the polynomial 0x1021 (CCITT), start value 0, most significant bit first.
 */
public class CrcUtil {

    public static char crc16(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // Bits above 15 are never read, so one mask here is enough. For the single byte 0x01 the
        // result is 0x1021, and length 0 gives 0.
        return (char) (crc & 0xFFFF);
    }
}
