/*
 * Shows one golf course on a map screen. onCreate reads the course from the launch extras or from
 * a bundle saved under "launchIntent", sets up the toolbar, passes the saved state to the MapView
 * and requests the map asynchronously. onMapReady centres the map on the course's coordinates,
 * adds a marker and asks for location permissions. The my-location layer is turned on there, or
 * later in onRequestPermissionsResult once a permission is granted. Each lifecycle callback is
 * forwarded to the MapView, and leaving by Up or Back finishes the shared media player first.
 */
package se.valnovia.golf.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minevel.media.APSMediaPlayer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import se.valnovia.golf.R;
import se.valnovia.golf.application.ValnoviaGolf;
import se.valnovia.golf.models.GolfCourseLocation;
import se.valnovia.golf.models.ValnoviaGolfCourse;

public class DetailsMapActivity extends ValnoviaGolfBaseActivity implements OnMapReadyCallback {
  private static final String TAG = DetailsMapActivity.class.getSimpleName();
  /**
   * Request code that links the permission requests in onMapReady to the check in
   * onRequestPermissionsResult.
   */
  private static final int LOCATION_PERMISSION_RESULT = 99;

  private ValnoviaGolfCourse golfCourse;
  /**
   * Extras the activity was started with; saved in onSaveInstanceState so golfCourse can be
   * restored after recreation.
   */
  private Bundle launchIntent;

  public static Intent intent;

  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.title) TextView mToolbarTitle;

  @BindView(R.id.mapview) MapView mapView;
  /**
   * Set only in onMapReady and null before the map is ready.
   */
  GoogleMap map;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_map_details);
    ButterKnife.bind(this);

    // Sources are tried in order: intent extras, then launchIntent, then the bundle stored by
    // onSaveInstanceState. If none exists, golfCourse stays null.
    Bundle args = getIntent().getExtras();
    if (args != null) {
      launchIntent = args;
    } else if (launchIntent != null) {
      args = launchIntent;
    } else if (savedInstanceState != null) {
      args = savedInstanceState.getBundle("launchIntent");
    }

    if (args != null) {
      golfCourse = (ValnoviaGolfCourse) args.getSerializable("item");
    }

    initToolbar(getString(R.string.map));

    ((ValnoviaGolf) getApplication()).sendGoogleAnalyticsScreenView(getResources().getString(R.string.google_analytics_tracking_field_map));
    // The MapView receives onCreate with the saved state before getMapAsync is called, and
    // onMapReady is called back later.
    mapView.onCreate(savedInstanceState);
    mapView.getMapAsync(this);
  }

  @Override public void onResume() {
    // The map view is resumed and paused before the activity's own handlers run, and destroyed
    // after them.
    mapView.onResume();
    super.onResume();
  }

  @Override public void onPause() {
    mapView.onPause();
    super.onPause();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    mapView.onDestroy();
  }

  @Override public void onLowMemory() {
    super.onLowMemory();
    mapView.onLowMemory();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the key that onCreate reads back when the recreating intent has no extras.
    outState.putBundle("launchIntent", launchIntent);
    mapView.onSaveInstanceState(outState);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        finalizeActivity();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onBackPressed() {
    finalizeActivity();
    super.onBackPressed();
  }

  private void finalizeActivity() {
    // Finishes the shared media player instance before the screen closes.
    APSMediaPlayer.getInstance().finish();
    finish();
  }

  @Override String getActivityTitle() {
    return getString(R.string.map);
  }

  private void initToolbar(String title) {
    setSupportActionBar(mToolbar);
    getSupportActionBar().setTitle(title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mToolbarTitle.setText(title);
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first grant result is checked; each request in onMapReady asks for a single
    // permission.
    if (requestCode == LOCATION_PERMISSION_RESULT && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      //noinspection ResourceType
      map.setMyLocationEnabled(true);
    }
  }

  @Override public void onMapReady(GoogleMap googleMap) {
    boolean fineLocationPermission = true;
    boolean coarseLocationPermission = true;
    map = googleMap;
    UiSettings uiSettings = map.getUiSettings();
    // Hides the built-in my-location button; the my-location layer itself is still enabled below.
    uiSettings.setMyLocationButtonEnabled(false);
    MapsInitializer.initialize(this);
    if (golfCourse.getGeolocation() != null) {
      GolfCourseLocation courseLocation = golfCourse.getGeolocation();
      // A latitude or longitude of exactly 0.0 is treated as unset. For example, (57.7, 0.0) gets
      // no camera move, no marker and no location layer.
      if (courseLocation.getLatitude() != 0.0 && courseLocation.getLongitude() != 0.0) {
        LatLng latLng = new LatLng(courseLocation.getLatitude(), courseLocation.getLongitude());
        // Animates the camera to the course at zoom level 14.
        CameraUpdate mapPosition = CameraUpdateFactory.newLatLngZoom(latLng, 14f);
        map.animateCamera(mapPosition);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(golfCourse.getName());
        map.addMarker(markerOptions);

        // Location is shown only when both coarse and fine permissions are already granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          coarseLocationPermission = false;
          ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_RESULT);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          fineLocationPermission = false;
          ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_RESULT);
        }
        // If either permission is missing, the method stops here, and the layer is enabled from
        // onRequestPermissionsResult after a grant.
        if (!(coarseLocationPermission && fineLocationPermission)) {
          return;
        }
        //noinspection MissingPermission
        map.setMyLocationEnabled(true);
      }
    }
  }
}
