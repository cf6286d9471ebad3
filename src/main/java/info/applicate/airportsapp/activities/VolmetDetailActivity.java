/*
 * Shows the airport list of one VOLMET, passed in the "argVOLMET" extra, inside the drawer layout.
 * The title is formatted from the VOLMET's name. onCreate reads the extra, builds the list
 * fragment, adds it only on first creation, and then sets up the action bar from the title field.
 * Airport clicks open an external detail screen, and the home button takes the same back path with
 * a custom transition.
 */
package info.applicate.airportsapp.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.fragments.VolmetAirportListFragment;
import info.applicate.airportsapp.interfaces.OnAirportItemClickListener;
import info.applicate.airportsapp.models.VOLMET;
import info.applicate.airportsapp.utils.Utils;

public class VolmetDetailActivity
    extends BaseActivity
    implements OnAirportItemClickListener {

  private ActionBar actionBar;
  private String title = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fragment_drawer);
    setUpNavigationDrawer();

    mNavigationDrawerFragment.setHomeDrawerButton(false);

    VOLMET volmet = null;
    // If the extra is missing, reading volmet.name throws. The exception is caught and logged, the
    // title stays "", and the fragment is built with a null VOLMET.
    try {
      volmet = getIntent().getParcelableExtra("argVOLMET");
      title = String.format(getString(R.string.title_volmet_detail), volmet.name);
    } catch (Exception e) {
      Utils.log("VolmetDetailView needs arguments");
    }

    // Now handle the VOLMET airport list, prepare the fragment
    VolmetAirportListFragment fragment = VolmetAirportListFragment.newInstance(volmet);

    // After recreation the fragment manager restores the earlier fragment, so adding the new one
    // again would stack a duplicate.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, fragment).commit();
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

    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == android.R.id.home) {

      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onAirportItemClicked(int airportId, int pageId) {
    startActivity(getExternalOnAirportItemClickIntent(airportId, pageId));
  }
}
