package info.applicate.airportsapp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.Runway;
import info.applicate.airportsapp.views.RunwayView;

public class AirportRunwayViewActivity extends BaseActivity {
    @InjectView(R.id.runway_view)RunwayView mRunwayView;
    private ActionBar actionBar;
    private Airport airport;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runway_view);
        ButterKnife.inject(this);

        // The title is built from this airport, so the activity cannot start without one.
        if (getIntent().getParcelableExtra("argAirport") == null)
            throw new IllegalStateException("Please pass an airport to the AirportRunwayViewActivity");
        airport = getIntent().getParcelableExtra("argAirport");

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getSupportLoaderManager().initLoader(1, null, this);
        // The title needs the airport read above, so this call must come after it.
        restoreActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void restoreActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(String.format("%s %s",
                airport.getShortIdentifierString(),
                getString(R.string.title_runways)));
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        switch (id) {
            case 1: {

                // The runway data comes from the airport passed in the intent.
                Uri baseUri = Uri.withAppendedPath(AirportDbProvider.CONTENT_URI_ONE,
                        String.valueOf(airport.id));

            /*
            * Takes action based on the ID of the Loader that's being created
            */
                return new CursorLoader(
                        this,   // Parent activity context
                        baseUri,        // Query the content URI for the current airport
                        null,           // Get all columns
                        null,           // No selection clause
                        null,           // No selection arguments
                        null            // Default sort order
                );
            }
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Move the current Cursor to the first row
        switch (loader.getId()) {
            case 1: {
                if (data.moveToFirst()) {
                    // The airport is built from the first row
                    Airport airport = null;

                    boolean creationRequired = true;
                    // Every row holds one runway of the airport
                    do {
                        if (creationRequired) {
                            airport = new Airport(data);
                            creationRequired = false;
                        }

                        Runway runway = new Runway(data);

                        airport.runways.add(runway);
                    } while (data.moveToNext());

                    restoreActionBar();

                    mRunwayView.setAirport(airport);

                } else {
                    Toast.makeText(this, "Airport not found", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                Intent parentActivityIntent = NavUtils.getParentActivityIntent(this);
                // The parent screen is given back its airport so it can rebuild its state when
                // navigated up to.
                parentActivityIntent.putExtra("argAirport", airport);
                NavUtils.navigateUpTo(this, parentActivityIntent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
