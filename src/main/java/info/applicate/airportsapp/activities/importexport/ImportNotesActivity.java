package info.applicate.airportsapp.activities.importexport;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;


import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.AirportArrayAdapter;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.interfaces.BackUpListener;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.tasks.importfile.ImportNotesTask;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Lists the airports of a received ".anex" file and adds the notes of the ticked ones.
 */
public class ImportNotesActivity extends ExportBaseActivity implements View.OnClickListener, BackUpListener {

    private AirportArrayAdapter airportAdapter;
    private SparseArray<ArrayList<Note>> notesByAirportId = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpImportList(R.string.label_select_multiple_notes, this);

        ArrayList<String> airportIds = new ArrayList<>();
        try {
            JSONObject data = readImportFile().getJSONObject("@Data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ArrayList<Note> notes = Note.instantiateFromBase64Text(data.getJSONObject(key).getString("Data"), key);
                notesByAirportId.put(Integer.valueOf(key.replace("_", "")), notes);
                airportIds.add(key.replace("_", ""));
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.alert_import_error_reading_file), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ArrayList<Airport> airports = new ArrayList<>();
        Cursor cursor = Utils.getCursorLoaderSearchByIds(this, AirportDbProvider.CONTENT_URI, airportIds, "_id", "City ASC").loadInBackground();
        while (cursor.moveToNext()) {
            airports.add(new Airport(cursor));
        }
        cursor.close();

        airportAdapter = new AirportArrayAdapter(this, R.layout.list_item_import_airport, airports);
        showImportItems(airportAdapter);
    }

    @Override
    public void onClick(View v) {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        ArrayList<Note> notes = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            if (checked.get(i)) {
                notes.addAll(notesByAirportId.get(airportAdapter.getItem(i).id));
            }
        }
        if (notes.isEmpty()) {
            Toast.makeText(this, getString(R.string.alert_no_items_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        v.setEnabled(false);
        new ImportNotesTask(this, false, this).execute(notes);
    }

    @Override
    public void onNotesBackUpFinished() {
        Toast.makeText(this, getString(R.string.alert_import_succes), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFavoritesBackUpFinished() {
    }

    @Override
    public void onVOLMETBackUpFinished() {
    }

    @Override
    public void onAlternatesBackUpFinished() {
    }
}
