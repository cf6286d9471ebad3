/*
 * Lists the airports linked to one VOLMET station, given as a Parcelable argument, through a
 * single cursor loader, and reports a tapped row to the host activity. The station is read in
 * onCreate and the adapter is made in onCreateView. Only in onActivityCreated is the adapter
 * attached and the loader started, so onCreateLoader runs after the station is known.
 */
package info.applicate.airportsapp.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.AirportSimpleCursorAdapter;
import info.applicate.airportsapp.dbproviders.VolmetDbProvider;
import info.applicate.airportsapp.interfaces.OnAirportItemClickListener;
import info.applicate.airportsapp.models.VOLMET;

/**
 * The airports of one VOLMET station; a tap opens the airport on its VOLMET tab.
 */
public class VolmetAirportListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Page number sent to the host with every tap, alongside the airport id.
     */
    private static final int PAGE_VOLMET = 6;

    private VOLMET volmet;
    private AirportSimpleCursorAdapter cursorAdapter;

    public static VolmetAirportListFragment newInstance(VOLMET volmet) {
        VolmetAirportListFragment fragment = new VolmetAirportListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argVOLMET", volmet);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        volmet = getArguments().getParcelable("argVOLMET");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cursorAdapter = new AirportSimpleCursorAdapter(inflater.getContext(), R.layout.list_item_airport_search, null,
                new String[] {}, new int[] {}, 0);
        return inflater.inflate(R.layout.fragment_volmet, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(cursorAdapter);
        // The loader starts only when a station is present, because onCreateLoader reads
        // volmet.id. initLoader reuses a loader that already exists, for example after a
        // configuration change.
        if (volmet != null) getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The station id becomes the last path segment of CONTENT_URI_AIRPORTS_BY_VOLMET; for
        // example, id 3 ends the URI in /3.
        Uri uri = Uri.withAppendedPath(VolmetDbProvider.CONTENT_URI_AIRPORTS_BY_VOLMET, String.valueOf(volmet.id));
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        cursorAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cursorAdapter.swapCursor(null);
    }

    /**
     * The row id from the cursor adapter is narrowed to int and passed as the airport id. The host
     * must implement OnAirportItemClickListener, or the cast fails.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((OnAirportItemClickListener) getActivity()).onAirportItemClicked((int) id, PAGE_VOLMET);
    }
}
