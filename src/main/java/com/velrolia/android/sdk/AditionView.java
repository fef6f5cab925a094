/*
 * Hosts one ad creative in a WebView inside a RelativeLayout and runs its whole life. init()
 * checks the manifest, builds the WebView with a JavaScript bridge and sensor listeners. execute()
 * then starts a local HTTP server, confirms through a hidden WebView that localhost answers, and
 * runs AdRequestTask, which fetches the ad, fills an HTML template and caches it for the WebView
 * to load. Commands from the creative arrive as Messages on the handler and move the view between
 * loading, default, expanded, resized and hidden states, reparenting it into a full-screen overlay
 * on the activity's decor view when needed. State, positions, sizes and device events flow back
 * into the page as injected calls on window.AdSDK.core, and SDK and JavaScript events reach host
 * observers through two Observable instances.
 */
package com.velrolia.android.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrolia.android.sdk.browser.AditionBrowser;
import com.velrolia.android.sdk.browser.AditionBrowserImpl;
import com.velrolia.android.sdk.cache.CacheManager;
import com.velrolia.android.sdk.creativeProperties.ExpandProperties;
import com.velrolia.android.sdk.creativeProperties.OrientationProperties;
import com.velrolia.android.sdk.creativeProperties.ResizeProperties;
import com.velrolia.android.sdk.dao.AdDAO;
import com.velrolia.android.sdk.dao.FileDAO;
import com.velrolia.android.sdk.server.LocalHTTPD;
import com.velrolia.android.sdk.util.FeatureHelper;
import com.velrolia.android.sdk.util.FileUtil;
import com.velrolia.android.sdk.util.Log;
import com.velrolia.android.sdk.util.PermissionHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * An AditionView represents exact one Ad placed on your app, or HTML webpage. Use and place (including initialization) only one AditionView for every Ad Request. After execute() has finished, you may place the ad in another place in your app, but DO NOT reuse the AditionView.
 * <p/>
 * Make sure to add the Android internet permission <uses-permission android:name="android.permission.INTERNET" /> to you manifest file or the AditionView will not work.
 * <p/>
 * <b>Parameters</b>
 * <dl>
 * <dt>contentUnitID</dt><dd>The contentUnitID for your ad request (provided by the ad network)</dd>
 * <dt>networkID</dt><dd>The networkID which should serve the ad (provided by the ad network)</dd>
 * <dt>maxWidth</dt><dd>Not used; the maximum size follows the visible display frame.</dd>
 * <dt>maxHeight</dt><dd>Not used; the maximum size follows the visible display frame.</dd>
 * <dt>isInline</dt><dd>Set if a banner shall be placed inline in your view; otherwise it is placed as interstitial (overlay pop-up)</dd>
 * </dl>
 * <p/>
 * <b>XML Attributes</b>
 * <dl>
 * <dt>content_unit_id</dt><dd>Same as contentUnitID in the java constructor</dd>
 * <dt>network_id</dt><dd>Same as networkID in the java constructor</dd>
 * </dl>
 * <p/>
 * You may put an AditionView in a portrait and landscape view. On rotation, the ad view updates its layout to the new orientation.
 * <p/>
 * <p/>
 * If you want to listen for normal connectivity errors, use the standard ConnectivityManager:
 * <p/>
 * <pre>
 * {@code
 * ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 * NetworkInfo info = cm.getActiveNetworkInfo();
 * Log.d("Connectivity", (info == null || !info.isAvailable() ? "offline" : "online"));
 * }
 * </pre>
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AditionView extends RelativeLayout {
	/**
	 * The loading state of the ad
	 */
	public final static int STATE_LOADING = 0;

	/**
	 * The default state of the ad
	 */
	public final static int STATE_DEFAULT = 1;

	/**
	 * The expanded state of the ad
	 */
	public final static int STATE_EXPANDED = 2;

	/**
	 * The resized state of the ad
	 */
	public final static int STATE_RESIZED = 3;

	/**
	 * The hidden state of the ad
	 */
	public final static int STATE_HIDDEN = 4;

	/**
	 * Message codes handled by the bridge handler
	 */
	public final static int MESSAGE_SERVICE = 1000;
	/**
	 * Expand messages carry expandProperties and orientationProperties parcelables and may carry a
	 * remoteUrl string; resize and orientation messages carry their own properties parcelable in
	 * the message bundle.
	 */
	public final static int MESSAGE_EXPAND = 1001;
	public final static int MESSAGE_RESIZE = 1002;
	public final static int MESSAGE_CLOSE = 1003;
	public final static int MESSAGE_HIDE = 1004;
	public final static int MESSAGE_SHOW = 1005;
	public final static int MESSAGE_OPEN = 1006;
	public final static int MESSAGE_MAKE_CALL = 1007;
	public final static int MESSAGE_SEND_SMS = 1008;
	public final static int MESSAGE_SEND_MAIL = 1009;
	public final static int MESSAGE_OPEN_MAP = 1010;
	public final static int MESSAGE_PLAY_AUDIO = 1011;
	public final static int MESSAGE_PLAY_VIDEO = 1012;
	public final static int MESSAGE_CREATE_EVENT = 1013;
	public final static int MESSAGE_REQUEST = 1014;
	public final static int MESSAGE_ADD_ASSET = 1015;
	public final static int MESSAGE_REMOVE_ASSET = 1016;
	public final static int MESSAGE_CONSOLE_LOG = 1017;
	public final static int MESSAGE_ERROR = 1018;
	public final static int MESSAGE_JS_EVENT = 1019;
	public final static int MESSAGE_OS_EVENT = 1020;
	public final static int MESSAGE_ORIENTATION = 1021;

	/**
	 * Event names passed to SDK observers: banner_received and then dom_loaded on success,
	 * no_banner or request_error when no ad can be shown.
	 */
	public static final String LOADING_STATE_BANNER_RECEIVED = "banner_received";
	public static final String LOADING_STATE_NO_BANNER = "no_banner";
	public static final String LOADING_STATE_REQUEST_ERROR = "request_error";
	public static final String LOADING_STATE_DOM_LOADED = "dom_loaded";

	/**
	 * Also sent to the page as placementType and compared with the placement type of the received
	 * ad.
	 */
	public static final String PLACEMENT_TYPE_INTERSTITIAL = "interstitial";
	public static final String PLACEMENT_TYPE_INLINE = "inline";

	/**
	 * Used as View-ID
	 */
	protected static final int PLACEHOLDER_ID = 100;

	/**
	 * Used as View-ID
	 */
	protected static final int BACKGROUND_ID = 101;

	/**
	 * XML namespace under which every custom attribute of this view is looked up.
	 */
	private static final String namespace = "http://schemas.android.com/apk/lib/com.velrolia.android.sdk";

	/**
	 * Pattern for parsing dp values in xml
	 */
	private static Pattern dpRegexPattern;

	/**
	 * Creative size as reported in the ad response, copied from AdDAO in setAdParameters once a
	 * banner is served and returned by getAdHeight and getAdWidth.
	 */
	private int adHeight;

	/**
	 * Raw ad response taken from AdDAO.json; only stored and reported by toJSON.
	 */
	private JSONObject adJson;

	private int adWidth;

	/**
	 * Layout params the view had before expand or resize moved it into the overlay; closeExpand
	 * and closeResized put them back and clear the field to null.
	 */
	private ViewGroup.LayoutParams backupLayoutParams;

	/**
	 * Created lazily by the open command unless setBrowser supplied one first.
	 */
	private AditionBrowser browser;

	private String contentUnitID;

	/**
	 * When non-empty, execute() skips the content unit and network id checks and AdRequestTask
	 * asks this URL directly instead of the cache manager.
	 */
	private String customAdserverURL = "";

	/**
	 * Orientation last handled; onConfigurationChanged compares against it, so a configuration
	 * change without a rotation does no relayout.
	 */
	private int currentOrientation;

	private int defaultHeight;

	private int defaultWidth;

	/**
	 * Default position in dp relative to the visible display frame, set by
	 * setAndInjectDefaultPosition; resize() uses defaultX and defaultY as the origin for its
	 * offsets.
	 */
	private int defaultX;

	private int defaultY;

	/**
	 * Display density from DisplayMetrics, set in init(); every dp and pixel conversion here
	 * multiplies or divides by it.
	 */
	private float density;

	/**
	 * Full screen size in dp from getScreenSize, sent as screenSize and used for the overlay
	 * padding.
	 */
	private int displayHeight;

	private int displayWidth;

	private ExpandProperties expandProperties;

	/**
	 * Pixel layout for the expanded state, maxWidth by maxHeight times density; non-null only
	 * while expanded and rescaled by handleLayoutChanges after a rotation.
	 */
	private RelativeLayout.LayoutParams expandedLayout;

	/**
	 * Second WebView used when expand gets a valid URL; while it exists, injectJavascript(String)
	 * and position events go to it instead of webView.
	 */
	private WebView expandedRemoteUrlWebView;

	/**
	 * True once onAttachedToWindow has captured the initial layout size, so reattachments after
	 * transitions do not overwrite it.
	 */
	private boolean gotLayoutParams;

	/**
	 * Throw-away WebView that loads the check page from the local server and is destroyed once
	 * loaded.
	 */
	private WebView hiddenWebView;

	private String hostAppName;

	/**
	 * Port of the LocalHTTPD, read from shared preferences in init() and possibly advanced by the
	 * free-port search in execute().
	 */
	private int httpdPort;

	/**
	 * Child index of this view in its original parent, saved by getParentAndSaveIndex so a close
	 * can reinsert the view where the placeholder stood.
	 */
	protected int indexInParent;

	/**
	 * Layout height and width as declared at first attach, restored by resetLayout when an
	 * expansion closes.
	 */
	private int initLayoutHeight;

	private int initLayoutWidth;

	private JavaScriptBridge javaScriptBridge;

	private String keyword;

	/**
	 * Maximum ad size in dp, taken from the visible display frame by sanitizeMaxDimensions;
	 * constructor arguments of the same name do not affect it.
	 */
	private int maxHeight;

	private int maxWidth;

	private OrientationProperties orientationProperties;

	private SharedPreferences prefs;

	private int prevOrientation;

	private ResizeProperties resizeProperties;

	/**
	 * While true, expand, resize, open and orientation commands are dropped; the touch listener
	 * that initWebView installs resets it on the first touch.
	 */
	private boolean requiresUserInteraction = false;

	private LocalHTTPD server;

	/**
	 * One of the STATE_ constants; STATE_LOADING from init() until a page finishes loading in
	 * webView.
	 */
	private int state;

	private String userAgent;

	private WebView webView;

	private String humanLanguage;

	private String networkID;

	private String placementType = PLACEMENT_TYPE_INLINE;

	/**
	 * Left true when init(), execute(), setViewable() or showInterstitial() fail partway; most
	 * public methods then throw and computeVisibilityPercentage stops reporting.
	 */
	private boolean faulty = false;

	/**
	 * Set by the check page's onPageFinished; AdRequestTask polls it before requesting the ad.
	 */
	private boolean reachabilityTested = false;

	/**
	 * True only if the check page came back titled OK; without it no ad is requested or shown.
	 */
	private boolean localhostReachable = false;

	/**
	 * Lazily built full-screen container added to the decor view that holds the ad while expanded,
	 * resized or shown as interstitial.
	 */
	private RelativeLayout backgroundOverlay = null;
	private View placeHolder = null;
	/**
	 * Decor view of the hosting activity, cached by getRootView.
	 */
	private ViewGroup rootView = null;
	/**
	 * Original parent, cached together with indexInParent on first use.
	 */
	private ViewGroup parent = null;
	/**
	 * 50 dp tap target that calls closeAd, created on first use by handleCloseRegion.
	 */
	private ImageView closeRegion = null;

	private boolean isDefaultPositionSet = false;
	private boolean orientationLocked = false;
	private AdRequestTask currentRequestTask = null;
	private AccelListener accelListener = null;
	private LocListener locListener = null;
	private NetworkListener networkListener = null;
	private ConnectivityManager connectivityManager = null;

	/**
	 * Set before this view is reparented so onDetachedFromWindow does not pause the WebView and
	 * stop the listeners; onAttachedToWindow clears it when the view is attached again.
	 */
	private boolean isTransitioning = false;

	/**
	 * Set when any page finishes in a WebView using webViewClient and cleared when one starts;
	 * onSizeChanged only injects positions while it is true.
	 */
	boolean pageFinishedLoading = false;
	/**
	 * Guards the one-time injection of default and current position in passFeatureInfoToWebLayer;
	 * onSizeChanged also sets it.
	 */
	boolean hasInjectedPositions = false;
	/**
	 * Last visibility percentage sent to the page; setViewable only injects a visibility event
	 * when the new value differs.
	 */
	int visibilityPercentage = 0;

	/**
	 * Shared by webView and expandedRemoteUrlWebView; onPageFinished tells the two apart by
	 * comparing the view argument.
	 */
	private final WebViewClient webViewClient = new WebViewClient() {

		@Override
        public void onPageFinished(WebView view, String url) {
			pageFinishedLoading = true;
			// A page titled NOBANNER ends here with no state change and no signalReady, so the ad
			// stays in the loading state.
			if ("NOBANNER".equals(view.getTitle())) return;
			// Feature, placement, network and size info is pushed only while no remote expanded
			// view exists; with one, the branch below injects positions into it instead.
			if (expandedRemoteUrlWebView == null) passFeatureInfoToWebLayer();
			if (view == webView) {
				state = STATE_DEFAULT;
			} else if (view == expandedRemoteUrlWebView) {
				state = STATE_EXPANDED;
				int width = (int) (expandedRemoteUrlWebView.getWidth() / density);
				int height = (int) (expandedRemoteUrlWebView.getHeight() / density);
				int[] location = getLocationOnScreenDP();
				int x = (int) (location[0] / density);
				int y = (int) (location[1] / density);
				injectCurrentPosition(expandedRemoteUrlWebView, width, height, x, y);
				injectDefaultPosition(expandedRemoteUrlWebView, width, height, x, y);
			} else {
				// Pages finishing in any other WebView return without signalling ready.
				return;
			}
			// Fires dom_loaded to SDK observers and calls mraid.signalReady in webView, also when
			// it was the remote expanded view that finished.
			signalReady();
        }

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favIcon) {
			pageFinishedLoading = false;
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			String notIntercepted = String.format("http://127.0.0.1:%s/mraid.js", httpdPort);

			if (!request.getMethod().equals("GET") && (url.endsWith("/mraid.js") && !url.equals(notIntercepted))) {
				return shouldInterceptRequest(view, url);
			} else {
				return super.shouldInterceptRequest(view, request);
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (url.endsWith("/mraid.js")) {
				Log.d(String.format("[adview] mraid.js request intercepted: \"%s\". delivering locally", url));

				String data = FileUtil.getBase64Asset("mraid.js");

				InputStream content = new ByteArrayInputStream(data.getBytes());
				return new WebResourceResponse("application/x-javascript", "UTF-8", content);
			} else {
				return super.shouldInterceptRequest(view, url);
			}
		}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(Constants.LOG_TAG, "shouldLoadUrl:" + url);
			if (!url.startsWith("ormma://")) javaScriptBridge.open(url);
            return true;
        }
    };

	/**
	 * Forwards page console output to the SDK log under the console tag; returning true marks the
	 * message as handled.
	 */
	private final WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		@Deprecated
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			Log.d(Constants.LOG_TAG_CONSOLE, message + ": Line " + Integer.toString(lineNumber) + " in " + sourceID);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.FROYO)
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d(Constants.LOG_TAG_CONSOLE, consoleMessage.message() + ": Line " + consoleMessage.lineNumber() + " in " + consoleMessage.sourceId());
			return true;
		}
	};

	/**
	 * Observable for creative events forwarded by the bridge as MESSAGE_JS_EVENT.
	 */
	private JSEventProxy jsEventProxy = new JSEventProxy();
	/**
	 * Observable for SDK events such as the loading states and show, expand, resize and close.
	 */
	private SDKEventDispatcher sdkEventDispatcher = new SDKEventDispatcher();

	/**
	 * Handler called before ad actions; by default it only logs the event
	 */
	private BeforeEventHandler beforeEventHandler = new BeforeEventHandler() {
		@Override
		public void call(String event) {
			Log.d(String.format("[adview] default BeforeEventHandler: %s", event));
		}
	};

	/**
	 * Receives the Messages that JavaScriptBridge posts and runs them on the thread that built
	 * this view; most commands end with injectCompleteHostCommand so the page knows the host has
	 * finished, while the early breaks for requiresUserInteraction leave without it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any exception from a command is logged and swallowed, so later messages are still
			// handled.
			try {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case AditionView.MESSAGE_SERVICE:
						Log.d(String.format("[adview] %s %s event listener", bundle.getBoolean("ENABLED") ? "Registered" : "Unregistered", bundle.getString("SERVICE_NAME")));
						// Starts or stops the sensor, location or network listener the page
						// subscribed to; see switchService for the names.
						switchService(bundle.getString("SERVICE_NAME"), bundle.getBoolean("ENABLED"));
						injectCompleteHostCommand();
						break;
					case AditionView.MESSAGE_EXPAND:
						if (requiresUserInteraction) {
							Log.d("[adView] ignoring mraid.expand() since requiresUserInteraction is true");
							break;
						}

						String remoteUrl = bundle.containsKey("remoteUrl") ? bundle.getString("remoteUrl") : null;

						// The size the page asked for is overwritten: an expansion always fills
						// maxWidth by maxHeight dp.
						ExpandProperties expandProperties = bundle.getParcelable("expandProperties");
						expandProperties.setWidth(maxWidth);
						expandProperties.setHeight(maxHeight);
						AditionView.this.expandProperties = expandProperties;
						AditionView.this.orientationProperties = bundle.getParcelable("orientationProperties");
						// Orientation properties sent with the expand are applied before the view
						// is moved.
						handleOrientationProperties(orientationProperties);
						expand(remoteUrl);
						injectCompleteHostCommand();
						break;
					case AditionView.MESSAGE_RESIZE:
						if (requiresUserInteraction) {
							Log.d("[adView] ignoring mraid.resize() since requiresUserInteraction is true");
							break;
						}
						AditionView.this.resizeProperties = bundle.getParcelable("resizeProperties");
						resize();
						injectCompleteHostCommand();
						break;
					case AditionView.MESSAGE_CLOSE:
						// An interstitial always hides on close, whatever its state; inline ads
						// close according to state, and a close in the default state hides the ad.
						if (placementType.equals(PLACEMENT_TYPE_INTERSTITIAL)) {
							closeInterstitial();
						} else if (state == STATE_DEFAULT) {
							hideAd();
						} else if (state == STATE_EXPANDED) {
							closeExpand();
						} else if (state == STATE_RESIZED) {
							closeResized();
						} else if (state == STATE_HIDDEN) {
							injectErrorEvent("Already hidden, command ignored", "hide");
						} else if (state == STATE_LOADING) {
							injectErrorEvent("In loading state, command ignored", "hide");
						}
						injectCompleteHostCommand();
						break;
					case AditionView.MESSAGE_HIDE:
						// Hide on an interstitial goes through closeInterstitial; an inline ad
						// hides from any state except hidden.
						if (state == STATE_HIDDEN) {
							injectErrorEvent("Cannot hide if the ad is already hidden.", "hide");
						} else if (placementType.equals(PLACEMENT_TYPE_INTERSTITIAL)) {
							closeInterstitial();
						} else {
							hideAd();
						}
						injectCompleteHostCommand();
						break;
					case AditionView.MESSAGE_SHOW:
						// Only a hidden ad can be shown; this restores visibility and the default
						// state without moving the view.
						if (state == STATE_HIDDEN) {
							setVisibility(View.VISIBLE);
							state = STATE_DEFAULT;
							injectCurrentState();
						} else {
							injectErrorEvent("Cannot show if the ad is not hidden.", "show");
						}
						injectCompleteHostCommand();
						break;
					case AditionView.MESSAGE_OPEN:
						if (requiresUserInteraction) {
							Log.d("[adView] ignoring mraid.open() since requiresUserInteraction is true");
							break;
						}

						// URLs prefixed nodisplay- are loaded without the prefix in an off-screen
						// WebView that is never attached; each navigation it makes is resolved to
						// an activity, loaded in place if that app is labelled Internet, and
						// otherwise started as an intent.
						if (bundle.getString("url").startsWith("nodisplay-")) {
							WebView wv = new WebView(getContext());
							wv.getSettings().setJavaScriptEnabled(true);
							wv.setWebViewClient(new WebViewClient() {
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									try {
										Log.d(Constants.LOG_TAG, "shouldLoadUrl:" + url);

										Context context = getContext();

										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
										PackageManager packageManager = context.getPackageManager();
										ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
										if (resolveInfo != null) {
											ActivityInfo activityInfo = resolveInfo.activityInfo;
											String applicationLabel = packageManager.getApplicationLabel(activityInfo.applicationInfo).toString();
											if (applicationLabel.equals("Internet")) {
												view.loadUrl(url);
												return false;
											}

											context.startActivity(intent);
										} else {
											Log.e(Constants.LOG_TAG, "no application found for URI: " + url);
										}
									} catch (Exception e) {
										Log.e(e);
									}
									// Returning true keeps the hidden WebView from loading the URL
									// itself after an intent was started or no app was found.
									return true;
								}
							});
							wv.setWebChromeClient(new WebChromeClient());
							wv.loadUrl(bundle.getString("url").replaceFirst("nodisplay-", ""));
							break;
						}

						// Other URLs go to the browser from setBrowser, or to a default one
						// created on first use.
						if (browser == null) {
							browser = new AditionBrowserImpl(getContext());
						}

						browser.openBrowserForAd(bundle.getString("url"));
						injectCompleteHostCommand();
						break;
					case AditionView.MESSAGE_ERROR:
						// Errors reported by the bridge are passed back to the page as error
						// events, with no completion call.
						injectErrorEvent(bundle.getString("message"), bundle.getString("errorObject"));
						break;
					case AditionView.MESSAGE_ORIENTATION:
						if (requiresUserInteraction) {
							Log.d("[adView] ignoring mraid.setOrientationProperties() since requiresUserInteraction is true");
							break;
						}
						AditionView.this.orientationProperties = bundle.getParcelable("orientationProperties");
						handleOrientationProperties(orientationProperties);
						injectCompleteHostCommand();
						break;
					case AditionView.MESSAGE_JS_EVENT:
						// The bundle reaches observers added with addJSObserver as it came from
						// the bridge.
						jsEventProxy.passthroughData(bundle);
						break;

				}
			} catch (Exception e) {
				Log.e(e);
			}
			super.handleMessage(msg);
		}
	};

	private boolean lastViewableState = false;

	/**
	 * Targeting entries keyed by lower-cased key, with values of the form key:value; AdRequestTask
	 * joins the values with commas.
	 */
	private Map<String, String> profileTargetingMap = new HashMap<String, String>();
	private String trackingGroupName;

	/**

	 * Use this method if you include AditionView into a layout XML file.
	 *
	 * @param context Application context
	 * @param attrs   XML attributes
	 * @throws MissingRequirementException
	 */
	public AditionView(final Context context, final AttributeSet attrs) throws MissingRequirementException {
		super(context, attrs);
		// nothing to set up inside the layout editor
		if (isInEditMode()) return;

		// Registers context and view with the shared Log class; any failure there is ignored.
		try{Log.context=context;Log.aditionView=this;}catch(Exception ex){}

		// Matches values such as 48dp; group 1 holds the number.
		dpRegexPattern = Pattern.compile("^(\\d+)dp$");
		// Both ids are mandatory: a missing one makes getAttributeStringValue throw a
		// RuntimeException before init() runs.
		this.contentUnitID = this.getAttributeStringValue("content_unit_id", attrs, true, null);
		this.networkID = this.getAttributeStringValue("network_id", attrs, true, null);
		sanitizeMaxDimensions();
		this.keyword = this.getAttributeStringValue("keyword", attrs, false, "");
		this.trackingGroupName = this.getAttributeStringValue("tracking_group_name", attrs, false, "");
		this.humanLanguage = this.getAttributeStringValue("human_language", attrs, false, "");
		this.placementType = PLACEMENT_TYPE_INLINE;
		// Unlike the Java constructors, inflation from XML also runs execute(), so the ad request
		// starts as soon as the layout is built; only MissingRequirementException escapes, other
		// failures are logged.
		try {
			init();
			execute();
		} catch (MissingRequirementException mre) {
			throw mre;
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Use this constructor if you create an AditionView yourself inside the java code.
	 *
	 * @param context          Application context
	 * @param contentUnitID    Provided by the ad network
	 * @param networkID        Provided by the ad network
	 * @param maxWidth         Not used; the maximum size follows the visible display frame.
	 * @param maxHeight        Not used; the maximum size follows the visible display frame.
	 * @param isInline         Set if a banner shall be placed inline in your view; otherwise it is placed as interstitial (overlay pop-up)
	 * @throws MissingRequirementException
	 */
	public AditionView(final Context context, final String contentUnitID, final String networkID, int maxWidth, int maxHeight, boolean isInline) throws MissingRequirementException {
		super(context);
		try{Log.context=context;Log.aditionView=this;}catch(Exception ex){}

		this.contentUnitID = contentUnitID;
		this.networkID = networkID;
		updateScreenSize(getContext());
		sanitizeMaxDimensions();
		// isInline picks the placement type, which decides whether expand and resize or
		// showInterstitial are accepted and how close behaves.
		if (isInline) {
			this.placementType = PLACEMENT_TYPE_INLINE;
		} else {
			this.placementType = PLACEMENT_TYPE_INTERSTITIAL;
		}
		try {
			// Only init() runs here; the caller must call execute() to request the ad, and for
			// interstitials showInterstitial() to display it.
			init();
		} catch (IllegalArgumentException e) {
			throw new MissingRequirementException("Missing required Permission: " + e.getMessage());
		} catch (Exception e) {
			Log.e(e);
		}
	}

    public AditionView(final Context context, final String contentUnitID, final String networkID, boolean isInline) throws MissingRequirementException {
        // Zero for maxWidth and maxHeight has no effect, since both come from the visible display
        // frame.
        this(context, contentUnitID, networkID, 0, 0, isInline);
    }

	public AditionView(final Context context, final String customAdserverURL, boolean isInline) throws MissingRequirementException {
		// Empty ids pass because execute() skips validateParameters when a custom ad server URL is
		// set; the URL is assigned after init() but before the caller can run execute().
		this(context, "", "", 0, 0, isInline);
		this.customAdserverURL = customAdserverURL;
	}

	/**
	 * Calls the registered BeforeEventHandler, if any, with the given event.
	 *
	 * @param event The event about to happen
	 */
	private void callBeforeEventHandler(String event) {
		// Runs before close, expand, resize and show; a null handler is skipped and an exception
		// from it is logged, so the action still goes ahead.
		try {
			if (beforeEventHandler != null) beforeEventHandler.call(event);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Loads a check page from the local httpd in a hidden web view to find out whether localhost is reachable.
	 */
	private void checkLocalhostReachability() {
		// Built on the application context and never attached; only its load result matters.
		hiddenWebView = new WebView(getContext().getApplicationContext());
		hiddenWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String msg;
				try {
					// The check counts as passed only when the loaded page's title is exactly OK.
					if (view.getTitle().equals("OK")) {
						msg = "Localhost is reachable!";
						localhostReachable = true;
					} else {
						msg = "Localhost is not reachable!";
					}

					Log.d("[adview] " + msg);
				} catch (Exception e) {
					Log.e(e);
				}

				// Marked tested whether or not the check passed, so AdRequestTask stops waiting
				// and reads localhostReachable.
				reachabilityTested = true;
				hiddenWebView.destroy();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
			                            String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d("Received Error: " + Integer.toString(errorCode) + " " + description + " " + failingUrl);
				hiddenWebView.destroy();
			}
		});
		hiddenWebView.setWebChromeClient(new WebChromeClient());
		// Loads proxyCheck.html from the local server on httpdPort.
		hiddenWebView.loadUrl(String.format("http://127.0.0.1:%s/proxyCheck.html", httpdPort));
	}

	/**
	 * Same as addSDKObserver.
	 */
	public void addConnectionObserver(Observer o) throws InternalStateException {
		addSDKObserver(o);
	}

	/**
	 * Adds a listener to all new JavaScript events which will be send in the MRAID format. Listeners will not be
	 * called for events from the internal JavaScript layer. To register as a listener on the
	 * AditionView, for example the following code can be used: aditionView.addJSObserver(new Observer() {
	 *
	 * <pre>
	 * {@code
	 *
	 * public void update(Observable observable, Object data) {
	 * 	Bundle bundle = (Bundle) data;
	 * 	String eventName = bundle.getString("eventName");
	 * 	String eventPayload = bundle.getString("eventPayload");
	 *
	 * 	Log.d("[AdView JS Event]", eventName + ": " + eventPayload);
	 * }
	 * });
	 * }
	 * </pre>
	 *
	 * @param observer The observer which will be called on new JavaScript events.
	 * @throws InternalStateException if the internal state of the AditionView is not ok, for example because it could not find adequate connections to load an ad.
	 */
	public void addJSObserver(Observer observer) throws InternalStateException {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		jsEventProxy.addObserver(observer);
	}

	/**
	 * Adds a parameter to the ad request to personalize the received banner.
	 *
	 * @param key   This key must match /^[a-zA-Z][a-zA-Z0-9_-]{0,60}$/
	 * @param value This value must match /^[a-zA-Z0-9_.,-]{1,255}$/
	 * @throws IllegalArgumentException If maxKeyValuePairs has been reached or if key/value does not match regex
	 */
	public void addProfileTargetingKey(String key, String value) throws InternalStateException, IllegalArgumentException {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		final String KEY_REGEX = "^[a-zA-Z][a-zA-Z0-9_-]{0,60}$";
		final String VALUE_REGEX = "^[a-zA-Z0-9_.,-]{1,255}$";
		final int MAX_VALUE_COUNT = 40;

		// Key: a letter followed by up to 60 letters, digits, underscores or hyphens, so at most
		// 61 characters; value: 1 to 255 of letters, digits and _ . , -.
		if(!key.matches(KEY_REGEX))
			throw new IllegalArgumentException("Parameter key does not match regex /" + KEY_REGEX + "/");
		if(!value.matches(VALUE_REGEX)) {
			throw new IllegalArgumentException("Parameter value does not match regex /" + VALUE_REGEX + "/");
		}else if(profileTargetingMap.size() >= MAX_VALUE_COUNT) {
			throw new IllegalArgumentException(String.format("Maximum of %d key-value pairs in one request reached", MAX_VALUE_COUNT));
		}
		else {
			// The key is stored lower-cased but the value keeps the original case: key Age with
			// value 30 is stored as age -> Age:30, and a later AGE replaces it.
			profileTargetingMap.put(key.toLowerCase(), key + ":" + value);
		}
	}

	/**
	 * Adds a listener to all new SDK events which will occur for an ad. This Observers will not be called for JS events. The notified object is a Bundle with the event name and payload.
	 * aditionView.addSDKObserver(new Observer() {
	 *
	 * <pre>
	 * {@code
	 *
	 * public void update(Observable observable, Object data) {
	 * 	Bundle bundle = (Bundle) data;
	 * 	String eventName = bundle.getString("eventName");
	 * 	String eventPayload = bundle.getString("eventPayload");
	 *
	 * 	Log.d("[AdView SDK Event]", eventName + ": " + eventPayload);
	 * }
	 * });
	 * }
	 * </pre>
	 *
	 * @param observer The observer which will be called on new SDK events.
	 * @throws InternalStateException if the internal state of the AditionView is not ok, for example because it could not find adequate connections to load an ad.
	 */
	public void addSDKObserver(Observer observer) throws InternalStateException {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		sdkEventDispatcher.addObserver(observer);
	}

	/**
	 * Closes the last opened State EXPANDED, RESIZED or an interstitial.
	 */
	public boolean closeAd() {
		// Interstitials close from any state; inline ads only from expanded or resized, and other
		// states return false without touching the page.
		if (placementType.equals(PLACEMENT_TYPE_INTERSTITIAL)) {
			closeInterstitial();
		} else {
			switch (state) {
				case STATE_EXPANDED:
					closeExpand();
					break;
				case STATE_RESIZED:
					closeResized();
					break;
				default:
					return false;
			}
		}
		return true;
	}

	/**
	 * Closes the currently displayed interstitial.
	 */
	public void closeInterstitial() {
		if (!placementType.equals(PLACEMENT_TYPE_INTERSTITIAL)) {
			// closeAd and the close message check the placement first, so they never reach this
			// throw.
			throw new InternalStateException("Not placed as interstitial.");
		}
		hideAd();
	}

	public void deleteConnectionObserver(Observer observer) throws InternalStateException {
		deleteSDKObserver(observer);
	}

	public void deleteConnectionObservers() throws InternalStateException {
		deleteSDKObservers();
	}

	/**
	 * Removes an observer from the JavaScript observer list.
	 *
	 * @param observer The observer to remove
	 * @throws InternalStateException if the internal state of the AditionView is not ok, for example because it could not find adequate connections to load an ad.
	 */
	public void deleteJSObserver(Observer observer) throws InternalStateException {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		jsEventProxy.deleteObserver(observer);
	}

	/**
	 * Removes all observers from the JavaScript observer list.
	 *
	 * @throws InternalStateException if the internal state of the AditionView is not ok, for example because it could not find adequate connections to load an ad.
	 */
	public void deleteJSObservers() throws InternalStateException {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		jsEventProxy.deleteObservers();
	}

	/**
	 * Removes an observer from the SDK Observer list.
	 *
	 * @param observer The observer to remove
	 * @throws InternalStateException if the internal state of the AditionView is not ok, for example because it could not find adequate connections to load an ad.
	 */
	public void deleteSDKObserver(Observer observer) throws InternalStateException {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		sdkEventDispatcher.deleteObserver(observer);
	}

	/**
	 * Removes all observers from the SDK observer list.
	 *
	 * @throws InternalStateException if the internal state of the AditionView is not ok, for example because it could not find adequate connections to load an ad.
	 */
	public void deleteSDKObservers() throws InternalStateException {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		sdkEventDispatcher.deleteObservers();
	}

	/**
	 * Starts the local HTTP server, checks that it is reachable and requests the ad in the background.
	 *
	 * @throws InternalStateException if the internal state of the AditionView is not ok, for example because it could not find adequate connections to load an ad.
	 */
	public void execute() throws InternalStateException {
		if (faulty) throw new InternalStateException("AditionView not functional, method not available");
		// Held true for the whole call and cleared only at the end, so a missing id or a failed
		// port search leaves the view faulty.
		faulty = true;
		try {
			// An offline device gets a request_error event with payload offline, and no server or
			// request is started.
			if (HTTPConnection.isOnline(this.getContext())) {
				if (customAdserverURL.equals("")) {
					// Only the two ids are checked; a custom ad server URL needs neither.
					this.validateParameters();
				}
				try {
					prefs = getContext().getSharedPreferences(Constants.PREFS, 0);
					// a stored port is used as is; otherwise search a free port and store it
					if (prefs.getInt(Constants.PREF_HTTPD_PORT, -1) != -1) {
						// With a stored port a BindException is taken to mean a server already
						// holds that port, and this view goes on using it.
						try {
							server = new LocalHTTPD(getContext(), httpdPort);
							Log.d(String.format("[httpd] listening on port %d", httpdPort));
						} catch (BindException e) {
							Log.d(String.format("[httpd] reusing port %d", httpdPort));
						}
					} else {
						// Without a stored port, ports are tried upward from the current one until
						// one binds, and that port is saved for later views.
						boolean failed;
						while (true) {
							failed = false;
							try {
								server = new LocalHTTPD(getContext(), httpdPort);
							} catch (BindException e) {
								failed = true;
								httpdPort += 1;
								// Example: a failure at 65535 moves to 65536, which wraps to 1024;
								// the search throws InternalStateException once the next port to
								// try is 54320.
								if (httpdPort == 65536) httpdPort = 1024;
								if (httpdPort == 54320) {
									throw new InternalStateException("Can't bind to any Port! Is network stack available?!");
								}
							}
							if (!failed) {
								// commit() writes synchronously, so the chosen port is stored
								// before the request starts.
								prefs.edit().putInt(Constants.PREF_HTTPD_PORT, httpdPort).commit();
								Log.d(String.format("[httpd] listening on port %d", httpdPort));
								break;
							}
						}
					}
					// Only starts the asynchronous check; AdRequestTask waits for its result
					// instead of this call blocking.
					checkLocalhostReachability();
					// The user agent is read here on the UI thread and later used by the
					// background request.
					userAgent = webView.getSettings().getUserAgentString();
					currentRequestTask = new AdRequestTask();
					// Above Gingerbread MR1 the task runs on the thread pool, so it does not queue
					// behind other AsyncTasks on the serial executor.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						currentRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						currentRequestTask.execute();
					}
				} catch (IOException e) {
					// An IOException from the server setup is reported as request_error, yet the
					// view still leaves execute() usable.
					Log.e("IOException during AdRequest", e);
					sdkEventDispatcher.fireEvent(LOADING_STATE_REQUEST_ERROR, e.toString());
				}
			} else {
				sdkEventDispatcher.fireEvent(LOADING_STATE_REQUEST_ERROR, "offline");
			}
			faulty = false;
		} catch (Exception e) {
			// Any other exception, such as a missing id or an exhausted port search, is reported
			// as request_error and leaves faulty set.
			Log.e(e, "Exception during execute()");
			sdkEventDispatcher.fireEvent(LOADING_STATE_REQUEST_ERROR, e.toString());
		}
	}

	/**
	 * Reports to the page that no location provider is enabled.
	 */
	void failLocationChanged() {
		injectErrorEvent("No location provider enabled", "addEventListener");
	}

	/**
	 * Returns the height of the ad received.
	 *
	 * @return The height of the ad received
	 * @throws InternalStateException if the internal state of the AditionView is not ok, for example because it could not find adequate connections to load an ad.
	 */
	public int getAdHeight() throws InternalStateException {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		return adHeight;
	}

	/**
	 * Returns the width of the ad received. Use this value if you'd like to determine an ads initial dimensions to adjust the layout.
	 *
	 * @return The width of the ad received
	 * @throws InternalStateException if the internal state of the AditionView is not ok, for example because it could not find adequate connections to load an ad.
	 */
	public int getAdWidth() throws InternalStateException {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		return adWidth;
	}

	public String getCustomAdserverURL() {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		return customAdserverURL;
	}

	/**
	 * @return The profile targeting key-value pairs, keyed by the lower-cased key
	 * @throws InternalStateException
	 */
	public Map<String, String> getProfileTargetingMap() throws InternalStateException {
		if (faulty)
			throw new InternalStateException("AditionView not functional, method not available");

		// Returns the live map, not a copy.
		return profileTargetingMap;
	}

	/**
	 * @return Whether ad actions are ignored until the user touched the ad
	 * @throws InternalStateException
	 */
	public boolean getRequiresUserInteraction() {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");

		return requiresUserInteraction;
	}

	/**
	 * Gets the root view
	 *
	 * @return The root view
	 */
	@Override
	public ViewGroup getRootView() throws NullPointerException {
		// Assumes the context is an Activity; the decor view is cached on the first call.
		if (rootView == null) {
			rootView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
		}
		return rootView;
	}

	/**
	 * When the Ad is attached to the window the layout configuration gets stored.
	 */
	@Override
	protected void onAttachedToWindow() {
		// The declared size is captured only at first attach; transitions detach and reattach the
		// view, and later attachments can carry expanded params.
		if (!gotLayoutParams) {
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			initLayoutHeight = layoutParams.height;
			initLayoutWidth = layoutParams.width;
			gotLayoutParams = true;
		}
		// reset transition flag
		isTransitioning = false;
		super.onAttachedToWindow();
	}

	/**
	 * The system calls this when the configuration has been changed.
	 *
	 * @param config The new configuration
	 */
	@Override
	protected void onConfigurationChanged(final Configuration config) {
		try {
			// Only an orientation change triggers relayout; the listener waits for the next layout
			// pass so sizes and frames are updated, and removes itself after one run.
			if (config.orientation != currentOrientation) {
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						try {
							AditionView.this.handleLayoutChanges(config);
							AditionView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} catch (Exception e) {
							Log.e(e);
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	void onConnectionChanged() {
		// Network state is read from ConnectivityManager at each change.
		injectJavascript("window.AdSDK.core.fireChangeEvent({ network: '" + getNetwork() + "'});");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Moves caused by expand, resize or close set isTransitioning, so only a real removal
		// pauses the WebView and stops the listeners.
		if (!isTransitioning) {
			if (webView != null) {
				try {
					webView.stopLoading();
					// onPause is called through reflection; any failure is logged.
					Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
				} catch (Exception e) {
					Log.e(e);
				}
			}
			try {
				if (networkListener != null) networkListener.stopAllNetworkListeners();
				if (accelListener != null) accelListener.stopAllListeners();
				if (locListener != null) locListener.stopTracking();
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	void onHeadingChange(float heading) {
		// Locale.US keeps the decimal point a dot so the script parses in every locale; %.15g
		// prints up to 15 significant digits.
		injectJavascript(String.format(Locale.US, "window.AdSDK.core.fireChangeEvent({ heading: %.15g });", heading));
	}

	void onOrientationChanged(int azimuth) {
		// Sent to webView even while a remote expanded view exists.
		injectJavascript(webView, String.format("window.AdSDK.core.fireChangeEvent({ orientation: %d });", azimuth));
	}

	void onPositionChanged(int l, int t, int r, int b) {
		offsetTopAndBottom(b - t);
	}

	void onRotate(float x, float y, float z) {
	}

	void onShake() {
		injectJavascript("window.AdSDK.core.fireShakeEvent();");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Pixels become dp before injection: 640 by 100 px at density 2 becomes 320 by 50.
		int scaledW = (int) (w / density);
		int scaledH = (int) (h / density);
		// Before a page has finished loading, no positions are sent.
		if(pageFinishedLoading) {
			hasInjectedPositions = true;
			injectCurrentPosition(scaledW, scaledH);
		}
	}

	void onTilt(float x, float y, float z) {
	}

	/**
	 * Removes the currently registered beforeEventHandler.
	 */
	public void removeBeforeEventHandler() {
		if (this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		// With the handler removed, callBeforeEventHandler skips the call.
		beforeEventHandler = null;
	}

	/**
	 * Removes a given parameter with key <key> from the ad request.
	 *
	 * @param key The key to be removed
	 * @return True if the key was present and sucessfully removed; False if the key was not present
	 * @throws InternalStateException
	 */
	public boolean removeProfileTargetingKey(String key) throws InternalStateException {
		if (faulty)
			throw new InternalStateException("AditionView not functional, method not available");

		// Keys are stored lower-cased, so removal ignores case.
		key = key.toLowerCase();
		if(profileTargetingMap.containsKey(key)) {
			profileTargetingMap.remove(key);
			return true;
		}
		else
			return false;
	}

	/**
	 * You can set your own BeforeEventHandler which is called with the event name before an ad action (like closing, expanding, resizing or showing the ad) is executed.
	 *
	 * @param beforeEventHandler An instance of an implementation of the interface com.velrolia.android.sdk.BeforeEventHandler
	 * @throws InternalStateException if the internal state of the AditionView is not ok, for example because it could not find adequate connections to load an ad.
	 */
	public void setBeforeEventHandler(BeforeEventHandler beforeEventHandler) {
		if(this.faulty) throw new InternalStateException("AditionView not functional, method not available");
		this.beforeEventHandler = beforeEventHandler;
	}

	/**
	 * @param browser The browser used to open ad links
	 * @throws InternalStateException
	 */
	public void setBrowser(AditionBrowser browser) throws InternalStateException {
		if (faulty) throw new InternalStateException("AditionView not functional, method not available");
		this.browser = browser;
	}

	/**
	 * @param newURL The ad server URL to request the ad from instead of the content unit
	 */
	public void setCustomAdserverURL(String newURL) {
		if (faulty) throw new InternalStateException("AditionView not functional, method not available");
		customAdserverURL = newURL;
	}

	/**
	 * @param humanLanguage The language sent with the ad request
	 */
	public void setHumanLanguage(String humanLanguage) {
		// A faulty view ignores the call silently instead of throwing.
		if (faulty) return;

		this.humanLanguage = humanLanguage;
	}

	/**
	 * Sets the keyword sent with the ad request.
	 *
	 * @param keyword
	 * @throws InternalStateException
	 */
	public void setKeyword(String keyword) throws InternalStateException {
		if (faulty) throw new InternalStateException("AditionView not functional, method not available");
		this.keyword = keyword;
	}

	/**
	 * @param requiresUserInteraction Whether ad actions are ignored until the user touched the ad
	 */
	public void setRequiresUserInteraction(boolean requiresUserInteraction) {
		if (faulty) throw new InternalStateException("AditionView not functional, method not available");
		this.requiresUserInteraction = requiresUserInteraction;
	}

	/**
	 * Sets the tracking group name sent with the ad request
	 *
	 * @param trackingGroupName
	 */
	public void setTrackingGroupName(String trackingGroupName) {
		// Accepted even when faulty; validateParameters turns null into an empty string.
		this.trackingGroupName = trackingGroupName;
	}

	/**
	 * Reports the viewable state and the visible percentage of the ad to the web layer.
	 *
	 * @param viewable
	 * @throws InternalStateException
	 */
	public void setViewable(boolean viewable) throws InternalStateException {
		if (faulty) {
			throw new InternalStateException("AditionView not functional, method not available");
		}
		// Set for the duration, so an exception below leaves the view faulty.
		faulty = true;
		try {
			// viewable is sent on every call, the percentage only when it changed.
			injectViewableChangeEvent(viewable);

			int percentage;
			if(viewable == false) {
				percentage = 0;
			} else {
				Rect visibleRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
				// getGlobalVisibleRect clips the rectangle to what is visible on screen and writes
				// the view's global offset into the Point.
				getGlobalVisibleRect(visibleRect, new Point(defaultX, defaultY));

				int visibleArea = visibleRect.width() * visibleRect.height();
				// Example: a 640 by 100 px view with 640 by 50 px visible gives 32000 / 64000 *
				// 100 = 50. A view of zero size gives 0 / 0, a NaN that the int cast turns into 0.
				percentage = (int) ((visibleArea / (float)(getWidth() * getHeight())) * 100f);
			}

			if(visibilityPercentage != percentage) {
				visibilityPercentage = percentage;
				injectVisibilityChangeEvent(percentage);
			}

			faulty = false;
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Shows the interstitial
	 */
	public void showInterstitial() throws InternalStateException {
		if (faulty) throw new InternalStateException("AditionView not functional, method not available");
		if (!placementType.equals(PLACEMENT_TYPE_INTERSTITIAL)) {
			throw new InternalStateException("Not placed as interstitial.");
		}
		// Only a call that completes clears faulty again.
		faulty = true;
		callBeforeEventHandler(Constants.EVENT_AD_SHOW);
		try {
			RelativeLayout overlay = getBackgroundOverlay();
			// The overlay consumes every touch, so nothing behind the interstitial reacts.
			overlay.setOnTouchListener(new RelativeLayout.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					Log.d("Background touched");
					return true; // touch will not propagate more
				}
			});
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			// The view must not have a parent here, since addView rejects a child that has one;
			// that exception would be logged and the view left faulty.
			overlay.addView(this, layout);
			getRootView().addView(overlay);
			this.requestLayout();
			// Called with false and an interstitial placement, so the close image is always drawn
			// in the top right.
			handleCloseRegion(false);
			state = STATE_DEFAULT;
			injectCurrentState();
			sdkEventDispatcher.fireEvent(Constants.EVENT_AD_SHOW, "");
			faulty = false;
		} catch (Exception e) {
			Log.e(e);
		}
	}

	void successLocationChanged(Location location) {
		// Example: a latitude of 52.5 is printed as 52.5000000000000.
		injectJavascript(String.format(Locale.US, "window.AdSDK.core.fireChangeEvent({ location: { lat: %.15g, lon: %.15g, acc: %.15g } });", location.getLatitude(), location.getLongitude(),
		        location.getAccuracy()));
	}

	/**
	 * Returns a JSON representation of this object.
	 *
	 * @return a JSON representation of this object.
	 */
	public JSONObject toJSON() {
		// Diagnostic snapshot of fields and helper objects; a JSON error stops the filling and
		// returns what was built so far.
		JSONObject json = new JSONObject();
		try {
			json.put("adHeight", adHeight);
			json.put("adJson", adJson);
			json.put("adWidth", adWidth);
			json.put("contentunitID", contentUnitID);
			json.put("currentOrientation", currentOrientation);
			json.put("defaultHeight", defaultHeight);
			json.put("defaultWidth", defaultWidth);
			json.put("defaultX", defaultX);
			json.put("defaultY", defaultY);
			json.put("density", density);
			json.put("displayHeight", displayHeight);
			json.put("displayWidth", displayWidth);
			json.put("gotLayoutParams", gotLayoutParams);
			json.put("faulty", faulty);
			json.put("hasInjectedPositions", hasInjectedPositions);
			json.put("hostAppName", hostAppName);
			json.put("httpdPort", httpdPort);
			json.put("humanLanguage", humanLanguage);
			json.put("indexInParent", indexInParent);
			json.put("initLayoutHeight", initLayoutHeight);
			json.put("isDefaultPositionSet", isDefaultPositionSet);
			json.put("isTransitioning", isTransitioning);
			json.put("keyword", keyword);
			json.put("maxHeight", maxHeight);
			json.put("maxWidth", maxWidth);
			json.put("networkID", networkID);
			json.put("orientationLocked", orientationLocked);
			json.put("pageFinishedLoading", pageFinishedLoading);
			json.put("placementType", placementType);
			json.put("prevOrientation", prevOrientation);
			json.put("state", state);
			json.put("trackingGroupName", trackingGroupName);
			json.put("userAgent", userAgent);

			json.put("accelListener", (accelListener == null ? "null" : (Integer.toString(accelListener.registeredHeadingListeners)
			        + " " + Integer.toString(accelListener.registeredRotationListeners)
			        + " " + Integer.toString(accelListener.registeredShakeListeners)
			        + " " + Integer.toString(accelListener.registeredTiltListeners))));
			json.put("adJson", adJson);
			json.put("backgroundOverlay", (backgroundOverlay == null ? "null" : (backgroundOverlay.getWidth() + "x" + backgroundOverlay.getHeight() + " " + backgroundOverlay.getMeasuredWidth() + "x" + backgroundOverlay.getMeasuredHeight() + " " + Integer.toString(backgroundOverlay.getVisibility()))));
			json.put("closeRegion", (closeRegion == null ? "null" : (closeRegion.getWidth() + "x" + closeRegion.getHeight() + " " + closeRegion.getMeasuredWidth() + "x" + closeRegion.getMeasuredHeight() + " " + Integer.toString(closeRegion.getVisibility()))));
			json.put("sdkEventDispatcher", (sdkEventDispatcher == null ? "null" : sdkEventDispatcher.toString()));
			json.put("currentRequestTask", (currentRequestTask == null ? "null" : currentRequestTask.getStatus().toString()));
			json.put("expandedRemoteUrlWebView", (expandedRemoteUrlWebView == null ? "null" : expandedRemoteUrlWebView.getOriginalUrl()));
			json.put("expandProperties", (expandProperties == null ? "null" : expandProperties.toJSON()));
			json.put("locListener", (locListener == null ? "null" : locListener.toString()));
			json.put("networkListener", (networkListener == null ? "null" : networkListener.toString()));
			json.put("orientationProperties", (orientationProperties == null ? "null" : orientationProperties.toJSON()));

			JSONObject sharedPrefsJson = new JSONObject();
			if (prefs != null) {
				// Each preference is copied on its own; entries JSONObject rejects are skipped.
				for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
					try { sharedPrefsJson.put(entry.getKey(), entry.getValue()); } catch (Exception e) {}
				}
			}
			json.put("sharedPrefs", sharedPrefsJson);

			JSONObject profileTargetingMapJson = new JSONObject();
			for (Map.Entry<String, String> entry : profileTargetingMap.entrySet()) {
				try { profileTargetingMapJson.put(entry.getKey(), entry.getValue()); } catch (Exception e) {}
			}
			json.put("profileTargetingMap", profileTargetingMapJson);

			json.put("resizeProperties", (resizeProperties == null ? "null" : resizeProperties.toJSON()));
			json.put("server", (server == null ? "null" : server.toString()));
			json.put("webChromeClient", (webChromeClient == null ? "null" : webChromeClient.getClass().toString()));
			json.put("webView", (webView == null ? "null" : webView.getClass().toString()));
			json.put("webViewClient", (webViewClient == null ? "null" : webViewClient.getClass().toString()));
		} catch (Exception e) {
			// Logged through android.util.Log directly instead of the SDK Log class.
			android.util.Log.e(Constants.LOG_TAG, "Error while reporting error", e);
		}

		return json;
	}

	/**
	 * Returns the JSON string representation of this AditionView instance
	 * @return JSON string representing this object
	 */
	@Override
	public String toString() {
		return toJSON().toString();
	}

	/**
	 * Requests the ad off the UI thread, downloads its files, builds the final HTML and stores it
	 * in the cache; onPostExecute then loads it into webView. The empty and error flags of the
	 * returned AdDAO decide whether a banner is shown.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private class AdRequestTask extends AsyncTask<Void, Void, AdDAO> {
		@Override
		protected AdDAO doInBackground(Void... params) {
			AdDAO cacheAdDAO = new AdDAO();
			try {
				String userAgent = AditionView.this.userAgent;

				// Waits for the check page: 80 ms, then up to 22 more polls of 20 ms each, about
				// 520 ms in all.
				if (!reachabilityTested) {
					Log.d("[adview] checking localhost reachability");
					Thread.sleep(80);
					int count = 0;
					while (!reachabilityTested && ++count < 23) {
						Log.d("[adview] waiting for reachability check " + count + "/20");
						Thread.sleep(20);
					}
				}

				// Without a test result or a reachable localhost the task aborts with
				// request_error; localhostReachable is then false, so onPostExecute also fires
				// no_banner.
				if (!reachabilityTested) {
					fireEvent(LOADING_STATE_REQUEST_ERROR, "Rechabality couldn't be tested, aborting.");
					return cacheAdDAO;
				}
				if (!localhostReachable) {
					fireEvent(LOADING_STATE_REQUEST_ERROR, "Can't reach local httpd, aborting.");
					return cacheAdDAO;
				}
				if (!customAdserverURL.equals("")) {

					// Requests run under Constants.HTTP_LOCK, so tasks holding the same lock never
					// request at the same time.
					synchronized (Constants.HTTP_LOCK) {
						cacheAdDAO = HTTPConnection.getInstance().adRequest(getContext(), customAdserverURL, userAgent);
					}

				} else {
					//Note: The following line of code will NOT produce a trailing comma for the last value
					Object[] arr = profileTargetingMap.values().toArray();
					String jsonStr = "";
					// Example: values Age:30 and Sex:m give Age:30,Sex:m; the HashMap's order
					// decides which comes first.
					for (int i=0; i<arr.length; i++) {
						if(i != 0) jsonStr += ",";
						jsonStr += arr[i];
					}

					synchronized (Constants.HTTP_LOCK) {
						// Asks the cache manager for an ad matching these parameters, then fetches
						// all its files; a download failure marks the result as an error and ends
						// the build.
						cacheAdDAO = CacheManager.getInstance(getContext()).getSyncAd(contentUnitID, networkID, keyword, maxWidth, maxHeight, trackingGroupName, humanLanguage, jsonStr, userAgent);
						CacheManager cache = CacheManager.getInstance(getContext());
						try {
							cache.getSync(cacheAdDAO.files);
						} catch (Exception e) {
							Log.e(e);
							cacheAdDAO.error = true;
							fireEvent(LOADING_STATE_REQUEST_ERROR, "Failed to download ad files: " + e.toString());
						}
					}
				}
				if (cacheAdDAO.error) {
					return cacheAdDAO;
				} else {
					String template;
					String fileContent = "";
					// No banner, or a localhost that has meanwhile become unreachable, selects the
					// Nobannerhtml template; otherwise the ad type followed by html names it.
					if (cacheAdDAO.empty || !localhostReachable) {
						template = "Nobannerhtml";
					} else {
						template = cacheAdDAO.adType + "html";
					}

					String html = FileUtil.getBase64Asset(template);
					// With resource assets enabled, the raw resource named after the ad type
					// replaces the asset template.
					if (Constants.USE_RESOURCE_ASSETS) {
						html = FileUtil.readFileFromRawResources(cacheAdDAO.adType, getContext());
					}
					String assetList = "[";

					// Files with special names fill the head links, the close image or the body;
					// every other file fills its LocalURL and ClickURL markers and joins the asset
					// list.
					for (FileDAO file : cacheAdDAO.files) {
						if (file.name.equals("!Head-JS!")) {
							html = html.replace("<!--|Link[" + file.name + "]|-->", file.url);
							continue;
						}
						if (file.name.equals("!Close!")) {
							html = html.replace("{#|Asset[" + file.name + "]LocalURL|#}", file.url);
							continue;
						}
						if (file.name.equals("!Head-CSS!")) {
							html = html.replace("<!--|Link[" + file.name + "]|-->", file.url);
							continue;
						}
						if (file.name.equals("!Body-HTML!")) {
							// The body file is downloaded now; on failure request_error is fired,
							// but the build goes on with the inline body from the options.
							InputStream content = null;
							try {
								Uri uri = Uri.parse(file.url);
								content = HTTPConnection.getInstance().getRequest(getContext(), uri).getContent();
								fileContent = HTTPConnection.inputStreamToString(content);
							} catch (Exception e) {
								fireEvent(LOADING_STATE_REQUEST_ERROR, e.toString());
								Log.e(e);
							} finally {
								if (content != null) {
									try {
										content.close();
									} catch (IOException e) {
										Log.e(e);
									}
								}
							}
							continue;
						}
						// set localURL
						html = html.replace(String.format("{#|Asset[%s]LocalURL|#}", file.name), file.url);
						// set clickURL
						String clickURL = file.options.clickUrl;
						// A file without its own click URL falls back to the ad's click URL in the
						// HTML, while the asset list records the file's own, possibly empty,
						// value.
						if (clickURL.equals("")) {
							clickURL = cacheAdDAO.clickUrl;
						}
						html = html.replace(String.format("{#|Asset[%s]ClickURL|#}", file.name), clickURL);
						// Each entry looks like { aliasName: 'logo', localURL: '...', clickURL: ''
						// }, with a trailing comma.
						assetList += String.format("{ aliasName: '%s', localURL: '%s', clickURL: '%s' },", file.name, file.url, file.options.clickUrl);
					}

					if (cacheAdDAO.error) {
						return cacheAdDAO;
					}

					// The inline body from the ad options is used when no body file was
					// downloaded.
					if (fileContent.equals("")) {
						fileContent = cacheAdDAO.options.body;
					}

					html = html.replace("<!--|File[!Body-HTML!]|-->", fileContent);
					// Drops the trailing comma before closing: [{a},{b}, becomes [{a},{b}], and
					// with no assets the list is [].
					assetList = (assetList.endsWith(",") ? assetList.substring(0, assetList.length() - 1) : assetList) + "]";
					html = html.replace("{#|Asset-List|#}", assetList);
					html = html.replace("{#|DefaultW|#}", String.valueOf(cacheAdDAO.width));
					html = html.replace("{#|DefaultH|#}", String.valueOf(cacheAdDAO.height));

					html = html.replace("{#|Background-Color|#}", cacheAdDAO.options.backgroundColor);
					html = html.replace("{#|Foreground-Color|#}", cacheAdDAO.options.foregroundColor);
					html = html.replace("{#|Animation-Time|#}", String.valueOf(cacheAdDAO.options.animationTime));
					html = html.replace("{#|Delay-Time|#}", String.valueOf(cacheAdDAO.options.delayTime));
					html = html.replace("{#|Uses-Custom-Close|#}", String.valueOf(cacheAdDAO.options.usesCustomClose));
					html = html.replace("{#|CloseImageW|#}", String.valueOf(cacheAdDAO.options.closeImageSizeWidth));
					html = html.replace("{#|CloseImageH|#}", String.valueOf(cacheAdDAO.options.closeImageSizeHeight));
					html = html.replace("{#|Close-Image-Place|#}", String.valueOf(cacheAdDAO.options.closeImagePlace));
					html = html.replace("{#|Closes-After|#}", cacheAdDAO.options.closesAfter);
					html = html.replace("{#|Expands-After|#}", cacheAdDAO.options.expandsAfter);
					html = html.replace("{#|Collapses-After|#}", cacheAdDAO.options.collapsesAfter);
					html = html.replace("{#|ExpandedW|#}", String.valueOf(cacheAdDAO.options.expandsToWidth));
					html = html.replace("{#|ExpandedH|#}", String.valueOf(cacheAdDAO.options.expandsToHeight));
					html = html.replace("{#|Corner-Radius|#}", String.valueOf(cacheAdDAO.options.cornerRadius));
					html = html.replace("{#|Border-Width|#}", String.valueOf(cacheAdDAO.options.borderWidth));
					html = html.replace("{#|Button-Text|#}", cacheAdDAO.options.buttonText);
					html = html.replace("{#|Button-Color|#}", cacheAdDAO.options.buttonColor);
					html = html.replace("{#|Button-Text-Color|#}", cacheAdDAO.options.buttonTextColor);

					// Any marker still left, for values the ad did not supply, is removed; since .
					// does not match a line break, each match stays on one line.
					html = html.replaceAll("\\{#\\|.*\\|#\\}", "");
					html = html.replaceAll("<!--\\|.*\\|-->", "");

					// The cache key is networkId_campaignId_bannerId_contentunitId; onPostExecute
					// builds the same string to load the page.
					String identifier = String.format("%s_%s_%s_%s", cacheAdDAO.networkId, cacheAdDAO.campaignId, cacheAdDAO.bannerId, cacheAdDAO.contentunitId);
					CacheManager.getInstance(getContext()).cacheAdTemplate(html, identifier);
				}
			} catch (Exception e) {
				// Other exceptions are only logged; the AdDAO as far as it was filled decides the
				// outcome in onPostExecute.
				Log.e(e);
			}
			return cacheAdDAO;
		}

		private void fireEvent(final String eventName, final String eventPayload) {
			// doInBackground runs on a worker thread; posting keeps observer calls on the UI
			// thread like the other SDK events.
			AditionView.this.post(new Runnable() {
				@Override
				public void run() {
					sdkEventDispatcher.fireEvent(eventName, eventPayload);
				}
			});
		}

		@Override
		protected void onPostExecute(AdDAO ad) {
			try {
				// A banner is shown only if the result exists, is neither empty nor an error, and
				// localhost is reachable; anything else fires no_banner.
				if (ad != null && !ad.empty && !ad.error && localhostReachable) {
					sdkEventDispatcher.fireEvent(LOADING_STATE_BANNER_RECEIVED, "");
					String fileIdentifier = String.format("%s_%s_%s_%s", ad.networkId, ad.campaignId, ad.bannerId, ad.contentunitId);
					Log.d(String.format("[adview] Serving Ad: Network %s, Campaign %s, Contentunit %s, Creative %s", ad.networkId, ad.campaignId, ad.contentunitId, ad.bannerId));
					// A placement type mismatch is only logged; the ad is still shown.
					if (!ad.placementType.equals("") && !placementType.equals(ad.placementType)) {
						Log.e(String.format("[adview] ERROR: Placement type of ad (%s) doesn't match AditionView setting (%s)", ad.placementType, placementType));
					}
					setVisibility(VISIBLE);
					// The storage address gets the identifier appended through %s.
					String adUrl = CacheManager.getInstance(getContext()).getAddressForStorage() + "%s";
					webView.loadUrl(String.format(adUrl, fileIdentifier));
					setAdParameters(ad);
				} else {
					sdkEventDispatcher.fireEvent(LOADING_STATE_NO_BANNER, "");
				}
			} catch (Exception e) {
				sdkEventDispatcher.fireEvent(LOADING_STATE_NO_BANNER, "");
				Log.e(e);
			}
		}
	}

	/**
	 * Observable whose toString is the number of observers, as reported by toJSON.
	 */
	private abstract class PrintableObservable extends Observable {
		@Override
		public String toString() {
			return Integer.toString(this.countObservers());
		}
	}

	private class JSEventProxy extends PrintableObservable {
		public void passthroughData(Bundle data) {
			String eventName = data.getString("eventName");
			String eventPayload = data.getString("eventPayload");
			Log.d("[adview] fire JSEvent: Name: \"" + (eventName == null ? "NULL" : eventName) + "\" Payload: \"" + (eventPayload == null ? "NULL" : eventPayload) + "\"");
			// setChanged is needed before each notify; without it Observable skips the observers.
			setChanged();
			notifyObservers(data);
		}
	}

	private class SDKEventDispatcher extends PrintableObservable {
		/**
		 * Wraps name and payload in a Bundle under eventName and eventPayload, the same keys JS
		 * event bundles carry.
		 */
		public void fireEvent(String eventName, String eventPayload) {
			Log.d("[adview] fire SDKEvent: Name: \"" + (eventName == null ? "NULL" : eventName) + "\" Payload: \"" + (eventPayload == null ? "NULL" : eventPayload) + "\"");
			Bundle bundle = new Bundle();
			bundle.putString("eventName", eventName);
			bundle.putString("eventPayload", eventPayload);
			setChanged();
			notifyObservers(bundle);
		}
	}

	private void closeExpand() {
		if (state == STATE_EXPANDED) {
			callBeforeEventHandler(Constants.EVENT_AD_CLOSE);
			RelativeLayout backgroundOverlay = getBackgroundOverlay();
			// Set before reparenting so the detach does not pause the WebView.
			isTransitioning = true;
			unlockOrientation();
			// When the ad was expanded in place, it leaves the overlay and returns to its parent
			// at the saved index with its saved params, replacing the placeholder; with a remote
			// URL view the ad never moved, so removing the overlay is enough.
			if (expandedRemoteUrlWebView == null) {
				backgroundOverlay.removeView(this);
				// Restores the size captured at first attach and forces the WebView to lay out
				// again.
				resetLayout();
				parent.addView(this, indexInParent, backupLayoutParams);
				parent.removeView(placeHolder);
			}
			getRootView().removeView(backgroundOverlay);
			// Cleared so the next expand or resize builds a fresh overlay.
			this.backgroundOverlay = null;
			placeHolder = null;
			expandedRemoteUrlWebView = null;
			state = STATE_DEFAULT;
			backupLayoutParams = null;
			expandedLayout = null;
			injectCurrentState();
			sdkEventDispatcher.fireEvent(Constants.EVENT_AD_CLOSE, "");
		} else {
			injectErrorEvent("Not in expanded mode, command ignored.", "close");
		}
	}

	private void closeResized() {
		if (state == STATE_RESIZED) {
			callBeforeEventHandler(Constants.EVENT_AD_CLOSE);
			RelativeLayout background = getBackgroundOverlay();
			isTransitioning = true;
			((ViewGroup) background.getParent()).removeView(background);
			// Removed from the overlay before being added back, since addView rejects a child that
			// still has a parent.
			background.removeView(this);
			getParentAndSaveIndex().addView(this, indexInParent);
			getParentAndSaveIndex().removeView(getPlaceHolder());
			// The close region sits inside this view while resized.
			this.removeView(closeRegion);
			setLayoutParams(backupLayoutParams);
			backupLayoutParams = null;
			state = STATE_DEFAULT;
			injectCurrentState();
			sdkEventDispatcher.fireEvent(Constants.EVENT_AD_CLOSE, "");
		} else {
			injectErrorEvent("Not in state resized", "close");
		}
	}

	private void computeVisibilityPercentage() {
		// a view whose execute() failed reports no visibility, as setViewable is not available then
		if (faulty) return;
		Rect visibleRect = new Rect();
		// getLocalVisibleRect returns false when no part of the view is visible; only changes
		// between visible and not visible call setViewable.
		this.getHitRect(visibleRect);
		boolean isViewable = this.getLocalVisibleRect(visibleRect);

		if(isViewable && !lastViewableState) {
			this.setViewable(true);
			lastViewableState = true;
		} else if (!isViewable && lastViewableState) {
			this.setViewable(false);
			lastViewableState = false;
		}
	}

	private void disableLocalhostProxies() {
		// Disable proxy for httpHost
		String httpHost = System.getProperty("http.proxyHost");
		String httpHostExceptions = System.getProperty("http.nonProxyHosts");
		// When a proxy is set, then we add some exceptions
		if (httpHost != null && !httpHost.equals("")) {
			if (httpHostExceptions == null) httpHostExceptions = "";
			if (!httpHostExceptions.contains("127.0.0.1")) {
				System.setProperty("http.nonProxyHosts", "127.0.0.1" + (httpHostExceptions.equals("") ? "" : "|" + httpHostExceptions));
			}
		}
		// Disable proxy for httpsHost
		String httpsHost = System.getProperty("https.proxyHost");
		String httpsHostExceptions = System.getProperty("https.nonProxyHosts");
		// When a proxy is set, then we add some exceptions
		if (httpsHost != null && !httpsHost.equals("")) {
			if (httpsHostExceptions == null) httpsHostExceptions = "";
			if (!httpsHostExceptions.contains("127.0.0.1")) {
				System.setProperty("https.nonProxyHosts", "127.0.0.1" + (httpsHostExceptions.equals("") ? "" : "|" + httpsHostExceptions));
			}
		}
	}

	private void expand(String url) {
		if (placementType.equals(PLACEMENT_TYPE_INTERSTITIAL)) {
			injectErrorEvent("Interstitials are not expandable", "expand");
			return;
		}

		// A second expand is rejected, but a resized ad can expand: it already sits in the
		// overlay, so only its layout params change.
		if (state == STATE_EXPANDED) {
			Log.d("Already in expanded state, command ignored");
			injectErrorEvent("Already in expanded state, command ignored.", "expand");
			return;
		}
		callBeforeEventHandler(Constants.EVENT_AD_EXPAND);

		// Example: 360 by 592 dp at density 3 gives a 1080 by 1776 px layout.
		expandedLayout = new RelativeLayout.LayoutParams((int) (maxWidth * density), (int) (maxHeight * density));

		FrameLayout root = (FrameLayout) getRootView();
		// A valid URL opens a second WebView with the same bridge and clients and mraid.js
		// preloaded; otherwise the ad itself is moved, leaving a placeholder in its old slot.
		if (url != null && URLUtil.isValidUrl(url)) {
			expandedRemoteUrlWebView = new WebView(getContext());
			initWebView(expandedRemoteUrlWebView, javaScriptBridge, webViewClient, webChromeClient);
			String mraidJs = FileUtil.getBase64Asset("mraid.js");
			injectJavascript(this.expandedRemoteUrlWebView, mraidJs, false);
		} else {
			putPlaceholderInParent();
		}
		RelativeLayout overlay = getBackgroundOverlay();
		// The overlay is added only when the root does not hold one yet, as it already does when
		// expanding from the resized state.
		if (root.findViewById(BACKGROUND_ID) == null) {
			overlay.setOnTouchListener(new RelativeLayout.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					Log.d("Background touched");
					return true; // touch will not propagate more
				}
			});
			root.addView(overlay);
		}
		// Kept from an earlier resize, so a close returns the view to its original layout, not the
		// resized one.
		if (backupLayoutParams == null) {
			backupLayoutParams = getLayoutParams();
		}
		if (this.expandedRemoteUrlWebView != null) {
			overlay.addView(this.expandedRemoteUrlWebView, expandedLayout);
			this.expandedRemoteUrlWebView.loadUrl(url);
		} else if (overlay.indexOfChild(this) == -1) {
			overlay.addView(this, expandedLayout);
		} else {
			setLayoutParams(expandedLayout);
		}

		state = STATE_EXPANDED;
		passFeatureInfoToWebLayer();
		injectCurrentState();
		// The close image is drawn unless the creative uses a custom close.
		handleCloseRegion(expandProperties.isUseCustomClose());
		sdkEventDispatcher.fireEvent(Constants.EVENT_AD_EXPAND, "");
	}

	/**
	 * Reads an int attribute from the SDK namespace; a missing mandatory one throws, a missing
	 * optional one yields the fallback.
	 */
	private int getAttributeIntValue(String propertyName, AttributeSet attrs, boolean mandatory, int fallback) {
		int value;
		String resource = attrs.getAttributeValue(namespace, propertyName);
		if (resource == null) {
			value = fallback;
			if (mandatory) {
				throw new RuntimeException(String.format("Could not initialize AdView: Required XML attribute \"%s\" missing.", propertyName));
			}
		} else {
			value = attrs.getAttributeIntValue(namespace, propertyName, fallback);
		}
		return value;
	}

	/**
	 * Converts a DIP value to pixel
	 *
	 * @param propertyName XML property name
	 * @param attrs        XML attribute set
	 * @return the fallback when the value is missing or not a dp value, Android pixel equivalent to DIP value otherwise
	 */
	private int getAttributePixelValue(String propertyName, AttributeSet attrs, boolean mandatory, String fallback) {
		// Example: 48dp at density 2 gives 96 px; a value without dp, like 48, gives the parsed
		// fallback, and a null fallback then throws NumberFormatException.
		String value = getAttributeStringValue(propertyName, attrs, mandatory, fallback);
		if (value == null) return Integer.parseInt(fallback);
		Matcher matcher = dpRegexPattern.matcher(value);
		if (matcher.find()) {
			return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(matcher.group(1)), getResources().getDisplayMetrics()));
		}
		return Integer.parseInt(fallback);
	}

	/**
	 * Only attributes in the SDK namespace are read; the value or fallback is logged.
	 */
	private String getAttributeStringValue(String propertyName, AttributeSet attrs, boolean mandatory, String fallback) {
		String attr = attrs.getAttributeValue(namespace, propertyName);
		if (attr != null) {
			Log.d(String.format("%s: %s", propertyName, attr));
			return attr;
		} else {
			if (mandatory) {
				throw new RuntimeException(String.format("Could not initialize AdView: Required XML attribute \"%s\" missing.", propertyName));
			} else {
				Log.d(String.format("%s: %s", propertyName, fallback));
				return fallback;
			}
		}
	}

	private RelativeLayout getBackgroundOverlay() {
		if (backgroundOverlay == null) {
			LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Losing window focus closes the expanded, resized or interstitial ad through closeAd.
			backgroundOverlay = new RelativeLayout(getContext()) {
				@Override
				public void onWindowFocusChanged(boolean hasWindowFocus) {
					super.onWindowFocusChanged(hasWindowFocus);
					if (!hasWindowFocus) {
						closeAd();
					}
				}
			};
			// With hardware acceleration the overlay gets black at alpha 1 of 255 instead of full
			// transparency, the same choice initWebView makes for the WebView.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && webView.isHardwareAccelerated()) {
				backgroundOverlay.setBackgroundColor(Color.parseColor("#01000000"));
			} else {
				backgroundOverlay.setBackgroundColor(Color.TRANSPARENT);
			}
			backgroundOverlay.setId(BACKGROUND_ID);
			backgroundOverlay.setLayoutParams(params);
			// Padding keeps children inside the visible display frame. Example: a 1080 by 1920 px
			// screen at density 3 with a 72 px status bar gives displayHeight 640 dp and frame 72
			// to 1920, so top padding 72 and bottom 640 * 3 - 1920 = 0.
			Rect canvas = getViewportDimensionRP();
			backgroundOverlay.setPadding(canvas.left, canvas.top, (int) (displayWidth * density) - canvas.right, (int) (displayHeight * density) - canvas.bottom);
		}
		return backgroundOverlay;
	}

	/**
	 * Maps state to the names the page expects; an unknown value gives unknown.
	 */
	private String getCurrentState() {
		switch (state) {
			case STATE_LOADING:
				return "loading";
			case STATE_DEFAULT:
				return "default";
			case STATE_EXPANDED:
				return "expanded";
			case STATE_HIDDEN:
				return "hidden";
			case STATE_RESIZED:
				return "resized";
			default:
				return "unknown";
		}
	}

	private int getIndexInParent() {
		if (parent == null) {
			getParentAndSaveIndex();
		}
		return indexInParent;
	}

	/**
	 * Screen position in dp relative to the visible frame. Example: y at 300 px with a frame top
	 * of 100 px at density 2 gives 100 dp.
	 */
	private int[] getLocationOnScreenDP() {
		int[] location = new int[2];
		getLocationOnScreen(location);

		Rect viewport = getViewportDimensionRP();
		location[0] = (int)((float)(location[0] - viewport.left) / density);
		location[1] = (int)((float)(location[1] - viewport.top) / density);

		return location;
	}

	/**
	 * Maps the active network to offline, unknown, cell or wifi; no active network counts as
	 * offline, and connected types other than mobile and wifi give unknown. Needs
	 * connectivityManager from init().
	 */
	private String getNetwork() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		String result = "offline";
		if (info != null) {
			switch (info.getState()) {
				case UNKNOWN:
					result = "unknown";
					break;
				case DISCONNECTED:
					result = "offline";
					break;
				default:
					switch (info.getType()) {
						case ConnectivityManager.TYPE_MOBILE:
							result = "cell";
							break;
						case ConnectivityManager.TYPE_WIFI:
							result = "wifi";
							break;
						default:
							result = "unknown";
							break;
					}
					break;
			}
		}
		return result;
	}

	/**
	 * Display rotation in degrees, 0, 90, 180 or 270, or -1 for any other value.
	 */
	public static int getOrientation(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			rotation = windowManager.getDefaultDisplay().getOrientation();
		} else {
			rotation = windowManager.getDefaultDisplay().getRotation();
		}

		switch (rotation) {
			case Surface.ROTATION_0:
				return 0;
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			case Surface.ROTATION_270:
				return 270;
			default:
				return -1;
		}
	}

	/**
	 * Parent and index are looked up once and cached; if the view is not found the index equals
	 * the child count. A view without a parent throws NullPointerException here.
	 */
	private ViewGroup getParentAndSaveIndex() {
		if (parent == null) {
			parent = (ViewGroup) getParent();
			int index = 0;
			int n = parent.getChildCount();

			while (index < n && parent.getChildAt(index) != this) {
				index++;
			}
			indexInParent = index;
		}
		return parent;
	}

	/**
	 * Placeholder that keeps the ad's slot in its parent while the ad sits in the overlay; created
	 * once and reused.
	 */
	private View getPlaceHolder() {
		if (placeHolder == null) {
			placeHolder = new View(getContext());
			placeHolder.setId(PLACEHOLDER_ID);
		}
		return placeHolder;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Point getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealSize(size);
			} else {
				display.getSize(size);
			}
		} else {
			size.set(display.getWidth(), display.getHeight());
		}
		return size;
	}

	/**
	 * Visible frame of the host window in pixels, which leaves out areas covered by system
	 * decorations; needs an Activity context.
	 */
	private Rect getViewportDimensionRP() {
		Rect visibleFrame = new Rect();
		this.getHostWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		return visibleFrame;
	}

	private Window getHostWindow() {
		return ((Activity) getContext()).getWindow();
	}

	private void handleCloseRegion(boolean usesCustomClose) {
		if (closeRegion == null) {
			closeRegion = new ImageView(getContext());
			closeRegion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						closeAd();
					} catch (Exception e) {
						Log.e(e);
					}
				}
			});
		}

		// The tap area is always 50 dp square, 100 px at density 2.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (50 * density), (int) (50 * density));

		// Resized ads place it by customClosePosition: a value containing left goes left,
		// otherwise right; containing bottom goes bottom, otherwise top. Example: bottom-left
		// gives bottom left, center gives top right.
		if (state == STATE_RESIZED) {
			if (resizeProperties.getCustomClosePosition().contains("left")) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

			if (resizeProperties.getCustomClosePosition().contains("bottom")) {
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		closeRegion.setLayoutParams(params);

		// Detached from any previous parent first, since a view can have only one.
		ViewParent currentParent = closeRegion.getParent();
		if (currentParent != null) {
			((ViewGroup) currentParent).removeView(closeRegion);
		}

		// Inside the resized ad itself, otherwise in the overlay.
		if (state == STATE_RESIZED) {
			addView(closeRegion);
		} else {
			getBackgroundOverlay().addView(closeRegion);
		}

		// Only an expanded ad or an interstitial without custom close draws the image; otherwise
		// the region stays an invisible tap target.
		if (!usesCustomClose && (state == STATE_EXPANDED || placementType.equals(PLACEMENT_TYPE_INTERSTITIAL))) {
			String data;
			// Densities below 2 use the 50 asset, higher ones the 150 asset.
			if (density < 2) {
				data = Assets.getAdclose50png();
			} else {
				data = Assets.getAdclose150png();
			}
			closeRegion.setImageBitmap(FileUtil.stringToBitmap(data));
		} else {
			closeRegion.setImageDrawable(null);
		}
	}

	/**
	 * Recomputes screen and max sizes, rescales the expanded layout and overlay padding, and
	 * re-derives the default position in the default state before telling the page max size,
	 * screen size and current position, so the values sent are the new ones.
	 */
	private void handleLayoutChanges(final Configuration config) {
		currentOrientation = config.orientation;
		updateScreenSize(getContext());

		if (expandedLayout != null) {
			expandedLayout.height = (int) (maxHeight * density);
			expandedLayout.width = (int) (maxWidth * density);
		}

		if (expandedRemoteUrlWebView != null) {
			expandedRemoteUrlWebView.setLayoutParams(expandedLayout);
		} else if (expandedLayout != null) {
			setLayoutParams(expandedLayout);
		}

		if (backgroundOverlay != null) {
			Rect canvas = getViewportDimensionRP();
			backgroundOverlay.setPadding(canvas.left, canvas.top, (int) (displayWidth * density) - canvas.right, (int) (displayHeight * density) - canvas.bottom);
		}
		if (state == STATE_DEFAULT) {
			setAndInjectDefaultPosition();
		}
		updateCloseRegion();
		injectMaxSize();
		injectScreenSize();
		injectCurrentPosition();
	}

	/**
	 * allowOrientationChange unlocks rotation; otherwise the screen is locked, and a
	 * forceOrientation of portrait or landscape, in any case, sets that orientation; other values
	 * only lock.
	 */
	private void handleOrientationProperties(OrientationProperties properties) {
		String forceOrientation = properties.getForceOrientation().toUpperCase();

		if (properties.isAllowOrientationChange()) {
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

			if (forceOrientation.equals("PORTRAIT")) {
				((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (forceOrientation.equals("LANDSCAPE")) {
				((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	/**
	 * Hides the view, removes the overlay from the root and the view from the overlay; an inline
	 * ad still in its parent only becomes GONE.
	 */
	private void hideAd() {
		callBeforeEventHandler(Constants.EVENT_AD_CLOSE);
		state = STATE_HIDDEN;
		setVisibility(View.GONE);
		RelativeLayout backgroundOverlay = getBackgroundOverlay();
		getRootView().removeView(backgroundOverlay);
		if (backgroundOverlay.indexOfChild(AditionView.this) != -1) {
			backgroundOverlay.removeView(AditionView.this);
		}
		sdkEventDispatcher.fireEvent(Constants.EVENT_AD_CLOSE, "");
		injectCurrentState();
	}

	private void init() throws MissingRequirementException {
		// Set first so that a failure below leaves the view faulty.
		faulty = true;
		// Stays GONE until onPostExecute shows a received banner.
		setVisibility(GONE);
		PackageManager packageManager = getContext().getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getContext().getApplicationInfo().packageName, 0);
			// A failure to read the app label is logged and leaves hostAppName unset.
			hostAppName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
		} catch (Exception e) {
			Log.e(e);
		}

		// Both checks throw MissingRequirementException before any listener or WebView is created.
		if (!PermissionHelper.hasPermission(getContext(), "android.permission.INTERNET")) {
			Log.d("ATTENTION: Missing internet permission in Manifest!");
			throw new MissingRequirementException("Missing permission in Manifest: android.permission.INTERNET");
		}

		if (!PermissionHelper.checkAditionActivityDeclaration(getContext())) {
			Log.d("ATTENTION: Missing declaration of 'com.velrolia.android.sdk.AditionActivity' in Manifest!");
			throw new MissingRequirementException("Missing declaration of 'com.velrolia.android.sdk.AditionActivity' in Manifest!");
		}

		connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// listeners for network, motion and location events reported to the ad
		networkListener = new NetworkListener(getContext(), this);
		accelListener = new AccelListener(getContext(), this);

		try {
			// GPS is preferred over the network provider; with neither, locListener stays null and
			// location subscriptions do nothing.
			LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
				locListener = new LocListener(getContext(), Constants.LOC_INTERVAL, this, LocationManager.GPS_PROVIDER);
			} else if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
				locListener = new LocListener(getContext(), Constants.LOC_INTERVAL, this, LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			Log.d("No location information available");
		}

		this.prefs = getContext().getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
		// A port saved by an earlier execute() wins over the default.
		httpdPort = prefs.getInt(Constants.PREF_HTTPD_PORT, Constants.LOCAL_SERVER_PORT);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		// Density is set before updateScreenSize, which divides by it.
		currentOrientation = getResources().getConfiguration().orientation;
		updateScreenSize(getContext());

		// Loading until a page finishes in webView.
		state = STATE_LOADING;

		javaScriptBridge = new JavaScriptBridge(getContext(), handler);
		// WebView that refuses loadUrl after destroy() and logs load failures instead of throwing,
		// which also covers injected javascript: URLs.
		webView = new WebView(getContext()) {
			private boolean isDestroyed = false;

			@Override
			public void destroy() {
				isDestroyed = true;
				super.destroy();
			}

			@Override
			public void loadUrl(String url) {
				if (!isDestroyed) {
					try {
						super.loadUrl(url);
					} catch (Exception e) {
						Log.e(e);
					}
				} else {
					Log.d("AditionView.webView has been destroyed and loadUrl could not be performed.");
				}
			}
		};

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging is on whenever logging is not off.
			if(Log.LOG_LEVEL != Log.LEVEL_OFF) WebView.setWebContentsDebuggingEnabled(true);
		}

		initWebView(webView, javaScriptBridge, webViewClient, webChromeClient);
		addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Runs after the WebView exists and changes the proxy system properties for the whole
		// process.
		disableLocalhostProxies();

		// Layout, scroll and focus changes anywhere in the window recheck whether the ad became
		// visible or hidden.
		if(getViewTreeObserver().isAlive()) {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					computeVisibilityPercentage();
				}
			});
			getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					computeVisibilityPercentage();
				}
			});
			getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
				@Override
				public void onGlobalFocusChanged(View oldFocus, View newFocus) {
					computeVisibilityPercentage();
				}
			});
		}
		faulty = false;
	}

	private void initWebView(WebView view, JavaScriptBridge javaScriptBridge, WebViewClient webViewClient, WebChromeClient webChromeClient) {
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollBarEnabled(false);
		view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && view.isHardwareAccelerated()) {
			view.setBackgroundColor(Color.parseColor("#01000000"));
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		// Software rendering for every ad WebView, whatever the window's acceleration.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		view.setOnTouchListener(new WebView.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Any touch lifts the requiresUserInteraction gate; returning false leaves the
				// touch to the WebView.
				requiresUserInteraction = false;
				Log.d("[adView] Touch: " + Integer.toString(event.getAction()) + " X" + event.getRawX() + " Y" + event.getRawY());
				return false;
			}
		});

		view.setPadding(0, 0, 0, 0);

		// The page reaches the bridge as window.androidBridge.
		view.addJavascriptInterface(javaScriptBridge, "androidBridge");
		view.getSettings().setJavaScriptEnabled(true);
		view.setWebViewClient(webViewClient);
		view.setWebChromeClient(webChromeClient);
	}

	/**
	 * Tells the page that the host finished its last command.
	 */
	private void injectCompleteHostCommand() {
		injectJavascript("window.AdSDK.core.completedHostCommand();");
	}

	private void injectCurrentNetworkStatus() {
		injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ network: '%s' });", getNetwork()));
	}

	private void injectCurrentPosition() {
		injectCurrentPosition(expandedRemoteUrlWebView == null ? webView : expandedRemoteUrlWebView);
	}

	private void injectCurrentPosition(int width, int height) {
		injectCurrentPosition(webView, width, height);
	}

	private void injectCurrentPosition(int width, int height, int x, int y) {
		injectCurrentPosition(webView, width, height, x, y);
	}

	/**
	 * Uses the layout size unless either side is MATCH_PARENT, then the measured size, and
	 * converts it to dp.
	 */
	private void injectCurrentPosition(WebView webView) {
		int w = webView.getLayoutParams().width;
		int h = webView.getLayoutParams().height;
		if(h == ViewGroup.LayoutParams.MATCH_PARENT || w == ViewGroup.LayoutParams.MATCH_PARENT) {
			w = webView.getWidth();
			h = webView.getHeight();
		}
		w = (int) (w / density);
		h = (int) (h / density);
		injectCurrentPosition(webView, w, h);
	}

	/**
	 * Inline ads report their on-screen position, interstitials 0,0.
	 */
	private void injectCurrentPosition(WebView webView, int width, int height) {
		int[] location;
		location = new int[] { 0, 0 };

		if (placementType.equals(AditionView.PLACEMENT_TYPE_INLINE)) {
			location = getLocationOnScreenDP();
		}
		injectCurrentPosition(webView, width, height, location[0], location[1]);
	}

	/**
	 * The same rectangle is sent as currentPosition and as screenPosition.
	 */
	private void injectCurrentPosition(WebView webView, int width, int height, int x, int y) {
		injectJavascript(webView, String.format("window.AdSDK.core.fireChangeEvent({ currentPosition: { x: %d, y: %d, width: %d, height: %d }}); ", x, y, width, height));
		injectJavascript(webView, String.format("window.AdSDK.core.fireChangeEvent({ screenPosition:  { x: %d, y: %d, width: %d, height: %d }}); ", x, y, width, height));
	}

	/**
	 * The event carries the state name from getCurrentState.
	 */
	private void injectCurrentState() {
		int[] location = getLocationOnScreenDP();
		int x = location[0], y = location[1];
		String js;
		switch (state) {
			case STATE_DEFAULT:
				js = String.format("window.AdSDK.core.fireChangeEvent({ state: 'default' });");
				break;
			case STATE_EXPANDED:
				js = String.format("window.AdSDK.core.fireChangeEvent({ state: '%s' });", getCurrentState());
				break;
			case STATE_RESIZED:
				js = String.format("window.AdSDK.core.fireChangeEvent({ state: 'resized' });");
				break;
			case STATE_HIDDEN:
			default:
				js = "window.AdSDK.core.fireChangeEvent({ state: '" + getCurrentState() + "' });";
		}
		injectJavascript(js);
	}

	private void injectDefaultPosition() {
		injectDefaultPosition(webView, defaultWidth, defaultHeight, defaultX, defaultY);
	}

	private void injectDefaultPosition(WebView webView, int w, int h, int x, int y) {
		injectJavascript(webView, String.format("window.AdSDK.core.fireChangeEvent({ defaultPosition: { x: %d, y: %d, width: %d, height: %d }}); ", x, y, w, h));
	}

	/**
	 * Example: a message it's ignored is sent as it\'s ignored inside the quoted argument.
	 */
	private void injectErrorEvent(String message, String action) {
		injectJavascript(String.format("window.AdSDK.core.fireErrorEvent('%s','%s');", escapeJsString(message), escapeJsString(action)));
	}

	/**
	 * Escapes a value for use inside a single-quoted JavaScript string literal.
	 */
	private static String escapeJsString(String value) {
		// Backslashes are escaped first so those added for quotes and line breaks are not doubled;
		// null stays null and prints as the word null in the formatted script.
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/*
	 * inject JavaScript code into webview
	 */
	private static void injectJavascript(WebView view, String javascript) {
		// Injected code is prefixed with the mraidCheck.js asset unless a caller asks otherwise.
		injectJavascript(view, javascript, true);
	}

	/**
	 * Runs the code as a javascript: URL wrapping it in an immediately invoked function; only the
	 * mraid.js preload in expand skips the check prefix.
	 */
	private static void injectJavascript(WebView view, String javascript, boolean withMraidCheck) {
		try {
			Log.d("[adview] injecting: " + javascript);
			String js = withMraidCheck ? FileUtil.getBase64Asset("mraidCheck.js") + ";" + javascript : javascript;
			view.loadUrl(String.format(Locale.US, "javascript:(function(){%s})()", js));
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Goes to the remote expanded view while one exists, otherwise to webView.
	 */
	private void injectJavascript(String javascript) {
		injectJavascript(expandedRemoteUrlWebView == null ? webView : expandedRemoteUrlWebView, javascript);
	}

	/**
	 * Sent in dp.
	 */
	private void injectMaxSize() {
		injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ maxSize: { width: %d, height: %d } });", maxWidth, maxHeight));
	}

	private void injectPlacementType(String placementType) {
		injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ placementType: '%s' });", placementType));
	}

	private void injectScreenSize() {
		injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ screenSize: { width: %d, height: %d } });", displayWidth, displayHeight));
	}

	private void injectViewableChangeEvent(boolean changeTo) {
		injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ viewable: %b });", changeTo));
	}

	private void injectVisibilityChangeEvent(int changeTo) {
		injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ visibility: %d });", changeTo));
	}

	private void passFeatureInfoToWebLayer() {
		boolean makePhone = false;

		if (getContext().checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
			makePhone = true;
		}

		// These ten are always reported; the rest depend on permissions, sensors or installed
		// apps.
		String init = "'level-1', 'level-2', 'audio', 'video', 'screen', 'network', 'map', 'orientation', 'shake', 'tilt'";

		if (makePhone) {
			init += ", 'phone'";
		}

		boolean accessCamera = false;
		if (getContext().checkCallingOrSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
			accessCamera = true;
		}
		if (accessCamera) {
			init += ", 'camera'";
		}

		SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

		boolean accessGyroscope = false;
		if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
			accessGyroscope = true;
		}
		if (accessGyroscope) {
			init += ", 'rotation'";
		}

		boolean accessMagneticField = false;
		if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
			accessMagneticField = true;
		}
		if (accessMagneticField) {
			init += ", 'heading'";
		}

		boolean accessLocation = false;
		// Location counts with coarse permission alone, or with fine permission plus a GPS
		// feature.
		if ((getContext().checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
		        || (getContext().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
		                && FeatureHelper.hasSystemFeature(getContext(), "android.hardware.location.gps"))) {
			accessLocation = true;
		}
		if (accessLocation) {
			init += ", 'location'";
		}

		// Email is always listed.
		init += ", 'email'";

		boolean makeSMS = false;
		if (getContext().checkCallingOrSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED) {
			makeSMS = true;
		}
		if (makeSMS) {
			init += ", 'sms'";
		}

		// Calendar is listed when some activity handles an insert-event intent; before Ice Cream
		// Sandwich an edit intent on the event type is checked instead.
		PackageManager packageManager = getContext().getPackageManager();
		Intent calendarIntent = new Intent();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			calendarIntent.setAction(Intent.ACTION_EDIT);
			calendarIntent.setType("vnd.android.cursor.item/event");
		} else {
			calendarIntent.setAction(Intent.ACTION_INSERT);
			calendarIntent.setData(CalendarContract.Events.CONTENT_URI);
		}
		boolean makeCalendar = false;
		List<ResolveInfo> listCalendarApps = packageManager.queryIntentActivities(calendarIntent, 0);
		if (!listCalendarApps.isEmpty()) {
			makeCalendar = true;
		}

		if (makeCalendar) {
			init += ", 'calendar'";
		}

		injectJavascript(String.format("window.AdSDK.core.fireChangeEvent({ supports: [%s] });", init));
		// Default and current positions are sent only the first time.
		if(!hasInjectedPositions) {
			hasInjectedPositions = true;
			setAndInjectDefaultPosition();
			injectCurrentPosition(webView);
		}
		// Placement, network, max size and screen size follow on every call.
		injectPlacementType(placementType);
		injectCurrentNetworkStatus();
		injectMaxSize();
		injectScreenSize();
	}

	private void putPlaceholderInParent() {
		// Set before removal so the detach from the parent does not pause the WebView.
		isTransitioning = true;
		try {
			ViewGroup parent = getParentAndSaveIndex();
			// Only the first call swaps the view for the placeholder; repeated calls change
			// nothing.
			if (parent.indexOfChild(getPlaceHolder()) == -1) {
				parent.addView(getPlaceHolder(), getIndexInParent());
				parent.removeView(this);
			}
		} catch (NullPointerException e) {
			throw new MissingRequirementException("Can't get parent, view not in hierarchy. Add first, then execute.");
		}
	}

	private void resetLayout() {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Without a captured initial size only visibility and layout are refreshed.
		if (gotLayoutParams) {
			params.height = initLayoutHeight;
			params.width = initLayoutWidth;
			// shrink the web view, then restore it to match_parent after a short delay to force a relayout
			ViewGroup.LayoutParams webViewParams = webView.getLayoutParams();
			// Shrinks the WebView to 1 by 1 px and restores MATCH_PARENT 100 ms later, so it lays
			// out again at the restored size.
			webViewParams.height = 1;
			webViewParams.width = 1;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams webViewParams = webView.getLayoutParams();
					webViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					webViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					webView.requestLayout();
				}
			}, 100);
		}
		setVisibility(VISIBLE);
		requestLayout();
	}

	private void resize() {
		if (placementType.equals(PLACEMENT_TYPE_INTERSTITIAL)) {
			injectErrorEvent("Interstitials are not resizable", "resize");
			return;
		}

		callBeforeEventHandler(Constants.EVENT_AD_RESIZE);

		// Sizes and offsets come in dp and the position is relative to the default position.
		// Example: at density 2, offsetX 10 and defaultX 20 give x = 20 + 40 = 60 px.
		int width = (int) (resizeProperties.getWidth() * density);
		int height = (int) (resizeProperties.getHeight() * density);
		int x = (int) (resizeProperties.getOffsetX() * density + defaultX * density);
		int y = (int) (resizeProperties.getOffsetY() * density + defaultY * density);

		FrameLayout root = (FrameLayout) getRootView();

		// Unless offscreen is allowed, size and position are clamped into maxWidth by maxHeight.
		// Example at density 2 with maxWidth 360 dp: container 720 px, width 600 px, and an x of
		// 240 px is pulled back to 720 - 600 = 120.
		if (!resizeProperties.isAllowOffscreen()) {
			int containerWidth = (int) (maxWidth * density);
			int containerHeight = (int) (maxHeight * density);
			width = Math.max(Math.min(width, containerWidth), 0);
			x = Math.max(Math.min(x, containerWidth - width), 0);
			height = Math.max(Math.min(height, containerHeight), 0);
			y = Math.max(Math.min(y, containerHeight - height), 0);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.topMargin = y;
		params.leftMargin = x;

		// The first resize moves the view into a new overlay at the computed margins; later ones
		// only update its params.
		if (state != STATE_RESIZED) {
			putPlaceholderInParent();
			RelativeLayout overlay = getBackgroundOverlay();
			backupLayoutParams = getLayoutParams();
			overlay.addView(this, params);
			root.addView(overlay);
			state = STATE_RESIZED;
		} else {
			setLayoutParams(params);
			this.getBackgroundOverlay().requestLayout();
		}

		injectCurrentState();
		// Close region placed by customClosePosition; the image is not drawn while resized.
		handleCloseRegion(false);
		sdkEventDispatcher.fireEvent(Constants.EVENT_AD_RESIZE, "");
	}

	/**
	 * Example: a visible frame of 1080 by 1776 px at density 3 gives a maximum of 360 by 592 dp.
	 */
	private void sanitizeMaxDimensions() {
		Rect canvas = getViewportDimensionRP();
		this.maxWidth = (int) ((canvas.right - canvas.left) / density);
		this.maxHeight = (int) ((canvas.bottom - canvas.top) / density);
	}

	private void setAdParameters(AdDAO ad) {
		adWidth = ad.width;
		adHeight = ad.height;
		adJson = ad.json;
	}

	/**
	 * Stores the view's current size and, for inline ads, its screen position in dp, then sends
	 * them as defaultPosition; interstitials use 0,0.
	 */
	private void setAndInjectDefaultPosition() {
		isDefaultPositionSet = true;
		defaultWidth = (int) (getWidth() / density);
		defaultHeight= (int) (getHeight() / density);

		int[] location = new int[] { 0, 0 };

		if (placementType.equals(AditionView.PLACEMENT_TYPE_INLINE)) {
			location = getLocationOnScreenDP();
		}

		defaultX = location[0];
		defaultY = location[1];
		injectDefaultPosition();
	}

	/**
	 * dom_loaded reaches observers before the page hears mraid.signalReady.
	 */
	private void signalReady() {
		sdkEventDispatcher.fireEvent(LOADING_STATE_DOM_LOADED, "");
		injectJavascript(webView, "window.mraid.signalReady();");
	}

	/**
	 * Event names from the page map to listener calls; unknown names are ignored, and location
	 * changes do nothing without a provider.
	 */
	private void switchService(String serviceName, boolean enabled) {
		if (serviceName.equals("tiltChange")) {
			if (enabled) {
				accelListener.startTrackingTilt();
			} else {
				accelListener.stopTrackingTilt();
			}
		} else if (serviceName.equals("shake")) {
			if (enabled) {
				accelListener.startTrackingShake();
			} else {
				accelListener.stopTrackingShake();
			}
		} else if (serviceName.equals("headingChange")) {
			if (enabled) {
				accelListener.startTrackingHeading();
			} else {
				accelListener.stopTrackingHeading();
			}
		} else if (serviceName.equals("locationChange")) {
			if (locListener != null) {
				if (enabled) {
					locListener.startTracking();
				} else {
					locListener.stopTracking();
				}
			}
		} else if (serviceName.equals("rotationChange")) {
			if (enabled) {
				accelListener.startTrackingRotation();
			} else {
				accelListener.stopTrackingRotation();
			}
		} else if (serviceName.equals("networkChange")) {
			if (enabled) {
				networkListener.startNetworkListener();
			} else {
				networkListener.stopNetworkListener();
			}
		}
	}

	/**
	 * Lets the activity follow the sensor again after an expand locked it.
	 */
	private void unlockOrientation() {
		((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Repositions an existing close region after rotation with the same rules as
	 * handleCloseRegion; rules are added to its existing params.
	 */
	private void updateCloseRegion() {
		if (closeRegion != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeRegion.getLayoutParams();
			if (state == STATE_RESIZED) {
				if (resizeProperties.getCustomClosePosition().contains("left")) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}

				if (resizeProperties.getCustomClosePosition().contains("bottom")) {
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

			closeRegion.setLayoutParams(params);
		}
	}

	/**
	 * Screen size in dp first, then the max size from the visible frame.
	 */
	private void updateScreenSize(Context context) {
		Point screenSize = getScreenSize(context);
		displayWidth = (int)(screenSize.x / density);
		displayHeight = (int)(screenSize.y / density);
		sanitizeMaxDimensions();
	}

	/**
	 * Ids must be non-empty, else RuntimeException; missing optional strings become empty.
	 */
	private void validateParameters() {
		if (contentUnitID == null || contentUnitID.equals("")) {
			throw new RuntimeException("ContentUnitID must be set");
		}

		if (networkID == null || networkID.equals("")) {
			throw new RuntimeException("NetworkID must be set");
		}

		if (keyword == null) {
			keyword = "";
		}
		if (trackingGroupName == null) {
			trackingGroupName = "";
		}
		if (humanLanguage == null) {
			humanLanguage = "";
		}
	}
}
