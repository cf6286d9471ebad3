package info.applicate.airportsapp.utils;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.util.SparseArray;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.AirportReport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.acos;
import static java.lang.Math.asin;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

@SuppressWarnings("All")
public class AirportUtilities extends Utils {

    /**
     * Returns a UTC offset string in form of +-X hours (plus minus minutes)
     * for the current offset of the given time zone.
     *
     * @param timeZoneIdentifier The string representing the time zone identifier (e.g. EST-EDT)
     * @return A UTC offset string in form of +-X hours (plus minus minutes)
     */
    public static String utcOffsetStringForSecondsFromTimeZone(String timeZoneIdentifier) {
        // Offset is taken for the current instant, so a zone with daylight saving yields different
        // strings across the year. An unknown identifier falls back to GMT and yields "UTC".
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneIdentifier);
        Date now = new Date();
        int seconds = timeZone.getOffset(now.getTime()) / 1000;
        String utcOffsetString;
        // Hours and minutes are split from the absolute value so the sign is printed once; e.g.
        // -16200 s becomes "UTC -4:30".
        int absSeconds = Math.abs(seconds);
        int hours = absSeconds / 3600;
        int minutes = absSeconds % 3600 / 60;
        // Zero offset prints bare "UTC" with no sign or digits.
        if (absSeconds != 0) {
            String operand = "";
            if (seconds < 0) {
                operand = "-";
            } else if (seconds > 0) {
                operand = "+";
            }
            if (minutes == 0) {
                utcOffsetString = String.format("UTC %s%d", operand, hours);
            } else {
                utcOffsetString = String.format("UTC %s%d:%02d", operand, hours, minutes);
            }
        } else {
            utcOffsetString = "UTC";
        }
        return utcOffsetString;
    }

    /**
     * Returns the braking action string for a given friction value.
     *
     * @param frictionValue Friction value used against the friction scale
     * @param isWet Selects which of the two friction scales is used
     * @return Braking action string for friction value
     */
    public static String brakingActionStringForFrictionValue(int frictionValue, boolean isWet) {
        // Thresholds run from highest to lowest; each action is chosen by the first threshold the
        // value meets or exceeds.
        int[] metrics = new int[5];
        if (isWet) {
            metrics[0] = 42;
            metrics[1] = 40;
            metrics[2] = 37;
            metrics[3] = 35;
            // On the wet scale anything below 31 falls through to "UNRELIABLE".
            metrics[4] = 31;
        } else {
            metrics[0] = 40;
            metrics[1] = 36;
            metrics[2] = 30;
            metrics[3] = 26;
            // The dry scale's lowest threshold is 0, so only negative values give "UNRELIABLE".
            metrics[4] = 0;
        }
        // Find action
        String action;
        if (frictionValue >= metrics[0]) {
            action = "GOOD";
        } else if (frictionValue >= metrics[1]) {
            action = "MEDIUM to GOOD";
        } else if (frictionValue >= metrics[2]) {
            action = "MEDIUM";
        } else if (frictionValue >= metrics[3]) {
            action = "MEDIUM to POOR";
        } else if (frictionValue >= metrics[4]) {
            action = "POOR";
        } else {
            action = "UNRELIABLE";
        }
        return action;
    }

    /***********************************************
     * CSV representation of airports & alternates *
     ***********************************************/

    /**
     * Returns a comma-separated string of airport identifiers in the given ArrayList of Airport objects.
     *
     * @param airports Airports to extract identifiers and represent as string
     * @return A comma-separated string of IDs extracted from airports in the array
     */
    public static String airportsHistoryToString(ArrayList<Airport> airports) {
        // An empty list gives an empty string; the trailing comma is left off the last id.
        int count = airports.size();
        String airportsString = "";
        for (int i = 0; i < count; i++) {
            Airport currentAirport = airports.get(i);
            airportsString += currentAirport.id;
            if (i != count - 1) {
                airportsString += ",";
            }
        }
        return airportsString;
    }

    /**
     * Returns an ArrayList of invalid Airport objects with IDs extracted
     * from a comma-separated string.
     *
     * @param airportsString Comma-separated string with airport codes
     * @return Array of invalid Airport objects with IDs extracted from string
     */
    public static ArrayList<Airport> airportsHistoryFromString(String airportsString) {

        ArrayList<Airport> airports = new ArrayList<>();
        // Every non-empty fragment must parse as an integer; an empty input string yields one
        // empty fragment, which is skipped.
        String[] fragments = airportsString.split(",");
        for (String fragment : fragments) {
            if (fragment.isEmpty()) continue;

            // Only the id is set on each Airport; all other fields stay at their defaults.
            Airport airport = new Airport();
            airport.id = Integer.valueOf(fragment);
            airports.add(airport);
        }
        return airports;
    }

    /**
     * Returns an ArrayList of alternate airport identifier strings extracted from
     * the comma-separated string list of Airport objects representation.
     *
     * @param airportsString Comma-separated airport codes
     * @param shouldSkipFirst Whether the first element of the input should
     *                        be skipped as like being a header element
     * @return Array of alternate airport IDs from the string representation
     */
    public static ArrayList<String> airportsAlternatesGetIdentifiers(String airportsString, boolean shouldSkipFirst) {
        ArrayList<String> identifiers = new ArrayList<>();
        String[] fragments = airportsString.split(",");
        int count = fragments.length;
        // The parity test uses the absolute index, so skipping the first element does not shift
        // which fragments are taken: only even positions are read either way.
        int startIndex = shouldSkipFirst ? 1 : 0;
        for (int i = startIndex; i < count; i++) {
            // The string alternates id and data fields, so ids sit at even indexes; "12,a,34,b"
            // yields ["12","34"].
            if(i % 2 == 0) {
                identifiers.add(fragments[i]);
            }
        }
        return identifiers;
    }

    /**
     * Returns an int array containing identifiers of alternates extracted from the string
     * argument in compact format (each second element of a string, disregarding codes).
     *
     * @param airportsStringCompact Comma-separated airport codes
     * @param shouldSkipFirst Whether the first element of the input should
     *                        be skipped as like being a header element
     * @return Int array of alternate airport IDs extracted from string
     */
    public static int[] airportsAlternatesGetIdentifiersArray(String airportsStringCompact, boolean shouldSkipFirst) {
        String[] fragments = airportsStringCompact.split(",");
        int count = fragments.length;
        List<Integer> identifiers = new ArrayList<>();

        int startIndex = shouldSkipFirst ? 1 : 0;
        for (int i = startIndex; i < count; i++) {
            if(i % 2 == 0) {
                // Non-numeric ids such as "empty" are silently dropped, so the result can be
                // shorter than the number of pairs.
                try {
                    identifiers.add(Integer.valueOf(fragments[i]));
                } catch (NumberFormatException e) {
                }
            }
        }
        // Copies the boxed list into a primitive array sized to the ids that parsed.
        int[] identifierIntArray = new int[identifiers.size()];
        for (int i = 0; i < identifiers.size(); i++) {
            identifierIntArray[i] = identifiers.get(i);
        }
        return identifierIntArray;
    }


    /**
     * Returns a SparseArray containing identifiers and distance information
     * extracted from the string argument in compact format (each second and third element
     * of a string, disregarding codes, forming a key and value of a sparse array).
     *
     * @param airportsStringCompact Comma-separated airport codes and distance-bearing information
     * @return SparseArray of mapped airport codes from the string representation
     */
    public static SparseArray<String> airportsAlternatesGetCachedSparseArray(String airportsStringCompact) {
        SparseArray<String> cachedSparseArray = new SparseArray<>();
        String[] fragments = airportsStringCompact.split(",");
        int count = fragments.length;

        // lastID stays at the previous valid id when an id fragment fails to parse, so the
        // following value overwrites that earlier id's entry.
        int lastID = -1;
        for (int i = 0; i < count; i++) {
            if (i % 2 == 0) { // index pair %2=0
                // This is indexing parameter
                try {
                    lastID = Integer.valueOf(fragments[i]);
                } catch (NumberFormatException e) {
                }
            } else {
                // This is value parameter
                if (lastID >= 0) {
                    String value = fragments[i];
                    // A repeated id keeps only its last value.
                    cachedSparseArray.put(lastID, value);
                }
            }
        }
        return cachedSparseArray;
    }

    /**
     * Returns a comma-separated string of airport identifiers and their bearing and distance
     * from the airport in the given ArrayList of Airport objects.
     *
     * @param airports Airports to extract identifiers and represent as string
     * @return A comma-separated string of IDs and distance/bearing data extracted from airports in the array
     */
    public static String airportsAlternatesToString(List<Airport> airports) {
        int count = airports.size();
        // A single-element list is encoded as "empty", the same as an empty list in the other
        // encoders; an empty list here returns an empty string.
        if (count == 1) return "empty";
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < count; i++) {
            // Each airport contributes two fields, id then distance/bearing, matching the even/odd
            // layout read by the parsers above.
            sb.append(String.valueOf(airports.get(i).id));
            sb.append(",");
            sb.append(airports.get(i).getDistanceAndBearingIdentifier());
            if (i != count - 1) sb.append(",");
        }

        return sb.toString();
    }

    /**
     * Returns a comma-separated string of airport identifiers (preserving selected airport id key)
     * and an empty string for airport distance/bearing data in the given int[] array of Airport ids.
     *
     * @param selectedIdentifier Identifier of selected airport (key)
     * @param slaveIdentifiers Airports to extract identifiers and represent as string
     * @return A comma-separated string of alternate airports identifiers and empty alternate data fields
     */
    public static String stringListAlternatesToString(String selectedIdentifier, int[] slaveIdentifiers) {
        int count = slaveIdentifiers.length;
        // With no alternates the selected id is not written either.
        if (count == 0) return "empty";
        StringBuilder stringBuilder = new StringBuilder();

        // Add selected id with mock airport
        stringBuilder.append(selectedIdentifier);
        stringBuilder.append(",");
        stringBuilder.append("empty");
        stringBuilder.append(",");

        for (int i = 0; i < count; i++) {
            stringBuilder.append(String.valueOf(slaveIdentifiers[i]));
            stringBuilder.append(",");
            stringBuilder.append("empty");
            if (i != count - 1) stringBuilder.append(",");
        }

        return stringBuilder.toString();
    }

    /**
     * Returns a comma-separated string of airport identifiers
     * and an empty string for airport distance/bearing data in the given list of Airport ids.
     *
     * @param slaveIdentifiers Airports to extract identifiers and represent as string
     * @return A comma-separated string of alternate airports identifiers and empty alternate data fields
     */
    public static String arrayListAlternatesToString(ArrayList<String> slaveIdentifiers) {
        int count = slaveIdentifiers.size();
        // An empty list gives "empty" rather than an empty string.
        if (count == 0) return "empty";
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < count; i++) {
            stringBuilder.append(String.valueOf(slaveIdentifiers.get(i)));
            stringBuilder.append(",");
            stringBuilder.append("empty");
            if (i != count - 1) stringBuilder.append(",");
        }

        return stringBuilder.toString();
    }

    /**
     * Returns the user-specified minimum runway length in feet used for nearest airports download.
     *
     * @param context Context to extract shared preference value from
     * @return Minimum runway length in feet
     */
    public static int nearestAirportsMinimumRunwayLength(Context context) {
        int runwayLength = AirportsUserSettings.getMinimumRunwayLength(context);
        // Unit setting 0 means feet; any other value is treated as meters and converted.
        String lengthUnitString = AirportsUserSettings.getRunwayLength(context);
        if (lengthUnitString.equals("")) lengthUnitString = "0";
        boolean feetRunwayLength = Integer.valueOf(lengthUnitString) == 0;
        if (!feetRunwayLength) { // Length is given in meters, convert to feet
            runwayLength = metersToFeet(runwayLength);
        }
        return runwayLength;
    }

    // Runway dimension conversion

    /**
     * Returns a string representation for runway dimensions, converted to user-specified units.
     *
     * @param context Context needed to fetch the user preferences, containing the desired unit of measurement
     * @param rawRunwayLength Runway length value in feet
     * @param rawRunwayWidth Runway width value in feet
     * @return String representation for runway dimensions string in proper units
     */
    public static String runwayDimensionStringForLengthInFeet(Context context, int rawRunwayLength, int rawRunwayWidth) {
        String lengthUnitString = AirportsUserSettings.getRunwayLength(context);
        String widthUnitString = AirportsUserSettings.getRunwayWidth(context);
        // An unset unit preference counts as feet (0).
        if (widthUnitString.equals("")) widthUnitString = "0";
        if (lengthUnitString.equals("")) lengthUnitString = "0";
        int lengthUnit = Integer.parseInt(lengthUnitString);
        int widthUnit = Integer.parseInt(widthUnitString);

        // Convert feet to meters where meters are selected
        if (lengthUnit == 1) {
            rawRunwayLength = feetToMeters(rawRunwayLength);
        }
        if (widthUnit == 1) {
            rawRunwayWidth = feetToMeters(rawRunwayWidth);
        }
        // With matching units the unit label is printed once, e.g. "3000 x 45 m"; otherwise each
        // value carries its own label.
        if (lengthUnit == widthUnit) {
            String unit = unitStringForUnit(lengthUnit);
            return String.format("%d x %d %s", rawRunwayLength, rawRunwayWidth, unit);
        }
        else {
            return String.format("%d %s x %d %s", rawRunwayLength, unitStringForUnit(lengthUnit), rawRunwayWidth, unitStringForUnit(widthUnit));
        }
    }

    /**
     * Returns a string representation for mean variation based on the given number.
     *
     * @param variation Number to create string from
     * @return String representation for variation based on the given number
     */
    public static String variationStringForDegrees(int variation) {
        String variationString;
        if (variation != 0) {
            // Negative variation is west, positive east; the magnitude is printed without sign,
            // e.g. -3 gives "3° W".
            variationString = String.format("%d\u00b0 %C", Math.abs(variation), variation < 0 ? 'W' : 'E');
        } else {
            variationString = "0\u00b0";
        }
        return variationString;
    }

    /**
     *  Returns units of speed in string format.
     *
     * @param unitIdentifier Integer identifier for the type of units of speed
     * @return String representation of units of speed for give identifier
     */
    public static String windSpeedUnitStringForUnit(int unitIdentifier) {
        // Identifiers outside 0..2 give "N/A".
        switch (unitIdentifier) {
            case 0: return "kt";
            case 1: return "m/s";
            case 2: return "km/h";
            default: return "N/A";
        }
    }

    // Coordinates

    /**
     * Returns an array containing latitude and longitude [Double, Double]
     * parsed from either degree, minute, and second based string or pure
     * decimal string.
     *
     * @param coordinatesString String containing latitude and longitude values
     * @return Array containing latitude and longitude [Double, Double] parsed from either degree, minute, and second based string or pure decimal string
     */
    public static double[] latitudeAndLongitudeFromString(String coordinatesString) {
        char outHemX = '\0', outHemY = '\0';
        double outX = 0.0f, outY = 0.0f;
        double outXm = 0.0f, outYm = 0.0f;
        double outXs = 0.0f, outYs = 0.0f;

        // All whitespace is stripped first, so the patterns match compact text like
        // "N5012.5E01430.2".
        coordinatesString = coordinatesString.replaceAll("\\s+","");
        coordinatesString = coordinatesString.trim();
        // Patterns are tried from most to least specific; longer forms must come first, since the
        // shorter degree/minute forms could otherwise claim part of a seconds form via the
        // non-digit separators.
        Pattern nesfPattern = Pattern.compile("^([NS])\\D*([0-9]{2})\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([EW])\\D*([0-9]{2,3})\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([0-9]{2}(?:\\.[0-9]+)*)$");
        Pattern sefnPattern = Pattern.compile("^([0-9]{2})\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([NS])\\D*([0-9]{2,3})\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([EW])$");
        Pattern nesfmPattern = Pattern.compile("^([NS])\\D*([0-9]{2})\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([EW])\\D*([0-9]{2,3})\\D*([0-9]{2}(?:\\.[0-9]+)*)$");
        Pattern sefnmPattern = Pattern.compile("^([0-9]{2})\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([NS])\\D*([0-9]{2,3})\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([EW])$");
        Pattern neePattern = Pattern.compile("^([NS])\\D*([0-9]{2}(?:\\.[0-9]+)*)\\D*([EW])\\D*([0-9]{2,3}(?:\\.[0-9]+)*)$");
        Pattern eePattern = Pattern.compile("^([0-9]{2}(?:\\.[0-9]+)*)\\D*([NS])\\D*([0-9]{2,3}(?:\\.[0-9]+)*)\\D*([EW])$");
        // Signed decimal form: the sign is carried by the number, and the hemisphere chars stay
        // '\0' so no negation happens below.
        Pattern nePattern = Pattern.compile("^(\\-?[0-9]{1,2}(?:\\.[0-9]+)*)[^\\d\\-]+(\\-?[0-9]{1,3}(?:\\.[0-9]+)*)$");

        // Find match for all formats
        if (nesfPattern.matcher(coordinatesString).matches()) {
            // A second matcher is created because the one used in the condition is discarded;
            // matches() must run again before group() can be read.
            Matcher m = nesfPattern.matcher(coordinatesString);
            m.matches();

            outHemX = m.group(1).charAt(0);
            outX = Double.valueOf(m.group(2));
            outXm = Double.valueOf(m.group(3));
            outXs = Double.valueOf(m.group(4));

            outHemY = m.group(5).charAt(0);
            outY = Double.valueOf(m.group(6));
            outYm = Double.valueOf(m.group(7));
            outYs = Double.valueOf(m.group(8));
        }
        else if (sefnPattern.matcher(coordinatesString).matches()) {
            Matcher m = sefnPattern.matcher(coordinatesString);
            m.matches();

            outX = Double.valueOf(m.group(1));
            outXm = Double.valueOf(m.group(2));
            outXs = Double.valueOf(m.group(3));
            outHemX = m.group(4).charAt(0);

            outY = Double.valueOf(m.group(5));
            outYm = Double.valueOf(m.group(6));
            outYs = Double.valueOf(m.group(7));
            outHemY = m.group(8).charAt(0);
        }
        else if (nesfmPattern.matcher(coordinatesString).matches()) {
            Matcher m = nesfmPattern.matcher(coordinatesString);
            m.matches();

            outHemX = m.group(1).charAt(0);
            outX = Double.valueOf(m.group(2));
            outXm = Double.valueOf(m.group(3));

            outHemY = m.group(4).charAt(0);
            outY = Double.valueOf(m.group(5));
            outYm = Double.valueOf(m.group(6));

            // Minute-only forms have no seconds.
            outXs = 0.0f;
            outYs = 0.0f;
        }
        else if (sefnmPattern.matcher(coordinatesString).matches()) {
            Matcher m = sefnmPattern.matcher(coordinatesString);
            m.matches();

            outX = Double.valueOf(m.group(1));
            outXm = Double.valueOf(m.group(2));
            outHemX = m.group(3).charAt(0);

            outY = Double.valueOf(m.group(4));
            outYm = Double.valueOf(m.group(5));
            outHemY = m.group(6).charAt(0);

            outXs = 0.0f;
            outYs = 0.0f;
        }
        else if (neePattern.matcher(coordinatesString).matches()) {
            Matcher m = neePattern.matcher(coordinatesString);
            m.matches();

            outHemX = m.group(1).charAt(0);
            outX = Double.valueOf(m.group(2));

            outHemY = m.group(3).charAt(0);
            outY = Double.valueOf(m.group(4));
        }
        else if (eePattern.matcher(coordinatesString).matches()) {
            Matcher m = eePattern.matcher(coordinatesString);
            m.matches();

            outX = Double.valueOf(m.group(1));
            outHemX = m.group(2).charAt(0);

            outY = Double.valueOf(m.group(3));
            outHemY = m.group(4).charAt(0);
        }
        else if (nePattern.matcher(coordinatesString).matches()) { // Signed coordinates
            Matcher m = nePattern.matcher(coordinatesString);
            m.matches();

            outX = Double.valueOf(m.group(1));
            outY = Double.valueOf(m.group(2));
        }
        else {
            // Input matching no supported format returns null, not an array.
            return null; // no match
        }

        // Degrees + minutes/60 + seconds/3600; e.g. 50°12'30" gives 50.2083. Decimal forms have
        // zero minutes and seconds, so the value passes through.
        double outXRet = outX + (outXm + outXs/60f)/60f;
        double outYRet = outY + (outYm + outYs/60f)/60f;
        // Only 'S' and 'W' negate; a '\0' hemisphere keeps the parsed sign.
        outXRet = outHemX == 'S' ? -outXRet : outXRet;
        outYRet = outHemY == 'W' ? -outYRet : outYRet;

        return new double[]{ outXRet, outYRet };
    }

    /**
     * Returns a string of a runway length measurement conversion to the given units.
     *
     * @param rawValue Value in feet to convert
     * @param unit Unit identifier to convert to (1 for meters)
     * @return String of a runway length measurement conversion to the given units.
     */
    public static String StringForValueInFeet(int rawValue, int unit) {
        String unitString = unitStringForUnit(unit);
        // Unit 1 converts to meters; any other unit leaves the value in feet but still labels it
        // with that unit's string.
        if (unit == 1) { // If unit is not feet convert from feet to given unit
            rawValue = feetToMeters(rawValue);
        }
        return String.format("%d %s", rawValue, unitString);
    }

    public static String positionStringFromLatOrLong(double input, boolean outLat, String format) {
        // Components are [hemisphere char, degrees, whole minutes, seconds].
        Object[] outputObjects = positionComponentsFromLatOrLong(input, outLat);

        char pos = String.valueOf(outputObjects[0]).charAt(0);
        return String.format(Locale.ENGLISH,
                format,
                pos,
                outputObjects[1],
                (double)((int)outputObjects[2]) + ((double)outputObjects[3]/60));
    }

    public static Object[] positionComponentsFromLatOrLong(double input, boolean outLat) {
        // Work on the absolute value so truncation to degrees and minutes rounds toward zero; the
        // sign goes into the hemisphere letter.
        boolean negative = input < 0;
        char hemisphere = outLat ? 'N' : 'E';
        if (negative) {
            input = -input;
            hemisphere = outLat ? 'S' : 'W';
        }
        int degrees = (int)input;
        int minutes = (int)((input - (double)degrees) * 60);
        // Seconds are the remainder after whole degrees and whole minutes; e.g. 50.2083 gives 50°,
        // 12', about 30".
        double seconds = ((((input - (double)degrees) * 60) - (double)minutes) * 60);
        return new Object[]{hemisphere, degrees, minutes, seconds};
    }

    /**
     * Returns a destination point coordinates PointF object based on the given origin position,
     * travel distance and bearing.
     *
     * @param point Origin point
     * @param distance Distance in meters of travel
     * @param bearing Bearing in degrees of travel
     * @return Destination point coordinates PointF object based on the given origin position, travel distance and bearing
     */
    public static PointF calculateDerivedPosition(PointF point, double distance, double bearing) {
        // Spherical earth of mean radius in meters; distance must be in meters too.
        double EarthRadius = 6371000;

        double lat2 = 0;
        double lon2 = 0;

        // PointF holds latitude in x and longitude in y, in degrees.
        double lat1 = Math.toRadians(point.x);
        double lon1 = Math.toRadians(point.y);

        // Angular distance in radians along the great circle.
        double angularDistance = distance / EarthRadius;
        double bearingRadians = Math.toRadians(bearing);

        lat2 = asin(sin(lat1) * cos(angularDistance) + cos(lat1) * sin(angularDistance) * cos(bearingRadians));

        lon2 = lon1 + atan2(sin(bearingRadians) * sin(angularDistance) * cos(lat1), cos(angularDistance) - sin(lat1) * sin(lat2));

        // Adding 3π before the modulo keeps the operand positive, so the result lands in -π..π.
        lon2 = (lon2 + 3 * PI) % (2 * PI) - PI;  // normalize to -180..+180º

        lat2 = Math.toDegrees(lat2);
        lon2 = Math.toDegrees(lon2);

        // Narrowing to float limits precision to roughly meter scale at these magnitudes.
        return new PointF((float)lat2,(float)lon2);
    }

    /**
     * Returns PointF coordinates tuple from a passed Airport object.
     *
     * @param airport Airport coordinates input
     * @return PointF coordinates tuple from a passed Airport object
     */
    public static PointF getPointFromAirport(Airport airport) {
        return new PointF((float)airport.latitude, (float)airport.longitude);
    }

    public static float[] getDistanceAndBearingBetweenTwoPoints(PointF point1, PointF point2) {
        Location loc1 = new Location("point1");
        Location loc2 = new Location("point2");
        loc1.setLatitude(point1.x);
        loc1.setLongitude(point1.y);
        loc2.setLatitude(point2.x);
        loc2.setLongitude(point2.y);

        // Return distance, bearing
        float[] res = new float[2];
        // Distance is in meters; the bearing is measured from point2 toward point1.
        res[0] = loc2.distanceTo(loc1);
        float direction = loc2.bearingTo(loc1);
        // bearingTo returns -180..180; negative values and exactly 0 are shifted, so north is
        // reported as 360, never 0.
        if (direction > 0) {
            res[1] = direction;
        } else {
            res[1] = direction + 360;
        }

        // The bearing is rounded to whole degrees; distance keeps its fraction.
        res[1] = Math.round(res[1]);
        return res;
    }

    /**
     * Returns a tuple representing distance and initial and final bearing
     * of travel between two points using a latitude based system.
     *
     * @param lat1 Initial latitude point
     * @param lng1 Initial longitude point
     * @param lat2 Destination latitude point
     * @param lng2 Destination longitude point
     * @return Double array containing [dst, co, ro] (distance in nautical miles, course and reverse course)
     */
    public static double[] distanceAndBearingFromLatitude(double lat1, double lng1, double lat2, double lng2) {

        // 1: latitude
        // 2: longitude

        double angularLat1 = lat1 * (PI / 180);
        double angularLat2 = lat2 * (PI / 180);
        double angularLng1 = lng1 * (PI / 180);
        double angularLng2 = lng2 * (PI / 180);
        // WGS-84 ellipsoid: semi-major axis, semi-minor axis, flattening.
        double a = 6378137;
        double b = 6356752.314245;
        double f = 1 / 298.257223563;
        double L = angularLng2 - angularLng1;
        // Reduced latitudes on the auxiliary sphere.
        double U1 = atan((1 - f) * tan(angularLat1));
        double U2 = atan((1 - f) * tan(angularLat2));
        double sinU1 = sin(U1);
        double cosU1 = cos(U1);
        double sinU2 = sin(U2);
        double cosU2 = cos(U2);

        double Lambda, sinLambda, cosLambda, sinSigma, cosSigma, Sigma, sinAlpha, cos2Alpha, cosSqAlpha, cos2SigmaM, C, LambdaP;
        double u2, A, B, dSigma, s, alpha1, alpha2;
        int itCount;
        boolean converged;

        Lambda = L;
        LambdaP = 0;
        itCount = 0;

        do {

            sinLambda = sin(Lambda);
            cosLambda = cos(Lambda);
            sinSigma = sqrt(
                    (((cosU2 * sinLambda) * (cosU2 * sinLambda)) + (((cosU1 * sinU2) - (sinU1 * cosU2 * cosLambda)) * ((cosU1 * sinU2) - (sinU1 * cosU2 * cosLambda))))
            );

            cosSigma = (sinU1 * sinU2) + (cosU1 * cosU2 * cosLambda);
            Sigma = atan2(sinSigma, cosSigma);
            // Coincident points give sinSigma 0; guarding avoids division by zero.
            sinAlpha = (sinSigma == 0) ? 0.0 : (cosU1 * cosU2 * sinLambda) / sinSigma;
            cos2Alpha = cos(asin(sinAlpha));
            cosSqAlpha = cos2Alpha * cos2Alpha;
            // cosSqAlpha is 0 for lines along the equator, where this term is defined as 0.
            cos2SigmaM = cosSqAlpha == 0 ? 0.0 : cosSigma - ((2 * sinU1 * sinU2) / cosSqAlpha);
            C = (f / 16) * cosSqAlpha * (4 + (f * (4 - 3 * cosSqAlpha)));

            LambdaP = Lambda;
            Lambda = L + (1 - C) * f * sinAlpha * (Sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * (cos2SigmaM * cos2SigmaM))));
            itCount++;
            // Convergence is only accepted from the third iteration on
            converged = itCount > 2 && abs((Lambda - LambdaP) / Lambda) < 1E-13;
        } while (!converged && itCount < 20);

        // Series coefficients use cosSqAlpha and sinSigma from the last iteration, converged or
        // not.
        u2 = cosSqAlpha * ((a * a) - (b * b)) / (b * b);
        A = 1 + ((u2 / 16384) * (4096 + (u2 * (-768 + (u2 * (320 - 175 * u2))))));
        B = (u2 / 1024) * (256 + (u2 * (-128 + (u2 * (74 - 47 * u2)))));
        dSigma = B * sinSigma * (cos2SigmaM + (B / 4) * (cosSigma * (-1 + (2 * (cos2SigmaM * cos2SigmaM))) - (B / 6) * cos2SigmaM * (-3 + (4 * sinSigma * sinSigma)) * (-3 + (4 * (cos2SigmaM * cos2SigmaM)))));

        s = b * A * (Sigma - dSigma);
        // Without convergence the courses fall back to due south/north by latitude order, or
        // Integer.MIN_VALUE as a marker when latitudes are equal.
        if (!converged) {

            if (angularLat1 > angularLat2) {

                alpha1 = PI;
                alpha2 = 0;
            } else if (angularLat1 < angularLat2) {

                alpha1 = 0;
                alpha2 = PI;
            } else {

                alpha1 = Integer.MIN_VALUE;
                alpha2 = Integer.MIN_VALUE;
            }
        } else {

            alpha1 = atan2((cosU2 * sin(Lambda)), ((cosU1 * sinU2) - (sinU1 * cosU2 * cos(Lambda))));
            // Initial course normalized to 0..2π.
            alpha1 = alpha1 < 0 ? alpha1 + 2 * PI : alpha1;
            // Adding π turns the final azimuth into the reverse course toward the origin.
            alpha2 = atan2((sin(Lambda) * cosU1), ((-sinU1 * cosU2) + (cos(Lambda) * sinU2 * cosU1))) + PI;
            alpha2 = alpha2 < 0 ? alpha2 + 2 * PI : alpha2;
        }

        // Meters to nautical miles
        s = s * (1.0 / 1852);

        alpha1 *= 180 / PI;
        alpha2 *= 180 / PI;

        // A single 360 subtraction suffices since values were kept below 2π before conversion; the
        // MIN_VALUE marker is left untouched.
        alpha1 = alpha1 < 360 ? alpha1 : alpha1 - 360;
        alpha2 = alpha2 < 360 ? alpha2 : alpha2 - 360;

        return new double[]{ Double.valueOf(s), Double.valueOf(alpha1), Double.valueOf(alpha2) };

    }

    /**
     * Returns a suntransition Calendar representation for a given airport and
     * Calendar information
     *
     * @param airport Airport to get sun transition times for
     * @param date Calendar object to manipulate its current time
     * @param getRiseTimes Whether rising or setting time should be provided
     * @return Suntransition Calendar representation for a given airport and Calendar information
     */
    public static Calendar sunTransitionTimeForAirport(Airport airport, Calendar date, boolean getRiseTimes) {

        // Uses day of year and the sun formulas with the zenith constant below; the result is
        // written into the passed Calendar, which is changed in place.
        int dayOfYear = date.get(Calendar.DAY_OF_YEAR);

        double latitude = airport.latitude;
        double longitude = airport.longitude;
        // 15 degrees of longitude per hour.
        double lngHour = longitude / 15.0f;
        double riseOrSetTime;

        if (getRiseTimes) {
            // Approximate time: 6 h local for rising, 18 h for setting, as a fraction of the day.
            riseOrSetTime = dayOfYear + ((6 - lngHour) / 24);
        } else {
            riseOrSetTime = dayOfYear + ((18 - lngHour) / 24);
        }
        double M = (0.9856 * riseOrSetTime) - 3.289; // sun's mean anomaly

        // Calculate sun's true longitude downscale to keep in <0, 360) degrees range
        double trueLongitude =
                M + 1.916 * sin(M * PI / 180) + 0.020 * sin(2 * M * PI / 180) + 282.634; // sun's true longitude
        // Only one wrap is applied, so values are assumed within one turn of the range.
        if (trueLongitude > 360) { trueLongitude -= 360; }
        else if (trueLongitude < 0) { trueLongitude += 360; }

        // 4. calculate sun's right ascension
        double RA = atan(0.91764 * tan(trueLongitude * PI / 180));

        // Convert RA to degrees
        RA = RA * 180 / PI;

        // 4a. right ascension value needs to be in the same quadrant as L
        double Lquadrant = (Math.floor(trueLongitude / (90))) * 90;
        double RAquadrant = (Math.floor(RA / 90)) * 90;
        // atan returns -90..90, so RA is shifted into L's quadrant; e.g. L 200 gives RA near 20,
        // moved to about 200.
        RA = RA + (Lquadrant - RAquadrant);

        // 4b. right ascension value needs to be converted into hours
        RA = RA / 15;

        // 5. calculate sun's declination
        double sinDec = 0.39782 * sin(trueLongitude * PI / 180);
        double cosDec = cos(asin(sinDec));

        // 6. calculate sun's local hour angle
        double cosH =
                (cos(1.58534073722818288 /*precalculated degrees zenith to radians*/) - (sinDec * sin(latitude * PI / 180))) / (cosDec * cos(latitude * PI / 180));

        // cosH above 1 means the sun never rises that day here; below -1 it never sets. Both
        // return null.
        if (cosH > 1) {
            return null;
        }
        if (cosH < -1) {
            return null;
        }

        double degreesH;
        if (getRiseTimes) {
            // Rising uses the morning hour angle, 360 minus the acos result.
            degreesH = 360 - (acos(cosH) * 180 / PI);
        } else {
            degreesH = acos(cosH) * 180 / PI;
        }

        double H = degreesH / 15;

        // 7. calculate local mean time of rising/setting
        double T = H + RA - (0.06571 * riseOrSetTime) - 6.622;

        // 8. adjust back to UTC
        double UT = T - lngHour;

        // 9. keep UT within the 0..24 hour range
        if (UT > 24) {
            UT -= 24;
        } else {
            if (UT < 0) {
                UT += 24;
            }
        }

        long dateInMillis = date.getTimeInMillis();
        // Truncates to midnight UTC of the calendar's instant, then adds UT as milliseconds; the
        // calendar's own zone is not considered.
        long hourCount = dateInMillis - dateInMillis % 86400000L;
        hourCount += UT * 60 * 60 * 1000;
        date.setTimeInMillis(hourCount);

        return date;
    }

    /*************************************************************
     * Web service: METAR, TAF, NOTAM                            *
     *************************************************************/

    /**
     * Returns an issue Calendar object representation of an
     * issue timestamp extracted from the source METAR or TAF string.
     *
     * @param string Source string to extract Calendar object from
     * @return Issue Calendar object representation of an issue timestamp extracted from the source METAR or TAF string
     */
    public static Calendar issueTimestampForWeatherData(String string) {
        // Starts at the distant-past sentinel, which callers compare against to detect "no
        // timestamp found".
        Calendar issueCalendar = distantPast();

        // Parse METAR source
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddHHmm'Z'", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(utcTimeZone());
        String[] components = string.split("\\s+");
        for (String component : components) {
            component = component.replace("\\s+$", "");
            component = component.trim();
            // Only the first DDHHMMZ token is used.
            if (component.matches("^[0-3][0-9][0-2][0-9][0-5][0-9]Z$")) {
                // Find component matching the ISSUE timestamp pattern
                try {
                    // The parsed date carries no real month or year; those are fixed just below.
                    Date issueDate = simpleDateFormat.parse(component);
                    issueCalendar.setTime(issueDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Add proper month and year to temporary issue date
                int day = Integer.valueOf(component.substring(0, 2));
                // Searches backward from tomorrow (UTC) for the latest date with the issue day, so
                // a report from a day in the previous month lands in that month.
                GregorianCalendar gregorianCalendar = new GregorianCalendar(utcTimeZone());
                gregorianCalendar.add(Calendar.DAY_OF_MONTH, 1);
                // A day absent from recent months, e.g. 00, never matches and this loop runs on
                // indefinitely.
                while (gregorianCalendar.get(Calendar.DAY_OF_MONTH) != day) {
                    gregorianCalendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                issueCalendar.set(Calendar.YEAR, gregorianCalendar.get(Calendar.YEAR));
                issueCalendar.set(Calendar.MONTH, gregorianCalendar.get(Calendar.MONTH));
                break;
            }
        }
        return issueCalendar;
    }

    /**
     * Returns a Calendar instance for the TAF issue validity end time.
     *
     * @param tafString String containing TAF data to extract the end timestamp from
     * @return Calendar instance for the TAF issue validity end time
     */
    public static Calendar endTimestampForTAF(String tafString) {

        Calendar endTimeStamp = null;
        Integer endDay = -1;
        Integer endHour = -1;
        Integer startDay = -1;
        Integer startHour = -1;

        String[] components = tafString.split("\\s+");
        for (String component : components) {

            component = component.replace("\\s+$", "");
            component = component.trim();

            if (component.matches("^[0-3][0-9][0-2][0-9][0-2][0-9]$")) {

                startDay = Integer.valueOf(component.substring(0, 2));
                startHour = Integer.valueOf(component.substring(2, 4));
                endDay = Integer.valueOf(startDay);
                endHour = Integer.valueOf(component.substring(4, 6));
                // DDHHHH form: an end hour not after the start hour, or 24, rolls into the next
                // day; e.g. 121806 ends on day 13 at 06.
                if (endHour == 24 || endHour <= startHour) {
                    endDay++;
                }
                // Hour 24 is written as 00 of the next day.
                if (endHour == 24) {
                    endHour = 0;
                }
                break;
            } else if (component.matches("^[0-3][0-9][0-2][0-9]\\/[0-3][0-9][0-2][0-9]$")) {

                startDay = Integer.valueOf(component.substring(0, 2));
                startHour = Integer.valueOf(component.substring(2, 4));
                endDay = Integer.valueOf(component.substring(5, 7));
                endHour = Integer.valueOf(component.substring(7, 9));
                if (endHour == 24) {
                    endDay++;
                    endHour = 0;
                }
                break;
            }
        }

        // Get issue date
        endTimeStamp = issueTimestampForWeatherData(tafString);

        // If no issue timestamp was found, use the start of the TAF validity period
        if (endTimeStamp.getTimeInMillis() == distantPast().getTimeInMillis()) {

            // With no validity group found, start day and hour are still -1 and this string won't
            // match the timestamp pattern, keeping the sentinel.
            String startDayString = String.format("%02d%02d00Z", startDay, startHour);
            endTimeStamp = issueTimestampForWeatherData(startDayString);
        }

        // Check difference between issue date hours and end date
        // Zero out minutes
        endTimeStamp.set(Calendar.MINUTE, 0);

        // An end day beyond the current month's length is taken as day 1 of the next month,
        // reached by stepping forward.
        if (endDay > endTimeStamp.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            // If end day is invalid or does not yet exist, set it to 1st of the month
            endDay = 1;
        }
        // Step forward hour by hour until the end day and hour are reached,
        // without exceeding 100 iterations total
        int iterations = 0;
        int currentDay = endTimeStamp.get(Calendar.DAY_OF_MONTH);
        int currentHour = endTimeStamp.get(Calendar.HOUR_OF_DAY);
        // Walks forward one hour at a time from the issue time; over 100 steps (about four days)
        // returns the sentinel instead.
        while (currentDay != endDay || currentHour != endHour) {

            if (iterations > 100) {
                endTimeStamp = distantPast();
                return endTimeStamp;
            }
            endTimeStamp.add(Calendar.HOUR_OF_DAY, 1);

            currentDay = endTimeStamp.get(Calendar.DAY_OF_MONTH);
            currentHour = endTimeStamp.get(Calendar.HOUR_OF_DAY);
            iterations++;
        }

        return endTimeStamp;
    }

    public static ArrayList<String> formatWeatherData(String string, boolean includeRunwayConditions) {

        // Returns null only for null input; otherwise element 0 is the reflowed text and any
        // runway groups follow.
        if (string == null) return null;

        ArrayList<String> runwayConditions = null;
        String[] fragments = string.split("\\s+");
        String modifiedString = "";
        boolean breakLine = false;
        for (String rawFragment : fragments) {
            String fragment = rawFragment.replaceAll("\\s+", "");
            fragment = fragment.trim();
            if (fragment.length() > 0) {
                if (modifiedString.length() > 0) {
                    // A change-group keyword starts an indented new line, but not two in a row, so
                    // "TEMPO FM..." keeps the second keyword on the same line.
                    if (breakLine == false && fragment.matches("(AT|FM|TL|PROB|TEMPO|BECMG|INTER).*")) {

                        modifiedString += System.getProperty("line.separator");
                        modifiedString += "\t";
                        breakLine = true;
                    } else {
                        modifiedString += " ";
                        breakLine = false;
                    }
                }
                modifiedString += fragment;
                if (includeRunwayConditions) {
                    // Runway groups are collected as they appear and also stay in the text.
                    if (isRunwayStateGroup(fragment)) {
                        if (runwayConditions == null) {
                            runwayConditions = new ArrayList<>();
                        }
                        runwayConditions.add(fragment);
                    }
                }
                // A trailing "=" ends the report: it is removed and later fragments are ignored.
                if (modifiedString.endsWith("=")) {
                    // Trim "=" char at the end of the string.
                    modifiedString = modifiedString.substring(0, modifiedString.length() - 1);
                    break;
                }
            }
        }
        if (runwayConditions == null) {
            runwayConditions = new ArrayList<>();
        }
        runwayConditions.add(0, modifiedString);
        return runwayConditions;
    }
    private static boolean isRunwayStateGroup(String groupString) {

        // Matches either runway + deposit/depth + friction, or runway + CLRD + friction; "/"
        // stands for missing digits.
        String matchRegex = String.format("^(%s%s%s|%sCLRD%s)$",
                "R?[0-35-9][0-9][LRC]?\\/?",   // 0. Runway coding
                "[0-9\\/][1259\\/][0-9\\/][0-9\\/]",     // 1. Deposit, depth
                "[0-9\\/][0-9\\/]",         // 2. Friction coefficient
                "R?[0-35-9][0-9][LRC]?\\/?",
                "[0-9\\/][0-9\\/]");
        return groupString.matches(matchRegex);
    }

    /*************************************************************
     * Web service: NOTAM utils                                  *
     *************************************************************/

    public static SimpleDateFormat notamDateFormatter() {
        // Returns a new formatter each call since SimpleDateFormat is not thread-safe to share.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm 'UTC'", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(utcTimeZone());
        return simpleDateFormat;
    }

    public static SimpleDateFormat notamTimeFormatter() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm 'UTC'", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(utcTimeZone());
        return simpleDateFormat;
    }

    public static boolean isNewNOTAM(HashMap<String, String> NOTAM) {

        Date notamTimeStamp = dateFromString(NOTAM.get("B")); // Effective date
        Date now = new Date();

        // A NOTAM without a parseable effective date is never new.
        if (notamTimeStamp == null) { return false; }

        // If effective less than 24h ago, we consider NOTAM new.
        if (now.getTime() - notamTimeStamp.getTime() < 60 * 60 * 24 * 1000) {
            return true;
        }
        else {
            return false;
        }
    }

    public static String airportIdentifierForNOTAM(HashMap<String, String> NOTAM) {

        String notamAirportString = NOTAM.get("A");
        notamAirportString = notamAirportString.trim();
        // Takes the first four characters of the A field as the location code; shorter values give
        // null. A missing A field throws.
        String notamAirportStringShort = notamAirportString.length() >= 4 ? notamAirportString.substring(0, 4) : null;

        return notamAirportStringShort;
    }

    public static String idForNOTAM(HashMap<String, String> NOTAM) {

        String notamString = NOTAM.get("#");
        String notamAirportString = NOTAM.get("A");
        String notamStringShort = null;

        // Needs an id over four characters and an A field of at least four; otherwise "No ID".
        if (notamString != null && notamString.length() > 4 && notamAirportString != null && notamAirportString.length() >= 4) {

            int firstDashIndex = notamString.indexOf('-');

            if (firstDashIndex <= 0) {

                // An id without a leading prefix before a dash gets the A field prepended whole.
                notamStringShort = String.format("%s-%s", notamAirportString,notamString); // append full ID
            }
            else {
                notamStringShort = notamString.substring(0, firstDashIndex); // strip airport id from notam full ID
                // replace substitutes every occurrence of the prefix, not only the leading one.
                notamStringShort = notamString.replace(notamStringShort, notamAirportString.substring(0, 4));
            }
        }
        else
            return "No ID";

        return notamStringShort;
    }

    public static String stringForNOTAMKey(Context context, String key, HashMap<String, String> NOTAM, SimpleDateFormat dateFormatter) {
        String rawString = NOTAM.get(key);

        if (rawString == null || rawString.length() <= 0) {
            rawString = String.format(context.getString(R.string.alert_no_key), key);
            return rawString;
        }

        else if (key.equals("B") || key.equals("C")) {
            Date notamDate = dateFromString(rawString);
            // Check if NOTAM start date/expiration date is PERM/UFN
            String notamFormattedDate;
            // The larger threshold is checked first so far-future dates show "PERM" rather than
            // "UFN".
            if (isDistantFuture(notamDate,2524518000000L)) {
                notamFormattedDate = "PERM";
            }
            else if (isDistantFuture(notamDate,1893452400000L)) {
                notamFormattedDate = "UFN";
            }
            else {
                notamFormattedDate = dateFormatter.format(notamDate);
            }
            String extendedTimeSpecification;
            // An extra key with suffix "X" adds its text in parentheses after the date.
            if ((extendedTimeSpecification = NOTAM.get(key+"X")) != null) {
                notamFormattedDate = notamFormattedDate + String.format(" (%s)",extendedTimeSpecification);
            }
            return notamFormattedDate;
        }
        else { return rawString; }
    }

    public static Date snowtamObservationDateForText(String dateText) {

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(utcTimeZone()); // SNOWTAM observation dates are in UTC
        Date date = new Date();

        // Parse MMDDHHMM format
        int month = Integer.valueOf(dateText.substring(0, 2));
        int day = Integer.valueOf(dateText.substring(2, 4));
        int hours = Integer.valueOf(dateText.substring(4, 6));
        int minutes = Integer.valueOf(dateText.substring(6, 8));
        // Seconds and milliseconds stay at the current time's values.
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);

        Calendar now = GregorianCalendar.getInstance();
        now.setTimeZone(utcTimeZone()); // Date now, set to UTC (month, year)

        date = calendar.getTime();
        // A date later than now is taken as last year's, e.g. a December observation read in
        // January.
        if (now.before(calendar)) {
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1); // Occurred last year
            date = calendar.getTime();
        }

        return date;
    }

    /**
     * Returns a comma-separated list of the data sources used for the given airports.
     *
     * @param source Either weather data or NOTAM data "weather" or "notam"
     * @param airports List with Airport objects
     * @param dataForAirports Hash table with AirportReport objects, tied to airport ICAO string identifiers
     * @return String listing all data sources for the given identifiers.
     */
    public static String dataSourcesStringForResults(String source, List<Airport> airports, HashMap<String, AirportReport> dataForAirports) {

        // Order of first appearance is kept and duplicates are dropped.
        List<String> dataSources = new ArrayList<>(2);

        Iterator<Airport> iterator = airports.iterator();
        while (iterator.hasNext()) {

            Airport airport = iterator.next();
            String icaoIdentifier = airport.icaoIdentifier;
            AirportReport report = dataForAirports.get(icaoIdentifier);
            String dataSource = null;

            // A missing report or sub-report is caught and counted as "Unknown".
            try {
                dataSource = source.equals("weather") ? report.weatherReport.dataSource : report.notamReport.dataSource;
            } catch (NullPointerException e) {
            }
            if (dataSource == null) {
                dataSource = "Unknown";
            }
            if (!dataSources.contains(dataSource)) {
                dataSources.add(dataSource);
            }
        }

        String string = "";
        int count = dataSources.size();
        for (int i = 0; i < count; i++) {
            String currentSourceString = dataSources.get(i);
            string += currentSourceString;
            if (i != count - 1) {
                string += ", ";
            }
        }
        // Only an empty airport list gives "None"; otherwise at least "Unknown" appears.
        if (string.length() == 0) string = "None";
        return string;
    }

    /**
     * Returns a temperature Celsius correction number
     * for the air temperature estimation on the given height
     * from the given temperature and altitude numbers.
     *
     * @param context Context used to fetch height settings
     * @param temperatureValue Temperature value at 2m altitude
     * @param altitudeValue Altitude airport value (above MSL)
     * @param heightValue Height value to calculate temperature at
     * @return Temperature Celsius correction number for given height
     */
    public static double heightCorrectionForTemperature(Context context, double temperatureValue, double altitudeValue, double heightValue) {
        String altitudeSettings = String.valueOf(AirportsUserSettings.getAltitude(context));
        // 0 is feet, 1 meters; the lapse rate is per unit of the selected altitude.
        int altitudeSettingsInt = Integer.valueOf(altitudeSettings); // 0: feet, 1: meters
        double lapseRate = 0.0065;
        // Per-foot lapse rate, about 0.0065 per meter divided by 3.28.
        if (altitudeSettingsInt == 0) {
            lapseRate = 0.00198;
        }

        double T = temperatureValue + (lapseRate * heightValue);         // Temperature at corrected height
        double L = lapseRate;                                           // Standard lapse rate
        double A = altitudeValue;                                       // Elevation
        // Adding 273 converts Celsius to kelvin.
        double S = (T + 273) - (L*0.5*(heightValue + A));         // Base temperature for sea level at local altitude
        double temperatureEstimated = 15 - T;           // Temperature, celsius degrees


        return altitudeValue * (temperatureEstimated/S);
    }

}
