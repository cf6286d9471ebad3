/*
 * Read-only provider over the VOLMET station tables of the bundled database. It answers four
 * queries: all stations, one station by id, the stations linked to an airport, and the airports
 * linked to a station. The two link queries join VOLMETStationAirportLink to the station or
 * airport table through SQLiteQueryBuilder, while the others query VOLMETStation directly. The
 * database is opened lazily in query and cached, each cursor watches the URI it was queried with,
 * and the write methods are no-ops.
 */
package info.applicate.airportsapp.dbproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import info.applicate.airportsapp.db.DatabaseHelper;
import info.applicate.airportsapp.db.tables.VolmetStationTable;

public class VolmetDbProvider extends ContentProvider {

   public static final String PROVIDER_NAME = "info.applicate.airportsapp.dbproviders.VolmetDbProvider";
   public static final Uri CONTENT_URI_ALL = Uri.parse("content://" + PROVIDER_NAME);
   /**
    * Each of these three URIs ends with a slash for an appended id. The station-by-airport path
    * has two fixed segments before the id, so query still reads the id with getLastPathSegment.
    */
   public static final Uri CONTENT_URI_ONE = Uri.parse(CONTENT_URI_ALL + "/volmet/");
   public static final Uri CONTENT_URI_AIRPORTS_BY_VOLMET = Uri.parse(CONTENT_URI_ALL + "/airportsapp/");
   public static final Uri CONTENT_URI_VOLMET_BY_AIRPORT = Uri.parse(CONTENT_URI_ALL + "/station/airport/");

   private static final int ALL_ROWS = 1;
   private static final int ONE_ITEM = 2;
   private static final int AIRPORTS_BY_VOLMET = 3;
   private static final int ALL_ITEMS_BY_AIRPORT = 4;

   private static final UriMatcher uriMatcher;

   static {
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      uriMatcher.addURI(PROVIDER_NAME, null, ALL_ROWS);
      uriMatcher.addURI(PROVIDER_NAME, "volmet/*", ONE_ITEM);
      uriMatcher.addURI(PROVIDER_NAME, "airportsapp/*", AIRPORTS_BY_VOLMET);
      uriMatcher.addURI(PROVIDER_NAME, "station/airport/*", ALL_ITEMS_BY_AIRPORT);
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
         // Always sorted by Name ascending; the caller's sortOrder is ignored here.
         case ALL_ROWS:
            cursor = sqliteDatabase.query("VOLMETStation", projection, selection, selectionArgs,
                  null, null, "Name ASC");
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

            break;

         case ONE_ITEM:
            String id = uri.getLastPathSegment();
            selectionArgs = new String[] { id };
            selection = "_id=?";
            cursor = sqliteDatabase.query("VOLMETStation", projection, selection, selectionArgs,
                  null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

            break;

         // Queries the join of link rows and stations with the caller's projection, filtered on
         // the link row's airport key. Any projected column must therefore resolve against the
         // joined tables under the aliases va and v.
         case ALL_ITEMS_BY_AIRPORT:
            id = uri.getLastPathSegment();
            selectionArgs = new String[] { id };
            selection = "va.AirportPrimaryKey=?";
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("VOLMETStationAirportLink va" + " INNER JOIN " +
                  "VOLMETStation v" + " ON va.VOLMETStationPrimaryKey=v._id");
            cursor = queryBuilder.query(sqliteDatabase, projection,
                  selection, selectionArgs, null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

            break;

         // Ignores the caller's projection and sortOrder. It always returns the fixed
         // PROJECTION_FOR_LIST_AIRPORTS_JOIN columns, filtered on the station key from the last
         // segment and ordered by the link table's AirportOrder.
         case AIRPORTS_BY_VOLMET:
            id = uri.getLastPathSegment();
            selectionArgs = new String[] { id };
            selection = "va.VOLMETStationPrimaryKey=?";
            queryBuilder = new SQLiteQueryBuilder();
            String tablesString = "VOLMETStationAirportLink va" + " INNER JOIN " +
                  "Airport a" + " ON " + "va" + '.' + "AirportPrimaryKey"
                  + "=" + "a" + '.' + "_id";
            queryBuilder.setTables(tablesString);
            cursor = queryBuilder.query(sqliteDatabase, VolmetStationTable.PROJECTION_FOR_LIST_AIRPORTS_JOIN,
                  selection, selectionArgs, null, null, "va.AirportOrder ASC");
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
         case ONE_ITEM:
         case AIRPORTS_BY_VOLMET:
         case ALL_ITEMS_BY_AIRPORT:
            return "vnd.android.cursor.dir/" + PROVIDER_NAME;
         default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
   }

   /**
    * No writes: insert returns null, and delete and update return 0.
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
