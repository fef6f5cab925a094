/*
 * Named place with float coordinates and an XML address string. The constructor sets all four
 * public fields once, but they remain writable.
 */
package se.valnovia.golf.models;

public class WeatherLocation {
    public String name;
    public float latitude;
    public float longitude;
    public String xmlUrl;

    public WeatherLocation(String name, float latitude, float longitude, String xmlUrl) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.xmlUrl = xmlUrl;
    }
}
