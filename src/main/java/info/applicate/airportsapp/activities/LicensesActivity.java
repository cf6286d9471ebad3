/*
 * Hosts a LicensesFragment inside the shared drawer layout and sets up the action bar for it.
 * onCreate sets up the navigation drawer before it touches mNavigationDrawerFragment. It adds the
 * fragment only on a fresh start, so a recreated activity keeps the one the fragment manager
 * restores. restoreActionBar runs from onCreateOptionsMenu and sets the title and up arrow. On
 * tablets the home button navigates up within the task; on phones the click falls through to the
 * base class.
 */
package info.applicate.airportsapp.activities;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.fragments.LicensesFragment;

public class LicensesActivity extends BaseActivity {

	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_drawer);

		setUpNavigationDrawer();
		// The drawer toggle is enabled on phones only; tablets get plain up navigation in
		// onOptionsItemSelected instead.
		mNavigationDrawerFragment.setHomeDrawerButton(!DataManager.getInstance().isTablet);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_placeholder, new LicensesFragment())
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		restoreActionBar();
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0 for both animations removes the exit transition.
		overridePendingTransition(0, 0);
	}

	public void restoreActionBar() {

			// The action bar is fetched once and cached, so later menu passes reuse the same
			// instance.
			if (actionBar == null) {
				actionBar = getSupportActionBar();
			}

			actionBar.setTitle(getString(R.string.title_about_airports));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (DataManager.getInstance().isTablet) {
				NavUtils.navigateUpFromSameTask(this);
				overridePendingTransition(0, 0);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

}
