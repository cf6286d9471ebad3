/*
 * Downloads NOTAMs for a list of airports from the FAA PilotWeb page and turns the returned HTML
 * into NOTAMReport objects keyed by airport. getFullUrl builds the GET query from the airports'
 * ICAO identifiers and also reads the look-ahead hours setting, which getReport later uses, so it
 * has to run before getReport. getReport buffers the whole page, cuts it into one HTML block per
 * NOTAM and passes each block to parseNotamBlock, keeping only NOTAMs whose validity overlaps the
 * span from now to the end of the look-ahead window. parseNotamBlock pulls out the airport code,
 * creation time and raw text and calls parseNotamText, which recognises three text layouts;
 * parseNotamBlock then turns every start and end date into one printed form.
 */
package info.applicate.airportsapp.utils.NOTAM;

import android.content.Context;

import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.interfaces.NOTAMConnection;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.NOTAMReport;
import info.applicate.airportsapp.models.helper.AirportsError;
import info.applicate.airportsapp.tasks.data.DownloadNOTAM;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PilotWebNOTAMConnection implements NOTAMConnection {

    private final WeakReference<Context> contextRef;
    private final int limit = 25;
    /**
     * Look-ahead window in hours, set by getFullUrl from the user setting and read by getReport;
     * until getFullUrl runs it stays 0, so the window would end at the moment of download.
     */
    private int notamHours;
    /**
     * Counter for the numbers given to blocks whose text could not be parsed; it only grows for
     * the life of this object, so successive fallbacks get X0001, X0002 and so on.
     */
    private int syntheticIdCounter = 0;
    /**
     * Formats every B and C date stored in a result map; the English locale fixes the month
     * abbreviations whatever the device language, and no time zone is set, so the device default
     * applies.
     */
    SimpleDateFormat dateFormat;

    public PilotWebNOTAMConnection(WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
        dateFormat = new SimpleDateFormat("yyyy MMM dd HH:mm", Locale.ENGLISH);
    }

    @Override
    public String getBaseUrl() {
        return notamURL;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override
    public String getFullUrl(ArrayList<Airport> airportList, int reportType) {

        // Joins the identifiers with commas and no trailing separator: airports KJFK and KBOS give
        // "KJFK,KBOS", and an empty list gives an empty string.
        StringBuilder icaoStringBuilder = new StringBuilder();
        for (int i=0; i<airportList.size(); i++) {
            Airport airport = airportList.get(i);
            icaoStringBuilder.append(airport.icaoIdentifier);
            if (i != airportList.size() - 1) {
                icaoStringBuilder.append(",");
            }
        }
        String icaoString = icaoStringBuilder.toString();
        String urlString = String.format(notamURL + "?" + subString, icaoString);

        // The setting is read here rather than in getReport, so getReport's time window depends on
        // this call having run first; the referenced Context must still exist at this point, and
        // the setting is a string parsed as an integer.
        notamHours = Integer.parseInt(AirportsUserSettings.getNOTAMHours(contextRef.get().getApplicationContext()));
        if (notamHours < 1) {
            // look ahead at least one hour
            notamHours = 1;
        }

        return urlString;
    }

    @Override
    public String getDataSourceName() {
        return "U.S. FAA";
    }

    @Override
    public String getNotamUrl() {
        return notamURL;
    }

    @Override
    public String getHostName() {
        return hostName;
    }

    public final String notamURL = Utils.serverUrl("https://pilotweb.nas.faa.gov/PilotWeb/notamRetrievalByICAOAction.do");

    public final String hostName = "pilotweb.nas.faa.gov";

    /**
     * Query for the raw ICAO-format report; getFullUrl replaces %s with the comma-joined
     * identifiers as the retrieveLocId parameter.
     */
    public final String subString = "method=displayByICAOs&formatType=ICAO&retrieveLocId=%s&reportType=RAW&actionType=notamRetrievalByICAOs";

    private final String dataSource = "U.S. FAA";

    /**
     * Fills returnValue, keyed by airport identifier, with NOTAMs that have not ended and start
     * within notamHours, and returns it. An IOException sets an error on the task and returns a new
     * empty map instead. The first block that cannot be parsed sets error code 3 on the task and
     * stops processing of the rest.
     */
    @Override
    public HashMap getReport(URLConnection conn, ArrayList<Airport> airportList, int reportType, HashMap<String, NOTAMReport> returnValue, DownloadNOTAM task) {
        
        try {
            // The whole response is buffered into one string because the block pattern below has
            // to see complete multi-line HTML blocks.
            InputStream inputStream = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader in = new BufferedReader(reader, 100000);
            
            StringBuilder contentResponse = new StringBuilder();
            String pageInputLine;
            // pre tracks whether the reader is inside the preformatted NOTAM text: lines there are
            // joined with newlines so the text keeps its line breaks, and other HTML lines are
            // joined with spaces. The start marker is tested before appending and the end marker
            // after, so the opening and closing lines also end with a newline.
            boolean pre = false;
            while ((pageInputLine = in.readLine()) != null) {

                if (!pre && pageInputLine.contains("<span> <PRE>")) {
                    pre = true;
                }
                contentResponse.append(pageInputLine);
                if (pre) {
                    contentResponse.append("\n");
                }
                else {
                    contentResponse.append(" ");
                }
                // leave the preformatted section and keep reading
                if (pre && pageInputLine.contains("</PRE></span>")) {
                    pre = false;
                }
            }

            String responseString = contentResponse.toString();
            reader.close();
            in.close();

            Date currentDate = new Date();
            Date notamEndDate = new Date();
            // The long literals keep the multiplication in long arithmetic; with notamHours 6 the
            // window ends 6 × 3,600,000 = 21,600,000 ms from now.
            notamEndDate.setTime(notamEndDate.getTime() + notamHours * 60L * 60L * 1000L);

            List<String> groups = new ArrayList<>();
            // Each match is one result block: the outer div, the checkbox div and everything up to
            // the first following pair of closing divs; (?s) lets .*? cross line breaks, and the
            // lazy quantifier keeps neighbouring blocks apart.
            Pattern regex = Pattern.compile("(?s)<div id=\"resultsHomeLeft\">\\s*<div id=\"checkBoxLeft\">.*?</div>\\s*</div>");
            Matcher m = regex.matcher(responseString);
            while (m.find()) {
                groups.add(m.group(0));
            }

            for (String group:groups) {
                // process individual NOTAM

                HashMap<String, String> currentDict = parseNotamBlock(group);

                if (currentDict != null) {

                    // B and C arrive from parseNotamBlock already formatted with dateFormat, with
                    // WIE, UFN and PERM already resolved there.
                    String startDateString = currentDict.get("B");
                    Date startDate = Utils.dateFromString(startDateString);

                    String endDateString = currentDict.get("C");
                    Date endDate = Utils.dateFromString(endDateString);

                    // only NOTAMs within range
                    if (endDate.after(currentDate)) {
                        // Together with the test above this keeps a NOTAM whose validity overlaps
                        // now through notamEndDate; one that has ended or starts after the window
                        // is dropped without an error.
                        if (startDate.before(notamEndDate)) {
                            // Reports are grouped by this identifier, so several NOTAMs for one
                            // airport collect in the same NOTAMReport, including a report the
                            // caller already placed in returnValue.
                            String airportIdentifier = AirportUtilities.airportIdentifierForNOTAM(currentDict);
                            NOTAMReport report = returnValue.get(airportIdentifier);
                            if (report == null) {
                                report = new NOTAMReport();
                                report.airportIdentifier = airportIdentifier;
                                report.dataSource = this.getDataSourceName();
                                report.originDate = System.currentTimeMillis();
                            }
                            ArrayList<HashMap<String, String>> reportList = report.reports;

                            // When report.lastReport has the same NOTAM number as this entry, the
                            // new E text is appended to it on a new line; the current entry is
                            // still added to the list as well.
                            if (report.lastReport != null) {
                                HashMap<String, String> last = report.lastReport;
                                if (last.get("#").equals(currentDict.get("#"))) {
                                    String newString = last.get("E") + String.format("\n%s", currentDict.get("E"));
                                    last.put("E", newString);
                                }
                            }
                            reportList.add(currentDict);
                            report.setReports(reportList, true);
                            returnValue.put(airportIdentifier, report);
                        }
                    }
                }
                else {
                    // error downloading NOTAM
                    AirportsError error = new AirportsError();
                    error.errorMessage = "Error downloading NOTAM";
                    error.errorCode = 3;
                    task.setError(error, null);
                    break;
                }
            }
        }
        catch (IOException e) {
            Utils.log(e.toString());
            e.printStackTrace();
            // An I/O failure discards anything gathered so far: the caller gets a fresh empty map,
            // not returnValue.
            task.setError(new AirportsError(), null);
            return new HashMap<>();
        }
        return returnValue;
    }

    /**
     * Turns one HTML result block into a map keyed by field letter: A airport, # number, B start,
     * C end, plus D, E, F and G when present and $ for a SnowTAM. Returns null when the block has
     * no four-letter checkbox id, no PRE section or no CREATED/SOURCE trailer, which getReport
     * treats as an error.
     */
    private HashMap<String, String> parseNotamBlock(String block) {

        HashMap<String, String> currentDict = new HashMap<>(10);

        // remove extra spaces
        block = block.replaceAll("\\s+$", " ");
        block = block.replaceAll("\\r", " ");

        List<String> groups = new ArrayList<>();
        // The checkbox id carries the four-letter airport code; only the first match is used.
        Pattern regex = Pattern.compile("<input type=\"checkbox\" name=\"notamSelect\" value=\"[^\"]*\" id=\"([A-Z]{4})\">");
        Matcher m = regex.matcher(block);
        while (m.find()) {
            groups.add(m.group(1));
        }

        // airport code
        if (groups.size() > 0) {
            String airportcode = groups.get(0);
            currentDict.put("A", airportcode);

            List<String> contentRegExGroups = new ArrayList<>();
            // Only the first PRE section is read, tags included; they are turned into spaces
            // further down.
            Pattern contentRegEx = Pattern.compile("(?s)<PRE>(.*?)</PRE>");

            Matcher contentMatcher = contentRegEx.matcher(block);
            while (contentMatcher.find()) {
                contentRegExGroups.add(contentMatcher.group(0));
            }
            if (contentRegExGroups.size() > 0) {
                String content = contentRegExGroups.get(0);

                // get source and created dates
                String metaString = "";
                List<String> metaGroup = new ArrayList<>();

                // The trailer after CREATED: and SOURCE: runs to the end of the section; group 1
                // is the creation timestamp text and group 2 the source.
                String sourceRegEx = "(?s)CREATED: (.*)\\sSOURCE: (.*)$";
                Pattern sourceRegex = Pattern.compile(sourceRegEx);

                Matcher sourceMatcher = sourceRegex.matcher(content);
                if (sourceMatcher.find()) {
                    metaString = sourceMatcher.group(0);
                    metaString = metaString.replace("</PRE>", "");
                    metaGroup.add(sourceMatcher.group(1));
                    metaGroup.add(sourceMatcher.group(2));
                }

                if (metaGroup.size() > 1) {
                    String mCreated = metaGroup.get(0);
                    String sourceString = metaGroup.get(1);
                    String mSource = sourceString.trim();
                    sourceString = sourceString.replace(" ", "");
                    mSource = mSource.replace("</PRE>", "");

                    // The creation time is read as UTC from day, full month name, year and time;
                    // if parsing fails it stays null instead of rejecting the block.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM y HH:mm:ss", Locale.ENGLISH);
                    dateFormat.setTimeZone(Utils.utcTimeZone());
                    Date creationDate;
                    try {
                        creationDate = dateFormat.parse(mCreated);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                        creationDate = null;
                    }

                    // NOTAM text
                    String mNotamText = content.replace(metaString, "").trim();

                    mNotamText = mNotamText.replaceAll("\\s+$", " ");
                    mNotamText = mNotamText.replace("<PRE>", " ");
                    mNotamText = mNotamText.replace("</PRE>", " ");

                    HashMap<String, String> notamDictionary = parseNotamText(mNotamText.trim());

                    // Text that none of parseNotamText's layouts recognise is kept whole in E
                    // under a synthetic number, treated as in effect now until further notice.
                    if (notamDictionary == null || notamDictionary.size() < 1) {
                        notamDictionary = new HashMap<>();
                        notamDictionary.put("#", String.format("X%04d", ++syntheticIdCounter));
                        notamDictionary.put("B", "WIE");
                        notamDictionary.put("C", "UFN");

                        // Add it all into the field "E"
                        notamDictionary.put("E", mNotamText);
                    }

                    boolean isSnowTAM = false;
                    //noinspection ConstantConditions
                    if (notamDictionary.containsKey("$")) {
                        // SnowTAM
                        currentDict.put("$", "Y");
                        isSnowTAM = true;
                    }

                    currentDict.put("#", notamDictionary.get("#"));

                    String bDateString = notamDictionary.get("B");
                    String eDateString = notamDictionary.get("C");
                    // Index 0 fills B and index 1 fills C; each raw value is resolved to a Date
                    // and then written back with dateFormat.
                    String[] dates = {bDateString.trim(), eDateString.trim()};

                    for (int x=0; x<dates.length; x++) {
                        String dateString = dates[x];
                        String key = x == 0 ? "B" : "C";
                        Date rDate;

                        // "WIE" (with immediate effect) takes the creation time of the block, or
                        // the current time when the creation time could not be read.
                        if (dateString.equals("WIE")) {
                            rDate = creationDate != null ? creationDate : new Date();
                        }
                        else if (dateString.equals("UFN")) {
                            rDate = Utils.distantFuture(1893452400000L); // Jan 1 2030, 00:00 UTC+1
                        }
                        else if (dateString.equals("PERM")) {
                            rDate = Utils.distantFuture(2524518000000L); // Dec 31 2049, 00:00 UTC+1
                        }
                        else {
                            // Ten-digit values are read as yyMMddHHmm; a value of another length
                            // that starts with twelve digits is read as yyyyMMddHHmm, the form the
                            // SnowTAM branch of parseNotamText writes. Anything after the parsed
                            // digits is kept under BX or CX, so ten digits followed by EST store
                            // "EST" under CX.
                            int length = 10;
                            SimpleDateFormat dFormat;
                            if (dateString.length() != length && dateString.matches(String.format("^[0-9]{%d}.*", 12))) {
                                length = 12;
                                dFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
                                dFormat.setTimeZone(Utils.utcTimeZone());
                            }
                            else {
                                dFormat = new SimpleDateFormat("yyMMddHHmm", Locale.ENGLISH);
                                dFormat.setTimeZone(Utils.utcTimeZone());
                            }

                            try {
                                rDate = dFormat.parse(dateString.substring(0, length));
                            }
                            catch (ParseException e) {
                                e.printStackTrace();
                                rDate = null;
                            }

                            if (rDate != null) {
                                if (dateString.length() > length) {
                                    String leftOver = dateString.substring(length).trim();
                                    if (leftOver.length() > 0)
                                        currentDict.put(key + "X", leftOver);
                                }
                            }
                            else {
                                // An unreadable date becomes an extreme value: a start of half the
                                // current epoch milliseconds lies far in the past and an end of
                                // twice it lies far in the future, so getReport's range filter
                                // still keeps the NOTAM.
                                rDate = new Date();
                                if (x == 0) {
                                    rDate.setTime(System.currentTimeMillis() / 2);
                                }
                                else {
                                    rDate.setTime(System.currentTimeMillis() * 2);
                                }
                            }
                        }
                        currentDict.put(key, this.dateFormat.format(rDate));
                    }

                    if (notamDictionary.containsKey("D")) {
                        currentDict.put("D", notamDictionary.get("D"));
                    }

                    String bodyText = notamDictionary.get("E");

                    if (isSnowTAM) {
                        // SnowTAM text
                        int i = bodyText.indexOf("(");
                        if (i > 0) {
                            bodyText = bodyText.substring(i + 1);
                            bodyText = bodyText.trim();
                        }
                        if (bodyText.endsWith(")")) {
                            bodyText = bodyText.substring(0, bodyText.length() - 1);
                            bodyText = bodyText.trim();
                        }
                    }
                    else {
                        // NOTAM text
                        List<String> partGroups = new ArrayList<>();
                        // A trailing tag such as END PART 1 OF 3, which marks one piece of a
                        // multi-part NOTAM, is cut off the end of the body; the $ anchor ignores
                        // the same words elsewhere in the text.
                        Pattern partRegex = Pattern.compile("END PART [0-9]+ OF [0-9]+$");
                        Matcher partMatcher = partRegex.matcher(bodyText);
                        while (partMatcher.find()) {
                            if (partMatcher.groupCount() > 0) {
                                partGroups.add(partMatcher.group(1));
                            }
                            else {
                                partGroups.add(partMatcher.group(0));
                            }
                        }

                        if (partGroups.size() > 0) {
                            String tagString = partGroups.get(0);
                            bodyText = (bodyText.substring(0, bodyText.length() - tagString.length()));
                            bodyText = bodyText.trim();
                        }
                    }

                    currentDict.put("E", bodyText);

                    if (notamDictionary.containsKey("F")) {
                        currentDict.put("F", notamDictionary.get("F"));
                    }
                    if (notamDictionary.containsKey("G")) {
                        currentDict.put("G", notamDictionary.get("G"));
                    }
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }

        return currentDict;
    }

    /**
     * Splits plain NOTAM text into lettered fields, choosing the layout by how the text starts: a
     * leading '!', a SnowTAM identifier of SW plus two letters and four digits, or else ICAO text
     * with Q) to G) markers. Returns null when the chosen layout's pattern does not match, and
     * parseNotamBlock then falls back to a synthetic entry.
     */
    private HashMap<String, String> parseNotamText(String notam) {

        HashMap<String, String> notamDictionary = new HashMap<>();

        if (notam.charAt(0) == '!') { // if starts with !

            List<String> groups = new ArrayList<>();
            // Anchored at the start, so there is at most one match: a '!' code, the NOTAM number
            // as the second token, then a three- or four-character code. For "!JFK 01/123 JFK RWY
            // CLSD" the number is 01/123 and the remaining text starts at RWY.
            Pattern regex = Pattern.compile("^![A-Z]{3,4} ([^ ]+) [A-Z0-9]{3,4} ");
            Matcher m = regex.matcher(notam);
            int count = 0;
            String group0String = "";
            while (m.find()) {
                group0String = m.group(0);
                groups.add(m.group(1));
                count++;
            }
            if (count == 1) {
                notamDictionary.put("#", groups.get(0).trim().replaceAll("\\s+$", " "));
                notam = notam.substring(group0String.length());

                List<String> dates = new ArrayList<>();
                // Only the first WEF or TIL clause is used: WEF d1-d2 gives B d1 and C d2, WEF d1
                // alone gives C UFN, and TIL d1 gives B WIE and C d1; the ten-digit values fit the
                // yyMMddHHmm branch in parseNotamBlock.
                Pattern dateRegex = Pattern.compile("(?s)\\s(WEF|TIL)\\s+([0-9]{10})(?:-([0-9]{10}))?");
                Matcher dateMatcher = dateRegex.matcher(notam);
                if (dateMatcher.find()) {
                    dates.add(dateMatcher.group(1));
                    dates.add(dateMatcher.group(2));
                    dates.add(dateMatcher.group(3) != null ? dateMatcher.group(3) : "");
                }

                if (dates.size() == 3) {
                    String keyword = dates.get(0);
                    String date1String = dates.get(1);
                    String date2String = dates.get(2);

                    if (keyword.equals("WEF")) {
                        notamDictionary.put("B", date1String);
                        if (date2String.length() > 0) {
                            notamDictionary.put("C", date2String);
                        }
                        else {
                            notamDictionary.put("C", "UFN");
                        }
                    }
                    else {
                        notamDictionary.put("B", "WIE");
                        notamDictionary.put("C", date1String);
                    }
                    // The matched clause is replaced by a space so the dates do not appear again
                    // in the E text.
                    notam = notam.replace(dateMatcher.group(0), " ");
                }
                else {
                    // Without a date clause the NOTAM counts as in effect now until further
                    // notice.
                    notamDictionary.put("B", "WIE");
                    notamDictionary.put("C", "UFN");
                }
                notamDictionary.put("E", notam);
            }
            else {
                return null;
            }
        }
        else if (notam.matches("^SW[A-Z]{2}[0-9]{4}.*")) {
            // Snowtam
            notamDictionary.put("$", "Y");
            // Group 1 is the SnowTAM identifier and group 2 the eight-digit observation text,
            // which AirportUtilities turns into a Date.
            Pattern snowtamRegex = Pattern.compile("^(SW[A-Z]{2}[0-9]{4}) [A-Z]{4} ([0-9]{8})\\s");
            Matcher snowtamMatcher = snowtamRegex.matcher(notam);
            if (snowtamMatcher.find() && snowtamMatcher.groupCount() == 2) {
                String identifier = snowtamMatcher.group(1);
                notamDictionary.put("#", identifier);

                String issueDateString = snowtamMatcher.group(2);
                SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
                dFormat.setTimeZone(Utils.utcTimeZone());

                Date issueDate = AirportUtilities.snowtamObservationDateForText(issueDateString);
                Calendar calendar = GregorianCalendar.getInstance(Utils.utcTimeZone());
                calendar.setTime(issueDate);
                // Validity runs 24 hours from the observation, computed in UTC; both ends are
                // written as twelve-digit yyyyMMddHHmm, so parseNotamBlock reads them with the
                // four-digit-year format.
                calendar.add(Calendar.HOUR, 24);
                notamDictionary.put("B", dFormat.format(issueDate));
                notamDictionary.put("C", dFormat.format(calendar.getTime()));
                // E keeps everything after the identifier, including the airport code and
                // observation digits.
                notamDictionary.put("E", notam.substring(identifier.length()).trim());
            }
            else {
                // not a good SNOWTAM, return null;
                return null;
            }
        }
        else {
            // Normal NOTAM
            Pattern fieldsRegex = Pattern.compile("(?s)^(.*?) .*?(?:\\sQ\\)(.*?))?\\sA\\)(.*?)\\sB\\)(.*?)\\sC\\)(.*?)(?:\\sD\\)(.*?))*?\\sE\\)(.*)$", Pattern.DOTALL);
            Matcher fieldsMatcher = fieldsRegex.matcher(notam.trim());
            if (fieldsMatcher.find()) {
                notamDictionary.put("#", fieldsMatcher.group(1).trim());

                if (fieldsMatcher.group(2) != null && fieldsMatcher.group(2).length() > 0) {
                    notamDictionary.put("Q", fieldsMatcher.group(2).trim());
                }
                notamDictionary.put("A", fieldsMatcher.group(3).trim());
                notamDictionary.put("B", fieldsMatcher.group(4).trim());
                notamDictionary.put("C", fieldsMatcher.group(5).trim());
                if (fieldsMatcher.group(6) != null) {
                    if (fieldsMatcher.group(6).length() > 0) {
                        notamDictionary.put("D", fieldsMatcher.group(6).trim());
                    }
                }
                notamDictionary.put("E", fieldsMatcher.group(7).trim());
            }
            else {
                return null;
            }

            String originalMessage = notamDictionary.get("E");

            ArrayList<String> messageGroups = new ArrayList<>();
            // The greedy prefix picks the last whitespace-preceded F) in E; when both F) and G)
            // are found they become the lower and upper limits, and E is cut before the last "
            // F)".
            Pattern limitsRegex = Pattern.compile("(?s)^(?:.*)\\sF\\)(.*)\\sG\\)(.*)$");
            Matcher limitsMatcher = limitsRegex.matcher(originalMessage);
            while (limitsMatcher.find()) {
                messageGroups.add(limitsMatcher.group(1));
                messageGroups.add(limitsMatcher.group(2));
            }
            if (messageGroups.size() == 2) {
                notamDictionary.put("F", messageGroups.get(0));
                notamDictionary.put("G", messageGroups.get(1));
                int loc = originalMessage.lastIndexOf(" F)");
                originalMessage = loc > -1 ? originalMessage.substring(0, loc) : originalMessage;
                notamDictionary.put("E", originalMessage);
            }
        }

        return notamDictionary;
    }
}
