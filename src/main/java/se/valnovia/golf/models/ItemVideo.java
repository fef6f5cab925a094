/*
 * Media item marked as a video. It is built from a preview image URL and a video URL, with empty
 * text and an id of 0.
 */
package se.valnovia.golf.models;

public class ItemVideo extends ItemMedia {

    public ItemVideo(String previewImageUrl, String url) {
        super(url);
        this.url = url;
        this.thumbUrl = previewImageUrl;
        text = "";
        this.id = 0;
    }

    public boolean isVideo() {
        return true;
    }
}
