/*
 * Request message with three string settings, enable_led, intensity and enable_sleep, none of them
 * checked. The class name starts lower-case, so references must spell it setHealthModeRequest
 * exactly.
 */
package com.fenvilin.smart.http.message;

public class setHealthModeRequest extends RequestMessage {

	private String enable_led;
	private String intensity;
	private String enable_sleep;

	public String getEnable_sleep() {
		return enable_sleep;
	}

	public void setEnable_sleep(String enable_sleep) {
		this.enable_sleep = enable_sleep;
	}

	public String getIntensity() {
		return intensity;
	}

	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}

	public String getEnable_led() {
		return enable_led;
	}

	public void setEnable_led(String enable_led) {
		this.enable_led = enable_led;
	}
}
