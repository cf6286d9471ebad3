/*
 * Shows the airports of one favorite group in a drag-sortable list under a title header, and lets
 * the user open, delete or reorder them. Data arrives through a chain of loaders: loader 1 reads
 * the group row, its favorite ids start loader 2 for the matching airports, and that result starts
 * loader 3 for all groups. Loader 3's groups feed a ListFavoritesForAirportsTask, whose callback
 * refreshes the adapter. A long press opens a contextual action mode for deleting, and a drop
 * rewrites the group's favorite id order and stores it through the content resolver. The header
 * takes list position 0, so adapter indexes are list positions minus one.
 */
package info.applicate.airportsapp.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mobeta.android.dslv.DragSortListView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.AirportArrayAdapter;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.interfaces.OnAirportItemClickListener;
import info.applicate.airportsapp.interfaces.OnFavoriteGroupItemClickListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.tasks.ListFavoritesForAirportsTask;
import info.applicate.airportsapp.utils.TaskUtils;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The host activity must implement OnAirportItemClickListener and HandlePageRequestListener, and
 * the parent fragment OnFavoriteGroupItemClickListener. onAttach casts to each of these, so a host
 * without them fails with ClassCastException.
 */
public class FavoritesAirportListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemLongClickListener, DragSortListView.DropListener,
        ListFavoritesForAirportsTask.OnFavoritesForAirportsListed {

    /**
     * Filled by ButterKnife.inject in onCreateView and null until then, which is why
     * updateButtonVisibility checks each one.
     */
    @InjectView(R.id.show_on_map) ImageView    mBtnShowOnMap;
    @InjectView(R.id.show_group_report) ImageButton mBtnShowGroupReport;

    private OnAirportItemClickListener    itemClickListener;
    private HandlePageRequestListener    pageRequestListener;
    private OnFavoriteGroupItemClickListener groupClickListener;

    /**
     * List position of the long-pressed row, header included, or -1 when nothing is selected.
     * onActionItemClicked subtracts one from it to reach the adapter item.
     */
    private int            selectedPosition    = -1;
    private Airport        selectedAirport;
    private AirportArrayAdapter        adapter;
    /**
     * The same list object is refilled on each loader-2 result and handed to the adapter and to
     * ListFavoritesForAirportsTask.
     */
    private ArrayList<Airport>    airports;
    private View        headerView;
    private TextView    titleView;
    private ActionMode    actionMode;
    /**
     * Set by deleteItem before it ends the action mode, so that onDestroyActionMode skips clearing
     * the checked rows. onPrepareActionMode resets it for each new mode.
     */
    private boolean        deleted            = false;
    /**
     * Set when loader 3 starts its task. The first task callback clears it and starts one more
     * task, so the follow-up run happens once per loader-3 result.
     */
    private boolean        reloadPending    = false;
    /**
     * True when the group has no sort column. In that case rows follow the order of favoriteIds
     * instead of a database sort.
     */
    private boolean        manualOrder        = false;
    private FavoriteGroup group;

    /**
     * Airport ids as strings, in the group's stored order. In manual order this list matches the
     * adapter's order, and drop relies on that when it moves a single id.
     */
    private ArrayList<String>            favoriteIds;
    private ArrayList<FavoriteGroup>    favoriteGroups    = new ArrayList<FavoriteGroup>();

    /**
     * Stores the group under "argFavorites", the key onCreate reads back, so the group survives
     * when the system recreates the fragment from its arguments.
     */
    public static FavoritesAirportListFragment newInstance(FavoriteGroup group) {
        FavoritesAirportListFragment fragment = new FavoritesAirportListFragment();
        Bundle                        args    = new Bundle();

        args.putParcelable("argFavorites", group);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without this argument, group stays null, and onCreateLoader and updateTitle both
        // dereference group.
        if (args != null && args.containsKey("argFavorites")) {
            this.group = (FavoriteGroup) args.getParcelable("argFavorites");
            this.manualOrder = this.group != null ? (this.group.getSortColumn() == null) : false;
        }

        airports = new ArrayList<Airport>();

        if (getSupportActivity() != null && getSupportActivity().getSupportActionBar() != null) {
            getSupportActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view gets a new, empty adapter. onLoadFinished fills it and attaches it to the
        // list only when no adapter is set yet.
        adapter = new AirportArrayAdapter(inflater.getContext(),R.layout.list_item_airport_sort,
                new ArrayList<Airport>());
        // Inflated without attaching it. onActivityCreated then adds it as the list header, which
        // makes it position 0.
        headerView = inflater.inflate(R.layout.list_header_title, mContainer, false);
        titleView = ButterKnife.findById(headerView, R.id.title_name);
        View view = inflater.inflate(R.layout.fragment_favorite_airports, container, false);
        mLoadingIndicator = ButterKnife.findById(view, R.id.list_loading_progress);

        // Must run before the listeners below are set, because the button fields are null until
        // this injects them.
        ButterKnife.inject(this, view);
        mBtnShowOnMap.setOnClickListener(this);
        mBtnShowGroupReport.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each view brings a new list: the adapter kept from an earlier view is let go before the
        // header is added, and onLoadFinished sets the one made with this view.
        if (headerView != null) {
            setListAdapter(null);
            getListView().addHeaderView(headerView);
        }

        // The layout's list must be a DragSortListView, or this cast fails.
        DragSortListView                    listView           = (DragSortListView) getListView();
        CustomDragSortController controller        = new CustomDragSortController(listView);

        controller.setBackgroundColor(Color.TRANSPARENT);
        // Drags start only from the view with id drag_handle inside a row.
        controller.setDragHandleId(R.id.drag_handle);
        controller.setDragInitMode(CustomDragSortController.ON_DRAG);
        controller.setSortEnabled(true);

        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDropListener(this);
        // Starts the load chain at loader 1. initLoader reuses an existing loader 1 rather than
        // restarting it.
        getLoaderManager().initLoader(1, null, this);
    }

    /*
        Callback methods
     */

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);

        itemClickListener = (OnAirportItemClickListener) activity;
        pageRequestListener = (HandlePageRequestListener) activity;
        groupClickListener = (OnFavoriteGroupItemClickListener) getParentFragment();
    }

    /**
     * Also hides the loading indicator, because every caller has just finished a load, a delete or
     * a task run.
     */
    private void updateButtonVisibility (boolean hide) {
        super.hideLoadingIndicator();

        if (hide) {
            if (mBtnShowOnMap != null) mBtnShowOnMap.setVisibility(View.GONE);
            if (mBtnShowGroupReport != null) mBtnShowGroupReport.setVisibility(View.GONE);
        } else {
            if (mBtnShowOnMap != null) mBtnShowOnMap.setVisibility(View.VISIBLE);
            if (mBtnShowGroupReport != null) mBtnShowGroupReport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the adapter's current items, which can differ from the airports field after a drop
     * or a task callback.
     */
    private ArrayList<Airport> getAirports () {
        return adapter.getItems();
    }

    @Override
    protected void deleteItem () {
        super.deleteItem();

        // Remove airport from favorites and notify the DB
        group.removeFavorite(String.valueOf(selectedAirport.id));
        // Writes the whole group row, favorites included, through the group's id. The toast and
        // saveFavorites follow only when at least one row was updated.
        Uri uri = Uri.withAppendedPath(FavoriteDbProvider.CONTENT_URI_ONE,
                String.valueOf(group.id));

        if (getActivity().getContentResolver().update(uri, group.getContentValues(), null, new String[0]) > 0) {
            Toast.makeText(getActivity(), String.format(getResources().getString(R.string.alert_favorites_airport_remove_succes),
                    selectedAirport.icaoIdentifier, group.name), Toast.LENGTH_SHORT).show();

            DataManager.getInstance().saveFavorites();
        }

        // The list rows are not touched here; only the buttons react when the group becomes empty.
        if (group.getFavorites().size() == 0) {
            updateButtonVisibility(true);
        }

        deleted = true;
        actionMode.finish();
    }

    private void updateTitle () {
        // The plural string is chosen only above one favorite, so counts of 0 and 1 both use
        // title_airports_count. For example, a group "Alps" with 3 favorites shows "Alps ("
        // followed by title_airports_count_multiple formatted with 3, then ")".
        String title = getString(group.getFavorites().size() > 1 ?
                R.string.title_airports_count_multiple : R.string.title_airports_count);

        titleView.setText(String.format("%s (%s)", group.name, String.format(title, group.getFavorites().size())));
    }

    @Override
    public Loader<Cursor> onCreateLoader (int loaderId, Bundle args) {
        // Stays null for any loader id other than 1, 2 or 3.
        Loader<Cursor>    loader    = null;

        switch (loaderId) {
            case 1: {
                // List bookmarks
                getListView().getEmptyView().setVisibility(View.GONE); // Hide empty text view

                // Reads the single group row by its id. onLoadFinished turns that row into a
                // FavoriteGroup and takes its favorite ids from it.
                Uri uri = Uri.withAppendedPath(FavoriteDbProvider.CONTENT_URI_ONE,
                        String.valueOf(group.id));
                loader = new CursorLoader(
                        getActivity(),
                        uri,
                        null,
                        null,
                        null,
                        null
                );
                break;
            }
            case 2: {
                // Filter airports for bookmarks
                String sort = group.getSortColumn() != null ? group.getSortColumn() + " ASC" : null;
                // Matches airport _id values against favoriteIds, which case 1 of onLoadFinished
                // sets before it restarts this loader.
                loader = Utils.getCursorLoaderSearchByIds(getActivity(), AirportDbProvider.CONTENT_URI,
                        favoriteIds, "_id", sort);
                break;
            }
            case 3:
                // List favorites groups
                loader = new CursorLoader(getActivity(), FavoriteDbProvider.CONTENT_URI_ALL, null, null, null, null);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished (Loader<Cursor> loader, Cursor cursor) {
        getListView().setOnItemLongClickListener(this);

        switch (loader.getId()) {
            case 1:
                // Favorites loaded, so filter airports
                if (cursor.moveToFirst()) {
                    // Replaces the argument group with the stored row, so later deletes, drops and
                    // titles use current data. restartLoader makes loader 2 query with the new ids
                    // each time.
                    group = new FavoriteGroup(cursor);
                    favoriteIds = group.getFavorites();
                    getLoaderManager().restartLoader(2, null, this);
                } else {
                    // A null list adapter means loader 2 has not yet attached one to this view. In
                    // that case the buttons are hidden; otherwise the shown rows are only cleared.
                    if (getListAdapter() == null) {
                        updateButtonVisibility(true);
                    }
                    if (adapter != null)
                        adapter.clear();
                }
                break;
            case 2:
                // Airports loaded
                airports.clear();

                if (cursor.moveToFirst()) {
                    do {
                        airports.add(new Airport(cursor));
                    } while (cursor.moveToNext());

                    // Orders rows by the position of their id in favoriteIds. For example, with
                    // ids ["7","3","9"], airport 3 comes before airport 9 because 1 - 2 is
                    // negative. An id missing from the list gets index -1 and sorts to the front.
                    if (manualOrder) {
                        Collections.sort(airports, new Comparator() {

                            @Override
                            public int compare(Object object1, Object object2) {
                                return compareByFavoriteOrder((Airport) object1, (Airport) object2);
                            }

                            private int compareByFavoriteOrder(Airport airport1, Airport airport2) {
                                return favoriteIds.indexOf(String.valueOf(airport1.id)) - favoriteIds.indexOf(String.valueOf(airport2.id));
                            }

                        });
                    }

                    // This is only a warning; nothing in this method trims the rows.
                    if (favoriteIds.size() > 999) {
                        Toast.makeText(getActivity(), "Airports shown limited to 999", Toast.LENGTH_SHORT).show();
                    }

                    adapter.setItems(airports);

                    // The adapter is attached once, after onActivityCreated has added the header.
                    // Later loads only swap the adapter's items.
                    if (getListAdapter() == null) {
                        setListAdapter(adapter);
                    }

                    updateButtonVisibility(airports.size() > 0 ? false : true);

                    // Load the favorite groups
                    getLoaderManager().restartLoader(3, null, this);
                } else {
                    // On the first load the empty adapter is attached; after that, only the shown
                    // rows are cleared.
                    if (getListAdapter() == null)
                        setListAdapter(adapter);
                    else
                        adapter.clear();

                    updateButtonVisibility(true);
                }

                // Runs in both branches and uses the group that loader 1 read.
                updateTitle();
                break;
            case 3:
                // Favorite groups loaded
                favoriteGroups.clear();

                if (cursor.moveToFirst()) {
                    do {
                        favoriteGroups.add(new FavoriteGroup(cursor));
                    } while(cursor.moveToNext());
                }

                // Tells the callback of this first task to start one follow-up run.
                reloadPending = true;

                ListFavoritesForAirportsTask    task    = new ListFavoritesForAirportsTask(getActivity(), this);
                task.setAirports(airports);
                // Tablets get setMax(15) and other devices setMax(10). The follow-up run in
                // onFavoritesForAirportsListed sets no max.
                task.setMax(DataManager.getInstance().isTablet ? 15 : 10);
                TaskUtils.executeAsyncTask(task, favoriteGroups);
                break;
        }
    }

    @Override
    public void onListItemClick (ListView listView, View view, int position, long id) {
        if (actionMode != null) {
            actionMode.finish();
        }

        // Position 0 is the header, and tapping it sends null to the parent.
        // FavoritesGroupParentFragment then returns to the groups list. Other rows shift by one,
        // so position 3 opens adapter item 2.
        if (position == 0) {
            groupClickListener.onFavoriteGroupItemClick(null);
        } else {
            itemClickListener.onAirportItemClicked(adapter.getItem(position - 1).id, 0);
        }
    }

    @Override
    public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id) {
        boolean longClick = false;

        // Only one action mode can be open at a time, and none starts for the header row.
        if (actionMode == null && position != 0) {
            ListView    listView    = getListView();

            // Single choice mode lets the pressed row show as activated while the mode is open.
            // onDestroyActionMode turns the mode back off.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            this.selectedPosition = position;
            actionMode = getSupportActivity().startSupportActionMode(actionModeCallback);
            view.setSelected(true);
            view.setActivated(true);

            longClick = true;
        }

        return longClick;
    }

    @Override
    public void onPause () {
        super.onPause();

        // Ending the mode here runs onDestroyActionMode, which resets the selection before the
        // fragment pauses.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onClick (View view) {
        if (actionMode != null) {
            actionMode.finish();
        }

        // Both buttons send the adapter's current items, in display order, to the host with codes
        // 14 and 21 respectively. An empty list only shows a toast.
        switch (view.getId()) {
            case R.id.show_on_map:
                ArrayList<Airport>    airports    = getAirports();
                if (airports.size() > 0) {
                    pageRequestListener.handlePageRequest(
                            14, airports, false
                    );
                } else {
                    Toast.makeText(getActivity(), getString(R.string.alert_favorites_no_airports), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.show_group_report:
                airports = getAirports();
                if (airports.size() > 0) {
                    pageRequestListener.handlePageRequest(
                            21, airports, false
                    );
                } else {
                    Toast.makeText(getActivity(), getString(R.string.alert_favorites_no_airports), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /*
        ActionBar ActionMode modal callbacks
     */

    private ActionMode.Callback    actionModeCallback    = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode (ActionMode mode, Menu menu) {
            MenuInflater    inflater    = mode.getMenuInflater();

            inflater.inflate(R.menu.action_mode_delete, menu);

            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode,
        // but may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode (ActionMode mode, Menu menu) {
            // Each new or refreshed mode starts with no delete done.
            deleted = false;
            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked (ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Skips the header row to map the list position to an adapter index.
                    // selectedAirport is the airport deleteItem later removes.
                    selectedAirport = adapter.getItem(selectedPosition - 1);
                    // Nests two formats: the airport name and group name fill
                    // alert_delete_sure_airport, and that text then fills alert_delete_sure.
                    askForDelete(String.format(getString(R.string.alert_delete_sure), String.format(
                            getString(R.string.alert_delete_sure_airport), selectedAirport.getNameString(), group.name
                    )));
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode (ActionMode mode) {
            // Cleared first, so a later long press can start a new mode.
            actionMode = null;

            if (!deleted) {
                final ListView    listView = getListView();

                listView.clearChoices();

                // Unchecks rows by child index, which covers the rows currently laid out.
                for (int index = 0; index < listView.getChildCount(); index++) {
                    listView.setItemChecked(index, false);
                }

                // Turning off the choice mode is posted to the list's message queue instead of
                // being done in this call.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                    }
                });
            }

            // Back to the no-selection value.
            selectedPosition = -1;
        }
    };

    @Override
    public void onFavoritesForAirportsListed (ArrayList<Airport> airports) {
        updateButtonVisibility(adapter.getCount() > 0 ? false : true);
        // Replaces the rows with the task's result, then notifies the adapter so the list redraws.
        adapter.setItems(airports);
        adapter.notifyDataSetChanged();

        // The first callback after loader 3 runs one more task over the same airports and groups,
        // without setMax. That task's own callback finds the flag cleared and stops.
        if (reloadPending) {
            reloadPending = false;

            ListFavoritesForAirportsTask    task    = new ListFavoritesForAirportsTask(getActivity(), this);
            task.setAirports(this.airports);
            TaskUtils.executeAsyncTask(task, favoriteGroups);
        }
    }

    /*
        Drag callbacks
     */

    @Override
    public void drop (int from, int to) {
        if (actionMode != null) {
            actionMode.finish();
        }

        // A copy, so the adapter keeps the old order and getItem(from) below still returns the
        // dragged airport. For example, [A,B,C] moved from 0 to 2: the remove gives [B,C] and the
        // insert at 2 gives [B,C,A].
        ArrayList<Airport> items = new ArrayList<Airport>(adapter.getItems());

        items.remove(from);
        items.add(to, adapter.getItem(from));

        // The first drag in a sorted group switches it to manual order. sortOrder is set to 3, and
        // favoriteIds is rebuilt from the new display order, because the database sort did not
        // follow the id list.
        if (!this.manualOrder) {
            // Apply manual order
            this.group.sortOrder = 3;
            this.manualOrder = true;

            favoriteIds.clear();

            // Add each airport to favorites
            for (Airport airport : items) {
                favoriteIds.add(String.valueOf(airport.id));
            }
        } else {
            // Update order in the favorites array
            favoriteIds.remove(from);
            favoriteIds.add(to, String.valueOf(adapter.getItem(from).id));
        }

        adapter.setItems(items);
        this.group.setFavorites(favoriteIds);

        Uri uri = Uri.withAppendedPath(FavoriteDbProvider.CONTENT_URI_ONE_SILENT,
                String.valueOf(group.id));

        // Writes through CONTENT_URI_ONE_SILENT rather than deleteItem's CONTENT_URI_ONE.
        // saveFavorites runs whatever the update count.
        getActivity().getContentResolver().update(uri, this.group.getContentValues(), null, new String[0]);
        DataManager.getInstance().saveFavorites();
    }

    /**
     * No cursor is kept, because onLoadFinished copies each one into model objects, so there is
     * nothing to release here.
     */
    @Override
    public void onLoaderReset (Loader<Cursor> loader) {
    }
}
