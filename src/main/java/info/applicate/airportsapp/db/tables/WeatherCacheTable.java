/*
 * Names and schema of the WeatherCache table, which holds METAR and TAF text per airport with a
 * download time and source. DatabaseUserHelper calls this onUpgrade, so every version bump of the
 * user database empties the weather cache.
 */
package info.applicate.airportsapp.db.tables;

import android.database.sqlite.SQLiteDatabase;

public class WeatherCacheTable {

    public static final String TABLE_PREFIX = "wc";
    public static final String TABLE_NAME = "WeatherCache";
    public static final String TABLE_PREFIXED_NAME = "WeatherCache " + TABLE_PREFIX;

    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_AIRPORT_ID = "AirportId";
    public static final String COLUMN_DOWNLOAD_DATE = "DownloadDate";
    public static final String COLUMN_DATA_SOURCE = "DataSource";
    public static final String COLUMN_METAR = "METAR";
    public static final String COLUMN_TAF = "TAF";

    public static final String[] PROJECTION_FOR_COUNT = new String[] {
            COLUMN__ID, COLUMN_AIRPORT_ID
    };

    /**
     * AirportId is text here, and the column order puts METAR and TAF before DownloadDate. Code
     * reading this table by position must follow that order.
     */
    public static final void onCreate(SQLiteDatabase database) {
        database.execSQL("create table if not exists " + TABLE_NAME + "("
                + COLUMN__ID + " integer primary key autoincrement, "
                + COLUMN_AIRPORT_ID + " text , "
                + COLUMN_METAR + " text, "
                + COLUMN_TAF + " text, "
                + COLUMN_DOWNLOAD_DATE + " integer, "
                + COLUMN_DATA_SOURCE + " text "
                + ");");
    }

    /**
     * Drop then recreate. The drop must come first, or create-if-not-exists would keep the old
     * table and its rows.
     */
    public static final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

}
