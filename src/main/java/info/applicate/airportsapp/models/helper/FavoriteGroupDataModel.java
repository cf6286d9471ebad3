/*
 * Turns the cursor's current favorite-group row into a Gson-shaped object, with class tags on the
 * group, its color and its date. The caller must position the cursor before constructing it.
 * DownloadDataService also reads this type back from JSON.
 */
package info.applicate.airportsapp.models.helper;

import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import info.applicate.airportsapp.utils.Utils;

import java.io.Serializable;

public class FavoriteGroupDataModel implements Serializable {

    @Expose
    @SerializedName("^Class")
    public String mClass = "FavoriteGroup";

    /**
     * This is the row's _id from the database, and unlike the other fields it carries no Expose
     * annotation.
     */
    public int id;

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    @SerializedName("Identifier")
    public String identifier;

    @Expose
    @SerializedName("ModificationDate")
    public DateObject modificationDate;

    @Expose
    @SerializedName("Color")
    public ColorObject color;

    @Expose
    @SerializedName("Favorites")
    public int[] favorites;

    @Expose
    @SerializedName("SortOrder")
    public int sortOrder;

    public FavoriteGroupDataModel(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        name = cursor.getString(cursor.getColumnIndex("Name"));
        identifier = cursor.getString(cursor.getColumnIndex("Identifier"));
        // The date is the moment of conversion, not a value stored in the row.
        modificationDate = new DateObject(System.currentTimeMillis() / 1000);
        color = new ColorObject(Utils.getRGBAColor(cursor.getString(cursor.getColumnIndex("Color"))));

        String favoritesList = cursor.getString(cursor.getColumnIndex("Favorites"));

        // Favorites holds comma-separated ids. For example, "12, 7,30" gives {12, 7, 30}, and null
        // or empty text gives an empty array. A non-numeric part throws NumberFormatException.
        if (favoritesList != null && favoritesList.length() > 0) {
            favorites = new int[favoritesList.split(",\\s*").length];
            int i = 0;
            for (String favorite : favoritesList.split(",\\s*")) {
                favorites[i] = Integer.valueOf(favorite);
                ++i;
            }
        } else {
            favorites = new int[0];
        }

        sortOrder = cursor.getInt(cursor.getColumnIndex("SortOrder"));
    }

    /**
     * This is a non-static inner class, so each instance is tied to a group instance. data keeps
     * the RGBA string produced by Utils.
     */
    public class ColorObject {

        @Expose
        @SerializedName("^Class")
        public String mClass = "!Color";

        @Expose
        @SerializedName("Data")
        public String data;

        public ColorObject(String rgba) {
            data = rgba;
        }
    }
}
