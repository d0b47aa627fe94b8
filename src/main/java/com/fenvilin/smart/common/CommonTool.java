package com.fenvilin.smart.common;

public class CommonTool {

	/**
	 * Whole percent of progress in total, e.g. 2500 of 10000 gives "25%" ("25" without the sign).
	 * total must not be 0.
	 */
	public static String getPercent(long progress, long total, boolean withSign) {
		long percent = progress * 100 / total;
		return withSign ? percent + "%" : String.valueOf(percent);
	}
}
