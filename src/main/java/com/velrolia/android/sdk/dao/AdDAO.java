/*
 * Turns the ad server's JSON reply into public fields and keeps the raw object in json for
 * anything not copied. Absent texts become "", absent numbers 0, and missing options fall back to
 * an AdOptions with its defaults. A reply without "empty" counts as no ad, and one without "error"
 * as no error. Each entry of "files" becomes a FileDAO whose url CacheManager.getSync may later
 * point at the local server.
 */
package com.velrolia.android.sdk.dao;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer to an ad request.
 */
public class AdDAO {
	public List<FileDAO> files = new ArrayList<FileDAO>();
	public boolean error;
	/**
	 * Starts true, so an AdDAO built without fromJSON also counts as no ad.
	 */
	public boolean empty = true;
	public String adType = "";
	public String clickUrl = "";
	public int width;
	public int height;
	public String networkId = "";
	public String campaignId = "";
	public String bannerId = "";
	public String contentunitId = "";
	public String placementType = "";
	public JSONObject json;
	public AdOptions options = new AdOptions();

	/**
	 * Reads the ad server's JSON reply; a reply without "empty": false is no ad.
	 */
	public static AdDAO fromJSON(JSONObject json) {
		AdDAO ad = new AdDAO();
		ad.json = json;
		ad.error = json.optBoolean("error", false);
		// For example, {"adType":"x"} with no "empty" key is still reported as empty.
		ad.empty = json.optBoolean("empty", true);
		ad.adType = json.optString("adType");
		ad.clickUrl = json.optString("clickUrl");
		ad.width = json.optInt("width");
		ad.height = json.optInt("height");
		ad.networkId = json.optString("networkId");
		ad.campaignId = json.optString("campaignId");
		ad.bannerId = json.optString("bannerId");
		ad.contentunitId = json.optString("contentunitId");
		ad.placementType = json.optString("placementType");
		ad.options = optionsFrom(json.optJSONObject("options"));
		JSONArray files = json.optJSONArray("files");
		// The null check sits in the loop condition, so a reply without a "files" array leaves the
		// list empty.
		for (int i = 0; files != null && i < files.length(); i++) {
			JSONObject f = files.optJSONObject(i);
			FileDAO file = new FileDAO();
			file.name = f.optString("name");
			file.url = f.optString("url");
			// Each file gets its own options; a file entry without an "options" object gets
			// defaults, not the ad's options.
			file.options = optionsFrom(f.optJSONObject("options"));
			ad.files.add(file);
		}
		return ad;
	}

	private static AdOptions optionsFrom(JSONObject json) {
		AdOptions options = new AdOptions();
		// json is null when "options" is missing or not an object; returning a default AdOptions
		// means callers never have to check for null.
		if (json == null) {
			return options;
		}
		options.clickUrl = json.optString("clickUrl");
		options.body = json.optString("body");
		options.backgroundColor = json.optString("backgroundColor");
		options.foregroundColor = json.optString("foregroundColor");
		options.closesAfter = json.optString("closesAfter");
		options.expandsAfter = json.optString("expandsAfter");
		options.collapsesAfter = json.optString("collapsesAfter");
		options.buttonText = json.optString("buttonText");
		options.buttonColor = json.optString("buttonColor");
		options.buttonTextColor = json.optString("buttonTextColor");
		// Numbers that are missing or not numeric read as 0, the same value an unset int field
		// holds.
		options.animationTime = json.optInt("animationTime");
		options.delayTime = json.optInt("delayTime");
		options.usesCustomClose = json.optBoolean("usesCustomClose");
		options.closeImageSizeWidth = json.optInt("closeImageSizeWidth");
		options.closeImageSizeHeight = json.optInt("closeImageSizeHeight");
		options.closeImagePlace = json.optString("closeImagePlace");
		options.expandsToWidth = json.optInt("expandsToWidth");
		options.expandsToHeight = json.optInt("expandsToHeight");
		options.cornerRadius = json.optInt("cornerRadius");
		options.borderWidth = json.optInt("borderWidth");
		return options;
	}
}
