/*
 * Opens a URL in AditionActivity, passing it as the "url" extra.
 */
package com.velrolia.android.sdk.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrolia.android.sdk.AditionActivity;

/**
 * Opens an ad's link in the SDK's own browser, AditionActivity.
 */
public class AditionBrowserImpl implements AditionBrowser {
	private final Context context;

	public AditionBrowserImpl(Context context) {
		this.context = context;
	}

	@Override
	public void openBrowserForAd(String url) {
		Intent intent = new Intent(context, AditionActivity.class);
		intent.putExtra("url", url);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
		// an Activity, such as the application context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
