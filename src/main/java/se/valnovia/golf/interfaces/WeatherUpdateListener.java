/*
 * Callback that is handed an array of WeatherForecast summaries when the weather data has been
 * updated.
 */
package se.valnovia.golf.interfaces;

import se.valnovia.golf.models.WeatherForecast;

public interface WeatherUpdateListener {
    void onWeatherUpdated(WeatherForecast[] forecasts);
}
