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
	/**
	 * By default shown from second 0 to the unit's end.
	 */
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
		return startPoint(0);
	}

	/**
	 * Seconds into a unit of that duration (0 while it is unknown): a percentage counts as 0 when the
	 * duration is unknown.
	 */
	public int startPoint(int duration) {
		return seconds(startPoint, 0, duration, 0);
	}

	/**
	 * Whether the overlay shows at that second: from its start point to its end point, where "+N"
	 * counts from the start and a percentage end is open while the duration is unknown.
	 */
	public boolean isShownAt(int position, int duration) {
		int start = startPoint(duration);
		// The end is exclusive: start "10%", end "+5" on a 40 s unit shows it from second 4
		// through 8. An unparseable end never closes it.
		return position >= start && position < seconds(endPoint, start, duration, Integer.MAX_VALUE);
	}

	private static int seconds(String point, int start, int duration, int unknown) {
		if (point == null || point.isEmpty()) {
			return unknown;
		}
		try {
			if (point.endsWith("%")) {
				// Truncated: "25%" of a 30 s unit is second 7.
				return duration > 0 ? (int) (Float.parseFloat(point.substring(0, point.length() - 1)) * duration / 100) : unknown;
			}
			// A "+N" start counts from 0; unparseable values give the fallback, which is 0 for
			// starts.
			return point.startsWith("+") ? start + (int) Float.parseFloat(point.substring(1)) : (int) Float.parseFloat(point);
		} catch (NumberFormatException e) {
			return unknown;
		}
	}
}
