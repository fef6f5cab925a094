/*
 * Routes the user at launch: onCreate checks the stored login state, starts either the main screen
 * or the login screen, then finishes itself.
 */
package se.valnovia.golf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import se.valnovia.golf.R;
import se.valnovia.golf.utils.UserUtils;

/**
 * A splash screen that forwards to the main screen when the user is logged in,
 * otherwise to the login screen
 */
public class SplashScreenActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        goToNextScreen();
    }

    private void goToNextScreen() {
        // The check runs synchronously in onCreate, so the splash layout shows only until the next
        // activity starts.
        if (UserUtils.getInstance().isUserLoggedIn()) {
            Intent activityIntent = new Intent(this, MainActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(activityIntent);
            // finish removes the splash, so back from the next screen does not return here.
            finish();
        } else {
            Intent activityIntent = new Intent(this, LoginRegisterActivity.class);
            activityIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            startActivity(activityIntent);
            finish();
        }
    }
}
