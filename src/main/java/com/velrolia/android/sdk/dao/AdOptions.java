package com.velrolia.android.sdk.dao;

/**
 * Display options of an ad or of one of its files; texts are "" when the ad server gives none.
 */
public class AdOptions {
	public String clickUrl = "";
	public String body = "";
	public String backgroundColor = "";
	public String foregroundColor = "";
	public String closesAfter = "";
	public String expandsAfter = "";
	public String collapsesAfter = "";
	public String buttonText = "";
	public String buttonColor = "";
	public String buttonTextColor = "";
	/**
	 * Numbers default to 0 and usesCustomClose to false when the ad server gives none. No unit is
	 * set here.
	 */
	public int animationTime;
	public int delayTime;
	public boolean usesCustomClose;
	public int closeImageSizeWidth;
	public int closeImageSizeHeight;
	public String closeImagePlace = "";
	public int expandsToWidth;
	public int expandsToHeight;
	public int cornerRadius;
	public int borderWidth;
}
