package se.valnovia.golf.models;

import java.io.Serializable;

/**
 * A picture of a course; ItemVideo adds the video behind a preview picture.
 */
public class ItemMedia implements Serializable {
    protected String url;
    protected String thumbUrl;
    protected String text;
    protected int id;

    /**
     * Only url is set here, so thumbUrl stays null until filled otherwise and getThumbUrl falls
     * back to url.
     */
    public ItemMedia(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A picture without its own thumbnail is shown whole.
     */
    public String getThumbUrl() {
        return thumbUrl != null ? thumbUrl : url;
    }

    public String getText() {
        return text;
    }

    public boolean isVideo() {
        return false;
    }
}
