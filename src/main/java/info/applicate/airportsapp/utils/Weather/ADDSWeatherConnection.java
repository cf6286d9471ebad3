/*
 * Fetches METAR and TAF text for a list of airports from a weather web page and scrapes the text
 * between HTML tags into per-station WeatherReport entries. getFullUrl builds a GET address with
 * the identifiers separated by commas, and it ignores reportType. getReport joins the page into
 * one string and collects each run of text between '>' and '<'. It keeps runs that mention a
 * requested identifier and sorts each into METAR or TAF by its pressure group, gathering the
 * following runs into the TAF. Last, it makes sure every requested airport has an entry and caches
 * it.
 */
package info.applicate.airportsapp.utils.Weather;

import android.content.Context;

import info.applicate.airportsapp.dbproviders.WeatherCacheDbProvider;
import info.applicate.airportsapp.interfaces.WeatherConnection;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.WeatherReport;
import info.applicate.airportsapp.tasks.data.DownloadWeather;
import info.applicate.airportsapp.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ADDSWeatherConnection implements WeatherConnection {
    private final WeakReference<Context> contextRef;


    public ADDSWeatherConnection(WeakReference<Context> context) {
        super();
        weatherURL = Utils.serverUrl("https://aviationweather.gov/metar/data");
        this.hostName = "aviationweather.gov";
        // One request asks for both kinds in raw format (taf=on); ids comes last so the
        // identifiers can be appended.
        this.subString = "format=raw&hours=0&taf=on&layout=off&date=0&ids=";

        this.contextRef = context;
    }

    // data source name
    private final String sourceName = "AviationWeather.gov";

    @Override
    public String getDataSourceName() {
        return sourceName;
    }

    // host name
    public final String hostName;
    @Override
    public String getHostName() {
        return hostName;
    }

    public final String weatherURL;

    @Override
    public String getBaseUrl() {
        return weatherURL;
    }

    // request content type
    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    /// building query string
    // query parameters
    public final String subString;

    @Override
    public String getFullUrl(ArrayList<Airport> airports, int reportType) {
        // For example two airports give "…&ids=ABCD,EFGH"; no trailing comma is added after the
        // last one.
        String endUrl = this.weatherURL + "?";
        endUrl += this.subString;

        for (int i = 0; i < airports.size(); i++) {
            endUrl += airports.get(i).icaoIdentifier;
            if (i == airports.size() - 1)
                break;
            endUrl += ",";
        }
        return endUrl;
    }

    @Override
    public HashMap getReport(HttpURLConnection urlConnection, ArrayList<Airport> airports, int reportType, HashMap<String, WeatherReport> downloadData, DownloadWeather downloadWeather) {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(inputStreamReader, 100000);
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops the line breaks and the lines are joined with nothing between them,
            // so every text run is on one line.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String toParse = builder.toString();

            // building regex with list of airports icao identifiers
            StringBuilder SBRegEx = new StringBuilder();

            // The identifiers form a regex alternation, unescaped: one airport gives ".*ABCD.*"
            // and two give ".*(ABCD|EFGH).*".
            if (airports.size() > 1) {
                SBRegEx.append("(");
            }

            for (Airport airport : airports) {
                SBRegEx.append(airport.icaoIdentifier);
                if (airport != airports.get(airports.size() - 1)) {
                    SBRegEx.append("|");
                }
            }

            if (airports.size() > 1) {
                SBRegEx.append(")");
            }


            String sRegex = String.format(".*%s.*", SBRegEx.toString());

            StringBuffer sb = new StringBuffer();

            List<String> matchList = new ArrayList<String>();
            // Lazy matching with (?s) captures each text run between a '>' and the next '<', tag
            // text excluded.
            Pattern regex = Pattern.compile("(?s)>(.*?)<");
            Matcher regexMatcher = regex.matcher(toParse);
            while (regexMatcher.find()) {
                String inner = regexMatcher.group(1); // group 0 gives outer

                matchList.add(inner);
            }

            String lastFound = "";
            for (int i = 0; i < matchList.size(); i++) {
                String textPiece = matchList.get(i);

                String[] split = textPiece.split(" ");
                // Defaults to the last station found, for runs that name no four-character word.
                String stationId = lastFound;

                if (textPiece.replace("\\s+$", "  ").trim().matches(sRegex)) {

                    for (String s : split) {
                        // The first four-character word in the run is taken as the station id.
                        if (s.length() == 4) {
                            stationId = s;
                            break;
                        }
                    }
                    lastFound = stationId;

                    WeatherReport weatherReport = downloadData.get(stationId);
                    if (weatherReport == null) {
                        weatherReport = new WeatherReport();
                    }

                    // A run counts as a METAR when it has whitespace followed by Q or A (the last
                    // alternative alone accepts any such letter) and does not contain "TAF".
                    if (textPiece.matches(".*(?s)\\sQ[0-9]{3,4}.*|.*\\sA[0-9]{4}.*|.*\\s[QA].*") && !textPiece.contains("TAF"))
                        weatherReport.METAR = textPiece;
                    else if (!textPiece.trim().equals(stationId)) {
                        weatherReport.TAF = textPiece;
                        i++;
                        while (i < matchList.size()) {
                            String nextPiece = matchList.get(i);
                            nextPiece = nextPiece.replace("\\s+$", "  ").trim();
                            if (nextPiece.matches(".*(?s)\\sQ[0-9]{3,4}.*|.*\\sA[0-9]{4}.*|.*\\s[QA].*")) {
                                // Steps back so that the outer loop's i++ visits that
                                // METAR-looking run next.
                                i--;
                                break;
                            }
                            // Non-breaking space entities are removed before appending.
                            nextPiece = nextPiece.replace("&nbsp;", "");
                            weatherReport.TAF = String.format("%s %s", weatherReport.TAF, nextPiece);
                            i++;
                        }
                    }
                    weatherReport.dataSource = this.getDataSourceName();
                    downloadData.put(stationId, weatherReport);
                }

            }

            //Make sure every requested airport has a report
            for (Airport ap : airports) {
                // Requested airports with nothing matched get an empty report, and each requested
                // report gets its identifier before it is cached.
                WeatherReport weatherReport = downloadData.get(ap.icaoIdentifier);
                if (weatherReport == null) {
                    weatherReport = new WeatherReport();
                    weatherReport.dataSource = this.getDataSourceName();
                    downloadData.put(ap.icaoIdentifier, weatherReport);
                }

                weatherReport.airportIdentifier = ap.icaoIdentifier;

                //Cache the report in the database
                if (contextRef.get().getContentResolver() != null)
                    WeatherCacheDbProvider.setCachedWeatherReport(weatherReport, contextRef);
            }

        /* Close Stream */
            reader.close();
            inputStreamReader.close();
            // Closes the stream taken from the connection once parsing is done.
            urlConnection.getInputStream().close();
            return downloadData;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return downloadData;
    }


}
