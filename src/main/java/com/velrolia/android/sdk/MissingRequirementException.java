package com.velrolia.android.sdk;

/**
 * Thrown when the host app lacks a permission or declaration the SDK needs.
 */
public class MissingRequirementException extends RuntimeException {
	/**
	 * Unchecked, so it passes through methods without a throws clause.
	 */
	public MissingRequirementException(String message) {
		super(message);
	}
}
