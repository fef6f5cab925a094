/*
 * Collapses several WeatherData slots into one summary. The constructor takes every value from the
 * first slot, and updateFromWeatherData folds in each later slot.
 */
package se.valnovia.golf.models;

import java.util.Date;

public class WeatherForecast {
    Date date;
    double minTemperature;
    double maxTemperature;
    String symbol;
    double windSpeed;
    double windDirection;


    public Date getDate() {
        return date;
    }

    public double getMinTemperature() {
        return minTemperature;
    }

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindDirection() {
        return windDirection;
    }

    /**
     * Min and max both start at the first slot's temperature, so a forecast built from one slot
     * has equal min and max. The date stays that first slot's start date.
     */
    public WeatherForecast(WeatherData data) {
        this.date = data.startDate;
        this.minTemperature = data.temperature;
        this.maxTemperature = data.temperature;
        this.symbol = data.symbol;
        this.windSpeed = data.windSpeed;
        this.windDirection = data.windDirection;
    }

    // Widens the temperature range, keeps the strongest wind and takes the symbol of period 2
    public void updateFromWeatherData(WeatherData data) {
        // Example: slots with temperatures 12, 9 and 15 leave min at 9 and max at 15.
        if (data.temperature < minTemperature) {
            minTemperature = data.temperature;
        }
        if (data.temperature > maxTemperature) {
            maxTemperature = data.temperature;
        }
        // The test is strictly greater, so when speeds are equal the earlier direction is kept.
        // Speeds 3, 5 and 5 keep the second slot's direction.
        if (data.windSpeed > windSpeed) {
            windSpeed = data.windSpeed;
            windDirection = data.windDirection;
        }
        // Without a period-2 slot, the symbol stays the one from the constructor's slot.
        if (data.period == 2){
            symbol = data.symbol;
        }
    }
}
