package info.applicate.airportsapp.interfaces;

import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.WeatherReport;
import info.applicate.airportsapp.tasks.data.DownloadWeather;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interface for communicating with WEATHER data model
 */
public interface WeatherConnection {
    /**
     * builds the full URL for a given range of airports
     * @param points                airports to fetch data for
     * @param minimumAirportIndex   index of first element
     * @return                      the full query url
     */
    String getFullUrl(ArrayList<Airport> points, int minimumAirportIndex);
    /**
     * Returns a map of reports for points starting at minimalAirportIndex, with past reports
     * passed in alongside.
     */
    HashMap getReport(HttpURLConnection urlConnection,
                   ArrayList<Airport> points,
                   int minimalAirportIndex,
                   HashMap<String, WeatherReport> pastWeatherReports,
                   DownloadWeather requestingClass);

    /**
     * Name of the source the weather data comes from.
     */
    String getDataSourceName();

    // Properties
    String getHostName();
    String getBaseUrl();
    String getContentType();
}
