/*
 * Static accessors read and write user settings in the app's default SharedPreferences: unit
 * choices, data sources, screen state, fuel tool values, a Gson-serialized user, and timestamps
 * for the license check and the user refresh. Every accessor gets the store through
 * getPreferences, which yields null when PreferenceManager throws NullPointerException. Only
 * getAltitude checks for that null and only setOverlayVisible catches the resulting exception; the
 * rest dereference it directly. Unit choices are stored as strings and some getters parse them
 * into the int codes below, list settings are stored as JSON arrays, and writes use apply(), which
 * queues them asynchronously.
 */
package info.applicate.airportsapp.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.applicate.airportsapp.models.AirportsUser;

import java.util.ArrayList;
import java.util.List;

public class AirportsUserSettings {

    /**
     * Altitude unit codes; getAltitude returns them as strings, and its fallback "0" matches
     * PREF_FEET.
     */
    public static final int PREF_FEET = 0;
    public static final int PREF_METER = 1;

    /**
     * Wind codes returned by getWindUnit, where an empty stored value yields 0, i.e.
     * PREF_WIND_KNOTS.
     */
    public static final int PREF_WIND_KNOTS = 0;
    public static final int PREF_WIND_MPS = 1;
    public static final int PREF_WIND_KPH = 2;

    /**
     * getFuelWeight parses the stored string into one of these codes; its default "0" is
     * kilograms.
     */
    public static final int PREF_FUEL_WEIGHT_KILOGRAMS = 0;
    public static final int PREF_FUEL_WEIGHT_POUNDS = 1;

    /**
     * getFuelVolume parses into these codes; its default "0" is liters.
     */
    public static final int PREF_FUEL_VOLUME_LITERS = 0;
    public static final int PREF_FUEL_VOLUME_IMPERIAL_GALLONS = 1;
    public static final int PREF_FUEL_VOLUME_US_GALLONS = 2;

    /**
     * Display names for NOTAM sources; getNOTAMSource returns the raw stored string, defaulting to
     * empty, which matches neither constant.
     */
    public static final String PREF_NOTAM_URL_FAA = "U.S. FAA";
    public static final String PREF_NOTAM_URL_SIA = "SIA France";

    /**
     * Display names for weather sources, compared the same way against getWeatherSource's raw
     * string.
     */
    public static final String PREF_WEATHER_URL_AVIATON_GOV = "AviationWeather.gov";
    public static final String PREF_WEATHER_URL_WEATHER_AREO = "ADDS Text Data Server";

    /**
     * Each key names one preference entry; changing a key's value leaves data stored under the old
     * key unreachable.
     */
    public static final String KEY_PREFS_FUEL_SPECIFIC_GRAVITY = "pref_key_fuel_specific_gravity";

