/*
 * Stand-in for the weather service whose forecast URLs verda.txt lists, which can't be had here.
 * It computes a forecast for the place asked for (its latitude and longitude in the URL), in
 * six-hour periods for the coming seven days from the request's date, in the XML form the app
 * reads.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeatherServer implements StandInServer.Service {
    private static final java.time.format.DateTimeFormatter TIME = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** The places whose forecasts were served, in order. */
    public final List<String> places = new CopyOnWriteArrayList<>();
    /** When set, forecasts answer with a server error. */
    public volatile boolean failing;

    @Override
    public void handle(HttpExchange exchange, URI uri) throws IOException {
        Map<String, String> query = StandInServer.query(uri.getRawQuery());
        if (!uri.getPath().endsWith("/forecast.xml") || !query.containsKey("lat") || !query.containsKey("lon")) {
            StandInServer.send(exchange, 404, "text/plain", "Not found");
            return;
        }
        if (failing) {
            StandInServer.send(exchange, 500, "text/plain", "Server error");
            return;
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        String[] segments = uri.getPath().split("/");
        String place = segments.length > 2 ? segments[segments.length - 2] : "";
        places.add(place);
        StandInServer.send(exchange, 200, "application/xml; charset=utf-8", forecast(place, lat, lon, LocalDateTime.now()));
    }

    static String forecast(String place, double lat, double lon, LocalDateTime now) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weatherdata><location><name>")
                .append(place).append("</name></location><forecast><tabular>\n");
        LocalDateTime from = now.toLocalDate().atTime(now.getHour() / 6 * 6, 0);
        LocalDateTime end = now.toLocalDate().plusDays(7).atStartOfDay();
        for (; from.isBefore(end); from = from.plusHours(6)) {
            int period = from.getHour() / 6;
            LocalDate day = from.toLocalDate();
            // Colder further north and in winter, warmest in the afternoon; each place and day varies.
            double season = -Math.cos(2 * Math.PI * (day.getDayOfYear() - 15) / 365.0);
            double temperature = 24 - 0.45 * (lat - 55) * 1.2 + 12 * season - 14 + new double[]{-3, 0, 3, 0}[period]
                    + variation(lat, lon, day, 0) * 4;
            double wet = variation(lat, lon, day, period + 1);
            String symbol = wet < -0.4 ? "01d" : wet < 0 ? "02d" : wet < 0.4 ? "03d" : temperature < 0 ? "13" : "09";
            xml.append(String.format(java.util.Locale.US,
                    "<time from=\"%s\" to=\"%s\" period=\"%d\"><symbol var=\"%s\"/><windDirection deg=\"%.1f\"/><windSpeed mps=\"%.1f\"/><temperature unit=\"celsius\" value=\"%.1f\"/></time>\n",
                    from.format(TIME), from.plusHours(6).format(TIME), period, symbol, (variation(lat, lon, day, 7) + 1) * 180, 3 + (variation(lat, lon, day, period + 11) + 1) * 4, temperature));
        }
        return xml.append("</tabular></forecast></weatherdata>\n").toString();
    }

    /** A value in [-1, 1) that depends only on the place, the day and the salt. */
    private static double variation(double lat, double lon, LocalDate day, int salt) {
        long seed = Double.doubleToLongBits(lat) * 31 + Double.doubleToLongBits(lon) * 17 + day.toEpochDay() * 131 + salt * 7919L;
        seed = (seed ^ (seed >>> 33)) * 0xff51afd7ed558ccdL;
        seed = (seed ^ (seed >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return ((seed ^ (seed >>> 33)) >>> 11) * 0x1.0p-53 * 2 - 1;
    }
}
