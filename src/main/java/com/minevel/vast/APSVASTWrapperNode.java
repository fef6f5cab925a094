package com.minevel.vast;

/**
 * A Wrapper ad: the address of the next VAST document and the tracking to add to its ads.
 */
public class APSVASTWrapperNode extends APSVASTXMLNode {

	public String nextURL() {
		// Null when VASTAdTagURI is missing or empty.
		return childValue("VASTAdTagURI");
	}
}
