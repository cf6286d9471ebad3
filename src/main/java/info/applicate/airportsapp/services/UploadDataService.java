/*
 * Serializes user data to files in the folder returned by DataManager.getDropboxCacheFolder and
 * then calls DataManager.syncWithDropbox. Covered data: favorite groups, alternates, visible
 * VOLMET stations and per-airport notes. Static starters put an action string, plus an airport ID
 * for a single note, on an intent. onHandleIntent dispatches on that action on the IntentService
 * worker thread, so intents are handled one at a time in arrival order. Each upload method reads a
 * content provider or settings, orders the data by the sort order saved in user settings, and
 * writes it with saveToCacheFile. Each upload method ends with its own sync call. The FULL action
 * runs all four uploads in sequence, then starts the DocumentService upload and calls
 * finishedRefreshing(false).
 */
package info.applicate.airportsapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.cache.AlternatesCache;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.models.helper.AlternateDataModel;
import info.applicate.airportsapp.models.helper.FavoriteGroupDataModel;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.utils.BackUpUtils;
import info.applicate.airportsapp.utils.FileUtils;
import info.applicate.airportsapp.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * An {@link IntentService} subclass for handling asynchronous task
 * requests in a service on a separate handler thread.
 * <p/>
 */
public class UploadDataService extends IntentService {

	/**
	 * Each of these starters just sends an intent carrying its action constant; the work happens
	 * later in onHandleIntent.
	 */
	public static void startActionFavorites(Context context) {
		startUploadService(context, ACTION_FAVORITES);
	}

	public static void startActionAlternates(Context context) {
		startUploadService(context, ACTION_ALTERNATES);
	}

	public static void startActionVolmet(Context context) {
		startUploadService(context, ACTION_VOLMET);
	}

	public static void startActionNotes(Context context) {
		startUploadService(context, ACTION_NOTES);
	}

	/**
	 * The airport ID travels as an int extra; onHandleIntent reads it back with a default of 0.
	 */
	public static void startActionNote(Context context, int airportID) {
		Intent intent = new Intent(context, UploadDataService.class);
		intent.setAction(ACTION_NOTE);
		intent.putExtra("airportID", airportID);
		context.startService(intent);
	}

	public static void startActionFull(Context context) {
		startUploadService(context, ACTION_FULL);
	}

    /**
     * Starts this service with the given action.
     */
    public static void startUploadService(Context context, String action) {
        Intent intent = new Intent(context, UploadDataService.class);
        intent.setAction(action);
        context.startService(intent);
    }

	private static final String ACTION_FAVORITES = "info.applicate.airportsapp.services.action.FAVORITES";
	private static final String ACTION_ALTERNATES = "info.applicate.airportsapp.services.action.ALTERNATES";
	private static final String ACTION_VOLMET = "info.applicate.airportsapp.services.action.VOLMET";
	private static final String ACTION_NOTE = "info.applicate.airportsapp.services.action.NOTE";
	private static final String ACTION_NOTES = "info.applicate.airportsapp.services.action.NOTES";
	private static final String ACTION_FULL = "info.applicate.airportsapp.services.action.FULL";

    public UploadDataService() {
        super("UploadDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			// Switching on a null String throws NullPointerException, so every intent must carry
			// an action. The starters above always set one, and unrecognized actions fall through
			// with no effect.
			switch (action) {
				case ACTION_FAVORITES:
					uploadFavorites();
					break;
				case ACTION_ALTERNATES:
					uploadAlternates();
					break;
				case ACTION_VOLMET:
					uploadVolmet();
					break;
				case ACTION_NOTE:
					int airportID = intent.getIntExtra("airportID", 0);
					uploadNote(airportID);
					break;
				case ACTION_NOTES:
					uploadNotes();
					break;
				// Runs all four uploads in order, each writing its file and triggering its own
				// sync, before handing off to DocumentService and ending the refresh with
				// finishedRefreshing(false).
				case ACTION_FULL:
					uploadFavorites();
					uploadAlternates();
					uploadVolmet();
					uploadNotes();
					DocumentService.startActionUpload(getApplicationContext());
					DataManager.getInstance().finishedRefreshing(false);
					break;
			}
		}
    }

