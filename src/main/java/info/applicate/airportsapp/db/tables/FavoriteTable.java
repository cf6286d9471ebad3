/*
 * Names and schema of the Favorite table in the user database. onCreate creates it only when it is
 * absent. onUpgrade does nothing, so a version bump leaves an existing table untouched. Schema
 * changes here reach only databases created from scratch.
 */
package info.applicate.airportsapp.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class FavoriteTable {

    public static final String TABLE_PREFIX = "f";
    public static final String TABLE_NAME = "Favorite";
    public static final String TABLE_PREFIXED_NAME = "Favorite " + TABLE_PREFIX;

    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_IDENTIFIER = "Identifier";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_FAVORITES = "Favorites";
    public static final String COLUMN_SORTORDER = "SortOrder";
    public static final String COLUMN_MODIFICATION_DATE = "ModificationDate";
    public static final String COLUMN_COLOR = "Color";

    /**
     * Unqualified names, so the list fits queries on Favorite alone or joins where these names are
     * unambiguous. Color comes back as text, matching its column type.
     */
    public static final String[] PROJECTION_TINY = new String[] {
            COLUMN__ID,
            COLUMN_COLOR,
            COLUMN_NAME
    };

    public static final void onCreate(SQLiteDatabase database) {
        database.execSQL("create table if not exists " + TABLE_NAME + "("
                + COLUMN__ID + " integer primary key autoincrement, "
                + COLUMN_IDENTIFIER + " text, "
                + COLUMN_NAME + " text, "
                + COLUMN_FAVORITES + " text, "
                + COLUMN_SORTORDER + " integer, "
                + COLUMN_MODIFICATION_DATE + " integer, "
                + COLUMN_COLOR + " text "
                + ");");
    }

    public static final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

}
