/*
 * Holds one sleep schedule entry as text: start and end, each split into hour and minute, plus
 * repeat days, an enable flag and a countdown in minutes. Being Serializable lets it travel as an
 * Intent or Bundle extra.
 */
package com.fenvilin.smart.entity;

import java.io.Serializable;

public class HealthSleepItem implements Serializable {
	private String id;
	private String start_h;
	private String start_m;
	private String end_h;
	private String end_m;
	private String repeat_day;
	private String enable;
	/**
	 * This field has a getter only, so no method of this class can set countdown_m.
	 */
	private String countdown_m;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStart_h() {
		return start_h;
	}

	public void setStart_h(String start_h) {
		this.start_h = start_h;
	}

	public String getStart_m() {
		return start_m;
	}

	public void setStart_m(String start_m) {
		this.start_m = start_m;
	}

	public String getEnd_h() {
		return end_h;
	}

	public void setEnd_h(String end_h) {
		this.end_h = end_h;
	}

	public String getEnd_m() {
		return end_m;
	}

	public void setEnd_m(String end_m) {
		this.end_m = end_m;
	}

	public String getRepeat_day() {
		return repeat_day;
	}

	public void setRepeat_day(String repeat_day) {
		this.repeat_day = repeat_day;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getCountdown_m() {
		return countdown_m;
	}
}
