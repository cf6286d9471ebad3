/*
 * Serves read access to the Airport table of the main database through content URIs, with a static
 * UriMatcher mapping each URI shape to one branch of query. The database is opened lazily on the
 * first query and kept in a field for later calls. Most branches pass the caller's arguments
 * straight to SQLite, while the airport branch joins runways and the search branch builds prefix
 * ranges over identifier, city and name columns. Writes store nothing: insert only notifies
 * observers of the alternates URIs, and delete and update report zero rows.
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
import info.applicate.airportsapp.db.tables.AirportTable;

import java.util.Locale;

/**
 * This content provider enables the access to main database table "Airport".
 */
public class AirportDbProvider extends ContentProvider {

    /**
     * Name used by other classes to access Content Provider.
     */
    public static final String PROVIDER_NAME = "info.applicate.airportsapp.dbproviders.AirportDbProvider";

    /**
     * URI for accessing all airports.
     */

    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME);

    /**
     * URI for accessing details for specific airport.
     */
    public static final Uri CONTENT_URI_ONE = Uri.parse("content://" + PROVIDER_NAME + "/airport");

    /**
     * URI for acessing ICAO code for specific airport id.
     */
    public static final Uri CONTENT_URI_ICAO = Uri.parse("content://" + PROVIDER_NAME + "/icao");

    /**
     * URI for accesssing search input.
     */
    public static final Uri CONTENT_URI_SEARCH = Uri.parse("content://" + PROVIDER_NAME + "/search_suggest_query/");

    /**
     * URI for accessing Alternate airports using raw query.
     */
    public static final Uri CONTENT_URI_ALTERNATES = Uri.parse("content://" + PROVIDER_NAME + "/alternates");

    /**
     * URI for accessing Alternates airports using the caller's projection.
     */
    public static final Uri CONTENT_URI_ALTERNATES_ALTERNATIVE = Uri.parse("content://" + PROVIDER_NAME + "/alternates2");

    /**
     * Match codes returned by uriMatcher; each code selects one branch in query and one in
     * getType.
     */
    private static final int ALL = 1;
    private static final int ONE = 2;
    private static final int SEARCH = 3;
    private static final int ALTERNATES = 4;
    private static final int ALTERNATES_ALTERNATIVE = 5;
    private static final int ICAO = 6;

    private static final UriMatcher uriMatcher;
    static {
        // With NO_MATCH as the default, an unknown URI yields a code no case handles, so query and
        // getType fall to their default branch and throw IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, null, ALL);
        // A null path matches the bare authority, as in CONTENT_URI. A "*" matches any one
        // segment, which the branches read back with getLastPathSegment.
        uriMatcher.addURI(PROVIDER_NAME, "airport/*", ONE);
        uriMatcher.addURI(PROVIDER_NAME, "icao/*", ICAO);
        uriMatcher.addURI(PROVIDER_NAME, "search_suggest_query/*", SEARCH);
        uriMatcher.addURI(PROVIDER_NAME, "alternates/", ALTERNATES);
        uriMatcher.addURI(PROVIDER_NAME, "alternates2/", ALTERNATES_ALTERNATIVE);
    }

    /**
     * Instance of database helper to create and manage connections.
     */
    private DatabaseHelper dbHelper;

    /**
     * Instance of database we're making queries on.
     */
    private SQLiteDatabase database;

    /**
     * Method called by Android from application Context.
     * This is first method before any other.
     */
    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database itself is opened by query on first use.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Method called by Android whenever a query is made on this provider.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        String[] args;
        String whereCause;
        int length;
        String modified;
        char modifiedLast;
        String upperBound;

        // Opened once and kept in the field, so later queries reuse the same connection.
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        switch (uriMatcher.match(uri)) {

            //Return whole table for all airports.
            case ALL:
            // ALL and ALTERNATES_ALTERNATIVE hand the caller's projection, selection, arguments
            // and sort order to SQLite unchanged.
            case ALTERNATES_ALTERNATIVE:
                cursor = database.query("Airport", projection, selection, selectionArgs,
                        null, null, sortOrder);
                // The cursor watches its request URI, so a notifyChange on that URI, such as the
                // one insert sends for the alternates URIs, reaches it.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case ALTERNATES:
                // The caller's selection is appended verbatim after the table name, so it must
                // carry its own keywords such as WHERE or ORDER BY. Projection, selectionArgs and
                // sortOrder are not used in this branch.
                cursor = database.rawQuery("SELECT * FROM Airport " + selection, null);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case ONE:
                String[] tables = {
                        "Airport a",
                        "Runway r",
                };

                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                // The LEFT JOIN yields one row per runway, or a single row with null runway
                // columns when an airport has none.
                builder.setTables(tables[0] + " LEFT JOIN " + tables[1] + " ON a._id=r.AirportPrimaryKey");

                // The caller's projection, selection, arguments and sort order are all replaced;
                // only the last path segment is taken from the request.
                projection = AirportTable.PROJECTION_FOR_ONE;

                String airportPrimaryKey = uri.getLastPathSegment();
                selection = "a._id=?";
                selectionArgs = new String[] { airportPrimaryKey };
                // The LIMIT rides along in the ORDER BY text, so at most 25 joined rows come back.
                sortOrder = "a.ICAOIdentifier DESC LIMIT 25";

                cursor = builder.query(database, projection, selection, selectionArgs, null, null,
                        sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);

                break;

            //Return search suggestiions.
            case SEARCH:

                // Prefix search as a half-open range from the lowercased text up to the same text
                // with its last character raised by one. For "Ab", modified is "ab", 'b' becomes
                // 'c' and upperBound is "ac", so a column matches when "ab" <= value < "ac".
                String search_string = uri.getLastPathSegment();
                length = search_string.length();
                modified = search_string.toLowerCase(Locale.US);
                modifiedLast = modified.charAt(length - 1);
                modifiedLast++;
                upperBound = modified.substring(0, length - 1) + modifiedLast;

                // Number of column ranges in the where clause; each range takes two arguments.
                int count;
                // The text length picks the columns. Under three characters and at exactly three,
                // all five columns are searched, with ICAO or IATA listed first. At four, IATA is
                // dropped, and from five up only City and Name remain.
                if (length < 3) {
                    whereCause = String.format("%s OR %s OR %s OR %s OR %s",
                            "(ICAOIdentifier >= ? AND ICAOIdentifier < ?)",
                            "(IATAIdentifier >= ? AND IATAIdentifier < ?)",
                            "(LocalIdentifier >= ? AND LocalIdentifier < ?)",
                            "(City >= ? AND City < ?)",
                            "(Name >= ? AND Name < ?)");
                    count = 5;
                } else if (length == 3) {
                    whereCause = String.format("%s OR %s OR %s OR %s OR %s",
                            "(IATAIdentifier >= ? AND IATAIdentifier < ?)",
                            "(ICAOIdentifier >= ? AND ICAOIdentifier < ?)",
                            "(LocalIdentifier >= ? AND LocalIdentifier < ?)",
                            "(City >= ? AND City < ?)",
                            "(Name >= ? AND Name < ?)");
                    count = 5;
                } else if (length == 4) {
                    whereCause = String.format("%s OR %s OR %s OR %s",
                            "(ICAOIdentifier >= ? AND ICAOIdentifier < ?)",
                            "(LocalIdentifier >= ? AND LocalIdentifier < ?)",
                            "(City >= ? AND City < ?)",
                            "(Name >= ? AND Name < ?)");
                    count = 4;
                } else {
                    whereCause = String.format("%s OR %s",
                            "(City >= ? AND City < ?)",
                            "(Name >= ? AND Name < ?)");
                    count = 2;
                }

                // Each range needs a lower and an upper bound, so five ranges take ten arguments.
                args = new String[count * 2];
                // The loop advances by two per pass (i++ plus i += 1), filling the pairs (0,1),
                // (2,3) and so on. The bound args.length - 1 keeps i + 1 in range; with ten
                // arguments the last pass has i = 8.
                for (int i = 0; i < args.length - 1; i++) {
                    args[i] = modified;
                    args[i + 1] = upperBound;
                    i += 1;
                }

                String newSearch = "%" + uri.getLastPathSegment() + "%";

                // Columns come from PROJECTION_FOR_SEARCH, with no sort order. Unlike the other
                // branches, no notification URI is set on this cursor.
                cursor = database.query("Airport", AirportTable.PROJECTION_FOR_SEARCH,
                            whereCause, args, null, null, null);

                break;

            //Return selected airport by ID.
            case ICAO:
                // The segment is compared against the _id column.
                String airportIdentifier = uri.getLastPathSegment();
                selection = "_id=?";
                selectionArgs = new String[]{ airportIdentifier };

                cursor = database.query("Airport", AirportTable.SIMPLE_QUERY, selection, selectionArgs, null, null, null);

                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return cursor;
    }

    /**
     * Returns the MIME type for the given URI.
     */
    @Override
    public String getType(Uri uri) {
        // Every matched code, including the single-airport ones, reports the same directory MIME
        // type.
        switch (uriMatcher.match(uri)) {
            case ALL:
            case SEARCH:
            case ALTERNATES:
            case ALTERNATES_ALTERNATIVE:
            case ONE:
            case ICAO:
                return "vnd.android.cursor.dir/" + PROVIDER_NAME;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    //Nothing is stored here; for alternates URIs observers are only notified of a change.
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // The notification goes to the caller's URI, which reaches cursors registered on that
        // alternates URI. That URI is returned unchanged; any other URI gets null.
        if (uriMatcher.match(uri) == ALTERNATES || uriMatcher.match(uri) == ALTERNATES_ALTERNATIVE) {
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        return null;
    }

    /**
     * No rows are removed; the result is always zero.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * No rows are changed; the result is always zero.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
