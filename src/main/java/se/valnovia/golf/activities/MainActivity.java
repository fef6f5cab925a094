/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one container where fragments
 * are stacked on the support back stack. Fragments are added through navigateToFragment. Every
 * back stack change runs one listener that stops the shared media player, sets the title and the
 * checked drawer item from the top fragment, and hides the shared progress bar. On each resume the
 * logged-in device is checked with the server. A failed check shows a blocking alert that logs the
 * user out and leads to the login screen. A rate-app prompt is configured, and possibly shown, on
 * each creation.
 */
package se.valnovia.golf.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.minevel.media.APSMediaPlayer;

import hotchemi.android.rate.AppRate;

import se.valnovia.golf.R;
import se.valnovia.golf.fragments.BaseFragment;
import se.valnovia.golf.fragments.BookingFragment;
import se.valnovia.golf.fragments.FieldsFragment;
import se.valnovia.golf.fragments.GolfcardFragment;
import se.valnovia.golf.fragments.InfoFragment;
import se.valnovia.golf.fragments.MapFragment;
import se.valnovia.golf.fragments.NavigationDrawerItemsFragment;
import se.valnovia.golf.fragments.WallFragment;
import se.valnovia.golf.interfaces.LoginDevicesListener;
import se.valnovia.golf.models.Device;
import se.valnovia.golf.networking.LoginManager;
import se.valnovia.golf.utils.Constants;
import se.valnovia.golf.utils.Logger;
import se.valnovia.golf.utils.UserUtils;

