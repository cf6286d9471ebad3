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
 * This content provider enables the access to custom user database table "Documents".
 */
public class DocumentsDbProvider extends ContentProvider {

    /**
     * Name used by other classes to access Content Provider.
     */
    public static final String PROVIDER_NAME = "info.applicate.airportsapp.dbproviders.DocumentsDbProvider";

    /**
     * URI to fetch all content.
     */
    public static final Uri CONTENT_URI_ALL = Uri.parse("content://" + PROVIDER_NAME);

    /**
     * URI to fetch one item by ID.
     */
    public static final Uri CONTENT_URI_ONE = Uri.parse("content://" + PROVIDER_NAME + "/id");

    /**
     * URI to fetch one item by airport ID
     */
    public static final Uri CONTENT_URI_ONE_BY_AIRPORT = Uri.parse("content://" + PROVIDER_NAME + "/airport");

    /**
     * Match codes from uriMatcher; there is no code 4.
     */
    private static final int ALL = 1;
    private static final int ONE = 2;
    private static final int ONE_BY_AIRPORT = 3;
    private static final int BULK_INSERT = 5;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, null, ALL);
        uriMatcher.addURI(PROVIDER_NAME, "id/*", ONE);
        uriMatcher.addURI(PROVIDER_NAME, "insert/*", BULK_INSERT);
        uriMatcher.addURI(PROVIDER_NAME, "airport/*", ONE_BY_AIRPORT);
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
        // Only the helper is built here; each data method opens the database on first need.
        dbHelper = new DatabaseUserHelper(getContext());
        return true;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        if (uriMatcher.match(uri) == ALL) {
            uriMatcher.match(uri);
        }

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        // The transaction makes the rows land all together or not at all. If anything throws,
        // endTransaction rolls back, including the delete of existing rows.
        database.beginTransaction();
        try {
            // The bulk insert URI replaces all existing documents.
            if (uriMatcher.match(uri) == BULK_INSERT) {
                database.delete("Documents", null, null);
            }
            for (ContentValues cv : values) {

                // insertOrThrow raises an exception on failure, and the newID check adds a second
                // guard for a non-positive id.
                long newID = database.insertOrThrow("Documents", null, cv);
                if (newID <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            // Must run before endTransaction in the finally block, otherwise the work is rolled
            // back. The notification and row count follow only after this point.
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

        // Projection and sortOrder always come from the caller; ONE and ONE_BY_AIRPORT replace the
        // caller's selection and arguments.
        switch (uriMatcher.match(uri)) {

            case ALL:
                break;

            case ONE:
                String id = uri.getLastPathSegment();
                selection = "_id=?";
                selectionArgs = new String[]{id};
                break;

            case ONE_BY_AIRPORT:
                String airportId = uri.getLastPathSegment();
                selection = "AirportId=?";
                selectionArgs = new String[] { airportId };
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        Cursor cursor = database.query("Documents", projection, selection, selectionArgs, null,
                null, sortOrder);

        // Registered on the table-wide URI whatever URI was queried, matching the URI that the
        // writes notify.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_ALL);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ALL:
            case ONE:
            case ONE_BY_AIRPORT:
                return "vnd.android.cursor.dir/" + PROVIDER_NAME;
            // The bulk insert URI reports the same directory MIME type as the other shapes.
            case BULK_INSERT:
                return "vnd.android.cursor.dir/" + PROVIDER_NAME;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Method for adding documents to database.
     * ID is autogenarated so we use ContentValues.
     *
     * @return Uri of inserted item, base + "/" + insertedId;
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        switch (uriMatcher.match(uri)) {

            case ALL:
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        long insertedId = database.insert("Documents", null, values);

        getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);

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
                deletedRows = database.delete("Documents", selection, selectionArgs);
                break;

            case ONE_BY_AIRPORT:
                String airportId = uri.getLastPathSegment();
                selection = "AirportId=?";
                selectionArgs = new String[] { airportId };
                deletedRows = database.delete("Documents", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Observers are notified only when at least one row was actually removed.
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

                String id = uri.getLastPathSegment();

                // The caller's selection and arguments are ignored; the row is chosen by the id
                // segment alone.
                updatedRows = database.update("Documents", values, "_id=?", new String[]{ id });
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (updatedRows > 0) {

            //Notifies the whole table URI instead of only the updated row.
            getContext().getContentResolver().notifyChange(CONTENT_URI_ALL, null);
        }

        return updatedRows;
    }
}
