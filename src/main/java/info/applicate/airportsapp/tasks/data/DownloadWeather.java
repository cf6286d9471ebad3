/*
 * Fetches weather reports for a list of airports, reusing cached ones and downloading the rest,
 * then hands a map keyed by ICAO identifier to a listener. Offline, it returns only cached reports
 * under 48 hours old; online, unless forceDownload is set, cached reports under 25 minutes old are
 * reused. The weather source setting picks the connection and how many source indexes it is
 * queried with, and each query's parsed results are merged into the same map. Any failure during
 * the offline check returns null, which delivers nothing to the listener.
 */
package info.applicate.airportsapp.tasks.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.dbproviders.WeatherCacheDbProvider;
import info.applicate.airportsapp.interfaces.WeatherConnection;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.WeatherReport;
import info.applicate.airportsapp.utils.Utils;
import info.applicate.airportsapp.utils.Weather.ADDSExperimentalWeatherConnection;
import info.applicate.airportsapp.utils.Weather.ADDSWeatherConnection;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadWeather extends AsyncTask<ArrayList<Airport>, Float, HashMap<String, WeatherReport>> {
    protected final WeakReference<Context> contextRef;
    protected final WeakReference<OnDownloadWeatherListener> onDownloadWeatherListenerRef;
    protected final boolean forceDownload;

    /**
     * Shared by the cache pass and every source query; each getReport call receives it, and its
     * return value replaces it.
     */
    protected HashMap<String, WeatherReport> reportResults = new HashMap<String, WeatherReport>();

    public DownloadWeather(Context context, OnDownloadWeatherListener callback, boolean forceDownload) {
        this.forceDownload = forceDownload;
        this.contextRef = new WeakReference<Context>(context);
        this.onDownloadWeatherListenerRef = new WeakReference<OnDownloadWeatherListener>(callback);
    }

    @Override
    protected HashMap<String, WeatherReport> doInBackground(ArrayList<Airport>... params) {

        ArrayList<Airport> airports = params[0];
        ArrayList<Airport> downloadAirports;
        Cursor airportWeatherCursor = null;

        // Progress starts at zero; onProgressUpdate ignores the values.
        doProgress(0f);

        try {
            if (contextRef.get() != null) {
                // With the context collected, the offline branch is skipped; the cache lookups
                // below then return null, so every airport is downloaded.
                if (!Utils.isOnline(contextRef.get().getApplicationContext())) {
                    // We're offline, load whatever's available, without downloading
                    for (Airport airport : airports) {
                        try {
                            // 172800000 ms is 48 hours.
                            airportWeatherCursor = queryCacheWithLimit(airport.icaoIdentifier, 172800000L);
                            if (airportWeatherCursor != null && airportWeatherCursor.moveToFirst()) {
                                reportResults.put(airport.icaoIdentifier, new WeatherReport(airportWeatherCursor));
                            }
                        } finally {
                            if (airportWeatherCursor != null)
                                airportWeatherCursor.close();
                        }
                    }
                    return reportResults;
                }
            }
        } catch (NullPointerException e) {
            // onPostExecute ignores a null result, so the listener gets no callback at all.
            return null;
        } catch (Exception e) {
            return null;
        }

        downloadAirports = new ArrayList<Airport>();

        if (!forceDownload) {
            // Check if any data is already cached
            for (Airport airport : airports) {

                // 1500000 ms is 25 minutes; queryCacheWithLimit catches its own failures and
                // returns null, which counts as a miss.
                Cursor cursor = queryCacheWithLimit(airport.icaoIdentifier, 1500000L);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        reportResults.put(airport.icaoIdentifier, new WeatherReport(cursor));
                    } else {
                        downloadAirports.add(airport);
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }

            // All results are cached
            if (downloadAirports.size() == 0)
                return reportResults;
        } else
            downloadAirports = airports;

        WeatherConnection connection;
        int numberOfSources = 1;
        // Only the exact setting "ADDS Text Data Server" selects the experimental connection with
        // two source indexes. Anything else, or a missing context, uses ADDSWeatherConnection with
        // one.
        if (contextRef.get() != null && contextRef.get().getApplicationContext() != null
                && AirportsUserSettings.getWeatherSource(contextRef.get().getApplicationContext())
                        .equals("ADDS Text Data Server")) {
            connection = new ADDSExperimentalWeatherConnection(contextRef);
            numberOfSources = 2;
        } else {
            // Default case, also case of unspecified source
            connection = new ADDSWeatherConnection(contextRef);
        }

        for (int currentIndex = 0; currentIndex < numberOfSources; currentIndex++) {
            // With two sources, indexes 0 and 1 each build their own URL from the same airport
            // list.
            String fullUrl = connection.getFullUrl(downloadAirports, currentIndex);

            HttpURLConnection urlConnection;
            String error;
            String query;
            try {
                urlConnection = (HttpURLConnection) (new URL(fullUrl)).openConnection();
                // Always GET, unlike DownloadNOTAM, which takes the method from its connection.
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", connection.getContentType());

                // The results so far go in and the returned map replaces them, so reports from
                // earlier indexes are passed on to later ones.
                reportResults = connection.getReport(urlConnection, downloadAirports, currentIndex, reportResults, this);

                // Closing the connection
                urlConnection.disconnect();

                HashMap<String, String> reportParams = new HashMap<String, String>();
                reportParams.put("Class", String.valueOf(connection.getClass().toString()));
                reportParams.put("Host", connection.getHostName());
                query = fullUrl.replace(connection.getBaseUrl(), "");
                reportParams.put("Query", query);

            } catch (MalformedURLException e) {
                Log.e("BadURL", e.toString());
            } catch (Exception e) {
                error = e.toString();
                // A failing source is logged and the loop moves on to the next index, so a partial
                // result can still be returned.
                Log.e("AirportsError", error);
            }
        }
        return reportResults;
    }

    public void doProgress(float value) {
        publishProgress(value);
    }

    @Override
    protected void onProgressUpdate(Float... progressValues) {
    }

    @Override
    protected void onPostExecute(HashMap<String, WeatherReport> results) {
        try {
            // Any RuntimeException, including one thrown by the listener, is swallowed.
            super.onPostExecute(results);
            if (results != null) {
                if (onDownloadWeatherListenerRef.get() != null) {
                    if (!isCancelled())
                        onDownloadWeatherListenerRef.get().onDownloadWeatherFinished(
                                results);
                }
            }
        } catch (RuntimeException e) {

        }
    }

    /**
     * Query the cached database with an upper time limit.
     */
    public Cursor queryCacheWithLimit(String airport, long timeAgo) {
        // The cutoff is now minus timeAgo in epoch milliseconds; at 1000000000000 with 1500000,
        // the argument is "999998500000".
        Uri uri = Uri.withAppendedPath(
                WeatherCacheDbProvider.CONTENT_URI_ONE, airport);
        String selectionArgs[] = {String.valueOf((System.currentTimeMillis() - timeAgo))};
        try {
            if (contextRef.get() != null) {
                if (contextRef.get().getContentResolver() != null)
                    return contextRef.get().getContentResolver()
                            .query(uri, null, null, selectionArgs, null);
            }
            // Null here means the context or its resolver is gone, and callers treat it as no
            // cached report.
            return null;
        } catch (NullPointerException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public interface OnDownloadWeatherListener {
        /**
         * Unlike the NOTAM listener, no error list is passed.
         */
        public void onDownloadWeatherFinished(HashMap<String, WeatherReport> result);
    }
}
