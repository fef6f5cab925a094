/*
 * Builds a diagnostic report and posts it as JSON to the SDK error endpoint on a background
 * thread. The constructor records a bitmask of granted permissions. doInBackground combines that
 * bitmask with OS and log settings, the error text and stack trace, the ad view's JSON and all
 * system properties. It parses any form-encoded reply into a map. reportError and reportException
 * both call execute, so one instance can send only one report.
 */
package com.velrolia.android.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.velrolia.android.sdk.util.Log;
import com.velrolia.android.sdk.util.PermissionHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background params are strings: the error, the stack trace, then optional extra payloads. The
 * result is the parsed server reply.
 */
public class ErrorReportTask extends AsyncTask<String, String, HashMap<String, String>> {
	/**
	 * Serialised through toJSON; if it is null, the ADVIEW field and the PROPS field after it are
	 * left out of the report.
	 */
	public AditionView adView = null;
	private Context context;
	
	private final String POST_PARAM_API = "APIVERSION";
	private final String POST_PARAM_VERSION = "OSVERSION";
	private final String POST_PARAM_PERMISSIONS = "PERMISSION";
	private final String POST_PARAM_REPORT_LEVEL = "REPORTLEVEL";
	private final String POST_PARAM_LOG_LEVEL = "LOGLEVEL";
	private final String POST_PARAM_STACKTRACE = "STACKTRACE";
	private final String POST_PARAM_ERROR = "ERROR";
	
	private final String POST_PARAM_ADVIEW = "ADVIEW";
	private final String POST_PARAM_PROPS= "PROPS";
	
	/**
	 * Bitmask of granted permissions; it stays -1 only until the constructor replaces it.
	 */
	private int permissionSet = -1;
	
	public ErrorReportTask(Context context, AditionView adView) {
		
		int permissionSetValue = 0;
		
		// one bit per granted permission, in the order of POSSIBLE_PERMISSIONS
		for (int i = 0; i < Constants.POSSIBLE_PERMISSIONS.length; i++) {
			// Bit i is set when POSSIBLE_PERMISSIONS[i] is granted: with INTERNET (i = 0) and
			// ACCESS_FINE_LOCATION (i = 5) the value is 1 + 32 = 33, sent as hex "21". The
			// compound += narrows the double from Math.pow back to int.
			permissionSetValue += PermissionHelper.hasPermission(context, Constants.POSSIBLE_PERMISSIONS[i]) ? Math.pow(2, i) : 0;
		}
		
		this.context = context;
		this.permissionSet = permissionSetValue;
		this.adView = adView;
	}
	
	/**
	 * Splits the reply on "&" and then "="; a key without "=" maps to "", a repeated key keeps its
	 * last value, and only the text between the first and second "=" is kept, so "a=1&b&c=x=y"
	 * gives a→1, b→"", c→x.
	 */
	public static HashMap<String, String> parseResponse(String resp) throws UnsupportedEncodingException {
		
		HashMap<String, String> result = new HashMap<String, String>();
		
		String[] parts = resp.split("&");
		
		for (String part: parts) {
			String[] attr = part.split("=");
			
			result.put( URLDecoder.decode( attr[0], "UTF-8" ), attr.length > 1 ? URLDecoder.decode( attr[1], "UTF-8") : "" );
		}
		
		return result;
	}
	
