/*
 * Models one airport for display and for passing between components: identifiers, location, ATIS,
 * time zone, country, runways, favorite groups, and distance and bearing from another airport.
 * Instances come from a database cursor in two shapes, from a Parcel, or from the no-argument
 * constructor's placeholders, and each path leaves different fields filled. Display methods
 * combine identifier and place fields into strings, while the two distance setters keep the meter
 * and nautical-mile fields in step. The longest runway is cached on first request, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package info.applicate.airportsapp.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Airport implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, so it reads fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<Airport> CREATOR = new Creator<Airport>() {
        @Override
        public Airport createFromParcel(Parcel in) {
            return new Airport(in);
        }

        @Override
        public Airport[] newArray(int size) {
            return new Airport[size];
        }
    };
    /**
     * Placeholder ICAO code given by the no-argument and Parcel constructors before any real value
     * is known.
     */
    public static final String cUnknownAirportICAOIdentifier = "XXXX";
    public int id;
    public String city;
    public String name;
    public double latitude;
    public double longitude;
    public int elevation;
    public String atis;
    public String atisPhoneNumber;
    public int variation;
    public String timeZoneName;
    public String countryCode;
    public String country;
    public String countryShortName;
    public String iataIdentifier;
    public String localIdentifier;
    public String icaoIdentifier;
    /**
     * Cache filled by getLongestRunway on its first non-empty result; it is not cleared when
     * runways changes later, and writeToParcel does not include it.
     */
    public Runway longestRunway;
    /**
     * Whole nautical miles; setDistanceFromSpecificAirport and setDistanceAndBearingFromIdentifier
     * keep it in line with the meter field.
     */
    public int distanceFromSpecificAirportInNM;
    private int countryPrimaryKey;
    public ArrayList<Runway> runways;
    public ArrayList<FavoriteGroup> favorites;
    /**
     * Distance in meters; setDistanceAndBearingFromIdentifier derives it from the nautical-mile
     * value.
     */
    public float distanceFromSpecificAirport;
    /**
     * Bearing in degrees, shown as three zero-padded digits by getDistanceAndBearingIdentifier.
     */
    public float bearing;

    /**
     * Gives placeholders to the strings getNameString and getLocationString dereference and empty
     * lists for runways and favorites, so those methods and getLongestRunway work before any real
     * data is set.
     */
    public Airport() {
        countryPrimaryKey = -1;
        runways = new ArrayList<>();
        favorites = new ArrayList<>();
        city = "Unknown Airport";
        name = "";
        countryCode = "XX";
        country = "Unknown";
        countryShortName = "Unknown";
        atisPhoneNumber = "";
        atis = "";
        icaoIdentifier = cUnknownAirportICAOIdentifier;
        timeZoneName = "UTC";
        distanceFromSpecificAirport = 0;
        distanceFromSpecificAirportInNM = 0;
        bearing = 0;
    }

    // Constructor for dual cursor (search) queries
    public Airport(Cursor airportCursor, String queryName) {
        // Only these four columns are read for every queryName. Unlike the other constructors,
        // runways, favorites and the country fields are not set here, so they stay null unless the
        // branch below fills them; getLongestRunway needs runways and getNameString needs name to
        // be non-null. queryName must not be null, since equals is called on it.
        id = airportCursor.getInt(airportCursor.getColumnIndex("_id"));
        icaoIdentifier = airportCursor.getString(airportCursor.getColumnIndex("ICAOIdentifier"));
        localIdentifier = airportCursor.getString(airportCursor.getColumnIndex("LocalIdentifier"));
        city = airportCursor.getString(airportCursor.getColumnIndex("City"));
        // A geo query adds the IATA code and coordinates; a name query adds the name and the
        // country code, without deriving the country name. Any other queryName reads nothing more.
        if (queryName.equals("simple_query_geo")) {
            iataIdentifier = airportCursor.getString(airportCursor.getColumnIndex("IATAIdentifier"));
            latitude = airportCursor.getDouble(airportCursor.getColumnIndex("Latitude"));
            longitude = airportCursor.getDouble(airportCursor.getColumnIndex("Longitude"));
        } else if (queryName.equals("simple_query_name")) {
            name = airportCursor.getString(airportCursor.getColumnIndex("Name"));
            countryCode = airportCursor.getString(airportCursor.getColumnIndex("Country"));
        }
    }

    // Constructor for detailed airpot information, used for injection into GUI.
    public Airport(Cursor airportCursor) {
        countryPrimaryKey = -1;
        id = airportCursor.getInt(airportCursor.getColumnIndex("_id"));
        icaoIdentifier = airportCursor.getString(airportCursor.getColumnIndex("ICAOIdentifier"));
        iataIdentifier = airportCursor.getString(airportCursor.getColumnIndex("IATAIdentifier"));
        localIdentifier = airportCursor.getString(airportCursor.getColumnIndex("LocalIdentifier"));
        city = airportCursor.getString(airportCursor.getColumnIndex("City"));
        name = airportCursor.getString(airportCursor.getColumnIndex("Name"));
        // Optional columns are read only when getColumnIndex reports an index above 0; a missing
        // column gives -1 and leaves the field at its Java default of 0 or null, since this
        // constructor sets no placeholders.
        if (airportCursor.getColumnIndex("Latitude") > 0)
            latitude = airportCursor.getDouble(airportCursor.getColumnIndex("Latitude"));
        if (airportCursor.getColumnIndex("Longitude") > 0)
            longitude = airportCursor.getDouble(airportCursor.getColumnIndex("Longitude"));
        if (airportCursor.getColumnIndex("Elevation") > 0)
            elevation = airportCursor.getInt(airportCursor.getColumnIndex("Elevation"));
        if (airportCursor.getColumnIndex("ATIS") > 0)
            atis = airportCursor.getString(airportCursor.getColumnIndex("ATIS"));
        if (airportCursor.getColumnIndex("ATISPhoneNumber") > 0)
            atisPhoneNumber = airportCursor.getString(airportCursor.getColumnIndex("ATISPhoneNumber"));
        if (airportCursor.getColumnIndex("Variation") > 0)
            variation = airportCursor.getInt(airportCursor.getColumnIndex("Variation"));
        if (airportCursor.getColumnIndex("TimeZone") > 0)
            timeZoneName = airportCursor.getString(airportCursor.getColumnIndex("TimeZone"));
        if (airportCursor.getColumnIndex("Country") > 0) {
            countryCode = airportCursor.getString(airportCursor.getColumnIndex("Country"));
            // The country code is paired with the language tag en_GB, and getDisplayCountry
            // renders that country's name in the device's default locale.
            Locale loc = new Locale("en_GB", countryCode);
            country = loc.getDisplayCountry();
            // The short name is the same full display name here; getLocationString and
            // getCountryShortName prefer it over country.
            countryShortName = country;

        }
        // Empty lists so getLongestRunway can iterate before runways are added.
        runways = new ArrayList<>();
        favorites = new ArrayList<>();
    }

    public Airport(Parcel in) {
        // Placeholders come first so that, if reading fails partway, every field not yet read
        // keeps a default; the exception is swallowed and a partly filled airport results.
        // countryCode, country and countryShortName get no default here.
        runways = new ArrayList<>();
        favorites = new ArrayList<>();
        city = "Unknown Airport";
        name = "";
        atisPhoneNumber = "";
        atis = "";
        icaoIdentifier = cUnknownAirportICAOIdentifier;
        timeZoneName = "UTC";
        distanceFromSpecificAirport = 0;
        distanceFromSpecificAirportInNM = 0;
        bearing = 0;
        try {
            // Reads in exactly the order writeToParcel writes; changing one side without the other
            // shifts every later field.
            id = in.readInt();
            icaoIdentifier = in.readString();
            iataIdentifier = in.readString();
            localIdentifier = in.readString();
            city = in.readString();
            name = in.readString();
            latitude = in.readDouble();
            longitude = in.readDouble();
            elevation = in.readInt();
            atis = in.readString();
            atisPhoneNumber = in.readString();
            variation = in.readInt();
            timeZoneName = in.readString();
            countryCode = in.readString();
            country = in.readString();
            countryShortName = in.readString();
            // The lists are filled in place using the Runway and FavoriteGroup CREATORs, matching
            // the writeTypedList calls.
            in.readTypedList(runways, Runway.CREATOR);
            in.readTypedList(favorites, FavoriteGroup.CREATOR);
            distanceFromSpecificAirport = in.readFloat();
            distanceFromSpecificAirportInNM = in.readInt();
            bearing = in.readFloat();
        } catch (Exception ignored) {}
    }

    /**
     * Returns the first non-empty of IATA, then ICAO, then the local identifier; the local one is
     * returned as is, even if null or empty. Example: IATA empty and ICAO ABCD give ABCD.
     */
    public String getShortIdentifierString() {
        String ret;
        if (iataIdentifier != null && iataIdentifier.length() > 0) {
            ret = iataIdentifier;
        } else if (icaoIdentifier != null && icaoIdentifier.length() > 0) {
            ret = icaoIdentifier;
        } else {
            ret = localIdentifier;
        }
        return ret;
    }



    public float getDistanceFromSpecificAirport() {
        return distanceFromSpecificAirport;
    }

    /**
     * Sets meters and derives the whole nautical-mile field with Utils.metersToNM, keeping both in
     * step.
     */
    public void setDistanceFromSpecificAirport(float newDistanceFromSpecificAirport) {
        distanceFromSpecificAirport = newDistanceFromSpecificAirport;
        distanceFromSpecificAirportInNM = Utils.metersToNM(distanceFromSpecificAirport);
    }

    /**
     * Parses the text made by getDistanceAndBearingIdentifier. Tracing "007° / 12 nm": splitting
     * on the degree sign plus " /" gives "007" and " 12 nm", so bearing is 7.0; dropping " nm" and
     * trimming gives 12 NM, and the meter field becomes 22224. Text without the separator or with
     * a non-numeric part throws ArrayIndexOutOfBoundsException or NumberFormatException.
     */
    public void setDistanceAndBearingFromIdentifier(String identifier) {
        String[] splitString = identifier.split("\u00b0 /");
        bearing                          = Float.valueOf(splitString[0]);
        distanceFromSpecificAirportInNM  = Integer.valueOf(splitString[1].replace(" nm", "").trim());
        // The meter field gets the NM distance converted back to meters.
        distanceFromSpecificAirport      = distanceFromSpecificAirportInNM * 1852f;
    }

    /**
     * The bearing is rounded to a whole degree, so 123.6 shows as 124 and a round trip through
     * setDistanceAndBearingFromIdentifier loses the fraction.
     */
    public String getDistanceAndBearingIdentifier() {
        // For example, bearing 7 and distance 12 give "007° / 12 nm".
        return String.format("%03.0f\u00b0 / %d nm", bearing, distanceFromSpecificAirportInNM);
    }

    /**
     * With ICAO plus IATA or local, gives ICAO then IATA (or local when IATA is missing),
     * appending the local code in parentheses when IATA and local both exist and differ: ICAO
     * ABCD, IATA XYZ, local QRS give "ABCD / XYZ (QRS)". Without ICAO only the local identifier is
     * returned, even when an IATA code exists, and it may be null. toString returns this result.
     */
    public String getLongIdentifierString() {
        String longIdentifiersString;

        Boolean haveICAO = icaoIdentifier != null && icaoIdentifier.length() > 0;
        Boolean haveIATA = iataIdentifier != null && iataIdentifier.length() > 0;
        Boolean haveLocal = localIdentifier != null && localIdentifier.length() > 0;

        if (haveICAO && (haveIATA || haveLocal)) {
            longIdentifiersString = String.format("%s / %s", icaoIdentifier, haveIATA ? iataIdentifier : localIdentifier);
            // If we have iata and local-code and they aren't equivalent (example: Copenhagen) we add both of them. If
            // one of the two is the same as ICAO it should have been scrapped in the previous if-clause.
            if (haveIATA && haveLocal && !iataIdentifier.equals(localIdentifier))
                longIdentifiersString += " (" + localIdentifier + ")";
        } else {
            longIdentifiersString = haveICAO ? icaoIdentifier : localIdentifier;
        }

        return longIdentifiersString;
    }

    public String getNameString() {
        String nameString;
        // name must be non-null here. Example: city Town and name North give "Town / North"; an
        // empty name gives just "Town".
        if (name.length() > 0) {
            nameString = String.format("%s / %s", city, name);
        } else {
            nameString = city;
        }
        return nameString;
    }

    public String getLocationString() {
        String locationString;

        // The shown country falls back to country when no short name is set, but whether any
        // country appears depends on country being non-empty; otherwise only the city is returned.
        String countryShortString = (countryShortName == null) ? country : countryShortName;

        if (country != null && country.length() > 0) {
            locationString = String.format("%s, %s", city, countryShortString);
        } else {
            locationString = city;
        }

        return  locationString;
    }

    public String getCountryShortName() {
        return countryShortName == null ? country : countryShortName;
    }

    public String getUtcOffsetString() {
        // Delegates to AirportUtilities with the stored zone name, which defaults to UTC in the
        // no-argument and Parcel constructors.
        return AirportUtilities.utcOffsetStringForSecondsFromTimeZone(timeZoneName);
    }

    public boolean isSDT() {
        // TimeZone.getTimeZone yields GMT for an unrecognized ID, which has no daylight time, so
        // such names give false; the check is for the current moment.
        TimeZone tz = TimeZone.getTimeZone(timeZoneName);
        return tz.inDaylightTime(new Date());
    }

    @Override
    public String toString() {
        return getLongIdentifierString();
    }

    /**
     * Computes once and caches. The strict greater-than keeps the first of several equal-length
     * runways. With no runways the result is null, nothing is cached, and the loop runs again on
     * the next call. runways must be non-null.
     */
    public Runway getLongestRunway() {
        if (longestRunway == null) {
            Runway longestRunway = null;
            for (Runway runway: runways) {
                if (longestRunway == null || runway.lenght > longestRunway.lenght) {
                    longestRunway = runway;
                }
            }
            this.longestRunway = longestRunway;
        }
        return longestRunway;
    }

    public void sortRunwaysBySurfaceType() {
        try {
            if (runways != null && runways.size() > 1) {
                // Orders by surfaceType descending, so types 1, 3, 2 become 3, 2, 1;
                // Collections.sort is stable, so equal types keep their relative order. Lists of
                // zero or one runway are left alone.
                Collections.sort(runways, new Comparator<Runway>() {
                    @Override
                    public int compare(Runway lhs, Runway rhs) {
                        int rhsSurface = rhs.surfaceType;
                        int lhsSurface = lhs.surfaceType;
                        return rhsSurface - lhsSurface;
                    }
                });
            }
        } catch (ClassCastException e) {
            // no problem
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the contract with the Parcel constructor. longestRunway and
        // countryPrimaryKey are not written, so after unparceling the cache is rebuilt on demand.
        dest.writeInt(id);
        dest.writeString(icaoIdentifier);
        dest.writeString(iataIdentifier);
        dest.writeString(localIdentifier);
        dest.writeString(city);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(elevation);
        dest.writeString(atis);
        dest.writeString(atisPhoneNumber);
        dest.writeInt(variation);
        dest.writeString(timeZoneName);
        dest.writeString(countryCode);
        dest.writeString(country);
        dest.writeString(countryShortName);
        dest.writeTypedList(runways);
        dest.writeTypedList(favorites);
        dest.writeFloat(distanceFromSpecificAirport);
        dest.writeInt(distanceFromSpecificAirportInNM);
        dest.writeFloat(bearing);
    }
}
