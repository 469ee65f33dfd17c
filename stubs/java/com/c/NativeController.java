// Stand-in for com.c.NativeController, the native (JNI) encoder of BLE commands, which can't be had.
// A plain stand-in: encode8String hands the command bytes back as upper-case hex, unencoded, so the
// code that writes it over BLE runs.
package com.c;

public class NativeController {

    public static String encode8String(byte[] pBytes) {
        if (pBytes == null) {
            return "";
        }
        StringBuilder vHex = new StringBuilder();
        for (byte b : pBytes) {
            vHex.append(String.format("%02X", b & 0xFF));
        }
        return vHex.toString();
    }
}
