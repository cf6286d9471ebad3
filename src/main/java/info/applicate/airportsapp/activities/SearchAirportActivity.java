/*
 * Hosts a SearchAirportFragment in the shared drawer layout, with the drawer toggle hidden and an
 * up arrow that finishes the activity. The fragment is added only on a fresh start. The action bar
 * is set up each time the options menu is created, with a guard against a missing action bar.
 */
package info.applicate.airportsapp.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.fragments.SearchAirportFragment;

public class SearchAirportActivity extends BaseActivity {

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_drawer);

        setUpNavigationDrawer();
        mNavigationDrawerFragment.setHomeDrawerButton(false);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_placeholder, new SearchAirportFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        restoreActionBar();
        super.onCreateOptionsMenu(menu);
        return true;
    }

    public void restoreActionBar() {
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish, rather than navigating up, returns the user to whichever screen started the
            // search.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
