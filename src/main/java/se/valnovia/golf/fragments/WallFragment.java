/*
 * Shows the home wall: a RecyclerView fed by a WallAdapter that starts with golf card, fields and
 * booking menu cards, above a header whose active or inactive image follows whether the user's
 * golf card is valid. As a GolfCoursesListener it appends courses on success and removes the news
 * loader wheel on success or error. Subclasses hook in through configureFieldsList, setGolfMenu
 * and addNewsLoaderWheel. Views are found in onCreateView and the adapter is made in
 * onViewCreated, so the callbacks and helpers need both to have run.
 */
package se.valnovia.golf.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.valnovia.golf.R;
import se.valnovia.golf.adapters.WallAdapter;
import se.valnovia.golf.application.ValnoviaGolf;
import se.valnovia.golf.interfaces.GolfCoursesListener;
import se.valnovia.golf.models.LoaderWheel;
import se.valnovia.golf.models.ValnoviaGolfCourse;
import se.valnovia.golf.models.WallMenuItem;
import se.valnovia.golf.utils.UserUtils;

public class WallFragment extends BaseFragment implements GolfCoursesListener {
    protected RecyclerView mRecyclerView;
    private ImageView mCardsHeaderActive;
    private ImageView mCardsHeaderInactive;
    public String region;

    /**
     * Host captured in onAttach.
     */
    protected Activity activity;
    protected WallAdapter wallAdapter;

    public static WallFragment newInstance() {
        return new WallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses share this setup; FieldsFragment reports its own screen name and every other
        // instance reports home. Needs an attached activity whose application is ValnoviaGolf.
        if (this instanceof FieldsFragment) {
            ((ValnoviaGolf) getActivity().getApplication()).sendGoogleAnalyticsScreenView(getResources().getString(R.string.google_analytics_tracking_fields));
        } else {
            ((ValnoviaGolf) getActivity().getApplication()).sendGoogleAnalyticsScreenView(getResources().getString(R.string.google_analytics_tracking_home));
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView= inflater.inflate(R.layout.fragment_home, container, false);
        // ButterKnife is bound to the root view, while the three views below are still looked up
        // by id.
        ButterKnife.bind(this, rootView);
        mRecyclerView = rootView.findViewById(R.id.cards_recycler);
        mCardsHeaderActive = rootView.findViewById(R.id.cards_header_active);
        mCardsHeaderInactive = rootView.findViewById(R.id.cards_header_inactive);

        // LinearLayoutManager with only a context lays the wall out as a vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty; setGolfMenu adds its items after setAdapter, using the header
        // views found in onCreateView.
        wallAdapter = new WallAdapter(getActivity(), new ArrayList<>());
        mRecyclerView.setVisibility(View.VISIBLE);
        // The list does not take part in nested scrolling with a scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(wallAdapter);
        setGolfMenu();
        // Called last so an override sees the menu items already in the adapter.
        configureFieldsList();
    }

    /**
     * Empty here; subclasses can override it to add their own list content.
     */
    protected void configureFieldsList() {
    }

    protected void setGolfMenu() {
        wallAdapter.addGolfMenuItem(new WallMenuItem(WallMenuItem.WallMenuItemType.golfCard));
        wallAdapter.addGolfMenuItem(new WallMenuItem(WallMenuItem.WallMenuItemType.fields));
        wallAdapter.addGolfMenuItem(new WallMenuItem(WallMenuItem.WallMenuItemType.booking));
        // Exactly one of the two header images stays visible; the other is set to GONE so it takes
        // no space.
        if (UserUtils.getInstance().golfCardValid()) {
            mCardsHeaderActive.setVisibility(View.VISIBLE);
            mCardsHeaderInactive.setVisibility(View.GONE);
        } else {
            mCardsHeaderInactive.setVisibility(View.VISIBLE);
            mCardsHeaderActive.setVisibility(View.GONE);
        }
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    protected void addNewsLoaderWheel(long timestamp) {
        LoaderWheel loaderWheel = new LoaderWheel();
        // The color is passed as a resource id, not as a resolved color value.
        loaderWheel.setColor(R.color.appPrimaryColor);
        loaderWheel.setTimestamp(timestamp);
        wallAdapter.addNewsLoaderWheel(loaderWheel);
    }

    @Override
    public void onSuccess(List<ValnoviaGolfCourse> courses) {
        // Courses are appended in list order after the menu items; an empty list only removes the
        // wheel.
        for (ValnoviaGolfCourse golfCourse : courses) {
            wallAdapter.addGolfCourse(golfCourse);
        }
        wallAdapter.removeNewsLoaderWheel();
    }

    @Override
    public void onError(IOException exception) {
        // On failure the wheel is removed so it does not spin forever; the exception itself is not
        // shown.
        wallAdapter.removeNewsLoaderWheel();
    }
}
