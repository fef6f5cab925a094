/*
 * Shows a five-day forecast strip, with a progress bar until data arrives. init inflates the
 * layout and labels the first five children of the days row with the short names of today and the
 * next four days. It then frames today's cell and shows only the spinner. updateForecasts later
 * writes forecasts into the day cells by index and swaps the spinner for the row.
 */
package se.valnovia.golf.custom_views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import se.valnovia.golf.R;
import se.valnovia.golf.models.WeatherForecast;

public class WeatherWidget extends RelativeLayout {
    RelativeLayout rootView;
    LinearLayout weatherDaysLayout;
    WeatherDayWidget[] dayWidgets = new WeatherDayWidget[5];
    ProgressBar progressBar;

    public WeatherWidget(Context context) {
        super(context);
        init(context);
    }

    public WeatherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflate this widget and get and store references to the daily weather objects.
        rootView = (RelativeLayout) inflate(context, R.layout.weather_day_widget, this);
        weatherDaysLayout = rootView.findViewById(R.id.weather_days);
        progressBar = rootView.findViewById(R.id.progress_bar);

        // Get current date.
        Calendar calendar = Calendar.getInstance();
        // EE gives the abbreviated weekday name in the default locale, for example Mon.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EE");

        // Determine the day name for each widget.
        for (int i = 0; i < 5; i++) {
            // Assumes the layout's first five children are WeatherDayWidget instances; a child of
            // any other type throws ClassCastException.
            WeatherDayWidget dayWidget = (WeatherDayWidget) weatherDaysLayout.getChildAt(i);
            Date day = calendar.getTime();
            dayWidget.dayNameTextView.setText(dateFormat.format(day));
            // Adding to DAY_OF_YEAR rolls over month and year boundaries, so the five labels stay
            // consecutive.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            dayWidgets[i] = dayWidget;

            // Highlight the first (current) day.
            if (i == 0) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(0xFFfafafa);
                drawable.setStroke(2, 0xFFebebeb);
                drawable.setCornerRadius(8);
                // setBackground exists only from API 16, so older devices use the earlier method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    dayWidget.setBackground(drawable);
                } else {
                    dayWidget.setBackgroundDrawable(drawable);
                }
            }
        }
        progressBar.setVisibility(VISIBLE);
        weatherDaysLayout.setVisibility(INVISIBLE);
    }

    public void updateForecasts(WeatherForecast[] forecasts) {
        for (int i = 0; i < forecasts.length - 1; i++) {
            WeatherForecast forecast = forecasts[i];
            // Forecast i goes to the i-th child, so forecasts must be ordered from today onward to
            // match the day labels set in init.
            WeatherDayWidget dayWidget = (WeatherDayWidget) weatherDaysLayout.getChildAt(i);
            dayWidget.updateFromWeatherForecast(forecast);
        }
        progressBar.setVisibility(INVISIBLE);
        weatherDaysLayout.setVisibility(VISIBLE);
    }
}
