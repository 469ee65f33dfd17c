package com.fennovel.app.entitys;

/**
 * The recording lengths a device takes: names and values, ";"-separated.
 */
public class RecordCommandEntity {
    private String recordTimesName;
    private String recordTimesValue;

    public String getRecordTimesName() {
        return recordTimesName;
    }

    public String getRecordTimesValue() {
        return recordTimesValue;
    }
}
