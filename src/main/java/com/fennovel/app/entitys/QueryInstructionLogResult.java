package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * One sent instruction of the instruction log; isExecute "3" waiting, "4" cancelled.
 */
public class QueryInstructionLogResult implements Serializable {
    public String id;
    public String code;
    public String codeName;
    public String content;
    public String receiveDevice;
    public String sendTime;
    public String sender;
    public String platform;
    public String status;
    public String isExecute;
    public String isOffLine;
    public String updateTime;
    public String updateUserName;
}
