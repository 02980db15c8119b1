/*
 * Package-wide static settings; none are final, so any code can change them.
 */
package app.ble.handler;

class BleConstants
{
    static int packetSize = 16;
    static boolean debugEnabled = false;
    static int retryLimit    = 10;
    static int protocolVersion = 0x1;
    static int windowSize = 4;
}
