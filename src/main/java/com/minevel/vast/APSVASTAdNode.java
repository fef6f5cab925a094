package com.minevel.vast;

/**
 * An Ad element: an inline ad or a wrapper that points to another VAST document.
 */
public class APSVASTAdNode extends APSVASTXMLNode {

	public APSVASTInLineNode getInline() {
		// Null when absent; the cast holds because nodeFor builds InLine elements as
		// APSVASTInLineNode.
		return (APSVASTInLineNode) firstChildNamed("InLine");
	}

	public APSVASTWrapperNode getWrapper() {
		return (APSVASTWrapperNode) firstChildNamed("Wrapper");
	}
}
