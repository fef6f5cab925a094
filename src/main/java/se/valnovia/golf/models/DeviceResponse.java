/*
 * Validation result with public fields. LoginManager reads status directly and reads the device
 * through getDevice.
 */
package se.valnovia.golf.models;

public class DeviceResponse {
    public Device data;
    public String message;
    public String status;

    public Device getDevice() {
        return data;
    }
}
