/*
 * Shows one airport's details: an info view, a runway overlay and, on tablets, a weather overlay
 * and a notes panel listing the airport's notes followed by its documents. The airport arrives
 * through arguments or saved state, and showAirport pushes it into the views and restarts loaders.
 * Loader 0 fetches notes and its completion restarts loader 1 for documents, while loader 2
 * fetches favorite groups for the info view. Overlay visibility is shared through DataManager's
 * isOverlayVisible flag and the persisted user setting. Clicks are forwarded to the host activity
 * through two listener interfaces.
 */
package info.applicate.airportsapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.DocumentsDbProvider;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.interfaces.AirportDocument;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;
import info.applicate.airportsapp.interfaces.OnRunwayInfoClickListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.Document;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.views.AirportInfoView;
import info.applicate.airportsapp.views.NotesView;
import info.applicate.airportsapp.views.RunwayDataView;
import info.applicate.airportsapp.views.WeatherOverlayView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AirportDetailFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    /**
     * Views marked optional can be null after injection when the inflated layout lacks them. Most
     * uses null-check them; the notes and weather views are used unchecked only on the tablet
     * path.
     */
    @InjectView(R.id.weather_overlay)
    @Optional WeatherOverlayView mWeatherOverlayView;
    @InjectView(R.id.notes_overlay) @Optional NotesView mNotesView;
    @InjectView(R.id.notes_parent_view) @Optional ScrollView mNotesParentView;
    @InjectView(R.id.information_overlay) AirportInfoView mAirportInfoView;
    @InjectView(R.id.runway_overlay) RunwayDataView mRunwayView;
    /**
     * Set from arguments or saved state. bindViews reads its ATIS number on phones, so it must be
     * set before onCreateView there.
     */
    private Airport airport;
    /**
     * Either View.VISIBLE or View.GONE, mirroring DataManager's isOverlayVisible; applied to the
     * runway overlay and the notes panel.
     */
    private int overlayVisibility;
    private boolean isTablet;
    /**
     * Assigned only on phones, where the map and report buttons that use it are wired.
     */
    private HandlePageRequestListener pageRequestListener;
    private OnRunwayInfoClickListener runwayInfoListener;

    public AirportDetailFragment() {
        // required empty constructor
    }

    /**
     * Stores the airport under the "argAirport" key, the same key that onCreate reads and
     * onSaveInstanceState writes.
     */
    public static AirportDetailFragment newInstance(Airport airport) {
        AirportDetailFragment fragment = new AirportDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argAirport", airport);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // Saved state is read first and arguments afterwards, so an argument airport, when
        // present, replaces the saved one.
        if (savedInstanceState != null) {
            this.airport = savedInstanceState.getParcelable("argAirport");
        }

        if (extras != null && extras.containsKey("argAirport")) {
            this.airport = extras.getParcelable("argAirport");
        }

        this.overlayVisibility = DataManager.getInstance().isOverlayVisible ? View.VISIBLE : View.GONE;

        // Keeps this instance, and so the airport field, across configuration changes while its
        // views are rebuilt.
        this.setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_airport_info, container, false);

        // isTablet has to be set before bindViews, which uses it to pick the views to wire.
        this.isTablet = DataManager.getInstance().isTablet;
        bindViews(rootView);

        if (this.airport != null) {
            this.showAirport(this.airport);
        }

        return rootView;
    }

    /**
     * The info view is paused on pause, detach and destroy, and resumed only in onResume, so it
     * can receive several pause calls in a row.
     */
    @Override public void onPause() {
        super.onPause();
        if (mAirportInfoView != null) {
            mAirportInfoView.pause();
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        if (mAirportInfoView != null) {
            mAirportInfoView.pause();
        }
    }

    @Override public void onDestroy() {
        if (mAirportInfoView != null) {
            mAirportInfoView.pause();
        }
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        if (mAirportInfoView != null) {
            mAirportInfoView.resume();
        }

        // Showing the airport again restarts the favorites loader, and on tablets the notes
        // loader, so data changed elsewhere is reloaded.
        if (airport != null) {
            this.showAirport(airport);
        }
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts throw ClassCastException when the host activity lacks the interface. The
        // runway listener is required on every device, the page listener only on phones.
        if (!DataManager.getInstance().isTablet) {
            pageRequestListener = (HandlePageRequestListener) activity;
        }

        runwayInfoListener = (OnRunwayInfoClickListener) activity;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (airport != null) {
            outState.putParcelable("argAirport", airport);
        }
    }

    public void setAirport(Airport airport) {
        this.airport = airport;
        this.showAirport(airport);
    }

    public Airport getAirport() {
        return airport;
    }

    /**
     * Derives the new visibility from the old flag before flipping it. Example: with
     * isOverlayVisible true, overlayVisibility becomes GONE, the setting is saved as false and the
     * flag becomes false.
     */
    public void toggleVisibility() {
        this.overlayVisibility = DataManager.getInstance().isOverlayVisible ? View.GONE : View.VISIBLE;
        AirportsUserSettings.setOverlayVisible(this.getActivity(), !DataManager.getInstance().isOverlayVisible);
        DataManager.getInstance().isOverlayVisible = !DataManager.getInstance().isOverlayVisible;

        this.refreshOverlays();
    }

    private void refreshOverlays() {
        // re-inject the views if they are missing
        if (mRunwayView == null) {
            // Clears and re-binds all fields against the fragment's current view. A failed lookup
            // is swallowed, so each view is null-checked afterwards.
            try {
                ButterKnife.reset(this);
                ButterKnife.inject(this, this.getView());
            } catch (RuntimeException ignore) {
            }
        }

        if (mRunwayView != null) {
            mRunwayView.setVisibility(this.overlayVisibility);
        }

        if (mWeatherOverlayView != null) {
            mWeatherOverlayView.handleVisibility();
        }

        if (mNotesView != null) {
            // Hidden overlays hide the notes panel; otherwise the panel follows the notes view's
            // own visibility.
            int visibility = (this.overlayVisibility == View.GONE) ? View.GONE : mNotesView.getVisibility();
            if (mNotesParentView != null) {
                mNotesParentView.setVisibility(visibility);
            }
        }
    }

    /**
     * Returns early until the views are bound. restartLoader drops any earlier result for that id,
     * so the loaders run again with this airport.
     */
    private void showAirport(Airport airport) {
        if (mAirportInfoView == null) {
            return;
        }

        mAirportInfoView.setAirport(airport);

        // The runway overlay is shown only for airports with at least one runway, and then it
        // still follows the overlay toggle.
        if (airport.runways.size() > 0) {
            mRunwayView.setVisibility(this.overlayVisibility);
            mRunwayView.setAirport(airport);
        } else {
            mRunwayView.setVisibility(View.GONE);
        }

        if (this.isTablet) {
            mWeatherOverlayView.setAirport(airport);
            this.getLoaderManager().restartLoader(0, null, this); // notes
        }

        // favorites
        this.getLoaderManager().restartLoader(2, null, this);
    }

    /**
     * Binding failures are swallowed. Tablets wire the notes panel. Phones wire the map, report
     * and ATIS buttons, and hide the ATIS button when the airport's phone number is null or empty.
     */
    private void bindViews(View rootView) {
        try { ButterKnife.inject(this, rootView); } catch (RuntimeException ignore) {}
        if (this.isTablet) {
            mNotesView.setOnClickListener(this);
        } else {
            ButterKnife.findById(rootView, R.id.show_map).setOnClickListener(this);
            ButterKnife.findById(rootView, R.id.report_database_error).setOnClickListener(this);

            ImageButton btnAtis = (ImageButton) ButterKnife.findById(rootView, R.id.btn_airport_atis_call);
            if (airport.atisPhoneNumber == null || airport.atisPhoneNumber.length() < 1) {
                btnAtis.setVisibility(View.GONE);
            } else {
                btnAtis.setOnClickListener(this);
            }
        }

        ButterKnife.findById(rootView, R.id.runway_draw).setOnClickListener(this);
        mRunwayView.setOnClickListener(this);
        // Uses DataManager's flag, the same value that onCreateView copies into isTablet.
        if (DataManager.getInstance().isTablet) {
            this.refreshOverlays();
        }
    }

    /**
     * The dialog cannot be cancelled with back or an outside touch; only Call or Cancel close it.
     */
    private void showCallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(String.format(getString(R.string.title_call_atis), airport.getNameString()));
        String message = String.format(getString(R.string.alert_call), airport.atisPhoneNumber);
        builder.setMessage(message)
               .setCancelable(false)
               .setPositiveButton(getString(R.string.action_call), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialAtisNumber();
                   }
               }).setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the tel: number filled in and leaves placing the call to
     * the user. Without a dialer app, a short toast is shown.
     */
    private void dialAtisNumber() {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + airport.atisPhoneNumber));
            this.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            Toast.makeText(this.getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches by view id. Runway and notes clicks go to runwayInfoListener, map and report
     * clicks ask the host for another page with this airport, and the ATIS button opens the call
     * dialog.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.runway_draw:
                runwayInfoListener.onImageClicked();
                break;
            case R.id.runway_overlay:
                runwayInfoListener.onInfoClicked();
                break;
            case R.id.notes_overlay:
                runwayInfoListener.onNotesClicked();
                break;
            case R.id.show_map:
                pageRequestListener.handlePageRequest(14, airport, false);
                break;
            case R.id.report_database_error:
                pageRequestListener.handlePageRequest(26, airport, false);
                break;
            case R.id.btn_airport_atis_call:
                this.showCallDialog();
                break;
        }
    }

    /**
     * Id 0 queries the airport's notes, id 1 its documents ordered by file name ignoring case, and
     * id 2 every favorite group, which onLoadFinished filters by airport. Any other id gives null.
     */
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;

        switch (id) {
            case 0: // notes
                // Empties the notes panel before the new load. mNotesView is not null-checked
                // here, and loader 0 is started only on tablets.
                mNotesView.removeNotes();
                uri = Uri.withAppendedPath(NotesDbProvider.CONTENT_URI_ONE_BY_AIRPORT, String.valueOf(airport.id));
                return new CursorLoader(this.getActivity(), uri, null, null, null, null);
            case 1: // documents
                uri = Uri.withAppendedPath(DocumentsDbProvider.CONTENT_URI_ONE_BY_AIRPORT, String.valueOf(airport.id));
                return new CursorLoader(this.getActivity(), uri, null, null, null, "fileName COLLATE NOCASE ASC");
            case 2: // favorites
                return new CursorLoader(this.getActivity(), FavoriteDbProvider.CONTENT_URI_ALL, null, null, null, null);
        }

        return null;
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        switch (id) {
            // Loaders 0 and 1 share one path that turns each row into a Note or a Document.
            case 0:
            case 1:
                // Only a notes load clears the panel; documents are appended to whatever notes it
                // holds.
                if (mNotesView != null && id == 0) {
                    mNotesView.removeNotes();
                }

                ArrayList<AirportDocument> documents = new ArrayList<AirportDocument>();
                if (data.moveToFirst()) {
                    do {
                        documents.add((id == 1) ? new Document(data) : new Note(data));
                    } while (data.moveToNext());
                }

                // Sort the notes by the users preference
                if (documents.size() > 0) {
                    // Only notes are reordered; documents keep the loader's file-name order.
                    if (id == 0) {
                        // if we don't have an order in the preferences, save the initial order to the preferences.
                        boolean caught = false;
                        ArrayList<String> notesOrder = null;
                        // getNotesOrder may throw NullPointerException. In that case caught is
                        // set, and the default order built below is not saved.
                        try {
                            notesOrder = AirportsUserSettings.getNotesOrder(this.getActivity(), airport.id);
                        } catch (NullPointerException ignore) {
                            caught = true;
                        }

                        // With no stored order, the current cursor order of note ids becomes the
                        // order and is saved for this airport.
                        if (notesOrder == null) {
                            notesOrder = new ArrayList<String>();
                            for (AirportDocument d : documents) {
                                notesOrder.add(String.valueOf(d.getId()));
                            }
                            if (!caught) {
                                AirportsUserSettings.setNotesOrder(this.getActivity(), notesOrder, airport.id);
                            }
                        }
                        // Now sort the list
                        try {
                            // The order is read back from the settings. If that throws
                            // NullPointerException, the sort is skipped and the cursor order
                            // stays.
                            final ArrayList<String> order = AirportsUserSettings.getNotesOrder(this.getActivity(), airport.id);
                            Collections.sort(documents, new Comparator<AirportDocument>() {
                                @Override public int compare(AirportDocument lhs, AirportDocument rhs) {
                                    return compareDocuments(lhs, rhs);
                                }

                                public int compareDocuments(AirportDocument lhs, AirportDocument rhs) {
                                    // Sorts by index in the stored order. Example: order ["7",
                                    // "3"] puts note 7 (index 0) before note 3 (index 1); a note 9
                                    // missing from the order gets -1 and sorts first.
                                    return order.indexOf(String.valueOf(lhs.getId())) - order.indexOf(String.valueOf(rhs.getId()));
                                }
                            });
                        } catch (NullPointerException ignore) {
                            // order isn't set in the preferences, or we couldn't retrieve it
                        }
                    }
                    if (mNotesView != null) {
                        if (id == 0) {
                            mNotesView.setDocs(documents);
                        } else {
                            mNotesView.addDocs(documents);
                        }
                    }
                }

                // Skipped when the fragment is no longer attached to an activity.
                if (this.getActivity() != null) {
                    // Loader 1 is restarted only from a finished notes load, which chains notes
                    // then documents without looping. Any exception from this block is ignored.
                    try {
                        if (id == 0) { // documents are loaded after the notes
                            this.getLoaderManager().restartLoader(1, null, AirportDetailFragment.this);
                        }

                        if (mNotesParentView != null && mNotesView != null) {
                            // Same rule as refreshOverlays: hidden overlays hide the notes panel.
                            int visibility = (overlayVisibility == View.GONE) ? View.GONE : mNotesView.getVisibility();
                            mNotesParentView.setVisibility(visibility);
                        }
                    } catch (Exception ignore) {
                    }
                }

                break;
            case 2: // favorites
                // The airport's favorites list is rebuilt from scratch. A group is kept when its
                // favorites contain the airport id as a string and its color is not the literal
                // "#00000000".
                airport.favorites.clear();
                if (data.moveToFirst()) {
                    do {
                        FavoriteGroup fg = new FavoriteGroup(data);
                        if (fg.getFavorites().contains(String.valueOf(airport.id))) {
                            if (!fg.color.equals("#00000000")) airport.favorites.add(fg);
                        }
                    } while (data.moveToNext());
                }

                if (mAirportInfoView != null) {
                    mAirportInfoView.setFavoriteGroups(airport);
                }
                break;
        }
    }

    /**
     * Only a reset of the notes loader clears the panel; a documents reset leaves it as it is.
     */
    @Override public void onLoaderReset(Loader<Cursor> loader) {
        if (mNotesView != null) {
            if (loader.getId() == 0) {
                mNotesView.removeNotes();
            }
        }
    }
}
