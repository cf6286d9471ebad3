/*
 * Exposes the Notes table of the user database to content resolvers, and keeps a per-airport notes
 * order in user settings in step with bulk inserts. Each public method first opens the writable
 * database through the helper created in onCreate and caches it in one field. It then picks its
 * SQL from the UriMatcher code. Cursors watch the bare authority, and insert, update and delete
 * notify that same URI, so open notes cursors requery after those writes. bulkInsert alone wraps
 * its work in a transaction, can wipe the table first, and appends each new row id to the saved
 * order of its airport.
 */
package info.applicate.airportsapp.dbproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.db.DatabaseUserHelper;

import java.util.ArrayList;

public class NotesDbProvider extends ContentProvider {

   public static final String PROVIDER_NAME = "info.applicate.airportsapp.dbproviders.NotesDbProvider";
   public static final Uri CONTENT_URI_ALL = Uri.parse("content://" + PROVIDER_NAME);
   /**
    * The matcher needs one more segment after insert, so this URI triggers the wipe in bulkInsert
    * only once a segment is appended to it.
    */
   public static final Uri CONTENT_URI_WIPE_INSERT = Uri.parse(CONTENT_URI_ALL + "/insert");
   /**
    * Callers append a segment to the id and airport URIs; for example, CONTENT_URI_ONE plus "42"
    * gives .../id/42, which matches ONE_ITEM. CONTENT_URI_IDS is used as is.
    */
   public static final Uri CONTENT_URI_ONE = Uri.parse(CONTENT_URI_ALL + "/id");
   public static final Uri CONTENT_URI_ONE_BY_AIRPORT = Uri.parse(CONTENT_URI_ALL + "/airport");
   public static final Uri CONTENT_URI_IDS = Uri.parse(CONTENT_URI_ALL + "/list");

   /**
    * These are the match codes from uriMatcher. Every method except bulkInsert rejects a code it
    * does not handle with IllegalArgumentException.
    */
   private static final int ALL_ROWS = 1;
   private static final int ONE_ITEM = 2;
   private static final int ALL_ITEMS_BY_AIRPORT = 3;
   private static final int BULK_INSERT_WIPE = 4;
   private static final int GET_ID_LIST = 5;

   private static final UriMatcher uriMatcher;

   static {
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      // A null path matches the bare authority, so CONTENT_URI_ALL itself maps to ALL_ROWS.
      uriMatcher.addURI(PROVIDER_NAME, null, ALL_ROWS);
      uriMatcher.addURI(PROVIDER_NAME, "id/*", ONE_ITEM);
      uriMatcher.addURI(PROVIDER_NAME, "insert/*", BULK_INSERT_WIPE);
      uriMatcher.addURI(PROVIDER_NAME, "airport/*", ALL_ITEMS_BY_AIRPORT);
      uriMatcher.addURI(PROVIDER_NAME, "list", GET_ID_LIST);
   }

   private DatabaseUserHelper userDbHelper;
   /**
    * Opened lazily by whichever method runs first, then reused for the provider's lifetime;
    * nothing here closes it.
    */
   private SQLiteDatabase sqliteDatabase;

   @Override
   public boolean onCreate() {
      this.userDbHelper = new DatabaseUserHelper(getContext());
      return true;
   }

