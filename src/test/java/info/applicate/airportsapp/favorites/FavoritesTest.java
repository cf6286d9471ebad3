/*
 * Exercises favourite groups through the real screens. It creates a group with a colour in its
 * dialog and checks that an empty name is refused. It adds an airport from the airport screen's
 * menu and navigates with Up. It checks that a dragged order and deletions survive a new start of
 * the main screen. The helpers chain together: createGroup and addToGroup build the state,
 * airports opens a group and reads its ids, and delete drives the long-press action mode, while
 * find locates fragments at any depth and is reused by VolmetTest.
 */
package info.applicate.airportsapp.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.larswerkman.holocolorpicker.ColorPicker;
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
import info.applicate.airportsapp.fragments.FavoritesAirportListFragment;
import info.applicate.airportsapp.fragments.FavoritesGroupsListFragment;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.FavoriteGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Searches depth first: each fragment of the manager is tested, then its child manager is
     * searched before the next sibling, so the first match in that order wins. Null entries are
     * skipped, and no match anywhere gives null.
     */
    static <T> T find(FragmentManager manager, Class<T> type) {
        if (manager.getFragments() == null) return null;
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = fragment == null ? null : find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static FavoritesGroupsListFragment groups(Activity main) {
        return find(((AppCompatActivity) main).getSupportFragmentManager(), FavoritesGroupsListFragment.class);
    }

    /**
     * Each item must be a FavoriteGroup, or the cast throws.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((FavoriteGroup) list.getItemAtPosition(i)).name);
        return names;
    }

    /** Creates a red group through the group dialog. */
    private static void createGroup(Activity main, String name) {
        groups(main).getView().findViewById(R.id.btn_add_group).performClick();
        App.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.favorite_group_name)).setText(name);
        dialog.findViewById(R.id.favorite_group_color_preview).performClick();
        ((ColorPicker) dialog.findViewById(R.id.favorite_color_picker)).setColor(0xFFFF0000);
        // The positive button is pressed twice in a row; the first test checks that the result is
        // one group with the given name and the colour #FFFF0000.
        dialog.findViewById(R.id.btn_positive).performClick();
        dialog.findViewById(R.id.btn_positive).performClick();
        App.idle();
    }

    /** Adds the airport to the group from the airport screen's menu; returns that screen. */
    private static Activity addToGroup(Activity main, int airportId, String group) {
        ((HandlePageRequestListener) main).handlePageRequest(0, App.airport(airportId), false);
        Activity detail = App.follow();
        shadowOf(detail).clickMenuItem(R.id.action_add_favorite);
        App.idle();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.favorites_list_view);
        // The group must already be listed in the add dialog, or indexOf gives -1 and the click
        // fails. The row view is built from the adapter instead of being taken with getChildAt.
        int position = names(list).indexOf(group);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        App.idle();
        return detail;
    }

    /** Opens the group and returns its airport ids. */
    private static List<Integer> airports(Activity main, String group) {
        ListView list = groups(main).getListView();
        int position = names(list).indexOf(group);
        // getChildAt indexes laid-out rows from the first visible one, which equals the position
        // while the list is not scrolled.
        list.performItemClick(list.getChildAt(position), position, 0);
        App.idle();
        ListView airports = find(((AppCompatActivity) main).getSupportFragmentManager(),
                FavoritesAirportListFragment.class).getListView();
        List<Integer> ids = new ArrayList<>();
        // Position 0 of this list is not read as an airport; ids are read from position 1 on, each
        // item cast to Airport.
        for (int i = 1; i < airports.getCount(); i++) ids.add(((Airport) airports.getItemAtPosition(i)).id);
        return ids;
    }

    @Test
    public void createdGroupIsListedAndAnEmptyNameIsRefused() {
        Activity main = App.start();
        groups(main).getView().findViewById(R.id.btn_add_group).performClick();
        App.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing positive with the name left empty must be refused with a toast while the dialog
        // stays open.
        dialog.findViewById(R.id.btn_positive).performClick();
        App.idle();
        assertEquals(main.getString(R.string.alert_favorites_no_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The refused dialog is cancelled before the real group is made.
        dialog.findViewById(R.id.btn_negative).performClick();

        createGroup(main, "Germany");
        ListView list = groups(main).getListView();
        assertEquals(Arrays.asList("Germany"), names(list));
        // The picker's 0xFFFF0000 is stored as the string #FFFF0000.
        assertEquals("#FFFF0000", ((FavoriteGroup) list.getItemAtPosition(0)).color);
        assertTrue(App.screen(main).contains("Germany"));
    }

    @Test
    public void airportAddedToGroupShowsInItAndOnItsAirportScreen() {
        Activity main = App.start();
        createGroup(main, "Germany");

        assertTrue(App.screen(addToGroup(main, 1160, "Germany")).contains("Germany"));
        assertEquals(Arrays.asList(1160), airports(main, "Germany"));
    }

    @Test
    public void upLeavesAGroupAndOnTheGroupsOpensTheDrawer() {
        Activity main = App.start();
        createGroup(main, "Germany");
        airports(main, "Germany");
        // The first Up leaves the group's airport list and returns to the groups without finishing
        // the activity; a second Up on the groups opens the start drawer.
        shadowOf(main).clickMenuItem(android.R.id.home);
        App.idle();
        assertTrue(!main.isFinishing() && groups(main).isAdded());
        shadowOf(main).clickMenuItem(android.R.id.home);
        App.idle();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    /** Long-press a row, delete in the action mode, confirm. */
    private static void delete(Activity main, ListView list, int position) {
        // The long-click listener is called directly to start the action mode, whose delete item
        // is then found in the main view hierarchy.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        App.idle();
        main.findViewById(R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    @Test
    public void manualOrderAndDeleteAreKept() {
        Activity main = App.start();
        for (String name : new String[] {"A", "B", "C"}) createGroup(main, name);
        for (int airport : new int[] {1180, 1160, 1150}) addToGroup(main, airport, "B");
        ListView list = groups(main).getListView();
        ((DragSortListView) list).moveItem(0, 2);
        delete(main, list, 1);
        assertEquals(Arrays.asList("B", "A"), names(list));

        // Sorted by city, then dragged into a manual order; one is deleted.
        assertEquals(Arrays.asList(1150, 1160, 1180), airports(main, "B"));
        ListView airports = find(((AppCompatActivity) main).getSupportFragmentManager(),
                FavoritesAirportListFragment.class).getListView();
        ((DragSortListView) airports).moveItem(0, 2);
        delete(main, airports, 1);

        // A new start must show the same group order and the same airport order.
        main = App.start();
        assertEquals(Arrays.asList("B", "A"), names(groups(main).getListView()));
        assertEquals(Arrays.asList(1180, 1150), airports(main, "B"));
    }
}
