/*
 * Lists the airports that have notes, all checked, and shares the notes of the checked airports as
 * a compressed export file. Loading takes two steps: the notes loader reads every note and groups
 * it by airport id into notesByAirportId and airportIds, then restarts the airports loader, which
 * queries just those ids sorted by city. Export walks the checked list positions, looks up each
 * airport's cached notes, sorts them by the saved per-airport order and encodes them as Base64
 * inside one JSON object. That object is compressed into a cache file, exposed through a
 * FileProvider URI and sent to a share chooser with a plain-text list of the airports.
 */
package info.applicate.airportsapp.activities.importexport;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.AirportArrayAdapter;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.utils.BackUpUtils;
import info.applicate.airportsapp.utils.FileUtils;
import info.applicate.airportsapp.utils.IOUtils;
import info.applicate.airportsapp.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportNotesActivity extends ExportBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Loader ids; the airports loader depends on the ids collected by the notes loader and is
     * started only from its result.
     */
    private static final int LOADER_NOTES = 1;
    private static final int LOADER_AIRPORTS = 2;

    private AirportArrayAdapter airportAdapter;


    /**
     * Airport rows from the second loader, handed to the adapter; cleared on each airports result.
     */
    private ArrayList<Airport> airports;
    /**
     * Notes grouped by airport id, filled by the notes loader; export takes its lists directly, so
     * sorting during export reorders these same lists.
     */
    private SparseArray<ArrayList<Note>> notesByAirportId;
    /**
     * Distinct airport ids as strings, in first-seen note order; used as the id filter of the
     * airports query.
     */
    private ArrayList<String> airportIds;
    private ProgressBar progressBar;


    public ExportNotesActivity() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import_list);

        setupActionBar();

        TextView infoTextView = ButterKnife.findById(this, R.id.import_info_text);
        Button exportButton = ButterKnife.findById(this, R.id.btn_import);
        listView = ButterKnife.findById(this, R.id.import_items_list);
        progressBar = ButterKnife.findById(this, R.id.list_loading_progress);

        exportButton.setOnClickListener(this);

        exportButton.setText(getString(R.string.action_export));
        infoTextView.setText(String.format(getString(R.string.label_select_multiple_export),
                                           getString(R.string.label_select_multiple_notes)));

        airportAdapter = new AirportArrayAdapter(this, R.layout.list_item_import_airport, new ArrayList<Airport>());

        // Fresh containers for this activity instance; each loader result clears the ones it fills
        // before refilling them.
        airports = new ArrayList<>();
        notesByAirportId = new SparseArray<>();
        airportIds = new ArrayList<>();

        //Prepare the notes-loader.  Either re-connect with an existing one or start a new one.
        getSupportLoaderManager().initLoader(LOADER_NOTES, null, this);

    }


    /**
     * Sets up the action bar without a title and with an up navigation button
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }


    /**
     * Creates JSON from checkbox-checked list-items and opens a share chooser to send the data
     */
    private void exportNotes() {

        // Position i of the list is adapter item i; unchecked or absent positions read false, and
        // a null array selects nothing.
        int count = listView.getCount();
        SparseBooleanArray checked = listView.getCheckedItemPositions();

        ArrayList<Airport> items = new ArrayList<>();

        SparseArray<ArrayList<Note>> notesByAirport = new SparseArray<>();

        for (int i = 0; i < count; i++) {

            if (checked != null && checked.get(i)) {

                items.add(airportAdapter.getItem(i));

                // Maps each checked airport to its cached note list; the value is the same list
                // object, not a copy.
                notesByAirport.put(airportAdapter.getItem(i).id, notesByAirportId.get(airportAdapter.getItem(i).id));
            }
        }

        //jump out if no item was selected
        if (notesByAirport.size() == 0) {

            Toast.makeText(this, getString(R.string.alert_no_items_selected), Toast.LENGTH_SHORT).show();

            return;
        }

        JSONObject exportJSON = new JSONObject();

        try {

            JSONObject jsonObj = new JSONObject();

            for (final Airport airport : items) {

                // An airport whose id has no cached notes is skipped and writes no entry.
                ArrayList<Note> airportNotes = notesByAirport.get(airport.id);

                if (airportNotes == null) {
                    continue;
                }

                //reorder content
                final ArrayList<String> noteOrder = AirportsUserSettings.getNotesOrder(this, airport.id);

                // Notes whose id is missing from the saved order get -1 and come first, the others
                // follow that order; Collections.sort is stable, so missing ones keep their cursor
                // order. Example: order [8, 3] and notes 3, 9, 8 give 1, -1, 0 and sort to 9, 8,
                // 3.
                Collections.sort(airportNotes, new Comparator<Note>() {
                    @Override
                    public int compare(Note lhs, Note rhs) {
                        return noteOrder.indexOf(String.valueOf(lhs.id)) - noteOrder.indexOf(String.valueOf(rhs.id));
                    }
                });

                JSONObject notesJSON = new JSONObject();
                // Each airport entry is tagged with "^Class" set to "!Base64" and carries the
                // encoded note list under "Data".
                notesJSON.put("^Class", "!Base64");

                notesJSON.put("Data", Note.toBase64String(airportNotes));

                // Entries are keyed by the airport id prefixed with an underscore, e.g. id 42
                // becomes "_42".
                jsonObj.put("_" + String.valueOf(airport.id), notesJSON);

            }

            // All airport entries sit under "@Data" next to "@FileVersion" set to 1.
            exportJSON.put("@Data", jsonObj);
            exportJSON.put("@FileVersion", 1);

            // A fixed cache path, overwritten by each export.
            File file = new File(getCacheDir(), "notes/notes.anex");

            byte[] compressedBytes = IOUtils.compress(exportJSON.toString());

            FileUtils.createParentDirectories(file);

            // A failed write stops here with an error toast, before any URI or chooser is made.
            if (!FileUtils.writeStringToFile(compressedBytes, file)) {

                Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show();

                return;
            }

            // The authority must match the app's declared FileProvider and the file must lie in a
            // directory it exposes, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, "info.applicate.airportsapp.fileprovider", file);

            //Settings
            String defaultMailRecipients = AirportsUserSettings.getDefaultRecipients(this);

            String[] recipients = null;

            // An empty setting leaves recipients null so no To address is set; otherwise the value
            // is split on comma-space, e.g. "a, b" gives two entries while "a,b" stays one.
            if (defaultMailRecipients.length() > 0) {
                recipients = defaultMailRecipients.split(", ");
            }

            //open a share chooser
            Intent chooserIntent = ShareCompat.IntentBuilder.from(this)
                                                            .setType("application/x-airportsapp-anex")
                                                            .setSubject(getString(R.string.title_mail_export_notes))
                                         	                .setStream(uri) //the exported file
                                         	                .setChooserTitle("Share")
                                                            .setText(buildShareMessage(items))
                                         	                .setEmailTo(recipients)
                                                            .createChooserIntent();
            //open in a new document and grant read access to the attached file
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(chooserIntent);

        } catch (JSONException ex) {

            // JSON errors are only printed; no toast or chooser follows.
            ex.printStackTrace();
        }
    }


    /**
     * Builds the email-share-message
     *
     * @param airports Selected airports
     * @return Message
     */
    private CharSequence buildShareMessage(ArrayList<Airport> airports) {

        // One "- " line per airport using its long identifier string follows this header, then the
        // shared footer.
        String message = "The sender of this message would like to share the following notes with you:\n\n";

        for (Airport airport : airports) {
            message += String.format("- %s\n", airport.getLongIdentifierString());
        }

        message += BackUpUtils.getMailFooter();

        return message;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id) {

            case LOADER_NOTES:

                // Every note, unfiltered and unsorted; grouping by airport happens in
                // onLoadFinished.
                return new CursorLoader(this, NotesDbProvider.CONTENT_URI_ALL, null, null, null, null);

            case LOADER_AIRPORTS:

                // Filters airports by the collected id strings on the "_id" column and sorts by
                // city, so the list follows city order, not note order.
                return Utils.getCursorLoaderSearchByIds(this, AirportDbProvider.CONTENT_URI, airportIds, "_id", "City ASC");

            default:

                // Any other id is left to the base class.
                return super.onCreateLoader(id, args);
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {

            case LOADER_NOTES:

                // Both collections are rebuilt from scratch on each notes result.
                notesByAirportId.clear();
                airportIds.clear();

                // With rows, the airports loader is restarted rather than initialized, so its
                // query is rebuilt from the current airportIds each time; with none, no airports
                // are loaded and the list is shown empty.
                if (cursor.moveToFirst()) {

                    do {

                        // AirportId is read as an int and kept as a string for airportIds, then
                        // parsed back for the SparseArray key.
                        String airportId = String.valueOf(cursor.getInt(cursor.getColumnIndex("AirportId")));

                        // The first note of an airport creates its list; later notes append to the
                        // existing one.
                        if (notesByAirportId.get(Integer.valueOf(airportId)) != null) {

                            ArrayList<Note> notes = notesByAirportId.get(Integer.valueOf(airportId));

                            Note note = new Note(cursor);

                            notes.add(note);
                            notesByAirportId.put(Integer.valueOf(airportId), notes);

                        } else {

                            ArrayList<Note> notes = new ArrayList<>();

                            Note note = new Note(cursor);

                            notes.add(note);
                            notesByAirportId.put(Integer.valueOf(airportId), notes);
                        }

                        // The contains check keeps airportIds free of duplicates, so an airport
                        // with three notes appears once.
                        if (!airportIds.contains(airportId)) {
                            airportIds.add(airportId);
                        }

                    } while (cursor.moveToNext());

                    //notes were found, start airport-loader
                    getSupportLoaderManager().restartLoader(LOADER_AIRPORTS, null, this);

                } else {

                    //abort
                    progressBar.setVisibility(View.GONE);
                    // The list gets the emptied adapter so no earlier airports stay visible.
                    airportAdapter.clear();
                    listView.setAdapter(airportAdapter);
                }
                break;

            case LOADER_AIRPORTS:

                // Airports and adapter are cleared before refilling; an empty result still reaches
                // the adapter and the list below.
                airports.clear();
                airportAdapter.clear();
                progressBar.setVisibility(View.GONE);

                if (cursor.moveToFirst()) {

                    do {

                        airports.add(new Airport(cursor));

                    } while (cursor.moveToNext());

                    airportAdapter.setItems(airports);
                }

                airportAdapter.notifyDataSetChanged();

                listView.setAdapter(airportAdapter);

                // Multiple choice and a full selection are set after the adapter is attached,
                // replacing any previous selection on each airports result.
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                checkAllListItems(true);
                break;

            default:
                // Ids other than the two loaders here go to the base class.
                super.onLoadFinished(loader, cursor);
                break;
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Only the airports loader feeds the adapter; a reset of the notes loader leaves the
        // cached notes and the list as they are.
        if (loader.getId() == LOADER_AIRPORTS) {
            airportAdapter.clear();
        }
    }


    /**
     * Selects or deselects all airports of the list
     *
     * @param select Select or deselect an item
     */
    @Override
    protected void checkAllListItems(boolean select) {

        // Deselecting clears all choices first, then each adapter position is set explicitly, so
        // only rows within the adapter's count are touched.
        super.checkAllListItems(select);

        if (!select) {
            listView.clearChoices();
        }

        for (int i = 0; i < airportAdapter.getCount(); i++) {
            listView.setItemChecked(i, select);
        }
    }


    @Override
    public void onClick(View v) {

        // Only the export button, which keeps the btn_import id, is handled; other clicks are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_import:
                exportNotes();
                break;
        }
    }
}
