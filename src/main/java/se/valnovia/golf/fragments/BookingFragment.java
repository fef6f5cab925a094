/*
 * Web screen that loads Constants.BOOKING_URL and reports a booking screen view to the application
 * when it is created.
 */
package se.valnovia.golf.fragments;

import android.os.Bundle;

import se.valnovia.golf.R;
import se.valnovia.golf.application.ValnoviaGolf;
import se.valnovia.golf.utils.Constants;

/**
 * The booking page of the golf server.
 */
public class BookingFragment extends WebPageFragment {

    public static BookingFragment newInstance() {
        return new BookingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ValnoviaGolf) getActivity().getApplication()).sendGoogleAnalyticsScreenView(getString(R.string.google_analytics_tracking_booking));
    }

    @Override
    protected String pageUrl() {
        return Constants.BOOKING_URL;
    }
}
