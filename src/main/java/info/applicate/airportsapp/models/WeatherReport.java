/*
 * Holds the METAR and TAF text downloaded for one airport, either built from a database row or
 * filled in by the caller, and getContentValues turns it back into row values.
 */
package info.applicate.airportsapp.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class WeatherReport
{
    public String           airportIdentifier;
    public String           METAR;
    public String           TAF;
    public ArrayList<String> runwayStateGroups;
    public String           dataSource;
    public long             originDate;

    public WeatherReport()
    {
        // Text fields start empty rather than null.
        METAR = "";
        TAF = "";
        dataSource = "";
        airportIdentifier = "";
        runwayStateGroups = new ArrayList<>();
    }

    public WeatherReport(Cursor cursor)
    {
        airportIdentifier = cursor.getString(cursor.getColumnIndex("AirportId"));

        // Null METAR or TAF columns become empty strings, matching the defaults of the no-argument
        // constructor.
        if (cursor.isNull(cursor.getColumnIndex("METAR"))) {
            METAR = "";
        } else {
            METAR = cursor.getString(cursor.getColumnIndex("METAR"));
        }

        if (cursor.isNull(cursor.getColumnIndex("TAF"))) {
            TAF = "";
        } else {
            TAF = cursor.getString(cursor.getColumnIndex("TAF"));
        }

        dataSource = cursor.getString(cursor.getColumnIndex("DataSource"));
        originDate = cursor.getLong(cursor.getColumnIndex("DownloadDate"));
        // runwayStateGroups is neither read from nor written to the row.
        runwayStateGroups = new ArrayList<>();
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("AirportId", airportIdentifier);
        values.put("DataSource", dataSource);
        values.put("METAR", METAR);
        values.put("TAF", TAF);
        // Stamped with the save time, not originDate.
        values.put("DownloadDate", System.currentTimeMillis());

        return values;
    }
}
