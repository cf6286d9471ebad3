/*
 * Hosts one detail fragment, chosen from the intent's page id and airport list, inside the
 * navigation drawer layout, with an Up button that returns to the parent activity. onCreate closes
 * the activity at once when no fragment results, and the action bar is set up when the options
 * menu is built.
 */
package info.applicate.airportsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.fragments.BaseFragment;
import info.applicate.airportsapp.utils.Utils;

public class AirportExtraActivity extends BaseActivity {
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_drawer);
        setUpNavigationDrawer();
        mNavigationDrawerFragment.setHomeDrawerButton(false);

        Intent intent = this.getIntent();
        int pageId = intent.getIntExtra("argPageId", 0);

        BaseFragment fragment = null;
        // Without the "argAirports" extra no fragment is made, so the activity finishes below.
        if (intent.hasExtra("argAirports")) {
            fragment = Utils.getDetailViewFromName(pageId, intent.getParcelableArrayListExtra("argAirports"));
        }

        if (fragment == null) {
            finish();
            return;
        }

        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, fragment).commit();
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
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
