/*
 * Turns coordinates into a forecast of several days from the nearest listed weather location. The
 * constructor loads the location table from the verda.txt asset once. Each request then runs on an
 * AsyncTask pool thread: it picks the nearest row's XML URL, takes the XML from ACache or
 * downloads and caches it, reads its time entries with XPath, and folds them into one
 * WeatherForecast per day. Every listener call is posted to the main looper, so it runs on the UI
 * thread.
 */
package se.valnovia.golf.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.afinal.simplecache.ACache;
import org.apache.commons.lang3.time.DateUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import se.valnovia.golf.application.ValnoviaGolf;
import se.valnovia.golf.interfaces.WeatherUpdateListener;
import se.valnovia.golf.models.WeatherData;
import se.valnovia.golf.models.WeatherForecast;
import se.valnovia.golf.models.WeatherLocation;

/**
 * Eager singleton. ValnoviaGolf.MAIN_CONTEXT must already be set when getInstance is first called,
 * since the constructor reads assets through it.
 */
public class WeatherService {
    private static final WeatherService INSTANCE = new WeatherService();
    private ACache cacheManager;
    /**
     * Filled only by the constructor and read afterwards from worker threads. An IOException while
     * reading leaves it empty or partly filled.
     */
    private List<WeatherLocation> weatherLocationList;

    public static WeatherService getInstance() {
        return INSTANCE;
    }

    private WeatherService() {
        weatherLocationList = new ArrayList<>();

        InputStream is;

        try {
            is = ValnoviaGolf.MAIN_CONTEXT.getAssets().open("verda.txt");

            LineNumberReader reader = new LineNumberReader(new InputStreamReader(is));
            String line;
            while((line = reader.readLine()) != null) {
                // getLineNumber counts lines already read, so it is 1 right after the first
                // readLine, and the header row is skipped.
                if(reader.getLineNumber() == 1 || line.length() == 0)
                    continue; // skip header and blank lines
                // Rows are tab-separated: column 1 is the location name, 12 and 13 are latitude
                // and longitude, and 15 is the forecast XML URL. A short row or a bad number
                // throws an exception that is not an IOException, so it is not caught here.
                String[] cols = line.split("\t");
                String location = cols[1];
                String xmlUrl = cols[15];
                float latitude = Float.parseFloat(cols[12]);
                float longitude = Float.parseFloat(cols[13]);
                weatherLocationList.add(new WeatherLocation(location, latitude, longitude, xmlUrl));
            }
            is.close();

            // Assigned only after the whole file has been read, so an IOException while reading
            // leaves cacheManager null.
            cacheManager = ACache.get(ValnoviaGolf.MAIN_CONTEXT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void weatherDataForCoordinates(final float lat, final float lon, final WeatherUpdateListener completionListener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The nearest location's URL is also the cache key. With no locations it is null,
                // and the task ends without calling the listener.
                String cacheUrl = urlFromCoordinates(lat, lon);
                if(cacheUrl == null)
                    return;

                // A cached string skips the network. Null means nothing usable is cached, so a
                // download follows.
                String xmlString = cacheManager.getAsString(cacheUrl);

                if(xmlString == null) {
                    URI uri = null;
                    try {
                        uri = new URI(cacheUrl);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Uses HTTP/1.1 only, with lookups through Ipv4Dns. A new client is built for
                    // each download.
                    OkHttpClient client = new
                            OkHttpClient
                            .Builder()
                            .protocols(Arrays.asList(Protocol.HTTP_1_1))
                            .dns(new Ipv4Dns())
                            .build();
                    Request request = new
                            Request
                            .Builder()
                            .url(uri.toASCIIString())
                            .build();
                    try {
                        // execute blocks, which is allowed because this code runs off the main
                        // thread.
                        Response response = client.newCall(request).execute();
                        // An error answer is no forecast: it goes the way of a network failure,
                        // uncached.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("HTTP " + response.code());
                        }
                        xmlString = response.body().string();

                        if (cacheManager != null) {
                            // Only successful bodies are stored, for 60 * 60 * 4 = 14400 seconds,
                            // which is four hours.
                            cacheManager.put(cacheUrl, xmlString, 60 * 60 * 4);
                        }

                    } catch (IOException e) {
                        // On any network or HTTP error the listener gets null. xmlString stays
                        // null, so the parsing below is skipped.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                completionListener.onWeatherUpdated(null);
                            }
                        });

                        e.printStackTrace();
                    }
                }

                if(xmlString != null) {

                    // we want to filter the XML
                    XPath xpath = XPathFactory.newInstance().newXPath();

                    InputSource inputSource = new InputSource(new StringReader(xmlString));
                    try {
                        // Each /weatherdata/forecast/tabular/time element becomes one WeatherData,
                        // in document order.
                        NodeList nodes = (NodeList) xpath.evaluate("/weatherdata/forecast/tabular/time", inputSource, XPathConstants.NODESET);
                        ArrayList<WeatherData> weatherDataList = new ArrayList<>();

                        for (int i = 0; i < nodes.getLength(); ++i) {
                            Node childNode = nodes.item(i);
                            weatherDataList.add(new WeatherData(childNode));
                        }

                        ArrayList<WeatherForecast> weatherForecastList = new ArrayList<>();
                        for(WeatherData wd : weatherDataList) {
                            WeatherForecast current = null;
                            if(!weatherForecastList.isEmpty())
                                current = weatherForecastList.get(weatherForecastList.size() - 1);

                            // Entries are added to the last forecast while they fall on its day,
                            // so they must arrive sorted by time. An entry on a new day starts a
                            // new forecast.
                            if(current != null && DateUtils.isSameDay(wd.getStartDate(), current.getDate())) {
                                current.updateFromWeatherData(wd);
                            } else {
                                // The check runs before adding, so at most six days are kept. With
                                // six forecasts, the first entry of a seventh day finds size 6 > 5
                                // and ends the loop.
                                if (weatherForecastList.size() > 5)
                                    break; // we have enough
                                weatherForecastList.add(new WeatherForecast(wd));
                            }
                        }

                        final WeatherForecast[] weatherForecasts = weatherForecastList.toArray(new WeatherForecast[weatherForecastList.size()]);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                completionListener.onWeatherUpdated(weatherForecasts);
                            }
                        });
                        return;

                    } catch (XPathExpressionException e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                completionListener.onWeatherUpdated(null);
                            }
                        });

                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private String urlFromCoordinates(float lat, float lon) {
        // A linear scan for the closest location. Ties keep the first one because the comparison
        // is strict, and an empty list yields null.
        float minDist = Float.MAX_VALUE;
        String minDistUrl= null;
        for (WeatherLocation weatherLoc : weatherLocationList) {
            float distance = distance(lat, lon, weatherLoc.latitude, weatherLoc.longitude);
            if(distance < minDist) {
                minDist = distance;
                minDistUrl = weatherLoc.xmlUrl;
            }
        }
        return minDistUrl;
    }

    private float distance(float lat1, float lng1, float lat2, float lng2) {
        // by the haversine algorithm
        double earthRadius = 3958.75;
        double latDiff = Math.toRadians(lat2-lat1);
        double lngDiff = Math.toRadians(lng2-lng1);
        double a = Math.sin(latDiff /2) * Math.sin(latDiff /2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(lngDiff /2) * Math.sin(lngDiff /2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double distance = earthRadius * c;

        // Converts miles to meters at 1609 per mile. urlFromCoordinates uses only the order of the
        // distances, not their unit.
        int meterConversion = 1609;

        return (float) (distance * meterConversion);
    }
}
