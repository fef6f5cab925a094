/*
 * Callback for device validation. Unlike onResponse, which gets the parsed DeviceResponse,
 * onFailure carries no cause.
 */
package se.valnovia.golf.interfaces;

import se.valnovia.golf.models.DeviceResponse;

public interface ValidateDeviceListener {
    void onResponse(DeviceResponse deviceResponse);
    void onFailure();
}
