package se.valnovia.golf.utils;

/**
 * Callback for a permission request that reports only granted or denied, with no further details.
 */
public interface PermissionResultListener {
    void onPermissionGranted();
    void onPermissionDenied();
}
