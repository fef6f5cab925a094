/*
 * Pages through a set of videos and images, building a new fragment for each page for either the
 * inline slider or the full-screen gallery. The choice comes from the parentView value fixed at
 * construction. The constructor joins both lists into one sequence with videos first. getItem then
 * hands each page its own item plus the full lists, the show id and its position in that joined
 * sequence.
 */
package se.valnovia.golf.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import se.valnovia.golf.fragments.FullScreenGalleryFragment;
import se.valnovia.golf.fragments.InlineSliderFragment;
import se.valnovia.golf.models.ItemMedia;
import se.valnovia.golf.models.ItemVideo;
import se.valnovia.golf.utils.Logger;

/**
 * DetailsAdapter for use with the InlineSlider and the full screen gallery
 */
public class DetailsAdapter extends FragmentStatePagerAdapter {

    public static final int FULLSCREEN_GALLERY = 1;
    public static final int INLINE_SLIDER = 0;

    private List<ItemMedia> itemGallery;
    private List<ItemVideo> itemVideos;
    private List<Object> items = new ArrayList<>();
    private Fragment fragment;
    private String showId;
    private int parentView;

    public DetailsAdapter(FragmentManager fragmentManager, List<ItemMedia> itemGallery, List<ItemVideo> itemVideos, String showId, int parentView) {
        super(fragmentManager);
        this.itemGallery = itemGallery;
        this.itemVideos = itemVideos;
        this.showId = showId;
        this.parentView = parentView;

        // Example: 2 videos and 3 images give 5 pages; positions 0 and 1 are videos and 2 to 4 are
        // images. A null or empty list adds nothing.
        if (itemVideos != null && itemVideos.size() > 0) {
            items.addAll(itemVideos);
        }

        if (itemGallery != null && itemGallery.size() > 0) {
            items.addAll(itemGallery);
        }
    }

    @Override
    public Fragment getItem(int position) {

        // Only INLINE_SLIDER and FULLSCREEN_GALLERY choose a fragment class.
        switch (parentView) {
            case INLINE_SLIDER:
                fragment = new InlineSliderFragment();
                break;
            case FULLSCREEN_GALLERY:
                fragment = new FullScreenGalleryFragment();
                break;
            default:
                break;
        }

        Object item = items.get(position);
        Logger.getInstance().info("DetailsAdapter", "tip: " + item.getClass());
        Bundle args = new Bundle();

        if (items.get(position) instanceof ItemMedia) {
            // item_type 0 marks an image and 1 marks a video, so the fragment can tell them apart
            // without checking the class.
            args.putInt("item_type", 0);
        }
        if (items.get(position) instanceof ItemVideo) {
            args.putInt("item_type", 1);
        }
        // These casts require the item and both lists to be Serializable; a non-serializable one
        // throws ClassCastException here.
        args.putSerializable("item", (Serializable) item);
        args.putString("show_id", showId);
        args.putSerializable("gallery", (Serializable) itemGallery);
        args.putSerializable("videos", (Serializable) itemVideos);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
