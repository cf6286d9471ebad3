/*
 * Holds the names of the Airport table and the column lists (projections) that queries on it
 * select. The lists range from bare identifier lookups to search suggestions and a detail list
 * joined with runways. No SQL is run here. Every "a." or "r." prefix only works when the query
 * aliases the tables with TABLE_PREFIXED_NAME of this class and of RunwayTable.
 */
package info.applicate.airportsapp.db.tables;

import android.app.SearchManager;

public class AirportTable {

    /**
     * Alias used in the qualified projections. TABLE_PREFIXED_NAME yields "Airport a" for FROM
     * clauses, so both must stay in step.
     */
    public static final String TABLE_PREFIX = "a";
    public static final String TABLE_NAME = "Airport";
    public static final String TABLE_PREFIXED_NAME = "Airport " + TABLE_PREFIX;
    /**
     * Android cursor adapters look up a column named "_id", which is why the projections keep it
     * under that name.
     */
    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_ICAO = "ICAOIdentifier";
    public static final String COLUMN_LOCAL = "LocalIdentifier";
    public static final String COLUMN_IATA = "IATAIdentifier";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_ELEVATION = "Elevation";
    public static final String COLUMN_LATITUDE = "Latitude";
    public static final String COLUMN_LONGITUDE = "Longitude";
    public static final String COLUMN_CITY = "City";
    public static final String COLUMN_COUNTRY = "Country";
    public static final String COLUMN_ATIS = "ATIS";
    public static final String COLUMN_ATISPHONE = "ATISPhoneNumber";
    public static final String COLUMN_VARIATION = "Variation";
    public static final String COLUMN_TIMEZONE = "TimeZone";

    /**
     * Identifier-only lookup: row key plus the ICAO, IATA and local codes.
     */
    public static final String[] SIMPLE_QUERY = new String[] {
            COLUMN__ID,
            COLUMN_ICAO,
            COLUMN_IATA,
            COLUMN_LOCAL
    };

    /**
     * Same as SIMPLE_QUERY plus position and city, for lookups that need coordinates.
     */
    public static final String[] SIMPLE_QUERY_GEO = new String[] {
            COLUMN__ID,
            COLUMN_ICAO,
            COLUMN_IATA,
            COLUMN_LOCAL,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE,
            COLUMN_CITY
    };

    /**
     * Columns for listing airports by name and place.
     */
    public static final String[] SIMPLE_NAME_QUERY = new String[] {
            COLUMN__ID,
            COLUMN_ICAO,
            COLUMN_LOCAL,
            COLUMN_NAME,
            COLUMN_CITY,
            COLUMN_COUNTRY
    };

    /**
     * Two aliases give the search framework the columns it reads: _id is repeated as
     * SUGGEST_COLUMN_INTENT_DATA and Name as SUGGEST_COLUMN_TEXT_1. The trailing numbers are the
     * resulting cursor column positions, so moving an entry means updating every read by position.
     */
    public static final String[] PROJECTION_FOR_SEARCH = new String[] {
            COLUMN__ID, // 0
            COLUMN__ID + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA, // 1
            COLUMN_ICAO, // 2
            COLUMN_IATA, // 3
            COLUMN_LOCAL, // 4
            COLUMN_CITY, // 5
            COLUMN_COUNTRY, // 6
            COLUMN_NAME, // 7
            COLUMN_NAME + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1, // 8
            COLUMN_LATITUDE, // 9
            COLUMN_LONGITUDE, // 10
            COLUMN_ELEVATION, // 11
            COLUMN_ATIS, // 12
            COLUMN_ATISPHONE // 13
    };

