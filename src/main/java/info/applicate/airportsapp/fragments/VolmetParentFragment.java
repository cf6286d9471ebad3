/*
 * Hosts the VOLMET screens in a child container and switches between the station list and an
 * airport list for a selected station. List clicks arrive through onVolmetItemClicked and call
 * goToDetailFragment. That method replaces the child fragment and records whether the detail is
 * showing. It also updates the activity's action bar, or this fragment's own toolbar when it is
 * shown as a dialog. The selected station is saved in the instance state and reopened when the
 * view is recreated, and goBack lets the hosting pager return from the detail to the list before
 * leaving.
 */
package info.applicate.airportsapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.interfaces.HomeButtonStyleListener;
import info.applicate.airportsapp.interfaces.OnVolmetItemClickListener;
import info.applicate.airportsapp.interfaces.ViewpagerParentFragmentInterface;
import info.applicate.airportsapp.models.VOLMET;

public class VolmetParentFragment extends BaseFragment implements OnVolmetItemClickListener, ViewpagerParentFragmentInterface {

    // Fragments
    private VolmetListFragment listFragment;
    /**
     * Detail fragment for the selected station, added to the child container under the tag
     * volmet_airports.
     */
    private VolmetAirportListFragment airportListFragment;

    // String variables
    private String airport;
    /**
     * Toolbar title for the list in dialog mode; only read when an airport code is present, so
     * otherwise it stays null.
     */
    private String identifier;
    /**
     * Station name while the detail is shown; on the list it is the VOLMET title in a dialog, or
     * empty text otherwise; getActionBarTitle also returns it.
     */
    private String currentTitle;

    // private bools
    private boolean showingDetail = false;
    /**
     * True until the first child switch, and set true again when state is restored, so that switch
     * shows without a slide animation.
     */
    private boolean firstTransition = true;

    private Toolbar toolbar;

    /**
     * The activity must implement HomeButtonStyleListener, or the cast in onAttach throws.
     */
    private HomeButtonStyleListener homeButtonListener;

    /**
     * Station whose detail is showing, or null while the list is shown; saved under
     * volmet_station.
     */
    private VOLMET selectedVolmet;

    public static VolmetParentFragment newInstance(String airportCode, String identifier) {
        VolmetParentFragment fragment = new VolmetParentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("argAirport", airportCode);
        bundle.putString("argIdentifier", identifier);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().getString("argAirport") != null) {
            airport = getArguments().getString("argAirport");
            identifier = getArguments().getString("argIdentifier");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_container, container, false);

        // goToDetailFragment replaces this instance whenever no fragment tagged volmet_parent is
        // in the child manager yet.
        if (airport == null) {
            listFragment = new VolmetListFragment();
        } else {
            listFragment = VolmetListFragment.newInstance(airport);
        }

        // getDialog is non-null only when this fragment is shown as a dialog; then the layout's
        // toolbar is shown, and its navigation button returns to the list.
        if (getDialog() != null) {
            toolbar = ButterKnife.findById(v, R.id.toolbar);
            toolbar.setTitle(getResources().getString(R.string.title_volmet));
            toolbar.setVisibility(View.VISIBLE);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToDetailFragment(null);
                }
            });
        }

        // Restore the selected station, if any
        try {
            // With no saved state, the bundle is null and the call throws, which the catch turns
            // into showing the list; a restored station reopens its detail without animation.
            selectedVolmet = savedInstanceState.getParcelable("volmet_station");
            firstTransition = true;
        } catch (Exception ex) {
            selectedVolmet = null;
        }

        goToDetailFragment(selectedVolmet);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null station is stored while the list is shown, and restoring it shows the list again.
        outState.putParcelable("volmet_station", selectedVolmet);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeButtonListener = (HomeButtonStyleListener)activity;
    }

    public void goToDetailFragment(VOLMET volmet) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (volmet != null) {
            // The detail slides in from the right and the list from the left, except on the first
            // switch.
            if (!firstTransition) transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

            airportListFragment = VolmetAirportListFragment.newInstance(volmet);
            // Replacing the fragment in the same container removes the list fragment from it.
            transaction.replace(R.id.child_fragment_placeholder, airportListFragment, "volmet_airports");
            currentTitle = volmet.name;

            showingDetail = true;

        } else {
            if (!firstTransition) transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

            // Restore fragment or create new one
            if (listFragment == null || fm.findFragmentByTag("volmet_parent") == null) {
                if (airport == null) {
                    listFragment = new VolmetListFragment();
                } else {
                    listFragment = VolmetListFragment.newInstance(airport);
                }
            }

            transaction.replace(R.id.child_fragment_placeholder, listFragment, "volmet_parent");
            // Outside a dialog, the list sets the action bar title to empty text.
            currentTitle = getDialog() == null ? "" : getString(R.string.title_volmet);

            showingDetail = false;
        }

        this.selectedVolmet = volmet;

        // Back handling inside the pager goes through goBack(), which always returns to the list,
        // so only the first switch is pushed on the back stack: a later one holds no entry or
        // fragment there.
        if (fm.getBackStackEntryCount() == 0) transaction.addToBackStack(null);
        transaction.commit();

        // Every later switch gets its slide animation.
        firstTransition = false;

        // Without a dialog, the drawer-toggle style is on only while the list is shown, and the
        // activity's support action bar gets the title. In a dialog, the toolbar shows the station
        // name in the detail, or the identifier with the VOLMET title as subtitle on the list.
        if (getDialog() == null) {
            homeButtonListener.setDrawerToggleButtonStyle(!showingDetail);
            getSupportActivity().getSupportActionBar().setTitle(currentTitle);
        } else {
            if (toolbar != null) {
                toolbar.setTitle(showingDetail ? currentTitle : identifier);
                toolbar.setSubtitle(showingDetail ? null : currentTitle);

                if (showingDetail) {
                    // The back arrow shows only in the detail; its click, set in onCreateView,
                    // calls goToDetailFragment(null).
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                } else {
                    toolbar.setNavigationIcon(null);
                }
            }
        }
    }

    /**
     * ViewPagerparentFragmentInterface
     */
    @Override
    public boolean goBack() {

        // From the detail, back always returns to the list and reports the event as handled; on
        // the list, false lets the pager handle back itself.
        if (showingDetail) {
            goToDetailFragment(null);
            return true;
        }

        // Return false when the list is already shown
        return false;
    }

    @Override
    public boolean isTopFragment() {
        // True while the list is shown, that is, when there is no detail to go back from.
        return !showingDetail;
    }

    @Override
    public String getActionBarTitle() {
        return currentTitle;      
    }

    /**
     * OnVolmetItemClickListener
     */
    @Override
    public void onVolmetItemClicked(VOLMET volmet) {
        goToDetailFragment(volmet);
    }
}
