/*
 * Tests the VOLMET station list reached from the main screen's second tab. It hides and restores
 * stations through the list's choice mode, and opens a station repeatedly without piling up
 * fragments. It also follows the path from a station to its airports and from an airport back to
 * its stations. Rows are read as Cursor columns after any header views, so the station list
 * positions used below count the header at 0.
 */
package info.applicate.airportsapp.favorites;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.AirportDetailActivity;
import info.applicate.airportsapp.activities.VolmetDetailActivity;
import info.applicate.airportsapp.fragments.VolmetAirportListFragment;
import info.applicate.airportsapp.fragments.VolmetListFragment;
import info.applicate.airportsapp.fragments.VolmetParentFragment;

import static info.applicate.airportsapp.favorites.FavoritesTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VolmetTest {

    /** The main screen's VOLMET tab, tapped. */
    private static ListView stations(Activity main) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        App.idle();
        return find(((AppCompatActivity) main).getSupportFragmentManager(), VolmetListFragment.class).getListView();
    }

    /** Texts of a list's rows after its header, if any. */
    private static List<String> column(ListView list, String column) {
        List<String> values = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            // Each item is a Cursor row; a column name it lacks gives index -1, and getString then
            // fails.
            Cursor row = (Cursor) list.getItemAtPosition(i);
            values.add(row.getString(row.getColumnIndex(column)));
        }
        return values;
    }

    /** Long-press a station, tap the given rows of the full list, close the action mode. */
    private static void choose(Activity main, ListView list, int... positions) {
        list.setItemChecked(1, true);
        // Row 1 is checked in place of the long-press; advancing the main looper by 200 ms lets
        // delayed work run before the taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (int position : positions) list.performItemClick(list.getChildAt(position), position, 0);
        main.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        App.idle();
    }

    @Test
    public void hiddenStationLeavesTheListAndComesBack() {
        Activity main = App.start();
        ListView list = stations(main);
        assertEquals(Arrays.asList("Frankfurt VOLMET", "Paris VOLMET", "Shannon VOLMET"), column(list, "Name"));

        // While choosing, the full list is shown, so position 2 after the header is Paris; one tap
        // hides it, and the same tap later shows it again.
        choose(main, list, 2);
        assertEquals(Arrays.asList("Frankfurt VOLMET", "Shannon VOLMET"), column(list, "Name"));
        // A freshly started main screen must keep Paris hidden.
        assertEquals(Arrays.asList("Frankfurt VOLMET", "Shannon VOLMET"), column(stations(App.start()), "Name"));

        choose(main, list, 2);
        assertEquals(Arrays.asList("Frankfurt VOLMET", "Paris VOLMET", "Shannon VOLMET"), column(list, "Name"));
    }

    @Test
    public void stationsOpenedAndLeftAreNotKept() {
        Activity main = App.start();
        for (int i = 0; i < 3; i++) {
            ListView list = stations(main);
            // Position 1 after the header is the first station.
            list.performItemClick(list.getChildAt(1), 1, 1);
            App.idle();
            main.onBackPressed();
            App.idle();
        }
        assertEquals("Frankfurt VOLMET", column(stations(main), "Name").get(0));
        VolmetParentFragment parent = find(((AppCompatActivity) main).getSupportFragmentManager(), VolmetParentFragment.class);
        // Three open-and-back rounds must leave only one entry on the parent's child back stack.
        assertEquals(1, parent.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void stationListsItsAirports() {
        Activity main = App.start();
        ListView list = stations(main);
        list.performItemClick(list.getChildAt(1), 1, 1);
        App.idle();
        ListView airports = find(((AppCompatActivity) main).getSupportFragmentManager(),
                VolmetAirportListFragment.class).getListView();
        assertEquals(Arrays.asList("EDDF", "EDDM", "EDDS", "EDDK", "EDDN"), column(airports, "ICAOIdentifier"));

        // Munich opens on its VOLMET tab, and a station there opens the station's airports.
        airports.performItemClick(airports.getChildAt(1), 1, airports.getItemIdAtPosition(1));
        Activity detail = App.follow();
        assertTrue(detail instanceof AirportDetailActivity);
        assertEquals(6, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        ListView stations = find(((AppCompatActivity) detail).getSupportFragmentManager(), VolmetListFragment.class).getListView();
        // Munich lists two stations; position 2 after the header is Paris, whose screen must show
        // LFPG.
        assertEquals(Arrays.asList("Frankfurt VOLMET", "Paris VOLMET"), column(stations, "Name"));
        stations.performItemClick(stations.getChildAt(2), 2, 2);
        Activity volmet = App.follow();
        assertTrue(volmet instanceof VolmetDetailActivity);
        assertTrue(App.screen(volmet).contains("LFPG"));
    }
}