public class MainActivity extends ValnoviaGolfBaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String PREF_KEY_FIRST_LAUNCH = "se.valnovia.golf.first_launch";
    Toolbar toolbar;
    DrawerLayout drawer;
    FrameLayout container;
    ProgressBar progressBar;
    private NavigationDrawerItemsFragment navigationDrawerItemsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // clear backstack when the activity is recreated from a saved state
        if (savedInstanceState != null) {
            // Pops every back stack entry so the fragments restored with the saved state are
            // dropped and the screen starts from an empty container; popBackStack is asynchronous,
            // so the pop happens after this step returns.
            clearBackstack();
        }

        setContentView(R.layout.activity_main);

        // setup toolbar
        toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.home);
        setSupportActionBar(toolbar);

        // progressbar
        progressBar = findViewById(R.id.webview_loader_wheel);
        // Tints the spinner with the secondary colour; SRC_IN keeps the drawable's shape and
        // replaces only its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor
                        (R.color.appSecondaryColor), PorterDuff.Mode.SRC_IN);

        // setup drawer
        drawer = findViewById(R.id.activity_main);
        container = findViewById(R.id.container);
        // Wires the drawer to the toolbar's menu icon; syncState below sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // setup drawer.listener
        NavigationView navigationView = findViewById(R.id.navigation_drawer_view);
        // Drawer menu clicks come back to onNavigationItemSelected, which only closes the drawer.
        navigationView.setNavigationItemSelectedListener(this);
        navigationDrawerItemsFragment = (NavigationDrawerItemsFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_items);
        // The drawer items live in their own fragment, restored with the activity or else added
        // here; setMenuChecked depends on this field, so it must be set before any back stack
        // change fires.
        if (navigationDrawerItemsFragment == null) {
            navigationDrawerItemsFragment = new NavigationDrawerItemsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.navigation_drawer_items, navigationDrawerItemsFragment).commit();
        }

        // Runs after every push or pop, including the pops from clearBackstack and from a failed
        // device check.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                Logger.getInstance().info("OnBackStackChangedListener");
                APSMediaPlayer.getInstance().finish();
                // Reads the fragment now on top of the container; it is null once the stack is
                // empty, and then updateTitle changes nothing. The cast requires every fragment in
                // the container to be a BaseFragment.
                BaseFragment backStackFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                updateTitle(backStackFragment);
                progressBar.setVisibility(View.GONE);
                // Map colours are applied again each time the map comes back to the top.
                if (backStackFragment instanceof MapFragment) {
                    ((MapFragment) backStackFragment).initMapColors();
                }
            }
        });

        // Rate prompt rules: eligible from the day of install, after five launches, reminding
        // again two days after a later choice, with no never button; monitor records this launch.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(5)
                .setRemindInterval(2)
                .setShowNeverButton(false)
                .setDebug(false)
                .monitor();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The flag defaults to true, so on the very first creation the dialog is shown regardless
        // of the conditions; every later creation shows it only when AppRate's conditions are met.
        if (prefs.getBoolean(PREF_KEY_FIRST_LAUNCH, true)) {
            AppRate.with(this).showRateDialog(this);
        } else {
            AppRate.showRateDialogIfMeetsConditions(this);
        }

        // Written on every creation; commit writes synchronously, so the flag is stored before
        // this method returns.
        edit.putBoolean(PREF_KEY_FIRST_LAUNCH, false);
        edit.commit();
    }

    @Override
    protected void setUpActionBar() {
        // the toolbar is set up in onCreate
    }

    /**
     * Only closes the drawer; returning true marks the tapped item as selected.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Titles come from setTitle in updateTitle and setCustomTitle; this only fills the base
     * class's abstract hook with the empty-string resource.
     */
    @Override
    String getActivityTitle() {
        return getResources().getString(R.string.empty_string);
    }

    @Override
    public void onBackPressed() {
        // Example: with one fragment on the stack, back finishes the activity instead of popping
        // that fragment and leaving an empty container. With two or more entries, the top one is
        // popped and the listener updates the title. With zero entries, the default behaviour
        // runs.
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (drawer != null) {
            drawer.closeDrawers();
        }
        if (stackCount == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the background checks the device again.
        checkForUpdates();
        checkLoginDevice();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback once the screen is no longer visible.
        APSMediaPlayer.getInstance().finish();
    }

    public void navigateToWall() {
        navigateToFragment(WallFragment.newInstance());
    }

    /**
     * Uses add, not replace, so earlier fragments stay in the container beneath the new one, and
     * each call adds one back stack entry. commitAllowingStateLoss avoids the exception a plain
     * commit throws after the state is saved, but this transaction is lost if the activity is then
     * recreated.
     */
    public void navigateToFragment(BaseFragment baseFragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, baseFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        drawer.closeDrawers();
    }

    /**
     * Clears the logged-in state, then starts the login screen in a fresh task, which removes this
     * activity and any others in the task; finish also closes this one.
     */
    public void popToLogin() {

        UserUtils.getInstance().setUserLoggedOut();
        Intent intent = new Intent(MainActivity.this, LoginRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, 0);
        finish();
    }

    /**
     * Menu indices: 0 wall, 1 golf card, 2 fields (both the fields list and the map), 3 booking, 4
     * info. FieldsFragment only checks its item and keeps the current title. Any other fragment
     * type, or null, leaves the title and the menu unchanged.
     */
    public void updateTitle(BaseFragment backStackFragment) {
        // This method will update the title on each fragment in the backstack
        if (backStackFragment instanceof FieldsFragment) {
            setMenuChecked(2);
        } else if (backStackFragment instanceof WallFragment) {
            this.setTitle(R.string.home);
            setMenuChecked(0);
        } else if (backStackFragment instanceof GolfcardFragment) {
            this.setTitle(R.string.golfcard);
            setMenuChecked(1);
        } else if (backStackFragment instanceof InfoFragment) {
            this.setTitle(R.string.info);
            setMenuChecked(4);
        } else if (backStackFragment instanceof MapFragment) {
            this.setTitle(R.string.fields);
            setMenuChecked(2);
        } else if (backStackFragment instanceof BookingFragment) {
            this.setTitle(R.string.booking);
            setMenuChecked(3);
        }
    }

    public void setCustomTitle(String title) {
        this.setTitle(title);
    }

    /**
     * Shared with fragments so they can show the loader; the listener hides it again on each back
     * stack change.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    private void clearBackstack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void checkForUpdates() {
    }

    private void showBadLoginDeviceAlert() {
        // Alert dialog to notify user that it's already logged in on another device.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Felmeddelande");
        builder.setMessage("Du \u00e4r redan inloggad p\u00e5 en annan enhet.");

        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        popToLogin();
                    }
                });

        // Not cancelable, so the only way out is OK, which goes to the login screen.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Skipped when nobody is logged in, and skipped once right after login. Otherwise the server
     * is asked to validate this device's id together with the stored customer number and post
     * code.
     */
    private void checkLoginDevice() {
        Intent intent = getIntent();
        if (!UserUtils.getInstance().isUserLoggedIn()) return;
        if (intent != null && intent.hasExtra(Constants.JUST_LOGGED_IN) && intent.getBooleanExtra(Constants.JUST_LOGGED_IN, false)) {
            // Removing the extra means the next resume of this same intent does run the check.
            getIntent().removeExtra(Constants.JUST_LOGGED_IN);
        } else {
            String androidId = Settings.System.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            LoginManager manager = new LoginManager(androidId);
            manager.setCustomerNumber(UserUtils.getInstance().getCustomerNumber());
            manager.setPostCode(UserUtils.getInstance().getPostCode());
            // Only onFailure acts; success and errors leave the user logged in.
            manager.validateDevice(new LoginDevicesListener() {
                @Override
                public void onSuccess(Device device) {
                }

                @Override
                public void onError() {

                }

                @Override
                public void onFailure(Device device) {
                    // The result is posted to the main thread because the dialog and the fragment
                    // manager have to be used there.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBadLoginDeviceAlert();
                            UserUtils.getInstance().setUserLoggedOut();
                            // Empties the back stack behind the alert. The user is already marked
                            // logged out before OK is pressed, so a resume in between skips the
                            // device check.
                            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Forwards to the drawer fragment, using the indices listed above updateTitle.
     */
    public void setMenuChecked(int menuItemId) {
        navigationDrawerItemsFragment.setMenuChecked(menuItemId);
    }
}
