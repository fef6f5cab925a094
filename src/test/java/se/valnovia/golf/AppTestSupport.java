package se.valnovia.golf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import se.valnovia.golf.utils.UserUtils;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the stand-in servers as the JVM's proxy, this device's id, and
 * waiting for answers that arrive on other threads.
 */
public abstract class AppTestSupport {
    public static final String DEVICE_ID = "this-phone";
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StandInServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setDeviceId() {
        // This runs before each test, so every test starts with DEVICE_ID even if an earlier one
        // changed it.
        setDeviceId(DEVICE_ID);
    }

    /** Gives this device its id; a device answers Settings.System's ANDROID_ID from Settings.Secure, Robolectric keeps them apart. */
    public static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @After
    public void logOut() {
        // Logging out after each test keeps one test's login from leaking into the next.
        UserUtils.getInstance().setUserLoggedOut();
    }

    /** Runs the main looper, its clock going on, until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 10000 ms of wall-clock time, while each round moves the looper's clock
        // only 20 ms.
        long end = System.currentTimeMillis() + 10000;
        // With do-while, the looper runs at least once even when the condition already holds.
        do {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idleFor advances the looper clock, so delayed posts fire. The short sleep gives
            // OkHttp's threads time to answer.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an error rather than a timeout.
                throw new IllegalStateException(e);
            }
        } while (!condition.getAsBoolean());
    }

    /** Runs what the main looper has to do now. */
    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last, or null. */
    public static String latestDialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as no dialog.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }

    public static AlertDialog latestAlertDialog() {
        // This throws ClassCastException if the latest dialog is not an AlertDialog; null passes
        // through.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static Intent nextStartedActivity() {
        // Robolectric removes the intent it returns, so each call yields the next one and null
        // when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
