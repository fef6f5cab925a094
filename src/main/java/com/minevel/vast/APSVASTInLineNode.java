package com.minevel.vast;

import java.util.ArrayList;

/**
 * An InLine ad: its creatives, impressions and error URLs, joined with those of the wrappers that
 * led to it.
 */
public class APSVASTInLineNode extends APSVASTXMLNode {
	public int sourceIndex;
	public String sourceUrl;
	public String adId;
	private final ArrayList<String> wrapperImpressions = new ArrayList<String>();
	private final ArrayList<String> wrapperErrors = new ArrayList<String>();

	/**
	 * Adds the wrapper's impression and error URLs to this ad's, and its linear tracking and click
	 * tracking to each of this ad's linears.
	 */
	public void aggregateWithWrapper(APSVASTWrapperNode wrapper) {
		// Each wrapper's linear tracking goes to every linear of this ad, not creative by
		// creative; calling twice with one wrapper adds its URLs twice.
		wrapperImpressions.addAll(wrapper.urlsForChildrenNamed("Impression"));
		wrapperErrors.addAll(wrapper.urlsForChildrenNamed("Error"));
		for (Object o : wrapper.grandchildrenNamed("Creatives", "Creative")) {
			APSVASTLinearNode wrapperLinear = ((APSVASTCreativeNode) o).getLinear();
			if (wrapperLinear == null) {
				continue;
			}
			for (Object c : creatives()) {
				APSVASTLinearNode linear = ((APSVASTCreativeNode) c).getLinear();
				if (linear != null) {
					linear.addTracking(wrapperLinear.trackingURLsByType(), wrapperLinear.clickTrackingURLs());
				}
			}
		}
	}

	public ArrayList<Object> creatives() {
		return grandchildrenNamed("Creatives", "Creative");
	}

	public ArrayList<String> impressionURLs() {
		ArrayList<String> urls = urlsForChildrenNamed("Impression");
		// urlsForChildrenNamed builds a new list, so appending leaves the node unchanged; own URLs
		// come before wrapper URLs.
		urls.addAll(wrapperImpressions);
		return urls;
	}

	public ArrayList<String> errorURLsWithCode(int code) {
		ArrayList<String> urls = urlsForChildrenNamed("Error");
		urls.addAll(wrapperErrors);
		ArrayList<String> result = new ArrayList<String>();
		for (String url : urls) {
			// Every "[ERRORCODE]" is replaced: code 303 turns "e=[ERRORCODE]" into "e=303".
			result.add(url.replace("[ERRORCODE]", String.valueOf(code)));
		}
		return result;
	}
}
