/*
 * Represents a named, colored group of favorite airports whose airport IDs live in one
 * comma-separated string. Groups are built from a database cursor, a Parcel, a JSON object or a
 * FavoriteGroupDataModel, and are turned into ContentValues for the database. addFavorite and
 * removeFavorite parse that string with getFavorites, change the list and rejoin it with ", ", so
 * the string is the only state the list methods share. writeToParcel and the Parcel constructor
 * share one field order.
 */
package info.applicate.airportsapp.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import info.applicate.airportsapp.models.helper.FavoriteGroupDataModel;
import info.applicate.airportsapp.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteGroup implements Parcelable {

    public static final Creator<FavoriteGroup> CREATOR = new Creator<FavoriteGroup>() {
        @Override
        public FavoriteGroup createFromParcel(Parcel in) {
            return new FavoriteGroup(in);
        }

        @Override
        public FavoriteGroup[] newArray(int size) {
            return new FavoriteGroup[size];
        }
    };
    public String name;
    public String color;
    /**
     * Starts empty so getFavorites works on a new group; a null loaded from a cursor or Parcel
     * would make getFavorites throw.
     */
    public String favorites = "";
    public String identifier;
    public int    id;
    /**
     * Chooses the column returned by getSortColumn.
     */
    public int sortOrder;
    /**
     * Read from the cursor, JSON or data model, but getContentValues stores the current time
     * instead.
     */
    public long modificationDate;

    public FavoriteGroup() { }

    public FavoriteGroup(Cursor cursor) {
        id                  = cursor.getInt(cursor.getColumnIndex("_id"));
        color               = cursor.getString(cursor.getColumnIndex("Color"));
        name                = cursor.getString(cursor.getColumnIndex("Name"));
        identifier          = cursor.getString(cursor.getColumnIndex("Identifier"));
        modificationDate    = cursor.getLong(cursor.getColumnIndex("ModificationDate"));
        favorites           = cursor.getString(cursor.getColumnIndex("Favorites"));
        sortOrder           = cursor.getInt(cursor.getColumnIndex("SortOrder"));
    }

    public FavoriteGroup(Parcel in) {
        // Reads in the order writeToParcel writes.
        id                  = in.readInt();
        identifier          = in.readString();
        name                = in.readString();
        color               = in.readString();
        modificationDate    = in.readLong();
        favorites           = in.readString();
        sortOrder           = in.readInt();
    }

    /**
     * Identifier is optional. Name, SortOrder, Color.Data, ModificationDate.Data and Favorites are
     * required, and a missing one throws JSONException. Each favorite goes through String.valueOf
     * and addFavorite, so numbers and strings give the same ID text and repeats are kept once: [5,
     * "5", 7] gives "5, 7".
     */
    public static FavoriteGroup instantiateFromJSON(JSONObject jsonObject) throws JSONException {
        FavoriteGroup fav = new FavoriteGroup();
        if (jsonObject.has("Identifier")) {
            fav.identifier      = jsonObject.getString("Identifier");
        }

        fav.name = jsonObject.getString("Name");
        fav.sortOrder = jsonObject.getInt("SortOrder");

        JSONObject color = jsonObject.getJSONObject("Color");
        fav.color = Utils.parseRGBAColor(color.getString("Data"));

        JSONObject modDate = jsonObject.getJSONObject("ModificationDate");
        fav.modificationDate = modDate.getLong("Data");

        JSONArray favorites = jsonObject.getJSONArray("Favorites");
        for (int i = 0; i<favorites.length(); i++) {
            Object o = favorites.get(i);
            fav.addFavorite(String.valueOf(o));
        }

        return fav;
    }

    /**
     * The identifier is set to empty rather than taken from the model, and favorites are added one
     * by one so duplicates are dropped.
     */
    public static FavoriteGroup instantiateFromDataModel(FavoriteGroupDataModel dataModel) {
        FavoriteGroup fav = new FavoriteGroup();
        fav.identifier      = "";
        fav.name            = dataModel.name;
        fav.sortOrder       = dataModel.sortOrder;
        fav.color           = Utils.parseRGBAColor(dataModel.color.data);
        fav.modificationDate = dataModel.modificationDate.data;

        for (int favAirpId : dataModel.favorites) {
            fav.addFavorite(String.valueOf(favAirpId));
        }

        return fav;
    }

    /**
     * Unlike instantiateFromDataModel, this keeps the model's identifier and does not drop
     * duplicate favorites.
     */
    public static ContentValues getContentValuesFromDataModel(FavoriteGroupDataModel dataModel) {

        ContentValues values = new ContentValues();
        values.put("Identifier",       dataModel.identifier);
        values.put("Color",            Utils.parseRGBAColor(dataModel.color.data));
        values.put("Name",             dataModel.name);
        values.put("ModificationDate", dataModel.modificationDate.data);

        // Build favorite list.
        String trimmedFavoritesString = "";
        // Tracing [3, 17, 42]: Arrays.toString gives "[3, 17, 42]", splitting on brackets gives an
        // empty first piece and then "3, 17, 42", and rejoining on ", " leaves that text. An empty
        // array keeps the empty string.
        if (dataModel.favorites.length > 0) {
            String unTrimmedFavoritesIds = Arrays.toString(dataModel.favorites);
            trimmedFavoritesString = unTrimmedFavoritesIds.split("[\\[\\]]")[1];
            trimmedFavoritesString = TextUtils.join(", ", trimmedFavoritesString.split(", "));
        }

        values.put("Favorites",        trimmedFavoritesString);
        values.put("SortOrder",        dataModel.sortOrder);

        return values;
    }

    public long getModificationDateInSeconds() {
        // Integer division of the current clock in milliseconds truncates, so 5999 ms gives 5; the
        // modificationDate field is not read.
        return System.currentTimeMillis() / 1000L;
    }

    public String getSortColumn() {
        String sortOrderColumn = null;
        // Sort orders 0 to 2 map to a column; 3 and any other value give null.
        switch (sortOrder) {
            case 0: sortOrderColumn = "City";           break;
            case 1: sortOrderColumn = "ICAOIdentifier"; break;
            case 2: sortOrderColumn = "IATAIdentifier"; break;
            case 3: sortOrderColumn = null;             break;
        }
        return sortOrderColumn;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("Identifier", identifier);
        values.put("Color", color);
        values.put("Name", name);
        // Stamps the current time in milliseconds, so each save records when it happened rather
        // than the field's value.
        values.put("ModificationDate", System.currentTimeMillis());
        values.put("Favorites", favorites);
        values.put("SortOrder", sortOrder);
        return values;
    }

    /**
     * Returns true only when the ID was absent and got appended; a duplicate leaves the string
     * untouched.
     */
    public boolean addFavorite(String airportId) {
        boolean shouldInsertNewFavoriteIntoDatabase = false;
        ArrayList<String> readyForPersistanceFavorites = this.getFavorites();
        if (!readyForPersistanceFavorites.contains(airportId)) {
            readyForPersistanceFavorites.add(airportId);
            this.saveFavorites(readyForPersistanceFavorites);
            shouldInsertNewFavoriteIntoDatabase = true;
        }
        return shouldInsertNewFavoriteIntoDatabase;
    }

    /**
     * Removes only the first match. The string is rejoined even when nothing matched, which turns
     * "1,2" into "1, 2".
     */
    public void removeFavorite(String airportId) {
        ArrayList<String> readyForPersistanceFavorites = this.getFavorites();
        if (readyForPersistanceFavorites.contains(airportId)) {
            int idx = readyForPersistanceFavorites.indexOf(airportId);
            readyForPersistanceFavorites.remove(idx);
        }
        this.saveFavorites(readyForPersistanceFavorites);
    }

    /**
     * Joins the list as given, so duplicates are kept.
     */
    public void setFavorites(List<String> newFavoritesList) {
        this.favorites = TextUtils.join(", ", newFavoritesList);
    }

    private void saveFavorites(ArrayList<String> readyForPersistanceFavorites) {
        this.favorites = TextUtils.join(", ", readyForPersistanceFavorites);
    }

    /**
     * Splits on a comma and any whitespace after it, so "3, 17" and "3,17" both give 3 and 17. An
     * empty string gives an empty list. The list is new, so changes reach the field only through
     * saveFavorites or setFavorites.
     */
    public ArrayList<String> getFavorites() {
        ArrayList<String> favoritesAirportsArrayList = new ArrayList<>();
        if (this.favorites.length() > 0 && this.favorites.contains(",")) {
            favoritesAirportsArrayList = new ArrayList<>(Arrays.asList(this.favorites.split(",\\s*")));
        }
        else if (this.favorites.length() > 0) {
            favoritesAirportsArrayList.add(this.favorites);
        }
        return favoritesAirportsArrayList;
    }

    /**
     * Unlike getFavorites, an empty string gives a one-element array holding an empty string.
     */
    public String[] getFavoritesArray() {
        return this.favorites.split(",\\s*");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeLong(modificationDate);
        dest.writeString(favorites);
        dest.writeInt(sortOrder);
    }
}
