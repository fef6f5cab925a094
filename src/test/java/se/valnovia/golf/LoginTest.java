/*
 * Drives the login screen through its spinners, text fields and register button and checks where
 * each attempt ends: the main screen with a valid card, an error dialog, or a question about a
 * device already in use. Replies come from the shared local golf server, whose devices map records
 * which device holds each customer's login. Every test starts with this device's id set and ends
 * logged out, through the shared set-up. Results arrive on other threads, so the tests wait on
 * started activities and on the latest dialog's text rather than asserting at once.
 */
package se.valnovia.golf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.valnovia.golf.activities.LoginRegisterActivity;
import se.valnovia.golf.activities.MainActivity;
import se.valnovia.golf.utils.UserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * Set by open or by the deep-link test. Every helper below reads its views from it.
     */
    private LoginRegisterActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
    }

    /**
     * Selects by the shown text rather than by position, and idles so the selection listener has
     * run before returning. An unknown item fails the test.
     */
    private void choose(int spinnerId, String item) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private void type(String clientNumber, String second) {
        ((EditText) activity.findViewById(R.id.client_number)).setText(clientNumber);
        ((EditText) activity.findViewById(R.id.postcode)).setText(second);
    }

    /**
     * Sends a touch down and then a touch up at the same point, 50 ms apart, both carrying now as
     * their down time.
     */
    private void tapRegister() {
        View button = activity.findViewById(R.id.activity_register_register_button);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private Intent waitForStartedActivity() {
        // The one-element array holds the intent because the lambda cannot assign a local
        // variable. nextStartedActivity removes the intent it returns, so it must be kept the
        // first time it is non-null.
        Intent[] started = new Intent[1];
        waitFor("next activity", () -> (started[0] = nextStartedActivity()) != null);
        return started[0];
    }

    private void assertLoggedInAs(String customerNumber) {
        Intent next = waitForStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login opens main with just-logged-in set to true and leaves the user logged
        // in, with a valid card and the typed customer number.
        assertTrue(next.getBooleanExtra("just-logged-in", false));
        assertTrue(UserUtils.getInstance().isUserLoggedIn());
        assertTrue(UserUtils.getInstance().golfCardValid());
        assertEquals(customerNumber, UserUtils.getInstance().getCustomerNumber());
    }

    private void waitForDialog(String message) {
        waitFor("dialog \"" + message + "\"", () -> message.equals(latestDialogMessage()));
    }

    @Test
    public void logsInWithProviderCustomerNumberAndPostCode() {
        open();
        choose(R.id.login_provider, "Allente (Valnovia)");
        type("12345678", "11122");
        tapRegister();
        assertLoggedInAs("12345678");
        // The server must now tie this customer to this device's id.
        assertEquals(DEVICE_ID, server.golf.devices.get("12345678"));
    }

    @Test
    public void rejectsMissingProviderAndWrongCredentials() {
        open();
        // With no provider chosen, the dialog appears at once with no server call, so it is
        // checked without waiting. The second try with a wrong post code goes to the server, so
        // its dialog is waited for.
        type("12345678", "11122");
        tapRegister();
        assertEquals(activity.getString(R.string.credentials_invalid), latestDialogMessage());
        latestAlertDialog().dismiss();

        choose(R.id.login_provider, "Allente (Valnovia)");
        type("12345678", "99999");
        tapRegister();
        waitForDialog(activity.getString(R.string.credentials_invalid));
        assertNull(nextStartedActivity());
        assertFalse(UserUtils.getInstance().isUserLoggedIn());
    }

    @Test
    public void networkErrorShowsTemporaryError() throws Exception {
        open();
        choose(R.id.login_provider, "Allente (Valnovia)");
        type("12345678", "11122");
        // Stopping the server turns the request into a network error, which must show the
        // temporary error rather than invalid credentials. The finally block starts a new server
        // so later tests still have one.
        server.stop();
        try {
            tapRegister();
            waitForDialog(activity.getString(R.string.credentials_temporary_error));
        } finally {
            startServer();
        }
        assertFalse(UserUtils.getInstance().golfCardValid());
    }

    @Test
    public void sappaTakesTheCustomerNumberFromTheSubProvider() {
        open();
        // This provider hides the customer-number field and shows a second spinner that starts on
        // the provider's own name. The customer number then comes from the chosen sub-provider, so
        // an empty typed number still logs in under the code expected below.
        choose(R.id.login_provider, "Sappa");
        assertEquals(View.GONE, activity.findViewById(R.id.client_number).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sappa_spinner_container).getVisibility());
        assertEquals("Sappa", ((Spinner) activity.findViewById(R.id.sappa_sub_provider)).getSelectedItem());

        choose(R.id.sappa_sub_provider, "C-Sam Kabel TV");
        type("", "5550123");
        tapRegister();
        assertLoggedInAs("CKAB");
    }

    @Test
    public void providerChoiceChangesTheHints() {
        open();
        EditText clientNumber = activity.findViewById(R.id.client_number);
        EditText second = activity.findViewById(R.id.postcode);
        choose(R.id.login_provider, "Telia");
        assertEquals(activity.getString(R.string.telia_user_number), clientNumber.getHint().toString());
        assertEquals("Postnummer", second.getHint().toString());
        choose(R.id.login_provider, "Hoist");
        assertEquals("Kundnummer", clientNumber.getHint().toString());
        assertEquals("Organisationsnummer", second.getHint().toString());
        choose(R.id.login_provider, "Annat");
        assertEquals(View.GONE, clientNumber.getVisibility());
        choose(R.id.login_provider, "ConnectTV");
        assertEquals(View.VISIBLE, clientNumber.getVisibility());
        assertEquals("Kortnummer", second.getHint().toString());
    }

    @Test
    public void deviceInUseElsewhereAsksAndMovesTheLoginHere() {
        open();
        choose(R.id.login_provider, "Telia");
        type("87654321", "41101");
        tapRegister();
        // The server reports this customer as tied to another device, so the app asks before
        // moving the login and starts nothing until the positive button is tapped. The move is
        // then sent in the background, so the server's map is waited for.
        waitForDialog("Du är redan inloggad på en annan enhet. Vill du logga in på denna istället?");
        assertNull(nextStartedActivity());

        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedInAs("87654321");
        waitFor("device moved", () -> DEVICE_ID.equals(server.golf.devices.get("87654321")));
    }

    @Test
    public void skipOpensMainWithInvalidCard() {
        open();
        // Skipping opens main at once, synchronously, with no login and no valid card.
        activity.findViewById(R.id.activity_login_register_skip_login_container).performClick();
        Intent next = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserUtils.getInstance().golfCardValid());
        assertFalse(UserUtils.getInstance().isUserLoggedIn());
    }

    @Test
    public void deepLinkLogsInByItself() {
        // The link carries the register form's values as key1, key2 and operator. The activity
        // logs in from them when it is created, without any tap.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valnoviagolf://login?key1=12345678&key2=11122&operator=valnovia"));
        link.setClass(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class);
        activity = Robolectric.buildActivity(LoginRegisterActivity.class, link).setup().get();
        assertLoggedInAs("12345678");
    }
}
