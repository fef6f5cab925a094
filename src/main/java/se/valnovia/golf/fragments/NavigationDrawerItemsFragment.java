/*
 * Builds and drives the app's navigation drawer: a single-choice ListView gets six entries, each
 * with its own click listener that opens a screen through MainActivity or the fragment manager,
 * closes the drawer and refreshes the highlighted entry. The last entry is log in or log out,
 * chosen from UserUtils each time the list is built, and onStop rebuilds the list so that entry
 * follows the current login state. On its first start the fragment sends MainActivity to the wall.
 * The highlighted entry is held in mCurrentSelectedPosition, which setMenuChecked sets and
 * updateSelection applies to the adapter's models.
 */
package se.valnovia.golf.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import se.valnovia.golf.R;
import se.valnovia.golf.activities.MainActivity;
import se.valnovia.golf.adapters.NavigationDrawerItemAdapter;
import se.valnovia.golf.models.NavigationDrawerItemModel;
import se.valnovia.golf.utils.Constants;
import se.valnovia.golf.utils.Logger;
import se.valnovia.golf.utils.UserUtils;

public class NavigationDrawerItemsFragment extends Fragment {


    /**
     * Bundle key that onCreate reads the highlighted drawer position from.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private final String TAG = NavigationDrawerItemsFragment.class.getSimpleName();
    private ListView listView;
    private NavigationDrawerItemAdapter navigationDrawerItemAdapter;

    /**
     * Host captured in onAttach; the login and logout listeners and closeNavigationDrawer use this
     * field instead of getActivity().
     */
    private Activity activity;

    private ListView mDrawerListView;

    private View mFragmentContainerView;

    /**
     * Adapter index of the entry marked active; 0, the home entry, unless restored or set by
     * setMenuChecked.
     */
    private int mCurrentSelectedPosition;

    private DrawerLayout mDrawerLayout;

    /**
     * Makes onStart navigate to the wall once per fragment instance; it is not written to the
     * saved state, so a recreated instance starts at false again.
     */
    private boolean initialNavigationDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentSelectedPosition = 0;
        // Bundle.getInt gives 0 when the key is absent, so a restored bundle without it still
        // selects home.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Views are looked up here rather than in onCreate because the activity's layout exists by
        // onActivityCreated.
        mDrawerLayout = getActivity().findViewById(R.id.activity_main);

        listView = getActivity().findViewById(R.id.navigation_drawer_items);
        // Single-choice mode makes setItemChecked in setMenuChecked uncheck the previously checked
        // row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // This adapter instance is the one updateSelection walks and onStop reloads; the list it
        // starts with reflects the login state at this moment.
        navigationDrawerItemAdapter = new NavigationDrawerItemAdapter(getActivity(), getNavigationDrawerItems());

