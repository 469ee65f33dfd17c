package com.fennovel.app.entitys;

/**
 * State of the quick instructions of a device; "0"/"1" flags.
 */
public class QueryFastInstructionModel {
    public String fortifyStatus;
    public String oilEleStatus;
    public String powerValue;
    public String mcUseScrope;
    public String setFortifyShow;
    public String cancelFortifyShow;
    public String oilEleShow;
    public String findCarShow;
    public String setFortifyPassword;
    public String cancelFortifyPassword;
    public String intrOilElePassword;
    public String recOilElePassword;
    public String findCarPassword;
}