    public static final String KEY_PREFS_RUNWAY_WIDTH = "pref_key_units_runway_width";
    public static final String KEY_PREFS_RUNWAY_LENGTH = "pref_key_units_runway_length";
    public static final String KEY_PREFS_UNITS_ALTITUDE = "pref_key_units_altitude";
    public static final String KEY_PREFS_UNITS_WIND = "pref_key_units_wind";
    public static final String KEY_PREFS_FUEL_VOLUME_UNIT = "pref_key_fuel_volume";
    public static final String KEY_PREFS_FUEL_WEIGHT_UNIT = "pref_key_fuel_weight";
    public static final String KEY_PREFS_SOURCES_WEATHER = "pref_key_sources_weather";
    public static final String KEY_PREFS_SOURCES_NOTAM = "pref_key_sources_NOTAM";
    public static final String KEY_PREFS_NOTAM_HOURS = "pref_key_sources_NOTAMhours";
    public static final String KEY_PREFS_DEFAULT_RECIPIENTS = "pref_key_email_default_recipients";
    public static final String KEY_PREFS_MAP_TYPE = "pref_key_map_type";
    public static final String KEY_PREFS_DATABASE_NUMBER = "pref_key_database_number";
    public static final String KEY_PREFS_OVERLAY_VISIBLE = "pref_key_is_overlay_open";
    public static final String KEY_PREFS_FIRST_RUN = "pref_key_units_first_run";
    public static final String KEY_PREFS_DISCLAIMER = "pref_key_units_first_run_disclaimer";
    public static final String KEY_PREFS_LAST_TAB = "pref_key_last_tab";
    public static final String KEY_PREFS_LAST_RIGHT_FRAGMENT = "pref_key_last_right_fragment";
    public static final String KEY_PREFS_NEAREST_RUNWAY = "pref_key_nearest_runway";
    public static final String KEY_PREFS_PREFERED_VOLMET = "pref_key_shown_volmet";
    /**
     * Only a prefix: setNotesOrder and getNotesOrder append the group id to build one key per
     * group.
     */
    public static final String KEY_PREFS_PREFERED_NOTES = "pref_keys_notes_sortorder";
    public static final String KEY_PREFS_PREFERED_FAV_GROUPS = "pref_keys_favorite_groups_order_V3";
    public static final String KEY_PREFS_HISTORY = "pref_key_airport_history";
    public static final String KEY_PREFS_TOOL_FUEL_PLANNED_DEP_FUEL = "pref_key_planned_fuel";
    public static final String KEY_PREFS_TOOL_FUEL_ARRIVAL_FUEL = "pref_key_arrival_fuel";
    public static final String KEY_PREFS_LAST_LICENSE_CHECK = "pref_key_last_license_check";
    public static final String KEY_PREFS_ASKED_IF_WANTS_USER = "pref_key_airports_wants_user";
    public static final String KEY_PREFS_USER = "pref_key_airports_user";
    public static final String KEY_PREFS_USER_LAST_REFRESH = "pref_key_airports_user_last_refresh";

    /**
     * With no user stored, the null string goes to Gson, which returns null, so callers must
     * handle a null user.
     */
    public static AirportsUser getUser(Context context, Gson gson) {
        SharedPreferences prefs = getPreferences(context);
        String jsonString = prefs.getString(KEY_PREFS_USER, null);

        return gson.fromJson(jsonString, AirportsUser.class);
    }

    /**
     * The user is stored as JSON; read it back with a Gson configured compatibly so fields
     * round-trip through getUser.
     */
    public static void saveUser(Context context, Gson gson, AirportsUser user) {
        SharedPreferences prefs = getPreferences(context);
        String jsonString = gson.toJson(user);

        prefs.edit().putString(KEY_PREFS_USER, jsonString).apply();
    }

    public static long getRefreshTimeStamp(Context context) {
        SharedPreferences prefs = getPreferences(context);

        // defaults to 0
        return prefs.getLong(KEY_PREFS_USER_LAST_REFRESH, 0L);
    }

    /**
     * Stamps the device wall-clock time, not a caller-supplied value, unlike setCheckLicenseDate.
     */
    public static void setRefreshTimeStamp(Context context) {
        SharedPreferences prefs = getPreferences(context);

        prefs.edit().putLong(KEY_PREFS_USER_LAST_REFRESH, System.currentTimeMillis()).apply();
    }

    /**
     * One-way flag: nothing here resets it to false once setAskedForLogin has run.
     */
    public static boolean checkIfAskedForLogin(Context context) {
        SharedPreferences prefs = getPreferences(context);

        return prefs.getBoolean(KEY_PREFS_ASKED_IF_WANTS_USER, false);
    }

    public static void setAskedForLogin(Context context) {
        SharedPreferences prefs = getPreferences(context);

        prefs.edit().putBoolean(KEY_PREFS_ASKED_IF_WANTS_USER, true).apply();
    }

    /**
     * The store is fetched twice, and both the null-store branch and an empty stored value return
     * "0"; the result stays an unparsed string.
     */
    public static String getAltitude(Context context) {
        if (getPreferences(context) != null) {
            String altitudeUnit = getPreferences(context).getString(KEY_PREFS_UNITS_ALTITUDE, "");
            if (altitudeUnit.equals("")) altitudeUnit = "0"; // return the feet value for default
            return altitudeUnit;
        } else {
            return "0";
        }
    }

