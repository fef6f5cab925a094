package com.minevel.media;

import android.os.AsyncTask;

import com.minevel.media.events.APSMediaOverlay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Shared settings and helpers for building playlists from configurations.
 */
public class APSMediaBuilder {

	/**
	 * What happens to an overlay when the page its tap opened is dismissed.
	 */
	public enum APSWebviewDismissedAction {
		APSDoNothingOnWebviewDismiss,
		APSHideOverlayOnWebviewDismiss,
		APSSkipUnitOnWebviewDismiss
	}

	/**
	 * What an ad break does when it gets more ads than it may play.
	 */
	public enum APSResolvMultipleAdsConflictsBy {
		APSResolvMultipleAdsConflictsByDropping,
		APSResolvMultipleAdsConflictsBySelectingFirst,
		APSResolvMultipleAdsConflictsBySelectingRandom
	}

	/**
	 * The controls' parameters of a configuration, without its "position" key.
	 */
	public static HashMap<String, Object> controlsParametersFromDictionary(HashMap<String, Object> dictionary) {
		// A copy, so the caller's map keeps "position"; the values themselves are shared, not
		// copied.
		HashMap<String, Object> parameters = new HashMap<String, Object>(dictionary);
		parameters.remove("position");
		return parameters;
	}

	/**
	 * "topLeft", "topRight", "bottom", "bottomLeft", "bottomRight" or "fullscreen"; anything else is
	 * unspecified.
	 */
	public static APSMediaOverlay.APSMediaOverlayPosition positionFromString(String position) {
		// Needed because a switch on a null String throws NullPointerException.
		if (position == null) {
			return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified;
		}
		// Matching is case-sensitive, so "TopLeft" gives unspecified.
		switch (position) {
			case "topLeft":
				return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTopLeft;
			case "topRight":
				return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTopRight;
			case "bottom":
				return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottom;
			case "bottomLeft":
				return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomLeft;
			case "bottomRight":
				return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomRight;
			case "fullscreen":
				return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionFullscreen;
			default:
				return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified;
		}
	}

	/**
	 * Downloads the URL as text; "" when it fails.
	 */
	public static class getDataAsync extends AsyncTask<URL, Void, String> {
		@Override
		protected String doInBackground(URL... urls) {
			try {
				// Only the first URL is fetched; with none, the exception is caught and ""
				// returned.
				HttpURLConnection connection = (HttpURLConnection) urls[0].openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(20000);
				try (InputStream in = connection.getInputStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					// read gives -1 at the end of the stream and never 0 with a non-empty buffer.
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
					// Decoded as UTF-8 whatever charset the response declares.
					return out.toString("UTF-8");
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				return "";
			}
		}
	}
}
