package info.applicate.airportsapp.interfaces;

import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.NOTAMReport;
import info.applicate.airportsapp.tasks.data.DownloadNOTAM;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interface for communicating with NOTAM data model
 */
public interface NOTAMConnection {
    /**
     * builds the full URL for a given range of airports
     * @param points                airports to fetch data for
     * @param minimumAirportIndex   index of first element
     * @return                      the full query url
     */
    String getFullUrl(ArrayList<Airport> points, int minimumAirportIndex);
    String getRequestMethod();
    /**
     * Returns a map of reports built from the connection for points starting at
     * minimalAirportIndex, with earlier reports passed in alongside.
     */
    HashMap getReport(URLConnection urlConnection,
                      ArrayList<Airport> points,
                      int minimalAirportIndex,
                      HashMap<String, NOTAMReport> previousNOTAMReports,
                      DownloadNOTAM requestingClass);

    /**
     * Name of the source the reports come from.
     */
    String getDataSourceName();

    // Properties
    String getHostName();
    String getBaseUrl();
    String getNotamUrl();
    String getContentType();
}
