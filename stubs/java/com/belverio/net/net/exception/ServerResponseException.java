package com.belverio.net.net.exception;

/**
 * Stand-in for the maker's network library (com.belverio.net): the failure a server answer with a
 * non-zero code gives. Its message is "code:msg"; getCode and getMsg take it apart again (a
 * message of another form has no code, and is its own msg).
 */
public class ServerResponseException extends RuntimeException {

    public ServerResponseException(int code, String msg) {
        super(code + ":" + msg);
    }

    public static String getCode(String message) {
        if (message == null) {
            return "";
        }
        int colon = message.indexOf(':');
        return colon > 0 && message.substring(0, colon).matches("-?\\d+") ? message.substring(0, colon) : "";
    }

    public static String getMsg(String message) {
        if (message == null) {
            return "";
        }
        return getCode(message).isEmpty() ? message : message.substring(message.indexOf(':') + 1);
    }
}
