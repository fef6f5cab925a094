/*
 * Reads an Icon's static image and its click and view tracking. Click-through and click tracking
 * come from the first IconClicks child; without one, the click-through is null and the click
 * tracking list is empty.
 */
package com.minevel.vast;

import java.util.ArrayList;

/**
 * An Icon shown over a linear ad.
 */
public class APSVASTIconNode extends APSVASTXMLNode {

	public String staticResource() {
		return childValue("StaticResource");
	}

	public String clickThrough() {
		APSVASTXMLNode clicks = firstChildNamed("IconClicks");
		return clicks != null ? clicks.childValue("IconClickThrough") : null;
	}

	public ArrayList<String> clickTrackingURLs() {
		APSVASTXMLNode clicks = firstChildNamed("IconClicks");
		return clicks != null ? clicks.urlsForChildrenNamed("IconClickTracking") : new ArrayList<String>();
	}

	public ArrayList<String> viewTrackingURLs() {
		return urlsForChildrenNamed("IconViewTracking");
	}
}
