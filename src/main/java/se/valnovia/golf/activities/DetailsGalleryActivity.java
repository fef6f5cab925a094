/*
 * Full-screen pager over the media and video lists passed in the intent, together with the
 * "show_id" string. It opens at "current_position", or at 0 when that extra is absent. The screen
 * view is reported on create, and stopping the screen finishes the shared APSMediaPlayer.
 */
package se.valnovia.golf.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.minevel.media.APSMediaPlayer;

import java.util.List;

import se.valnovia.golf.R;
import se.valnovia.golf.adapters.DetailsAdapter;
import se.valnovia.golf.application.ValnoviaGolf;
import se.valnovia.golf.models.ItemMedia;
import se.valnovia.golf.models.ItemVideo;

/**
 * Full-screen pager over a course's videos and pictures, opened at the tapped position.
 */
public class DetailsGalleryActivity extends ValnoviaGolfBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_gallery);
        ((ValnoviaGolf) getApplication()).sendGoogleAnalyticsScreenView(getString(R.string.google_analytics_tracking_gallery));

        // Unchecked casts: the sender must put serialized lists with these element types under
        // these keys, or a ClassCastException appears when the elements are used.
        List<ItemMedia> gallery = (List<ItemMedia>) getIntent().getSerializableExtra("gallery");
        List<ItemVideo> videos = (List<ItemVideo>) getIntent().getSerializableExtra("videos");
        String showId = getIntent().getStringExtra("show_id");

        ViewPager pager = findViewById(R.id.gallery_pager);
        pager.setAdapter(new DetailsAdapter(getSupportFragmentManager(), gallery, videos, showId, DetailsAdapter.FULLSCREEN_GALLERY));
        // Called after setAdapter so the position refers to the adapter's pages.
        pager.setCurrentItem(getIntent().getIntExtra("current_position", 0));
    }

    @Override
    protected void onStop() {
        super.onStop();
        APSMediaPlayer.getInstance().finish();
    }

    @Override
    String getActivityTitle() {
        // An empty title, since the pager fills the screen.
        return "";
    }
}
