/*
 * Opens the bundled SQLite asset database through SQLiteAssetHelper at version dbVersion, with a
 * forced upgrade at that version. An installed copy with a lower version is therefore replaced by
 * the packaged file rather than migrated. forceDatabaseReload uses this to rebuild the copy on
 * demand.
 */
package info.applicate.airportsapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import info.applicate.airportsapp.application.AirportsUserSettings;

public class DatabaseHelper extends SQLiteAssetHelper {

    /**
     * Read by the constructor, by the forced-upgrade call and by the settings write, so one change
     * here moves all three.
     */
    public static int dbVersion = 21;
    public static String dbName = "AirportDatabase";

    public DatabaseHelper(Context context) {
        super(context, dbName, null, dbVersion);
        setForcedUpgrade(dbVersion);
    }

    public static void forceDatabaseReload(Context context) {
        DatabaseHelper dh = new DatabaseHelper(context);
        dh.setForcedUpgrade(dbVersion);
        SQLiteDatabase db = dh.getWritableDatabase();
        // With -1 stored, the next open sees a version below dbVersion and takes the forced-copy
        // path, even when the file was already current.
        db.setVersion(-1);
        db.close();
        // Reopening performs the replacement; then the helper and its handle are closed.
        dh.getWritableDatabase();
        dh.close();
        // Records in the user settings the database version that is now installed.
        AirportsUserSettings.setDatabaseNumber(context, DatabaseHelper.dbVersion);
    }

}
