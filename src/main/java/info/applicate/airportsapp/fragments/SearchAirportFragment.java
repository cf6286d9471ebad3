/*
 * Drives one loader, id 0, whose cursors fill an airport list. While the trimmed search text is
 * empty, the loader merges one query per airport in the stored history; otherwise it queries the
 * provider's search URI with the text as a path segment. Every text change and every resume
 * restarts the loader, and each finished cursor is swapped into the adapter. A tap rebuilds an
 * Airport from the tapped row. In pick mode it stores the airport in DataManager and closes the
 * activity; otherwise it hands the airport to the host's HandlePageRequestListener.
 */
package info.applicate.airportsapp.fragments;

import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.AirportSimpleCursorAdapter;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.db.tables.AirportTable;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.utils.AirportUtilities;

/**
 * Searches airports as the user types, or with no search text lists the history of opened airports;
 * a tap opens the airport, or in pick mode hands it back.
 */
public class SearchAirportFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {

    private AirportSimpleCursorAdapter adapter;
    /**
     * Starts empty, so the first load after onResume shows the history until text is typed.
     */
    private String search = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_search_airport, container, false);
        ((EditText) ButterKnife.findById(rootView, R.id.search_text)).addTextChangedListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created with no cursor and empty column mappings; rows arrive later through swapCursor.
        adapter = new AirportSimpleCursorAdapter(getActivity(), R.layout.list_item_airport_search,
                null, new String[]{}, new int[]{}, 0);
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting, rather than only initialising, reloads the list on every return to the
        // screen, so the history includes airports opened in the meantime.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Airport airport = new Airport((Cursor) adapter.getItem(position));
        // Pick mode is read from the hosting activity's launch intent, not from the fragment's
        // arguments.
        if (getActivity().getIntent().getBooleanExtra("argPickAirport", false)) {
            DataManager.getInstance().setChosenAirport(airport);
            getActivity().finish();
        } else {
            ((HandlePageRequestListener) getActivity()).handlePageRequest(0, airport, false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed so that text made only of spaces counts as empty and brings back the history.
        search = s.toString().trim();
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (search.length() == 0) {
            // The history needs one query per stored airport, so loadInBackground is overridden
            // instead of giving the loader a single URI.
            return new CursorLoader(getActivity()) {
                @Override
                public Cursor loadInBackground() {
                    ArrayList<Cursor> rows = new ArrayList<>();
                    for (Airport airport : AirportUtilities.airportsHistoryFromString(
                            AirportsUserSettings.getHistory(getContext()))) {
                        rows.add(getContext().getContentResolver().query(AirportDbProvider.CONTENT_URI,
                                AirportTable.PROJECTION_FOR_SEARCH, "_id=?",
                                new String[]{String.valueOf(airport.id)}, null));
                    }
                    // The merged rows follow the order of the history list.
                    return new MergeCursor(rows.toArray(new Cursor[rows.size()]));
                }
            };
        }
        // Uri.encode keeps spaces and slashes in the text inside one path segment; for example,
        // new york becomes new%20york.
        Uri uri = Uri.withAppendedPath(AirportDbProvider.CONTENT_URI_SEARCH, Uri.encode(search));
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The previous cursor is not closed here, because the loader that produced it manages it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
