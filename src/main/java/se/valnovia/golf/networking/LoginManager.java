/*
 * Wraps ValnoviaAPI.getInstance() for one device id. The setters collect the customer number and
 * post code. validateDevice turns the API's answer into LoginDevicesListener calls, and
 * updateDevice forwards the device id and customer number. Call setCustomerNumber first, or null
 * is passed to the API.
 */
package se.valnovia.golf.networking;

import se.valnovia.golf.interfaces.LoginDevicesListener;
import se.valnovia.golf.interfaces.ValidateDeviceListener;
import se.valnovia.golf.models.DeviceResponse;

/**
 * Holds device and customer details and forwards them to the shared ValnoviaAPI instance.
 */
public class LoginManager {
    private ValnoviaAPI valnoviaAPI;
    private String deviceId;
    private String customerNumber;
    private String postCode;

    public LoginManager(String deviceID) {
        valnoviaAPI = ValnoviaAPI.getInstance();
        deviceId = deviceID;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void validateDevice(LoginDevicesListener listener) {
        valnoviaAPI.validateDevice(deviceId, customerNumber, new ValidateDeviceListener() {
            @Override
            public void onResponse(DeviceResponse deviceResponse) {
                // Only the exact, case-sensitive status "success" counts as success. Any other
                // value goes to onFailure with the same device, and a null status throws
                // NullPointerException.
                if (deviceResponse.status.equals("success")) {
                    listener.onSuccess(deviceResponse.getDevice());
                } else {
                    listener.onFailure(deviceResponse.getDevice());
                }
            }

            @Override
            public void onFailure() {
                // A failed request carries no device or cause, so the listener gets onError with
                // no arguments.
                listener.onError();
            }
        });
    }

    public void updateDevice() {
        valnoviaAPI.updateDevice(deviceId, customerNumber);
    }
}
