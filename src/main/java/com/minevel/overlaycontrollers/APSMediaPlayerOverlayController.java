package com.minevel.overlaycontrollers;

import android.view.View;

import com.minevel.media.APSMediaPlayer;
import com.minevel.media.events.APSMediaOverlay;

import java.util.ArrayList;

/**
 * Draws one overlay over the playing unit and follows its playback time.
 */
public class APSMediaPlayerOverlayController {
	protected final APSMediaOverlay overlay;
	protected final View view;
	private boolean removed;

	public APSMediaPlayerOverlayController(APSMediaOverlay overlay, View view) {
		this.overlay = overlay;
		this.view = view;
		// Hidden until a tick shows it.
		view.setVisibility(View.GONE);
	}

	public View getView() {
		return view;
	}

	public APSMediaOverlay getOverlay() {
		return overlay;
	}

	/**
	 * Shows the view from the overlay's start point to its end point until it is removed, pinging
	 * its impression the first time it shows, then updates it.
	 */
	public void tick(int position, int duration) {
		boolean shown = !removed && overlay.isShownAt(position, duration);
		// Pings on each change from hidden to visible; every drawing of an overlay gets a new
		// controller.
		if (shown && view.getVisibility() != View.VISIBLE) {
			APSMediaPlayer player = APSMediaPlayer.getInstance();
			player.trackforEvent(overlay.trackingURLs.get("impression"), "overlay impression", null);
			player.trackforEvent(overlay.trackingURLs.get("creativeView"), "overlay creativeView", null);
			player.trackforEvent((ArrayList<String>) overlay.parameters.get("viewTracking"), "overlay view", null);
		}
		view.setVisibility(shown ? View.VISIBLE : View.GONE);
		// Runs every tick, whether shown or hidden.
		update(position, duration);
	}

	/**
	 * Hides the overlay for good.
	 */
	public void remove() {
		// Final: tick never shows it again.
		removed = true;
		view.setVisibility(View.GONE);
	}

	/**
	 * Called as playback goes on, with the seconds played and the unit's duration in seconds.
	 */
	public void update(int position, int duration) {
	}
}
