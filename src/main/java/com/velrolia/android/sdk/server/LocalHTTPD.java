package com.velrolia.android.sdk.server;

import android.content.Context;

import com.velrolia.android.sdk.cache.CacheManager;
import com.velrolia.android.sdk.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * The SDK's server on 127.0.0.1: the proxy check page, mraid.js and the cached templates and ad
 * files. The constructor starts it; a BindException means the port is taken.
 */
public class LocalHTTPD extends NanoHTTPD {
	private final Context context;

	public LocalHTTPD(Context context, int port) throws IOException {
		super("127.0.0.1", port);
		this.context = context;
		// true makes the server threads daemons, so they do not keep the process alive.
		start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		if (uri.equals("/proxyCheck.html")) {
			return newFixedLengthResponse(Response.Status.OK, "text/html", "<html><head><title>OK</title></head><body>OK</body></html>");
		}
		// Any path ending in /mraid.js, e.g. "/x/mraid.js" or "/cache/mraid.js", gets the bundled
		// script. This check comes before the cache lookup.
		if (uri.endsWith("/mraid.js")) {
			return newFixedLengthResponse(Response.Status.OK, "application/javascript", FileUtil.getBase64Asset("mraid.js"));
		}
		if (uri.startsWith("/cache/")) {
			// For example, "/cache/file_1f.png" maps to "file_1f.png" inside the storage folder.
			File file = new File(CacheManager.getInstance(context).getStorage(), uri.substring("/cache/".length()));
			// Folders and missing names fall through to 404.
			if (file.isFile() && !uri.contains("..")) {
				try {
					// templates are stored under their identifier, without an extension
					String mime = file.getName().contains(".") ? getMimeTypeForFile(file.getName()) : "text/html";
					// The length is passed so the response is sent with a fixed length.
					return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
				} catch (IOException e) {
					return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
				}
			}
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
	}

	@Override
	public String toString() {
		return "LocalHTTPD 127.0.0.1:" + getListeningPort() + (isAlive() ? " alive" : " stopped");
	}
}
