/*
 * Three-way callback for device login. LoginManager calls onSuccess or onFailure depending on the
 * response status, and calls onError when the request itself fails.
 */
package se.valnovia.golf.interfaces;

import se.valnovia.golf.models.Device;

public interface LoginDevicesListener {
    void onSuccess(Device device);
    void onFailure(Device device);
    void onError();
}
