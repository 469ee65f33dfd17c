package com.belverio.bl.ble.common.utils;

/**
 * Byte and hex text conversions of the BLE frames: hex text is upper case, two characters a byte.
 */
public class TypeConvert {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Null or empty bytes give null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Either letter case; an odd last character is dropped. Null or empty text gives null.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The eight bits of a byte as "0"/"1", index i holding bit i (index 0 the lowest bit).
     */
    public static String[] byteToBitStrings(byte b) {
        String[] bits = new String[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = ((b >> i) & 1) == 1 ? "1" : "0";
        }
        return bits;
    }
}
