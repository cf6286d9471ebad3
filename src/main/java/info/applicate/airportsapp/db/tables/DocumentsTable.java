/*
 * Defines the Documents table of the user database. onCreate and onUpgrade run the same
 * create-if-not-exists statement, so an upgrade adds the table when it is missing and leaves an
 * existing one, with its rows and columns, as it is.
 */
package info.applicate.airportsapp.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class DocumentsTable {

    public static final String TABLE_PREFIX = "d";
    public static final String TABLE_NAME = "Documents";
    public static final String TABLE_PREFIXED_NAME = "Documents " + TABLE_PREFIX;

    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_AIRPORT_ID = "AirportId";
    public static final String COLUMN_DOC_TYPE = "docType";
    public static final String COLUMN_FILE_PATH = "filePath";
    public static final String COLUMN_FILE_NAME = "fileName";

    /**
     * Qualified with "d.", so the query must name the table as TABLE_PREFIXED_NAME ("Documents
     * d"). The aliases keep bare column names in the cursor, at the listed positions.
     */
    public static final String[] PROJECTION_WITH_ICAO = new String[] {
            TABLE_PREFIX + "." + COLUMN__ID + " AS " + COLUMN__ID, // 0
            TABLE_PREFIX + "." + COLUMN_AIRPORT_ID + " AS " + COLUMN_AIRPORT_ID, // 1
            TABLE_PREFIX + "." + COLUMN_FILE_NAME + " AS " + COLUMN_FILE_NAME // 2
    };

    public static final void onCreate(SQLiteDatabase database) {
        database.execSQL("create table if not exists " + TABLE_NAME + "("
                + COLUMN__ID + " integer primary key autoincrement, "
                + COLUMN_AIRPORT_ID + " int, "
                + COLUMN_DOC_TYPE + " int, "
                + COLUMN_FILE_PATH + " text, "
                + COLUMN_FILE_NAME + " text "
                + ");");
    }

    /**
     * Because the statement is create-if-not-exists, editing the column list here does not alter a
     * table that already exists, which keeps its old columns.
     */
    public static final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("create table if not exists " + TABLE_NAME + "("
                + COLUMN__ID + " integer primary key autoincrement, "
                + COLUMN_AIRPORT_ID + " int, "
                + COLUMN_DOC_TYPE + " int, "
                + COLUMN_FILE_PATH + " text, "
                + COLUMN_FILE_NAME + " text "
                + ");");
    }

}
