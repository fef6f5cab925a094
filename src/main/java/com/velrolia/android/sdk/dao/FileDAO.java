package com.velrolia.android.sdk.dao;

/**
 * One file of an ad: its alias in the template and where it is (after download, on the local
 * server).
 */
public class FileDAO {
	/**
	 * name and url are null until set. AdDAO.fromJSON sets them to "" when keys are missing.
	 */
	public String name;
	/**
	 * getSync replaces it with the local server address.
	 */
	public String url;
	public AdOptions options = new AdOptions();
}
