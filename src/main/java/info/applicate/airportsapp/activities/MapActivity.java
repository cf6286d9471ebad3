/*
 * Shows airports passed as a Parcelable list on a Google map and opens an airport when a marker's
 * info window is tapped. onCreate reads the extras, and onResume calls loadMap, which requests the
 * map asynchronously until onMapReady stores it; setUpMap then configures the UI and draws. A
 * one-item list is moved into selectedAirport and airports is set to null, and that split decides
 * the map type and which setMap branch runs. markerAirportIds links the drawn markers to airport
 * ids for onInfoWindowClick.
 */
package info.applicate.airportsapp.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MapActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    private GoogleMap map;
    /**
     * Keyed by Marker.getId(), valued by Airport.id; replaced with a fresh map on every
     * multi-airport draw.
     */
    private HashMap<String, Integer> markerAirportIds;

    /**
     * When true, the first airport in the list is drawn as the blue reference marker and every
     * other title gets distance and bearing appended.
     */
    private boolean markFirst = false;

    private ArrayList<Airport> airports;
    private Airport selectedAirport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            finish();
        }

        if (extras != null) {
            airports = extras.getParcelableArrayList("argAirports");
        }

        // Without Play Services, onCreate stops here, so the one-airport split, the markFirst flag
        // and the action bar setup are all skipped.
        if (!Utils.checkPlayServices(this)) {
            return;
        }

        if (airports != null && airports.size() == 1) {
            // copy airport and clear list, map will pick up the Airport model later and not set up for multiple
            selectedAirport = airports.get(0);
            airports = null;
        }

        if (extras != null) {
            // markFirst stays false unless the extra is present and set to true.
            markFirst = extras.containsKey("argMarkFirst") && extras.getBoolean("argMarkFirst");
        }

        restoreActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        if (id == R.id.action_maptype) {
            setMapType();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so markers and camera are rebuilt each time the activity comes
        // back to the front.
        loadMap();
    }

    private void loadMap() {
        try {
            // Until onMapReady fires, map is null and this only requests it; onMapReady then
            // stores the map and calls setUpMap.
            if (map == null) {
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap))
                        .getMapAsync(this);
            } else {
                setUpMap();
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while preparing the map shows a snackbar and closes the
            // activity.
            Snackbar.with(this).text(getString(R.string.alert_out_of_memory)).type(SnackbarType.MULTI_LINE)
                    .show(this);
            finish();
        }
    }

    private void setUpMap() {
        try {
            if (map == null) {
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap))
                        .getMapAsync(this);
            } else {
                configureMapUi();

                final View mapView = getSupportFragmentManager().findFragmentById(R.id.gmap).getView();

                // For a list, the bounds fit waits for a layout pass, because newLatLngBounds
                // needs the map view to have a size. The listener removes itself, so the fit runs
                // once per setUpMap call.
                if (mapView.getViewTreeObserver().isAlive() && airports != null) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // removeGlobalOnLayoutListener is the older name of the same call,
                            // needed before Jelly Bean.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            setMap(true);
                        }
                    });
                }
                // A single airport needs no layout wait, since newLatLngZoom does not depend on
                // the view size.
                if (selectedAirport != null) {
                    setMap(false);
                }
            }
        } catch (OutOfMemoryError e) {
            Snackbar.with(this).text(getString(R.string.alert_out_of_memory)).type(SnackbarType.MULTI_LINE)
                    .show(this);
            finish();
        }
    }

    /**
     * With false, the camera centres on selectedAirport at zoom 14. With true, one marker is drawn
     * per entry in airports and the camera is fitted to all of them. Callers pass false only when
     * selectedAirport is set and true only when airports is set.
     */
    public void setMap(boolean manyAirports) {
        try {
            // Initialization failures other than out-of-memory are swallowed and drawing
            // continues.
            MapsInitializer.initialize(this);
        } catch (OutOfMemoryError e) {
            Snackbar.with(this).text(getString(R.string.alert_out_of_memory)).type(SnackbarType.MULTI_LINE)
                    .show(this);
            finish();
        } catch (Exception e) {
            // ignored
        }

        if (!manyAirports) {
            LatLng latLng = new LatLng(selectedAirport.latitude, selectedAirport.longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        } else {
            // Maps marker id to airport id so onInfoWindowClick can open the right airport; the
            // markers of an earlier pass (a resume) are removed with their ids.
            map.clear();
            markerAirportIds = new HashMap<String, Integer>();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean first = true;
            try {
                for (Airport airport : airports) {
                    LatLng latLng = new LatLng(airport.latitude, airport.longitude);

                    Marker marker = null;
                    // Example: with markFirst true and three airports, the first gets the blue
                    // icon and a plain title. The other two get the default icon, with the
                    // distance and bearing text after two spaces.
                    if (markFirst && first) {
                        // blue icon
                        marker = map.addMarker(new MarkerOptions().position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_blue))
                                .title(airport.getLongIdentifierString()).snippet(airport.getNameString()));
                    } else if (markFirst) {
                        marker = map
                                .addMarker(new MarkerOptions().position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                                        .title(String.format("%s  %s", airport.getLongIdentifierString(),
                                                airport.getDistanceAndBearingIdentifier()))
                                        .snippet(airport.getNameString()));
                    } else {
                        marker = map
                                .addMarker(new MarkerOptions().position(latLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                                        .title(airport.getLongIdentifierString()).snippet(airport.getNameString()));
                    }

                    // Cleared after the first pass so that only the first airport is treated as
                    // the reference.
                    first = false;
                    // Each position widens the bounds, so the final box encloses every marker.
                    builder.include(latLng);

                    markerAirportIds.put(marker.getId(), airport.id);
                }

                LatLngBounds bounds = builder.build();
                // 90 is the padding in pixels kept between the bounds and the map edges.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 90));
                map.setOnInfoWindowClickListener(this);

                // don't let it get too close
                if (map.getCameraPosition().zoom > 14)
                {
                    map.animateCamera(CameraUpdateFactory.zoomTo(14));
                }
            } catch (OutOfMemoryError e) {
                Snackbar.with(this).text(getString(R.string.alert_out_of_memory)).type(SnackbarType.MULTI_LINE)
                        .show(this);
                finish();
            } catch (IllegalStateException e) {
                // ignored
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void configureMapUi() {
        if (airports != null) {
            // List maps reopen with the type the user last chose via setMapType; a single airport
            // always opens in satellite.
            map.setMapType(AirportsUserSettings.getLastMapType(this));
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(false);
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void setMapType() {
        if (map == null) {
            return;
        }

        // Any type other than normal, satellite included, toggles to normal. The result is saved
        // so the next list map opens with it.
        if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        AirportsUserSettings.setLastMapType(this, map.getMapType());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeping the map lets later loadMap calls from onResume skip the async request and draw
        // at once.
        map = googleMap;

        setUpMap();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tapped marker's id is looked up in markerAirportIds, as recorded in setMap, to find
        // which airport to open.
        Intent intent = getExternalOnAirportItemClickIntent(markerAirportIds.get(marker.getId()), 0);

        startActivity(intent);
    }
}
