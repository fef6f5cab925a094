/*
 * Web screen that shows the terms file bundled in the app's assets and reports an info screen view
 * when it is created.
 */
package se.valnovia.golf.fragments;

import android.os.Bundle;

import se.valnovia.golf.R;
import se.valnovia.golf.application.ValnoviaGolf;
import se.valnovia.golf.utils.Constants;

/**
 * The terms and information page bundled with the app.
 */
public class InfoFragment extends WebPageFragment {

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ValnoviaGolf) getActivity().getApplication()).sendGoogleAnalyticsScreenView(getString(R.string.google_analytics_tracking_info));
    }

    @Override
    protected String pageUrl() {
        return "file:///android_asset/" + Constants.TERMS_AND_CONDITIONS_FILE_NAME;
    }
}
