/*
 * Serialises favorite groups, alternates and VOLMET favorites into JSON, and supplies the text
 * placed under a mailed backup. Objects carry a "^Class" tag naming their type, and colour and
 * date values are wrapped in their own tagged objects with a "Data" field. The KEY_ and INT_KEY_
 * constants pair string and int identifiers for favorites, notes, alternates and VOLMET.
 */
package info.applicate.airportsapp.utils;

import info.applicate.airportsapp.models.FavoriteGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackUpUtils {

    public static final String KEY_FAVORITES = "_1";
    public static final String KEY_NOTES = "_2";
    public static final String KEY_ALTERNATES = "_3";
    public static final String KEY_VOLMET = "_4";

    public static final int INT_KEY_FAVORITES = 0;
    public static final int INT_KEY_NOTES = 1;
    public static final int INT_KEY_ALTERNATES = 2;
    public static final int INT_KEY_VOLMET = 3;

    /**
     * Emits one object per group in list order, holding sort order, RGBA colour, modification date
     * in seconds, name, and favorite ids as integers.
     */
    public static JSONArray favoritesToJSON(ArrayList<FavoriteGroup> mFavoriteGroups) throws JSONException {

        JSONArray array = new JSONArray();

        for (FavoriteGroup group : mFavoriteGroups) {
            JSONObject o = new JSONObject();

            o.put("^Class", "FavoriteGroup");
            o.put("SortOrder", group.sortOrder);

            JSONObject color = new JSONObject();
            color.put("^Class", "!Color");
            color.put("Data", Utils.getRGBAColor(group.color));

            JSONObject modificationDate = new JSONObject();
            modificationDate.put("^Class", "!Date");
            modificationDate.put("Data", group.getModificationDateInSeconds());

            JSONArray airports = new JSONArray();
            for (String id : group.getFavoritesArray()) {
                // Empty ids are skipped; a non-numeric id makes Integer.valueOf throw an unchecked
                // NumberFormatException, which is not a JSONException and passes straight to the
                // caller.
                if (id.length() > 0) {
                    airports.put(Integer.valueOf(id));
                }
            }

            o.put("Favorites", airports);
            o.put("Color", color);
            o.put("ModificationDate", modificationDate);
            o.put("Name", group.name);

            array.put(o);
        }

        return array;
    }

    /**
     * The caller builds the tagged date object; the airports array holds the identifiers
     * AirportUtilities returns for id.
     */
    public static JSONObject alternateToJSON(String id, JSONObject modificationDate) throws JSONException {

        final JSONObject o = new JSONObject();

        o.put("^Class", "AlternateAirportList");
        o.put("ModificationDate", modificationDate);
        o.put("Airports", new JSONArray(AirportUtilities.airportsAlternatesGetIdentifiersArray(id, true)));

        return o;
    }

    public static JSONObject volmetToJSON(ArrayList<String> favorites) throws JSONException {
        JSONObject result = new JSONObject();
        for (String fav : favorites) {
            result.put(String.format("@%s", fav), true);
        }
        return result;
    }

    public static String getMailFooter() {

        String ret = "\n" +
                "The file attached to this message requires the latest version " +
                "of the Airports app to be installed on your iPad, iPhone, iPod touch " +
                "or Android device.\n Open this message on your device and tap the " +
                "attached file to import the data.\n\n" +
                "If you don't already have Airports, you can find out more at https://app-site.example\n";

        return ret;
    }
}
