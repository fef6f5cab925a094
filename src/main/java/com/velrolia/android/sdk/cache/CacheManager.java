/*
 * Requests ads from the ad server and stores ad templates and downloaded ad files in one cache
 * folder, then hands out loopback addresses so creatives load them from the device. A single
 * instance, created by the first getInstance call, owns the folder under the app's cache
 * directory. getSync rewrites each FileDAO's url in place, so callers keep using the same objects
 * after the download.
 */
package com.velrolia.android.sdk.cache;

import android.content.Context;
import android.net.Uri;

import com.velrolia.android.sdk.Constants;
import com.velrolia.android.sdk.HTTPConnection;
import com.velrolia.android.sdk.dao.AdDAO;
import com.velrolia.android.sdk.dao.FileDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Asks the ad server for ads and keeps their templates and files where the local server serves
 * them (under getAddressForStorage()).
 */
public class CacheManager {
	private static CacheManager instance;

	private final Context context;
	private final File storage;

	private CacheManager(Context context) {
		// Keeps the application context rather than the caller's, because the static instance
		// holds it for as long as the process runs.
		this.context = context.getApplicationContext();
		this.storage = new File(this.context.getCacheDir(), "adsdk");
		// mkdirs returns false without throwing when the folder already exists or cannot be made;
		// if it is missing, a later write fails with an IOException.
		storage.mkdirs();
	}

	/**
	 * synchronized so two threads calling at the same time cannot each build an instance; any
	 * context passed after the first call is ignored.
	 */
	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	/**
	 * The folder whose files the local server serves.
	 */
	public File getStorage() {
		return storage;
	}

	/**
	 * Requests an ad for the content unit from the SDK's ad server.
	 */
	public AdDAO getSyncAd(String contentUnitID, String networkID, String keyword, int maxWidth, int maxHeight, String trackingGroupName, String humanLanguage, String profileTargeting, String userAgent) {
		// Each argument becomes one query parameter, encoded by Uri.Builder; for example, maxWidth
		// 320 is sent as w=320.
		Uri uri = new Uri.Builder()
				.scheme(Constants.ADSERVER_SCHEME)
				.authority(Constants.ADSERVER_HOSTNAME)
				.path("/ad")
				.appendQueryParameter("api", String.valueOf(Constants.ADSDK_API))
				.appendQueryParameter("cu", contentUnitID)
				.appendQueryParameter("nw", networkID)
				.appendQueryParameter("kw", keyword)
				.appendQueryParameter("w", String.valueOf(maxWidth))
				.appendQueryParameter("h", String.valueOf(maxHeight))
				.appendQueryParameter("tg", trackingGroupName)
				.appendQueryParameter("hl", humanLanguage)
				.appendQueryParameter("pt", profileTargeting)
				.build();
		return HTTPConnection.getInstance().adRequest(context, uri.toString(), userAgent);
	}

	/**
	 * Downloads each file not yet local and points its url at the local server.
	 */
	public void getSync(java.util.List<FileDAO> files) throws IOException {
		String local = getAddressForStorage();
		for (FileDAO file : files) {
			// Entries with no url, or whose url already points at the local server from an earlier
			// call, are skipped, so calling twice downloads nothing new.
			if (file.url == null || file.url.isEmpty() || file.url.startsWith(local)) {
				continue;
			}
			String path = Uri.parse(file.url).getLastPathSegment();
			// Keeps the extension so the local server can pick a MIME type: ".../img/logo.png"
			// gives ".png", and a last segment without a dot gives "".
			String extension = path != null && path.contains(".") ? path.substring(path.lastIndexOf('.')) : "";
			// The name comes from the url's hash in hex, so the same url always maps to the same
			// file and a repeat download overwrites it.
			String name = "file_" + Integer.toHexString(file.url.hashCode()) + extension;
			try (OutputStream out = new FileOutputStream(new File(storage, name))) {
				HTTPConnection.getInstance().getRequest(context, Uri.parse(file.url)).writeTo(out);
			}
			// Set only after the write has finished; if a download throws, the IOException leaves
			// the method, and this file and all later ones keep their remote urls.
			file.url = local + name;
		}
	}

	public void cacheAdTemplate(String html, String identifier) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(storage, identifier))) {
			out.write(html.getBytes("UTF-8"));
		}
	}

	public String getAddressForStorage() {
		int port = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE).getInt(Constants.PREF_HTTPD_PORT, Constants.LOCAL_SERVER_PORT);
		return "http://127.0.0.1:" + port + "/cache/";
	}
}
