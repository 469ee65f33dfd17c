/*
 * Serializable data holder for one battery setting: an id, a type name, rated charge, rated
 * voltage, capacity, range and battery type. Each value is read and written through a plain getter
 * and setter pair, with no checks or derived values.
 */
package com.fennovel.app.yunche.entity;

import java.io.Serializable;

public class BatterySetting implements Serializable {

	/** id*/
	private int id;
	/** 类型名称*/
	private String typeName;
	/** 额定电量*/
	private int electricity;
	/**额定电压*/
	private int voltage;
	/**容量*/
	private int capacitance;
	/**可持续行驶里程*/
	private int kilometre;
	/**电池类型*/
	private String batteryType;
	
	
	
	public String getBatteryType() {
		return batteryType;
	}
	public void setBatteryType(String batteryType) {
		this.batteryType = batteryType;
	}
	public int getCapacitance() {
		return capacitance;
	}
	public void setCapacitance(int capacitance) {
		this.capacitance = capacitance;
	}
	public int getElectricity() {
		return electricity;
	}
	public void setElectricity(int electricity) {
		this.electricity = electricity;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getKilometre() {
		return kilometre;
	}
	public void setKilometre(int kilometre) {
		this.kilometre = kilometre;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	/**
	 * Widens the stored int voltage to double, so callers always receive a whole-number double.
	 */
	public double getVoltage() {
		return voltage;
	}
	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}
	
}
