/*
 * Drives the launch from the splash activity forward: each activity is built through setup(), and
 * the next intent it started becomes the following activity, until one starts nothing. The last
 * activity's decor view is then walked for its visible texts and drawn into a bitmap saved as PNG.
 * The server is started first and stopped in a finally block, even when a step fails.
 */
package se.valnovia.golf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import se.valnovia.golf.activities.SplashScreenActivity;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, under Robolectric with the stand-in servers: follows the
 * activities it starts, prints the one it reaches with its visible texts and saves the screen as a
 * PNG (target/start-screen.png). Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            // A fixed device id is set before the first activity is built, so the device checks
            // made during the launch always see the same device.
            AppTestSupport.setDeviceId("robolectric-device");
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
            Activity activity = null;
            while (intent != null) {
                // The class comes from the started intent, so this loop follows whatever the app
                // chose to start, for example the login screen for a user who is not logged in.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                // The condition holds at once, so this call only adds the handling waitFor does
                // before checking it.
                AppTestSupport.waitFor("screen", () -> true);
                System.out.println("Started " + type.getSimpleName());
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("Reached " + activity.getClass().getSimpleName() + ", showing:");
            View screen = activity.getWindow().getDecorView();
            printTexts(screen);
            // The system property start.png overrides where the picture is written.
            save(screen, new File(System.getProperty("start.png", "target/start-screen.png")));
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins; an empty field with a hint shows the hint in brackets; a view with
            // neither prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View screen, File file) throws Exception {
        // The decor view is measured and laid out at 1080 by 1920 before drawing, so the picture
        // has that size whatever layout state the activity left.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Creates the missing parent directories so the file can be opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getPath());
    }
}