        listView.setAdapter(navigationDrawerItemAdapter);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity = activity;
    }

    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(NavigationDrawerItemModel item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the host to be MainActivity.
        if (!initialNavigationDone) {
            ((MainActivity) getActivity()).navigateToWall();
            initialNavigationDone = true;
        }
    }


    /**
     * Adds the fragment on top of the container instead of replacing it, and records the
     * transaction on the back stack so Back removes it; commitAllowingStateLoss lets it run after
     * state is saved, at the price that the change may not survive a restore.
     */
    private void switchContentFragment(Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment )
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Every call creates new models and listeners. Order fixes the indices: home 0, golf card 1,
     * fields 2, booking 3, info 4, then log out at 5 when logged in or log in at 5 when not.
     */
    private List<NavigationDrawerItemModel> getNavigationDrawerItems() {

        List<NavigationDrawerItemModel> navigationDrawerItems = new ArrayList<>();
        NavigationDrawerItemModel item0 = new NavigationDrawerItemModel(Constants.ITEM_ID_HOME, getString(R.string.home), R.drawable.menu_icon_start, null);
        item0.setOnNavigationItemClickListener(new NavigationDrawerItemAdapter.OnNavigationItemClickListener() {
            @Override
            public void onClick(View view, NavigationDrawerItemModel menuItem) {
                WallFragment homeFragment = WallFragment.newInstance();
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so the
                // new wall is the only added screen left.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                switchContentFragment(homeFragment);
                closeNavigationDrawer();
                // The index comes from a freshly built list in the same order as the adapter's, so
                // it matches the adapter position.
                selectItem(indexOfItem(menuItem.getId()));
            }
        });

        NavigationDrawerItemModel item1 = new NavigationDrawerItemModel(Constants.ITEM_ID_GOLFCARD, getString(R.string.golfcard), R.drawable.menu_icon_card, null);
        item1.setOnNavigationItemClickListener(new NavigationDrawerItemAdapter.OnNavigationItemClickListener() {
            @Override
            public void onClick(View view, NavigationDrawerItemModel menuItem) {
                Logger.getInstance().tag(TAG).info("golfcard");
                MainActivity mainActivity = (MainActivity) getActivity();
                GolfcardFragment golfcardFragment = GolfcardFragment.newInstance();
                mainActivity.navigateToFragment(golfcardFragment);
                closeNavigationDrawer();
                selectItem(indexOfItem(menuItem.getId()));
            }
        });

        NavigationDrawerItemModel item2 = new NavigationDrawerItemModel(Constants.ITEM_ID_FIELDS, getString(R.string.fields), R.drawable.menu_icon_courses, null);
        item2.setOnNavigationItemClickListener(new NavigationDrawerItemAdapter.OnNavigationItemClickListener() {
            @Override
            public void onClick(View view, NavigationDrawerItemModel menuItem) {
                Logger.getInstance().tag(TAG).info("fields");
                MainActivity mainActivity = (MainActivity) getActivity();
                MapFragment mapFragment = MapFragment.newInstance();
                mainActivity.navigateToFragment(mapFragment);
                closeNavigationDrawer();
                selectItem(indexOfItem(menuItem.getId()));
            }
        });

        NavigationDrawerItemModel item7 = new NavigationDrawerItemModel(Constants.ITEM_ID_BOOKING, getString(R.string.booking), R.drawable.menu_icon_book, null);
        item7.setOnNavigationItemClickListener(new NavigationDrawerItemAdapter.OnNavigationItemClickListener() {
            @Override
            public void onClick(View view, NavigationDrawerItemModel menuItem) {
                Logger.getInstance().tag(TAG).info("Booking");
                MainActivity mainActivity = (MainActivity) getActivity();
                BookingFragment bookingFragment = BookingFragment.newInstance();
                mainActivity.navigateToFragment(bookingFragment);
                closeNavigationDrawer();
                selectItem(indexOfItem(menuItem.getId()));
            }
        });

        NavigationDrawerItemModel item4 = new NavigationDrawerItemModel(Constants.ITEM_ID_INFO, getString(R.string.info), R.drawable.menu_icon_info, null);
        item4.setOnNavigationItemClickListener(new NavigationDrawerItemAdapter.OnNavigationItemClickListener() {
            @Override
            public void onClick(View view, NavigationDrawerItemModel menuItem) {
                Logger.getInstance().tag(TAG).info("Info");
                MainActivity mainActivity = (MainActivity) getActivity();
                InfoFragment infoFragment = InfoFragment.newInstance();
                mainActivity.navigateToFragment(infoFragment);
                closeNavigationDrawer();
                selectItem(indexOfItem(menuItem.getId()));
            }
        });

        NavigationDrawerItemModel item5 = new NavigationDrawerItemModel(Constants.ITEM_ID_LOGIN, getString(R.string.log_in), R.drawable.menu_icon_log_in, null);
        item5.setOnNavigationItemClickListener(new NavigationDrawerItemAdapter.OnNavigationItemClickListener() {
            @Override
            public void onClick(View view, NavigationDrawerItemModel menuItem) {
                Logger.getInstance().tag(TAG).info("login");
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.popToLogin();
                closeNavigationDrawer();
                selectItem(indexOfItem(menuItem.getId()));
            }
        });

        NavigationDrawerItemModel item6 = new NavigationDrawerItemModel(Constants.ITEM_ID_LOGOUT, getString(R.string.log_out), R.drawable.menu_icon_log_out, null);
        item6.setOnNavigationItemClickListener(new NavigationDrawerItemAdapter.OnNavigationItemClickListener() {
            @Override
            public void onClick(View view, NavigationDrawerItemModel menuItem) {
                Logger.getInstance().tag(TAG).info("logout");
                // The user is marked logged out before leaving, so the next rebuild, such as the
                // one in onStop, shows log in at index 5.
                UserUtils.getInstance().setUserLoggedOut();
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.popToLogin();
                closeNavigationDrawer();
                selectItem(indexOfItem(menuItem.getId()));
            }
        });

        navigationDrawerItems.add(item0);
        navigationDrawerItems.add(item1);
        navigationDrawerItems.add(item2);
        navigationDrawerItems.add(item7);
        navigationDrawerItems.add(item4);
        // Login state is read once per build; the adapter keeps showing this choice until the next
        // reload.
        if (UserUtils.getInstance().isUserLoggedIn()) {
            navigationDrawerItems.add(item6);
        } else {
            navigationDrawerItems.add(item5);
        }
        return navigationDrawerItems;
    }

    public void closeNavigationDrawer() {
        // Looks the drawer up through the attached activity on each call, so it needs onAttach to
        // have run.
        DrawerLayout drawerLayout = activity.findViewById(R.id.activity_main);
        drawerLayout.closeDrawers();
    }


    /**
     * Linear scan over a newly built list comparing ids with equals; returns -1 when no entry
     * matches, e.g. for ITEM_ID_LOGIN while the user is logged in, since that list holds only the
     * log out entry.
     */
    private int indexOfItem(String id) {
        List<NavigationDrawerItemModel> items = getNavigationDrawerItems();
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Closes the drawer here only when both the layout and the container view are set, then
     * reapplies the active flags from mCurrentSelectedPosition.
     */
    public void selectItem(int position) {
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        updateSelection();
    }

    private void updateSelection() {
        // Covers calls made before onActivityCreated has created the adapter.
        if (navigationDrawerItemAdapter == null) {
            return;
        }
        for (int i = 0; i < navigationDrawerItemAdapter.getCount(); ++i) {
            NavigationDrawerItemModel item = navigationDrawerItemAdapter.getItem(i);
            // Exactly one model is marked active when the stored position lies in 0..count-1, and
            // none otherwise.
            boolean isActive = (mCurrentSelectedPosition == i);
            item.setActive(isActive);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reloads with a freshly built list so the login or logout entry matches the state after
        // whatever screen was opened.
        navigationDrawerItemAdapter.reloadAdapterData(getNavigationDrawerItems());
    }

    public void setMenuChecked(int position) {
        // Checks the row and stores the position before updateSelection, so the models' active
        // flags match the checked row; setMenuChecked(2) marks the fields entry active.
        listView.setItemChecked(position, true);
        mCurrentSelectedPosition = position;
        updateSelection();
    }
}
