/*
 * Builds the navigation drawer list and ties it to a DrawerLayout. onCreateView fills the adapter
 * with DrawerMenuItem rows, each holding a page code, and plain strings that head the sections. A
 * row tap closes the drawer and passes the row id to the host activity's handlePageRequest. setUp,
 * which receives the host's DrawerLayout, creates the toggle that the other drawer methods use, so
 * none of them works before it runs.
 */
package info.applicate.airportsapp.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.NavigationDrawerAdapter;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.helper.DrawerMenuItem;

/**
 * The drawer: one row per screen, its id the page code sent to the host's handlePageRequest.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Stored as true the first time the drawer opens; until then, setUp opens the drawer itself.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The order of this array is the row order. Strings are section headers, and the numbers
        // given to item() are the page codes the host receives.
        Object[] items = {
                item(R.string.drawer_home, 1),
                item(R.string.drawer_search, 2),
                getString(R.string.drawer_header_tools),
                item(R.string.drawer_wind_components, 41),
                item(R.string.drawer_fuel_uplift, 42),
                item(R.string.drawer_great_circle, 43),
                item(R.string.drawer_temperature_correction, 44),
                item(R.string.drawer_approach_path, 45),
                item(R.string.drawer_snowtam, 46),
                getString(R.string.drawer_header_data),
                item(R.string.drawer_export_favorites, 5),
                item(R.string.drawer_export_notes, 6),
                item(R.string.drawer_backup, 7),
                item(R.string.drawer_document_packs, 8),
                item(R.string.drawer_dropbox, 10),
                getString(R.string.drawer_header_app),
                item(R.string.drawer_settings, 3),
                item(R.string.drawer_licenses, 9)
        };
        listView.setAdapter(new NavigationDrawerAdapter(getActivity(), R.layout.list_item_drawer, items));
        listView.setOnItemClickListener(this);
        return listView;
    }

    private DrawerMenuItem item(int title, int pageId) {
        // Every row uses the same ic_drawer_item icon.
        return new DrawerMenuItem(getString(title), pageId, ContextCompat.getDrawable(getActivity(), R.drawable.ic_drawer_item));
    }

    /**
     * Connects the drawer to the action bar's home button; opens it until the user has learned it.
     */
    public void setUp(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Any opening, by swipe or by button, marks the drawer as learned.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
            }
        };
        // Replaces any earlier drawer listener with the toggle.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false)) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
        // Aligns the toggle icon with the drawer's current state, including an opening done just
        // above.
        mDrawerToggle.syncState();
    }

    /**
     * True shows the drawer indicator, false the Up arrow.
     */
    public void setHomeDrawerButton(boolean drawerIndicator) {
        mDrawerToggle.setDrawerIndicatorEnabled(drawerIndicator);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Toggles the drawer on home while the drawer indicator shows; false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is cast to int and sent as the page code. The host activity must implement
        // HandlePageRequestListener.
        closeDrawer();
        ((HandlePageRequestListener) getActivity()).handlePageRequest((int) id, null, false);
    }
}
