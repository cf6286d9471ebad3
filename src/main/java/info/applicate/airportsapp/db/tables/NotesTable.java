/*
 * Names and schema of the Notes table in the user database. onCreate and onUpgrade both run the
 * same create-if-not-exists statement, so an upgrade only adds a missing table and never changes
 * an existing one or its notes.
 */
package info.applicate.airportsapp.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class NotesTable {

    public static final String TABLE_PREFIX = "n";
    public static final String TABLE_NAME = "Notes";
    public static final String TABLE_PREFIXED_NAME = "Notes " + TABLE_PREFIX;

    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_AIRPORT_ID = "AirportId";
    public static final String COLUMN_TITLE = "Title";
    public static final String COLUMN_TEXT = "Text";
    public static final String COLUMN_MODIFICATION_DATE = "ModificationDate";

    /**
     * Despite its name, the list holds only the unqualified row key and AirportId, an int column,
     * so no table alias is needed.
     */
    public static final String[] PROJECTION_WITH_ICAO = new String[] {
            COLUMN__ID,
            COLUMN_AIRPORT_ID
    };

    public static final void onCreate(SQLiteDatabase database) {
        database.execSQL("create table if not exists " + TABLE_NAME + "("
                + COLUMN__ID + " integer primary key autoincrement, "
                + COLUMN_AIRPORT_ID + " int, "
                + COLUMN_TITLE + " text, "
                + COLUMN_TEXT + " text, "
                + COLUMN_MODIFICATION_DATE + " integer "
                + ");");
    }

    /**
     * Editing the columns here has no effect on an existing Notes table, because the statement is
     * skipped whenever the table exists.
     */
    public static final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("create table if not exists " + TABLE_NAME + "("
                + COLUMN__ID + " integer primary key autoincrement, "
                + COLUMN_AIRPORT_ID + " int, "
                + COLUMN_TITLE + " text, "
                + COLUMN_TEXT + " text, "
                + COLUMN_MODIFICATION_DATE + " integer "
                + ");");
    }

}
