/*
 * Caches alternates text per airport identifier in one shared-preferences file opened in
 * multi-process mode, under keys built by getCacheKey; writes use apply, so they reach disk
 * asynchronously.
 */
package info.applicate.airportsapp.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class AlternatesCache {

    public static final String getCachedAlternates(Context context, String airportIdentifier) {
        // Returns null when nothing is cached for that identifier.
        return getPreferences(context).getString(getCacheKey(airportIdentifier), null);
    }

    public static final Map<String, ?> getAllKeys(Context context) {
        // Returns every stored key with its value, not only the keys.
        return getPreferences(context).getAll();
    }

    public static void setCachedAlternates(Context context, String airportIdentifier, String alternates) {
        getPreferences(context).edit().putString(getCacheKey(airportIdentifier), alternates).apply();
    }

    public static void removeAll(Context context) {
        // Clears the whole file, so alternates for every airport are lost.
        getPreferences(context).edit().clear().apply();
    }

    public final static String getCacheKey(String airportIdentifier) {
        // For example, "ABC" gives the key "ABC_alternates".
        return airportIdentifier + "_alternates";
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("alternatesCacheV2", Context.MODE_MULTI_PROCESS);
    }

}
