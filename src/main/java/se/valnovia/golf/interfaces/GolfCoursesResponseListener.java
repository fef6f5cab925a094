/*
 * Callback for a golf-course request: it gets either the whole response object or the IOException
 * that stopped the request.
 */
package se.valnovia.golf.interfaces;

import java.io.IOException;

import se.valnovia.golf.models.ValnoviaGolfCoursesResponse;

public interface GolfCoursesResponseListener {

    void onSuccess(ValnoviaGolfCoursesResponse golfCoursesResponse);

    void onError(IOException e);
}
