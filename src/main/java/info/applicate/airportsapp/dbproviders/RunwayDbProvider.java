/*
 * Gives read-only access to the Runway table of the bundled database: either the rows matching a
 * caller selection, or every runway of one airport. query opens the writable database lazily
 * through the helper from onCreate and keeps it in a field. The write methods do nothing and
 * report no change.
 */
package info.applicate.airportsapp.dbproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import info.applicate.airportsapp.db.DatabaseHelper;

public class RunwayDbProvider extends ContentProvider {

   public static final String PROVIDER_NAME = "info.applicate.airportsapp.dbproviders.RunwayDbProvider";
   public static final Uri CONTENT_URI_ALL = Uri.parse("content://" + PROVIDER_NAME);
   /**
    * Ends with a slash so callers can append an airport key, giving airport/<key>, which the
    * matcher maps to ALL_RUNWAYS_BY_AIRPORT.
    */
   public static final Uri CONTENT_URI_AIRPORT_RUNWAYS = Uri.parse("content://" + PROVIDER_NAME + "/airport/");

   private static final int ALL_ROWS = 1;
   private static final int ALL_RUNWAYS_BY_AIRPORT = 2;

   private static final UriMatcher uriMatcher;

   static {
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      uriMatcher.addURI(PROVIDER_NAME, null, ALL_ROWS);
      uriMatcher.addURI(PROVIDER_NAME, "airport/*", ALL_RUNWAYS_BY_AIRPORT);
   }

   private DatabaseHelper dbHelper;
   private SQLiteDatabase sqliteDatabase;

   @Override
   public boolean onCreate() {
      this.dbHelper = new DatabaseHelper(getContext());
      return true;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection,
                       String[] selectionArgs, String sortOrder) {
      if (sqliteDatabase == null) {
         sqliteDatabase = dbHelper.getWritableDatabase();
      }
      Cursor cursor;
      switch (uriMatcher.match(uri)) {
         // The caller's sortOrder is not passed for this case, so the rows come in no specified
         // order.
         case ALL_ROWS:
            cursor = sqliteDatabase.query("Runway", projection, selection, selectionArgs,
                  null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

            break;

         // The caller's selection is replaced by AirportPrimaryKey from the last segment. Each
         // cursor is watched on the exact URI that was queried.
         case ALL_RUNWAYS_BY_AIRPORT:
            String id = uri.getLastPathSegment();
            selectionArgs = new String[] { id };
            selection = "AirportPrimaryKey=?";
            cursor = sqliteDatabase.query("Runway", projection, selection, selectionArgs,
                  null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

            break;

         default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
      }

      return cursor;
   }

   @Override
   public String getType(Uri uri) {
      switch (uriMatcher.match(uri)) {
         case ALL_ROWS:
         case ALL_RUNWAYS_BY_AIRPORT:
            return "vnd.android.cursor.dir/" + PROVIDER_NAME;
         default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
   }

   /**
    * Writes are not supported: insert returns null, and delete and update return 0 without
    * touching the database.
    */
   @Override
   public Uri insert(Uri uri, ContentValues values) {
      return null;
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection,
                     String[] selectionArgs) {
      return 0;
   }
}