    public static int getWindUnit(Context context) {
        // Only the empty string is handled; any other non-numeric stored value makes
        // Integer.valueOf throw NumberFormatException.
        String windUnit = getPreferences(context).getString(KEY_PREFS_UNITS_WIND, "");
        if (windUnit.equals("")) return 0;
        else return Integer.valueOf(windUnit);
    }

    /**
     * Returned raw with an empty-string default and no fallback unit.
     */
    public static String getRunwayWidth(Context context) {
        return getPreferences(context).getString(KEY_PREFS_RUNWAY_WIDTH, "");
    }

    public static String getRunwayLength(Context context) {
        return getPreferences(context).getString(KEY_PREFS_RUNWAY_LENGTH, "");
    }

    /**
     * Stored as a string, so parse failures fall back to 0.8: "0.72" gives 0.72f, "abc" gives
     * 0.8f.
     */
    public static float getFuelSpecificGravitiy(Context context) {
        String result = getPreferences(context).getString(KEY_PREFS_FUEL_SPECIFIC_GRAVITY,"0.8");
        try {
            return Float.valueOf(result);
        }catch (NumberFormatException nfe){
            return 0.8f;
        }
    }

    /**
     * Empty input becomes "0.8", but non-numeric text is stored as is and only the getter's
     * fallback covers it.
     */
    public static void setFuelSpecificGravitiy(Context context, String value) {
        if (value.length() == 0)
            value = "0.8";

        getPreferences(context).edit().putString(KEY_PREFS_FUEL_SPECIFIC_GRAVITY, value).apply();
    }


    /**
     * Unguarded parse: a non-numeric stored value throws instead of defaulting.
     */
    public static int getFuelWeight(Context context) {
        return Integer.valueOf(getPreferences(context).getString(KEY_PREFS_FUEL_WEIGHT_UNIT, "0"));
    }

    /**
     * Stored as a string so getFuelWeight's string read and parse match.
     */
    public static void setFuelWeight(Context context, int unit) {
        getPreferences(context).edit().putString(KEY_PREFS_FUEL_WEIGHT_UNIT, String.valueOf(unit)).apply();
    }

    public static int getFuelVolume(Context context) {
        return Integer.valueOf(getPreferences(context).getString(KEY_PREFS_FUEL_VOLUME_UNIT, "0"));
    }

    public static void setFuelVolume(Context context, int unit) {
        getPreferences(context).edit().putString(KEY_PREFS_FUEL_VOLUME_UNIT, String.valueOf(unit)).apply();
    }

    /**
     * Fuel amounts are stored as ints, unlike the string-encoded unit choices, so mixing getString
     * and getInt on these keys would fail.
     */
    public static int getArrivalFuel(Context context) {
        return getPreferences(context).getInt(KEY_PREFS_TOOL_FUEL_ARRIVAL_FUEL, 0);
    }

    public static void setArrivalFuel(Context context, int unit) {
        getPreferences(context).edit().putInt(KEY_PREFS_TOOL_FUEL_ARRIVAL_FUEL, unit).apply();
    }

    public static int getPlannedDepFuel(Context context) {
        return getPreferences(context).getInt(KEY_PREFS_TOOL_FUEL_PLANNED_DEP_FUEL, 0);
    }

    public static void setPlannedDepFuel(Context context, int unit) {
        getPreferences(context).edit().putInt(KEY_PREFS_TOOL_FUEL_PLANNED_DEP_FUEL, unit).apply();
    }

    public static String getWeatherSource(Context context) {
        return getPreferences(context).getString(KEY_PREFS_SOURCES_WEATHER, "");
    }

    public static String getNOTAMSource(Context context) {
        return getPreferences(context).getString(KEY_PREFS_SOURCES_NOTAM, "");
    }

    /**
     * Default "12" is returned as a string; callers do any parsing.
     */
    public static String getNOTAMHours(Context context) {
        return getPreferences(context).getString(KEY_PREFS_NOTAM_HOURS, "12");
    }

