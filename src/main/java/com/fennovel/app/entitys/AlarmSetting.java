package com.fennovel.app.entitys;

/**
 * Push setting of one alarm type of a student card: alarmStatus 1 on, 0 off.
 */
public class AlarmSetting {
    private String alarmType;
    private String alarmTypeName;
    private int alarmStatus;

    public String getAlarmType() {
        return alarmType;
    }

    public String getAlarmTypeName() {
        return alarmTypeName;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }
}
