/*
 * Integer constants from -8 to 8: Zero, eight Big values counting up from 1, and eight Small
 * values that are their negatives.
 */
package com.fenvilin.smart.imageloader;

class ScacleType
{
	public static final int Zero = 0;
	
	public static final int OneBig = 1;
	
	public static final int TwoBig = 2;
	
	public static final int ThreeBig = 3;
	
	public static final int FourBig = 4;
	
	public static final int OneSmall = -1;
	
	public static final int TwoSmall = -2;
	
	public static final int ThreeSmall = -3;
	
	public static final int FourSmall = -4;
	
	/**
	 * The declarations are not in numeric order; FiveBig through EightBig follow FourSmall.
	 */
	public static final int FiveBig = 5;
	
	public static final int FiveSmall = -5;
	
	public static final int SixBig = 6;
	
	public static final int SixSmall = -6;
	
	public static final int SevenBig = 7;
	
	public static final int SevenSmall = -7;
	
	public static final int EightBig = 8;
	
	public static final int EightSmall = -8;
}
