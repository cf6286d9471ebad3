/*
 * Shows one NOTAM report in an AirportReportNotamFragment; newIntent is the way callers pack the
 * report and its list position into the two extras that onCreate reads. The title includes the
 * report's airport identifier, and the drawer toggle is hidden. The home button and the back press
 * both close the activity with a scale-in, slide-out-right transition. The fragment is added only
 * on a fresh start, so recreation keeps the restored one.
 */
package info.applicate.airportsapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.fragments.AirportReportNotamFragment;
import info.applicate.airportsapp.models.NOTAMReport;

public class NotamWebviewActivity extends BaseActivity {

    private ActionBar actionBar;

    /**
     * positionInArray is handed on to the fragment unchanged; onCreate falls back to 0 when the
     * extra is missing.
     */
    public static Intent newIntent(Context context, NOTAMReport report, int positionInArray) {
        Intent intent = new Intent(context, NotamWebviewActivity.class);
        intent.putExtra("argNotamReports", report);
        intent.putExtra("argPosition", positionInArray);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_drawer);

        setUpNavigationDrawer();
        mNavigationDrawerFragment.setHomeDrawerButton(false);

        AirportReportNotamFragment mContent = null;
        Intent intent = getIntent();
        int position = intent.getIntExtra("argPosition", 0);
        if (intent.hasExtra("argNotamReports")) {
            NOTAMReport report = intent.getParcelableExtra("argNotamReports");
            // The identifier fills the format placeholder in the title string resource.
            setTitle(String.format(getString(R.string.title_notam_reports_webview), report.airportIdentifier));
            mContent = AirportReportNotamFragment.newInstance(report, position);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_placeholder, mContent)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action bar is reconfigured every time the options menu is created.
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
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition must follow finish directly to replace the default exit
        // animation.
        finish();
        overridePendingTransition(R.anim.activity_scale_in, R.anim.activity_slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like back, including the custom transition.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
