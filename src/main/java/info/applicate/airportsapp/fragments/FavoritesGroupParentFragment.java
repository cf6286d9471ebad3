/*
 * Hosts one child slot that switches between the favorite groups list and the airport list of a
 * chosen group. The children's group clicks call goToDetailFragment with a group or null. That
 * method swaps the child with a slide animation, sets the action bar title and the drawer toggle
 * style, and records which side is shown. goBack and isTopFragment report that state through
 * ViewpagerParentFragmentInterface. The chosen group is saved with the instance state and restored
 * in onCreateView.
 */
package info.applicate.airportsapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.interfaces.HomeButtonStyleListener;
import info.applicate.airportsapp.interfaces.OnFavoriteGroupItemClickListener;
import info.applicate.airportsapp.interfaces.ViewpagerParentFragmentInterface;
import info.applicate.airportsapp.models.FavoriteGroup;

public class FavoritesGroupParentFragment extends BaseFragment implements OnFavoriteGroupItemClickListener,
        ViewpagerParentFragmentInterface {

    private FavoritesAirportListFragment airportsFragment;
    private FavoritesGroupsListFragment groupsFragment;
    private FavoriteGroup group;

    /**
     * The host activity must implement HomeButtonStyleListener, because onAttach casts to it.
     */
    private HomeButtonStyleListener    drawerStyleListener;
    /**
     * True while a group's airports are shown, false while the groups list is shown.
     */
    private boolean        showingDetail    = false;
    /**
     * Suppresses the slide animation for the first switch after the view is created.
     */
    private boolean        firstRun    = true;
    private String        title;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);

        drawerStyleListener = (HomeButtonStyleListener) activity;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_container, container, false);

        groupsFragment = new FavoritesGroupsListFragment();

        try {
            // On a fresh start savedInstanceState is null, so this call throws. The catch then
            // leaves group null, and the groups list is shown.
            group = (FavoriteGroup) savedInstanceState.getParcelable("fav_group");
            firstRun = true;
        } catch (Exception e) {
            group = null;
        }

        // Restores whichever side was shown: a saved group reopens its airports, and otherwise the
        // groups list appears.
        goToDetailFragment(group);

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("fav_group", group);
    }

    /*
        Management methods
     */

    public void goToDetailFragment (FavoriteGroup group) {
        try {
            this.group = group;

            FragmentManager    fm    = getChildFragmentManager();
            FragmentTransaction    ft    = fm.beginTransaction();

            if (group != null) {
                if (!firstRun) {
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                // A new airport list fragment is made for each group chosen.
                airportsFragment = FavoritesAirportListFragment.newInstance(group);
                ft.replace(R.id.child_fragment_placeholder, airportsFragment, "favorites_airports");
                // Back goes through goBack(), so only the first switch, in either branch, is pushed
                // on the back stack: a later one holds no entry or fragment there.
                if (fm.getBackStackEntryCount() == 0) ft.addToBackStack(null);

                title = group.name;
                showingDetail = true;
            } else {
                if (!firstRun) {
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                }

                // The kept groups fragment is reused only while a fragment tagged favorite_parent
                // is still found in the child manager.
                if (groupsFragment == null || fm.findFragmentByTag("favorite_parent") == null) {
                    groupsFragment = new FavoritesGroupsListFragment();
                }

                ft.replace(R.id.child_fragment_placeholder, groupsFragment, "favorite_parent");
                if (fm.getBackStackEntryCount() == 0) ft.addToBackStack(null);

                title = "";
                showingDetail = false;
            }

            ft.commit();

            firstRun = false;
            // The drawer toggle style gets true on the groups list and false on a group's
            // airports.
            drawerStyleListener.setDrawerToggleButtonStyle(!showingDetail);

            if (getSupportActivity() != null && getSupportActivity().getSupportActionBar() != null) {
                getSupportActivity().getSupportActionBar().setTitle(title);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean goBack() {
        boolean handled = false;

        if (showingDetail) {
            goToDetailFragment(null);
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean isTopFragment () {
        return !showingDetail;
    }

    @Override
    public String getActionBarTitle() {
        return this.title;
    }

    @Override
    public void onFavoriteGroupItemClick (FavoriteGroup group) {
        goToDetailFragment(group);
    }
}
