/*
 * Keeps the login flag, golf card status, customer number and post code in the app's default
 * SharedPreferences, behind one shared instance. init must be given a Context before any getter or
 * setter runs, because each of them reads preferences through that stored Context. Setters use
 * apply, so later reads see the new value at once while the disk write happens in the background.
 */
package se.valnovia.golf.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class UserUtils {

    private Context applicationContext;
    private static final UserUtils INSTANCE = new UserUtils();

    /**
     * Preference key for the login flag. The other keys come from Constants.
     */
    public final String USER_LOGGED_IN = "user_logged_in";

    public static UserUtils getInstance() {
        return INSTANCE;
    }

    public void init(final Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public boolean isUserLoggedIn() {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(USER_LOGGED_IN, false);
    }

    public void setUserLoggedIn() {
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean(USER_LOGGED_IN, true).apply();
    }

    public void setUserLoggedOut() {
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean(USER_LOGGED_IN, false).apply();
    }

    public void setGolfCardStatus(boolean golfCardStatus) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean(Constants.GOLF_CARD_STATUS, golfCardStatus).apply();
    }

    public boolean golfCardValid() {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(Constants.GOLF_CARD_STATUS, false);
    }

    public void setCustomerNumber(String customerNumber) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString(Constants.CUSTOMER_NUMBER, customerNumber).apply();
    }

    public String getCustomerNumber() {
        // Returns "N/A" when no customer number has been stored, so callers get a non-null
        // placeholder until setCustomerNumber runs.
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(Constants.CUSTOMER_NUMBER, "N/A");
    }

    public void setPostCode(String postCode) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString(Constants.POST_CODE, postCode).apply();
    }

    public String getPostCode() {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(Constants.POST_CODE, "N/A");
    }
}
