package com.fennovel.app.entitys;

/**
 * An alarm type in the message filter: alarmConfig "1" shown, "0" hidden; value is its display name.
 */
public class AlarmTypeEntity {
    private String alarmType;
    private String value;
    private String alarmConfig;

    public String getAlarmType() {
        return alarmType;
    }

    public String getValue() {
        return value;
    }

    public String getAlarmConfig() {
        return alarmConfig;
    }

    public void setAlarmConfig(String alarmConfig) {
        this.alarmConfig = alarmConfig;
    }
}