    public static String getDefaultRecipients(Context context) {
        return getPreferences(context).getString(KEY_PREFS_DEFAULT_RECIPIENTS, "");
    }

    /**
     * Default "0" and empty values both give 0; "1500" gives 1500, while non-numeric text throws.
     */
    public static int getMinimumRunwayLength(Context context) {
        String minimumRunway = getPreferences(context).getString(KEY_PREFS_NEAREST_RUNWAY, "0");
        if (minimumRunway.length() > 0)
            return Integer.valueOf(minimumRunway);
        return 0;
    }

    /**
     * Written as a string because getMinimumRunwayLength reads this key with getString.
     */
    public static void setMinimumRunwayLength(Context context, int minimumRunway) {
        getPreferences(context).edit().putString(KEY_PREFS_NEAREST_RUNWAY, String.valueOf(minimumRunway)).apply();
    }

    /**
     * Defaults to the Google Maps satellite map type until setLastMapType stores another.
     */
    public static int getLastMapType(Context context) {
        return getPreferences(context).getInt(KEY_PREFS_MAP_TYPE, GoogleMap.MAP_TYPE_SATELLITE);
    }

    public static int getDatabaseNumber(Context context) {
        return getPreferences(context).getInt(KEY_PREFS_DATABASE_NUMBER, 0);
    }

    public static void setDatabaseNumber(Context context, int currentDatabaseNumber) {
        getPreferences(context).edit().putInt(KEY_PREFS_DATABASE_NUMBER, currentDatabaseNumber).apply();
    }

    /**
     * Defaults to visible when nothing is stored.
     */
    public static boolean isOverlayVisible(Context context) {
        return getPreferences(context).getBoolean(KEY_PREFS_OVERLAY_VISIBLE, true);
    }

    /**
     * If getPreferences returned null, edit() throws and the catch turns the call into a silent
     * no-op, so the value is lost.
     */
    public static void setOverlayVisible(Context context, boolean overlayVisible) {
        try {
            getPreferences(context).edit().putBoolean(KEY_PREFS_OVERLAY_VISIBLE, overlayVisible).apply();
        } catch (NullPointerException ex) {
            // happens if context is not initialized
        }
    }

    /**
     * False until setFirstRunFinished(true) is called.
     */
    public static boolean isFirstRunFinished(Context context) {
        return getPreferences(context).getBoolean(KEY_PREFS_FIRST_RUN, false);
    }

    public static void setFirstRunFinished(Context context, boolean firstRunFinished) {
        getPreferences(context).edit().putBoolean(KEY_PREFS_FIRST_RUN, firstRunFinished).apply();
    }

    public static void setDisclaimerAnswer(Context context, boolean agreesWithDisclaimer) {
        getPreferences(context).edit().putBoolean(KEY_PREFS_DISCLAIMER, agreesWithDisclaimer).apply();
    }

    /**
     * Defaults to false, so without a stored answer the user counts as not agreeing.
     */
    public static boolean agreesWithDisclaimer(Context context) {
        return getPreferences(context).getBoolean(KEY_PREFS_DISCLAIMER, false);
    }

    public static int getLastTab(Context context) {
        return getPreferences(context).getInt(KEY_PREFS_LAST_TAB, 0);
    }

    public static void setLastTab(Context context, int lastTab) {
        getPreferences(context).edit().putInt(KEY_PREFS_LAST_TAB, lastTab).apply();
    }

    /**
     * Defaults to 12 when no fragment has been saved.
     */
    public static int getRightFragment(Context context) {
        return getPreferences(context).getInt(KEY_PREFS_LAST_RIGHT_FRAGMENT, 12);
    }

    public static void setRightFragment(Context context, int rightFragment) {
        getPreferences(context).edit().putInt(KEY_PREFS_LAST_RIGHT_FRAGMENT, rightFragment).apply();
    }

    /**
     * Default history is one comma-terminated entry; stored history keeps that "id," pattern as
     * supplied by setHistory's caller.
     */
    public static String getHistory(Context context) {
        return getPreferences(context).getString(KEY_PREFS_HISTORY, String.valueOf(1160) + ",");
    }

