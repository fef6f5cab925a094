/*
 * Shows the golf courses for one region in the list it inherits from WallFragment. newInstance
 * stores the region in the arguments, and configureFieldsList reads it back, uses it as the
 * activity title, shows a loading indicator and asks ValnoviaAPI for that region's courses. The
 * response goes to the inherited onSuccess or onError on the UI thread, and only while the
 * fragment still has an activity.
 */
package se.valnovia.golf.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import java.io.IOException;

import se.valnovia.golf.activities.MainActivity;
import se.valnovia.golf.interfaces.GolfCoursesResponseListener;
import se.valnovia.golf.models.ValnoviaGolfCoursesResponse;
import se.valnovia.golf.networking.ValnoviaAPI;
import se.valnovia.golf.utils.Logger;

public class FieldsFragment extends WallFragment {

    /**
     * The region is also kept in the arguments, so it is restored if the system recreates the
     * fragment.
     */
    public static FieldsFragment newInstance(String region) {
        FieldsFragment fieldsFragment = new FieldsFragment();
        fieldsFragment.region = region;
        Bundle arguments = new Bundle();
        arguments.putString("region", region);
        fieldsFragment.setArguments(arguments);
        return fieldsFragment;
    }

    /**
     * Empty override, so this fragment does nothing in this hook.
     */
    @Override
    protected void setGolfMenu() {
    }

    @Override
    protected void configureFieldsList() {
        // Logs each recycled holder and does nothing else.
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                Logger.getInstance().debug("----- holder recycled");
            }
        });
        // Read from the arguments, not the field, because a fragment the system recreates gets its
        // arguments back but not the field that newInstance set.
        region = getArguments().getString("region");
        ((MainActivity) getActivity()).setCustomTitle(region);
        addNewsLoaderWheel(System.currentTimeMillis());
        ValnoviaAPI.getInstance().retrieveCourses(region, new GolfCoursesResponseListener() {

            @Override
            public void onSuccess(final ValnoviaGolfCoursesResponse response) {
                // getActivity returns null once the fragment is detached, so a response that
                // arrives after that is dropped instead of touching missing views.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Qualified with FieldsFragment.this so it calls the fragment's
                            // method, not this listener's own onSuccess, which would recurse.
                            FieldsFragment.this.onSuccess(response.getCourses());
                        }
                    });
                }
            }

            @Override
            public void onError(final IOException e) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FieldsFragment.this.onError(e);
                        }
                    });
                }
            }
        });
    }

}
