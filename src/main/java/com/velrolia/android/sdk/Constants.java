package com.velrolia.android.sdk;

import android.Manifest;

/**
 * Constants used throughout the SDK
 */
public class Constants {

	/**
	 * URL parameter constants
	 */
	public static final String ADSERVER_SCHEME = "https"; // without ://

	public static final String ADSERVER_HOSTNAME = "adsdk.ads.example"; // without
																			// protocol
																			// prefix

	static final String ERROR_REPORTING_URL = "https://diag.ads.example";
	
	public static final String LOG_TAG = "AdSDK";
	
	public static final String LOG_TAG_CONSOLE = "AdSDKConsoleLog";

	/**
	 * Name of the shared preferences file where the PREF_ keys below are read.
	 */
	public static final String PREFS = "adition.sdk.prefs";
	
	/**
	 * Preferences values. Can be set in the "adition.sdk.prefs" preferences file
	 */
	public static final String PREF_HTTPD_PORT = "ADSDK_PORT";
	
	public static final String PREF_ERROR_REPORT_LEVEL = "ADSDK_REPORT_LEVEL";
	
	/**
	 * The SDK should serve assets from the Android resource directory
	 */
	public static boolean USE_RESOURCE_ASSETS = false;
	
	/**
	 * The SDKs communication protocol version
	 */	
	public static final int ADSDK_API = 6;
	
	/**
	 * Code version
	 */
	public static final int VERSION_NUMBER = 21;
	
	/**
	 * SDK should try to request local banners, if unable to retrieve ad for user location
	 */
	final static boolean SHOW_OFFLINE_ADS = false;
	

	/**
	 * The order is significant. ErrorReportTask sets bit i of its permission mask for entry i, so
	 * reordering or inserting entries changes the meaning of reported masks. With INTERNET and
	 * CAMERA granted the mask is 1 + 8 = 9. The eight entries use bits 0 to 7.
	 */
	final static String[] POSSIBLE_PERMISSIONS = {
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.SEND_SMS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * port of local server (i.e. the content management server). Set with property value 'ADSDK_PORT'
	 */
	public static final int LOCAL_SERVER_PORT = 54321;
	
	/**
	 * minimum milliseconds between location updates
	 */
	final static int LOC_INTERVAL = 1000;

	
	/**
	 * Lock object for http lock
	 */
	final static Object HTTP_LOCK = new Object();
	
	/**
	 * Events for included javascript events
	 */
	public final static String EVENT_AD_SHOW = "ad_show";
	public final static String EVENT_AD_CLOSE = "ad_close";
	public final static String EVENT_AD_RESIZE = "ad_resize";
	public final static String EVENT_AD_EXPAND = "ad_expand";
	
	public final static String EVENT_NO_BANNER = "no_banner";
	public final static String EVENT_BANNER_RECEIVED = "banner_received";

	public final static String EVENT_DOM_LOADED = "dom_loaded";
	public final static String EVENT_REQUEST_ERROR = "request_error";

}