	/**
	 * Builds a map from airport key to its alternate identifiers and writes it as JSON; when the
	 * cache is null or all entries are skipped, "{}" is still written.
	 */
	private void uploadAlternates() {
		HashMap<String, AlternateDataModel> alternatesData = new HashMap<>();
		Map<String, ?> allAlternates = AlternatesCache.getAllKeys(this);
		if (allAlternates != null) {
			for (Map.Entry<String, ?> entry : allAlternates.entrySet()) {
				// Entries whose stored value is the literal "empty" are left out.
				if (!entry.getValue().toString().equals("empty")) {
					// Only the part of the cache key before the first '_' is kept and prefixed
					// with '_': key "123_x" becomes "_123". Keys sharing that prefix overwrite
					// each other in the map.
					String airportIDKey = String.format("_%s", entry.getKey().split("_")[0]);
					alternatesData.put(airportIDKey, new AlternateDataModel(AirportUtilities.airportsAlternatesGetIdentifiersArray(entry.getValue().toString(), true)));
				}
			}
		}
		saveToCacheFile("-Alternates.data", new Gson().toJson(alternatesData));
		DataManager.getInstance().syncWithDropbox();
	}

	private void uploadFavorites() {

		final Cursor cursor = getContentResolver().query(FavoriteDbProvider.CONTENT_URI_ALL,
			null, null, null, null);
		List<FavoriteGroupDataModel> favoriteGroups = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				favoriteGroups.add(new FavoriteGroupDataModel(cursor));
			} while (cursor.moveToNext());
		}
		// sort by sorting stored in settings file
		final List<String> savedSort = AirportsUserSettings.getFavoriteGroups(this);
		if (savedSort != null && savedSort.size() > 0) {
			Collections.sort(favoriteGroups, new Comparator<FavoriteGroupDataModel>() {
				@Override
				public int compare(FavoriteGroupDataModel lhs, FavoriteGroupDataModel rhs) {
					// Groups are ordered by their ID's position in the saved list, and IDs missing
					// from it get -1 and go first. For example, with saved order ["5","2"] and
					// groups 2, 5, 7, the indexes are 1, 0, -1, giving 7, 5, 2.
					return savedSort.indexOf(String.valueOf(lhs.id)) - savedSort.indexOf(String.valueOf(rhs.id));
				}
			});
		}
		// convert data
		String favoriteGroupsData = new GsonBuilder()
			.excludeFieldsWithoutExposeAnnotation()
			.create().toJson(favoriteGroups);
		saveToCacheFile("-Favorites.data", favoriteGroupsData);
		// The cursor is closed only after the loop and serialization have finished with it.
		cursor.close();
		DataManager.getInstance().syncWithDropbox();
	}

	/**
	 * Serialization failures are logged but the sync call below still runs, so an older VOLMET
	 * file may be what gets synced.
	 */
	private void uploadVolmet() {

		try {
			saveToCacheFile("-VOLMETStations.data", BackUpUtils.volmetToJSON(AirportsUserSettings.getVisibleVOLMETStations(this)).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Utils.log(e.toString());
		}
		DataManager.getInstance().syncWithDropbox();
	}

	/**
	 * Rewrites or removes the notes file of one airport, named from getFileIdentifier with the
	 * airport's ICAO identifier.
	 */
	private void uploadNote(int airportID) {
		final Cursor cursor = getContentResolver().query(Uri.withAppendedPath(NotesDbProvider.CONTENT_URI_ONE_BY_AIRPORT, String.valueOf(airportID)),
			null, null, null, "AirportId ASC");
		Cursor airportCursor = getContentResolver().query(Uri.withAppendedPath(AirportDbProvider.CONTENT_URI_ICAO, String.valueOf(airportID)),
			null, null, null, null);
		// Stays empty when the airport lookup returns no row, and the file name is then built with
		// an empty identifier.
		String airportIdentifier = "";
		if (airportCursor != null && airportCursor.moveToFirst()) {
			airportIdentifier = airportCursor.getString(airportCursor.getColumnIndex("ICAOIdentifier"));
		}
		if (airportCursor != null)
			airportCursor.close();

		if (cursor != null && cursor.moveToFirst()) {
			List<Note> notes = new ArrayList<>();
			do {
				notes.add(new Note(cursor));
			} while (cursor.moveToNext());

			// Notes follow the per-airport saved order, with note IDs not found in it placed
			// first.
			final List<String> savedSort = AirportsUserSettings.getNotesOrder(this, airportID);
			Collections.sort(notes, new Comparator<Note>() {
				@Override
				public int compare(Note lhs, Note rhs) {
					return savedSort.indexOf(String.valueOf(lhs.id)) - savedSort.indexOf(String.valueOf(rhs.id));
				}
			});

			saveToCacheFile(String.format("%s.%s", FileUtils.getFileIdentifier(airportID, airportIdentifier), "notes"), Note.toString(notes));

		} else {
			// With no notes left for the airport, its file is deleted so a stale copy is not
			// synced; failures are ignored.
			try {
				File file = new File(DataManager.getInstance().getDropboxCacheFolder(), String.format("%s.%s", FileUtils.getFileIdentifier(airportID, airportIdentifier), "notes"));
				file.delete();
			} catch (Exception ignored) {
			}
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		DataManager.getInstance().syncWithDropbox();

	}

	/**
	 * Walks all notes sorted by airport ID and writes one file per airport.
	 */
	private void uploadNotes() {

		Cursor cursor = getContentResolver().query(NotesDbProvider.CONTENT_URI_ALL,
			null, null, null, "AirportId ASC");
		if (cursor != null && cursor.moveToFirst()) {
			List<Note> notes = new ArrayList<>();
			// Starting at -1 means the first row never triggers a flush.
			int previousAirportID = -1;
			String airportIdentifier = "";
			// The loop condition keeps going one extra time after the last row because isAfterLast
			// is then true. For airports 3, 3, 8 the passes add 3 and 3, flush group 3 when 8
			// arrives, then flush group 8 on the extra pass and break.
			do {
				// One pass more after the last row (nextNote null) writes the last group.
				Note nextNote = cursor.isAfterLast() ? null : new Note(cursor);
				// Rows are sorted by airport ID, so a change of ID closes the group before it.
				if (previousAirportID > 0 && (nextNote == null || previousAirportID != nextNote.airportId)) {
					final List<String> savedSort = AirportsUserSettings.getNotesOrder(this, previousAirportID);
					Collections.sort(notes, new Comparator<Note>() {
						@Override
						public int compare(Note lhs, Note rhs) {
							return savedSort.indexOf(String.valueOf(lhs.id)) - savedSort.indexOf(String.valueOf(rhs.id));
						}
					});

					Cursor airportCursor = getContentResolver().query(
						Uri.withAppendedPath(AirportDbProvider.CONTENT_URI_ICAO, String.valueOf(previousAirportID)),
						null, null, null, null);
					if (airportCursor != null && airportCursor.moveToFirst()) {
						airportIdentifier = airportCursor.getString(airportCursor.getColumnIndex("ICAOIdentifier"));
					}
					if (airportCursor != null && !airportCursor.isClosed()) {
						airportCursor.close();
					}
					// The file name is identifier, zero-padded six-digit airport ID, then "notes":
					// airport 42 with identifier X gives "X.000042.notes".
					saveToCacheFile(String.format("%s.%06d.%s", airportIdentifier, previousAirportID, "notes"), Note.toString(notes));
					// A new list starts the next airport's group; the old one has already been
					// written.
					notes = new ArrayList<>();
				}
				// The extra pass after the last row stops here, after the final group is flushed.
				if (nextNote == null) break;
				notes.add(nextNote);
				previousAirportID = nextNote.airportId;

			} while (cursor.moveToNext() || cursor.isAfterLast());
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		DataManager.getInstance().syncWithDropbox();
	}

	/**
	 * Writes are skipped without notice when no cache folder is available, and IO errors are only
	 * printed.
	 */
	private void saveToCacheFile(String filename, String data) {
		String cacheFolder = DataManager.getInstance().getDropboxCacheFolder();
		if (cacheFolder != null) {
			File dropboxCacheFolder = new File(cacheFolder);
			try {
				BufferedWriter buf;
				// FileWriter truncates any existing file, so each call fully replaces the previous
				// contents, using the platform default charset.
				buf = new BufferedWriter(new FileWriter(new File(dropboxCacheFolder, filename)));
				buf.write(data);
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
