package com.velrolia.android.sdk;

/**
 * Thrown when an AditionView is asked for something its state does not allow.
 */
public class InternalStateException extends RuntimeException {
	/**
	 * Unchecked, so callers need not declare it.
	 */
	public InternalStateException(String message) {
		super(message);
	}
}
