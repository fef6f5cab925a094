package com.minevel.media.events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One video of the playlist with the overlays drawn over it. A unit without a url only reports its
 * "launch" tracking and is passed over.
 */
public class APSMediaUnit extends APSMediaEvent {
	public enum APSMediaControlsDisplay {
		APSMediaControlsDisplayNone,
		APSMediaControlsDisplayTop,
		APSMediaControlsDisplayBottom
	}

	public HashMap<String, Object> metadata = new HashMap<String, Object>();
	public APSVastAdBreak sourceAdBreak;
	/**
	 * False leaves the video loaded but not started.
	 */
	public boolean shouldAutoplay = true;
	/**
	 * Drawn each time the unit plays, including ones added while it played.
	 */
	public ArrayList<APSMediaOverlay> _overlays = new ArrayList<APSMediaOverlay>();
	/**
	 * Preloaded when the unit starts and fired by the ticker at their start points.
	 */
	public ArrayList<APSMediaEvent> _events = new ArrayList<APSMediaEvent>();
	public boolean canReplay;
	public String url;
	public boolean debug;
	public APSMediaControlsDisplay controlsDisplay = APSMediaControlsDisplay.APSMediaControlsDisplayNone;
	public HashMap<String, Object> controlsParameters;
	public ArrayList<APSMediaUnit> buffet;

	public void addOverlay(APSMediaOverlay overlay) {
		_overlays.add(overlay);
	}
}
