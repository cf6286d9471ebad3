/*
 * Hosts one tool fragment at a time, chosen by a numeric page id, and swaps tools in place when
 * the drawer requests another tool page. currentPage and readOnly are the shared state. They come
 * from the intent or the saved bundle, are changed by handlePageRequest and setReadOnly, and are
 * saved in onSaveInstanceState. readOnly decides whether the home button acts as back with the
 * slide transition, and restoreActionBar applies it to the action bar.
 */
package info.applicate.airportsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.fragments.BaseToolFragment;
import info.applicate.airportsapp.interfaces.ToolsReadOnlyListener;
import info.applicate.airportsapp.utils.Utils;

public class ToolsActivity extends BaseActivity implements ToolsReadOnlyListener {

    private ActionBar actionBar;
    private BaseToolFragment toolFragment;
    /**
     * Page id of the tool on screen; requests for the same id are ignored so the tool is not
     * reloaded.
     */
    private int currentPage;

    /**
     * Set from the new tool's isReadOnly on a switch, or through the setReadOnly callback.
     */
    private boolean readOnly = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_drawer);

        setUpActionBar();
        setUpNavigationDrawer();
        mNavigationDrawerFragment.setHomeDrawerButton(true);

        // On recreation the fragment manager brings back the fragment; the page and mode come from
        // the bundle.
        if (savedInstanceState != null) {
            readOnly = savedInstanceState.getBoolean("mIsReadOnly", false);
            currentPage = savedInstanceState.getInt("currentToolId", 0);
            toolFragment = (BaseToolFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            restoreActionBar();
            return;
        }

        Intent intent = getIntent();
        currentPage = intent.getIntExtra("argToolPage", 0);

        Object args = null;
        // Only these two page ids carry extra arguments; every other tool is built with null args.
        if (currentPage == 40) {
            // state group tool
            args = intent.getStringArrayListExtra("argStateGroup");
        } else if (currentPage == 46) {
            // SNOWTAM tool
            args = intent.getStringExtra("argToolSNOWTAM");
        }

        if (toolFragment == null) {
            // If no tool matches the page id, onCreate stops without adding a fragment or setting
            // up the action bar.
            toolFragment = Utils.getToolFromName(currentPage, app.getCurrentAirport(), args);
            if (toolFragment == null) {
                return;
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, toolFragment)
                    .commit();
        }

        restoreActionBar();
    }

    @Override
    public void handlePageRequest(int page, Object args, boolean forceLoad) {

        // Pages that are not tools are passed to BaseActivity to handle.
        if (Utils.pageIsTool(page)) {

            // Reselecting the tool already on screen keeps its fragment and state.
            if (page == currentPage) {
                return;
            }

            toolFragment = Utils.getToolFromName(page, app.getCurrentAirport(), args);

            // readOnly follows the new tool before the fragment is swapped in.
            readOnly = toolFragment.isReadOnly;

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, toolFragment)
                    .commit();

            // Updated after the replace, so currentPage names the tool now shown.
            currentPage = page;
        } else {
            super.handlePageRequest(page, args, forceLoad);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Read-only tools leave with the slide transition; the others close with no animation.
        if (readOnly) {
            overridePendingTransition(R.anim.activity_scale_in, R.anim.activity_slide_out_right);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putInt("currentToolId", currentPage);
        bundle.putBoolean("mIsReadOnly", readOnly);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Only a read-only tool turns home into back; otherwise the base class handles the
            // click.
            if (toolFragment != null && toolFragment.isReadOnly) {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void restoreActionBar() {
        actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayShowTitleEnabled(true);

            // This method only ever switches to the up arrow; it never turns readOnly mode off.
            if (readOnly) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                mNavigationDrawerFragment.setHomeDrawerButton(false);
            }

        }
    }

    @Override
    public void setReadOnly() {
        readOnly = true;
        // A restored fragment calls this before onCreate has set up the drawer; onCreate then
        // restores the action bar itself.
        if (mNavigationDrawerFragment != null) {
            restoreActionBar();
        }
    }
}
