/*
 * Shows VOLMET stations from a content provider, either every station or only those for one
 * airport code passed in the arguments. A cursor loader runs the query. When it finishes, the rows
 * are wrapped in a filtering cursor driven by the user's saved list of visible station ids, and on
 * the first load that list is seeded with every id. Without an airport, a modal multi-choice mode
 * shows all stations with their saved visibility as check marks, and closing it writes the checked
 * ids back to the settings and refilters. Row clicks become VOLMET objects that are handed to the
 * parent fragment, or to the activity.
 */
package info.applicate.airportsapp.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.VolmetSimpleCursorAdapter;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.VolmetDbProvider;
import info.applicate.airportsapp.dbproviders.wrappers.FilterWrapper;
import info.applicate.airportsapp.interfaces.OnVolmetItemClickListener;
import info.applicate.airportsapp.models.VOLMET;

import java.util.ArrayList;

public class VolmetListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Filled from the platform list id when ButterKnife.inject runs in onCreateView, so it is
     * still null before that call.
     */
    @InjectView(android.R.id.list)
    ListView mListView;

    /**
     * Receives row clicks; onAttach sets it from the parent fragment, or from the activity when
     * there is no parent.
     */
    private OnVolmetItemClickListener itemClickListener;
    /**
     * Filtering wrapper around the latest loader cursor; closed on loader reset and on destroy,
     * each time only if it is not already closed.
     */
    private FilterWrapper filterWrapper;
    /**
     * Maps each station _id to its row index in the full cursor and is rebuilt on every load; the
     * action mode uses it to scroll to the first checked station.
     */
    private SparseIntArray positionById;

    private boolean inContextMode = false;
    /**
     * -1 means no position has been saved yet, so onResume leaves the scroll position alone.
     */
    private int savedFirstPosition = -1;
    /**
     * Pixel top of the first visible row when it was saved; zero or negative when that row was
     * partly scrolled off.
     */
    private int savedTopOffset = 0;
    /**
     * Airport code from the arguments; null means all stations are listed and the multi-choice
     * editing mode is enabled.
     */
    private String airport;
    private VolmetSimpleCursorAdapter cursorAdapter;
    private View headerView;
    /**
     * Only set in airport mode, where updateTitle writes the station count into it.
     */
    private TextView titleView;


    /** Create new VolmetListFragment instance given the airportCode or null */
    public static VolmetListFragment newInstance(String airportCode) {
        VolmetListFragment fragment = new VolmetListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("argAirport", airportCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is absent when the fragment was built with the no-argument constructor, and then
        // airport stays null.
        if (getArguments() != null && getArguments().getString("argAirport") != null) {
            airport = getArguments().getString("argAirport");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_volmet, container, false);

        // Listview header view
        if (airport == null) {
            // All-stations mode gets a plain header with the upper-cased VOLMET title; airport
            // mode gets an italic header whose title view is kept for the count.
            headerView = inflater.inflate(R.layout.list_header_title, mListView, false);
            ((TextView) ButterKnife.findById(headerView, R.id.title_name)).setText(getResources().getString(R.string.title_volmet).toUpperCase());
        } else {
            headerView = inflater.inflate(R.layout.list_header_title_italic, mListView, false);
            titleView = (TextView) headerView.findViewById(R.id.title_name);
        }

        // Inject Views
        ButterKnife.inject(this, v);

        // Create new adapter
        cursorAdapter = new VolmetSimpleCursorAdapter(inflater.getContext(), R.layout.list_item_volmet, null,
                new String[] {}, new int[] {}, 0);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set the headerview
        if (headerView != null) {
            // The header is added here because injection in onCreateView has set mListView by now.
            // It is not selectable, and it makes list position 0 the header and shifts data rows
            // to positions 1 and up, which the click and action-mode code relies on.
            mListView.addHeaderView(headerView, null, false);
        }

        // Initialise loader
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the parent fragment exists but does not implement
        // OnVolmetItemClickListener.
        itemClickListener = (OnVolmetItemClickListener) getParentFragment();

        // Use the activity in case the fragment wasn't added as a child fragment
        if (itemClickListener == null) {
            itemClickListener = (OnVolmetItemClickListener) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set scroll position to previously saved position
        if (savedFirstPosition != -1) {
            // Restores the row and offset captured in onPause; for example, row 12 with offset -30
            // puts row 12 thirty pixels above the top of the list.
            mListView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Captures the first visible list position (the header counts as 0) and the top of its
        // view; if this fails, the trace is printed and the values already stored are kept.
        try {
            savedFirstPosition = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            savedTopOffset = (v == null) ? 0 : v.getTop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All stations come from the all-rows URI; for an airport, the code is appended to the
        // by-airport URI as its last path segment, and projection, selection and sort are left to
        // the provider.
        if (airport == null) {
            return new CursorLoader(getActivity(), VolmetDbProvider.CONTENT_URI_ALL, null, null, null, null);
        } else {
            Uri uri = Uri.withAppendedPath(VolmetDbProvider.CONTENT_URI_VOLMET_BY_AIRPORT, airport);
            return new CursorLoader(getActivity(), uri, null, null, null, null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null, closed or empty cursor shows the empty view instead; otherwise the cursor now
        // sits on its first row, which the do-while below needs in order to read every row once.
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {

            ArrayList<String> visibleStations = AirportsUserSettings.getVisibleVOLMETStations(getActivity());

            if (visibleStations == null) {
                visibleStations = new ArrayList<>();
            }

            // An empty saved list counts as nothing saved, so this load marks every station
            // visible and stores that list; a saved list emptied by unchecking every station also
            // ends up here.
            boolean saveStations = (visibleStations.size() < 1);

            // Create the sparsearray that stores the item position for each id
            positionById = new SparseIntArray();

            // Make every station visible if there isn't anything saved yet
            int i = 0;
            do {
                // Ids are kept as strings because the visible-station setting is a list of
                // strings; for example, ids 5, 9 and 12 in rows 0 to 2 give positionById {5→0,
                // 9→1, 12→2}.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                if (saveStations) visibleStations.add(String.valueOf(id));
                positionById.put(id, i);
                i++;
            } while (cursor.moveToNext());

            if (saveStations) {
                AirportsUserSettings.setVisibleVOLMETStations(getActivity(), visibleStations);
            }

            // The wrapper gets the _id column index and the visible ids, and the adapter reads its
            // rows through this wrapper.
            filterWrapper = new FilterWrapper(cursor, true, cursor.getColumnIndex("_id"), visibleStations);
            cursorAdapter.swapCursor(filterWrapper);

            // Enable fastscrolling and selection mode
            if (airport == null) {
                // Fast scroll and modal multi-choice are only turned on for the all-stations list,
                // so the action-mode listener never runs in airport mode.
                mListView.setFastScrollEnabled(true);
                mListView.setFastScrollAlwaysVisible(true);
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                mListView.setMultiChoiceModeListener(multiChoiceListener);
            }

            // Disable/Enable caches
            mListView.setScrollingCacheEnabled(true);
            mListView.setHeaderDividersEnabled(false);

            // Set Adapter
            if (mListView.getAdapter() == null) mListView.setAdapter(cursorAdapter);

            // Update title
            if (airport != null) {
                // The title reads the adapter's count, so it has to run after swapCursor.
                updateTitle();
            }

        } else {
            ((ViewGroup) getView().findViewById(R.id.empty_view)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor(null) afterwards leaves the adapter with no rows until the next load.
        if (filterWrapper != null && !filterWrapper.isClosed()) filterWrapper.close();

        // Swap cursor to null to make it invalid
        cursorAdapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isClosed check stops a second close when onLoaderReset already closed the wrapper.
        if (filterWrapper != null && !filterWrapper.isClosed()) filterWrapper.close();
    }

    @Override
    public void onListItemClick(final ListView l, View v, int position, long id) {

        // Don't show item detail if in context mode or if the header was clicked
        if ((inContextMode || position == 0)) return;

        if (mListView != null && mListView.getAdapter() != null) {
            // getItem goes through the list's header-aware adapter, so position includes the
            // header, and the cursor it returns sits on that row for the VOLMET constructor to
            // read.
            Cursor cursor = (Cursor) mListView.getAdapter().getItem(position);
            VOLMET volmet = new VOLMET(cursor);
            itemClickListener.onVolmetItemClicked(volmet);
        }
    }

    /** Show the number of stations in the titleview
     */
    private void updateTitle() {
        // The singular string is used only for a count of 1 or less; for example, 3 stations pick
        // the plural string, and the format fills in 3.
        int count = cursorAdapter.getCount();

        if (titleView != null) {
            titleView.setText(
                    String.format(
                            getString(count > 1 ? R.string.title_volmet_count_multiple : R.string.title_volmet_count),
                            count));
        }
    }

    /**
     * Edits which stations are visible: starting the mode reveals every station with its saved
     * state checked, and ending it stores the checked ids and refilters.
     */
    private AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {

        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            // Update the list shortly after the action mode has started
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Get the currently checked item ids
                    final long[] checkedIds = mListView.getCheckedItemIds();

                    // Show all stations while in context mode
                    cursorAdapter.setInContextMode(true);
                    // With filtering off, adapter position n is row n of the full cursor, which is
                    // the index that positionById stores.
                    cursorAdapter.getFilterCursorWrapper().reFilter(false);
                    cursorAdapter.notifyDataSetChanged();

                    // Check the items according to the stored preferences
                    ArrayList<String> storedStations = AirportsUserSettings.getVisibleVOLMETStations(getActivity());
                    boolean hiddenElementsCheckedHeader = false;

                    // Runs from the header (0) through count inclusive; for example, with 3
                    // stations, list positions 1 to 3 read adapter items 0 to 2.
                    for (int i = 0; i <= cursorAdapter.getCount(); i++) {
                        try {
                            // Position 0 is the header view; list positions are offset by one
                            if (i == 0 && !storedStations.contains(String.valueOf(cursorAdapter.getItemId(i - 1)))) {
                                mListView.setItemChecked(i, true);
                                hiddenElementsCheckedHeader = true;
                            } else {
                                mListView.setItemChecked(i, storedStations.contains(String.valueOf(cursorAdapter.getItemId(i - 1))));
                            }

                        } catch (StaleDataException e) {
                            // The supplied positions aren't always valid here so silently ignore
                        }
                    }

                    // Uncheck the header again
                    if (hiddenElementsCheckedHeader) {
                        // Leaves only station rows checked, so the header's position 0 is never
                        // read back as a station when the mode ends.
                        mListView.setItemChecked(0, false);
                    }

                    // We've updated the selection status from the preferences. Now
                    // notify.
                    cursorAdapter.notifyDataSetChanged();

                    // Scroll to the item that was checked first
                    mListView.setSelection(positionById.get((int) checkedIds[0]) + mListView.getHeaderViewsCount());
                }
            }, 100L);

            // Returning true lets the action mode start.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            item.getItemId();

            // Every menu click is reported as unhandled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Exit filtering mode and save results
            inContextMode = false;
            cursorAdapter.setInContextMode(false);

            // Save the visible items to disk
            SparseBooleanArray selectedElements = mListView.getCheckedItemPositions();
            // The count covers station rows only; for example, checked list positions {1, 3} save
            // the ids of adapter items 0 and 2.
            int length = cursorAdapter.getCount();
            ArrayList<String> visibleStations = new ArrayList<>();

            // Since the count also includes the header view we need to
            // use a for loop now so we can get the correct itemid
            for (int i = 0; i <= length; i++) {
                // SparseBooleanArray.get returns false for positions that were never checked, so
                // only checked rows are collected.
                if (selectedElements.get(i)) {
                    try {
                        visibleStations.add(String.valueOf(cursorAdapter.getItemId(i - 1)));
                    } catch (StaleDataException e) {
                        // The supplied positions aren't always valid here so silently ignore
                    }
                }
            }

            // Save to prefs
            AirportsUserSettings.setVisibleVOLMETStations(getActivity(), visibleStations);

            // Update the filter, then notify the cursorAdapter
            filterWrapper.setShownItems(visibleStations);
            // The adapter's filter wrapper gets the new set too, before reFilter(true) hides the
            // unchecked stations again.
            cursorAdapter.getFilterCursorWrapper().setShownItems(visibleStations);
            cursorAdapter.getFilterCursorWrapper().reFilter(true);
            cursorAdapter.notifyDataSetChanged();

            // Runs after the new selection is stored in the settings; the shared DataManager then
            // saves its VOLMET data.
            DataManager.getInstance().saveVOLMET();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Do nothing here
        }
    };
}
