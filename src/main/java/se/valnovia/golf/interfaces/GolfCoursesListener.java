/*
 * Callback that receives the loaded list of golf courses, or the IOException when loading fails.
 */
package se.valnovia.golf.interfaces;

import java.io.IOException;
import java.util.List;

import se.valnovia.golf.models.ValnoviaGolfCourse;

public interface GolfCoursesListener {
    void onSuccess(List<ValnoviaGolfCourse> golfCourses);

    void onError(IOException e);
}
