/*
 * Holds two integer day counts read from a server reply, with plain getters and setters that never
 * check their values.
 */
package com.velvivel.model.entry;

public class ExchangeDayEntity {	
	private int applyDay;
	private int activeDay;
	public int getApplyDay() {
		return applyDay;
	}
	public void setApplyDay(int applyDay) {
		this.applyDay = applyDay;
	}
	public int getActiveDay() {
		return activeDay;
	}
	public void setActiveDay(int activeDay) {
		this.activeDay = activeDay;
	}	
	
}
