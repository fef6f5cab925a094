/*
 * A single shared HTTP client for ad requests. get sends a GET with the stored cookies whose
 * domain ends the request host, stores the cookies the answer sets, and returns the body.
 * adRequest parses that body as UTF-8 JSON into an AdDAO and, for a non-empty ad without error,
 * fetches its files through CacheManager. Failures in adRequest come back as an AdDAO with error
 * set, not as exceptions.
 */
package com.velrolia.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.velrolia.android.sdk.cache.CacheManager;
import com.velrolia.android.sdk.dao.AdDAO;

import org.apache.http.HttpEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's HTTP client, with one cookie store for every request (AditionActivity copies it into
 * its WebView). Callers hold Constants.HTTP_LOCK.
 */
public class HTTPConnection {
	private static final HTTPConnection INSTANCE = new HTTPConnection();

	/**
	 * Shared by all requests; the CopyOnWriteArrayList lets storeCookies remove entries while
	 * iterating over the list.
	 */
	public final List<Cookie> cookies = new CopyOnWriteArrayList<Cookie>();

	public static HTTPConnection getInstance() {
		return INSTANCE;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/**
	 * Requests an ad from the URL and downloads its files to the local server. A failed request
	 * gives an ad with error set.
	 */
	public AdDAO adRequest(Context context, String url, String userAgent) {
		try {
			// A status of 400 or more, a network failure or a body that is not a JSON object all
			// end in the catch below.
			AdDAO ad = AdDAO.fromJSON(new JSONObject(new String(get(url, userAgent), "UTF-8")));
			if (!ad.empty && !ad.error) {
				CacheManager.getInstance(context).getSync(ad.files);
			}
			return ad;
		} catch (IOException | JSONException e) {
			com.velrolia.android.sdk.util.Log.e("ad request failed: " + url, e);
			AdDAO ad = new AdDAO();
			ad.error = true;
			return ad;
		}
	}

	public HttpEntity getRequest(Context context, Uri uri) throws IOException {
		return new ByteArrayEntity(get(uri.toString(), null));
	}

	public static String inputStreamToString(InputStream in) throws IOException {
		return new String(readAll(in), "UTF-8");
	}

	/**
	 * GET with the stored cookies; the cookies of the answer are stored.
	 */
	byte[] get(String url, String userAgent) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connect within 10 s and wait at most 20 s for data; a timeout throws an IOException.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		StringBuilder cookieHeader = new StringBuilder();
		for (Cookie cookie : cookies) {
			// Domain matching is a suffix test, so a cookie stored for example.com goes to
			// ads.example.com; matching cookies are joined as "a=1; b=2".
			if (connection.getURL().getHost().endsWith(cookie.getDomain())) {
				cookieHeader.append(cookieHeader.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
			}
		}
		if (cookieHeader.length() > 0) {
			connection.setRequestProperty("Cookie", cookieHeader.toString());
		}
		try {
			// A status of 400 or more throws before any cookie is stored or any body is read.
			if (connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					for (String value : header.getValue()) {
						storeCookies(value, connection.getURL().getHost());
					}
				}
			}
			try (InputStream in = connection.getInputStream()) {
				return readAll(in);
			}
		} finally {
			// Runs on every path, after the body is read or after an exception is thrown.
			connection.disconnect();
		}
	}

	private void storeCookies(String header, String host) {
		for (HttpCookie parsed : HttpCookie.parse(header)) {
			BasicClientCookie cookie = new BasicClientCookie(parsed.getName(), parsed.getValue());
			// A Set-Cookie without Domain or Path is stored for the request host with path "/".
			cookie.setDomain(parsed.getDomain() != null ? parsed.getDomain() : host);
			cookie.setPath(parsed.getPath() != null ? parsed.getPath() : "/");
			// A new cookie replaces any stored one with the same name and domain.
			for (Cookie old : cookies) {
				if (old.getName().equals(cookie.getName()) && old.getDomain().equals(cookie.getDomain())) {
					cookies.remove(old);
				}
			}
			cookies.add(cookie);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until read returns -1 at the end of the stream, keeping the whole body in memory.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
