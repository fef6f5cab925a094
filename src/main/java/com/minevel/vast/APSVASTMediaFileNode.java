package com.minevel.vast;

/**
 * A MediaFile: the address and MIME type of one encoding of the ad.
 */
public class APSVASTMediaFileNode extends APSVASTXMLNode {

	public String type() {
		// Null when the MediaFile has no type attribute.
		return attributes.get("type");
	}

	public String url() {
		// The element's trimmed text.
		return value;
	}
}
