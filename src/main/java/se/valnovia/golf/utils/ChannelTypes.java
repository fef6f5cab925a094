/*
 * String names for three channel kinds: login devices, notifications and golf courses.
 */
package se.valnovia.golf.utils;

public class ChannelTypes {
    public static final String TYPE_LOGIN_DEVICES = "login_devices";
    public static final String TYPE_PUSH_NOTIFICATIONS = "notifications";
    public static final String TYPE_GOLF_COURSES = "golf_course";
}
