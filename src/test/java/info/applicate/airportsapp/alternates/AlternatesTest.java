/*
 * Robolectric tests of an airport's alternates tab. They cover which nearby airports it lists and
 * in what order, how the minimum runway length setting filters them, editing the list, and the map
 * and report buttons. tap opens an airport from the main screen and clicks its alternates tab;
 * open also idles, so the list has loaded. ids reads the airport ids of the list's item rows.
 * Expected lists are written against NEAR_FRANKFURT, the list shown for Frankfurt (1160) in
 * distance order.
 */
package info.applicate.airportsapp.alternates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.fragments.AlternatesListFragment;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.Airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlternatesTest {

    // By distance from Frankfurt: DRUL, Mannheim, Hahn, Cologne, Stuttgart, Nuremberg, Munich, Paris.
    private static final List<Integer> NEAR_FRANKFURT = Arrays.asList(1220, 1210, 1200, 1150, 1190, 1170, 1180, 2500);

    /** Opens the airport from the main screen and taps its alternates tab; the list is still loading. */
    private static AlternatesListFragment tap(Activity main, int airportId) {
        ((HandlePageRequestListener) main).handlePageRequest(0, App.airport(airportId), false);
        AppCompatActivity detail = (AppCompatActivity) App.follow();
        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(5).performClick();
        // Returns the first AlternatesListFragment the manager holds and fails the test when there
        // is none.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlternatesListFragment) return (AlternatesListFragment) fragment;
        }
        throw new AssertionError("no alternates tab");
    }

    /** The alternates tab, loaded. */
    private static AlternatesListFragment open(Activity main, int airportId) {
        AlternatesListFragment alternates = tap(main, airportId);
        App.idle();
        return alternates;
    }

    private static List<Integer> ids(AlternatesListFragment alternates) {
        ListView list = alternates.getListView();
        List<Integer> ids = new ArrayList<>();
        // Header and footer rows are skipped, so only Airport items are read, from the first item
        // up to count minus footers.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((Airport) list.getItemAtPosition(i)).id);
        }
        return ids;
    }

    @Test
    public void alternatesAreNearbyAirportsByDistanceAndARowOpensOne() {
        Activity main = App.start();
        AlternatesListFragment alternates = open(main, 1160);
        assertEquals(NEAR_FRANKFURT, ids(alternates));
        ListView list = alternates.getListView();

        // The row at position 1 is expected to open DRUL, the first entry in NEAR_FRANKFURT.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(App.screen(App.follow()).contains("DRUL"));
    }

    @Test
    public void minimumRunwayLengthLeavesOutTheStrip() {
        Activity main = App.start();
        // The setting is saved before the tab is opened, so the very first load is already
        // filtered.
        AirportsUserSettings.setMinimumRunwayLength(main, 3000);
        // With a 3000 minimum, DRUL (1220), first in NEAR_FRANKFURT, drops out. subList(1, 8) is
        // the other seven airports in the same order.
        assertEquals(NEAR_FRANKFURT.subList(1, 8), ids(open(main, 1160)));
        // The strip fails the minimum itself, and its nearest qualifying airport is still listed.
        assertEquals(Arrays.asList(1160, 1210, 1200, 1150, 1190, 1170, 1180, 2500), ids(open(main, 1220)));
    }

    @Test
    public void addedRemovedAndReorderedAlternatesAreKept() {
        Activity main = App.start();
        AlternatesListFragment alternates = open(main, 1160);
        // Remove Mannheim: long tap, delete in the action mode, confirm.
        ListView list = alternates.getListView();
        // A long tap on position 2 starts the action mode for Mannheim (1210), the second
        // alternate.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
        App.idle();
        alternates.getActivity().findViewById(R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();

        // Drag Cologne to the top, then add an airport: the add keeps the new order.
        ((DragSortListView) list).moveItem(2, 0);
        alternates.getView().findViewById(R.id.btn_add_alternate).performClick();
        Activity search = App.follow();
        ((EditText) search.findViewById(R.id.search_text)).setText("KJFK");
        App.idle();
        ListView results = (ListView) search.findViewById(android.R.id.list);
        // The first search result for KJFK is tapped; it is added to the alternates and the app
        // returns to the tab.
        results.performItemClick(results.getChildAt(0), 0, 0);
        App.idle();

        // Traced: delete 1210, move 1150 to the top, and KJFK (5000) is appended at the end.
        List<Integer> expected = Arrays.asList(1150, 1220, 1200, 1190, 1170, 1180, 2500, 5000);
        assertEquals(expected, ids(alternates));
        // Reopening Frankfurt from main reloads the tab, so the edited order must have been
        // stored, not only shown.
        assertEquals(expected, ids(open(main, 1160)));
    }

    @Test
    public void mapAndReportBeforeTheFirstLoadSayThereAreNoAlternates() {
        // tap without idling leaves the list unloaded, so both buttons must only show the
        // alert_no_alternates toast.
        AlternatesListFragment alternates = tap(App.start(), 1160);
        for (int button : new int[] {R.id.show_on_map, R.id.show_group_report}) {
            alternates.getView().findViewById(button).performClick();
            assertEquals(alternates.getString(R.string.alert_no_alternates), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void mapHasAMarkerPerAirportAndItsInfoWindowOpensTheAirport() {
        Activity main = App.start();
        open(main, 1160).getView().findViewById(R.id.show_on_map).performClick();
        AppCompatActivity map = (AppCompatActivity) App.follow();
        ViewGroup markers = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.gmap).getView();
        // Nine marker views are expected, one more than the eight alternates.
        assertEquals(1 + NEAR_FRANKFURT.size(), markers.getChildCount());

        markers.getChildAt(2).performClick();
        // The third marker's click must open the screen for EDFM.
        assertTrue(App.screen(App.follow()).contains("EDFM"));
    }
}
