/*
 * Methods the ad's page calls from JavaScript. Each packs its arguments into a Bundle and posts a
 * Message whose what is one of AditionView's MESSAGE constants, so the work runs on the handler's
 * thread rather than the thread the WebView uses for bridge calls. Property arguments arrive as
 * JSON strings and are parsed here into Parcelable property objects.
 */
package com.velrolia.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.velrolia.android.sdk.creativeProperties.ExpandProperties;
import com.velrolia.android.sdk.creativeProperties.OrientationProperties;
import com.velrolia.android.sdk.creativeProperties.ResizeProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "androidBridge" object of the ad's page (mraid.js calls it): each call becomes a Message to
 * AditionView's handler.
 */
public class JavaScriptBridge {
	private final Context context;
	private final Handler handler;

	public JavaScriptBridge(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@JavascriptInterface
	public void service(String serviceName, boolean enabled) {
		// The Bundle keys set in these methods must match the keys used where AditionView reads
		// the message.
		Bundle data = new Bundle();
		data.putString("SERVICE_NAME", serviceName);
		data.putBoolean("ENABLED", enabled);
		send(AditionView.MESSAGE_SERVICE, data);
	}

	@JavascriptInterface
	public void expand(String remoteUrl, String expandProperties, String orientationProperties) throws JSONException {
		Bundle data = new Bundle();
		// A null or empty URL leaves the remoteUrl key out, so the receiver can tell an expand
		// with a URL from one without.
		if (remoteUrl != null && !remoteUrl.isEmpty()) {
			data.putString("remoteUrl", remoteUrl);
		}
		// Property JSON that does not parse throws JSONException from the JSONObject constructor
		// before any message is sent.
		data.putParcelable("expandProperties", ExpandProperties.fromJSON(new JSONObject(expandProperties)));
		data.putParcelable("orientationProperties", OrientationProperties.fromJSON(new JSONObject(orientationProperties)));
		send(AditionView.MESSAGE_EXPAND, data);
	}

	@JavascriptInterface
	public void resize(String resizeProperties) throws JSONException {
		Bundle data = new Bundle();
		data.putParcelable("resizeProperties", ResizeProperties.fromJSON(new JSONObject(resizeProperties)));
		send(AditionView.MESSAGE_RESIZE, data);
	}

	@JavascriptInterface
	public void setOrientationProperties(String orientationProperties) throws JSONException {
		Bundle data = new Bundle();
		data.putParcelable("orientationProperties", OrientationProperties.fromJSON(new JSONObject(orientationProperties)));
		send(AditionView.MESSAGE_ORIENTATION, data);
	}

	@JavascriptInterface
	public void close() {
		// close, hide and show carry no data; only the what field tells them apart.
		send(AditionView.MESSAGE_CLOSE, new Bundle());
	}

	@JavascriptInterface
	public void hide() {
		send(AditionView.MESSAGE_HIDE, new Bundle());
	}

	@JavascriptInterface
	public void show() {
		send(AditionView.MESSAGE_SHOW, new Bundle());
	}

	@JavascriptInterface
	public void open(String url) {
		Bundle data = new Bundle();
		data.putString("url", url);
		send(AditionView.MESSAGE_OPEN, data);
	}

	@JavascriptInterface
	public void error(String message, String errorObject) {
		Bundle data = new Bundle();
		data.putString("message", message);
		data.putString("errorObject", errorObject);
		send(AditionView.MESSAGE_ERROR, data);
	}

	@JavascriptInterface
	public void fireEvent(String eventName, String eventPayload) {
		Bundle data = new Bundle();
		data.putString("eventName", eventName);
		data.putString("eventPayload", eventPayload);
		send(AditionView.MESSAGE_JS_EVENT, data);
	}

	private void send(int what, Bundle data) {
		// obtainMessage takes a pooled Message with this handler as its target; sendMessage queues
		// it, so the page's call returns before the handler acts.
		Message message = handler.obtainMessage(what);
		message.setData(data);
		handler.sendMessage(message);
	}
}
