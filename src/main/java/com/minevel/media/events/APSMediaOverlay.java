package com.minevel.media.events;

import com.minevel.media.APSMediaTrackableObject;

import java.util.HashMap;

/**
 * Something drawn over a unit: a click-through button, the skip button, the countdown, an image
 * or a piece of HTML. Start and end points are "N" seconds, "N%" of the unit or "+N" seconds after
 * the start.
 */
public class APSMediaOverlay extends APSMediaTrackableObject {
	public enum APSMediaOverlayPosition {
		kAPSMediaOverlayPositionUnspecified,
		kAPSMediaOverlayPositionTopLeft,
		kAPSMediaOverlayPositionTopRight,
		kAPSMediaOverlayPositionBottom,
		kAPSMediaOverlayPositionBottomLeft,
		kAPSMediaOverlayPositionBottomRight,
		kAPSMediaOverlayPositionFullscreen
	}

	public APSMediaOverlayPosition position = APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified;
	public int repeatAfter;
	public HashMap<String, Object> metadata = new HashMap<String, Object>();
	public String type;
	public String width;
	public String height;
	public String absoluteOffsetX;
	public String absoluteOffsetY;
	public HashMap<String, Object> parameters = new HashMap<String, Object>();
	public boolean shouldBeRemoved;
	public float fadeInDuration;
	public int zIndex;
	private String startPoint = "0";
	private String endPoint = "100%";

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	/**
	 * Seconds into the unit: "N" and "+N" count from its start; a percentage needs the unit's
	 * duration, so it counts as 0 here.
	 */
	public int startPoint() {
		if (startPoint == null || startPoint.isEmpty() || startPoint.endsWith("%")) {
			return 0;
		}
		try {
			return (int) Float.parseFloat(startPoint.startsWith("+") ? startPoint.substring(1) : startPoint);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
