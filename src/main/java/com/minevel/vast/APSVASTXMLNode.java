package com.minevel.vast;

import org.jdom2.Attribute;
import org.jdom2.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An element of a VAST document: its attributes, its trimmed text (CDATA included) and its
 * children, each built as the node class that fits its element name.
 */
public class APSVASTXMLNode {
	/**
	 * Hours of any length, minutes and seconds of one or two digits; the fraction is optional and
	 * dropped.
	 */
	private static final Pattern TIME_CODE = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d+)?");

	public String name;
	public HashMap<String, String> attributes = new HashMap<String, String>();
	public String value;
	protected ArrayList<APSVASTXMLNode> children = new ArrayList<APSVASTXMLNode>();

	public void initWithElement(Element element) {
		name = element.getName();
		for (Attribute attribute : element.getAttributes()) {
			attributes.put(attribute.getName(), attribute.getValue());
		}
		// Never null: an element without text gives "", which the getters below test with isEmpty.
		value = element.getTextTrim();
		for (Element child : element.getChildren()) {
			APSVASTXMLNode node = nodeFor(child.getName());
			node.initWithElement(child);
			children.add(node);
		}
	}

	protected void copyFrom(APSVASTXMLNode node) {
		name = node.name;
		// Shares, not copies, the attribute map and child list of node.
		attributes = node.attributes;
		value = node.value;
		children = node.children;
	}

	/**
	 * Unknown names become plain nodes; the typed getters cast children, so each new typed element
	 * needs its case here.
	 */
	private static APSVASTXMLNode nodeFor(String name) {
		switch (name) {
			case "Ad": return new APSVASTAdNode();
			case "InLine": return new APSVASTInLineNode();
			case "Wrapper": return new APSVASTWrapperNode();
			case "Creative": return new APSVASTCreativeNode();
			case "Linear": return new APSVASTLinearNode();
			case "NonLinearAds": return new APSVASTNonLinearAdsNode();
			case "NonLinear": return new APSVASTNonLinearNode();
			case "MediaFile": return new APSVASTMediaFileNode();
			case "Icon": return new APSVASTIconNode();
			default: return new APSVASTXMLNode();
		}
	}

	public APSVASTXMLNode firstChildNamed(String name) {
		for (APSVASTXMLNode child : children) {
			if (child.name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	public ArrayList<Object> childrenNamed(String name) {
		ArrayList<Object> result = new ArrayList<Object>();
		for (APSVASTXMLNode child : children) {
			if (child.name.equals(name)) {
				result.add(child);
			}
		}
		return result;
	}

	public ArrayList<String> childrenNames() {
		ArrayList<String> result = new ArrayList<String>();
		for (APSVASTXMLNode child : children) {
			result.add(child.name);
		}
		return result;
	}

	/**
	 * The attribute's "HH:MM:SS(.mmm)" time in whole seconds; -1 when it is missing or no time code.
	 */
	public int durationFromAttributeNamed(String attribute) {
		return secondsFrom(attributes.get(attribute));
	}

	/**
	 * This node's text as a time code in whole seconds; -1 when it is no time code.
	 */
	public int duration() {
		return secondsFrom(value);
	}

	/**
	 * An "HH:MM:SS(.mmm)" time in whole seconds; -1 when it is missing or no time code.
	 */
	public static int secondsFrom(String timeCode) {
		if (timeCode == null) {
			return -1;
		}
		Matcher matcher = TIME_CODE.matcher(timeCode.trim());
		if (!matcher.matches()) {
			return -1;
		}
		// "01:02:03.500" gives 3600 + 120 + 3 = 3723; minutes or seconds above 59 are added as
		// they are, so "0:90:00" gives 5400.
		return Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60 + Integer.parseInt(matcher.group(3));
	}

	/**
	 * The non-empty texts of the children with that name.
	 */
	public ArrayList<String> urlsForChildrenNamed(String name) {
		ArrayList<String> result = new ArrayList<String>();
		for (Object child : childrenNamed(name)) {
			String url = ((APSVASTXMLNode) child).value;
			// Skips children with empty text, so the list holds only non-empty strings.
			if (url != null && !url.isEmpty()) {
				result.add(url);
			}
		}
		return result;
	}

	/**
	 * The child's children of that name, or none when there is no such child.
	 */
	protected ArrayList<Object> grandchildrenNamed(String child, String name) {
		APSVASTXMLNode node = firstChildNamed(child);
		// A new empty list when the child is missing, so callers may iterate without a null check.
		return node != null ? node.childrenNamed(name) : new ArrayList<Object>();
	}

	protected String childValue(String child) {
		APSVASTXMLNode node = firstChildNamed(child);
		// Null both when the child is missing and when its text is empty.
		return node != null && !node.value.isEmpty() ? node.value : null;
	}

	/**
	 * The URLs of the Tracking children of the child TrackingEvents, by their event name.
	 */
	protected HashMap<String, ArrayList<String>> trackingEvents() {
		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		for (Object o : grandchildrenNamed("TrackingEvents", "Tracking")) {
			APSVASTXMLNode tracking = (APSVASTXMLNode) o;
			String event = tracking.attributes.get("event");
			// A Tracking without an event attribute or with empty text is skipped.
			if (event != null && !tracking.value.isEmpty()) {
				if (!result.containsKey(event)) {
					result.put(event, new ArrayList<String>());
				}
				result.get(event).add(tracking.value);
			}
		}
		return result;
	}
}
