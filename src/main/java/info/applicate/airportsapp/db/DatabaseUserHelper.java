/*
 * Manages a separate writable database, AirportCustomDatabase at schema version 15, for user data
 * and caches. SQLiteOpenHelper calls onCreate when the file does not exist and onUpgrade when the
 * stored version is lower. Both methods hand each table its own create or upgrade step.
 */
package info.applicate.airportsapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.applicate.airportsapp.db.tables.DocumentsTable;
import info.applicate.airportsapp.db.tables.FavoriteTable;
import info.applicate.airportsapp.db.tables.NOTAMCacheTable;
import info.applicate.airportsapp.db.tables.NotesTable;
import info.applicate.airportsapp.db.tables.WeatherCacheTable;

public class DatabaseUserHelper extends SQLiteOpenHelper {

    public DatabaseUserHelper(Context context) {
        super(context, "AirportCustomDatabase", null, 15);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FavoriteTable.onCreate(db);
        NotesTable.onCreate(db);
        DocumentsTable.onCreate(db);
        WeatherCacheTable.onCreate(db);
        NOTAMCacheTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FavoriteTable.onUpgrade(db, oldVersion, newVersion);
        NotesTable.onUpgrade(db, oldVersion, newVersion);
        DocumentsTable.onUpgrade(db, oldVersion, newVersion);
        WeatherCacheTable.onUpgrade(db, oldVersion, newVersion);
        // On upgrade, the NOTAM cache only gets its create-if-not-exists statement, so an existing
        // table keeps its rows. The weather cache above is dropped and rebuilt.
        NOTAMCacheTable.onCreate(db);
    }
}
