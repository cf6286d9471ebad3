/*
 * Names and schema of the NotamCache table. Its AirportId is text, unlike the int AirportId of
 * Notes and Documents. onUpgrade drops and recreates the table, so every cached row is lost.
 * DatabaseUserHelper's upgrade calls onCreate instead, which keeps existing rows.
 */
package info.applicate.airportsapp.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class NOTAMCacheTable {

    public static final String TABLE_PREFIX = "nc";
    public static final String TABLE_NAME = "NotamCache";
    public static final String TABLE_PREFIXED_NAME = "NotamCache " + TABLE_PREFIX;

    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_AIRPORT_ID = "AirportId";
    public static final String COLUMN_DOWNLOAD_DATE = "DownloadDate";
    public static final String COLUMN_DATA_SOURCE = "DataSource";
    public static final String COLUMN_REPORTS = "Reports";

    /**
     * Only the key and airport columns, enough to count or find the cached airports without
     * loading the report text.
     */
    public static final String[] PROJECTION_FOR_COUNT = new String[] {
            COLUMN__ID, COLUMN_AIRPORT_ID
    };

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table if not exists " + TABLE_NAME + "("
                + COLUMN__ID + " integer primary key autoincrement, "
                + COLUMN_AIRPORT_ID + " text, "
                + COLUMN_DOWNLOAD_DATE + " integer, "
                + COLUMN_DATA_SOURCE + " text, "
                + COLUMN_REPORTS + " text "
                + ");");
    }

    public static final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

}
