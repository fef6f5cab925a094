/*
 * Keeps whether the creative lets the device rotate and which orientation it forces, with JSON and
 * Parcel round trips. The field defaults and the fromJSON fallbacks agree: change allowed, "none"
 * forced.
 */
package com.velrolia.android.sdk.creativeProperties;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The creative's mraid orientation properties: "portrait", "landscape" or "none".
 */
public class OrientationProperties implements Parcelable {
	private boolean allowOrientationChange = true;
	private String forceOrientation = "none";

	public static OrientationProperties fromJSON(JSONObject json) {
		OrientationProperties properties = new OrientationProperties();
		// A missing key keeps rotation allowed rather than locking it.
		properties.allowOrientationChange = json.optBoolean("allowOrientationChange", true);
		// The value is kept as it stands, so a string other than the three listed reaches
		// getForceOrientation unchanged.
		properties.forceOrientation = json.optString("forceOrientation", "none");
		return properties;
	}

	public String getForceOrientation() {
		return forceOrientation;
	}

	public boolean isAllowOrientationChange() {
		return allowOrientationChange;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("allowOrientationChange", allowOrientationChange).put("forceOrientation", forceOrientation);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(allowOrientationChange ? 1 : 0);
		// writeString accepts null and createFromParcel reads it back as null; the int must come
		// first here because it is read first.
		out.writeString(forceOrientation);
	}

	public static final Creator<OrientationProperties> CREATOR = new Creator<OrientationProperties>() {
		@Override
		public OrientationProperties createFromParcel(Parcel in) {
			OrientationProperties properties = new OrientationProperties();
			properties.allowOrientationChange = in.readInt() == 1;
			properties.forceOrientation = in.readString();
			return properties;
		}

		@Override
		public OrientationProperties[] newArray(int size) {
			return new OrientationProperties[size];
		}
	};
}