	@Override
	protected HashMap<String, String> doInBackground(String... params) {
		
		HashMap<String, String> result = new HashMap<String, String>();
		
		try {
			
			HttpClient httpClient = new DefaultHttpClient();
			
			// With API 6 and version 21 this becomes ERROR_REPORTING_URL +
			// "/Android-AdSDK/6.21/error".
			String reportingUrl = String.format("%s/Android-AdSDK/%s/error", Constants.ERROR_REPORTING_URL, Integer.toString(Constants.ADSDK_API) + "." + Integer.toString(Constants.VERSION_NUMBER));
			
			HttpPost httpPost = new HttpPost( reportingUrl );
			
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("User-Agent", "AdSDK-ErrorReporter/" + Integer.toString(Constants.ADSDK_API) + "." + Constants.VERSION_NUMBER);
			
			JSONObject json = new JSONObject();
			// Fields are added in order inside one try, so the first failure, such as fewer than
			// two params, skips every later field while the request is still sent.
			try {
				json.put(POST_PARAM_API, Integer.toString( android.os.Build.VERSION.SDK_INT ) );
				json.put(POST_PARAM_VERSION, android.os.Build.VERSION.RELEASE );
				json.put(POST_PARAM_PERMISSIONS, Integer.toHexString( this.permissionSet ) );
				json.put(POST_PARAM_REPORT_LEVEL, Integer.toString( Log.REPORT_LEVEL ) );
				json.put(POST_PARAM_LOG_LEVEL, Integer.toString( Log.LOG_LEVEL ) );
				json.put(POST_PARAM_ERROR, params[0] );
				json.put(POST_PARAM_STACKTRACE, params[1] );
				json.put(POST_PARAM_ADVIEW, this.adView.toJSON() );
				json.put(POST_PARAM_PROPS, getProperties() );
			} catch (Exception e) {
				android.util.Log.e(Constants.LOG_TAG, e.getMessage(), e);
			}
			
			// Extra payloads are numbered from one: params[2] becomes KEY1 and params[3] becomes
			// KEY2.
			for (int i = 2; i < params.length; i++) {
				try {
					json.put("KEY" + Integer.toString( i - 1 ), params[i] );
				} catch (Exception e) {
					android.util.Log.e(Constants.LOG_TAG, e.getMessage(), e);	
				}
				
			}
			
			try {
				StringEntity se = new StringEntity(json.toString(), "UTF-8");
				httpPost.setEntity( se );
				
				HttpResponse response = httpClient.execute(httpPost);
				
				if (response != null) {
					String resp = EntityUtils.toString(response.getEntity());
					
					// An empty body leaves the result as an empty map.
					if (!resp.equals("")) {
						result = parseResponse(resp);
					}
				}
			} catch (Exception e) {
				android.util.Log.e(Constants.LOG_TAG, e.getMessage(), e);
			} finally {
				// Runs after success or failure, so each one-off client releases its connections.
				httpClient.getConnectionManager().shutdown();
			}
			
		} catch (Exception e) {
			android.util.Log.e(Constants.LOG_TAG, e.getMessage(), e);
		}
		
		return result;
	}

	/**
	 * Copies every JVM system property into a flat JSON object; a key that JSON rejects is skipped
	 * after its trace is printed.
	 */
	protected JSONObject getProperties() {
		
	      JSONObject result = new JSONObject();
	      
	      Properties props = System.getProperties();

	      Enumeration<?> keys = props.propertyNames();
	      
	      while(keys.hasMoreElements()) {
	          String key = (String)keys.nextElement();
	          
	          try {
				result.put(key, props.getProperty(key));
	          } catch (JSONException e) {
				e.printStackTrace();
	          }
	      }
		
		return result;
	}
	
	/**
	 * The parsed reply is not acted on here.
	 */
	@Override
	protected void onPostExecute(HashMap<String, String> result) {

		super.onPostExecute(result);
        
	}

	/**
	 * An AsyncTask can run only once, so a second call on the same instance throws
	 * IllegalStateException; that exception is logged and not passed on, so callers need a new
	 * task for each report.
	 */
	public void reportError(String... params) {
		try {
			execute(params);
		} catch (Exception e) {
			android.util.Log.e(Constants.LOG_TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Puts the throwable's class string, such as "class java.lang.IllegalStateException", first
	 * and its full stack trace second, then appends afterPayloads in the layout doInBackground
	 * reads.
	 */
	public void reportException(Throwable t, String... afterPayloads) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			
			String[] params = new String[afterPayloads.length + 2];
			params[0] = t.getClass().toString();
			params[1] = sw.toString();
			
			System.arraycopy(afterPayloads, 0, params, 2, afterPayloads.length);
			
			execute(params);
			
		} catch (Exception e) {
			android.util.Log.e(Constants.LOG_TAG, e.getMessage(), e);
		}
	}
	
}
