package com.velrolia.android.sdk;

/**
 * Called before the ad shows, closes, expands or resizes ("ad_show", "ad_close", "ad_expand",
 * "ad_resize").
 */
public interface BeforeEventHandler {
	/**
	 * event is one of the four names listed above.
	 */
	void call(String event);
}
