/*
 * Static helpers for the BLE layer: byte, int and hex conversions, a CRC-16 wrapper, MAC
 * validation, lock-info and key parsing, and splitting text into numbered packets. The class also
 * holds one process-wide connection state in static fields, which other code writes through the
 * setters. checkMacAndReady reads that state, together with BleManager's pending-connect flag, to
 * decide whether a command may go out, and it reports refusals through an ErrorCallback. Most
 * logging goes through Logger, but the CRC and UTF-8 helpers call android.util.Log directly.
 */
package h.i.a.common;

import android.util.Log;

import app.ble.handler.BleManager;
import h.i.a.callback.ErrorCallback;
import app.ble.sdk.model.LockInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BleUtil {
    /**
     * These flags start as false and NOT_CONNECTED and change only through the setters below, so
     * every caller in the process shares them.
     */
    private static boolean ready = false;
    private static boolean authenticated = false;
    private static boolean pending = false;
    private static ConnectionState connectionState = ConnectionState.NOT_CONNECTED;

    /**
     * Runs CRC-16 over the whole array and returns just the two CRC bytes, low byte first; the
     * input array is not part of the result and is not modified.
     */
    public static byte[] appendCrc(byte[] data) {
        char result = CrcUtil.crc16(data, data.length);
        byte[] crc = intToTwoBytes(result);
        Log.e("CRC", "result = " + (int) result + ", crc = " + bytesToHex(crc) + ", data.length = " + data.length);
        return crc;
    }

    /**
     * Little-endian: byte 0 is the lowest. For example, {0x34, 0x12} gives 0x1234 = 4660. Each
     * byte is masked to 0..255 first, so negative bytes do not sign-extend.
     */
    public static int bytesToInt(byte[] byteArray) {
        int value = 0;
        for (int i = 0; i < byteArray.length; i++) {
            int shift = i * 8;
            value += (byteArray[i] & 0x000000FF) << shift;            // 往高位游
        }
        return value;
    }

    /**
     * Keeps only the low 16 bits, low byte first. For example, 0x1234 gives {0x34, 0x12}, and
     * higher bits are dropped.
     */
    public static byte[] intToTwoBytes(int value) {
        byte[] crc = new byte[2];
        crc[0] = (byte) (value & 0xFF);
        crc[1] = (byte) ((value >> 8) & 0xFF);
        return crc;
    }

    /**
     * Writes all 32 bits, low byte first. For example, 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] intToFourBytes(int value) {
        byte[] crc = new byte[4];
        crc[0] = (byte) (value & 0xFF);
        crc[1] = (byte) ((value >> 8) & 0xFF);
        crc[2] = (byte) (value >> 16 & 0xFF);
        crc[3] = (byte) (value >> 24 & 0xFF);
        return crc;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isAuthenticated() {
        return authenticated;
    }

    public static boolean isConnected2() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public static ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Accepts exactly six colon-separated hex pairs in either case, such as "AA:bb:01:23:45:67".
     * Hyphens, missing pairs and null all give false.
     */
    public static boolean isValidMac(String mac) {
        if (mac == null) {
            return false;
        }
        // Because the pattern is anchored with ^ and $, find() succeeds only when the whole string
        // matches.
        String regex = "^[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mac);
        return matcher.find();
    }

    /**
     * Skips byte 0 and copies bytes 1..16. The input needs at least 17 bytes, or arraycopy throws
     * IndexOutOfBoundsException.
     */
    public static byte[] extractKey(byte[] randomNumber) {
        byte[] key = new byte[16];
        System.arraycopy(randomNumber, 1, key, 0, 16);
        return key;
    }

    /**
     * Needs more than 28 bytes, otherwise it returns null. Bytes 0, 1, 3, 4, 11, 12, 16 and
     * everything from index 28 on are not read.
     */
    public static LockInfo parseLockInfo(byte[] bytes) {
        LockInfo lockInfo = new LockInfo();
        if (bytes.length > 28) {
            int type = ByteUtil.readUnsignedByte(bytes, 2);
            // Only a value of exactly 0x06 at index 2 sets flag; any other value leaves it as
            // LockInfo initialised it.
            if (type == 0x06) {
                lockInfo.flag = true;
            }
            // The name comes from bytes 5..10 and stops at the first zero byte. code is the hex of
            // bytes 13..14, value is byte 15 as 0..255, id is the hex of bytes 17..22, and serial
            // is the hex of bytes 23..27.
            lockInfo.name = ByteUtil.readString(bytes, 5, 6);
            lockInfo.code = ByteUtil.toHex(bytes, 13, 2);
            lockInfo.value = ByteUtil.readUnsignedByte(bytes, 15);
            lockInfo.id = ByteUtil.toHex(bytes, 17, 6);
            lockInfo.serial = ByteUtil.toHex(bytes, 23, 5);
            return lockInfo;
        }
        return null;
    }

    /**
     * Writes two uppercase digits per byte with no separator. For example, {0x0A, (byte) 0xFF}
     * gives "0AFF", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Same digits as bytesToHex, but each pair is followed by a space, trailing one included: "0A
     * FF ". A null array gives "".
     */
    public static String bytesToSpacedHex(byte[] bytes) {
        String hexString = "";
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString += (hex.toUpperCase() + " ");
        }
        return hexString;
    }

    /**
     * While BleManager reports a pending connect, the ready flag is needed as well as CONNECTED.
     * Otherwise CONNECTED alone is enough, and CONNECTING never passes.
     */
    private static boolean checkReady() {
        if (BleManager.getInstance().isPendingConnect()) {
            Logger.logInfo("ZallerexBle.getInstance().needAuth() = " + BleManager.getInstance().isPendingConnect());
            if (isConnected2() && isReady()) {
                return true;
            }
        } else {
            Logger.logInfo("isConnected() = " + isConnected2());
            if (isConnected2()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checks run in order and stop at the first failure. A null callback returns false without
     * any report. A bad MAC reports INVALID_MAC_ADDR_MSG, and a failed readiness check reports
     * NOT_READY_FOR_CMD_MSG.
     */
    public static boolean checkMacAndReady(String mac, ErrorCallback callback) {
        if (callback == null) {
            Logger.logError("bleBaseListener cannot be null!");
            return false;
        }
        if ((!BleUtil.isValidMac(mac))) {
            Logger.logError(ErrorCode.INVALID_MAC_ADDR_MSG.getMessage());
            callback.onError(ErrorCode.INVALID_MAC_ADDR_MSG);
            return false;
        }
        if (!checkReady()) {
            Logger.logError(ErrorCode.NOT_READY_FOR_CMD_MSG.getMessage());
            callback.onError(ErrorCode.NOT_READY_FOR_CMD_MSG);
            return false;
        }
        return true;
    }

    public static void setReady(boolean ready) {
        BleUtil.ready = ready;
    }

    public static void setAuthenticated(boolean authenticated) {
        BleUtil.authenticated = authenticated;
    }

    public static void setPending(boolean pending) {
        BleUtil.pending = pending;
    }

    public static void setConnectionState(ConnectionState connectionState) {
        BleUtil.connectionState = connectionState;
    }

    /**
     * isConnected2 and checkReady treat only CONNECTED as connected.
     */
    public enum ConnectionState {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED;
    }

    /**
     * Decodes as UTF-8. If any exception is thrown it is caught and printed, and the result stays
     * "".
     */
    public static String bytesToString(byte[] bytes){
        String txt = "";
        try {
            txt = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.i("LockInfo","UnsupportedEncodingException e = " +e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt;
    }

    /**
     * Cuts the text into chunks of 18 characters. Each chunk is prefixed with the total packet
     * count and its zero-based index as unpadded decimals, then encoded with the platform default
     * charset. An empty string gives an empty list.
     */
    public static List<byte[]> splitIntoPackets(String data) {
        int digit = 18;
        List<byte[]> packets = new ArrayList<byte[]>();
        // For example, 40 characters give ceil(40/18) = 3 packets with prefixes "30", "31" and
        // "32", and the last one carries 4 characters. With 12 packets the prefixes run from "120"
        // to "1211".
        int number = (int) Math.ceil(data.length() / (double) digit);
        Logger.logInfo("data = "+ data +", number = " +number);
        for (int i = 0; i < data.length(); i += digit) {
            String subText = "" + number + (i / digit) + data.substring(i, Math.min(i + digit, data.length()));
            Logger.logInfo("data subText "+ (i / digit) +" = " +subText);
            packets.add(subText.getBytes());
        }
        return packets;
    }

    /**
     * An interruption ends the sleep early and is only logged, so the caller cannot tell the full
     * time passed.
     */
    public static void sleepMs(int sleepMs) {
        try {
            Thread.sleep(sleepMs);
        } catch (InterruptedException e) {
            Logger.logError("InterruptedException e = " + e.getMessage());
        }
    }
}
