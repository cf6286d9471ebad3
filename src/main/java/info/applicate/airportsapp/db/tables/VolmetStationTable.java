/*
 * Names for the VOLMETStationAirportLink table, with alias "va", and one projection that joins it
 * with Airport under alias "a". Its AirportPrimaryKey column uses the same name string as the
 * runway link to airports.
 */
package info.applicate.airportsapp.db.tables;

public class VolmetStationTable {

    public static final String TABLE_PREFIX = "va";
    public static final String TABLE_NAME = "VOLMETStationAirportLink";
    public static final String TABLE_PREFIXED_NAME = "VOLMETStationAirportLink " + TABLE_PREFIX;
    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_AIRPORT_ID = "AirportPrimaryKey";
    public static final String COLUMN_VOLMET_ID = "VOLMETStationPrimaryKey";
    public static final String COLUMN_REPORTTYPE = "ReportType";
    public static final String COLUMN_AIRPORTORDER = "AirportOrder";

    /**
     * The link's airport key is aliased to "_id", so the cursor carries an _id holding that key.
     * The query must list both "VOLMETStationAirportLink va" and "Airport a" for the prefixes to
     * resolve. The trailing numbers are cursor positions, so reordering shifts every read by
     * position.
     */
    public static final String[] PROJECTION_FOR_LIST_AIRPORTS_JOIN = new String[] {
            TABLE_PREFIX + "." + COLUMN_AIRPORT_ID + " AS " + AirportTable.COLUMN__ID, // 0
            TABLE_PREFIX + "." + COLUMN_VOLMET_ID, // 1
            TABLE_PREFIX + "." + COLUMN_AIRPORTORDER, // 2
            TABLE_PREFIX + "." + COLUMN_REPORTTYPE, // 3
            AirportTable.TABLE_PREFIX + "." + AirportTable.COLUMN__ID, // 4
            AirportTable.TABLE_PREFIX + "." + AirportTable.COLUMN_NAME + " AS " + AirportTable.COLUMN_NAME, // 5
            AirportTable.TABLE_PREFIX + "." + AirportTable.COLUMN_ELEVATION + " AS " + AirportTable.COLUMN_ELEVATION, // 6
            AirportTable.TABLE_PREFIX + "." + AirportTable.COLUMN_ICAO + " AS " + AirportTable.COLUMN_ICAO, // 7
            AirportTable.TABLE_PREFIX + "." + AirportTable.COLUMN_IATA + " AS " + AirportTable.COLUMN_IATA, // 8
            AirportTable.TABLE_PREFIX + "." + AirportTable.COLUMN_LOCAL + " AS " + AirportTable.COLUMN_LOCAL, // 9
            AirportTable.TABLE_PREFIX + "." + AirportTable.COLUMN_ATIS + " AS " + AirportTable.COLUMN_ATIS, // 10
            AirportTable.TABLE_PREFIX + "." + AirportTable.COLUMN_CITY + " AS " + AirportTable.COLUMN_CITY // 11
    };
}
