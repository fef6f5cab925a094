package com.velrolia.android.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.velrolia.android.sdk.HTTPConnection;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's own scripts and templates, and images kept as text.
 */
public class FileUtil {

	/**
	 * The text of one of the SDK's files ("mraid.js", "mraidCheck.js", "Nobannerhtml",
	 * "&lt;adType&gt;html"); "" when there is no such file.
	 */
	public static String getBase64Asset(String name) {
		// Reads from the class path next to the SDK classes, not from the app's assets. The name
		// is used as given.
		try (InputStream in = FileUtil.class.getResourceAsStream("/com/velrolia/android/sdk/assets/" + name)) {
			// A missing resource gives a null stream and so "".
			return in != null ? HTTPConnection.inputStreamToString(in) : "";
		} catch (IOException e) {
			Log.e(e);
			return "";
		}
	}

	/**
	 * The text of the app's raw resource of that name; "" when there is none.
	 */
	public static String readFileFromRawResources(String name, Context context) {
		// getIdentifier returns 0 when there is no raw resource of that name. The name has no
		// extension.
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		if (id == 0) {
			return "";
		}
		try (InputStream in = context.getResources().openRawResource(id)) {
			return HTTPConnection.inputStreamToString(in);
		} catch (IOException e) {
			Log.e(e);
			return "";
		}
	}

	/**
	 * An image kept as base64 text.
	 */
	public static Bitmap stringToBitmap(String data) {
		// Base64.decode throws IllegalArgumentException on malformed text. decodeByteArray returns
		// null when the bytes are not an image.
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
