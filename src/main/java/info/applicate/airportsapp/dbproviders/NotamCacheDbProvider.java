/*
 * Keeps a per-airport cache of NOTAM data in the NotamCache table of the user database, keyed by
 * AirportId and dated by DownloadDate. The database is opened lazily by whichever method first
 * needs it. Query cursors watch CONTENT_URI_ALL, and each write that changes data notifies that
 * URI. delete ignores any filter and drops entries older than two days. setCachedNotamReport goes
 * through the ContentResolver: it first counts the airport's rows, then updates them if any exist
 * and inserts a new row otherwise.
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
import info.applicate.airportsapp.db.tables.NOTAMCacheTable;
import info.applicate.airportsapp.models.NOTAMReport;

import java.lang.ref.WeakReference;

/**
 * This content provider enables the access to custom user database table "NotamCache".
 */
public class NotamCacheDbProvider extends ContentProvider {

    /**
     * Name used by other classes to access Content Provider.
     */
    public static final String PROVIDER_NAME = "info.applicate.airportsapp.dbproviders.NotamCacheDbProvider";

    /**
     * Table-wide URI; it is also the URI that every cursor watches and every write notifies.
     */
    public static final Uri CONTENT_URI_ALL = Uri.parse("content://" + PROVIDER_NAME);

    /**
     * The segment after /id is matched against AirportId by both query and update, not against a
     * row _id.
     */
    public static final Uri CONTENT_URI_ONE = Uri.parse("content://" + PROVIDER_NAME + "/id");

    private static final int ALL = 1;
    private static final int ONE = 2;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, null, ALL);
        uriMatcher.addURI(PROVIDER_NAME, "id/*", ONE);
    }


    /**
     * Instance of database helper to create and manage connections.
     */
    private DatabaseUserHelper dbHelper;

    /**
     * Instance of database we're making queries on.
     */
    private SQLiteDatabase database;

    /**
     * Creates the database helper; the database itself is opened on first access.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseUserHelper(getContext());
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        switch (uriMatcher.match(uri)) {

            case ALL:
                break;

            case ONE:
                String id = uri.getLastPathSegment();
                // Precondition: the caller must pass selectionArgs holding a download date at
                // index 0; a null or empty array throws. Only entries downloaded after that date
                // are returned.
                selection = "AirportId=? AND DownloadDate > ?";
                selectionArgs = new String[]{id, selectionArgs[0]};
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        Cursor cursor = database.query("NotamCache", projection, selection, selectionArgs, null,
                null, sortOrder);

        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_ALL);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ALL:
            case ONE:
                return "vnd.android.cursor.dir/" + PROVIDER_NAME;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        if (uriMatcher.match(uri) != ALL) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        // The row id from insert is discarded; the caller gets back the URI it passed in.
        database.insert("NotamCache", null, values);

        getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);

        return uri;
    }

    /**
     * Deletes cache entries downloaded more than two days ago; selection arguments are ignored.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        int deletedRows;

        switch (uriMatcher.match(uri)) {

            case ALL:
                // 2 * 24 * 60 * 60 * 1000L is 172,800,000 ms, two days. The trailing L makes the
                // last multiplication a long one.
                long deleteDate = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
                // Rows whose DownloadDate is earlier than now minus two days are removed; the
                // cutoff is passed as a decimal string of milliseconds.
                deletedRows = database.delete("NotamCache", "DownloadDate < ?",
                        new String[] { String.valueOf(deleteDate) });
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (deletedRows > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);
        }

        return deletedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriType = uriMatcher.match(uri);
        int updatedRows;
        switch (uriType) {
            case ONE:
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                String airportId = uri.getLastPathSegment();
                // Every cache row for that airport is updated; the caller's selection and
                // arguments are ignored.
                updatedRows = database.update("NotamCache", values, "AirportId=?", new String[]{ airportId });
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (updatedRows > 0) {

            //Notifies the whole table URI instead of only one airport.
            getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);
        }

        return updatedRows;
    }

    /**
     * Saves NOTAM data to cache, updating the airport's existing entry or inserting a new one.
     * @param notamReport Object to be saved in cache.
     * @param weakContext Context used to reach the content resolver.
     */
    public static final void setCachedNotamReport(NOTAMReport notamReport, WeakReference<Context> weakContext) {
        // If the referenced context has been collected, nothing is saved.
        Context context = weakContext.get();
        if (context == null || context.getContentResolver() == null)
            return;

        // This query lands in the ALL branch of query with the caller's AirportId filter; any row
        // counted means the airport already has a cache entry.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI_ALL, NOTAMCacheTable.PROJECTION_FOR_COUNT, "AirportId=?",
                new String[]{ notamReport.airportIdentifier}, null);
        if (cursor.getCount() > 0) {
            Uri uriOne = Uri.withAppendedPath(CONTENT_URI_ONE, notamReport.airportIdentifier);
            // The update goes through the ONE URI, which matches AirportId; both this path and the
            // insert path notify CONTENT_URI_ALL.
            context.getContentResolver().update(uriOne, notamReport.getContentValues(), null, null);
        } else {
            context.getContentResolver().insert(CONTENT_URI_ALL, notamReport.getContentValues());
        }

        // The cursor is closed only after the update or insert has run.
        cursor.close();
    }
}
