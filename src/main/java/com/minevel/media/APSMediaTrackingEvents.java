package com.minevel.media;

/**
 * Kinds of tracking event the player reports.
 */
public class APSMediaTrackingEvents {
	/**
	 * Used only to label tracking log lines.
	 */
	public enum MediaEventType {
		ERROR
	}
}
