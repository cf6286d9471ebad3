/*
 * Shows one airport in tabbed pages. onCreate reads the starting tab from the intent and starts
 * loader 1, which queries the content provider for the airport whose id is in
 * app.ACTIVE_AIRPORT_ID. When the cursor arrives, onLoadFinished builds the Airport and its
 * runways, records it in history, sets the title and only then creates the pager adapter and tab
 * strip. Menu actions and the page callbacks read the airport back from that adapter or from the
 * app, then open dialogs, other activities or other tabs.
 */
package info.applicate.airportsapp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.AirportDetailViewPagerAdapter;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.fragments.DocumentsParentFragment;
import info.applicate.airportsapp.fragments.RunwayListFragment;
import info.applicate.airportsapp.fragments.dialogs.FavoritesAddAirportDialogFragment;
import info.applicate.airportsapp.interfaces.OnAirportItemClickListener;
import info.applicate.airportsapp.interfaces.OnRunwayInfoClickListener;
import info.applicate.airportsapp.interfaces.OnVolmetItemClickListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.Runway;
import info.applicate.airportsapp.models.VOLMET;

public class AirportDetailActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener,
        RunwayListFragment.OnRunwayItemClickListener,
        OnAirportItemClickListener, OnRunwayInfoClickListener, OnVolmetItemClickListener {
    /**
     * Both views are assigned by ButterKnife.inject in onCreate through the generated injector, so
     * they stay null until then.
     */
    @InjectView(R.id.pager) ViewPager mHomeSlider;
    @InjectView(R.id.tabs) PagerSlidingTabStrip mTabs;
    /**
     * Created only in setUpPager after the airport loads; menu items and the image callback read
     * the displayed airport from it.
     */
    private AirportDetailViewPagerAdapter pagerAdapter;
    private ActionBar actionBar;
    /**
     * Empty until the load finishes, so the action bar shows no title at first.
     */
    private String title = "";
    /**
     * Tab index to show first, taken from the "argPageId" extra, or 0 when that extra is absent.
     */
    private int initialPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airport);
        // Injection must follow setContentView, because the views are looked up in the layout it
        // inflates.
        ButterKnife.inject(this);
        setUpNavigationDrawer();
        mNavigationDrawerFragment.setHomeDrawerButton(false);

        initialPage = this.getIntent().getIntExtra("argPageId", 0);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reapplies Up navigation and the current title each time the menu is built.
        restoreActionBar();
        getMenuInflater().inflate(R.menu.airport, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
            case R.id.action_add_favorite:
                // Shows the add-to-favorites dialog for the airport held by the pager adapter,
                // under the tag "favorite".
                FavoritesAddAirportDialogFragment.newInstance(pagerAdapter.getAirport()).show(getSupportFragmentManager(), "favorite");
                return true;
            case R.id.show_map:
                handlePageRequest(14, pagerAdapter.getAirport(), false);
                return true;
            case R.id.report_database_error:
                handlePageRequest(26, pagerAdapter.getAirport(), false);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish is called and the transition is replaced with a
        // scale-in and slide-out-right animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_scale_in,
                R.anim.activity_slide_out_right);
    }

    public void restoreActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        switch (id) {
            case 1: {

                // The airport id becomes the last path segment of the single-airport URI; for
                // example, id 42 gives CONTENT_URI_ONE/42.
                Uri baseUri = Uri.withAppendedPath(AirportDbProvider.CONTENT_URI_ONE,
                        String.valueOf(app.ACTIVE_AIRPORT_ID));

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
                // An empty cursor means no airport matched the id, so only the snackbar is shown
                // and the pager is never set up.
                if (data.moveToFirst()) {
                    // The airport is built from the first row
                    Airport airport = null;

                    // The flag makes the Airport from the first row only, while every row, that
                    // one included, still yields a runway.
                    boolean creationRequired = true;
                    // Every row holds one runway; keep those with known dimensions
                    do {
                        if (creationRequired) {
                            airport = new Airport(data);
                            creationRequired = false;
                        }

                        // Example: three rows with width and length (45, 3000), (0, 0) and (30,
                        // 1800) give one Airport with two runways.
                        Runway runway = new Runway(data);

                        // A runway whose width and length are both zero (no runway) is dropped.
                        if (runway.width != 0 || runway.lenght != 0)
                            airport.runways.add(runway);
                    } while (data.moveToNext());

                    // The finished airport, runways included, is added to the app's history before
                    // the pages are shown.
                    app.addAirportToHistory(airport);

                    // The title must be set before restoreActionBar, which copies it to the action
                    // bar.
                    title = airport.getLongIdentifierString();
                    restoreActionBar();

                    setUpPager(airport);

                } else {
                    Snackbar.with(this)
                            .text("Airport not found")
                            .type(SnackbarType.MULTI_LINE)
                            .show(this);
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

    private void setUpPager(Airport airport) {
        pagerAdapter = new AirportDetailViewPagerAdapter(getSupportFragmentManager(), airport, this);
        mHomeSlider.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive instead of recreating them.
        mHomeSlider.setOffscreenPageLimit(2);
        // Follows setAdapter so that the requested tab exists to be selected.
        mHomeSlider.setCurrentItem(initialPage);

        mTabs.setViewPager(mHomeSlider);
        mTabs.setIndicatorColor(getResources().getColor(R.color.white));
        mTabs.setUnderlineHeight(0);
        // 4 dp is converted to pixels for the screen density; for example, density 2.0 gives 8 px.
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics()));
        mTabs.setTextColor(getResources().getColor(R.color.white));
        mTabs.setDividerColor(getResources().getColor(R.color.main_color));
        // Page changes are reported to this activity, whose three page callbacks below do nothing.
        mTabs.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAirportItemClicked(int airportId, int pageId) {
        // The global active id is set before the activity starts because the new instance's loader
        // reads it in onCreateLoader; pageId becomes that instance's first tab.
        app.ACTIVE_AIRPORT_ID = airportId;

        Intent intent = new Intent(this, AirportDetailActivity.class);
        intent.putExtra("argPageId", pageId);
        startActivity(intent);
    }

    @Override
    public void onImageClicked() {
        handlePageRequest(18, pagerAdapter.getAirport(), false);
    }

    @Override
    public void onInfoClicked() {
        // Switches this pager to the runways tab instead of opening a new screen.
        mHomeSlider.setCurrentItem(AirportDetailViewPagerAdapter.PAGE_NUMBER_RUNWAYS);
    }

    @Override
    public void onNotesClicked() {
        // The notes dialog takes the app's current airport, not the adapter's.
        DocumentsParentFragment.newInstance(app.getCurrentAirport()).show(getSupportFragmentManager(), "notes");
    }

    @Override
    public void onRunwayItemClicked(Runway runway) {
        // The runway detail screen gets the airport's short identifier and the runway itself as
        // extras, and opens with a slide-in-right animation.
        Intent intent = new Intent(this, RunwayDetailViewActivity.class);
        intent.putExtra("argAirport", app.getCurrentAirport().getShortIdentifierString());
        intent.putExtra("argRunway", runway);
        this.startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_scale_out);
    }

    @Override
    public void onVolmetItemClicked(VOLMET volmet) {
        // Opens the VOLMET detail screen with the item as the "argVOLMET" extra, using the same
        // slide-in animation as runways.
        Intent intent = new Intent(this, VolmetDetailActivity.class);
        intent.putExtra("argVOLMET", volmet);
        this.startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_scale_out);
    }

}