    public static void setHistory(Context context, String newHistory) {
        getPreferences(context).edit().putString(KEY_PREFS_HISTORY, newHistory).apply();
    }

    /**
     * Saved as a JSON array string, read back by getFavoriteGroups.
     */
    public static void setFavoriteGroups(Context context, ArrayList<String> favoriteGroups) {
        Gson gson = new Gson();
        getPreferences(context).edit().putString(KEY_PREFS_PREFERED_FAV_GROUPS, gson.toJson(favoriteGroups)).apply();
    }

    public static ArrayList<String> getFavoriteGroups(Context context) {
        Gson gson = new Gson();
        // With the key absent, Gson gets an empty string and returns null; otherwise the
        // List<String> type yields an ArrayList that matches the return type.
        return gson.fromJson(getPreferences(context).getString(KEY_PREFS_PREFERED_FAV_GROUPS, ""), new TypeToken<List<String>>() {
        }.getType());
    }

    public static void clearFavoriteGroups(Context context) {
        getPreferences(context).edit().remove(KEY_PREFS_PREFERED_FAV_GROUPS).apply();
    }

    /**
     * The key format adds a trailing ")" after the group id, e.g. group 5 gives
     * "pref_keys_notes_sortorder_5)"; a null id becomes "null".
     */
    public static void setNotesOrder(Context context, ArrayList<String> orderedGroups, Object groupID) {
        Gson gson = new Gson();
        getPreferences(context).edit().putString(String.format("%s_%s)", KEY_PREFS_PREFERED_NOTES, String.valueOf(groupID)), gson.toJson(orderedGroups)).apply();
    }

    public static ArrayList<String> getNotesOrder(Context context, Object groupID) {
        Gson gson = new Gson();
        // Uses the identical key format as setNotesOrder, so both must change together; an absent
        // key yields null.
        return gson.fromJson(getPreferences(context).getString(String.format("%s_%s)", KEY_PREFS_PREFERED_NOTES, String.valueOf(groupID)), ""), new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Stores the station list as a JSON array under one fixed key.
     */
    public static void setVisibleVOLMETStations(Context context, ArrayList<String> stations) {
        Gson gson = new Gson();
        getPreferences(context).edit().putString(KEY_PREFS_PREFERED_VOLMET, gson.toJson(stations)).apply();
    }

    public static ArrayList<String> getVisibleVOLMETStations(Context context) {
        Gson gson = new Gson();
        // Returns null until a list has been saved, since the empty default parses to null.
        return gson.fromJson(getPreferences(context).getString(KEY_PREFS_PREFERED_VOLMET, ""), new TypeToken<List<String>>() {
        }.getType());
    }

    public static void setLastMapType(Context context, int lastMapType) {
        getPreferences(context).edit().putInt(KEY_PREFS_MAP_TYPE, lastMapType).apply();
    }

    /**
     * A null context makes PreferenceManager throw; null is returned instead, so most callers then
     * fail on dereference.
     */
    private static final SharedPreferences getPreferences(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context);
        } catch (NullPointerException ex) {
            // happens if context is not initialized
            return null;
        }
    }

    /**
     * The window is 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms; the strict comparison makes a check
     * exactly eight days old invalid, and the default 0 is invalid for any real current time.
     */
    public static boolean isLicenseStillValid(Context context, long currentTimeStamp) {
        SharedPreferences prefs = getPreferences(context);

        long lastCheckTimeStamp = prefs.getLong(KEY_PREFS_LAST_LICENSE_CHECK, 0L);

        // valid if the last check happened within the last 8 days
        return (lastCheckTimeStamp > currentTimeStamp - 8 * 24 * 60 * 60 * 1000L);
    }

    /**
     * Stores the caller's timestamp, which isLicenseStillValid then compares against its own
     * argument.
     */
    public static void setCheckLicenseDate(Context context, long currentTimeStamp) {
        SharedPreferences prefs = getPreferences(context);

        prefs.edit().putLong(KEY_PREFS_LAST_LICENSE_CHECK, currentTimeStamp).apply();
    }


}
