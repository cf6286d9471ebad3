/*
 * Gives create, read, update and delete access to the Favorite table of the user database through
 * content URIs matched by a static UriMatcher. Unlike the other providers here, onCreate opens the
 * database eagerly, and insert and update use it without checking. Query cursors watch the URI
 * they were requested with, and writes notify the URI they were given. bulkInsert replaces the
 * whole table in one transaction, and the id_silent URI lets update change a row without telling
 * observers.
 */
package info.applicate.airportsapp.dbproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import info.applicate.airportsapp.db.DatabaseUserHelper;

/**
 * This content provider enables the access to custom user database table "Favorite".
 */
public class FavoriteDbProvider extends ContentProvider {

    /**
     * Name used by other classes to access Content Provider.
     */
    public static final String PROVIDER_NAME = "info.applicate.airportsapp.dbproviders.FavoriteDbProvider";

    /**
     * URI to fetch all content.
     */
    public static final Uri CONTENT_URI_ALL = Uri.parse("content://" + PROVIDER_NAME);

    /**
     * URI to fetch one item by ID.
     */
    public static final Uri CONTENT_URI_ONE = Uri.parse("content://" + PROVIDER_NAME + "/id");

    /**
     * URI to update one item by ID without notifying observers.
     */
    public static final Uri CONTENT_URI_ONE_SILENT = Uri.parse("content://" + PROVIDER_NAME + "/id_silent");

    /**
     * URI to search for favorites by the "Favorites" column value.
     */
    public static final Uri CONTENT_URI_SEARCH = Uri.parse("content://" + PROVIDER_NAME + "/search");


    private static final int ALL = 1;
    private static final int ONE = 2;
    private static final int ONE_SILENT = 3;
    private static final int SEARCH = 4;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, null, ALL);
        uriMatcher.addURI(PROVIDER_NAME, "id/*", ONE);
        uriMatcher.addURI(PROVIDER_NAME, "id_silent/*", ONE_SILENT);
        uriMatcher.addURI(PROVIDER_NAME, "search/*", SEARCH);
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
     * Creates the database helper and opens the database.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseUserHelper(getContext());
        // Opened here rather than on first use; insert and update read the field directly and
        // depend on it being set.
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        // Only the table-wide URI is accepted for bulk inserts.
        if (uriMatcher.match(uri) != ALL) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        database.beginTransaction();
        try {
            // Bulk insert replaces all existing favorites.
            database.delete("Favorite", null, null);
            for (ContentValues cv : values) {

                long newID = database.insertOrThrow("Favorite", null, cv);
                if (newID <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            database.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        String id = null;

        // SEARCH and ONE replace the caller's selection and arguments; ALL passes them on
        // unchanged.
        switch (uriMatcher.match(uri)) {

            case ALL:
                break;

            case SEARCH:
                id = uri.getLastPathSegment();
                // An exact match of the Favorites column against the last path segment.
                selection = "Favorites=?";
                selectionArgs = new String[] { id };
                break;

            case ONE:
                id = uri.getLastPathSegment();
                selection = "_id=?";
                selectionArgs = new String[]{id};
                break;

            default:
                // An unmatched URI yields null here rather than the IllegalArgumentException the
                // other methods throw.
                return null;
        }

        Cursor cursor = database.query("Favorite", projection, selection, selectionArgs, null,
                null, sortOrder);

        // Registered on the request URI, so a notifyChange on CONTENT_URI_ALL from insert, delete
        // or bulkInsert reaches cursors opened on that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ALL:
            case ONE:
            case ONE_SILENT:
            case SEARCH:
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

        // insert returns -1 on failure rather than throwing, and that value is appended to the
        // returned URI unchanged.
        long insertedId = database.insert("Favorite", null, values);

        getContext().getContentResolver().notifyChange(uri, null);

        return Uri.withAppendedPath(uri, String.valueOf(insertedId));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        int deletedRows = 0;

        switch (uriMatcher.match(uri)) {

            case ALL:
                // The caller's selection decides which rows go; a null selection removes every
                // row.
                deletedRows = database.delete("Favorite", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (deletedRows > 0) {

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return deletedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriType = uriMatcher.match(uri);
        int updatedRows;

        switch (uriType) {

            case ONE:
            case ONE_SILENT:
                // Both URI shapes pick the row by _id from the last segment; only ONE later
                // notifies.
                String id = uri.getLastPathSegment();

                updatedRows = database.update("Favorite", values, "_id=?", new String[]{ id });
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // The silent URI updates without notifying observers.
        if (updatedRows > 0 && uriType == ONE) {

            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updatedRows;
    }
}
