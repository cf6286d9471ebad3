/*
 * Supplies the eight tabbed pages of an airport's detail screen: general, notes, documents,
 * weather, NOTAM, alternates, VOLMET and runways. The constructor sorts the airport's runways and
 * loads the tab titles from resources. getCount is the length of that title array, so getItem and
 * getPageTitle are asked only for positions 0 to 7. Each page is a new fragment built from the
 * same airport. The notes and documents pages share one fragment class, and so do the weather and
 * NOTAM pages, each pair told apart by an action string.
 */
package info.applicate.airportsapp.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.fragments.AirportDetailFragment;
import info.applicate.airportsapp.fragments.AirportReportFragment;
import info.applicate.airportsapp.fragments.AlternatesListFragment;
import info.applicate.airportsapp.fragments.DocumentsListFragment;
import info.applicate.airportsapp.fragments.RunwayListFragment;
import info.applicate.airportsapp.fragments.VolmetListFragment;
import info.applicate.airportsapp.models.Airport;

public class AirportDetailViewPagerAdapter extends FragmentStatePagerAdapter {

    private String[] pageTitles;
    private Airport airport;

    /**
     * Index of the runways page; it is both a case label in getItem and the last slot in the title
     * array.
     */
    public static final int PAGE_NUMBER_RUNWAYS = 7;

    public AirportDetailViewPagerAdapter(FragmentManager fm, Airport airport, Context context) {
        super(fm);

        this.airport = airport;
        // The sort runs before any page is built, so the runways page is given the runway list as
        // it stands after this call.
        this.airport.sortRunwaysBySurfaceType();

        pageTitles = new String[8];

        pageTitles[0] = context.getResources().getString(R.string.title_general);
        pageTitles[1] = context.getResources().getString(R.string.title_notes);
        pageTitles[2] = context.getResources().getString(R.string.title_documents);
        pageTitles[3] = context.getResources().getString(R.string.title_weather);
        pageTitles[4] = context.getResources().getString(R.string.title_notam);
        pageTitles[5] = context.getResources().getString(R.string.title_alternates);
        pageTitles[6] = context.getResources().getString(R.string.title_volmet_two);
        pageTitles[7] = context.getResources().getString(R.string.title_runways);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return AirportDetailFragment.newInstance(airport);
            case 1:
                return DocumentsListFragment.newInstance(airport, "actionNotes");
            case 2:
                return DocumentsListFragment.newInstance(airport, "actionDocuments");
            case 3:
                return AirportReportFragment.newInstance(airport, "weather");
            case 4:
                return AirportReportFragment.newInstance(airport, "notam");
            case 5:
                return AlternatesListFragment.newInstance(airport);
            case 6:
                // The VOLMET page gets only the airport id, as a string, not the whole airport.
                return VolmetListFragment.newInstance(String.valueOf(airport.id));
            case PAGE_NUMBER_RUNWAYS:
                return RunwayListFragment.newInstance(airport.runways, airport.getShortIdentifierString());
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @Override
    public int getCount() {
        return pageTitles.length;
    }

    public Airport getAirport() {
        return airport;
    }
}
