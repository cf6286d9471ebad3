package info.applicate.airportsapp.application;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.models.Airport;

/**
 * The app-wide object: the airport being looked at and the history of opened airports.
 */
public class AirportsApplication extends Application {

    public int ACTIVE_AIRPORT_ID;

    /**
     * The history holds comma-terminated ids, most recent first, each id once.
     */
    public void addAirportToHistory(Airport airport) {
        String id = airport.id + ",";
        String history = ("," + AirportsUserSettings.getHistory(this)).replace("," + id, ",");
        AirportsUserSettings.setHistory(this, id + history.substring(1));
    }

    /**
     * Returns null when no airport has the active id.
     */
    public Airport getCurrentAirport() {
        Cursor cursor = getContentResolver().query(Uri.withAppendedPath(AirportDbProvider.CONTENT_URI_ONE,
                String.valueOf(ACTIVE_AIRPORT_ID)), null, null, null, null);
        Airport airport = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) airport = new Airport(cursor);
            cursor.close();
        }
        return airport;
    }
}
