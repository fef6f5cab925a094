package se.valnovia.golf.activities;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.valnovia.golf.utils.PermissionResultListener;
import se.valnovia.golf.utils.Utils;

/**
 * Base activity that offers some general utilities
 */

public abstract class ValnoviaGolfBaseActivity extends AppCompatActivity {

    private boolean mDestroyed;

    private CopyOnWriteArrayList<PermissionResultListener> permissionResultListeners = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets may rotate.
        if (!Utils.getInstance().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Called from onCreate before the subclass sets its content view, so subclasses that set
        // up their own toolbar override this with a no-op.
        setUpActionBar();
    }

    /**
     * Calls {@code getSupportActionBar()} and make sure not {@code null}. This imposes
     * a home as an up enabled action bar, and sets the title of action bar to
     * {@code getActivityTitle()};
     */
    protected void setUpActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setTitle(getActivityTitle());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
    }

    /**
     * Helper-method that handles the lack of {@code isDestroyed()} before API 17
     */
    public boolean activityDestroyed() {
        // isDestroyed() exists only from API 17; older versions fall back to the flag set in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        } else {
            return mDestroyed;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        List<PermissionResultListener> answeredListeners = new ArrayList<>(permissionResultListeners);
        for (PermissionResultListener permissionResultListener : answeredListeners) {
            // Only the first permission's result is used, and an empty result (a cancelled
            // request) counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionResultListener.onPermissionGranted();
            } else {
                permissionResultListener.onPermissionDenied();
            }
        }
        // Listeners fire once; each request has to register again. A listener registered while
        // this loop runs stays for the next result.
        permissionResultListeners.removeAll(answeredListeners);
    }

    public void registerPermissionResultListener(PermissionResultListener permissionResultListener) {
        permissionResultListeners.add(permissionResultListener);
    }

    /**
     * Used by setUpActionBar as the action bar title.
     */
    abstract String getActivityTitle();
}
