/*
 * Holds the NOTAM entries downloaded for one airport and moves them between a database row, JSON
 * text and an Android Parcel. Each entry is a map of string keys to string values. The Cursor
 * constructor and getContentValues mirror each other through the Reports column. That column
 * carries the list as a JSON array, built by reportsToJsonTring and read back by
 * setReportsFromJSON. sortReports orders the entries by their "B" date, newest first.
 */
package info.applicate.airportsapp.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NOTAMReport implements Parcelable
{
    public String                          airportIdentifier;
    /**
     * Each map is one report, keyed by the report's field codes; the "B" key holds the date that
     * sortReports compares.
     */
    public ArrayList<HashMap<String, String>> reports;
    public String                          dataSource;
    /**
     * Carried through the parcel only; neither the database row nor the JSON text includes it.
     */
    public HashMap<String, String>         lastReport;
    /**
     * Download time in epoch milliseconds, as read from the DownloadDate column.
     */
    public long                            originDate;

    public NOTAMReport()
    {
        // Starts with an empty list so reportsToJsonTring and sortReports can run before any
        // reports are set.
        reports = new ArrayList<>();
    }

    /**
     * Reads one row; if the Reports text fails to parse, reports stays null because this
     * constructor creates no empty list first.
     */
    public NOTAMReport(Cursor cursor)
    {
        airportIdentifier = cursor.getString(cursor.getColumnIndex("AirportId"));
        dataSource = cursor.getString(cursor.getColumnIndex("DataSource"));
        originDate = cursor.getLong(cursor.getColumnIndex("DownloadDate"));
        setReportsFromJSON(cursor.getString(cursor.getColumnIndex("Reports")));
    }

    public void setReports(ArrayList<HashMap<String, String>> p_reports, boolean p_sort)
    {
        // The caller's list object itself is stored, so sorting with p_sort reorders the caller's
        // list as well.
        reports = p_reports;
        if (p_sort) {
            sortReports();
        }
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("AirportId", airportIdentifier);
        values.put("DataSource", dataSource);
        // DownloadDate gets the current time on each save rather than originDate, so saving a
        // loaded report moves its date forward.
        values.put("DownloadDate", System.currentTimeMillis());
        values.put("Reports", reportsToJsonTring());
        return values;
    }

    public void sortReports()
    {
        Collections.sort(reports, new Comparator<HashMap<String, String>>()
        {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs)
            {
                Date lhsDate = Utils.dateFromString(lhs.get("B"));
                Date rhsDate = Utils.dateFromString(rhs.get("B"));
                // Returns rhs minus lhs so later dates come first: lhs B at 10:00 and rhs B at
                // 09:00 give a negative result, placing the 10:00 entry ahead.
                return Math.round(rhsDate.getTime() - lhsDate.getTime());
            }
        });
    }

    public String reportsToJsonTring()
    {
        JSONArray array = new JSONArray();
        for (HashMap<String, String> currentReport : reports) {
            // Each map becomes one JSON object, and list order is kept in the array.
            array.put(new JSONObject(currentReport));
        }

        return array.toString();
    }

    public void setReportsFromJSON(String info)
    {
        try {
            JSONArray array = new JSONArray(info);
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                HashMap<String, String> hash = new HashMap<>();
                JSONObject currentObject = array.getJSONObject(i);
                Iterator<?> keys = currentObject.keys();

                while (keys.hasNext()) {
                    String code = (String)keys.next();
                    String value = null;
                    // A key whose value getString rejects is skipped rather than failing the whole
                    // object.
                    try {
                        value = currentObject.getString(code);
                    } catch (JSONException ignore) {

                    }
                    if (value != null) {
                        hash.put(code, value);
                    }
                }
                list.add(hash);
            }
            // The list is swapped in only after the whole array parsed, so an error midway leaves
            // the previous reports untouched.
            reports = list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Write order must match the private Parcel constructor's read order exactly; both map
        // fields go through Java serialization.
        parcel.writeString(airportIdentifier);
        parcel.writeSerializable(reports);
        parcel.writeString(dataSource);
        parcel.writeSerializable(lastReport);
        parcel.writeLong(originDate);
    }

    public static Parcelable.Creator<NOTAMReport> CREATOR = new Parcelable.Creator<NOTAMReport>() {
        @Override
        public NOTAMReport createFromParcel(Parcel parcel)
        {
            return new NOTAMReport(parcel);
        }

        @Override
        public NOTAMReport[] newArray(int size)
        {
            return new NOTAMReport[size];
        }
    };

    private NOTAMReport(Parcel parcel)
    {
        airportIdentifier = parcel.readString();
        reports = (ArrayList<HashMap<String, String>>)parcel.readSerializable();
        dataSource = parcel.readString();
        lastReport = (HashMap<String, String>)parcel.readSerializable();
        originDate = parcel.readLong();
    }
}
