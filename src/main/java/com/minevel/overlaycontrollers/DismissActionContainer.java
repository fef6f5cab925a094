package com.minevel.overlaycontrollers;

import com.minevel.media.APSMediaBuilder;

/**
 * Defines the behavior when dismissing a webview from an overlay
 */
public class DismissActionContainer {

	/**
	 * Shared by every caller, so the last value set wins across all webviews until
	 * unsetDismissAction restores the defaults.
	 */
	public static DismissActionContainer INSTANCE = new DismissActionContainer();
	private APSMediaBuilder.APSWebviewDismissedAction dismissAction = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss; // what to do with the overlay when the webview is dismissed
	private APSMediaPlayerOverlayController overlay;

	/**
	 * Specifies which overlay should be dismissed (optional) and what to do with the overlay when the webview is dismissed
	 * @param dismissAction Overlay action
	 * @param overlay Overlay to dismiss after the webview is dismissed (can be null)
	 */
	public void setDismissAction(APSMediaBuilder.APSWebviewDismissedAction dismissAction, APSMediaPlayerOverlayController overlay)
	{
		this.dismissAction = dismissAction;
		this.overlay = overlay;
	}

	/**
	 * Changes only the action; any overlay stored by an earlier call stays attached and will still
	 * be returned by getDismissOverlay.
	 */
	public void setDismissAction(APSMediaBuilder.APSWebviewDismissedAction dismissAction)
	{
		this.dismissAction = dismissAction;
	}


	/**
	 * Returns the currently configured overlay action that will be taken when the webview is dismissed
	 * @return The overlay action specified when the webview was built
	 */
	public APSMediaBuilder.APSWebviewDismissedAction getDismissAction() {
		return dismissAction;
	}


	/**
	 * The overlay dismiss occurs when the webview is dismissed.
	 * @return APSMediaPlayerOverlayController be dismissed
	 */
	public APSMediaPlayerOverlayController getDismissOverlay() {
		return overlay;
	}

	/**
	 * Resets the action to do nothing and forgets the overlay.
	 */
	public void unsetDismissAction() {
		// Restores the same state the fields start with, so after this call the container behaves
		// as if nothing had been set.
		this.dismissAction = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
		this.overlay = null;
	}
}
