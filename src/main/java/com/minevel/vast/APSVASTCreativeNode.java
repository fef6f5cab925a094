package com.minevel.vast;

/**
 * A Creative: a linear ad or a set of non-linear ads.
 */
public class APSVASTCreativeNode extends APSVASTXMLNode {

	public APSVASTLinearNode getLinear() {
		// Null when absent; the cast holds because nodeFor builds Linear elements as
		// APSVASTLinearNode.
		return (APSVASTLinearNode) firstChildNamed("Linear");
	}

	public APSVASTNonLinearAdsNode getNonlinearAds() {
		return (APSVASTNonLinearAdsNode) firstChildNamed("NonLinearAds");
	}
}
