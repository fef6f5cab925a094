/*
 * Checks the course details screens: the list tile that opens them, the picture slider, the
 * full-screen gallery, video playback in both, the map and the weather widget. Course data comes
 * from a JSON resource, read with Gson as the first course of a region. It reaches each activity
 * as the Serializable extra item, or as separate extras for the gallery. page finds a slider or
 * gallery fragment by its position argument, since a pager can hold several pages at once. The map
 * and weather tests read state through reflection on the map field and through the places recorded
 * by the server's weather part.
 */
package se.valnovia.golf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

import se.valnovia.golf.activities.DetailsActivity;
import se.valnovia.golf.activities.DetailsGalleryActivity;
import se.valnovia.golf.activities.DetailsMapActivity;
import se.valnovia.golf.activities.MainActivity;
import se.valnovia.golf.fragments.FieldsFragment;
import se.valnovia.golf.fragments.FullScreenGalleryFragment;
import se.valnovia.golf.fragments.InlineSliderFragment;
import se.valnovia.golf.models.ValnoviaGolfCourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends AppTestSupport {

    /** Ulriksdals GK: one video and two pictures, nearest weather place Stockholm. */
    private static ValnoviaGolfCourse ulriksdal() {
        // The resource keeps course lists by region under regions. Element 0 of the region's array
        // is the course these tests assume: one video and two pictures.
        com.google.gson.JsonObject data = new Gson().fromJson(new InputStreamReader(DetailsTest.class.getResourceAsStream("/golf-server.json")), com.google.gson.JsonObject.class);
        return new Gson().fromJson(data.getAsJsonObject("regions").getAsJsonArray("Stockholm").get(0), ValnoviaGolfCourse.class);
    }

    /**
     * Runs the activity up to resumed, then drains the main looper so the slider's fragments exist
     * before the caller looks them up.
     */
    private static DetailsActivity openDetails(ValnoviaGolfCourse course) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("item", course);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        idle();
        return details;
    }

    /**
     * Every fragment of the matching type must carry arguments, since getArguments is read without
     * a null test. The first fragment that matches by type and position argument is returned.
     */
    private static <T extends Fragment> T page(android.support.v4.app.FragmentActivity activity, Class<T> type, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getArguments().getInt("position") == position) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void courseTileOpensTheCourseDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The course list is filled from the server asynchronously, hence the two waits: first for
        // the fragment, then for its three courses.
        main.navigateToFragment(FieldsFragment.newInstance("Stockholm"));
        waitFor("course list", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FieldsFragment);
        android.support.v7.widget.RecyclerView recycler = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.cards_recycler);
        waitFor("courses", () -> recycler.getAdapter().getItemCount() == 3);
        // Without a measure and layout pass the recycler binds no view holders, so
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        ValnoviaGolfCourse course = (ValnoviaGolfCourse) next.getSerializableExtra("item");
        assertEquals("Ulriksdals GK", course.getName());

        DetailsActivity details = openDetails(course);
        assertEquals("Ulriksdals GK", ((TextView) details.findViewById(R.id.details_title)).getText().toString());
        // The slider has three pages because it counts the video and the two pictures together.
        // Page 0 is the video, so it shows the play button, and its position text counts from one.
        assertEquals(3, ((ViewPager) details.findViewById(R.id.details_slider)).getAdapter().getCount());
        InlineSliderFragment first = page(details, InlineSliderFragment.class, 0);
        assertEquals("1 / 3", ((TextView) first.getView().findViewById(R.id.activity_details_position)).getText().toString());
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.play_button).getVisibility());

        // The map button must pass the same course on as item.
        details.findViewById(R.id.details_map_button).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(DetailsMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Ulriksdals GK", ((ValnoviaGolfCourse) map.getSerializableExtra("item")).getName());
    }

    @Test
    public void sliderPictureOpensTheGalleryAtItsPosition() {
        DetailsActivity details = openDetails(ulriksdal());
        ViewPager slider = details.findViewById(R.id.details_slider);
        // Moving to position 1 and idling lets the pager create that page's fragment before it is
        // looked up.
        slider.setCurrentItem(1);
        idle();
        page(details, InlineSliderFragment.class, 1).getView().findViewById(R.id.image).performClick();

        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(DetailsGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The gallery receives the slider position unchanged and opens on it. Its position text
        // counts from one, so page 1 shows "2 / 3". Its title numbers pictures only, so the first
        // picture after the video is picture 1.
        assertEquals(1, intent.getIntExtra("current_position", -1));
        DetailsGalleryActivity gallery = Robolectric.buildActivity(DetailsGalleryActivity.class, intent).setup().get();
        idle();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.gallery_pager)).getCurrentItem());
        View page = page(gallery, FullScreenGalleryFragment.class, 1).getView();
        assertEquals("2 / 3", ((TextView) page.findViewById(R.id.activity_details_image_gallery_position)).getText().toString());
        assertEquals("Ulriksdals GK, bild 1", ((TextView) page.findViewById(R.id.activity_details_image_gallery_title)).getText().toString());
        // A picture page hides its play button.
        assertEquals(View.GONE, page.findViewById(R.id.play_button).getVisibility());
    }

    @Test
    public void playButtonPlaysTheVideoAndComesBackToThePicture() {
        DetailsActivity details = openDetails(ulriksdal());
        View page = page(details, InlineSliderFragment.class, 0).getView();
        ViewGroup videoContainer = page.findViewById(R.id.tile_video_playback_container);
        // Play swaps the picture for a VideoView added to the container. The video's URI comes
        // from the course's video entry.
        page.findViewById(R.id.play_button).performClick();
        idle();

        assertEquals(View.VISIBLE, videoContainer.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.image).getVisibility());
        VideoView video = (VideoView) videoContainer.getChildAt(0);
        assertEquals("http://media-portal.example/media/301-film.mp4", shadowOf(video).getVideoURIString());

        // The shadow returns the listener the view registered, so calling it with null acts as the
        // end of playback. The page must then hide and empty the container and show the picture
        // again.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(View.GONE, videoContainer.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.image).getVisibility());
        assertEquals(0, videoContainer.getChildCount());
    }

    @Test
    public void galleryVideoPlaysUntilFinished() {
        ValnoviaGolfCourse course = ulriksdal();
        // Builds the gallery intent by hand with the extras the gallery reads: start position,
        // pictures, videos and the course id as show_id. The lists are cast because intent extras
        // need a Serializable, and Gson builds them as ArrayLists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsGalleryActivity.class)
                .putExtra("current_position", 0).putExtra("gallery", (java.io.Serializable) course.getImages())
                .putExtra("videos", (java.io.Serializable) course.getVideos()).putExtra("show_id", course.getId());
        DetailsGalleryActivity gallery = Robolectric.buildActivity(DetailsGalleryActivity.class, intent).setup().get();
        idle();
        View page = page(gallery, FullScreenGalleryFragment.class, 0).getView();
        page.findViewById(R.id.play_button).performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tile_video_playback_container).getVisibility());

        // Gallery playback goes through the media player singleton. Its finish must reset the page
        // at once, since the checks follow without idling.
        com.minevel.media.APSMediaPlayer.getInstance().finish();
        assertEquals(View.GONE, page.findViewById(R.id.tile_video_playback_container).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_details_image_gallery).getVisibility());
    }

    @Test
    public void mapIsCentredOnTheCourseWithItsMarker() throws Exception {
        // The first run has no location permission. The map must centre on the course's
        // coordinates at zoom 14, show its marker, and leave my-location off.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsMapActivity.class).putExtra("item", ulriksdal());
        DetailsMapActivity map = Robolectric.buildActivity(DetailsMapActivity.class, intent).setup().get();
        idle();
        com.google.android.gms.maps.GoogleMap googleMap = mapOf(map);
        assertEquals(59.38, googleMap.getCameraTarget().latitude, 1e-9);
        assertEquals(18.00, googleMap.getCameraTarget().longitude, 1e-9);
        assertEquals(14f, googleMap.getCameraZoom(), 0f);
        assertEquals("Ulriksdals GK", googleMap.getMarkers().get(0).getTitle());
        assertTrue(((MapView) map.findViewById(R.id.mapview)).getText().toString().contains("Ulriksdals GK"));
        assertFalse(googleMap.isMyLocationEnabled());

        // Granting both location permissions and building a new activity from the same intent must
        // turn my-location on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        map = Robolectric.buildActivity(DetailsMapActivity.class, intent).setup().get();
        idle();
        assertTrue(mapOf(map).isMyLocationEnabled());
    }

    /**
     * Reads the activity's private map field, so these tests depend on that field's name.
     */
    private static com.google.android.gms.maps.GoogleMap mapOf(DetailsMapActivity activity) throws Exception {
        Field field = DetailsMapActivity.class.getDeclaredField("map");
        field.setAccessible(true);
        return (com.google.android.gms.maps.GoogleMap) field.get(activity);
    }

    @Test
    public void weatherShowsFiveDaysForTheNearestPlace() {
        DetailsActivity details = openDetails(ulriksdal());
        View widget = details.findViewById(R.id.details_weather);
        // The progress bar turning INVISIBLE marks the forecast as loaded. The server records each
        // place it is asked about, and the last one must be the course's nearest place.
        waitFor("forecast", () -> widget.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        assertEquals("Stockholm", server.weather.places.get(server.weather.places.size() - 1));
        ViewGroup days = widget.findViewById(R.id.weather_days);
        assertEquals(View.VISIBLE, days.getVisibility());
        // Each of the first five day rows must show a whole-number maximum (negatives allowed)
        // followed by the ring character, a wind speed in m/s and a symbol drawable.
        for (int i = 0; i < 5; i++) {
            View day = days.getChildAt(i);
            assertTrue(((TextView) day.findViewById(R.id.maxTempTextView)).getText().toString().matches("-?\\d+\u02da"));
            assertTrue(((TextView) day.findViewById(R.id.windSpeedTextView)).getText().toString().matches("\\d+m/s"));
            assertNotNull(((ImageView) day.findViewById(R.id.daySymbolImageView)).getDrawable());
        }
    }
}
