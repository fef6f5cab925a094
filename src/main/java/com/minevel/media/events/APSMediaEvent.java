package com.minevel.media.events;

import com.minevel.media.APSMediaPlayer;
import com.minevel.media.APSMediaTrackableObject;

/**
 * An item of the player's playlist. The player preloads it off the main thread, triggers it when
 * playback reaches it and unloads it when playback ends first.
 */
public class APSMediaEvent extends APSMediaTrackableObject {
	public int repeatAfter;
	protected int startPoint;
	/**
	 * Volatile: preload threads write it and the main thread reads it.
	 */
	private volatile APSMediaEventState state;

	public void onPreload() {
	}

	public void onUpdate() {
	}

	public void onTrigger() {
	}

	public void onUnload() {
	}

	public void updateState(APSMediaEventState state) {
		this.state = state;
		// The state is set first, so the posted check sees the new value.
		APSMediaPlayer.getInstance().eventStateChanged(this);
	}

	public APSMediaEventState getState() {
		return state;
	}

	/**
	 * Seconds into the content at which the event fires.
	 */
	public int startPoint() {
		return startPoint;
	}
}
