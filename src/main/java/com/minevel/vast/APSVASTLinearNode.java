/*
 * Reads a Linear's media files, clicks, icons and tracking events. Tracking from the wrappers that
 * led to this ad is kept in two separate fields. addTracking fills them when
 * APSVASTInLineNode.aggregateWithWrapper runs, and every read of clickTrackingURLs or
 * trackingURLsByType appends them after this node's own URLs, so the parsed children stay
 * unchanged.
 */
package com.minevel.vast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Linear ad: its media files, click-through, tracking and icons.
 */
public class APSVASTLinearNode extends APSVASTXMLNode {
	/**
	 * Wrapper tracking URLs by event name, added to on each addTracking call.
	 */
	private final HashMap<String, ArrayList<String>> wrapperTracking = new HashMap<String, ArrayList<String>>();
	private final ArrayList<String> wrapperClickTracking = new ArrayList<String>();

	/**
	 * Appends rather than replaces, so a second call with the same wrapper lists its URLs twice;
	 * an event not seen before gets a new list.
	 */
	void addTracking(HashMap<String, ArrayList<String>> tracking, ArrayList<String> clickTracking) {
		for (Map.Entry<String, ArrayList<String>> entry : tracking.entrySet()) {
			if (!wrapperTracking.containsKey(entry.getKey())) {
				wrapperTracking.put(entry.getKey(), new ArrayList<String>());
			}
			wrapperTracking.get(entry.getKey()).addAll(entry.getValue());
		}
		wrapperClickTracking.addAll(clickTracking);
	}

	public ArrayList<Object> mediaFiles() {
		return grandchildrenNamed("MediaFiles", "MediaFile");
	}

	public String clickThrough() {
		APSVASTXMLNode clicks = firstChildNamed("VideoClicks");
		return clicks != null ? clicks.childValue("ClickThrough") : null;
	}

	public ArrayList<String> clickTrackingURLs() {
		APSVASTXMLNode clicks = firstChildNamed("VideoClicks");
		ArrayList<String> urls = clicks != null ? clicks.urlsForChildrenNamed("ClickTracking") : new ArrayList<String>();
		urls.addAll(wrapperClickTracking);
		return urls;
	}

	/**
	 * The icons by their program; never null.
	 */
	public Map<String, ArrayList<APSVASTIconNode>> icons() {
		Map<String, ArrayList<APSVASTIconNode>> result = new LinkedHashMap<String, ArrayList<APSVASTIconNode>>();
		for (Object o : grandchildrenNamed("Icons", "Icon")) {
			APSVASTIconNode icon = (APSVASTIconNode) o;
			// Icons without a program attribute are grouped under the empty string, and the
			// LinkedHashMap keeps programs in the order first seen.
			String program = icon.attributes.containsKey("program") ? icon.attributes.get("program") : "";
			if (!result.containsKey(program)) {
				result.put(program, new ArrayList<APSVASTIconNode>());
			}
			result.get(program).add(icon);
		}
		return result;
	}

	public HashMap<String, ArrayList<String>> trackingURLsByType() {
		// trackingEvents builds new lists on every call, so adding wrapper URLs here changes no
		// stored state; for example, own start [a] and wrapper start [b] give start [a, b].
		HashMap<String, ArrayList<String>> result = trackingEvents();
		for (Map.Entry<String, ArrayList<String>> entry : wrapperTracking.entrySet()) {
			if (!result.containsKey(entry.getKey())) {
				result.put(entry.getKey(), new ArrayList<String>());
			}
			result.get(entry.getKey()).addAll(entry.getValue());
		}
		return result;
	}
}
