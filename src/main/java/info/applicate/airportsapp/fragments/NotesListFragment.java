/*
 * Shows the airports that have notes, in two loader steps. Loader 0 reads airport ids from
 * NotesDbProvider into airportIds without duplicates, then restarts loader 1, which queries those
 * airports sorted by city. Its rows are copied into a MatrixCursor of _id, Title and Text, which
 * the adapter shows. A row tap, or the adapter's popup callback, opens that airport on its notes
 * tab.
 */
package info.applicate.airportsapp.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.NoteSimpleCursorAdapter;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.interfaces.OnAirportItemClickListener;
import info.applicate.airportsapp.interfaces.ViewpagerParentFragmentInterface;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;

/**
 * Home Notes tab: the airports that have notes or documents; a tap opens the airport on its notes tab.
 */
public class NotesListFragment extends BaseFragment implements ViewpagerParentFragmentInterface,
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        NoteSimpleCursorAdapter.NotesPopUpAdapterDelegate {

    private ListView mListView;
    private NoteSimpleCursorAdapter adapter;
    private ArrayList<String> airportIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_list, container, false);
        mListView = ButterKnife.findById(view, android.R.id.list);
        mListView.setEmptyView(ButterKnife.findById(view, android.R.id.empty));
        // The adapter starts with no cursor and empty column mappings; rows arrive later through
        // swapCursor in onLoadFinished.
        adapter = new NoteSimpleCursorAdapter(getActivity(), R.layout.list_item_note, null, new String[]{}, new int[]{}, 0);
        adapter.setDelegate(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 0)
            return new CursorLoader(getActivity(), NotesDbProvider.CONTENT_URI_IDS, null, null, null, null);
        // Any id other than 0 builds the airport query from airportIds as it stands at that
        // moment, which is why loader 1 starts only after the ids are read.
        return Utils.getCursorLoaderSearchByIds(getActivity(), AirportDbProvider.CONTENT_URI, airportIds, "_id", "City ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 0) {
            airportIds = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    // Notes and documents both list their airport, so an id can come twice.
                    if (!airportIds.contains(cursor.getString(0))) airportIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            // restartLoader rather than initLoader makes each new id list run a fresh query.
            getLoaderManager().restartLoader(1, null, this);
        } else {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "Title", "Text"});
            if (cursor.moveToFirst()) {
                do {
                    Airport airport = new Airport(cursor);
                    // The _id column carries the airport id, which the list then hands to
                    // onItemClick as the row id.
                    rows.addRow(new Object[]{airport.id, airport.getNameString(), airport.getLongIdentifierString()});
                } while (cursor.moveToNext());
            }
            adapter.swapCursor(rows);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only loader 1's cursor is held by the adapter, so only its reset clears the adapter.
        if (loader.getId() == 1) adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Page 1 of the airport screen is its notes tab.
        ((OnAirportItemClickListener) getActivity()).onAirportItemClicked((int) id, 1);
    }

    @Override
    public void showPopUp(View view) {
        // The view's parent is the row, whose position the list resolves; the popup then behaves
        // as a tap on that row.
        int position = mListView.getPositionForView((View) view.getParent());
        onItemClick(mListView, view, position, adapter.getItemId(position));
    }

    @Override
    public boolean isTopFragment() {
        // The tab always counts as the top fragment. goBack reports nothing handled, and the
        // action bar title is empty.
        return true;
    }

    @Override
    public boolean goBack() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return "";
    }
}
