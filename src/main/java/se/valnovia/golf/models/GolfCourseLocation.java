/*
 * Latitude and longitude pair with getters. It implements Serializable, so it can go through Java
 * serialization together with any object that holds it.
 */
package se.valnovia.golf.models;

import java.io.Serializable;

public class GolfCourseLocation implements Serializable {
    double latitude;
    double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
