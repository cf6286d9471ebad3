/*
 * Fetches NOTAM reports for a list of airports, preferring the local cache and downloading only
 * what is missing or stale. It hands a map keyed by ICAO identifier, plus any recorded errors, to
 * a listener. When offline it returns only cached reports under 48 hours old; otherwise, unless
 * forceDownload is set, cached reports under 2 hours old are reused and only the rest are
 * requested. The source in user settings picks the NOTAMConnection, which receives this task while
 * it parses the response. Freshly downloaded reports are written to the cache before returning.
 */
package info.applicate.airportsapp.tasks.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.dbproviders.NotamCacheDbProvider;
import info.applicate.airportsapp.interfaces.NOTAMConnection;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.NOTAMReport;
import info.applicate.airportsapp.models.helper.AirportsError;
import info.applicate.airportsapp.utils.NOTAM.PilotWebNOTAMConnection;
import info.applicate.airportsapp.utils.NOTAM.SIANOTAMConnection;
import info.applicate.airportsapp.utils.Utils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadNOTAM extends AsyncTask<ArrayList<Airport>, Float, HashMap<String, NOTAMReport>> {
    protected final WeakReference<Context> contextRef;
    protected final WeakReference<OnDownloadNOTAMReportListener> onDownloadNOTAMReportFinishedRef;
    /**
     * When true, the 2-hour cache check is skipped and every airport is downloaded, though the
     * offline path still reads the cache.
     */
    protected final boolean forceDownload;

    protected NOTAMConnection notamConnection;
    /**
     * Set in doInBackground before the request and read by setError to rebuild the query for GET
     * sources.
     */
    protected String urlParams = "";
    protected HashMap<String, NOTAMReport> reportResults = new HashMap<String, NOTAMReport>();
    /**
     * Filled through setError during the request and passed to the listener with the results.
     */
    protected final ArrayList<AirportsError> errors;

    public DownloadNOTAM(Context context, OnDownloadNOTAMReportListener callback, boolean forceDownload) {
        this.forceDownload = forceDownload;
        this.contextRef = new WeakReference<Context>(context);
        this.onDownloadNOTAMReportFinishedRef = new WeakReference<OnDownloadNOTAMReportListener>(callback);
        this.errors = new ArrayList<AirportsError>();
    }

    @Override
    protected HashMap<String, NOTAMReport> doInBackground(ArrayList<Airport>... params) {
        ArrayList<Airport> airports = params[0];
        ArrayList<Airport> downloadAirports;
        Cursor notamCursor = null;

        // If the context was collected, the offline check is skipped; cache lookups then return
        // null, so every airport is queued for download.
        if (contextRef.get() != null) {
            if (!Utils.isOnline(contextRef.get().getApplicationContext())) {
                // We're offline, load whatever's available, without download
                for (Airport airport : airports) {
                    try {
                        // 172800000 ms is 48 hours; airports with no cached report that recent are
                        // simply absent from the result.
                        notamCursor = queryCacheWithLimit(airport.icaoIdentifier, 172800000L);
                        if (notamCursor != null && notamCursor.moveToFirst()) {
                            reportResults.put(airport.icaoIdentifier, new NOTAMReport(notamCursor));
                        }
                    } finally {
                        if (notamCursor != null)
                            notamCursor.close();
                    }
                }
                return reportResults;
            }
        }

        downloadAirports = new ArrayList<Airport>();

        if (!forceDownload) {
            for (Airport airport : airports) {
                Cursor cursor = null;
                try {
                    // 7200000 ms is 2 hours; a null cursor from a failed query counts as a miss.
                    cursor = queryCacheWithLimit(airport.icaoIdentifier, 7200000L);
                    if (cursor != null && cursor.moveToFirst()) {
                        reportResults.put(airport.icaoIdentifier, new NOTAMReport(cursor));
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

        String chosenNOTAMSource = "";
        if (contextRef.get() != null) {
            if (contextRef.get().getApplicationContext() != null) {
                chosenNOTAMSource = AirportsUserSettings.getNOTAMSource(contextRef.get().getApplicationContext());
            }
        }
        // Only the exact setting "U.S. FAA" selects PilotWebNOTAMConnection; an empty or any other
        // value selects SIANOTAMConnection.
        if (chosenNOTAMSource.equals("U.S. FAA"))
            notamConnection = new PilotWebNOTAMConnection(contextRef);
        else // Default case, also case of unspecified source
            notamConnection = new SIANOTAMConnection(contextRef);

        // POST sources open their fixed NOTAM URL; GET sources open a URL built from
        // downloadAirports starting at index 0.
        if (notamConnection.getRequestMethod().equals("POST"))
            urlParams = notamConnection.getNotamUrl();
        else
            urlParams = notamConnection.getFullUrl(downloadAirports, 0);
        HttpURLConnection urlConnection = null;
        String error;
        String query;
        try {
            urlConnection = (HttpURLConnection) (new URL(urlParams)).openConnection();
            urlConnection.setRequestMethod(notamConnection.getRequestMethod());
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", notamConnection.getContentType());
            // The map already holding cached hits is passed in and the returned map replaces it,
            // so cached and downloaded reports end up together.
            reportResults = notamConnection.getReport(urlConnection, downloadAirports, 0, reportResults, this);

            HashMap<String, String> reportParams = new HashMap<String, String>();
            reportParams.put("Class", String.valueOf(notamConnection.getClass().toString()));
            reportParams.put("Host", notamConnection.getHostName());
            query = notamConnection.getRequestMethod().equals("POST") ? notamConnection.getFullUrl(downloadAirports, 0) : (urlParams.replace(notamConnection.getBaseUrl(), ""));
            reportParams.put("Query", query);

            reportParams.clear();

            // Caching
            for (Airport airport : downloadAirports) {
                // Only airports downloaded in this run that got a report are cached; cache hits
                // are not rewritten.
                if (reportResults.containsKey(airport.icaoIdentifier)) // If there is a report received
                    NotamCacheDbProvider.setCachedNotamReport(reportResults.get(airport.icaoIdentifier), contextRef);
            }
        } catch (MalformedURLException e) {
            Log.e("BadURL", e.toString());
        } catch (Exception e) {
            // Any other failure, including one from getReport, is logged, and the map is still
            // returned with whatever it already holds.
            error = e.toString();
            Log.e("AirportsError", error);
        } finally {
            // Closing the connection
            if (urlConnection != null) urlConnection.disconnect();
        }

        return reportResults;
    }

    @Override
    protected void onProgressUpdate(Float... progressValues) {
    }

    @Override
    protected void onPostExecute(HashMap<String, NOTAMReport> results) {
        super.onPostExecute(results);
        // The listener is called only while it is still referenced and the task was not cancelled.
        if (results != null) {
            if (onDownloadNOTAMReportFinishedRef.get() != null) {
                if (!isCancelled())
                    onDownloadNOTAMReportFinishedRef.get().onDownloadNOTAMReportFinished(results, errors);
            }
        }
    }

    /**
     * publishProgress is protected, so this public wrapper lets other classes holding the task
     * post progress; onProgressUpdate here ignores the values.
     */
    public void doProgress(float value) {
        publishProgress(value);
    }

    public Cursor queryCacheWithLimit(String airport, long timeAgo) {
        try {
            // Example: with timeAgo 7200000 and the clock at 1000000000000, the single selection
            // argument is "999992800000", a cutoff in epoch milliseconds.
            Uri uri = Uri.withAppendedPath(NotamCacheDbProvider.CONTENT_URI_ONE, airport);
            String selectionArgs[] = {
                    String.valueOf((System.currentTimeMillis() - timeAgo))
            };
            return contextRef.get().getContentResolver().query(uri, null, null, selectionArgs, null);
        } catch (RuntimeException e) {
            // A collected context makes the contextRef.get() call throw, which ends up as a null
            // cursor that callers treat as a cache miss.
            return null;
        }
    }

    public void setError(AirportsError error, String query) {
        // Uses notamConnection, so this is valid only after doInBackground has chosen a source.
        errors.add(error);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Class", String.valueOf(notamConnection.getClass().toString()));
        params.put("Host", notamConnection.getHostName());
        params.put("Errormessage", error.getErrorMessage(contextRef.get()));
        params.put("Errorcode", String.valueOf(error.errorCode));
        // For POST the caller's query is kept; for GET it is replaced by the request URL with the
        // base URL removed.
        query = notamConnection.getRequestMethod().equals("POST") ? query : (urlParams.replace(notamConnection.getBaseUrl(), ""));
        params.put("Query", query);
    }

    public interface OnDownloadNOTAMReportListener {
        public void onDownloadNOTAMReportFinished(HashMap<String, NOTAMReport> result, ArrayList<AirportsError> error);
    }
}
