package com.minevel.vast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * NonLinearAds: the banners of a creative, by the kind of resource they show.
 */
public class APSVASTNonLinearAdsNode extends APSVASTXMLNode {

	/**
	 * Keys "html", "iframe", "script" and "image"; never null.
	 */
	public HashMap<String, ArrayList<APSVASTNonLinearNode>> nonLinearsByType() {
		// A key appears only when some banner has that kind of resource.
		HashMap<String, ArrayList<APSVASTNonLinearNode>> result = new HashMap<String, ArrayList<APSVASTNonLinearNode>>();
		for (Object o : childrenNamed("NonLinear")) {
			APSVASTNonLinearNode nonLinear = (APSVASTNonLinearNode) o;
			// Each banner goes under one key only, the first match in this order; a banner with
			// none of them is left out.
			String type = nonLinear.htmlResource() != null ? "html"
					: nonLinear.iframeResource() != null ? "iframe"
					: nonLinear.scriptResource() != null ? "script"
					: nonLinear.imageResource() != null ? "image" : null;
			if (type != null) {
				if (!result.containsKey(type)) {
					result.put(type, new ArrayList<APSVASTNonLinearNode>());
				}
				result.get(type).add(nonLinear);
			}
		}
		return result;
	}
}
