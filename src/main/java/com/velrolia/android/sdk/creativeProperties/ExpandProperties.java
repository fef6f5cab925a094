/*
 * Holds a creative's expand size and custom-close flag, read from JSON, written back by toJSON,
 * and passed between components through a Parcel. writeToParcel and CREATOR must handle the three
 * values in the same order, field for field.
 */
package com.velrolia.android.sdk.creativeProperties;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The creative's mraid expand properties.
 */
public class ExpandProperties implements Parcelable {
	private int width;
	private int height;
	private boolean useCustomClose;

	public static ExpandProperties fromJSON(JSONObject json) {
		ExpandProperties properties = new ExpandProperties();
		// optInt gives 0 when the key is missing or not a number, so an absent size reads as 0 by
		// 0.
		properties.width = json.optInt("width");
		properties.height = json.optInt("height");
		properties.useCustomClose = json.optBoolean("useCustomClose");
		return properties;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isUseCustomClose() {
		return useCustomClose;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("width", width).put("height", height).put("useCustomClose", useCustomClose);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(width);
		out.writeInt(height);
		// Booleans travel as ints; createFromParcel treats only 1 as true.
		out.writeInt(useCustomClose ? 1 : 0);
	}

	public static final Creator<ExpandProperties> CREATOR = new Creator<ExpandProperties>() {
		@Override
		public ExpandProperties createFromParcel(Parcel in) {
			ExpandProperties properties = new ExpandProperties();
			properties.width = in.readInt();
			properties.height = in.readInt();
			// Reads width, height, then the flag, matching the write order; a changed order would
			// swap width and height.
			properties.useCustomClose = in.readInt() == 1;
			return properties;
		}

		@Override
		public ExpandProperties[] newArray(int size) {
			return new ExpandProperties[size];
		}
	};
}
