package info.applicate.airportsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import butterknife.ButterKnife;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.HomePageSliderAdapter;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.data.otto.events.DbxIsRefreshingEvent;
import info.applicate.airportsapp.data.otto.events.InitialSetupEvent;
import info.applicate.airportsapp.data.otto.events.UserAvailableEvent;
import info.applicate.airportsapp.fragments.dialogs.DisclaimerDialogFragment;
import info.applicate.airportsapp.interfaces.HomeButtonStyleListener;
import info.applicate.airportsapp.interfaces.OnAirportItemClickListener;
import info.applicate.airportsapp.interfaces.ViewpagerParentFragmentInterface;
import info.applicate.airportsapp.models.Airport;

/**
 * Home screen: the drawer and the pager with favourites, VOLMET and notes.
 */
public class MainActivity extends BaseActivity implements HomeButtonStyleListener, OnAirportItemClickListener,
        ViewPager.OnPageChangeListener {

    private ViewPager mHomeSlider;
    private HomePageSliderAdapter pagerAdapter;
    private String dropboxUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airport);
        setUpNavigationDrawer();

        pagerAdapter = new HomePageSliderAdapter(getSupportFragmentManager(), this);
        mHomeSlider = ButterKnife.findById(this, R.id.pager);
        mHomeSlider.setAdapter(pagerAdapter);
        mHomeSlider.setCurrentItem(AirportsUserSettings.getLastTab(this));

        PagerSlidingTabStrip tabs = ButterKnife.findById(this, R.id.tabs);
        tabs.setViewPager(mHomeSlider);
        tabs.setIndicatorColor(getResources().getColor(R.color.white));
        tabs.setUnderlineHeight(0);
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics()));
        tabs.setTextColor(getResources().getColor(R.color.white));
        tabs.setDividerColor(getResources().getColor(R.color.main_color));
        tabs.setOnPageChangeListener(this);

        if (!AirportsUserSettings.agreesWithDisclaimer(this)
                && getSupportFragmentManager().findFragmentByTag("disclaimer") == null) {
            new DisclaimerDialogFragment().show(getSupportFragmentManager(), "disclaimer");
        }

        // Tablets get airports opened by a link here, with the page to show them on.
        ArrayList<Airport> airports = getIntent().getParcelableArrayListExtra("argAirports");
        if (savedInstanceState == null && airports != null && !airports.isEmpty()) {
            handlePageRequest(getIntent().getIntExtra("argPageId", 0), airports, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DataManager.getInstance().downloadIfNecessary();
    }

    /** The subtitle names the Dropbox user, or tells of a sync while it runs. */
    @Subscribe
    public void onUserAvailable(UserAvailableEvent event) {
        dropboxUser = event.user != null ? event.user.name : null;
        getSupportActionBar().setSubtitle(dropboxUser);
    }

    @Subscribe
    public void onDropboxRefreshing(DbxIsRefreshingEvent event) {
        getSupportActionBar().setSubtitle(event.isRefreshing ? getString(R.string.dropbox_syncing) : dropboxUser);
    }

    @Subscribe
    public void onInitialSetup(InitialSetupEvent event) {
        getSupportActionBar().setSubtitle(event.isFinished ? dropboxUser : getString(R.string.dropbox_syncing));
    }

    @Override
    public void onBackPressed() {
        ViewpagerParentFragmentInterface page = pagerAdapter.getRegisteredFragment(mHomeSlider.getCurrentItem());
        if (page == null || !page.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void setDrawerToggleButtonStyle(boolean isDrawerIndicatorStyle) {
        mNavigationDrawerFragment.setHomeDrawerButton(isDrawerIndicatorStyle);
    }

    @Override
    public void onAirportItemClicked(int airportId, int pageId) {
        startActivity(getExternalOnAirportItemClickIntent(airportId, pageId));
    }

    @Override
    public void onPageSelected(int position) {
        AirportsUserSettings.setLastTab(this, position);
        ViewpagerParentFragmentInterface page = pagerAdapter.getRegisteredFragment(position);
        if (page != null) {
            getSupportActionBar().setTitle(page.getActionBarTitle());
            setDrawerToggleButtonStyle(page.isTopFragment());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
