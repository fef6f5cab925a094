package com.minevel.vast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The VAST element of a document.
 */
public class APSVASTRootNode extends APSVASTXMLNode {

	/**
	 * Which stand-alone ads to take when the document has no pod (no ad with a sequence).
	 */
	public enum APSAdPodFallback {
		APSAdPodFallbackSelectAll,
		APSAdPodFallbackSelectFirst,
		APSAdPodFallbackDrop
	}

	public void initWithNode(APSVASTXMLNode node) {
		// A null node leaves this root with no children, so allAds is empty.
		if (node != null) {
			copyFrom(node);
		}
	}

	public ArrayList<Object> allAds() {
		return childrenNamed("Ad");
	}

	/**
	 * The ads with a sequence, in its order; without any, the stand-alone ads the fallback picks.
	 */
	public ArrayList<Object> getAdsWithFallback(APSAdPodFallback fallback) {
		ArrayList<Object> ads = allAds();
		ArrayList<Object> pod = new ArrayList<Object>();
		for (Object ad : ads) {
			if (sequenceOf(ad) != null) {
				pod.add(ad);
			}
		}
		if (!pod.isEmpty()) {
			// Collections.sort is stable, so ads with equal sequences keep their document order.
			Collections.sort(pod, new Comparator<Object>() {
				@Override
				public int compare(Object a, Object b) {
					return sequenceOf(a).compareTo(sequenceOf(b));
				}
			});
			return pod;
		}
		if (fallback == APSAdPodFallback.APSAdPodFallbackSelectAll) {
			// The unfiltered list, in document order.
			return ads;
		}
		if (fallback == APSAdPodFallback.APSAdPodFallbackSelectFirst && !ads.isEmpty()) {
			pod.add(ads.get(0));
		}
		return pod;
	}

	private static Integer sequenceOf(Object ad) {
		try {
			// A missing attribute or a non-number throws; either way the ad counts as stand-alone.
			return Integer.valueOf(((APSVASTXMLNode) ad).attributes.get("sequence").trim());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
