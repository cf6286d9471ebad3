package info.applicate.airportsapp.activities.importexport;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;


import info.applicate.airportsapp.R;
import info.applicate.airportsapp.adapters.FavoriteGroupArrayAdapter;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.interfaces.BackUpListener;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.tasks.importfile.ImportFavoritesTask;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lists the favourite groups of a received ".afex" file and adds the ticked ones to the stored groups.
 */
public class ImportFavoritesActivity extends ExportBaseActivity implements View.OnClickListener, BackUpListener {

    private FavoriteGroupArrayAdapter favoritesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpImportList(R.string.label_select_multiple_groups, this);

        ArrayList<FavoriteGroup> groups = new ArrayList<>();
        try {
            JSONArray data = readImportFile().getJSONArray("@Data");
            for (int i = 0; i < data.length(); i++) {
                groups.add(FavoriteGroup.instantiateFromJSON(data.getJSONObject(i)));
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.alert_import_error_reading_file), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        favoritesAdapter = new FavoriteGroupArrayAdapter(this, R.layout.list_item_import_favorite_group, groups);
        showImportItems(favoritesAdapter);
    }

    @Override
    public void onClick(View v) {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        ArrayList<FavoriteGroup> items = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            if (checked.get(i)) {
                items.add(favoritesAdapter.getItem(i));
            }
        }
        if (items.isEmpty()) {
            Toast.makeText(this, getString(R.string.alert_no_items_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        // The task replaces the stored rows with both lists, so the stored groups go along.
        ArrayList<FavoriteGroup> existing = new ArrayList<>();
        Cursor cursor = getContentResolver().query(FavoriteDbProvider.CONTENT_URI_ALL, null, null, null, null);
        while (cursor.moveToNext()) {
            existing.add(new FavoriteGroup(cursor));
        }
        cursor.close();

        v.setEnabled(false);
        new ImportFavoritesTask(this, false, this).execute(items, existing);
        AirportsUserSettings.clearFavoriteGroups(this);
    }

    @Override
    public void onFavoritesBackUpFinished() {
        Toast.makeText(this, getString(R.string.alert_import_succes), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onNotesBackUpFinished() {
    }

    @Override
    public void onVOLMETBackUpFinished() {
    }

    @Override
    public void onAlternatesBackUpFinished() {
    }
}
