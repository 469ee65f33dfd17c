package com.fennovel.app.entitys;

/**
 * Whether the user receives one alarm type: alarmConfig "1" on, "0" off; value is its display name.
 */
public class AlarmReceiveEntity {
    private String alarmType;
    private String value;
    private String alarmConfig;
    private String flag;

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

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
