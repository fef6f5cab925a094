/*
 * Holds a creative's resize box in dp: its size, its offset, where the close control sits, and
 * whether the box may extend off screen. fromJSON fills missing numbers with 0, and a missing
 * close position or offscreen flag with "top-right" and true, the same defaults the fields start
 * with. writeToParcel writes six values that CREATOR reads back in the same order.
 */
package com.velrolia.android.sdk.creativeProperties;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The creative's mraid resize properties, in dp.
 */
public class ResizeProperties implements Parcelable {
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	private String customClosePosition = "top-right";
	private boolean allowOffscreen = true;

	public static ResizeProperties fromJSON(JSONObject json) {
		ResizeProperties properties = new ResizeProperties();
		// A missing width or height reads as 0; nothing here checks the values against the screen,
		// so callers get them exactly as the creative sent them.
		properties.width = json.optInt("width");
		properties.height = json.optInt("height");
		properties.offsetX = json.optInt("offsetX");
		properties.offsetY = json.optInt("offsetY");
		properties.customClosePosition = json.optString("customClosePosition", "top-right");
		properties.allowOffscreen = json.optBoolean("allowOffscreen", true);
		return properties;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public boolean isAllowOffscreen() {
		return allowOffscreen;
	}

	public String getCustomClosePosition() {
		return customClosePosition;
	}

	public JSONObject toJSON() throws JSONException {
		// Writes all six keys, so fromJSON(toJSON()) gives back the same values.
		return new JSONObject().put("width", width).put("height", height).put("offsetX", offsetX).put("offsetY", offsetY)
				.put("customClosePosition", customClosePosition).put("allowOffscreen", allowOffscreen);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(offsetX);
		out.writeInt(offsetY);
		out.writeString(customClosePosition);
		out.writeInt(allowOffscreen ? 1 : 0);
	}

	public static final Creator<ResizeProperties> CREATOR = new Creator<ResizeProperties>() {
		@Override
		public ResizeProperties createFromParcel(Parcel in) {
			ResizeProperties properties = new ResizeProperties();
			properties.width = in.readInt();
			properties.height = in.readInt();
			properties.offsetX = in.readInt();
			properties.offsetY = in.readInt();
			// The string sits between the four ints and the flag, exactly as writeToParcel wrote
			// it; moving any read shifts every value after it.
			properties.customClosePosition = in.readString();
			properties.allowOffscreen = in.readInt() == 1;
			return properties;
		}

		@Override
		public ResizeProperties[] newArray(int size) {
			return new ResizeProperties[size];
		}
	};
}
