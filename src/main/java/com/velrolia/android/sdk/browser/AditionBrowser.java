package com.velrolia.android.sdk.browser;

/**
 * Opens the page an ad links to.
 */
public interface AditionBrowser {
	/**
	 * Opens url for the ad; AditionBrowserImpl shows it in AditionActivity.
	 */
	void openBrowserForAd(String url);
}