    /**
     * Airport columns are qualified with "a." and aliased back to bare names, so "a._id AS _id"
     * gives one unambiguous _id even though Runway also has one. Runway columns need the alias
     * "r". A join returns one row per matching runway, each repeating the airport columns at
     * positions 0–13. The runway columns run 14–25, and the last one has no position note.
     */
    public static final String[] PROJECTION_FOR_ONE = new String[] {
            TABLE_PREFIX + "." + COLUMN__ID + " AS " + COLUMN__ID, // 0
            TABLE_PREFIX + "." + COLUMN_NAME + " AS " + COLUMN_NAME, // 1
            TABLE_PREFIX + "." + COLUMN_ELEVATION + " AS " + COLUMN_ELEVATION, // 2
            TABLE_PREFIX + "." + COLUMN_ICAO + " AS " + COLUMN_ICAO, // 3
            TABLE_PREFIX + "." + COLUMN_IATA + " AS " + COLUMN_IATA, // 4
            TABLE_PREFIX + "." + COLUMN_LOCAL + " AS " + COLUMN_LOCAL, // 5
            TABLE_PREFIX + "." + COLUMN_ATIS + " AS " + COLUMN_ATIS, // 6
            TABLE_PREFIX + "." + COLUMN_ATISPHONE + " AS " + COLUMN_ATISPHONE, // 7
            TABLE_PREFIX + "." + COLUMN_CITY + " AS " + COLUMN_CITY, // 8
            TABLE_PREFIX + "." + COLUMN_COUNTRY + " AS " + COLUMN_COUNTRY, // 9
            TABLE_PREFIX + "." + COLUMN_LATITUDE + " AS " + COLUMN_LATITUDE, // 10
            TABLE_PREFIX + "." + COLUMN_LONGITUDE + " AS " + COLUMN_LONGITUDE, // 11
            TABLE_PREFIX + "." + COLUMN_VARIATION + " AS " + COLUMN_VARIATION, // 12
            TABLE_PREFIX + "." + COLUMN_TIMEZONE + " AS " + COLUMN_TIMEZONE, // 13
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_AIRPORTID, // 14
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_IDENTIFIER_1, // 15
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_IDENTIFIER_2, // 16
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_WIDTH, // 17
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_LENGTH, // 18
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_SURFACETYPE, // 19
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_LATITUDE1, // 20
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_LATITUDE2, // 21
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_LONGITUDE1, // 22
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_LONGITUDE2, // 23
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_APPROACHES1, // 24
            RunwayTable.TABLE_PREFIX+"."+ RunwayTable.COLUMN_APPROACHES2 };

    /**
     * Positions 0–13 match PROJECTION_FOR_ONE, so code reading by position works for either list.
     * Only the "a" alias is required, since no runway column appears.
     */
    public static final String[] PROJECTION_FOR_ONE_NO_RUNWAY = new String[] {
            TABLE_PREFIX + "." + COLUMN__ID + " AS " + COLUMN__ID, // 0
            TABLE_PREFIX + "." + COLUMN_NAME + " AS " + COLUMN_NAME, // 1
            TABLE_PREFIX + "." + COLUMN_ELEVATION + " AS " + COLUMN_ELEVATION, // 2
            TABLE_PREFIX + "." + COLUMN_ICAO + " AS " + COLUMN_ICAO, // 3
            TABLE_PREFIX + "." + COLUMN_IATA + " AS " + COLUMN_IATA, // 4
            TABLE_PREFIX + "." + COLUMN_LOCAL + " AS " + COLUMN_LOCAL, // 5
            TABLE_PREFIX + "." + COLUMN_ATIS + " AS " + COLUMN_ATIS, // 6
            TABLE_PREFIX + "." + COLUMN_ATISPHONE + " AS " + COLUMN_ATISPHONE, // 7
            TABLE_PREFIX + "." + COLUMN_CITY + " AS " + COLUMN_CITY, // 8
            TABLE_PREFIX + "." + COLUMN_COUNTRY + " AS " + COLUMN_COUNTRY, // 9
            TABLE_PREFIX + "." + COLUMN_LATITUDE + " AS " + COLUMN_LATITUDE, // 10
            TABLE_PREFIX + "." + COLUMN_LONGITUDE + " AS " + COLUMN_LONGITUDE, // 11
            TABLE_PREFIX + "." + COLUMN_VARIATION + " AS " + COLUMN_VARIATION, // 12
            TABLE_PREFIX + "." + COLUMN_TIMEZONE + " AS " + COLUMN_TIMEZONE }; // 13
}
