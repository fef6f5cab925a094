package com.minevel.utilities;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Helpers for the player.
 */
public class VPUtilities {

	/**
	 * The trimmed URL of a unit, or null when it is empty or not a URL with a scheme.
	 */
	public static String sanitizeUnitUrl(String url) {
		// A relative path like "a/b" parses without a scheme and gives null, as does text URI
		// rejects.
		if (url == null) {
			return null;
		}
		String trimmed = url.trim();
		if (trimmed.isEmpty()) {
			return null;
		}
		try {
			return new URI(trimmed).getScheme() != null ? trimmed : null;
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
