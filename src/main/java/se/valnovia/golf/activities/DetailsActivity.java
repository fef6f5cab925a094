/*
 * Shows one course passed in the intent under "item": its title, an inline media slider, a weather
 * widget filled asynchronously, and a button that opens the map screen with the same course. The
 * screen view is reported through the application before the views are filled. Each time the
 * screen stops, finish is called on the shared APSMediaPlayer.
 */
package se.valnovia.golf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.minevel.media.APSMediaPlayer;

import se.valnovia.golf.R;
import se.valnovia.golf.adapters.DetailsAdapter;
import se.valnovia.golf.application.ValnoviaGolf;
import se.valnovia.golf.custom_views.WeatherWidget;
import se.valnovia.golf.interfaces.WeatherUpdateListener;
import se.valnovia.golf.models.GolfCourseLocation;
import se.valnovia.golf.models.ValnoviaGolfCourse;
import se.valnovia.golf.models.WeatherForecast;
import se.valnovia.golf.utils.WeatherService;

/**
 * A course's details: its pictures and videos in the inline slider, its weather and a way to its map.
 */
public class DetailsActivity extends ValnoviaGolfBaseActivity {

    private ValnoviaGolfCourse golfCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set if the base class's onCreate
        // calls getActivityTitle, which dereferences it; a missing extra leaves it null, and the
        // title line below then throws.
        golfCourse = (ValnoviaGolfCourse) getIntent().getSerializableExtra("item");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        ((ValnoviaGolf) getApplication()).sendGoogleAnalyticsScreenView(getString(R.string.google_analytics_tracking_field_details));

        ((TextView) findViewById(R.id.details_title)).setText(golfCourse.getName());

        ViewPager slider = findViewById(R.id.details_slider);
        // INLINE_SLIDER chooses the adapter's embedded mode, unlike the FULLSCREEN_GALLERY mode
        // used by the gallery screen.
        slider.setAdapter(new DetailsAdapter(getSupportFragmentManager(), golfCourse.getImages(), golfCourse.getVideos(), golfCourse.getId(), DetailsAdapter.INLINE_SLIDER));

        final WeatherWidget weatherWidget = findViewById(R.id.details_weather);
        GolfCourseLocation location = golfCourse.getGeolocation();
        // Without a geolocation, no weather request is made and the widget keeps whatever the
        // layout gives it.
        if (location != null) {
            WeatherService.getInstance().weatherDataForCoordinates((float) location.getLatitude(), (float) location.getLongitude(), new WeatherUpdateListener() {
                @Override
                public void onWeatherUpdated(WeatherForecast[] forecasts) {
                    // The callback can arrive after the screen is gone; the activityDestroyed
                    // check keeps it from touching the widget then, and a null forecast array is
                    // ignored.
                    if (forecasts != null && !activityDestroyed()) {
                        weatherWidget.updateForecasts(forecasts);
                    }
                }
            });
        }

        findViewById(R.id.details_map_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailsActivity.this, DetailsMapActivity.class);
                // Passes the same course under the same "item" key this screen reads its own
                // course from.
                intent.putExtra("item", golfCourse);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after super.onStop, so any playback started from the slider is finished whenever
        // the screen stops.
        APSMediaPlayer.getInstance().finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow just closes this screen and returns to whichever screen opened
        // it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    String getActivityTitle() {
        return golfCourse.getName();
    }
}
