/*
 * Shows a map of six regions and, when one is tapped, highlights it and opens its field list.
 * onCreateView inflates the layout, binds the view fields through ButterKnife, makes the map
 * container consume touches and calls initMapColors. That starts every ripple and puts each line
 * and dot in its resting look. Each clickedX handler swaps the center image, turns its own line
 * green and its dot to the hover image, then calls navigateToList. navigateToList waits 500 ms and
 * asks MainActivity to show a FieldsFragment for that region name.
 */
package se.valnovia.golf.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.skyfishjy.library.RippleBackground;

import se.valnovia.golf.R;
import se.valnovia.golf.activities.MainActivity;
import se.valnovia.golf.application.ValnoviaGolf;

public class MapFragment extends BaseFragment {

    private static final String TAG = "MapFragment";

    /**
     * These display strings are what FieldsFragment.newInstance receives as the region, so editing
     * one changes the value the field list gets.
     */
    public static final String NORRA = "Norra Sverige";
    public static final String STOCKHOLM = "Stockholm";
    public static final String OSTRA = "Östra Sverige";
    public static final String SODRA = "Södra Sverige";
    public static final String VASTRA = "Västra Sverige";
    public static final String MELLERSTA = "Mellersta Sverige";

    /**
     * Package-private so the binder in this package can assign and clear them; they are null
     * before onCreateView binds them.
     */
    FrameLayout mMainMapContainer;

    //Center image
    ImageView mCenterImage;

    //Norra
    RippleBackground mRippleBackgroundNorra;
    LinearLayout mMapLineNorra;
    ImageView mMapDotNorra;

    //Stockholm
    RippleBackground mRippleBackgroundStockholm;
    LinearLayout mMapLineStockholm;
    ImageView mMapDotStockholm;

    //Östra
    RippleBackground mRippleBackgroundOstra;
    LinearLayout mMapLineOstra;
    ImageView mMapDotOstra;

    //Södra
    RippleBackground mRippleBackgroundSodra;
    LinearLayout mMapLineSodra;
    ImageView mMapDotSodra;

    //Västra
    RippleBackground mRippleBackgroundVastra;
    LinearLayout mMapLineVastra;
    ImageView mMapDotVastra;

    //Mellersta
    RippleBackground mRippleBackgroundMellersta;
    LinearLayout mMapLineMellersta;
    ImageView mMapDotMellersta;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the hosting activity's application object is a ValnoviaGolf.
        ValnoviaGolf application = (ValnoviaGolf) getActivity().getApplication();
        // Sends one screen view per fragment creation, not each time the fragment is shown again;
        // onHiddenChanged only logs.
        application.sendGoogleAnalyticsScreenView(getResources().getString(R.string.google_analytics_tracking_map));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // Must run before any view field is touched below; a missing or mistyped view in
        // fragment_map throws here.
        ButterKnife.bind(this, view);

        // Returning true keeps touches on the container itself from passing to views beneath it.
        mMainMapContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //Consume all touches on the map container
                return true;
            }
        });

        // Every newly created view starts in the resting look, whatever a previous click set on an
        // earlier view.
        initMapColors();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only logs visibility changes; no animation or colour is reset when the fragment is shown
        // again.
        if (hidden) {
            Log.d(TAG, getClass().getSimpleName() + " is NOT on screen");
        } else {
            Log.d(TAG, getClass().getSimpleName() + " is on screen");
        }
    }

    /*
    Region clicked
     */

    public void clickedNorra(View view) {
        // The highlight is not undone by the handler itself; it stays until initMapColors runs,
        // which happens when onCreateView builds a new view.
        mCenterImage.setImageResource(R.drawable.map_norra_sverige);
        mMapLineNorra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_green));
        mMapDotNorra.setImageResource(R.drawable.map_dot_hover);

        navigateToList(NORRA);
    }

    /**
     * Same steps as clickedNorra for the Stockholm views.
     */
    public void clickedStockholm(View view) {
        mCenterImage.setImageResource(R.drawable.map_stockholm);
        mMapLineStockholm.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_green));
        mMapDotStockholm.setImageResource(R.drawable.map_dot_hover);

        navigateToList(STOCKHOLM);
    }

    public void clickedOstra(View view) {
        mCenterImage.setImageResource(R.drawable.map_ostra_sverige);
        mMapLineOstra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_green));
        mMapDotOstra.setImageResource(R.drawable.map_dot_hover);

        navigateToList(OSTRA);
    }

    public void clickedSodra(View view) {
        mCenterImage.setImageResource(R.drawable.map_sodra_sverige);
        mMapLineSodra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_green));
        mMapDotSodra.setImageResource(R.drawable.map_dot_hover);

        navigateToList(SODRA);
    }

    public void clickedVastra(View view) {
        mCenterImage.setImageResource(R.drawable.map_vastra_sverige);
        mMapLineVastra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_green));
        mMapDotVastra.setImageResource(R.drawable.map_dot_hover);

        navigateToList(VASTRA);
    }

    public void clickedMellersta(View view) {
        mCenterImage.setImageResource(R.drawable.map_mellersta_sverige);
        mMapLineMellersta.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_green));
        mMapDotMellersta.setImageResource(R.drawable.map_dot_hover);

        navigateToList(MELLERSTA);
    }

    /**
     * Public and used by onCreateView; needs bound views, so calling it before binding or after
     * unbinding throws a NullPointerException.
     */
    public void initMapColors() {
        mCenterImage.setImageResource(R.drawable.map_blue);

        startRippleAnimations();
        resetLineColors();
        resetDotColors();
    }

    private void startRippleAnimations() {
        mRippleBackgroundNorra.startRippleAnimation();
        mRippleBackgroundStockholm.startRippleAnimation();
        mRippleBackgroundOstra.startRippleAnimation();
        mRippleBackgroundSodra.startRippleAnimation();
        mRippleBackgroundVastra.startRippleAnimation();
        mRippleBackgroundMellersta.startRippleAnimation();
    }

    /**
     * getActivity() must be non-null here, which holds while the fragment is attached during
     * onCreateView.
     */
    private void resetLineColors() {
        mMapLineMellersta.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_blue));
        mMapLineNorra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_blue));
        mMapLineVastra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_blue));
        mMapLineOstra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_blue));
        mMapLineSodra.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_blue));
        mMapLineStockholm.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.map_blue));
    }

    private void resetDotColors() {
        mMapDotMellersta.setImageResource(R.drawable.map_dot);
        mMapDotStockholm.setImageResource(R.drawable.map_dot);
        mMapDotNorra.setImageResource(R.drawable.map_dot);
        mMapDotOstra.setImageResource(R.drawable.map_dot);
        mMapDotSodra.setImageResource(R.drawable.map_dot);
        mMapDotVastra.setImageResource(R.drawable.map_dot);
    }

    private void navigateToList(final String region) {
        //Open the field list for the region after a 500 ms delay
        mMainMapContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fragment left within the delay opens no list.
                if (!isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getActivity()).navigateToFragment(FieldsFragment.newInstance(region));
                    }
                });
            }
        }, 500);
    }
}
