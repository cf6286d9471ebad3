package info.applicate.airportsapp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.importexport.BackUpExportActivity;
import info.applicate.airportsapp.activities.importexport.ExportFavoritesActivity;
import info.applicate.airportsapp.activities.importexport.ExportNotesActivity;
import info.applicate.airportsapp.application.AirportsApplication;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.data.otto.BusProvider;
import info.applicate.airportsapp.db.tables.AirportTable;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.fragments.AirportReportDatabaseErrorFragment;
import info.applicate.airportsapp.fragments.DocumentsListFragment;
import info.applicate.airportsapp.fragments.NavigationDrawerFragment;
import info.applicate.airportsapp.fragments.dialogs.NotesAddNoteFragment;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.Note;

import java.util.ArrayList;

/**
 * Base of every screen: the drawer, the page requests and the bus registration while resumed.
 */
public class BaseActivity extends AppCompatActivity
        implements HandlePageRequestListener, LoaderManager.LoaderCallbacks<Cursor> {

    protected NavigationDrawerFragment mNavigationDrawerFragment;
    protected AirportsApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AirportsApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Call after setContentView with a layout that holds the drawer.
     */
    protected void setUpNavigationDrawer() {
        setUpActionBar();
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout));
    }

    protected void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    public Intent getExternalOnAirportItemClickIntent(int airportId, int pageId) {
        app.ACTIVE_AIRPORT_ID = airportId;
        // Tablets show airports from the main screen, which takes them as a page request.
        if (DataManager.getInstance().isTablet) {
            Airport airport = new Airport();
            airport.id = airportId;
            ArrayList<Airport> airports = new ArrayList<>();
            airports.add(airport);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putParcelableArrayListExtra("argAirports", airports);
            intent.putExtra("argPageId", 0);
            return intent;
        }
        Intent intent = new Intent(this, AirportDetailActivity.class);
        intent.putExtra("argPageId", pageId);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handlePageRequest(int type, Object request, boolean instantTransaction) {
        Intent intent = null;
        switch (type) {
            case 0: {
                ArrayList<Airport> airports = airportList(request);
                if (airports.isEmpty()) return;
                Airport first = airports.get(0);
                // The airports of a link (UriHandlerActivity) carry only their ICAO identifier.
                if (first.id == 0) {
                    Cursor cursor = getContentResolver().query(AirportDbProvider.CONTENT_URI, AirportTable.SIMPLE_QUERY,
                            "ICAOIdentifier=?", new String[]{first.icaoIdentifier}, null);
                    if (cursor.moveToFirst()) first.id = cursor.getInt(0);
                    cursor.close();
                }
                app.ACTIVE_AIRPORT_ID = first.id;
                intent = new Intent(this, AirportDetailActivity.class);
                intent.putExtra("argPageId", 0);
                break;
            }
            case 1:
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case 2:
                intent = new Intent(this, SearchAirportActivity.class);
                break;
            case 3:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case 5:
                intent = new Intent(this, ExportFavoritesActivity.class);
                break;
            case 6:
                intent = new Intent(this, ExportNotesActivity.class);
                break;
            case 7:
                intent = new Intent(this, BackUpExportActivity.class);
                break;
            case 26:
                // Tablets show the error report as a dialog, which closes itself once sent; phones
                // fall through and open it as a page.
                if (DataManager.getInstance().isTablet) {
                    AirportReportDatabaseErrorFragment.newInstance(airportList(request).get(0))
                            .show(getSupportFragmentManager(), "report");
                    break;
                }
            case 8:
            case 21:
                intent = new Intent(this, AirportExtraActivity.class);
                intent.putExtra("argPageId", type);
                intent.putParcelableArrayListExtra("argAirports", airportList(request));
                break;
            case 9:
                intent = new Intent(this, LicensesActivity.class);
                break;
            case 10:
                // Signed in, the Dropbox item signs out; the documents come back from Dropbox first.
                if (DataManager.getInstance().userAvailable()) {
                    DataManager.getInstance().setupLogout();
                    break;
                }
                intent = new Intent(this, SetUpDropBoxActivity.class);
                break;
            case 14:
                // The caller asks for the first airport to be marked with the third argument.
                intent = new Intent(this, MapActivity.class);
                intent.putParcelableArrayListExtra("argAirports", airportList(request));
                intent.putExtra("argMarkFirst", instantTransaction);
                break;
            case 18:
                intent = new Intent(this, AirportRunwayViewActivity.class);
                intent.putExtra("argAirport", (Airport) request);
                break;
            case 30:
                // The picked airport comes back through DataManager.setChosenAirport.
                intent = new Intent(this, SearchAirportActivity.class);
                intent.putExtra("argPickAirport", true);
                break;
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
                intent = new Intent(this, ToolsActivity.class);
                intent.putExtra("argToolPage", type);
                if (type == 40) intent.putStringArrayListExtra("argStateGroup", (ArrayList<String>) request);
                if (type == 46) intent.putExtra("argToolSNOWTAM", (String) request);
                break;
            case 104:
                NotesAddNoteFragment.newInstance((Airport) request).show(getSupportFragmentManager(), "note");
                break;
            case 105:
                NotesAddNoteFragment.newInstance((Note) request).show(getSupportFragmentManager(), "note");
                break;
        }
        if (intent != null) startActivity(intent);
    }

    /**
     * A single airport becomes a one-element list, no airport an empty one.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Airport> airportList(Object request) {
        if (request instanceof ArrayList) return (ArrayList<Airport>) request;
        ArrayList<Airport> airports = new ArrayList<>();
        if (request != null) airports.add((Airport) request);
        return airports;
    }

    /**
     * On tablets DocumentsListFragment starts the picture or file chooser from the activity, so the
     * result of request 98 comes here, for DataManager's photo airport and camera Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 98 && resultCode == RESULT_OK) {
            DocumentsListFragment.savePickedFile(this, DataManager.getInstance().getPhotoAirport(), data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The drawer toggle takes Up while it shows the drawer indicator; otherwise Up is Back.
            if (mNavigationDrawerFragment == null || !mNavigationDrawerFragment.onOptionsItemSelected(item)) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
