/*
 * Shows a drag-sortable list of alternates for one airport, with a header title and a footer add
 * button. Loader 2 either searches a box around the airport or reloads ids stored in
 * AlternatesCache. ParseAlternatesTask then turns the cursor into ordered Airport objects and
 * builds the adapter. Adds, drags and deletes edit both alternates and alternateIds, write the
 * cache at once and set alternatesDirty, so onPause asks DataManager to save. Index 0 of
 * alternates is the selected airport, list position 0 is the header, and the adapter holds only
 * the alternates, so indexes shift by one between them.
 */
package info.applicate.airportsapp.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.squareup.otto.Subscribe;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.AirportArrayAdapter;
import info.applicate.airportsapp.cache.AlternatesCache;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.data.otto.events.AirportAvailableEvent;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.interfaces.OnAirportItemClickListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.TaskUtils;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment that displays the list of alternate airports for an airport.
 */
public class AlternatesListFragment extends BaseListFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
		AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener,
		DragSortListView.DropListener {

	@InjectView(android.R.id.list)
	DragSortListView mListView;
	@InjectView(R.id.btn_add_alternate_empty)
	Button mAddAlternates;
	@InjectView(R.id.toolbar) @Optional
	Toolbar mToolBar;

	private TextView titleView;
	private View footerView;
	private View headerView;
	private OnAirportItemClickListener itemClickListener;
	private HandlePageRequestListener pageRequestListener;
	private AirportArrayAdapter adapter;
	/**
	 * Holds the selected airport at index 0 followed by its alternates, and stays null until the
	 * first parse finishes.
	 */
	private List<Airport> alternates;
	/**
	 * Holds string ids in the same order as alternates; deletes and drags change both lists at the
	 * same index, so one list position can address either.
	 */
	private ArrayList<String> alternateIds;
	private Airport airport;
	private Airport airportToDelete;
	/**
	 * Set in onCreateLoader and used to cut distance-sorted search results.
	 */
	private int maxAlternates;
	/**
	 * Holds the list position, header counted, of the row picked by long press or by the overflow
	 * popup; it is -1 once the action mode closes, and deleteItem then does nothing.
	 */
	private int selectedPosition;
	/**
	 * Set when the current load came from AlternatesCache, so that stored distances and the stored
	 * order are used; the shown code only ever sets it to true.
	 */
	private boolean hasCachedAlternates = false;
	/**
	 * Maps airport id to its cached text, which parseCursors reads to restore distance and
	 * bearing.
	 */
	private SparseArray<String> cachedAlternateIdentifiers;
	private ActionMode activeActionMode;
	/**
	 * Lets onDestroyActionMode skip clearing checked rows after a delete; it is reset each time
	 * the action mode is prepared.
	 */
	private boolean alternatesDeleted = false;
	/**
	 * Set at the start of onDestroy so that finishing the action mode there leaves the list alone.
	 */
	private boolean destroyed = false;

	/**
	 * Set by the add buttons and cleared after the next load has scrolled to the last row.
	 */
	private boolean scrollToEndPending = false;
	// alternates changed and not yet saved
	private boolean alternatesDirty = false;

	public AlternatesListFragment() {
		// required empty constructor
	}

	/**
	 * The airport travels in the arguments under argAirport, so onCreate can read it back when the
	 * system recreates the fragment.
	 */
	public static AlternatesListFragment newInstance(Airport airport) {
		AlternatesListFragment fragment = new AlternatesListFragment();
		Bundle args = new Bundle();
		args.putParcelable("argAirport", airport);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null && args.containsKey("argAirport")) {
			airport = args.getParcelable("argAirport");
		}
	}

	public void onResume() {
		super.onResume();

		if (airport != null) {
			// The loader is restarted rather than reused, so the alternates are read again on
			// every resume; without an airport no query runs, because onCreateLoader dereferences
			// it.
			getLoaderManager().restartLoader(2, null, this);
		}
	}

	public void onPause() {
		super.onPause();

		// Each edit already writes to AlternatesCache; the DataManager save is deferred to here
		// and runs once per pause, however many edits were made.
		if (alternatesDirty) {
			DataManager.getInstance().saveAlternates();
			alternatesDirty = false;
		}
	}

	@Override public void onDestroy() {
		// This must be set before the action mode is finished, because its destroy callback checks
		// it.
		destroyed = true;

		if (activeActionMode != null) {
			activeActionMode.finish();
		}

		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (headerView != null) {
			// Header and footer are added as non-selectable rows once the view exists; the header
			// takes position 0, which is why other methods subtract one.
			mListView.addHeaderView(headerView, mListView, false);
		}
		if (footerView != null) {
			mListView.addFooterView(footerView, mListView, false);
		}

		// Hide the empty view
		mListView.getEmptyView().setVisibility(View.GONE);
		mListView.setOnItemLongClickListener(this);
	}

	@Subscribe
	public void onAirportAvailableEvent(AirportAvailableEvent event) {
		// Events without an airport are ignored. A new id is appended, written to the cache and
		// loaded again through loader 2; an id already present only shows a snackbar. The chosen
		// airport is cleared in both cases.
		if (event.airport != null) {
			if (alternateIds == null) {
				alternateIds = new ArrayList<String>();
			}
			if (alternateIds.indexOf(String.valueOf(event.airport.id)) < 0) {
				alternateIds.add(String.valueOf(event.airport.id));
				AlternatesCache.setCachedAlternates(getActivity(),
						String.valueOf(airport.id),
						AirportUtilities.arrayListAlternatesToString(alternateIds));
				alternatesDirty = true;
				getLoaderManager().restartLoader(2, null, this);
			} else {
				Snackbar
						.with(getActivity())
						.type(SnackbarType.MULTI_LINE)
						.text(String.format(getString(R.string.alert_alternates_add_duplicate), airport.getShortIdentifierString()))
						.show(getActivity());
			}
			DataManager.getInstance().setChosenAirport(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Header and footer are only inflated here; onActivityCreated attaches them to the list.
		headerView =
				inflater.inflate(R.layout.list_header_title_italic, mListView, false);
		titleView = (TextView) ButterKnife.findById(headerView, R.id.title_name);
		footerView =
				inflater.inflate(R.layout.view_alternates_footer, mListView, false);
		ButterKnife.findById(footerView, R.id.btn_add_alternate).setOnClickListener(this);

		View rootView = inflater.inflate(R.layout.fragment_alternates, container, false);
		ButterKnife.inject(this, rootView);

		mAddAlternates.setOnClickListener(this);

		// Drag-n-drop listener
		BaseListFragment.CustomDragSortController controller =
				new BaseListFragment.CustomDragSortController(mListView);
		controller.setBackgroundColor(Color.TRANSPARENT);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setDragInitMode(DragSortController.ON_DRAG);
		controller.setSortEnabled(true);
		mListView.setFloatViewManager(controller);
		mListView.setOnTouchListener(controller);
		mListView.setDropListener(this);

		// if fragment runs in dialog
		if (this.getDialog() != null) {

			// The branch relies on the dialog layout having a toolbar, because the injector treats
			// mToolBar as optional.
			this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			mToolBar.setTitle(
					String.format("%s " + "alternates", airport.getShortIdentifierString()));
		}

		mLoadingIndicator =
				(ProgressBar) ButterKnife.findById(rootView, R.id.list_loading_progress);

		ImageButton showOnMap = (ImageButton) ButterKnife.findById(rootView,
				R.id.show_on_map);
		ImageButton showGroupReport = (ImageButton) ButterKnife.findById(rootView,
				R.id.show_group_report);
		showOnMap.setOnClickListener(this);
		showGroupReport.setOnClickListener(this);

		return rootView;
	}

	/*
	 * The host activity must implement OnAirportItemClickListener and
	 * HandlePageRequestListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that lacks either interface makes these casts throw ClassCastException.
		itemClickListener = (OnAirportItemClickListener) activity;
		pageRequestListener = (HandlePageRequestListener) activity;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		if (activeActionMode != null) {
			activeActionMode.finish();
		}
		// the header occupies the first list position
		itemClickListener.onAirportItemClicked(adapter.getItem(position - 1).id, 0);
		// On tablets the fragment dismisses itself after passing the pick on.
		if (DataManager.getInstance().isTablet) {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_add_alternate:
			case R.id.btn_add_alternate_empty:
				// Both add buttons arm the scroll to the end for the next load and hand the
				// airport to the host with request code 30.
				scrollToEndPending = true;
				pageRequestListener.handlePageRequest(30, airport, false);
				break;
			case R.id.show_group_report:
				// alternates stays null until the first load has finished.
				if (alternates != null && alternates.size() > 0) {
					// The host receives a new ArrayList, so later edits made here do not change
					// its list.
					pageRequestListener.handlePageRequest(21,
							new ArrayList<>(alternates), false);
				} else {
					Toast.makeText(getActivity(), getString(R.string.alert_no_alternates), Toast.LENGTH_SHORT).show();
				}
			break;
			case R.id.show_on_map:
				if (alternates != null && alternates.size() > 0) {
					pageRequestListener.handlePageRequest(14,
							new ArrayList<>(alternates), true);
				} else {
					Toast.makeText(getActivity(), getString(R.string.alert_no_alternates), Toast.LENGTH_SHORT).show();
				}
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
								   long id) {
		// The delete action mode starts only on phones, only when no mode is already active, and
		// never from the header row; tablets use the overflow popup instead.
		if (activeActionMode == null && position != 0) {
			if (!DataManager.getInstance().isTablet) {
				mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				selectedPosition = position;
				activeActionMode = getSupportActivity().startSupportActionMode(actionModeCallback);
				view.setSelected(true);
				view.setActivated(true);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Deletes current position's item from data set
	 */
	@Override
	protected void deleteItem() {
		super.deleteItem();

		// A value of -1 means no row is selected, or the action mode has already closed.
		if (selectedPosition < 0) { return; }

		// List position p maps to alternates index p and to adapter index p - 1. For example,
		// position 2 removes alternates[2], alternateIds[2] and adapter item 1.
		alternates.remove(selectedPosition);
		if (alternateIds != null) {
			alternateIds.remove(selectedPosition);
		}

		adapter.removeItem(selectedPosition - 1);
		adapter.notifyDataSetChanged();

		updateTitleCount();

		AlternatesCache.setCachedAlternates(getActivity(), String.valueOf(airport.id),
				AirportUtilities.airportsAlternatesToString(alternates));

		alternatesDeleted = true;

		// Finishing the mode resets selectedPosition to -1, so it must come after the removals
		// above; alternatesDeleted keeps the callback from clearing the choices.
		if (activeActionMode != null) { activeActionMode.finish(); }

		alternatesDirty = true;
	}

	private void updateTitleCount() {

		// The list adapter's count includes the header and the footer, so subtracting two gives
		// the alternates. Five rows give 3 alternates and the plural string.
		titleView.setText(
				String.format(getString((mListView.getAdapter().getCount() - 2) > 1 ?
						(R.string.title_alternates_count_multiple) :
						(R.string.title_alternates_count)), mListView.getAdapter().getCount() - 2));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case 2: {
				int minRunwayLength = AirportUtilities.nearestAirportsMinimumRunwayLength(getActivity());
				// A positive minimum runway length turns on the runway filter; zero or less turns
				// it off.
				boolean shouldFilterOnMinRunwayLength = minRunwayLength > 0;
				// The query always returns the selected airport itself, even when the runway
				// filter excludes it, and it takes the first slot of the list: 10 alternates + 1.
				maxAlternates = 11;

				String cachedAlternates = AlternatesCache.getCachedAlternates(getActivity(), String.valueOf(airport.id));

				// A missing entry, or the text empty, means nothing is stored, so nearby airports
				// are searched.
				if (cachedAlternates == null || cachedAlternates.equals("empty")) {
					PointF center = new PointF((float) airport.latitude, (float) airport.longitude);
					Double maxDistanceInMeters = 1500000d;
					// Each corner lies 1.1 × 1,500,000 m = 1,650,000 m north, east, south or west
					// of the airport. As in center, x holds the latitude and y the longitude.
					PointF northPoint = AirportUtilities.calculateDerivedPosition(center, 1.1 * maxDistanceInMeters, 0d);
					PointF eastPoint = AirportUtilities.calculateDerivedPosition(center, 1.1 * maxDistanceInMeters, 90d);
					PointF southPoint = AirportUtilities.calculateDerivedPosition(center, 1.1 * maxDistanceInMeters, 180d);
					PointF westPoint = AirportUtilities.calculateDerivedPosition(center, 1.1 * maxDistanceInMeters, 270d);

					StringBuilder selection = new StringBuilder();
					selection.append("WHERE ");
					selection.append("Latitude");
					selection.append(" > ");
					selection.append(String.valueOf(southPoint.x));
					selection.append(" AND ");
					selection.append("Latitude");
					selection.append(" < ");
					selection.append(String.valueOf(northPoint.x));
					selection.append(" AND ");
					selection.append("Longitude");
					selection.append(" < ");
					selection.append(String.valueOf(eastPoint.y));
					selection.append(" AND ");
					selection.append("Longitude");
					selection.append(" > ");
					selection.append(String.valueOf(westPoint.y));
					if (shouldFilterOnMinRunwayLength) {
						// Keeps only airports with at least one runway of the minimum length, plus
						// the selected airport matched by its own id.
						selection.append(String.format(" AND ( %s = %d OR %s IN (SELECT AirportPrimaryKey FROM Runway WHERE Length >= %d ) )",
								BaseColumns._ID, airport.id, BaseColumns._ID, minRunwayLength));
					}

					return new CursorLoader(getActivity(), AirportDbProvider.CONTENT_URI_ALTERNATES,
							null, selection.toString(), null, null);
				} else {
					// The stored ids drive an id lookup; parseCursors will then sort by their
					// stored order and reuse the stored distances.
					hasCachedAlternates = true;
					cachedAlternateIdentifiers = AirportUtilities.airportsAlternatesGetCachedSparseArray(cachedAlternates);
					alternateIds = AirportUtilities.airportsAlternatesGetIdentifiers(cachedAlternates, false);
					return Utils.getCursorLoaderSearchByIds(getActivity(), AirportDbProvider.CONTENT_URI_ALTERNATES_ALTERNATIVE, alternateIds, BaseColumns._ID, null);
				}
			}
		}

		// Loader ids other than 2 get no loader.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case 2:
				hideLoadingIndicator();

				// Parsing runs on a background task; the cursor is handed over and is not closed
				// here.
				TaskUtils.executeAsyncTask(new ParseAlternatesTask(), data);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Overflow popup used on tablets in place of the action mode. selectedPosition is read from
	 * the row, the tapped view's parent, right after show(); a menu click can only come later, and
	 * delete then uses adapter index selectedPosition - 1.
	 */
	AirportArrayAdapter.PopUpAdapterDelegate popUpDelegate =
			new AirportArrayAdapter.PopUpAdapterDelegate() {
				@Override public void showPopUp(View view) {
					if (getActivity() != null && view != null) {
						PopupMenu popupMenu = new PopupMenu(getActivity(), view);
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override public boolean onMenuItemClick(MenuItem item) {
								boolean handled = false;

								if (item.getItemId() == R.id.action_delete) {

									airportToDelete =
											adapter.getItem(selectedPosition - 1);
									askForDelete(String.format(getString(R.string.alert_delete_sure),
											String.format(getString(R.string.alert_delete_sure_alternates),
													airportToDelete.getLongIdentifierString())));
									handled = true;
								}

								return handled;
							}
						});
						MenuInflater menuInflater = popupMenu.getMenuInflater();
						menuInflater.inflate(R.menu.popup_mode_delete, popupMenu.getMenu());
						popupMenu.show();

						View v = (View) view.getParent();
						selectedPosition = mListView.getPositionForView(v);
					}
				}
			};

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.action_mode_delete, menu);

			return true;
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The flag is cleared each time the mode is prepared, so only a delete made during
			// this mode suppresses the cleanup.
			alternatesDeleted = false;

			return false;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = false;
			switch (item.getItemId()) {
				case R.id.action_delete:
					airportToDelete = adapter.getItem(selectedPosition - 1);
					askForDelete(String.format(getString(R.string.alert_delete_sure),
							String.format(getString(R.string.alert_delete_sure_alternates),
									airportToDelete.getLongIdentifierString())));
					handled = true;
					break;
			}
			return handled;
		}

		public void onDestroyActionMode(ActionMode mode) {
			activeActionMode = null;
			// After a delete the adapter is already changed, and after onDestroy the list is left
			// alone. Choice mode NONE is posted so that it runs after the current pass, once the
			// rows are unchecked.
			if (!alternatesDeleted && !destroyed) {
				mListView.clearChoices();
				for (int i = 0; i < mListView.getChildCount(); ++i) {
					mListView.setItemChecked(i, false);
				}
				mListView.post(new Runnable() {
					@Override public void run() {
						mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
					}
				});
			}
			// deleteItem relies on this -1 to ignore deletes that arrive after the mode has ended.
			selectedPosition = -1;
		}
	};

	/**
	 * The popup in popUpDelegate installs its own listener; this one returns false for every item.
	 */
	@Override public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	@Override public void drop(int from, int to) {

		if (activeActionMode != null) {
			activeActionMode.finish();
		}

		// For example, from 0 to 2 turns adapter [A,B,C] into [B,C,A]. Alternates [S,A,B,C] lose
		// index 1 and get A at index 3, giving [S,B,C,A].
		ArrayList<Airport> newItems = new ArrayList<>(adapter.getItems());
		Airport airport = newItems.remove(from);
		newItems.add(to, airport);

		alternates.remove(from + 1); // Includes first airport
		// adapter.getItem(from) is read before setItems replaces the list, so it still returns the
		// moved airport.
		alternates.add(to + 1, adapter.getItem(from));
		adapter.setItems(newItems);
		if (alternateIds != null) {
			// The id moves by the same one-shifted indexes, so alternateIds stays aligned with
			// alternates.
			alternateIds.add(to + 1, alternateIds.remove(from + 1));
		}

		AlternatesCache.setCachedAlternates(getActivity(), String.valueOf(this.airport.id),
				AirportUtilities.airportsAlternatesToString(alternates));

		alternatesDirty = true;
	}

	/**
	 * Reads the cursor in doInBackground and builds the adapter in onPostExecute on the main
	 * thread; parseCursors also assigns the alternates field from the background thread.
	 */
	class ParseAlternatesTask extends AsyncTask<Cursor, Void, List<Airport>> {

		private ParseAlternatesTask() {
		}

		@Override protected List<Airport> doInBackground(Cursor... cursors) {
			return parseCursors(cursors);
		}

		@Override protected void onPostExecute(List<Airport> airports) {
			displayResults(airports);
		}

		protected List<Airport> parseCursors(Cursor... cursors) {

			Cursor cursor = null;
			// With an empty argument array, cursors[0] throws; the cursor then stays null and the
			// list comes back empty.
			try {
				cursor = cursors[0];
			} catch (RuntimeException e) {
				// no cursor passed
			}

			// airports read from the cursor
			ArrayList<Airport> list = new ArrayList<>();

			PointF searchedPos = AirportUtilities.getPointFromAirport(airport);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							// A RuntimeException while building one row drops only that airport,
							// while the outer catch stops the whole walk when the cursor itself
							// fails.
							try {
								Airport cursorAirport = new Airport(cursor);

								// Cached entries carry a stored distance and bearing unless their
								// text is empty. Otherwise both are computed from the two points,
								// with the distance in [0] and the bearing in [1].
								if (hasCachedAlternates &&
										!cachedAlternateIdentifiers.get(cursorAirport.id).equals("empty")) {
									cursorAirport.setDistanceAndBearingFromIdentifier(
											cachedAlternateIdentifiers.get(cursorAirport.id));
								} else {
									float[]
											distance = AirportUtilities.getDistanceAndBearingBetweenTwoPoints(
											AirportUtilities.getPointFromAirport(cursorAirport), searchedPos);

									cursorAirport.setDistanceFromSpecificAirport(distance[0]);
									cursorAirport.bearing = distance[1];
								}

								list.add(cursorAirport);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						} while (cursor.moveToNext());
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			if (hasCachedAlternates) {
				// Cached loads keep the stored order by index in alternateIds; an id that is not
				// found gets -1 and sorts ahead of every found one.
				Collections.sort(list, new Comparator<Airport>() {
					@Override public int compare(Airport lhs, Airport rhs) {
						return compareByIndex(lhs, rhs);
					}

					public int compareByIndex(Airport lhs, Airport rhs) {
						return alternateIds.indexOf(String.valueOf(lhs.id)) -
								alternateIds.indexOf(String.valueOf(rhs.id));
					}
				});
			} else {
				Collections.sort(list, new Comparator<Airport>() {
					@Override public int compare(Airport lhs, Airport rhs) {
						return compareByDistance(lhs, rhs);
					}

					public int compareByDistance(Airport lhs, Airport rhs) {
						// The difference is rounded to an int, so distances within 0.5 of each
						// other compare equal; Collections.sort is stable, so such airports keep
						// their cursor order.
						return (int) Math.round((double) lhs.distanceFromSpecificAirport - (double) rhs.distanceFromSpecificAirport);
					}
				});
			}
			// Only distance-sorted search results are cut to maxAlternates; a cached list keeps
			// every stored entry.
			alternates = hasCachedAlternates || list.size() <= maxAlternates ? list : list.subList(0, maxAlternates);

			return alternates;
		}

		protected void displayResults(List<Airport> result) {

			// getActivity() is null once the fragment is detached, so a result that arrives after
			// that is dropped.
			if (result != null && getActivity() != null) {
				if (alternates.size() > 0) {
					// Adapter index i is therefore alternates index i + 1.
					adapter = new AirportArrayAdapter(getActivity(),
							DataManager.getInstance().isTablet ?
									R.layout.list_item_airport_overflow_sort :
									R.layout.list_item_airport_sort,
							// skip the first since it is the selected airport
							new ArrayList<>(alternates.subList(1, alternates.size()))
					);
				} else {
					adapter = new AirportArrayAdapter(getActivity(),
							DataManager.getInstance().isTablet ?
									R.layout.list_item_airport_overflow_sort :
									R.layout.list_item_airport_sort,
							new ArrayList<Airport>()
					);
				}
				// Tablets get an overflow button on each row, wired to popUpDelegate, in place of
				// the long-press action mode.
				if (DataManager.getInstance().isTablet) {
					adapter.setOverflow(true);
					adapter.setDelegate(popUpDelegate);
				}
				adapter.setAlternatesMode(true);
				mListView.setAdapter(adapter);

				// A fresh search is written to the cache, and its ids are read back from the
				// stored text, so later edits and reloads start from the same ids.
				if (!hasCachedAlternates) {
					if (alternates.size() > 1) {
						AlternatesCache.setCachedAlternates(getActivity(),
								String.valueOf(airport.id),
								AirportUtilities.airportsAlternatesToString(alternates));
					} else {
						AlternatesCache.setCachedAlternates(getActivity(),
								String.valueOf(airport.id),
								AirportUtilities.airportsAlternatesToString(alternates));
					}
					String cachedAlternates = AlternatesCache.getCachedAlternates(getActivity(), String.valueOf(airport.id));
					alternateIds = AirportUtilities.airportsAlternatesGetIdentifiers(cachedAlternates, false);
				}

				updateTitleCount();

				if (scrollToEndPending) {
					// Posted so that the selection applies after the new adapter's rows are laid
					// out.
					mListView.post(new Runnable() {
						@Override public void run() {
							mListView.setSelection(adapter.getCount() - 1);
							scrollToEndPending = false;
						}
					});
				}
			}
		}
	}
}
