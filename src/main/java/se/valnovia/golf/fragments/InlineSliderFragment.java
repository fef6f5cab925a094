/*
 * Builds one inline page of a media slider. onCreateView reads the item and both media lists from
 * its arguments and shows the item's thumbnail with a "position / total" label. For videos it
 * wires a play button to a VeeplayImpl that swaps the picture for the video container. Tapping the
 * picture opens DetailsGalleryActivity with the same position, lists and show id.
 */
package se.valnovia.golf.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

import se.valnovia.golf.R;
import se.valnovia.golf.activities.DetailsGalleryActivity;
import se.valnovia.golf.adapters.viewHolders.VeeplayHelper;
import se.valnovia.golf.models.ItemMedia;
import se.valnovia.golf.models.ItemVideo;

public class InlineSliderFragment extends Fragment {

    public static final String POSITION = "position";
    public static final String GALLERY = "gallery";
    public static final String VIDEOS = "videos";
    public static final String SHOW_ID = "show_id";
    public static final String ITEM_TYPE = "item_type";
    public static final String ITEM = "item";
    public static final int ITEM_TYPE_IMAGE = 0;
    public static final int ITEM_TYPE_VIDEO = 1;

    /**
     * Exists only for video items and is created in the same branch that wires the play button.
     */
    private VeeplayImpl player;

    RelativeLayout mVideoContainer;
    ImageView mMediaImage;
    RelativeLayout mDetailsContainer;
    ImageView mPlayButton;

    private String mUrl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.activity_details_view_pager_page, container, false);
        ButterKnife.bind(this, rootView);
        Bundle arguments = getArguments();
        // Declared final because the click listener below captures these values to build the
        // gallery intent.
        final String showId = arguments.getString(SHOW_ID);
        final int position = arguments.getInt(POSITION);
        final List<ItemMedia> gallery = (List<ItemMedia>) arguments.getSerializable(GALLERY);
        final List<ItemVideo> videos = (List<ItemVideo>) arguments.getSerializable(VIDEOS);
        // Sums both list sizes and ignores missing lists, so 4 images and no videos give 4.
        int totalCount = 0;
        if (gallery != null && gallery.size() > 0) {
            totalCount += gallery.size();
        }
        if (videos != null && videos.size() > 0) {
            totalCount += videos.size();
        }
        // A missing ITEM_TYPE reads as 0 and is treated as an image. Any other value leaves mUrl
        // null and the play button untouched.
        int itemType = arguments.getInt(ITEM_TYPE);
        switch (itemType)
        {
            case ITEM_TYPE_IMAGE: {
                ItemMedia item = (ItemMedia) arguments.getSerializable(ITEM);
                if (item != null) {
                    // Both item types show a thumbnail here, unlike the full-screen page, which
                    // loads an image's full URL.
                    mUrl = item.getThumbUrl();
                }
                mPlayButton.setVisibility(View.GONE);
                break;
            }
            case ITEM_TYPE_VIDEO: {
                final ItemVideo video = (ItemVideo) arguments.getSerializable(ITEM);
                if (video != null) {
                    mUrl = video.getThumbUrl();
                }
                mPlayButton.setVisibility(View.VISIBLE);
                mPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null video hands a null URL to the player instead of failing in the
                        // handler.
                        player.startYoutubeVideo(video != null ? video.getUrl() : null);
                    }
                });
                player = new VeeplayImpl(getContext(), mVideoContainer);
                break;
            }
        }

        Picasso.with(getContext())
                .load(mUrl)
                .placeholder(R.drawable.placeholder_image)
                .into(mMediaImage);
        mMediaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra keys are literal strings and have to match the names
                // DetailsGalleryActivity reads.
                Intent intent = new Intent(getActivity(), DetailsGalleryActivity.class);
                intent.putExtra("current_position", position);
                intent.putExtra("gallery", (Serializable) gallery);
                intent.putExtra("videos", (Serializable) videos);
                intent.putExtra("show_id", showId);
                // A negative request code means no result is returned from the gallery activity.
                startActivityForResult(intent, -1);
            }
        });
        // The zero-based position is shown one-based, so position 0 of 4 reads "1 / 4".
        int galleryPosition = position + 1;
        ((TextView) rootView.findViewById(R.id.activity_details_position)).setText(String.valueOf(galleryPosition) + " / " + String.valueOf(totalCount));
        return rootView;
    }

    private class VeeplayImpl extends VeeplayHelper {

        public VeeplayImpl(Context context, ViewGroup parent) {
            super(context, parent);
        }

        /**
         * Hides the picture, details and play button so that only the video container shows.
         */
        @Override
        public void setVideoViewsVisible() {
            mVideoContainer.setVisibility(View.VISIBLE);
            mDetailsContainer.setVisibility(View.GONE);
            mMediaImage.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.GONE);
        }

        /**
         * Restores the picture, details and play button and hides the video container.
         */
        @Override
        public void setContentViewsVisible() {
            mVideoContainer.setVisibility(View.GONE);
            mDetailsContainer.setVisibility(View.VISIBLE);
            mMediaImage.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
        }
    }
}
