/*
 * Shows one Runway from the intent in a RunwayDetailFragment, titled with the airport extra.
 * onCreate builds the title and reads the runway before restoreActionBar applies the title, so
 * that order matters. Back and the home button both finish with the scale-in, slide-out-right
 * transition.
 */
package info.applicate.airportsapp.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.fragments.RunwayDetailFragment;
import info.applicate.airportsapp.models.Runway;
import info.applicate.airportsapp.utils.Utils;

public class RunwayDetailViewActivity extends BaseActivity {

    /**
     * Starts empty, so the action bar shows a blank title when building the title fails.
     */
    private String title = "";
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_drawer);

        setUpNavigationDrawer();
        mNavigationDrawerFragment.setHomeDrawerButton(false);

        Runway runway = null;
        try {
            title = String.format(getString(R.string.title_runways_detail), getIntent().getStringExtra("argAirport"));
            runway = getIntent().getParcelableExtra("argRunway");
        } catch (Exception e) {
            // A failure reading the extras is only logged; runway stays null and is still handed
            // to the fragment below.
            Utils.log("RunwayDetailView needs a Runway argument passed to activity");
        }

        // The fragment is built on every onCreate but is added only on a fresh start.
        RunwayDetailFragment fragment = RunwayDetailFragment.newInstance(runway);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_placeholder, fragment)
                    .commit();
        }

        restoreActionBar();
    }

    public void restoreActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_scale_in, R.anim.activity_slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
