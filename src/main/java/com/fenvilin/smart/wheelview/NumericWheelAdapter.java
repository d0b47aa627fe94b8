package com.fenvilin.smart.wheelview;

import java.text.DecimalFormat;

/**
 * The numbers from minValue to maxValue as wheel items, written with a DecimalFormat pattern:
 * (0, 23, "00") gives "00" to "23".
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;
	private DecimalFormat format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = new DecimalFormat(format);
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		return format.format(minValue + index);
	}
}
