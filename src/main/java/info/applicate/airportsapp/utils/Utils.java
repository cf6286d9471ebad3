/*
 * Static helpers used across the app, with no state of their own. They cover server URL rewriting,
 * logging, connectivity, date and calendar marks, unit conversions and labels, colour string
 * reordering, HMAC signing, an id-list cursor loader, and mapping page numbers to fragments.
 * serverUrl and hmacWithKey read a system property on every call, so a value set beforehand takes
 * effect at once. The SNOWTAM path runs from getToolFromName through snowtamTextForStateGroups,
 * which formats each matched METAR runway-state group with snowtamField.
 */
package info.applicate.airportsapp.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.fragments.AirportReportDatabaseErrorFragment;
import info.applicate.airportsapp.fragments.AirportReportFragment;
import info.applicate.airportsapp.fragments.BaseFragment;
import info.applicate.airportsapp.fragments.BaseToolFragment;
import info.applicate.airportsapp.fragments.DocumentsPackListFragment;
import info.applicate.airportsapp.fragments.tools.ApproachPathFragment;
import info.applicate.airportsapp.fragments.tools.FuelUpliftFragment;
import info.applicate.airportsapp.fragments.tools.GreatCircleDistanceFragment;
import info.applicate.airportsapp.fragments.tools.SNOWTAMDecoderFragment;
import info.applicate.airportsapp.fragments.tools.TempCorrectionFragment;
import info.applicate.airportsapp.fragments.tools.WindComponentsFragment;
import info.applicate.airportsapp.models.Airport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /** The URL with its scheme and host replaced by the system property airports.server, when set. */
    public static String serverUrl(String url) {
        String server = System.getProperty("airports.server");
        return server == null ? url : url.replaceFirst("^https://[^/]+", server);
    }

    public static void log(String message) {
        // String.valueOf turns a null message into the text null instead of handing null to Log.
        Log.d("Airports", String.valueOf(message));
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, which is reported as offline.
        return info != null && info.isConnected();
    }

    public static TimeZone utcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    /** Reads the "yyyy MMM dd HH:mm" form the NOTAM parsers store; null when it does not parse. */
    public static Date dateFromString(String string) {
        if (string == null) return null;
        try {
            // Uses a new formatter on each call, with English month names and the default time
            // zone.
            return new SimpleDateFormat("yyyy MMM dd HH:mm", Locale.ENGLISH).parse(string);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date distantFuture(long millis) {
        return new Date(millis);
    }

    public static boolean isDistantFuture(Date date, long threshold) {
        // A null date is never distant future, and the threshold is inclusive.
        return date != null && date.getTime() >= threshold;
    }

    /** A new calendar each call, always at 1 Jan 0001 UTC: the "no timestamp" mark. */
    public static Calendar distantPast() {
        Calendar calendar = new GregorianCalendar(utcTimeZone());
        // clear() drops the current time fields, so only the set date remains, at midnight.
        calendar.clear();
        calendar.set(1, Calendar.JANUARY, 1);
        return calendar;
    }

    /** Minutes from b to a (a - b). */
    public static long differenceBetweenTwoCalendars(Calendar a, Calendar b) {
        // Integer division truncates toward zero, so 90 seconds apart gives 1 and -90 seconds
        // gives -1.
        return (a.getTimeInMillis() - b.getTimeInMillis()) / 60000;
    }

    public static String unitStringForUnit(int unit) {
        return unit == 1 ? "m" : "ft";
    }

    public static int feetToMeters(int feet) {
        // Rounded to the nearest metre: 1000 ft is 304.8 m, giving 305. The reverse turns 300 m
        // into 984.25 ft, giving 984.
        return (int) Math.round(feet * 0.3048);
    }

    public static int metersToFeet(int meters) {
        return (int) Math.round(meters / 0.3048);
    }

    public static int metersToNM(float meters) {
        // Uses nautical miles of 1852 m, rounded: 2778 m is 1.5 NM, giving 2.
        return Math.round(meters / 1852f);
    }

    public static String repeatingCharacter(int count, char c) {
        // A count of zero gives an empty string; a negative count throws
        // NegativeArraySizeException.
        char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /** "#AARRGGBB" (stored) to "RRGGBBAA" (backup and Dropbox files). */
    public static String getRGBAColor(String argb) {
        // For example, #80FF0000 becomes FF000080; starting at index 1 drops the leading #.
        return argb.substring(3) + argb.substring(1, 3);
    }

    /** "RRGGBBAA" to "#AARRGGBB"; the inverse of getRGBAColor. */
    public static String parseRGBAColor(String rgba) {
        // The last two characters become the alpha: FF000080 becomes #80FF0000. Input shorter than
        // six characters throws.
        return "#" + rgba.substring(6) + rgba.substring(0, 6);
    }

    /** HMAC-SHA256 in lower-case hex, keyed by the system property airports.report.key. */
    public static String hmacWithKey(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(System.getProperty("airports.report.key", "local-report-key").getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // Each of the 32 digest bytes becomes two hex digits, 64 characters in all; %02x
            // prints a negative byte unsigned, so -1 becomes ff.
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Failures are rethrown unchecked, so a caller never gets null back.
            throw new RuntimeException(e);
        }
    }

    public static CursorLoader getCursorLoaderSearchByIds(Context context, Uri uri, ArrayList<String> ids, String idColumn, String sortOrder) {
        // One placeholder per id, so three ids give idColumn IN (?,?,?), with the ids bound as
        // arguments rather than pasted into the SQL.
        String marks = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        return new CursorLoader(context, uri, null, idColumn + " IN (" + marks + ")", ids.toArray(new String[ids.size()]), sortOrder);
    }

    public static String fuelWeightUnitString(int unit) {
        return unit == 1 ? "lb" : "kg";
    }

    public static String fuelVolumeUnitStringForUnit(int unit) {
        switch (unit) {
            case 1: return "imp gal";
            case 2: return "US gal";
            // Unit 0 and any unknown value fall back to litres.
            default: return "L";
        }
    }

    public static String getErrorMessageFromCode(int code, Context context, String identifier) {
        switch (code) {
            case 1: return context.getString(R.string.error_notam_unknown_aerodrome, identifier);
            case 2: return context.getString(R.string.error_notam_date);
            // Codes other than 1 and 2 get the generic error text; only code 1 uses the
            // identifier.
            default: return context.getString(R.string.alert_error);
        }
    }

    public static boolean checkPlayServices(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /** Tool pages 40-46; 40 (METAR runway-state groups) and 46 (SNOWTAM text) open the SNOWTAM decoder read-only. */
    public static BaseToolFragment getToolFromName(int page, Airport airport, Object args) {
        switch (page) {
            case 40:
            case 46:
                // args must be null, a String, or a list of METAR group strings; any other type
                // fails on a cast.
                if (args instanceof ArrayList) {
                    args = snowtamTextForStateGroups((ArrayList<String>) args);
                }
                // A list always yields a String, possibly empty when no group matched, so it opens
                // the decoder with text. Only null args open an empty decoder.
                return args != null ? SNOWTAMDecoderFragment.newInstance((String) args) : new SNOWTAMDecoderFragment();
            case 41: return new WindComponentsFragment();
            case 42: return new FuelUpliftFragment();
            case 43: return new GreatCircleDistanceFragment();
            case 44: return new TempCorrectionFragment();
            case 45: return new ApproachPathFragment();
            default: return null;
        }
    }

    public static boolean pageIsTool(int page) {
        // Inclusive at both ends, matching the cases of getToolFromName.
        return page >= 40 && page <= 46;
    }

    /**
     * METAR groups R(runway)/(deposit)(extent)(depth)(friction) or R(runway)/CLRD(friction) as SNOWTAM fields
     * C, F, G and H over the three runway thirds; the extent has no SNOWTAM field, "/" is not reported.
     */
    private static String snowtamTextForStateGroups(ArrayList<String> groups) {
        // Group 1 is the runway, group 2 the deposit, group 3 the depth and group 4 the friction.
        // The extent digit is matched but not captured, and for CLRD groups 2 and 3 are null.
        Pattern pattern = Pattern.compile("^R?([0-9]{2}[LRC]?)/?(?:([0-9/])[0-9/]([0-9/]{2})|CLRD)([0-9/]{2})$");
        String text = "";
        for (String group : groups) {
            Matcher m = pattern.matcher(group);
            // Groups that do not match are skipped, so a list with no match gives an empty string.
            if (!m.find()) continue;
            // A cleared runway counts as deposit 0, which prints F) NIL/NIL/NIL and no G field.
            String deposit = m.group(2) == null ? "0" : m.group(2);
            String depth = m.group(3);
            String friction = m.group(4);
            // depths 92-98 code 10-40 cm in 5 cm steps; friction 91-95 and 99 are the SNOWTAM braking codes 1-5 and 9
            if (depth != null && depth.matches("9[2-8]")) depth = String.valueOf((Integer.valueOf(depth) - 90) * 50);
            // Example: R06/419293 gives deposit 4, depth 92 turned into (92 - 90) * 50 = 100, and
            // friction 93 cut to 3, so the output is C) 06 F) 4/4/4 G) 100/100/100 H) 3/3/3.
            if (friction.matches("9[1-59]")) friction = friction.substring(1);
            // Each runway's text ends in a space and is appended directly, so several groups run
            // together; for example, R88/CLRD95 adds C) 88 F) NIL/NIL/NIL H) 5/5/5.
            text += String.format("C) %s ", m.group(1)) + (deposit.equals("0") ? "F) NIL/NIL/NIL " : snowtamField('F', deposit) + snowtamField('G', depth))
                    + snowtamField('H', friction);
        }
        return text;
    }

    private static String snowtamField(char field, String value) {
        // A null value, or one containing a slash such as //, leaves the field out; otherwise the
        // value is repeated for the three runway thirds.
        return value == null || value.contains("/") ? "" : String.format("%1$c) %2$s/%2$s/%2$s ", field, value);
    }

    public static BaseFragment getDetailViewFromName(int pageId, ArrayList<Airport> airports) {
        switch (pageId) {
            case 8: return new DocumentsPackListFragment();
            case 21: return AirportReportFragment.newInstance(airports, "report");
            // Page 26 reads the first airport, so its list must not be empty; page 8 ignores the
            // list.
            case 26: return AirportReportDatabaseErrorFragment.newInstance(airports.get(0));
            default: return null;
        }
    }
}
