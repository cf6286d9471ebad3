/*
 * Caches downloaded weather reports in the WeatherCache table of the user database and prunes rows
 * older than two days. setCachedWeatherReport is the write path. It counts the rows for a report's
 * airport through query, then calls update on the id URI when any exist and insert on the bare
 * authority otherwise. Reads by airport also take a cutoff date, so older rows are skipped. Every
 * returned cursor watches CONTENT_URI_ALL. insert always notifies it; delete and update notify it
 * only when they changed rows.
 */
package info.applicate.airportsapp.dbproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import info.applicate.airportsapp.db.DatabaseUserHelper;
import info.applicate.airportsapp.db.tables.WeatherCacheTable;
import info.applicate.airportsapp.models.WeatherReport;

import java.lang.ref.WeakReference;

public class WeatherCacheDbProvider extends ContentProvider {

   public static final String PROVIDER_NAME = "info.applicate.airportsapp.dbproviders.WeatherCacheDbProvider";
   public static final Uri CONTENT_URI_ALL = Uri.parse("content://" + PROVIDER_NAME);
   /**
    * With an airport identifier appended, this becomes id/<airport>, which matches
    * ALL_ITEMS_BY_AIRPORT; the segment is compared to AirportId, not to a row id.
    */
   public static final Uri CONTENT_URI_ONE = Uri.parse(CONTENT_URI_ALL + "/id");

   private static final int ALL_ROWS = 1;
   private static final int ALL_ITEMS_BY_AIRPORT = 2;

   private static final UriMatcher uriMatcher;

   static {
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      uriMatcher.addURI(PROVIDER_NAME, null, ALL_ROWS);
      uriMatcher.addURI(PROVIDER_NAME, "id/*", ALL_ITEMS_BY_AIRPORT);
   }

   private DatabaseUserHelper userDbHelper;
   private SQLiteDatabase sqliteDatabase;

   @Override
   public boolean onCreate() {
      this.userDbHelper = new DatabaseUserHelper(getContext());
      return true;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection,
                       String[] selectionArgs, String sortOrder) {
      if (sqliteDatabase == null) {
         sqliteDatabase = userDbHelper.getWritableDatabase();
      }

      switch (uriMatcher.match(uri)) {
         case ALL_ROWS:

            break;

         // Requires selectionArgs with at least one element: element 0 is the DownloadDate cutoff,
         // and the airport comes from the URI. A null or empty array throws here, and the caller's
         // selection is replaced.
         case ALL_ITEMS_BY_AIRPORT:
            selectionArgs = new String[] {
                  uri.getLastPathSegment(),
                  selectionArgs[0]
            };
            selection = "AirportId=? AND DownloadDate > ?";
            break;

         default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
      Cursor cursor = sqliteDatabase.query("WeatherCache", projection, selection, selectionArgs,
            null, null, sortOrder);
      cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_ALL);

      return cursor;
   }

   @Override
   public String getType(Uri uri) {
      switch (uriMatcher.match(uri)) {

         case ALL_ROWS:
         case ALL_ITEMS_BY_AIRPORT:
            return "vnd.android.cursor.dir/" + PROVIDER_NAME;

         default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
   }

   /**
    * Only the bare authority is accepted. The URI passed in is returned unchanged rather than one
    * carrying the new row id.
    */
   @Override
   public Uri insert(Uri uri, ContentValues values) {
      if (uriMatcher.match(uri) != ALL_ROWS) {
         throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
      if (sqliteDatabase == null) {
         sqliteDatabase = userDbHelper.getWritableDatabase();
      }
      sqliteDatabase.insert("WeatherCache", null, values);

      getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);
      return uri;
   }

   /**
    * Ignores the caller's selection and arguments and always removes the rows whose DownloadDate
    * is before now minus two days. The bare authority is the only URI accepted.
    */
   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      if (sqliteDatabase == null) {
         sqliteDatabase = userDbHelper.getWritableDatabase();
      }
      int rowsDeleted;

      if (uriMatcher.match(uri) != ALL_ROWS) {
         throw new IllegalArgumentException("Unsupported URI: " + uri);
      }

      // The product, 172,800,000, is computed in int arithmetic, which fits below
      // Integer.MAX_VALUE, and is then subtracted from the long time. For example, a current time
      // of 1,000,000,000,000 gives a cutoff of 999,827,200,000.
      long expire = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 2; // Delete weather cache older than 2 days
      selection = "DownloadDate < ?";
      selectionArgs = new String[] { String.valueOf(expire) };

      rowsDeleted = sqliteDatabase.delete("WeatherCache", selection, selectionArgs);

      if (rowsDeleted > 0) {
         getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);
      }
      return rowsDeleted;
   }

   /**
    * Accepts only id/<airport>. Every row with that AirportId receives the values, and the
    * caller's selection is ignored.
    */
   @Override
   public int update(Uri uri, ContentValues values, String selection,
                     String[] selectionArgs) {
      if (uriMatcher.match(uri) != ALL_ITEMS_BY_AIRPORT) {
         throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
      if (sqliteDatabase == null) {
         sqliteDatabase = userDbHelper.getWritableDatabase();
      }
      String id = uri.getLastPathSegment();
      int rowsUpdated = sqliteDatabase.update("WeatherCache", values,
            "AirportId=?", new String[] { id });
      if (rowsUpdated > 0) {
         getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);
      }
      return rowsUpdated;
   }

   /**
    * Upserts a report. The count query goes through this provider's ALL_ROWS path with the airport
    * as its selection argument. More than zero rows leads to an update of every row for that
    * airport through the id URI; otherwise the report is inserted. Both branches write the same
    * getContentValues output.
    */
   public static final void setCachedWeatherReport(final WeatherReport weatherData,
                                                         WeakReference<Context> weakContext) {
      // The context is read through the weak reference once; if it has been cleared, nothing is
      // saved.
      Context context = weakContext.get();
      if (context != null && context.getContentResolver() != null) {
         Cursor query = context.getContentResolver().query(WeatherCacheDbProvider.CONTENT_URI_ALL,
               WeatherCacheTable.PROJECTION_FOR_COUNT, "AirportId=?",
               new String[] { weatherData.airportIdentifier }, null);

         if (query.getCount() > 0) {
            Uri uri = Uri.withAppendedPath(WeatherCacheDbProvider.CONTENT_URI_ONE, weatherData.airportIdentifier);
            context.getContentResolver().update(uri, weatherData.getContentValues(), null, null);
         } else {
            context.getContentResolver().insert(WeatherCacheDbProvider.CONTENT_URI_ALL,
                  weatherData.getContentValues());
         }
         // Closes the count cursor after the write, whichever branch ran.
         query.close();
      }
   }
}
