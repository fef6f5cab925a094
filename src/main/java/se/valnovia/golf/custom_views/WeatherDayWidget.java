/*
 * Shows one day's weather: day name, symbol, high and low temperature, and wind. Both constructors
 * inflate the weather_day layout into this view and cache its child views. WeatherWidget then
 * fills them through the day name field and updateFromWeatherForecast.
 */
package se.valnovia.golf.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.valnovia.golf.R;
import se.valnovia.golf.models.WeatherForecast;

public class WeatherDayWidget extends LinearLayout {
    View rootView;
    TextView dayNameTextView;
    ImageView daySymbolImageView;
    TextView maxTempTextView;
    TextView minTempTextView;
    TextView windSpeedTextView;
    ImageView windArrowImageView;

    public WeatherDayWidget(Context context) {
        super(context);
        init(context);
    }

    public WeatherDayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.weather_day, this);
        dayNameTextView = rootView.findViewById(R.id.dayNameTextView);
        daySymbolImageView = rootView.findViewById(R.id.daySymbolImageView);
        maxTempTextView = rootView.findViewById(R.id.maxTempTextView);
        minTempTextView = rootView.findViewById(R.id.minTempTextView);
        windSpeedTextView = rootView.findViewById(R.id.windSpeedTextView);
        windArrowImageView = rootView.findViewById(R.id.windArrowImageView);
    }

    public void updateFromWeatherForecast(WeatherForecast forecast) {
        // %.0f rounds to a whole number in the default locale, so a value of 12.6 shows as 13
        // followed by the degree sign.
        minTempTextView.setText(String.format("%.0f\u02da", forecast.getMinTemperature()));
        maxTempTextView.setText(String.format("%.0f\u02da", forecast.getMaxTemperature()));
        String symbolFileName = "weather_" + forecast.getSymbol();
        // The drawable is found by name at run time, and getIdentifier returns 0 when no drawable
        // has that name.
        int drawableResourceID = getResources().getIdentifier(symbolFileName, "drawable", getContext().getPackageName());
        daySymbolImageView.setImageResource(drawableResourceID);
        windSpeedTextView.setText(String.format("%.0fm/s", forecast.getWindSpeed()));
        // setRotation takes degrees clockwise, so a direction of 90 turns the arrow a quarter
        // turn.
        windArrowImageView.setRotation((float) forecast.getWindDirection());
    }

}
