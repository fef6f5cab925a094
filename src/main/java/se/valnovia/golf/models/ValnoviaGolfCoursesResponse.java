package se.valnovia.golf.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The golf server's list of courses for one region.
 */
public class ValnoviaGolfCoursesResponse {
    private List<ValnoviaGolfCourse> courses;

    public List<ValnoviaGolfCourse> getCourses() {
        // A missing courses field reads as a fresh empty list, never null.
        return courses != null ? courses : new ArrayList<ValnoviaGolfCourse>();
    }
}
