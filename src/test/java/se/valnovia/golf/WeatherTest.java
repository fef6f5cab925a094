/*
 * Tests weather parsing and merging. One test builds time slots from hand-written XML and merges
 * them into a single day. The others ask the weather service for forecasts and use the server's
 * recorded places and its failure flag to check the nearest-place choice, caching, error answers
 * and an unreachable server.
 */
package se.valnovia.golf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;

import se.valnovia.golf.models.WeatherData;
import se.valnovia.golf.models.WeatherForecast;
import se.valnovia.golf.utils.WeatherService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends AppTestSupport {

    /**
     * Parses the slots inside one wrapper element and builds one WeatherData from each time node,
     * in document order.
     */
    private static WeatherData[] slots(String... times) throws Exception {
        String xml = "<tabular>" + String.join("", times) + "</tabular>";
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("time");
        WeatherData[] result = new WeatherData[nodes.getLength()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new WeatherData(nodes.item(i));
        }
        return result;
    }

    private static String slot(String from, int period, String symbol, double temperature, double wind, double direction) {
        // Sets from and to to the same time. The format takes direction, wind and temperature in a
        // different order than the parameters, and Locale.US keeps a point as the decimal mark.
        return String.format(java.util.Locale.US, "<time from=\"%s\" to=\"%s\" period=\"%d\"><symbol var=\"%s\"/><windDirection deg=\"%.1f\"/>"
                + "<windSpeed mps=\"%.1f\"/><temperature value=\"%.1f\"/></time>", from, from, period, symbol, direction, wind, temperature);
    }

    private static WeatherForecast[] forecastFor(float lat, float lon) {
        AtomicReference<WeatherForecast[]> result = new AtomicReference<>();
        // A separate flag is needed because the callback may deliver null, so a null result alone
        // cannot show whether the answer has arrived.
        boolean[] called = new boolean[1];
        WeatherService.getInstance().weatherDataForCoordinates(lat, lon, forecasts -> {
            result.set(forecasts);
            called[0] = true;
        });
        waitFor("forecast", () -> called[0]);
        return result.get();
    }

    private static java.time.LocalDate day(WeatherForecast forecast) {
        // Converts the forecast date to a calendar day in the default time zone, so consecutive
        // days can be compared.
        return forecast.getDate().toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    @Test
    public void slotsOfADayMergeIntoRangeStrongestWindAndAfternoonSymbol() throws Exception {
        // Temperatures 12, 8, 15 and 10 give a range of 8 to 15. Wind 3, 5, 5 and 4 peaks at 5,
        // first reached in the 06:00 slot, so its direction of 180 is kept and the later tie at
        // 270 is not taken. The symbol 09 comes from the period 2 slot at 12:00.
        WeatherData[] data = slots(slot("2026-06-01T00:00:00", 0, "01d", 12, 3, 90),
                slot("2026-06-01T06:00:00", 1, "03d", 8, 5, 180),
                slot("2026-06-01T12:00:00", 2, "09", 15, 5, 270),
                slot("2026-06-01T18:00:00", 3, "13", 10, 4, 0));
        WeatherForecast day = new WeatherForecast(data[0]);
        for (int i = 1; i < data.length; i++) {
            day.updateFromWeatherData(data[i]);
        }
        assertEquals(8, day.getMinTemperature(), 1e-9);
        assertEquals(15, day.getMaxTemperature(), 1e-9);
        assertEquals(5, day.getWindSpeed(), 1e-9);
        assertEquals(180, day.getWindDirection(), 1e-9);
        assertEquals("09", day.getSymbol());
    }

    @Test
    public void serviceMergesPerDayFromTheNearestPlaceAndCachesIt() {
        // Cleared so that each place the server is asked for can be counted from here on.
        server.weather.places.clear();
        WeatherForecast[] forecasts = forecastFor(57.0f, 12.2f);
        // Coordinates 57.0, 12.2 lead to a single request for Goteborg, which yields six forecasts
        // for consecutive days, each with a minimum no higher than its maximum.
        assertEquals(java.util.Collections.singletonList("Goteborg"), server.weather.places);
        assertEquals(6, forecasts.length);
        for (int i = 1; i < forecasts.length; i++) {
            assertEquals(day(forecasts[i - 1]).plusDays(1), day(forecasts[i]));
            assertTrue(forecasts[i].getMinTemperature() <= forecasts[i].getMaxTemperature());
        }

        forecastFor(57.0f, 12.2f);
        // Asking again for the same coordinates sends no new request, so the list still holds one
        // place.
        assertEquals("served from the cache", 1, server.weather.places.size());

        // Coordinates 55.9, 13.2 cause a second request, this time for Malmo.
        forecastFor(55.9f, 13.2f);
        assertEquals("Malmo", server.weather.places.get(1));
    }

    @Test
    public void anErrorAnswerGivesNullAndIsNotKept() {
        server.weather.failing = true;
        try {
            assertNull(forecastFor(63.2f, 14.6f));
        } finally {
            server.weather.failing = false;
        }
        // Once the server answers again, the same coordinates give six forecasts, which shows the
        // failed answer was not cached.
        assertEquals(6, forecastFor(63.2f, 14.6f).length);
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        // Stops the shared server so the request cannot connect; the finally block starts it again
        // for the tests that follow.
        server.stop();
        try {
            assertNull(forecastFor(65.0f, 21.0f));
        } finally {
            startServer();
        }
    }
}
