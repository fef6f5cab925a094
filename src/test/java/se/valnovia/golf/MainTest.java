/*
 * Drives the main screen through Robolectric: each test builds MainActivity, usually after a
 * helper marks a user logged in with a valid golf card, then acts on the drawer, the wall tiles,
 * the fragments or the permission callbacks and checks the fragment on top, the title, the checked
 * drawer row and the activity started next. The server fields from the base class record requests
 * and can be made to fail; tests that set a failure flag reset it in a finally block so later
 * tests see a working server. The last tests exercise the wall adapter and the utilities directly,
 * without an activity.
 */
package se.valnovia.golf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.valnovia.golf.activities.LoginRegisterActivity;
import se.valnovia.golf.activities.MainActivity;
import se.valnovia.golf.adapters.WallAdapter;
import se.valnovia.golf.fragments.BookingFragment;
import se.valnovia.golf.fragments.FieldsFragment;
import se.valnovia.golf.fragments.GolfcardFragment;
import se.valnovia.golf.fragments.InfoFragment;
import se.valnovia.golf.fragments.MapFragment;
import se.valnovia.golf.fragments.NavigationDrawerItemsFragment;
import se.valnovia.golf.fragments.WallFragment;
import se.valnovia.golf.models.ValnoviaGolfCourse;
import se.valnovia.golf.models.WallMenuItem;
import se.valnovia.golf.utils.Constants;
import se.valnovia.golf.utils.PermissionResultListener;
import se.valnovia.golf.utils.UserUtils;
import se.valnovia.golf.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestSupport {

    /**
     * Set by open() or by a test that builds the activity itself; every helper below reads views
     * and fragments through it, so it must be built before they are called.
     */
    private MainActivity activity;

    /**
     * Marks the user as logged in with an active golf card and stores the customer number. It also
     * registers DEVICE_ID for that number on the server, so the device check made on resume finds
     * this device and keeps the login.
     */
    private void logIn(String customerNumber) {
        UserUtils.getInstance().setUserLoggedIn();
        UserUtils.getInstance().setGolfCardStatus(true);
        UserUtils.getInstance().setCustomerNumber(customerNumber);
        server.golf.devices.put(customerNumber, DEVICE_ID);
    }

    private void open() {
        // setup() runs the activity through create, start and resume, and the wait lets the first
        // fragment settle before the test touches it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("wall", () -> top() instanceof WallFragment);
    }

    private Fragment top() {
        // Whatever fragment currently fills the main container, which is how each test tells which
        // screen is shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void tapDrawerRow(int row) {
        ListView list = activity.findViewById(R.id.navigation_drawer_items);
        // A fresh row view is taken from the adapter rather than from the list's children, so the
        // click does not depend on which rows the list has laid out.
        View item = list.getAdapter().getView(row, null, list);
        item.findViewById(R.id.navigation_drawer_item).performClick();
        // Lets the work queued by the click run before the test checks the new screen.
        idle();
    }

    private void assertScreen(Class<?> type, int title, int checkedRow) {
        // The message names the actual top fragment, so a failure shows which screen was reached
        // instead.
        assertTrue("top is " + top(), type.isInstance(top()));
        assertEquals(activity.getString(title), activity.getTitle().toString());
        // The checked position of the drawer list must match the screen, for example row 2 for the
        // map.
        assertEquals(checkedRow, ((ListView) activity.findViewById(R.id.navigation_drawer_items)).getCheckedItemPosition());
    }

    private List<String> screenViews() {
        List<String> names = new ArrayList<>();
        // Each message logged under the tag "ScreenView" is one screen name, in the order the
        // screens were shown.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScreenView")) {
            names.add(item.msg);
        }
        return names;
    }

    private View tile(RecyclerView recycler, int position) {
        // A recycler that has not been measured and laid out binds no view holders, and
        // findViewHolderForAdapterPosition would then return null; the tall 1080 by 4000 area lets
        // later positions get bound as well.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void drawerOpensEachScreenWithTitleCheckedRowAndScreenView() {
        logIn("12345678");
        open();
        // On the first launch a rating dialog is expected on top of the wall.
        assertNotNull("rating dialog on first launch", ShadowAlertDialog.getLatestAlertDialog());
        assertScreen(WallFragment.class, R.string.home, 0);

        tapDrawerRow(1);
        assertScreen(GolfcardFragment.class, R.string.golfcard, 1);
        tapDrawerRow(2);
        assertScreen(MapFragment.class, R.string.fields, 2);
        tapDrawerRow(3);
        assertScreen(BookingFragment.class, R.string.booking, 3);
        tapDrawerRow(4);
        assertScreen(InfoFragment.class, R.string.info, 4);
        tapDrawerRow(0);
        assertScreen(WallFragment.class, R.string.home, 0);
        // After five drawer moves and a return home, the test still expects only one back stack
        // entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Row 5 is the log-out row; its title is read from a row view the adapter builds for it.
        assertEquals(activity.getString(R.string.log_out), ((TextView) ((ListView) activity.findViewById(R.id.navigation_drawer_items))
                .getAdapter().getView(5, null, null).findViewById(R.id.navigation_drawer_item_title)).getText().toString());

        // Only the screen names logged for the five screens visited are checked, in any order.
        assertTrue(screenViews().containsAll(java.util.Arrays.asList("Hem", "Golfkort", "Karta över regioner", "Boka", "Info")));

        // Back on the home screen closes the activity instead of going to an earlier screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReturnsToThePreviousScreen() {
        // No logIn call here, so the drawer moves are tested for a user who is not logged in.
        open();
        tapDrawerRow(1);
        activity.onBackPressed();
        // The pop is awaited, because it may finish after onBackPressed returns.
        waitFor("pop", () -> top() instanceof WallFragment);
        assertScreen(WallFragment.class, R.string.home, 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deviceCheckOnResumeLogsOutWhenAnotherDeviceHasTheLogin() {
        logIn("87654321");
        // Replaces the device that logIn registered, so the server now holds the login for a
        // different device.
        server.golf.devices.put("87654321", "another-phone");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check runs on resume; the test waits for the alert with this exact message and
        // expects the local login already cleared when it appears.
        waitFor("alert", () -> "Du är redan inloggad på en annan enhet.".equals(latestDialogMessage()));
        assertFalse(UserUtils.getInstance().isUserLoggedIn());

        // Pressing the positive button opens the login screen and finishes the main screen.
        latestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallTilesShowCardStatusAndOpenTheirScreens() {
        logIn("12345678");
        open();
        View wall = top().getView();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.cards_header_active).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.cards_header_inactive).getVisibility());
        RecyclerView recycler = wall.findViewById(R.id.cards_recycler);
        // Three tiles are expected: golf card at 0, map at 1 and booking at 2.
        assertEquals(3, recycler.getAdapter().getItemCount());

        // Each later call to tile() lays the recycler out again, which binds the holders anew
        // after the wall comes back from the back stack.
        View cardTile = tile(recycler, 0);
        assertEquals(activity.getString(R.string.golfcard), ((TextView) cardTile.findViewById(R.id.tile_show_content_title)).getText().toString());
        assertEquals(View.VISIBLE, cardTile.findViewById(R.id.golfcard_status_active_container).getVisibility());
        assertEquals(View.GONE, cardTile.findViewById(R.id.golfcard_status_inactive_container).getVisibility());
        cardTile.performClick();
        waitFor("golf card", () -> top() instanceof GolfcardFragment);

        activity.onBackPressed();
        waitFor("wall", () -> top() instanceof WallFragment);
        tile(recycler, 1).performClick();
        waitFor("map", () -> top() instanceof MapFragment);

        activity.onBackPressed();
        waitFor("wall", () -> top() instanceof WallFragment);
        View bookingTile = tile(recycler, 2);
        // The booking tile hides its status area; only the golf card tile shows a card status.
        assertEquals(View.GONE, bookingTile.findViewById(R.id.tile_show_status).getVisibility());
        bookingTile.performClick();
        waitFor("booking", () -> top() instanceof BookingFragment);
    }

    @Test
    public void wallShowsInactiveCardWhenSkipped() {
        // Without logIn the user has no valid card, so the wall shows the inactive header and the
        // card tile shows its inactive status.
        open();
        View wall = top().getView();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.cards_header_inactive).getVisibility());
        View cardTile = tile((RecyclerView) wall.findViewById(R.id.cards_recycler), 0);
        assertEquals(View.VISIBLE, cardTile.findViewById(R.id.golfcard_status_inactive_container).getVisibility());
    }

    @Test
    public void golfCardShowsMaskedNumberAndLogsOut() {
        logIn("12345678");
        open();
        activity.navigateToFragment(GolfcardFragment.newInstance());
        waitFor("golf card", () -> top() instanceof GolfcardFragment);
        View card = top().getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.active_card).getVisibility());
        // Customer number 12345678 shows as ****5678: the last four characters stay and each of
        // the four before them becomes an asterisk.
        assertEquals("****5678", ((TextView) card.findViewById(R.id.golfcard_fragment_customer_number)).getText().toString());
        TextView button = card.findViewById(R.id.golfcard_fragment_button);
        assertEquals(activity.getString(R.string.log_out), button.getText().toString());

        // With a valid card the button logs out, so the same click both clears the login and
        // starts the login screen.
        button.performClick();
        assertFalse(UserUtils.getInstance().isUserLoggedIn());
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void golfCardMasksAShortSubProviderCodeWhole() {
        logIn("LDG");
        open();
        activity.navigateToFragment(GolfcardFragment.newInstance());
        waitFor("golf card", () -> top() instanceof GolfcardFragment);
        // A three-character number such as LDG is shown as three asterisks, with nothing left
        // visible.
        assertEquals("***", ((TextView) top().getView().findViewById(R.id.golfcard_fragment_customer_number)).getText().toString());
    }

    @Test
    public void golfCardWithoutValidCardOffersLogIn() {
        open();
        activity.navigateToFragment(GolfcardFragment.newInstance());
        waitFor("golf card", () -> top() instanceof GolfcardFragment);
        View card = top().getView();
        // With no valid card the card shows its inactive state and hides the customer number row,
        // and the button offers log in instead of log out.
        assertEquals(View.VISIBLE, card.findViewById(R.id.inactive_card).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.golfcard_fragment_customer_number_container).getVisibility());
        TextView button = card.findViewById(R.id.golfcard_fragment_button);
        assertEquals(activity.getString(R.string.log_in), button.getText().toString());
        button.performClick();
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerLogOutReturnsToLogin() {
        logIn("12345678");
        open();
        // Row 5 is the log-out row: clicking it logs out, opens the login screen and finishes the
        // main screen.
        tapDrawerRow(5);
        assertFalse(UserUtils.getInstance().isUserLoggedIn());
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void regionTapHighlightsAndOpensItsSortedCourseList() {
        open();
        activity.navigateToFragment(MapFragment.newInstance());
        waitFor("map", () -> top() instanceof MapFragment);
        View map = top().getView();
        // A region tap first highlights the region: the center map switches to that region's image
        // and the region's dot uses the hover image.
        map.findViewById(R.id.map_button_stockholm).performClick();
        ImageView center = map.findViewById(R.id.map_center_image);
        assertEquals(R.drawable.map_stockholm, shadowOf(center.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.map_dot_hover, shadowOf(((ImageView) map.findViewById(R.id.map_dot_stockholm)).getDrawable()).getCreatedFromResId());
        // The course list does not open during the click itself; it opens later, which the wait
        // below covers.
        assertFalse(top() instanceof FieldsFragment);

        waitFor("course list", () -> top() instanceof FieldsFragment);
        // The title becomes the region's name, not a fixed screen title.
        assertEquals("Stockholm", activity.getTitle().toString());
        RecyclerView recycler = top().getView().findViewById(R.id.cards_recycler);
        // The list is first shown and then filled, so the test waits until the three courses have
        // arrived.
        waitFor("courses", () -> recycler.getAdapter().getItemCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) tile(recycler, i).findViewById(R.id.tile_field_title)).getText().toString());
        }
        // The courses are expected in alphabetical order of their names.
        assertEquals(java.util.Arrays.asList("Bromma GK", "Djursholms GK", "Ulriksdals GK"), names);
        // The drawer keeps the map row checked while a region's course list is shown.
        assertEquals(2, ((ListView) activity.findViewById(R.id.navigation_drawer_items)).getCheckedItemPosition());
    }

    @Test
    public void courseListErrorRemovesTheWheel() {
        open();
        // Makes the course request fail; the finally block below turns this back off so later
        // tests are not affected.
        server.golf.failCourses = true;
        try {
            activity.navigateToFragment(FieldsFragment.newInstance("Norra Sverige"));
            waitFor("course list", () -> top() instanceof FieldsFragment);
            RecyclerView recycler = top().getView().findViewById(R.id.cards_recycler);
            // After the failure the list must end up empty, so the loading item is removed rather
            // than left spinning.
            waitFor("wheel removed", () -> recycler.getAdapter().getItemCount() == 0);
        } finally {
            server.golf.failCourses = false;
        }
    }

    @Test
    public void bookingAndInfoLoadTheirPagesWithTheLoader() {
        open();
        activity.navigateToFragment(BookingFragment.newInstance());
        waitFor("booking", () -> top() instanceof BookingFragment);
        WebView booking = top().getView().findViewById(R.id.web_view);
        assertEquals(Constants.BOOKING_URL, shadowOf(booking).getLastLoadedUrl());
        // The page callbacks are invoked by hand to check that the activity's progress bar follows
        // them: shown when the page starts, hidden when it finishes.
        shadowOf(booking).getWebViewClient().onPageStarted(booking, Constants.BOOKING_URL, null);
        assertEquals(View.VISIBLE, activity.getProgressBar().getVisibility());
        shadowOf(booking).getWebViewClient().onPageFinished(booking, Constants.BOOKING_URL);
        assertEquals(View.GONE, activity.getProgressBar().getVisibility());

        activity.navigateToFragment(InfoFragment.newInstance());
        waitFor("info", () -> top() instanceof InfoFragment);
        WebView info = top().getView().findViewById(R.id.web_view);
        // The info screen loads a page bundled in the app's assets instead of a web address.
        assertEquals("file:///android_asset/terms_and_conditions.html", shadowOf(info).getLastLoadedUrl());
    }

    @Test
    public void recreatedMainScreenHasOneDrawerListAndItsCourseListKeepsItsRegion() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("wall", () -> top() instanceof WallFragment);
        // Cleared so that the regions asked for from here on can be counted.
        server.golf.courseRegions.clear();
        activity.navigateToFragment(FieldsFragment.newInstance("Stockholm"));
        waitFor("course list", () -> top() instanceof FieldsFragment);

        // recreate() rebuilds the activity with its saved state, as after a configuration change.
        activity = controller.recreate().get();
        waitFor("wall", () -> top() instanceof WallFragment);
        int drawerLists = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NavigationDrawerItemsFragment) drawerLists++;
        }
        // Exactly one drawer list fragment must exist after recreation, so restored state must not
        // get a second one added next to it.
        assertEquals(1, drawerLists);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Two requests are expected, both for Stockholm: the first from the course list opened
        // above and the second from that list after being restored with its saved region.
        waitFor("course requests", () -> server.golf.courseRegions.size() == 2);
        assertEquals(Arrays.asList("Stockholm", "Stockholm"), server.golf.courseRegions);
    }

    @Test
    public void leavingTheMapRightAfterARegionTapOpensNoList() {
        open();
        activity.navigateToFragment(MapFragment.newInstance());
        waitFor("map", () -> top() instanceof MapFragment);
        // The region tap schedules the course list to open later, and back is pressed before that
        // happens.
        top().getView().findViewById(R.id.map_button_norra).performClick();
        activity.onBackPressed();
        // Runs the main looper one second ahead so any delayed opening would have run; the wall
        // must still be on top.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(top() instanceof WallFragment);
    }

    @Test
    public void aPermissionListenerRegisteredFromAnAnswerHearsTheNextAnswer() {
        open();
        List<String> heard = new ArrayList<>();
        PermissionResultListener second = new PermissionResultListener() {
            public void onPermissionGranted() { heard.add("second granted"); }
            public void onPermissionDenied() { heard.add("second denied"); }
        };
        // The first listener registers the second one from inside its own grant callback.
        activity.registerPermissionResultListener(new PermissionResultListener() {
            public void onPermissionGranted() { heard.add("first granted"); activity.registerPermissionResultListener(second); }
            public void onPermissionDenied() { heard.add("first denied"); }
        });
        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Three answers go out: the grant reaches the first listener, the denial reaches only the
        // second, and the last grant reaches no one, so each registered listener hears exactly one
        // answer and the one registered during a callback is kept for the next.
        activity.onRequestPermissionsResult(1, permissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, permissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, permissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("first granted", "second denied"), heard);
    }

    @Test
    public void aCourseAddedAfterTheNewsGoesBeforeThem() {
        List<Object> items = new ArrayList<>();
        WallAdapter adapter = new WallAdapter(RuntimeEnvironment.getApplication(), items);
        // Items added in order golf menu item, two news items, course; the expected list shows the
        // course placed after the menu item and before both news items.
        adapter.addGolfMenuItem(new WallMenuItem(WallMenuItem.WallMenuItemType.golfCard));
        adapter.addNewsItems(new ArrayList<>(Arrays.asList("news 1", "news 2")));
        // Gson builds a course that only has its name set, which is enough for the adapter to
        // place it.
        ValnoviaGolfCourse course = new com.google.gson.Gson().fromJson("{\"name\": \"Bromma GK\"}", ValnoviaGolfCourse.class);
        adapter.addGolfCourse(course);
        assertEquals(Arrays.asList(items.get(0), course, "news 1", "news 2"), items);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void utilsHashTheWholeTextAndRecolourWholeImages() throws Exception {
        String text = "Åtvidabergs GK";
        StringBuilder expected = new StringBuilder();
        // The expected value is the SHA-1 of the whole UTF-8 text, including its non-ASCII first
        // letter, written as uppercase hex with two digits per byte, so a byte 0x0A becomes 0A.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            expected.append(String.format("%02X", b));
        }
        assertEquals(expected.toString(), Utils.getInstance().textToSha1Hex(text));

        android.graphics.Bitmap white = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888);
        white.eraseColor(0xFFFFFFFF);
        // Both the bitmap route and the drawable route are checked, starting from the same
        // all-white 4 by 3 bitmap.
        android.graphics.Bitmap fromImage = Utils.getInstance().changeImageColor(white, 0xFF336699);
        android.graphics.Bitmap fromDrawable = Utils.getInstance().changeDrawableColor(
                new android.graphics.drawable.BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), white), 0xFF336699);
        for (android.graphics.Bitmap recoloured : Arrays.asList(fromImage, fromDrawable)) {
            assertEquals(4, recoloured.getWidth());
            assertEquals(3, recoloured.getHeight());
            // The bottom-right pixel at (3, 2) is the last one, so checking it shows the recolour
            // reached the whole image; its expected value is 0xFF33669A.
            assertEquals(0xFF33669A, recoloured.getPixel(3, 2));
        }
    }
}
