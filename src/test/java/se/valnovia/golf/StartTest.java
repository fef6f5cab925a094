/*
 * Checks where the splash screen sends the user: the login screen for a user who is not logged in,
 * and the main screen once the user is logged in.
 */
package se.valnovia.golf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.valnovia.golf.activities.LoginRegisterActivity;
import se.valnovia.golf.activities.MainActivity;
import se.valnovia.golf.activities.SplashScreenActivity;
import se.valnovia.golf.utils.UserUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void splashOpensLoginWhenLoggedOutAndMainWhenLoggedIn() {
        // Built before any login is set, so the first activity it starts is the login screen.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());

        // A second splash is built after the login flag is set, so the same screen now starts the
        // main screen instead.
        UserUtils.getInstance().setUserLoggedIn();
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
