package com.minevel.media;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Something the player reports on: tracking URLs by event name ("impression", "start", ...).
 */
public class APSMediaTrackableObject {
	/**
	 * Keyed by event name; a missing name sends nothing.
	 */
	public HashMap<String, ArrayList<String>> trackingURLs = new HashMap<String, ArrayList<String>>();
}
