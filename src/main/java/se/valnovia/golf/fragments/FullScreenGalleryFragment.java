/*
 * Builds one full-screen page of a media gallery entirely from its arguments. onCreateView binds
 * the views and picks the image or video item named by the item type. It loads that item's picture
 * with Picasso and labels the page with its title and a "position / total" counter, where the
 * total adds the sizes of the gallery and video lists. For a video, the play button starts
 * playback through a VeeplayImpl, which swaps the picture and details for the video container.
 */
package se.valnovia.golf.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

import se.valnovia.golf.R;
import se.valnovia.golf.adapters.viewHolders.VeeplayHelper;
import se.valnovia.golf.custom_views.Roboto_Regular_Text_View;
import se.valnovia.golf.models.ItemMedia;
import se.valnovia.golf.models.ItemVideo;
import se.valnovia.golf.utils.Logger;

public class FullScreenGalleryFragment extends Fragment {

    public static final String POSITION = "position";
    public static final String GALLERY = "gallery";
    public static final String VIDEOS = "videos";
    public static final String SHOW_ID = "show_id";
    public static final String ITEM_TYPE = "item_type";
    public static final int ITEM_TYPE_IMAGE = 0;
    public static final String ITEM = "item";
    public static final int ITEM_TYPE_VIDEO = 1;

    /**
     * Created only for video items, in the same branch that wires up the play button that uses it.
     */
    private VeeplayImpl player;
    private String mediaTitle;
    private String mediaUrl;

    RelativeLayout mVideoContainer;
    ImageView mMediaImage;
    RelativeLayout mDetailsContainer;
    ImageView mPlayButton;
    Roboto_Regular_Text_View mMediaPositioning;
    Roboto_Regular_Text_View mMediaTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.activity_details_image_gallery_view_pager_page, container, false);
        ButterKnife.bind(this, rootView);
        // Arguments are required. Every value comes from them, and nothing is read from
        // savedInstanceState.
        Bundle arguments = getArguments();
        List<ItemMedia> gallery = (List<ItemMedia>) arguments.getSerializable(GALLERY);
        List<ItemVideo> videos = (List<ItemVideo>) arguments.getSerializable(VIDEOS);
        int position = arguments.getInt(POSITION);
        // A missing or empty list adds nothing, so two images and three videos give a total of 5.
        int totalCount = 0;
        if (gallery != null && gallery.size() > 0) {
            totalCount += gallery.size();
        }
        if (videos != null && videos.size() > 0) {
            totalCount += videos.size();
        }
        // A missing ITEM_TYPE reads as 0, which is ITEM_TYPE_IMAGE. Any other value skips both
        // branches and leaves the URL and title null.
        final int itemType = arguments.getInt(ITEM_TYPE);
        Logger.getInstance().info("FRAGMENT", "item type: " + itemType);
        switch (itemType) {
            case ITEM_TYPE_IMAGE: {
                ItemMedia item = (ItemMedia) arguments.getSerializable(ITEM);
                if (item != null) {
                    // Images load their full URL, whereas video pages load the thumbnail.
                    mediaUrl = item.getUrl();
                    mediaTitle = item.getText();
                }
                mPlayButton.setVisibility(View.GONE);
                break;
            }
            case ITEM_TYPE_VIDEO: {
                final ItemVideo video = (ItemVideo) arguments.getSerializable(ITEM);
                if (video != null) {
                    mediaUrl = video.getThumbUrl();
                    mediaTitle = video.getText();
                }
                mPlayButton.setVisibility(View.VISIBLE);
                mPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null video passes a null URL to the player rather than failing in the
                        // handler.
                        player.startYoutubeVideo(video != null ? video.getUrl() : null);
                    }
                });
                player = new VeeplayImpl(getContext(), mVideoContainer);
                break;
            }
        }
        // Shows the placeholder drawable while the picture loads.
        Picasso.with(getContext())
                .load(mediaUrl)
                .placeholder(R.drawable.placeholder_image)
                .into(mMediaImage);
        // Position is zero-based, so position 2 out of a total of 5 reads "3 / 5".
        String positionText = String.valueOf(position + 1) + " / " + String.valueOf(totalCount);
        mMediaPositioning.setText(positionText);
        mMediaTitle.setText(mediaTitle);

        return rootView;
    }

    private class VeeplayImpl extends VeeplayHelper {

        public VeeplayImpl(Context context, ViewGroup parent) {
            super(context, parent);
        }

        /**
         * Hides the picture, the details and the play button, and shows only the video container.
         */
        @Override
        public void setVideoViewsVisible() {
            mVideoContainer.setVisibility(View.VISIBLE);
            mDetailsContainer.setVisibility(View.GONE);
            mMediaImage.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.GONE);
        }

        /**
         * Reverse of setVideoViewsVisible: restores the picture, details and play button and hides
         * the video container.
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
