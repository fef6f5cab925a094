package se.valnovia.golf.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import se.valnovia.golf.utils.Logger;
import se.valnovia.golf.utils.UserUtils;
import se.valnovia.golf.utils.Utils;

/**
 * The application: shares the context and typefaces and sets up the app-wide singletons.
 */
public class ValnoviaGolf extends Application {

    /**
     * Set only in onCreate, so it is null in code that runs earlier, such as content providers or
     * static initialisers.
     */
    public static Context MAIN_CONTEXT;

    /**
     * Built from system font families, so no font files are loaded.
     */
    public static final Typeface ROBOTO_REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    public static final Typeface ROBOTO_BOLD = Typeface.create("sans-serif", Typeface.BOLD);
    public static final Typeface ROBOTO_BLACK = Typeface.create("sans-serif-black", Typeface.NORMAL);
    public static final Typeface ROBOTO_MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public static final Typeface ROBOTO_ITALIC = Typeface.create("sans-serif", Typeface.ITALIC);
    public static final Typeface SOHOSTD_BOLD = Typeface.create("sans-serif-condensed", Typeface.BOLD);

    @Override
    public void onCreate() {
        super.onCreate();
        MAIN_CONTEXT = getApplicationContext();
        // Both singletons get the application context, in this order.
        UserUtils.getInstance().init(MAIN_CONTEXT);
        Utils.getInstance().init(MAIN_CONTEXT);
    }

    /**
     * Stand-in for Google Analytics, which is not part of this build: the screen name is handed on
     * to the log.
     */
    public void sendGoogleAnalyticsScreenView(String screenName) {
        Logger.getInstance().info("ScreenView", screenName);
    }
}
