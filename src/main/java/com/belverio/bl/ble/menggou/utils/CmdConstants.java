package com.belverio.bl.ble.menggou.utils;

/**
 * Commands of the lock protocol that MGDataUtils reads the replies of, as hex text.
 */
public class CmdConstants {

    /** Token request: 06 01, one length byte, one byte 01; its reply starts with 06 02. */
    public static final String CMD_GET_TOKEN = "06010101";
}
