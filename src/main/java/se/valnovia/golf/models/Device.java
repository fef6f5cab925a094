/*
 * Holds a device id and a customer number in package-private fields, with no accessors.
 */
package se.valnovia.golf.models;

public class Device {
    String deviceId;
    String customerNo;

}
