package se.valnovia.golf.adapters.viewHolders;

import android.content.Context;
import android.view.ViewGroup;

import com.minevel.media.APSMediaPlayer;
import com.minevel.media.events.APSMediaEvent;
import com.minevel.media.events.APSMediaUnit;

import java.util.ArrayList;

/**
 * Plays a video through APSMediaPlayer inside the given parent. The subclass swaps its views: the
 * video views while it plays, the content views again when it ends, fails or is finished.
 */
public abstract class VeeplayHelper implements APSMediaPlayer.PlaybackListener {

    private final Context context;
    private final ViewGroup parent;

    public VeeplayHelper(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }

    public abstract void setVideoViewsVisible();

    public abstract void setContentViewsVisible();

    public void startYoutubeVideo(String url) {
        APSMediaUnit unit = new APSMediaUnit();
        unit.url = url;
        // A playlist of exactly one unit with the given url.
        ArrayList<APSMediaEvent> playlist = new ArrayList<>();
        playlist.add(unit);
        // The views are swapped before play starts, and back again only through
        // onPlaybackFinished.
        setVideoViewsVisible();
        APSMediaPlayer.getInstance().play(context, parent, playlist, this);
    }

    @Override
    public void onPlaybackFinished() {
        // Brings back the content views when playback finishes.
        setContentViewsVisible();
    }
}
