package com.minevel.overlaycontrollers;

import android.view.View;

import com.minevel.media.events.APSMediaOverlay;

/**
 * Draws one overlay over the playing unit and follows its playback time.
 */
public class APSMediaPlayerOverlayController {
	protected final APSMediaOverlay overlay;
	protected final View view;

	public APSMediaPlayerOverlayController(APSMediaOverlay overlay, View view) {
		this.overlay = overlay;
		this.view = view;
	}

	public View getView() {
		return view;
	}

	/**
	 * Called as playback goes on, with the seconds played and the unit's duration in seconds.
	 */
	public void update(int position, int duration) {
	}
}
