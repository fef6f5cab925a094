package se.valnovia.golf.models;

import java.io.Serializable;
import java.util.List;

/**
 * A golf course as the golf server lists it; it travels in intents as "item".
 */
public class ValnoviaGolfCourse implements Serializable {
    private String id;
    private String name;
    /**
     * Travelling in intents as a Serializable requires GolfCourseLocation, ItemMedia and ItemVideo
     * to be serializable as well.
     */
    private GolfCourseLocation geolocation;
    /**
     * Either list is null when the reply leaves it out; unlike ValnoviaGolfCoursesResponse,
     * nothing here swaps in an empty list.
     */
    private List<ItemMedia> images;
    private List<ItemVideo> videos;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public GolfCourseLocation getGeolocation() {
        return geolocation;
    }

    public List<ItemMedia> getImages() {
        return images;
    }

    public List<ItemVideo> getVideos() {
        return videos;
    }
}
