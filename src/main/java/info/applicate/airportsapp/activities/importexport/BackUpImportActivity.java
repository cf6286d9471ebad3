/*
 * Restores a gzip-compressed JSON backup into the app in two phases. First, LoadFileTask reads the
 * file named by the launching intent on a background thread. It parses up to four sections from
 * the backup's "@Data" object into the activity's fields and sets a flag in sectionFlags for each
 * section it read. On success, the matching checkboxes appear ticked next to the import button.
 * Tapping the button narrows the flags to the ticked boxes and starts a chain: importSection runs
 * the first flagged section, and each BackUpListener callback resumes the scan past it until none
 * remain, when the app returns to LaunchActivity.
 */
package info.applicate.airportsapp.activities.importexport;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.BaseActivity;
import info.applicate.airportsapp.activities.LaunchActivity;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.interfaces.BackUpListener;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.models.helper.AlternateDataModel;
import info.applicate.airportsapp.tasks.importfile.ImportAlternatesTask;
import info.applicate.airportsapp.tasks.importfile.ImportFavoritesTask;
import info.applicate.airportsapp.tasks.importfile.ImportNotesTask;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.BackUpUtils;
import info.applicate.airportsapp.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackUpImportActivity extends BaseActivity implements View.OnClickListener, BackUpListener {

    @InjectView(R.id.btn_backup) Button mBtnImportAll;
    @Optional @InjectView(R.id.label_import_all) TextView mTextViewLabel;

    @InjectView(R.id.checkbox_import_notes) CheckBox mCheckBoxNotes;
    @InjectView(R.id.checkbox_import_alternates) CheckBox mCheckBoxAlternates;
    @InjectView(R.id.checkbox_import_favorites) CheckBox mCheckBoxFavorites;
    @InjectView(R.id.checkbox_import_volmet) CheckBox mCheckBoxVolmet;
    
    /**
     * LoadFileTask writes these parsed section payloads in the background, and importSection hands
     * them to the import steps. Each stays null when its key is absent from the backup.
     */
    private ArrayList<Note> notes;
    private ArrayList<FavoriteGroup> favoriteGroups;
    private ArrayList<String> volmetStations;
    private SparseArray<String> alternateStrings;
    /**
     * The loader sets a flag true for each section it read to the end, and startImport then ANDs
     * the flags with the checkboxes. startImport and importSection look entries up using the loop
     * counter as the key, from 0 up to the array's size.
     */
    private SparseBooleanArray sectionFlags;
    /**
     * selectedCount is the number of sections to import, and doneCount is the 1-based number of
     * the section now running, shown as "doneCount of selectedCount". With three sections the
     * label reads "1 of 3", then "2 of 3" after the first callback.
     */
    private int selectedCount;
    private int doneCount = 1;

    private LoadFileTask loadTask;

    private boolean importStarted = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(getRequestedOrientation());

        setContentView(R.layout.activity_import_all);

        setupActionBar();

        ButterKnife.inject(this);
        mBtnImportAll.setOnClickListener(this);
        // The button stays hidden until LoadFileTask has parsed the file, so an import cannot
        // start on data that was never loaded.
        mBtnImportAll.setVisibility(View.GONE);

        // Every section starts unflagged, and only the loader turns a flag on.
        sectionFlags = new SparseBooleanArray(4);
        sectionFlags.put(BackUpUtils.INT_KEY_FAVORITES, false);
        sectionFlags.put(BackUpUtils.INT_KEY_NOTES, false);
        sectionFlags.put(BackUpUtils.INT_KEY_ALTERNATES, false);
        sectionFlags.put(BackUpUtils.INT_KEY_VOLMET, false);

        // Without a data URI nothing is loaded, and the import button stays hidden.
        if (getIntent().getData() != null) {
            // The encoded path is tried first as a local file; LoadFileTask falls back to the
            // content resolver on the same URI.
            String path = getIntent().getData().getEncodedPath();
            loadTask = new LoadFileTask(this);
            loadTask.execute(path);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a load that is still running when the screen is closed; a pause lets it finish.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_btn_close);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backup:
                startImport();
                break;
        }
    }

    /**
     * Each completion callback counts the finished section and resumes the scan at the next index.
     * Sections therefore import one after another, never in parallel.
     */
    @Override
    public void onFavoritesBackUpFinished() {
        doneCount++;
        importSection(1);
    }

    @Override
    public void onNotesBackUpFinished() {
        doneCount++;
        importSection(2);
    }

    @Override
    public void onAlternatesBackUpFinished() {
        doneCount++;
        importSection(3);
    }

    @Override
    public void onVOLMETBackUpFinished() {
        doneCount++;
        importSection(4);
    }

    /**
     * Guarded so a second tap cannot start the chain twice. Only parsed sections whose checkbox is
     * ticked are counted and imported.
     */
    private void startImport() {
        if (importStarted) {
            return;
        }
        importStarted = true;

        // ANDing keeps a section off when the file lacked it, whatever its hidden checkbox holds.
        // For example, a file with notes and VOLMET where VOLMET is unticked leaves one flag set
        // and selectedCount at 1.
        sectionFlags.put(BackUpUtils.INT_KEY_FAVORITES, sectionFlags.get(BackUpUtils.INT_KEY_FAVORITES) && mCheckBoxFavorites.isChecked());
        sectionFlags.put(BackUpUtils.INT_KEY_NOTES, sectionFlags.get(BackUpUtils.INT_KEY_NOTES) && mCheckBoxNotes.isChecked());
        sectionFlags.put(BackUpUtils.INT_KEY_ALTERNATES, sectionFlags.get(BackUpUtils.INT_KEY_ALTERNATES) && mCheckBoxAlternates.isChecked());
        sectionFlags.put(BackUpUtils.INT_KEY_VOLMET, sectionFlags.get(BackUpUtils.INT_KEY_VOLMET) && mCheckBoxVolmet.isChecked());
        selectedCount = 0;
        for (int i = 0; i < sectionFlags.size(); i++) {
            if (sectionFlags.get(i)) {
                selectedCount++;
            }
        }

        // Hiding the checkboxes fixes the selection while the chain runs; the flags are not read
        // from them again.
        mCheckBoxNotes.setVisibility(View.GONE);
        mCheckBoxAlternates.setVisibility(View.GONE);
        mCheckBoxVolmet.setVisibility(View.GONE);
        mCheckBoxFavorites.setVisibility(View.GONE);

        // If nothing ends up flagged, importSection(0) finds no section and goes straight to
        // LaunchActivity.
        importSection(0);
    }

    /**
     * Scans the flags from the given index for the first set one. If none is set, the import is
     * over, so it opens LaunchActivity and closes this screen.
     */
    private void importSection(int section) {
        boolean execute = false;
        int index = section;
        for (; index < sectionFlags.size(); index++) {
            if (sectionFlags.get(index)) {
                execute = true;
                break;
            }
        }
        if (!execute) {
            startActivity(new Intent(this, LaunchActivity.class));
            finish();
            return;
        }

        mTextViewLabel.setText(String.format("%d of %d", doneCount, selectedCount));

        switch (index) {
            case BackUpUtils.INT_KEY_FAVORITES:
                // The task is only queued here, so the stored favorite groups are cleared on the
                // UI thread right after queuing, not after the task finishes.
                new ImportFavoritesTask(this, false, this).execute(new ArrayList(), favoriteGroups);
                AirportsUserSettings.clearFavoriteGroups(this);
                break;
            case BackUpUtils.INT_KEY_NOTES:
                new ImportNotesTask(this, true, this).execute(notes);
                break;
            case BackUpUtils.INT_KEY_ALTERNATES:
                new ImportAlternatesTask(this, this).execute(alternateStrings);
                break;
            case BackUpUtils.INT_KEY_VOLMET:
                // VOLMET is stored synchronously, so its callback is called directly here. That
                // callback scans from index 4 and ends the chain when no later flag is set.
                AirportsUserSettings.setVisibleVOLMETStations(this, volmetStations);
                DataManager.getInstance().saveVOLMET();
                onVOLMETBackUpFinished();
                break;
        }
    }

    /**
     * Reads and parses the backup off the UI thread. As an inner class it writes the activity's
     * section fields and flags directly, and onPostExecute shows the results on the UI thread.
     */
    public class LoadFileTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Held weakly and used only for the toast shown when the path is null.
         */
        protected final WeakReference<Context> contextRef;

        public LoadFileTask(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String path = strings[0];
            File file = new File(path);
            if (path == null) {
                Toast.makeText(contextRef.get(), getString(R.string.alert_import_error_reading_file), Toast.LENGTH_LONG).show();
                finish();
            }
            InputStream fis = null;
            GZIPInputStream gzipStream = null;
            try {
                // An existing file path is read directly. Otherwise the intent's URI is opened
                // through the content resolver, which covers URIs whose path is not a file on
                // disk.
                if (file.exists()) {
                    fis = new FileInputStream(path);
                } else {
                    fis = getContentResolver().openInputStream(getIntent().getData());
                }
                // The backup must be gzip-compressed. A stream in any other format raises an
                // IOException here and leads to the reading-error toast.
                gzipStream = new GZIPInputStream(fis);

                BufferedReader reader = new BufferedReader(new InputStreamReader(gzipStream));
                StringBuilder out = new StringBuilder();
                String line;
                // Lines are joined without separators, which the JSON parser does not need between
                // tokens.
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                }
                String dataString = out.toString();
                reader.close();

                JSONObject highObj = new JSONObject(dataString);
                // All sections sit under "@Data", keyed "_1" to "_4". A missing "@Data" throws
                // JSONException and fails the whole load.
                JSONObject dataObject = highObj.getJSONObject("@Data");
                if (dataObject.has("_1")) {
                    // Sections 1 to 3 each have their own catch, so a malformed section leaves
                    // only its own flag false while the others still load. The flag is set last,
                    // after every entry has parsed.
                    try {
                        favoriteGroups = new ArrayList<FavoriteGroup>();
                        JSONArray favsArray = dataObject.getJSONArray("_1");
                        for (int index = 0; index < favsArray.length(); index++) {
                            JSONObject favoriteGroupObject = favsArray.getJSONObject(index);
                            FavoriteGroup favoriteGroup = FavoriteGroup.instantiateFromJSON(favoriteGroupObject);
                            favoriteGroups.add(favoriteGroup);
                        }
                        sectionFlags.put(BackUpUtils.INT_KEY_FAVORITES, true);
                    } catch (Exception e) {
                        // Section is skipped if it can't be read
                    }
                }
                if (dataObject.has("_2")) {
                    try {
                        notes = new ArrayList<Note>();
                        JSONObject notesObject = dataObject.getJSONObject("_2");
                        Iterator<String> iterator = notesObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // Only object values are read. Each value's "Data" string is passed
                            // with its key to Note.instantiateFromBase64Text, and the notes it
                            // returns are appended.
                            if (notesObject.get(key) instanceof JSONObject) {
                                notes.addAll(Note.instantiateFromBase64Text(((JSONObject) notesObject.get(key)).getString("Data"), key));
                            }
                        }
                        sectionFlags.put(BackUpUtils.INT_KEY_NOTES, true);
                    } catch (Exception e) {
                        // Section is skipped if it can't be read
                    }
                }
                if (dataObject.has("_3")) {
                    alternateStrings = new SparseArray<String>();
                    try {
                        // Gson maps this section to keys such as "_42" with AlternateDataModel
                        // values. Stripping the underscore gives airport id 42, which keys the
                        // string built from that airport's alternates.
                        Type type = new TypeToken<HashMap<String, AlternateDataModel>>() {}.getType();
                        Gson gson = new Gson();
                        String alternateContainerStr = dataObject.getJSONObject("_3").toString();
                        HashMap<String, AlternateDataModel> alternateMap = gson.fromJson(alternateContainerStr, type);
                        Iterator<Map.Entry<String, AlternateDataModel>> iterator = alternateMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, AlternateDataModel> pairs = iterator.next();
                            System.out.println(pairs.getKey() + " = " + pairs.getValue());
                            int airportId = Integer.valueOf(pairs.getKey().replace("_", ""));
                            String pairString = AirportUtilities.stringListAlternatesToString(pairs.getKey().replace("_", ""), pairs.getValue().airports);
                            alternateStrings.put(airportId, pairString);
                            iterator.remove();
                        }
                        sectionFlags.put(BackUpUtils.INT_KEY_ALTERNATES, true);
                    } catch (Exception e) {
                        // Section is skipped if it can't be read
                    }
                }
                // This section has no catch of its own, so a JSONException here jumps to the outer
                // handler and the whole load reports failure.
                if (dataObject.has("_4")) {
                    volmetStations = new ArrayList<String>();
                    JSONObject stationsObject = dataObject.getJSONObject("_4");
                    Iterator<String> iterator = stationsObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Station names are the object's keys with every "@" removed, so "@ABCD"
                        // becomes "ABCD"; the values are ignored.
                        volmetStations.add(key.replace("@", ""));
                    }
                    sectionFlags.put(BackUpUtils.INT_KEY_VOLMET, true);
                }

                // Returns true once the file was fully parsed, even when no section was readable;
                // tapping the button then goes straight to LaunchActivity. The handlers below post
                // a toast to the UI thread and fall through to false.
                return true;
            } catch (FileNotFoundException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BackUpImportActivity.this, getString(R.string.alert_import_error_download_first), Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
                Utils.log(e.toString());
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BackUpImportActivity.this, getString(R.string.alert_import_error_reading_file), Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
                Utils.log(e.toString());
            } catch (JSONException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BackUpImportActivity.this, getString(R.string.alert_import_error_reading_file), Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
                Utils.log(e.toString());
            } finally {
                // Both streams are closed on every path, each in its own try, so a failing close
                // does not skip the other.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (gzipStream != null) {
                    try {
                        gzipStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the button appears, along with one pre-ticked checkbox for each section
            // that was read.
            if (result && !isCancelled()) {
                mBtnImportAll.setVisibility(View.VISIBLE);

                if (sectionFlags.get(BackUpUtils.INT_KEY_FAVORITES)) {
                    mCheckBoxFavorites.setChecked(true);
                    mCheckBoxFavorites.setVisibility(View.VISIBLE);
                }
                if (sectionFlags.get(BackUpUtils.INT_KEY_VOLMET)) {
                    mCheckBoxVolmet.setChecked(true);
                    mCheckBoxVolmet.setVisibility(View.VISIBLE);
                }
                if (sectionFlags.get(BackUpUtils.INT_KEY_ALTERNATES)) {
                    mCheckBoxAlternates.setChecked(true);
                    mCheckBoxAlternates.setVisibility(View.VISIBLE);
                }
                if (sectionFlags.get(BackUpUtils.INT_KEY_NOTES)) {
                    mCheckBoxNotes.setChecked(true);
                    mCheckBoxNotes.setVisibility(View.VISIBLE);
                }
            } else {
                // Any failure closes the screen, after the error toast posted from the background.
                onBackPressed();
            }
        }
    }
}
