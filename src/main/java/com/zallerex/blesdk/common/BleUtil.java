/*
 * Holds process-wide BLE state in static fields (adapter opened and enabled flags, connection
 * state, authentication) together with helpers that gate and encode traffic based on it. The
 * readyFor* checks read that state and ZallerexBle's needAuth flag, report a failure through the
 * listener's onFail and return whether the caller may go on. The remaining helpers convert between
 * bytes, hex text and little-endian integers, build the auth challenge and a 10-byte time record,
 * split outgoing text into numbered packets and read fixed offsets from a scan record. The state
 * is whatever the last setter call wrote.
 */
package com.zallerex.blesdk.common;

import android.util.Log;

import com.zallerex.blesdk.callback.BleBaseListener;
import com.zallerex.blesdk.entity.BleAdvertData;
import com.zallerex.blesdk.impl.ZallerexBle;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BleUtil {
    /**
     * Written only through setBleAlreadyOpened; nothing else in this class reads it.
     */
    private static boolean bleAlreadyOpened;
    /**
     * Read by readyForConnect and readyForConnectId; it is false by default, so connecting fails
     * with NOT_READY_FOR_CONN_MSG until setBleEnabled(true) is called.
     */
    private static boolean bleEnabled;
    /**
     * Only CONNECTED counts for isConnected, so CONNECTING blocks commands and auth just as
     * NOT_CONNECTED does.
     */
    private static connState connectState = connState.NOT_CONNECTED; // 连接状态

    public enum connState {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Consulted only by readyForCmd when ZallerexBle needs auth; otherwise a connection alone is
     * enough for commands.
     */
    private static boolean authed = false;

    /**
     * Payload characters per packet in getBTDataList, not counting the count and index prefix.
     */
    private static final int MAX_BT_DATA_LENGTH = 18;


    public static boolean isBleAlreadyOpened() {
        return bleAlreadyOpened;
    }

    public static void setBleAlreadyOpened(boolean bleAlreadyOpened) {
        BleUtil.bleAlreadyOpened = bleAlreadyOpened;
    }

    public static boolean isBleEnabled() {
        return bleEnabled;
    }

    public static void setBleEnabled(boolean bleEnabled) {
        BleUtil.bleEnabled = bleEnabled;
    }

    public static connState getConnectState() {
        return connectState;
    }

    public static void setConnectState(connState connState) {
        connectState = connState;
    }

    public static boolean isConnected() {
        return connectState==connState.CONNECTED;
    }

    public static boolean isAuthed() {
        return authed;
    }

    public static void setAuthed(boolean authed) {
        BleUtil.authed = authed;
    }

    public static void sleep(int sleepTime) {
        // An interrupt ends the wait early; the exception is logged and not rethrown, so the
        // caller cannot tell a full sleep from a cut one.
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            BleLog.e("InterruptedException e = " + e.getMessage());
        }
    }

    /**
     * Produces uppercase two-digit hex for each byte followed by a space, e.g. {0x0A, 0xFF} gives
     * "0A FF "; a null or empty array gives "".
     */
    public static String printCharacteristicValue(byte[] value) {
        String logOut = "";

        for (int i = 0; value != null && i < value.length; i++) {
            // Masking with 0xFF keeps negative bytes from printing as ffffffxx.
            int v = value[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1) {
                hv = "0" + hv;
            }
            logOut += hv.toUpperCase() + " ";
        }

        return logOut;
    }


    public static boolean isValidAddress(String address) {
        if (address == null) {
            return false;
        }

        // Anchored with ^ and $, so find() must match the whole string: six colon-separated pairs
        // of hex digits in either case, e.g. "aa:BB:01:23:45:67"; dashes or missing colons fail.
        String hex = "^[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}$";
        Pattern pattern = Pattern.compile(hex);
        Matcher matcher = pattern.matcher(address);
        return matcher.find();
    }

    /**
     * Checks run in the order listener, address, adapter flag; the first failure is reported once
     * through onFail and stops the rest, while a null listener is only logged.
     */
    public static boolean readyForConnect(String address, BleBaseListener bleBaseListener) {
        if (bleBaseListener == null) {
            BleLog.e("bleBaseListener cannot be null!");
            return false;
        }
        if (!isValidAddress(address)) {
            BleLog.e(FailResponse.INVALID_MAC_ADDR_MSG.getMessage());
            bleBaseListener.onFail(FailResponse.INVALID_MAC_ADDR_MSG);
            return false;
        }
        if (!isBleEnabled()) {
            BleLog.e(FailResponse.NOT_READY_FOR_CONN_MSG.getMessage());
            bleBaseListener.onFail(FailResponse.NOT_READY_FOR_CONN_MSG);
            return false;
        }

        return true;
    }

    /**
     * Same order as readyForConnect, but the id check is only a length test.
     */
    public static boolean readyForConnectId(String bikeId, BleBaseListener bleBaseListener) {
        if (bleBaseListener == null) {
            BleLog.e("bleBaseListener cannot be null!");
            return false;
        }
        if (!isValidBikeId(bikeId)) {
            BleLog.e(FailResponse.INVALID_BIKE_ID_MSG.getMessage());
            bleBaseListener.onFail(FailResponse.INVALID_BIKE_ID_MSG);
            return false;
        }
        if (!isBleEnabled()) {
            BleLog.e(FailResponse.NOT_READY_FOR_CONN_MSG.getMessage());
            bleBaseListener.onFail(FailResponse.NOT_READY_FOR_CONN_MSG);
            return false;
        }

        return true;
    }

    private static boolean isValidBikeId(String bikeId) {
        if (bikeId == null)
            return false;

        // Any ten characters pass, letters included, and so do both ids returned by getBadBikeId.
        if( bikeId.length() != 10)
            return false;

        return true;
    }

    public static boolean readyForCmd(String address, BleBaseListener bleBaseListener) {
        if (bleBaseListener == null) {
            BleLog.e("bleBaseListener cannot be null!");
            return false;
        }

        if (!isValidAddress(address)) {
            BleLog.e(FailResponse.INVALID_MAC_ADDR_MSG.getMessage());
            bleBaseListener.onFail(FailResponse.INVALID_MAC_ADDR_MSG);
            return false;
        }

        // The address is checked before connection state, so a bad address reports
        // INVALID_MAC_ADDR_MSG even when nothing is connected.
        if (!readyForCmd()) {
            BleLog.e(FailResponse.NOT_READY_FOR_CMD_MSG.getMessage());
            bleBaseListener.onFail(FailResponse.NOT_READY_FOR_CMD_MSG);
            return false;
        }

        return true;
    }

    private static boolean readyForCmd() {
        if (ZallerexBle.getInstance().needAuth()) {
            BleLog.i("ZallerexBle.getInstance().needAuth() = " + ZallerexBle.getInstance().needAuth());
            // When auth is required, a connection alone is not enough; authed must also be true.
            return isConnected() && isAuthed();
        } else {
            BleLog.i("isConnected() = " + isConnected());
            return isConnected();
        }
    }

    /**
     * Unlike the other checks it takes no listener: a bad address returns false without logging,
     * and a missing connection only logs.
     */
    public static boolean readyForAuth(String address) {
        if (!isValidAddress(address)) {
            return false;
        }

        if (!readyForAuth()) {
            BleLog.e(FailResponse.NOT_READY_FOR_AUTH_MSG.getMessage());
            return false;
        }

       return true;
    }

    private static boolean readyForAuth() {
        return isConnected();
    }

    public static byte[] getAuthRandomNum(byte[] randomDate) {
        byte []randomNum = new byte[16];
        // Skips the first byte and copies the next 16, so randomDate needs at least 17 bytes or
        // arraycopy throws.
        System.arraycopy(randomDate, 1, randomNum, 0, 16);
        return randomNum;
    }

    public static byte[] getAuthChallengeData(byte[] cipherRndNum) {
        // Data Format:
        // 0: 0x03
        // 1 ~ 16 : Byte[16]: 加密后的随机数
        byte[] encryptRndNum;

        byte[] presentation = new byte[17];

        // If encrypt returns null, the array still comes back with only byte 0 set.
        encryptRndNum = Aes128.encrypt(cipherRndNum);
        presentation[0] = 0x03;
        if (encryptRndNum != null) {
            System.arraycopy(encryptRndNum, 0, presentation, 1, 16);
        }

        return presentation;
    }

    public static String getAsciiStr(byte[] bytes) {
        try {
            // Decodes as UTF-8 despite the method name; a null array throws inside the try and is
            // caught, so the method returns "" rather than failing.
            return new String(bytes,"utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.i("LockInfo","UnsupportedEncodingException e = "+e.getMessage());
            e.printStackTrace();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }



    /**
     * No separators and uppercase digits: {0x0A, 0xFF} gives "0AFF", the reverse of
     * parseHexStr2Byte.
     */
    public static String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 将hex字符串转换成字节数组
     */
    public static byte[] parseHexStr2Byte(String hex) {
        // Empty text gives null; a null string throws here.
        if (hex.length() < 1)
            return null;
        // An odd length drops the final digit, e.g. "ABC" gives {0xAB}; a non-hex character throws
        // NumberFormatException; letter case does not matter.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }


    /**
     * True only for an existing regular file; directories and missing paths give false.
     */
    public static boolean isValidPath(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return true;
        }
        return false;
    }

    public static boolean isValidVersion(String version) {
        // Only null and "" are rejected; a blank string such as " " passes.
        if (version != null && !version.equals("")) {
            return true;
        }
        return false;
    }



    public static byte intTo1ByteArray(String value) {
        // Parses decimal text and keeps the low byte, e.g. "300" becomes 300 & 0xFF = 44 (0x2C);
        // non-numeric text throws NumberFormatException.
        return intTo1ByteArray(Integer.valueOf(value).intValue());
    }

    public static int byteArrayToInt(byte[] b) {

        int value = 0;
        for (int j = 0; j < b.length; j++) {
            // Little-endian, the reverse of intTo2ByteArray and intTo4ByteArray: {0x34, 0x12}
            // gives 0x1234 = 4660; past four bytes the shift count wraps and later bytes overlap
            // earlier ones.
            value = value + ((b[j] & 0xFF) << (8 * j));

        }
        return value;
    }

    public static byte[] getCrc(byte[] data) {
        // The CRC covers the whole array, and the char result is split low byte first, e.g. 0x1234
        // becomes {0x34, 0x12}.
        char result = Crc16.getCRC1021(data, data.length);
        byte[] crc = BleUtil.intTo2ByteArray(result);
        Log.e("CRC", "result = " + (int) result + ", crc = " + BleUtil.parseByte2HexStr(crc) + ", data.length = " + data.length);
        return crc;
    }

    public static byte intTo1ByteArray(int value) {
        byte b;
        b = (byte) (value & 0xFF);
        return b;
    }

    public static byte[] intTo2ByteArray(int value) {
        byte[] b = new byte[2];
        b[0] = (byte) (value & 0xFF);
        // Bits above 16 are dropped, so 0x12345 gives {0x45, 0x23}.
        b[1] = (byte) (value >> 8 & 0xFF);
        return b;
    }

    public static byte[] intTo4ByteArray(int value) {
        byte[] b = new byte[4];
        b[0] = (byte) (value & 0xFF);
        b[1] = (byte) (value >> 8 & 0xFF);
        b[2] = (byte) (value >> 16 & 0xFF);
        b[3] = (byte) (value >> 24 & 0xFF);
        return b;
    }

    /**
     * 获取指定时间的Byte数据
     * @param current 时间（毫秒）
     */
    public static byte[] getTimeByte(long current){
        Date date = new Date(current);
        // Same pattern as getDate, which the String overload splits on space, dash and colon; the
        // default time zone applies.
        SimpleDateFormat sf =new SimpleDateFormat("yyyy-M-d H:m:s");
        String curTime = sf.format(date);
       return  getTimeByte(curTime);
    }


    /**
     * 获取当前时间的Byte数据
     */
    public static byte[] getCurTimeByte(){
        String curTime = getDate();

        return getTimeByte(curTime);
    }

    private static byte[] getTimeByte(String curTime){

        // Layout: bytes 0-1 hold the year little-endian, bytes 2-6 hold month, day, hour, minute
        // and second one byte each, and bytes 7-9 are fixed at 0x01, 0x00, 0x00.
        byte []timeByte = new byte[10];

        // Expects exactly the yyyy-M-d H:m:s shape; a string without a space or with fewer fields
        // throws ArrayIndexOutOfBoundsException.
        String date = curTime.split(" ")[0];
        String time = curTime.split(" ")[1];
        final String year = date.split("-")[0];
        final String month = date.split("-")[1];
        final String day = date.split("-")[2];
        final String hour = time.split(":")[0];
        final String minute = time.split(":")[1];
        final String second = time.split(":")[2];

        byte []yearByte = BleUtil.intTo2ByteArray(Integer.valueOf(year));
        timeByte[0] = yearByte[0];
        timeByte[1] = yearByte[1];
        timeByte[2] = BleUtil.intTo1ByteArray(month);//month
        timeByte[3] = BleUtil.intTo1ByteArray(day);//day
        timeByte[4] = BleUtil.intTo1ByteArray(hour);//hours
        timeByte[5] = BleUtil.intTo1ByteArray(minute);//minute
        timeByte[6] = BleUtil.intTo1ByteArray(second);//second
        timeByte[7] = (byte) 0x1;
        timeByte[8] = (byte) 0x0;
        timeByte[9] = (byte) 0x0;

        return timeByte;
    }


    private static String getDate(){
        Date date = new Date();
        SimpleDateFormat sf =new SimpleDateFormat("yyyy-M-d H:m:s");
        String curTime = sf.format(date);
        return curTime;
    }


    /**
     * 按每包最多18个字符对数据进行拆分。
     *
     * 每个包的内容：包总数 + 包编号 + 数据部分（按字符串拼接）
     *
     * @param str 需要拆包的数据
     * @return 拆分好之后的数据包
     */
    public static List<byte[]> getBTDataList(String str) {
        List<byte[]> datas = new ArrayList<>();
        // Example: 40 characters give ceil(40/18) = 3 packets, "30" plus chars 0-17, "31" plus
        // chars 18-35 and "32" plus chars 36-39; an empty string gives an empty list.
        int number = (int) Math.ceil(str.length() / (double) MAX_BT_DATA_LENGTH);
        String data = str;
        BleLog.i( "data = "+ data + ", number = " + number);
        for (int i = 0; i < data.length(); i += MAX_BT_DATA_LENGTH) {
            // Count and index are decimal text, so from 10 packets on each takes more than one
            // character and the prefix length varies; getBytes uses the platform default charset.
            String packet = String.valueOf(number) + (i / MAX_BT_DATA_LENGTH) + data.substring(i, Math.min(i + MAX_BT_DATA_LENGTH, data.length()));
            BleLog.i( "data subText "+ i/MAX_BT_DATA_LENGTH +" = "+ packet);
            datas.add(packet.getBytes());
        }
        return datas;
    }

    public static BleAdvertData makeAdvertData(byte[] scanRecord) {
        BleAdvertData data = new BleAdvertData();

        // Records of 28 bytes or fewer give null, so callers must check; longer ones are read at
        // fixed offsets without checking the record's structure.
        if (scanRecord.length > 28) {
            // Byte 2 equal to 6 sets isLeGeneral; any other value leaves it at its default.
            if (Convert.bytesToUint8(scanRecord, 2) == 6) {
                data.isLeGeneral = true;
            }
            // Offsets: name is 6 bytes from 5, manufacturer id bytes 13-14, version byte 15, MAC
            // bytes 17-22, bike id bytes 23-27; the highest index read is 27, inside the length
            // guard.
            data.deviceName = Convert.bytesToUTF8(scanRecord, 5, 6);
            data.manufactureID = Convert.bytesToHexString(scanRecord, 13, 2);
            data.macAddress = Convert.bytesToHexString(scanRecord, 17, 6);
            data.version = Convert.bytesToUint8(scanRecord, 15);
            data.bikeId = Convert.bytesToHexString(scanRecord, 23,5);

            return data;
        }

        return null;
    }


    public static List<String> getBadBikeId(){
        // A new list on each call, so a caller may change it without affecting other callers.
        List <String> badBikeId = new ArrayList<>();
        badBikeId.add("0000000000");
        badBikeId.add("9999999999");

        return  badBikeId;
    }

}
