/*
 * Downloads NOTAMs for a list of airports by POSTing a form-encoded query to a NOTAM web page and
 * scraping the HTML reply into per-airport NOTAMReport entries in the caller's map. getReport
 * writes the body built by getFullUrl and reads the whole reply into one string. It then checks
 * for an error message block, and otherwise calls parseNotamBlock over and over. Each call cuts
 * out the next <pre>…</pre> block, starting at the instance field searchOffset, and moves that
 * field past the block. Each block becomes a map keyed by item letter: "#" for the NOTAM id, "$"
 * marking a SNOWTAM, "A" to "G" and "Q" for items, and "BX"/"CX" for text after a date.
 * Back-to-back blocks with the same shortened id are merged into one entry.
 */
package info.applicate.airportsapp.utils.NOTAM;

import android.content.Context;
import android.text.TextUtils;

import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.interfaces.NOTAMConnection;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.NOTAMReport;
import info.applicate.airportsapp.models.helper.AirportsError;
import info.applicate.airportsapp.tasks.data.DownloadNOTAM;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SIANOTAMConnection implements NOTAMConnection {

    private final WeakReference<Context> contextRef;

    public SIANOTAMConnection(WeakReference<Context> context) {
        super();
        // Format template: the first %s takes the airport fields, which already end in "&", then
        // the yyyy/MM/dd date, the HH:mm time and the %d duration in hours; the fixed flags ask
        // for English text and the complete display mode.
        this.subString = "%sAERO_Date_DATE=%s&AERO_Date_HEURE=%s&AERO_Duree=%d&AERO_CM_REGLE=1&AERO_CM_GPS=1&AERO_CM_INFO_COMP=1&AERO_Langue=EN&ModeAffichage=COMPLET&bResultat=true";

        this.contextRef = context;
        this.searchOffset = 0;

        // The parse pattern has two spaces between day and hour to match the dates in B) and C)
        // items; its 18-character pattern length is also used to find text trailing a date, while
        // displayFormat writes the same fields with a single space.
        this.parseFormat = new SimpleDateFormat("yyyy MMM dd  HH:mm", Locale.ENGLISH);
        this.displayFormat = new SimpleDateFormat("yyyy MMM dd HH:mm", Locale.ENGLISH);
    }

    // data source name
    private final String sourceName = "SIA France";
    @Override
    public String getDataSourceName() {
        return sourceName;
    }

    // notam url
    public final String notamURL = Utils.serverUrl("https://notamweb.aviation-civile.gouv.fr/Script/IHM/Bul_Aerodrome.php");
    @Override
    public String getNotamUrl() {
        return notamURL;
    }

    // host name
    public final String hostName = "notamweb.aviation-civile.gouv.fr";
    @Override
    public String getHostName() {
        return hostName;
    }

    // request method
    @Override
    public String getRequestMethod() {
        // The query is sent as the request body (see getReport), not appended to the address.
        return "POST";
    }

    // request content type
    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String getBaseUrl() {
        return notamURL;
    }

    // query parameters
    public final String subString;

    // build complete url
    @Override
    public String getFullUrl(ArrayList<Airport> airports, int reportType) {
        // Each airport becomes an indexed form field with its brackets percent-encoded (%% escapes
        // the percent for String.format); for example two airports ABCD and EFGH give
        // "AERO_Tab_Aero%5B0%5D=ABCD&AERO_Tab_Aero%5B1%5D=EFGH&".
        String airportsString = "";
        for (int i = 0; i < airports.size(); i++) {
            Airport airport = airports.get(i);
            String fromatted = String.format("AERO_Tab_Aero%%5B%d%%5D=%s&", i, airport.icaoIdentifier);
            airportsString = airportsString + fromatted;
        }

        //Get NOTAM period in hours from settings
        int hoursBackInt = Integer.parseInt(AirportsUserSettings.getNOTAMHours(contextRef.get().getApplicationContext()));
        //Allow for a min of 10 hours
        if (hoursBackInt < 10) hoursBackInt = 10;
        //Allow for a max of 96 hours
        if (hoursBackInt > 96) hoursBackInt = 96;

        // hoursBackInt becomes the AERO_Duree value after clamping, so a setting of 4 is sent as
        // 10 and 120 as 96; a setting that is not an integer throws from parseInt, and contextRef
        // must still hold its Context here.
        Date today = new Date();

        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(Utils.utcTimeZone());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        sdf.setTimeZone(Utils.utcTimeZone());
        // Both the formatter and its calendar use UTC, so date and time describe the current UTC
        // moment whatever the device time zone is.
        sdf.setCalendar(cal);

        String fromatedDate = sdf.format(today);
        // Reuses the same UTC formatter for the time part, so date and time come from the same
        // instant.
        sdf.applyPattern("HH:mm");
        String fromatedTime = sdf.format(today);

        // Despite the method name this is a form body, not a URL; the reportType argument is not
        // used.
        return String.format(subString, airportsString, fromatedDate, fromatedTime, hoursBackInt);
    }

    /**
     * Returns downloadData after filling it in place with one NOTAMReport per airport identifier;
     * on a reported error, nothing is parsed.
     */
    @Override
    public HashMap getReport(URLConnection urlConnection, ArrayList<Airport> airports, int reportType, HashMap<String, NOTAMReport> downloadData, DownloadNOTAM downloadNOTAM) {

        try {
            // The body must be written and closed before getInputStream sends the request;
            // writeBytes writes only the low byte of each char, which is enough for this ASCII
            // body.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            String requestString = getFullUrl(airports, 0);
            wr.writeBytes(requestString);
            wr.flush();
            wr.close();


            InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(inputStreamReader, 100000);
            StringBuilder builder = new StringBuilder();
            String line;
            // isInfoLine marks lines inside an E) item so they keep their line breaks; every other
            // line is joined with a single space, which turns the page into one long line for the
            // regex and indexOf searches below.
            boolean isInfoLine = false;
            while ((line = reader.readLine()) != null) {
                // check if line is the start of info
                if (line.contains("<font") &&
                        line.contains("E)")) {
                    // An info block starts on a line holding both a font tag and "E)".
                    isInfoLine = true;
                }

                // build string from all lines
                builder.append(line);
                if (isInfoLine) {
                    builder.append(" \n"); // add line break for info
                } else {
                    builder.append(" "); // add empty space character
                }

                // end of info block
                if (isInfoLine && line.contains("</font>") && !line.contains("E)")) {
                    // The block ends on a later line that closes the font without another "E)"; a
                    // line that opens E) and also holds </font> does not end it by itself.
                    isInfoLine = false;
                }
            }
            String toParse = builder.toString().trim();
            inputStreamReader.close();

            reader.close();

            //Some error handling

            boolean error = false;

            // An error message box means the query failed; group 1 is the message text inside it.
            Pattern errorPattern = Pattern.compile("<div align=\\'left\\'><font class=\\'MSG_ERREUR\\'>(.*)</font></div>");
            Matcher errorMatcher = errorPattern.matcher(toParse);
            if (errorMatcher.find()) {
                error = true;

                String errorText = errorMatcher.group(1);
                Pattern idpattern = Pattern.compile("The OACI code '([A-Z]{4})' doesn't exist for an aerodrome.");
                Matcher matcher = idpattern.matcher(errorText);

                // Error codes: 1 for an unknown aerodrome, with its four-letter code kept as
                // identifier; 2 when the whole message matches the validity-date sentence (matches
                // needs the full text); 3 for anything else, with the raw message kept.
                int code = 3;
                AirportsError airportsError = new AirportsError();
                if (matcher.find() && matcher.groupCount() > 0) {
                    code = 1;
                    airportsError.identifier = matcher.group(1);
                } else if (errorText.matches("The validity date must be after the current date")) {
                    code = 2;
                } else {
                    airportsError.errorMessage = errorText;
                }
                airportsError.errorCode = code;

                // The request body goes with the error, and the parsing branch below is skipped.
                downloadNOTAM.setError(airportsError, requestString);
            }


            if (!error) {
                String lastKey = "";
                HashMap parsedData = new HashMap();
                do {
                    // The loop stops when searchOffset has passed the end of the text, or returns
                    // at once when parseNotamBlock finds no further complete <pre>…</pre> pair.
                    if (searchOffset >= toParse.length()) {
                        break;
                    }
                    parsedData = parseNotamBlock(toParse);
                    if (parsedData == null) {
                        return downloadData;
                    }

                    // If no airport identifier can be found for a block, continue jumps to the
                    // while test; parsedData is non-null there, so the loop goes on to the next
                    // block.
                    String airportIdentifier = AirportUtilities.airportIdentifierForNOTAM(parsedData);
                    if (airportIdentifier == null) {
                        continue;
                    }

                    // An airport's existing report is reused, so blocks from this and earlier
                    // calls build up in the same report; a new report is stamped with this source
                    // and the current time.
                    NOTAMReport report = downloadData.get(airportIdentifier);
                    if (report == null) {
                        report = new NOTAMReport();
                        report.airportIdentifier = airportIdentifier;
                        report.dataSource = this.getDataSourceName();
                        report.originDate = System.currentTimeMillis();
                    }

                    ArrayList<HashMap<String, String>> reports;
                    if (report.reports != null)
                        reports = report.reports;
                    else
                        reports = new ArrayList<HashMap<String, String>>();

                    // SNOWTAMs ("$") and blocks without an id are appended unchanged and never
                    // merged.
                    if (!parsedData.containsKey("$")) {
                        String key = (String) parsedData.get("#");
                        if (!TextUtils.isEmpty(key)) {
                            // Only the first two characters after the slash are kept, so an id
                            // line such as "A1234/16 NOTAMN" becomes "A1234/16" and is used as the
                            // merge key.
                            String[] parts = key.split("/");
                            String type = parts[0];
                            String year = parts[1];
                            if (year.length() > 2) {
                                key = type + String.format("/%s", year.substring(0, 2));
                                parsedData.put("#", key);
                            }

                            // The same id as the previous block means a continuation: its E text
                            // is added after a newline to the earlier entry, and any D, F or G
                            // values replace the earlier ones, instead of adding a new entry.
                            if (key.equals(lastKey)) {
                                HashMap lastNotamReport = report.lastReport;

                                String INFO = (String) lastNotamReport.get("E") + "\n";
                                INFO += (String) parsedData.get("E");
                                lastNotamReport.put("E", INFO);
                                String replacedKeys[] = {"D", "F", "G"};
                                for (String str : replacedKeys) {
                                    if (parsedData.get(str) != null)
                                        lastNotamReport.put(str, parsedData.get(str));
                                }
                            } else {
                                reports.add(parsedData);
                                report.lastReport = parsedData;
                            }
                            // lastKey changes only for keyed non-SNOWTAM blocks, so a SNOWTAM
                            // between two parts of one NOTAM does not stop them being merged.
                            lastKey = key;

                        } else {
                            reports.add(parsedData);
                        }
                    } else {
                        reports.add(parsedData);
                    }

                    // The list and report are written back on every pass, so a block seen by an
                    // early return is already stored.
                    report.setReports(reports, true);
                    downloadData.put(airportIdentifier, report);
                } while (parsedData != null);
            }
        } catch (IOException e) {
            // IO failures leave whatever was gathered so far in downloadData, and report an error.
            e.printStackTrace();
            Utils.log(e.getMessage());
            // The error carries no request string.
            downloadNOTAM.setError(new AirportsError(), null);
        }
        return downloadData;
    }

    /**
     * Position in the reply text where the next parseNotamBlock search starts; the constructor
     * sets it to 0 and each parsed block moves it past its closing tag.
     */
    private int searchOffset;
    SimpleDateFormat parseFormat;
    SimpleDateFormat displayFormat;

    /**
     * Returns the item map of the next block, or null when no <pre> and later </pre> are found
     * after searchOffset, or when <pre> is at index 0.
     */
    private HashMap<String, String> parseNotamBlock(String stringWithNotam) {
        int startIndex = stringWithNotam.indexOf("<pre>", searchOffset);
        int endIndex = stringWithNotam.indexOf("</pre>", searchOffset);

        if (startIndex > 0 && endIndex > 0 && startIndex < endIndex) {

            // Skips the five characters of "<pre>".
            startIndex += 5;

            String notamText = stringWithNotam.substring(startIndex, endIndex).trim();

            HashMap<String, String> notamMap = new HashMap<String, String>();

            // Splitting on the entry font tag gives the id text first, then one piece per item.
            String[] lines = notamText.split("<font class='NOTAM-ENT'>");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];

                line = line.replace("<font class='NOTAM-CORPS'>", "");

                // SNOWTAM pieces are split on "</font": the first word of the third part gives the
                // key, and its third word is the observation time parsed by AirportUtilities.
                if (line.matches(".*-SNOWTAM-.*")) {
                    String snowtam = line.replace(">", "").trim();
                    String[] parts = snowtam.split("</font");
                    String info = parts[2].trim();
                    parts = info.split(" ");
                    String key = String.format("SNOWTAM-%s", parts[0].trim());
                    Date date = AirportUtilities.snowtamObservationDateForText(parts[2].trim());
                    // The validity ends 24 hours after observation: 86400000 ms = 24 × 60 × 60 ×
                    // 1000.
                    Date end = new Date(date.getTime() + 86400000L);

                    String notam = snowtam.replace("</font>", " ");
                    notam = notam.replace(">", "").trim();
                    //remove Date-time of SNOWTAM-EDDMSWIC-1601151930 (
                    int startNum = notam.indexOf("(");
                    // Keeps only the text between the first "(" and the last ")" when both are
                    // present and not at index 0.
                    int endNum = notam.lastIndexOf(")");
                    if (startNum > 0 && endNum > 0) {
                        notam = notam.substring(startNum + 1, endNum);
                    }
                    notam = notam.replaceAll("[\\r\\n]+\\s", "").trim();
                    // The airport code is the first four characters after "A)", once line breaks
                    // followed by whitespace are removed.
                    int startAirportCodeNum = notam.indexOf("A)") + 2;
                    String airportIdNum = notam.substring(startAirportCodeNum);
                    airportIdNum = airportIdNum.replaceAll("[\\r\\n]+\\s", "").trim();
                    airportIdNum = airportIdNum.substring(0, 4);

                    //Put it in the map with $ to indicate SNOWTAM
                    notamMap.put("#", key);
                    notamMap.put("$", "Y");
                    notamMap.put("A", airportIdNum);
                    notamMap.put("B", displayFormat.format(date));
                    notamMap.put("C", displayFormat.format(end));
                    notamMap.put("E", notam);
                    // continue skips the normal item handling below for this piece.
                    continue;
                }

                // The closing font tags and any leftover ">" from the split tags are removed,
                // leaving "X) value" text.
                line = line.replace("</font>", "");
                line = line.replace(">", "");

                line = line.trim();

                // The first piece carries the NOTAM id.
                if (i == 0) {
                    // line has notam key
                    notamMap.put("#", line);
                } else {
                    // line has notam value
                    if (line.length() <= 2) {
                        // Pieces of two characters or fewer, such as a bare "E)", have no value.
                        continue;
                    }
                    char startChar = line.charAt(0);
                    char nextChar = line.charAt(1);

                    // Only A to G and Q followed by ')' count as items; other text is ignored.
                    if (!(startChar >= 'A' && startChar <= 'G' || startChar == 'Q') || nextChar != ')') {
                        continue; // line is not in notam format
                    }

                    String key = line.substring(0, 1);
                    // The value is what follows the "X)" prefix, with carriage returns followed by
                    // whitespace removed.
                    String value = line.substring(2).replaceAll("[\\r]+\\s", "").trim();

                    if (startChar == 'B' || startChar == 'C') {
                        if (value.equals("PERM")) {
                            // A PERM validity is stored as the fixed far-future date from
                            // Utils.distantFuture, so it formats like any other date.
                            Date permDate = Utils.distantFuture(2524518000000L);
                            notamMap.put(key, displayFormat.format(permDate));
                        } else {
                            // B) and C) times are read as UTC.
                            parseFormat.setTimeZone(Utils.utcTimeZone());
                            try {
                                Date date = parseFormat.parse(value);
                                notamMap.put(key, displayFormat.format(date));

                                // parse reads only the date at the front of the value; for
                                // example, an 18-character date followed by " EST" in a C) item
                                // stores "EST" under "CX".
                                if (parseFormat.toPattern().length() < value.length()) {
                                    String rest = value.substring(parseFormat.toPattern().length());
                                    rest = rest.replaceAll("[\\r\\n]+\\s", "").trim();

                                    if (rest.length() > 0) {
                                        notamMap.put(key + "X", rest); // some dates have extra info, save extra info to another key
                                    }
                                }


                            } catch (ParseException e) {
                                // If the date cannot be parsed, that key is left out, but the rest
                                // of the block is still returned.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        notamMap.put(key, value);
                    }
                }
            }

            // Moves past "</pre>" (six characters) so the next call finds the next block.
            searchOffset = endIndex + "</pre>".length();
            return notamMap;
        }
        return null;
    }
}
