/*
 * Builds an HTML document in a monospaced font that lists, for each entry of the results map, a
 * header and then, depending on the mode, METAR and TAF weather and NOTAM entries, followed by a
 * sources and disclaimer footer. Mode "weather" shows weather, "notam" shows NOTAMs and "report"
 * shows both, though weather text is printed in any mode whenever a report carries one. Airports
 * appear in the map's iteration order, which a HashMap leaves unspecified. NOTAM field text and
 * source lines come from AirportUtilities helpers, and validity is a number of hours given as a
 * string.
 */
package info.applicate.airportsapp.utils;

import android.content.Context;

import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.AirportReport;
import info.applicate.airportsapp.models.NOTAMReport;
import info.applicate.airportsapp.models.WeatherReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirportDataReportTextGenerator {

    public static String makeText(Context context, HashMap<String, AirportReport> results, List<Airport> airports, final String validity, final String mode)
    {
        SimpleDateFormat dateFormatter = AirportUtilities.notamDateFormatter();
        SimpleDateFormat timeFormatter = AirportUtilities.notamTimeFormatter();

        String ret = "";

        // start font
        ret += "<html><body><font style=\"font-family:courier; font-size: 13px;\">";

        for (Map.Entry<String,AirportReport> entry : results.entrySet())
        {
            final AirportReport result = entry.getValue();

            // Airport header
            String header_ident = new String();
            // The ident is framed by 20 '=' on each side, e.g. key ABCD gives
            // ====================ABCD====================.
            header_ident = header_ident + Utils.repeatingCharacter(20, '=');
            header_ident = header_ident + entry.getKey();
            ret += String.format("<b>%s<br /><br /><br />", header_ident + Utils.repeatingCharacter(20, '='));

            // Weather reports
            if (result.weatherReport != null)
            {
                // In METAR and TAF, runs of five spaces become four non-breaking spaces, and a
                // null or empty text is replaced by a not-available notice.
                final WeatherReport weatherreport = result.weatherReport;

                // replace 5 spaces with HTML code

                String metar = weatherreport.METAR!=null&&!weatherreport.METAR.equals("")?weatherreport.METAR.replace("     ", "&nbsp;&nbsp;&nbsp;&nbsp;"):"*** METAR not available ***";
                String taf = weatherreport.TAF!=null&&!weatherreport.TAF.equals("")?weatherreport.TAF.replace("     ", "&nbsp;&nbsp;&nbsp;&nbsp;"):"*** TAF not available ***";
                ret += String.format("<b>METAR</b><br/>%s<br/><br/>", metar);
                ret += String.format("<b>TAF</b><br/>%s<br/><br/>", taf);
            }
            else if (mode.equals("weather")
                    || mode.equals("report"))
            {
                // A missing weather report in a mode that expects weather still prints both
                // placeholders, so every airport section has the same layout.
                String metar = "*** METAR not available ***";
                String taf = "*** TAF not available ***";
                ret += String.format("<b>METAR</b><br/>%s<br/><br/>", metar);
                ret += String.format("<b>TAF</b><br/>%s<br/><br/>", taf);
            }

            // NOTAM reports
            if (mode.equals("notam")
                    || mode.equals("report"))
            {
                // A null report and an empty report list print different notices: data missing
                // versus no NOTAM issued.
                final NOTAMReport notams = result.notamReport;

                if (notams == null)
                {
                    ret += "*** NOTAM information currently not available for this airport ***<br/><br/><br/>";
                }
                else if (notams.reports.size() == 0)
                {
                    ret += "*** No NOTAM issued for this airport ***<br/><br/><br/>";
                }
                else
                {
                    long originDate = notams.originDate;

                    // Integer.valueOf throws NumberFormatException if validity is not an integer
                    // string.
                    int timeInt = Integer.valueOf(validity);

                    // Example: validity "24" gives an end of originDate + 24*3600*1000 =
                    // originDate + 86,400,000 ms. The product is computed in int before being
                    // added to the long, so it is exact only while hours*3,600,000 fits in an int,
                    // up to 596 hours.
                    Date start = new Date(originDate);
                    // validity is given in hours
                    Date end = new Date(originDate + timeInt * 3600 * 1000);

                    ret += String.format("<b>%s</b><br/><br/>",
                            String.format("NOTAM For Period (%s h)<br/>Period: %s %s - %s %s",
                                    validity, dateFormatter.format(start), timeFormatter.format(start),
                                    dateFormatter.format(end), timeFormatter.format(end)));




                    // Each NOTAM is a HashMap keyed by field letter; From and To always print,
                    // while D, F and G print only when present.
                    for (final HashMap notamEntry : notams.reports)
                    {
                        String idString = AirportUtilities.idForNOTAM(notamEntry);
                        // The NEW marker is appended to the bold id line when AirportUtilities
                        // flags the entry.
                        if (AirportUtilities.isNewNOTAM(notamEntry)) idString = idString + " *** NEW ***";
                        ret += String.format("<b>%s</b><br/>", idString);

                        // B & C
                        ret += String.format("<b>From:</b> %s<br/>", AirportUtilities.stringForNOTAMKey(context, "B", notamEntry, AirportUtilities.notamDateFormatter()));
                        ret += String.format("<b>To:&nbsp;&nbsp;</b> %s<br/>", AirportUtilities.stringForNOTAMKey(context, "C", notamEntry, AirportUtilities.notamDateFormatter()));

                        // D
                        if (notamEntry.containsKey("D"))
                        {
                            ret += String.format("<b>Period:</b> %s<br/>", AirportUtilities.stringForNOTAMKey(context, "D", notamEntry, null));
                        }

                        ret += "<br />";

                        // E
                        String e = AirportUtilities.stringForNOTAMKey(context, "E", notamEntry, null);
                        // The E text keeps its spacing and line breaks in HTML by turning every
                        // space into &nbsp; and every newline into <br />.
                        e = e.replace(" ", "&nbsp;");
                        e = e.replace("\n", "<br />");
                        ret += String.format("%s<br/>", e);

                        // F & G
                        if (notamEntry.containsKey("F") || notamEntry.containsKey("G"))
                        {
                            // Either F or G is enough to print the Limits line, and both keys are
                            // looked up in that case.
                            ret += String.format("<br/><b>Limits:</b> %s to %s<br/>",
                                    AirportUtilities.stringForNOTAMKey(context, "F", notamEntry, null),
                                    AirportUtilities.stringForNOTAMKey(context, "G", notamEntry, null));
                        }
                        ret += "<br /><br />";

                    }
                }

            }
            // end of airport section
            ret += "<br /><br /><br />";
        }

        // sources section

        ret += String.format("<b>%s</b><br/><br/>", Utils.repeatingCharacter(40, '='));
        // Source lines follow the same mode rules as the sections above.
        if (mode.equals("weather") || mode.equals("report"))
        {
            ret += String.format("<b>%s<br/>", String.format("Weather Source:</b> %s", AirportUtilities.dataSourcesStringForResults("weather", airports, results)));
        }
        if (mode.equals("notam") || mode.equals("report"))
        {
            ret += String.format("<b>%s<br/>", String.format("NOTAM Source:</b> %s", AirportUtilities.dataSourcesStringForResults("notam", airports, results)));
        }
        ret += String.format("<br/><b>%s</b><br/>", "*** NOT FOR OPERATIONAL USE ***");
        ret += String.format("<b>%s</b><br/>", "Do not rely on this information for flight planning purposes");
        ret += String.format("<br/><b>%s</b><br/>", Utils.repeatingCharacter(40, '-'));
        ret += String.format("<b>%s</b><br/>", "Generated by Airports for Android");
        ret += String.format("<b>%s</b><br/>", "https://app-site.example");

        // end font
        ret += "</font></body></html>";

        return ret;
    }

}
