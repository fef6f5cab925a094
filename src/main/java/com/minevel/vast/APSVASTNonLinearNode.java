/*
 * Reads one NonLinear's resources, click-through and tracking. A StaticResource counts as a script
 * or an image depending on its creativeType, so at most one of scriptResource and imageResource is
 * non-null.
 */
package com.minevel.vast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One NonLinear banner and its resource.
 */
public class APSVASTNonLinearNode extends APSVASTXMLNode {

	public HashMap<String, ArrayList<String>> trackingURLsByType() {
		return trackingEvents();
	}

	public String imageResource() {
		return staticResourceOfType(false);
	}

	public String scriptResource() {
		return staticResourceOfType(true);
	}

	public String htmlResource() {
		return childValue("HTMLResource");
	}

	public String iframeResource() {
		return childValue("IFrameResource");
	}

	public String clickThrough() {
		return childValue("NonLinearClickThrough");
	}

	public ArrayList<String> clickTrackingURLs() {
		return urlsForChildrenNamed("NonLinearClickTracking");
	}

	/**
	 * A creativeType containing "javascript" in any case, such as "application/x-javascript",
	 * makes it a script; any other type, such as "image/png", or a missing one makes it an image.
	 * An empty StaticResource gives null for both.
	 */
	private String staticResourceOfType(boolean script) {
		APSVASTXMLNode resource = firstChildNamed("StaticResource");
		if (resource == null || resource.value.isEmpty()) {
			return null;
		}
		String type = resource.attributes.get("creativeType");
		boolean isScript = type != null && type.toLowerCase().contains("javascript");
		return isScript == script ? resource.value : null;
	}
}
