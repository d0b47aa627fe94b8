/*
 * An elapsed time split into day, hour and minute strings. Nothing here checks ranges or carries
 * over, so a minute value of "75" stays as given.
 */
package com.fenvilin.smart.entity;

public class RunningTime {
	private String day;
	private String hour;
	private String minute;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}
}
