/*
 * Fetches METAR or TAF text for a list of airports from an XML data service and stores the raw
 * reports in the caller's per-station WeatherReport map. getFullUrl builds a GET address:
 * reportType 0 picks the METAR parameters, any other value the TAF ones, and the ICAO identifiers
 * follow, separated by commas. getReport pull-parses the XML reply and pairs each station_id with
 * the raw_text read just before it. It then makes sure each requested airport has an entry with
 * its identifier set, and caches it in the database.
 */
package info.applicate.airportsapp.utils.Weather;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import info.applicate.airportsapp.dbproviders.WeatherCacheDbProvider;
import info.applicate.airportsapp.interfaces.WeatherConnection;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.WeatherReport;
import info.applicate.airportsapp.tasks.data.DownloadWeather;
import info.applicate.airportsapp.utils.Utils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ADDSExperimentalWeatherConnection implements WeatherConnection {

    public final String weatherURL;
    private final WeakReference<Context> contextRef;

    public ADDSExperimentalWeatherConnection(WeakReference<Context> context) {
        // hostName holds a descriptive label, the same text as the source name, not a network
        // host.
        weatherURL = Utils.serverUrl("https://www.aviationweather.gov/adds/dataserver1_3/httpparam");
        this.hostName = "ADDS Text Data Server";
        // Both templates ask only for station_id and raw_text of the newest report per station
        // within 72 hours; stationString comes last so the identifiers can be appended.
        this.subStringMETAR = "datasource=metars&requestType=retrieve&format=xml&mostRecentForEachStation=true&hoursBeforeNow=72&fields=station_id,raw_text&stationString=";
        this.subStringTAF = "datasource=tafs&requestType=retrieve&format=xml&mostRecentForEachStation=true&hoursBeforeNow=72&fields=station_id,raw_text&stationString=";
        this.contextRef = context;
    }

    // data source name
    private final String sourceName = "ADDS Text Data Server";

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

    @Override
    public String getBaseUrl() {
        return weatherURL;
    }

    // request content type
    @Override
    public String getContentType() {
        return "application/xml";
    }

    /// building query string
    // query parameters
    public final String subStringMETAR;
    public final String subStringTAF;

    @Override
    public String getFullUrl(ArrayList<Airport> airports, int reportType) {
        // The loop breaks after the last identifier, so no trailing comma is added: two airports
        // give "…stationString=ABCD,EFGH", and an empty list gives just the template.
        String endUrl = this.weatherURL + "?";

        if (reportType == 0)
            endUrl += this.subStringMETAR;
        else
            endUrl += this.subStringTAF;

        for (int i = 0; i < airports.size(); i++) {
            endUrl += airports.get(i).icaoIdentifier;
            if (i == airports.size() - 1)
                break;
            endUrl += ",";
        }
        return endUrl;
    }

    /**
     * Returns downloadData, filled in place; any exception is logged and whatever was gathered up
     * to then is returned.
     */
    @Override
    public HashMap<String, WeatherReport> getReport(HttpURLConnection urlConnection, ArrayList<Airport> airports, int reportType, HashMap<String, WeatherReport> downloadData, DownloadWeather downloadWeather) {

        try {

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(urlConnection.getInputStream(), null);
            parser.nextTag();


            // A reply whose first tag is not "response" throws here, so nothing is added except by
            // later code that this exception skips.
            parser.require(XmlPullParser.START_TAG, null, "response");

            int eventType = parser.getEventType();
            // rawText holds the most recent raw_text, which depends on raw_text coming before
            // station_id in each record; a station without its own raw_text gets the previous one.
            String rawText = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equals("raw_text"))
                            rawText = parser.nextText();
                        else if (tagName.equals("station_id")) {
                            // nextText leaves the parser on the closing tag, so the parser.next
                            // call below goes to the following event.
                            String stationId = parser.nextText();
                            WeatherReport weatherReport = downloadData.get(stationId);
                            // An existing report is reused, so a METAR call and a TAF call fill
                            // the two fields of the same object.
                            if (weatherReport == null)
                                weatherReport = new WeatherReport();
                            // raw text of this station was read before its station id
                            if (reportType == 0)
                                weatherReport.METAR = rawText;
                            else
                                weatherReport.TAF = rawText;

                            weatherReport.dataSource = this.getDataSourceName();
                            downloadData.put(stationId, weatherReport);
                        } else
                            break;
                        break;
                }
                eventType = parser.next();
            }

            // Requested airports missing from the reply get an empty report; airportIdentifier is
            // set only for requested airports, not for other stations in the reply.
            for (Airport ap : airports) {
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
            // Closes the reply stream once the whole document is read.
            urlConnection.getInputStream().close();
        } catch (Exception e) {

            Log.e("Problem Weather source ", e.toString());
        }

        return downloadData;
    }


}
