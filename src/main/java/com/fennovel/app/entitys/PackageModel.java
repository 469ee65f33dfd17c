package com.fennovel.app.entitys;

/**
 * The server's answer: {"code":0,"msg":...,"data":...}. isNullRecord is set by EventBusModel.getData
 * when data is empty.
 */
public class PackageModel<T> {
    public int code = -1;
    public String msg;
    public T data;
    public boolean isNullRecord;

    public T getData() {
        return data;
    }
}
