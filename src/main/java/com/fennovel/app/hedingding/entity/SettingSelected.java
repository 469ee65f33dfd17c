/*
 * A record with public fields holding name, id, seletedId and an isSelected flag that starts
 * false.
 */
package com.fennovel.app.hedingding.entity;

public class SettingSelected {
    public String name;
    public String id;
    public String seletedId;
    public boolean isSelected = false;
}
