/*
 * Background worker that loads synced data files from the Dropbox cache folder into content
 * providers and settings. The static starters queue an update or an import, and onHandleIntent
 * handles them one at a time. Each run requests a sync, then routes every top-level file by name
 * to the favorites, alternates, VOLMET or notes importer. Afterwards it deletes notes that lack a
 * file in the folder, reports the refresh finished and starts a document download.
 */
package info.applicate.airportsapp.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.cache.AlternatesCache;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.db.tables.NotesTable;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.dbproviders.DocumentsDbProvider;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.dbproviders.VolmetDbProvider;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.models.helper.AlternateDataModel;
import info.applicate.airportsapp.models.helper.FavoriteGroupDataModel;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.FileUtils;
import info.applicate.airportsapp.utils.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class DownloadDataService extends IntentService {

    private int processedFileCount = 0;

    private int fileCount = 0;

    /**
     * Set from each intent's action before finishSync reads it.
     */
    private boolean isImport;

    private boolean forceDocs = false;

    public DownloadDataService() {
        super("DownloadDataService");
    }

    /**
     * Queues an update run; forceAllDocs travels as an extra and is read only when the action is
     * not the import action.
     */
    public static void startActionUpdate(Context context, boolean forceAllDocs) {
        Intent intent = new Intent(context, DownloadDataService.class);
        intent.setAction("info.applicate.airportsapp.services.action.FAVORITES");
        intent.putExtra("info.applicate.airportsapp.services.extra.EXTRA_FORCE_DOCS", forceAllDocs);
        context.startService(intent);
    }

    /**
     * Queues an import run; it needs no extra because imports always force documents.
     */
    public static void startActionImport(Context context) {
        Intent intent = new Intent(context, DownloadDataService.class);
        intent.setAction("info.applicate.airportsapp.services.action.ALTERNATES");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DataManager.getInstance().syncWithDropbox();

        isImport = "info.applicate.airportsapp.services.action.ALTERNATES".equals(intent.getAction());

        DataManager.getInstance().getDropboxCacheFolder();

        // An import replaces everything: notes, documents, favorites and VOLMET
        // visibility are cleared before the files are read, and all documents are then forced.
        if (isImport) {
            getContentResolver().delete(NotesDbProvider.CONTENT_URI_ALL, null, null);
            getContentResolver().delete(DocumentsDbProvider.CONTENT_URI_ALL, null, null);
            getContentResolver().delete(FavoriteDbProvider.CONTENT_URI_ALL, null, null);

            AirportsUserSettings.setVisibleVOLMETStations(getApplicationContext(), new ArrayList<String>());

            forceDocs = true;
        } else {
            forceDocs = intent.getBooleanExtra("info.applicate.airportsapp.services.extra.EXTRA_FORCE_DOCS", false);
        }

        try {
            List<File> files = new ArrayList<>();

            // listFiles returns null when the folder is missing or unreadable. The resulting
            // exception lands in the outer catch, which skips all imports but not the cleanup
            // below.
            for (File file : new File(DataManager.getInstance().getDropboxCacheFolder()).listFiles()) {
                // Subdirectories are skipped, so only top-level files are imported.
                if (!file.isDirectory()) {
                    files.add(file);
                }
            }

            fileCount = files.size();

            for (File file : files) {
                String fileName = file.getName();
                // The "\A" delimiter makes next() return the whole file in one token; an empty
                // file has no token, reads as empty text and is skipped.
                Scanner sc = new Scanner(file, "UTF-8");
                String text = sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
                sc.close();
                if (text.isEmpty()) {
                    continue;
                }

                try {
                    // Exact names select the three settings files. Any other name containing
                    // "notes" is treated as one airport's notes file.
                    switch (fileName) {
                        case "-Favorites.data":
                            importFavorites(text);
                            break;
                        case "-Alternates.data":
                            importAlternates(text);
                            break;
                        case "-VOLMETStations.data":
                            importVolmetStations(text);
                            break;
                        default:
                            if (fileName.contains("notes")) {
                                importNotes(fileName, text);
                            }
                            break;
                    }
                } catch (Exception ignored) {

                }
            }
        } catch (Exception ex) {
            Utils.log(ex.toString());
            ex.printStackTrace();
        }

        // Runs after the imports, so notes just written from files are checked against the same
        // folder.
        removeOrphanedNotes();

        finishSync(true);
    }

    /**
     * Deletes the notes of each airport that has notes locally but no notes file in the cache
     * folder.
     */
    private void removeOrphanedNotes() {
        File cacheDropboxPath = new File(DataManager.getInstance().getDropboxCacheFolder());

        // The GROUP BY placed in the selection yields one row per AirportId, so each airport is
        // checked once.
        Cursor cursor = getContentResolver().query(NotesDbProvider.CONTENT_URI_ALL, NotesTable.PROJECTION_WITH_ICAO, "_id > 0 GROUP BY AirportId", null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    Cursor airportCursor = getContentResolver().query(Uri.withAppendedPath(AirportDbProvider.CONTENT_URI_ICAO, String.valueOf(cursor.getString(cursor.getColumnIndex("AirportId")))),
                            null,
                            null,
                            null,
                            null);

                    if (airportCursor != null && airportCursor.moveToFirst()) {
                        // The expected file name comes from FileUtils, using the airport's _id and
                        // ICAO identifier, plus ".notes".
                        File notesFile = new File(cacheDropboxPath,
                                FileUtils.getFileIdentifier(airportCursor.getInt(airportCursor.getColumnIndex("_id")),
                                        airportCursor.getString(airportCursor.getColumnIndex("ICAOIdentifier")))
                                        + ".notes");

                        // An airport that cannot be found keeps its notes; only a found airport
                        // with no file loses them.
                        if (!notesFile.exists()) {
                            getContentResolver().delete(Uri.withAppendedPath(NotesDbProvider.CONTENT_URI_ONE_BY_AIRPORT, String.valueOf(airportCursor.getInt(airportCursor.getColumnIndex("_id")))), null, null);
                            getContentResolver().notifyChange(NotesDbProvider.CONTENT_URI_ALL, null);
                        }
                    }

                    if (airportCursor != null && !airportCursor.isClosed()) {
                        airportCursor.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * The only caller passes true, so DocumentService is started after every run.
     */
    private void finishSync(boolean downloadDocuments) {
        // Passes false only for imports. onDestroy later calls this again with true.
        DataManager.getInstance().finishedRefreshing(!isImport);

        if (downloadDocuments) {
            DocumentService.startActionDownload(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DataManager.getInstance().finishedRefreshing(true);
    }

    private void importFavorites(String text) {
        Type collectionType = new TypeToken<Collection<FavoriteGroupDataModel>>() {
        }.getType();

        Collection<FavoriteGroupDataModel> favoriteGroups = new Gson().fromJson(text, collectionType);

        // One ContentValues is built per group before anything is cleared, so a parse or
        // conversion error leaves the current favorite groups untouched.
        ContentValues[] cv = new ContentValues[favoriteGroups.size()];

        int i = 0;

        for (FavoriteGroupDataModel group : favoriteGroups) {
            cv[i] = FavoriteGroup.getContentValuesFromDataModel(group);
            ++i;
        }

        AirportsUserSettings.clearFavoriteGroups(this);

        getContentResolver().bulkInsert(FavoriteDbProvider.CONTENT_URI_ALL, cv);
        getContentResolver().notifyChange(FavoriteDbProvider.CONTENT_URI_ALL, null);
    }

    /**
     * Rebuilds the whole alternates cache from a JSON object that maps an airport key to its
     * alternate list.
     */
    private void importAlternates(String text) {
        Type mapType = new TypeToken<HashMap<String, AlternateDataModel>>() {
        }.getType();

        HashMap<String, AlternateDataModel> map = new Gson().fromJson(text, mapType);

        // The cache is cleared only after parsing succeeds, so a malformed file leaves the old
        // cache in place. Any airport absent from the file loses its alternates.
        AlternatesCache.removeAll(this);

        Iterator<Map.Entry<String, AlternateDataModel>> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, AlternateDataModel> entry = iterator.next();
            // Underscores are stripped from the key, so "_42" becomes "42". AirportUtilities turns
            // the airports array into the cached string.
            AlternatesCache.setCachedAlternates(this, entry.getKey().replace("_", ""), AirportUtilities.stringListAlternatesToString(entry.getKey().replace("_", ""), entry.getValue().airports));
            iterator.remove();
        }
    }

    /**
     * Makes the keys of a JSON object of station flags the new visible VOLMET list, replacing the
     * old one.
     */
    private void importVolmetStations(String text) {
        Type mapType = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();

        HashMap<String, Boolean> map = new Gson().fromJson(text, mapType);
        ArrayList<String> metarIds = new ArrayList<>();

        Iterator<Map.Entry<String, Boolean>> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            // Only keys are used, so a station mapped to false is still made visible. Any "@" is
            // removed, so "@ABCD" becomes "ABCD".
            Map.Entry<String, Boolean> entry = iterator.next();
            metarIds.add(entry.getKey().replace("@", ""));
            iterator.remove();
        }

        AirportsUserSettings.setVisibleVOLMETStations(this, metarIds);
        getContentResolver().notifyChange(VolmetDbProvider.CONTENT_URI_ALL, null);
    }

    private void importNotes(String fileName, String text) {
        // The second dot-separated part of the name is the airport id; for example, "X.42.notes"
        // gives 42.
        String[] identifier = fileName.split("\\.");

        try {
            // A name with no second part, or a non-numeric one, throws here before anything is
            // deleted, and the catch leaves that airport unchanged.
            int airportId = Integer.valueOf(identifier[1]);

            // The saved notes order is reset and the existing notes are removed, so the file fully
            // replaces them. If parsing then fails, the airport is left with no notes.
            AirportsUserSettings.setNotesOrder(this, new ArrayList<String>(), String.valueOf(airportId));

            Uri deleteUri = Uri.withAppendedPath(NotesDbProvider.CONTENT_URI_ONE_BY_AIRPORT, String.valueOf(airportId));

            getContentResolver().delete(deleteUri, null, null);

            ArrayList<Note> notes = Note.instantiateFromText(text, airportId);
            ContentValues[] cv = new ContentValues[notes.size()];

            for (int j = 0; j < notes.size(); ++j) {
                cv[j] = notes.get(j).getContentValues();
            }

            getContentResolver().bulkInsert(NotesDbProvider.CONTENT_URI_ALL, cv);
        } catch (Exception e) {

        }
    }
}
