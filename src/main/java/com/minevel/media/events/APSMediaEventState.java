package com.minevel.media.events;

/**
 * Where an event stands; a new event has no state yet.
 */
public enum APSMediaEventState {
	/**
	 * Only preloaded events trigger; failed and unloaded ones are passed over.
	 */
	APSMediaEventStatePreloaded,
	APSMediaEventStateFailed,
	APSMediaEventStateUnloaded
}