   /**
    * Inserts each value with insertOrThrow inside one transaction and returns values.length. A
    * throw skips setTransactionSuccessful, so no rows from the call are kept. Consecutive rows
    * with the same AirportId form one batch, and a batch is flushed to that airport's saved order
    * when the id changes. Example: airports 5, 5, 7 receiving ids 10, 11, 12 append [10, 11] to
    * airport 5 and [12] to airport 7. With no values, airportId stays 0 and an empty list is
    * appended under "0".
    */
   @Override
   public int bulkInsert(Uri uri, ContentValues[] values) {
      int airportId = 0;
      if (uriMatcher.match(uri) == ALL_ROWS) {
         uriMatcher.match(uri);
      }
      if (sqliteDatabase == null) {
         sqliteDatabase = userDbHelper.getWritableDatabase();
      }
      sqliteDatabase.beginTransaction();
      try {
         // The wipe runs inside the transaction, so a later insert that throws restores the notes.
         if (uriMatcher.match(uri) == BULK_INSERT_WIPE) {
            sqliteDatabase.delete("Notes", null, null);
         }
         // New note ids are collected per airport and appended to that airport's saved notes order
         final ArrayList<String> temporaryOrder = new ArrayList<>();
         boolean firstRowSkipped = false;
         for (ContentValues cv : values) {
            long newID = sqliteDatabase.insertOrThrow("Notes", null, cv);
            if (!firstRowSkipped) {
               airportId = cv.getAsInteger("AirportId");
               firstRowSkipped = true;
            }
            // The thrown exception bypasses setTransactionSuccessful, so the finally block rolls
            // back every row of this call.
            if (newID <= 0) {
               throw new SQLException("Failed to insert row into " + uri);
            }

            if (airportId != cv.getAsInteger("AirportId")) {
               ArrayList<String> savedOrder = AirportsUserSettings.getNotesOrder(getContext(), String.valueOf(airportId));
               if (savedOrder == null) {
                  savedOrder = new ArrayList<>();
               }
               savedOrder.addAll(temporaryOrder);
               AirportsUserSettings.setNotesOrder(getContext(), savedOrder, String.valueOf(airportId));
               airportId = cv.getAsInteger("AirportId");
               temporaryOrder.clear();
            }
            temporaryOrder.add(String.valueOf(newID));
         }
         // Flushes the last batch, which the loop never writes because it flushes only when the
         // airport id changes.
         ArrayList<String> savedOrder = AirportsUserSettings.getNotesOrder(getContext(), String.valueOf(airportId));
         if (savedOrder == null) {
            savedOrder = new ArrayList<>();
         }
         savedOrder.addAll(temporaryOrder);
         AirportsUserSettings.setNotesOrder(getContext(), savedOrder, String.valueOf(airportId));

         sqliteDatabase.setTransactionSuccessful();

         // Notifies the URI the caller passed, whereas the single-row writers notify
         // CONTENT_URI_ALL.
         getContext().getContentResolver().notifyChange(uri, null);

         return values.length;
      } finally {
         sqliteDatabase.endTransaction();
      }

   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection,
                       String[] selectionArgs, String sortOrder) {
      if (sqliteDatabase == null) {
         sqliteDatabase = userDbHelper.getWritableDatabase();
      }
      String[] selectionParams = selectionArgs;
      String theSelection = selection;
      // ALL_ROWS passes the caller's selection and arguments through unchanged; the other cases
      // replace them.
      switch (uriMatcher.match(uri)) {
         case ALL_ROWS:

            break;

         case ONE_ITEM:
            selectionParams = new String[] { uri.getLastPathSegment() };
            theSelection = "_id=?";
            break;

         case ALL_ITEMS_BY_AIRPORT:
            String id = uri.getLastPathSegment();
            selectionParams = new String[] { id };
            theSelection = "AirportId=?";
            break;

         // The GROUP BY belongs to the Documents select only. Each Notes row contributes its
         // AirportId, while Documents contributes one row per airport.
         case GET_ID_LIST:
            Cursor result = sqliteDatabase.rawQuery("SELECT AirportId FROM Notes n UNION ALL SELECT AirportId"
                  + " FROM Documents d GROUP BY AirportId", null);
            result.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_ALL);
            return result;

         default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
      }

      // The caller's projection and sortOrder are kept in all three table cases.
      Cursor cursor = sqliteDatabase.query("Notes", projection, theSelection, selectionParams,
            null, null, sortOrder);
      cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_ALL);

      return cursor;
   }

   /**
    * Every known code, the single-note one included, reports the directory type.
    */
   @Override
   public String getType(Uri uri) {
      switch (uriMatcher.match(uri)) {
         case ALL_ROWS:
         case ONE_ITEM:
         case ALL_ITEMS_BY_AIRPORT:
         case BULK_INSERT_WIPE:
         case GET_ID_LIST:
            return "vnd.android.cursor.dir/" + PROVIDER_NAME;

         default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
   }

   /**
    * Accepts only the bare authority. SQLiteDatabase.insert returns -1 on failure, and that value
    * then becomes the last segment of the returned URI.
    */
   @Override
   public Uri insert(Uri uri, ContentValues values) {
      if (uriMatcher.match(uri) != ALL_ROWS) {
         throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
      if (sqliteDatabase == null) {
         sqliteDatabase = userDbHelper.getWritableDatabase();
      }
      long newNote = sqliteDatabase.insert("Notes", null, values);

      getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);

      return Uri.withAppendedPath(uri, String.valueOf(newNote));
   }

   /**
    * On the bare authority the caller's selection passes straight through, so a null selection
    * removes every note. The airport URI replaces the selection with AirportId from the last
    * segment. Observers are notified only when at least one row was deleted.
    */
   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      if (sqliteDatabase == null) {
         sqliteDatabase = userDbHelper.getWritableDatabase();
      }
      int rowsDeleted;
      switch (uriMatcher.match(uri)) {
         case ALL_ROWS:
            rowsDeleted = sqliteDatabase.delete("Notes", selection, selectionArgs);
            break;

         case ALL_ITEMS_BY_AIRPORT:
            String id = uri.getLastPathSegment();
            String[] selectionParams = new String[] { id };
            rowsDeleted = sqliteDatabase.delete("Notes", "AirportId=?", selectionParams);
            break;

         default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
      if (rowsDeleted > 0) {
         getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);
      }
      return rowsDeleted;
   }

   /**
    * Only .../id/<id> is accepted. The caller's selection and arguments are ignored, and the row
    * is chosen by _id from the last path segment.
    */
   @Override
   public int update(Uri uri, ContentValues values, String selection,
                     String[] selectionArgs) {
      if (uriMatcher.match(uri) != ONE_ITEM) {
         throw new IllegalArgumentException("Unsupported URI: " + uri);
      }
      if (sqliteDatabase == null) {
         sqliteDatabase = userDbHelper.getWritableDatabase();
      }
      String id = uri.getLastPathSegment();
      int rowsUpdated = sqliteDatabase.update("Notes", values, "_id=?", new String[] { id });
      if (rowsUpdated > 0) {
         getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);
      }
      return rowsUpdated;
   }
}
