/*
 * Runs document storage work in the background: the static start methods pack an action and its
 * extras into an Intent, and onHandleIntent hands each one to a private handler, one intent at a
 * time on the IntentService worker thread. A document is a file plus a row in the documents
 * content provider, keyed by a relative filePath. When DataManager reports a user, files live
 * under its Dropbox cache folder and are synced; otherwise they live under docs/ in the app's
 * files dir. copyFileToStorage and deleteDocumentFile choose between these two roots for every
 * add, unpack and delete. Upload moves local files into the Dropbox folder, restore copies them
 * back and logs out, and the download check reconciles the rows with the files found there.
 */
package info.applicate.airportsapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.data.otto.BusProvider;
import info.applicate.airportsapp.data.otto.events.BlockingLoadingEvent;
import info.applicate.airportsapp.data.otto.events.DocumentPackHandlingFileEvent;
import info.applicate.airportsapp.data.otto.events.GeneralErrorEvent;
import info.applicate.airportsapp.db.tables.AirportTable;
import info.applicate.airportsapp.dbproviders.AirportDbProvider;
import info.applicate.airportsapp.dbproviders.DocumentsDbProvider;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.models.Document;
import info.applicate.airportsapp.utils.FileUtils;
import info.applicate.airportsapp.utils.PhotoUtils;
import info.applicate.airportsapp.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Background service for saving, deleting and syncing documents.
 */
public class DocumentService extends IntentService {
    /**
     * Action strings that onHandleIntent compares against; each static start method sets exactly
     * one of them.
     */
    private static final String ACTION_ADD = "info.applicate.airportsapp.services.action.ADD";
    private static final String ACTION_DELETE = "info.applicate.airportsapp.services.action.DELETE";
    private static final String ACTION_ADD_DOCUMENT_PACK = "info.applicate.airportsapp.services.action.ADD_DOCUMENT_PACK";
    private static final String ACTION_UPLOAD = "info.applicate.airportsapp.services.action.UPLOAD";
    private static final String ACTION_DOWNLOADCHECK = "info.applicate.airportsapp.services.action.DOWNLOADCHECK";
    private static final String ACTION_RESTORE = "info.applicate.airportsapp.services.action.RESTORE";
    private static final String ACTION_SAVEPIC = "info.applicate.airportsapp.services.action.SAVEPIC";

    /**
     * Extra keys; EXTRA_AIRPORT_ID carries a String for SAVEPIC, an int for ADD, and a document id
     * for the id-based DELETE.
     */
    private static final String EXTRA_AIRPORT_ID = "info.applicate.airportsapp.services.extra.AIRPORT_ID";
    private static final String EXTRA_FILEPATH = "info.applicate.airportsapp.services.extra.FILEPATH";
    private static final String EXTRA_FILEURI = "info.applicate.airportsapp.services.extra.FILEURI";
    private static final String EXTRA_FILENAME = "info.applicate.airportsapp.services.extra.FILENAME";
    private static final String EXTRA_CACHEPATH = "info.applicate.airportsapp.services.extra.CACHEPATH";
    private static final String EXTRA_UUID = "info.applicate.airportsapp.services.extra.UUID";

    /**
     * Matches only lowercase hex in 8-4-4-4-12 groups, so a pack folder named with an uppercase
     * UUID is not treated as the pack id.
     */
    public static final String UUID_REGEX = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

    /**
     * Saves a picture file
     *
     * @param context      the context
     * @param airportId    the airport id
     * @param fileUri      the file uri
     */
    public static void startActionSaveFileFromIntent(Context context, String airportId, Uri fileUri) {
        // The airport id goes in as a String here because savePhotoFromUri builds the stored path
        // from it and parses its second dot-separated part as the numeric id.
        Intent intent = new Intent(context, DocumentService.class);
        intent.setAction(ACTION_SAVEPIC);
        intent.putExtra(EXTRA_AIRPORT_ID, airportId);
        intent.putExtra(EXTRA_FILEURI, fileUri);
        context.startService(intent);
    }

    /**
     * Starts this service to perform an action with the given parameters.
     *
     * @param context      the context
     * @param airportId    the airport id
     * @param cachePath    the temporary path
     * @param documentPath the path for the document
     * @param documentName the name of the document
     */
    public static void startActionSaveDocumentFromCache(Context context, int airportId, String cachePath, String documentPath, String documentName) {
        Intent intent = new Intent(context, DocumentService.class);
        intent.setAction(ACTION_ADD);
        // Stored as an int, read back with getIntExtra and a default of 0.
        intent.putExtra(EXTRA_AIRPORT_ID, airportId);
        intent.putExtra(EXTRA_FILEPATH, documentPath);
        intent.putExtra(EXTRA_CACHEPATH, cachePath);
        intent.putExtra(EXTRA_FILENAME, documentName);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action.
     *
     * @param context       the context
     * @param cachePath     the path to package
     * @param documentTitle the title of package
     */
    public static void startActionSaveDocumentPack(Context context, String cachePath, String documentTitle) {
        Intent intent = new Intent(context, DocumentService.class);
        intent.setAction(ACTION_ADD_DOCUMENT_PACK);
        intent.putExtra(EXTRA_CACHEPATH, cachePath);
        intent.putExtra(EXTRA_FILENAME, documentTitle);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action.
     *
     * @param context   the context
     * @param documentId the document id
     */
    public static void startActionDeleteDocument(Context context, int documentId) {
        Intent intent = new Intent(context, DocumentService.class);
        intent.setAction(ACTION_DELETE);
        // The document id is stored under the airport id key; onHandleIntent checks for that key
        // to choose deletion by id over deletion by pack UUID.
        intent.putExtra(EXTRA_AIRPORT_ID, documentId);
        context.startService(intent);
    }

    /***
     * Deletes a doc/pack.
     *
     * @param context  the context
     * @param uuid     the package id
     */
    public static void startActionDeleteDocument(Context context, String uuid) {
        Intent intent = new Intent(context, DocumentService.class);
        intent.setAction(ACTION_DELETE);
        intent.putExtra(EXTRA_UUID, uuid);
        context.startService(intent);
    }

    /***
     * Uploads documents to the Dropbox folder.
     *
     * @param context  the context
     */
    public static void startActionUpload(Context context) {
        Intent intent = new Intent(context, DocumentService.class);
        intent.setAction(ACTION_UPLOAD);
        context.startService(intent);
    }

    /***
     * Downloads data
     *
     * @param context  the context
     */
    public static void startActionDownload(Context context) {
        Intent intent = new Intent(context, DocumentService.class);
        intent.setAction(ACTION_DOWNLOADCHECK);
        context.startService(intent);
    }

    /***
     * Restores data
     *
     * @param context  the context
     */
    public static void startActionRestore(Context context) {
        Intent intent = new Intent(context, DocumentService.class);
        intent.setAction(ACTION_RESTORE);
        context.startService(intent);
    }

    /**
     * Constructor.
     */
    public DocumentService() {
        // The name given to the IntentService worker thread.
        super("DocumentService");
    }

    /**
     * Handles incoming requests.
     *
     * @param intent the intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // An intent built by either delete method carries exactly one of the two extras, and
            // hasExtra decides which path runs.
            if (ACTION_DELETE.equals(action)) {
                if (intent.hasExtra(EXTRA_AIRPORT_ID)) {
                    deleteDocumentById(intent.getIntExtra(EXTRA_AIRPORT_ID, 0));
                } else {
                    deleteDocumentPackEntries(intent.getStringExtra(EXTRA_UUID));
                }
            } else if (ACTION_UPLOAD.equals(action)) {
                uploadDocumentsToDropbox();
            } else if (ACTION_DOWNLOADCHECK.equals(action)) {
                scanDropboxCacheFolder();
            } else if (ACTION_RESTORE.equals(action)) {
                restoreDocumentsFromCache();
            } else if (ACTION_SAVEPIC.equals(action)) {
                // Read as a String, matching startActionSaveFileFromIntent.
                final String airportId = intent.getStringExtra(EXTRA_AIRPORT_ID);
                Uri fileUri = intent.getParcelableExtra(EXTRA_FILEURI);
                savePhotoFromUri(airportId, fileUri);

            } else {
                // Only ADD and ADD_DOCUMENT_PACK reach this branch with useful extras; any other
                // action reads the two extras and then does nothing.
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final String cacheName = intent.getStringExtra(EXTRA_CACHEPATH);
                if (ACTION_ADD.equals(action)) {
                    final String documentPath = intent.getStringExtra(EXTRA_FILEPATH);
                    final int airportId = intent.getIntExtra(EXTRA_AIRPORT_ID, 0);
                    saveDocumentFromCache(airportId, documentPath, fileName, cacheName);
                } else if (ACTION_ADD_DOCUMENT_PACK.equals(action)) {
                    unpackDocumentPack(cacheName, fileName);
                }
            }
        }
    }

    /**
     * Saves a photo given by its uri
     *
     * @param airportId the airport id
     * @param fileUri   the file uri
     */
    private void savePhotoFromUri(String airportId, Uri fileUri) {
        // With a null uri fPath stays null, new File(null) throws a NullPointerException, and the
        // catch below posts the photo error.
        String fPath = null;
        if (fileUri != null)
            fPath = PhotoUtils.getPath(this, fileUri);

        try {
            File file = new File(fPath);
            if (file.exists()) {
                // The EXIF orientation tag is mapped to degrees; normal, missing and mirrored
                // values leave rotate at 0, so the file is kept as is.
                int rotate = 0;
                ExifInterface exif = new ExifInterface(fPath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    default:
                        break;
                }

                if (rotate != 0) {
                    // Rotation rewrites the photo file in place before it is copied, so the stored
                    // copy is upright.
                    rotateImage(file, rotate);
                }
                String ext;
                String fileName = file.getName();
                // Splits the name into base and extension: "IMG_1.jpg" gives "IMG_1" and ".jpg",
                // and "scan.png" gives "scan" and ".png". Any name containing ".jpg" is cut at its
                // first occurrence.
                if (fileName.contains(".jpg")) {
                    fileName = fileName.substring(0, fileName.indexOf(".jpg"));
                    ext = ".jpg";
                } else {
                    ext = fileName.substring(fileName.lastIndexOf("."));
                    fileName = fileName.replace(ext, "");
                }
                String encodedFileName = FileUtils.encodeFileName(fileName);

                // The stored name is the airport id prefix, the encoded base name, then ".0" and
                // the extension. The download scan later parses this same form, splitting on dots
                // and reading the second part as the airport id.
                String finalPath = copyFileToStorage(airportId + encodedFileName + ".0" + ext, file);
                // copyFileToStorage deletes the picked photo file on success, and the returned
                // path may carry "-1" suffixes added to avoid a name clash.
                if (finalPath != null) {
                    // The numeric airport id is the second dot-separated part of the id string; a
                    // missing or non-numeric part throws, and the catch posts the photo error.
                    String[] parts = airportId.split("\\.");
                    Document document = new Document(
                            Integer.valueOf(parts[1]),
                            finalPath,
                            URLDecoder.decode(fileName.replace(ext, ""), "UTF-8"),
                            Document.DOC_STAND_ALONE);
                    getContentResolver().insert(DocumentsDbProvider.CONTENT_URI_ALL, document.getContentValues());
                    // The change is announced on the per-airport URI so that lists for one airport
                    // reload.
                    getContentResolver().notifyChange(DocumentsDbProvider.CONTENT_URI_ONE_BY_AIRPORT, null);
                } else {
                    BusProvider.getInstance().post(new GeneralErrorEvent(getString(R.string.alert_photo_error)));
                }

                // Syncing runs after every save attempt, including one where copyFileToStorage
                // returned null.
                if (DataManager.getInstance().userAvailable()) {
                    DataManager.getInstance().syncWithDropbox();
                }
            }
        } catch (Exception e) {
            Utils.log(e.toString());
            BusProvider.getInstance().post(new GeneralErrorEvent(getString(R.string.alert_photo_error)));
        }
    }

    /**
     * Writes files to dropbox folder
     */
    private void uploadDocumentsToDropbox() {
        // Walks every document row and moves its file from local docs into the Dropbox cache
        // folder under the same relative path, so the rows need no update.
        Cursor c = getContentResolver().query(DocumentsDbProvider.CONTENT_URI_ALL, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                Document document = new Document(c);

                File file = null;
                boolean copied = false;
                try {
                    // Each local file is deleted in the finally block once it reached the Dropbox
                    // folder; a failed copy keeps the local copy.
                    file = new File(getFilesDir(), "docs/" + document.filePath);
                    // Rows whose file is already gone from local docs, for example files that were
                    // already uploaded, are skipped.
                    if (file.exists()) {
                        String folderPath = DataManager.getInstance().getDropboxCacheFolder();

                        File out = new File(folderPath, document.filePath);
                        // Creates the airport subfolder of the relative path, since
                        // FileOutputStream does not create parent directories.
                        out.getParentFile().mkdirs();

                        FileInputStream inStream = new FileInputStream(file);
                        FileOutputStream outStream = new FileOutputStream(out);
                        FileChannel inChannel = inStream.getChannel();
                        FileChannel outChannel = outStream.getChannel();
                        try {
                            inChannel.transferTo(0, inChannel.size(), outChannel);
                            copied = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            inStream.close();
                            outStream.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (copied && file != null && file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            while (c.moveToNext());
        }
        if (c != null && !c.isClosed())
            c.close();
        // Runs once after the loop, even when no file was moved, so the Dropbox folder is synced
        // in one pass.
        DataManager.getInstance().syncWithDropbox();
    }

    /**
     * Restores all user's documents from caches to the internal memory
     */
    private void restoreDocumentsFromCache() {
        // The reverse of the upload: each row's file is copied from the Dropbox cache folder into
        // local docs, keeping the relative path; a missing file throws inside the try and only
        // that row is skipped.
        Cursor c = getContentResolver().query(DocumentsDbProvider.CONTENT_URI_ALL, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                Document document = new Document(c);

                try {
                    String folderPath = DataManager.getInstance().getDropboxCacheFolder();
                    File in = new File(folderPath, document.filePath);
                    writeStreamToDocs(new FileInputStream(in), document.filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            while (c.moveToNext());

        }
        if (c != null && !c.isClosed())
            c.close();

        // Logging out comes after the copy loop, because the copies read from the Dropbox cache
        // folder that belongs to the logged-in user.
        DataManager.getInstance().logOut(true);
    }

    /**
     * Scans the Dropbox cache folder for files
     */
    private void scanDropboxCacheFolder() {
        // Reconciles the documents table with the Dropbox cache folder in two passes: first it
        // drops rows whose file is missing, then it adds rows for files that have none.
        String dropboxFolder = DataManager.getInstance().getDropboxCacheFolder();
        Cursor cursor = getContentResolver().query(DocumentsDbProvider.CONTENT_URI_ALL, null, null, null, null);
        List<String> docIds = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // First pass: rows whose file is gone from the Dropbox folder, and not kept in local
                // docs by a failed upload, are deleted, and the paths of the remaining rows are kept
                // for the duplicate check below.
                File file = new File(dropboxFolder, cursor.getString(cursor.getColumnIndex("filePath")));
                if (file.exists() || new File(getFilesDir(), "docs/" + cursor.getString(cursor.getColumnIndex("filePath"))).exists()) {
                    docIds.add(cursor.getString(cursor.getColumnIndex("filePath")));
                } else {
                    int docId = cursor.getInt(cursor.getColumnIndex("_id"));
                    getContentResolver().delete(DocumentsDbProvider.CONTENT_URI_ALL, "_id= ?", new String[]{String.valueOf(docId)});
                }

            }
            while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        // Second pass: only the folder level directly below the Dropbox root is scanned, one
        // subfolder per airport; loose files at the root and deeper levels are not listed.
        File dropboxPath = new File(dropboxFolder);
        // listFiles returns null if the folder does not exist, so a missing folder lists nothing.
        for (File airportFolder : dropboxPath.isDirectory() ? dropboxPath.listFiles() : new File[0]) {
            if (airportFolder.isDirectory()) {
                for (File file : new File(airportFolder.getPath()).listFiles()) {
                    try {
                        String ext = file.getName().substring(file.getName().lastIndexOf("."));
                        // Makes the path relative to the Dropbox root so it compares equal to the
                        // stored filePath values kept in docIds.
                        String filePath = file.getPath().substring(dropboxFolder.length());
                        if(filePath.charAt(0) == '/') {
                            filePath = filePath.substring(1, filePath.length());
                        }
                        // For "12.X/doc.0.pdf" the dot-split parts are "12", "X/doc", "0", "pdf",
                        // and parts[1] is then not a number. The parse succeeds only when the
                        // second dot-separated part is numeric, as in paths built by
                        // FileUtils.getAttachmentFolderName or by savePhotoFromUri; otherwise
                        // Integer.valueOf throws, the catch skips the file and the loop goes on.
                        String[] parts = filePath.split("\\.");
                        String airportId = parts[1];
                        String docName = file.getName().replace(ext, "");
                        Pattern pattern = Pattern.compile(UUID_REGEX);
                        Matcher matcher = pattern.matcher(filePath);
                        String uuidString = null;
                        // Keeps the last UUID found in the path, and any UUID marks the file as
                        // coming from a pack.
                        while (matcher.find()) {
                            uuidString = matcher.group(0).toLowerCase();
                        }
                        int docType = uuidString == null ? Document.DOC_STAND_ALONE : Document.DOC_FROM_PACK;

                        // Cuts the display name at its first dot, so "doc.0.pdf" becomes "doc" and
                        // "name.1.Title.uuid.pdf" becomes "name", dropping the suffixes added when
                        // the file was stored.
                        if (docName.indexOf(".") > 0) {
                            docName = docName.substring(0, docName.indexOf("."));
                        }

                        // Files already backed by a row from the first pass are skipped, so
                        // repeated scans add no duplicate rows.
                        if (!docIds.contains(filePath)) {
                            Document doc = new Document(Integer.valueOf(airportId),
                                    filePath,
                                    URLDecoder.decode(docName, "UTF-8"), docType);
                            getContentResolver().insert(DocumentsDbProvider.CONTENT_URI_ALL, doc.getContentValues());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Notifies the notes URIs, which the other add paths here also notify, to refresh the
        // views.
        getContentResolver().notifyChange(NotesDbProvider.CONTENT_URI_ALL, null);
        getContentResolver().notifyChange(NotesDbProvider.CONTENT_URI_IDS, null);
    }

    /**
     * Copies a file from the cache folder to the document storage
     *
     * @param filePath the file path
     * @param cacheName the cached file name
     */
    private void saveDocumentFromCache(int airportId, String filePath, String docName, String cacheName) {
        boolean result = false;
        // The source is a file name inside the app's cache dir, placed there before this service
        // was started.
        File src = new File(getCacheDir(), cacheName);
        if (src.exists()) {
            // The returned path replaces the requested one, because a name clash in the Dropbox
            // folder renames the file.
            filePath = copyFileToStorage(filePath, src);
            result = filePath != null;
        }

        if (result) {
            Document document = new Document(
                    airportId,
                    filePath,
                    docName,
                    Document.DOC_STAND_ALONE);
            getContentResolver().insert(DocumentsDbProvider.CONTENT_URI_ALL, document.getContentValues());
            getContentResolver().notifyChange(NotesDbProvider.CONTENT_URI_IDS, null);
            // Posted only on success and carries true, which the listener uses to end the blocking
            // progress UI; failure posts an error event instead.
            BusProvider.getInstance().post(new BlockingLoadingEvent(true));
        } else {
            BusProvider.getInstance().post(new GeneralErrorEvent(getString(R.string.alert_error)));
        }
    }

    /**
     * Removes document from the database and file system
     *
     * @param documentId  the document id
     */
    private void deleteDocumentById(int documentId) {
        // The row is read before it is deleted because its filePath is needed afterwards to remove
        // the file; if no row matches, nothing is deleted.
        Cursor c = getContentResolver().query(Uri.withAppendedPath(DocumentsDbProvider.CONTENT_URI_ONE, String.valueOf(documentId)),
                null, null, null, null);
        if (c != null && c.moveToFirst()) {
            Document document = new Document(c);

            c.close();
            getContentResolver().delete(DocumentsDbProvider.CONTENT_URI_ALL, "_id=?",
                    new String[]{String.valueOf(documentId)});
            deleteDocumentFile(document.filePath);
        }
    }

    /**
     * Unpack the document package
     * @param cacheName the package path
     * @param docTitle the package title
     */
    private void unpackDocumentPack(String cacheName, String docTitle) {
        InputStream is = null;
        ZipInputStream zis = null;

        try {
            // Extracts a zip from the cache dir. The first directory entry is the root, the next
            // one named like a lowercase UUID is the pack id, and each later directory is an
            // airport ICAO code whose files are stored for that airport.
            File orgDoc = new File(getCacheDir(), cacheName);
            is = new FileInputStream(orgDoc);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            byte[] buffer = new byte[8192];
            int count;

            String uuidString = null;

            boolean rootFolder = true;
            int docCount = 0;
            // Builds the pack title from the file name: "Alps @@ Winter.adpk" becomes
            // "Alps.Winter", which is later embedded in each stored file name.
            String packTitle = docTitle.replace(".adpk", "").replace(" @@ ", ".");

            // The current airport; -1 and a null ICAO mean no valid airport folder has been seen,
            // and files are then counted but not stored.
            int airportId = -1;
            String airportIcao = null;

            while ((ze = zis.getNextEntry()) != null) {
                File dstFile = new File(getCacheDir(), ze.getName());
                // Canonical path checking skips entries such as "../x" whose extraction would land
                // outside the cache dir.
                if (!isInsideDirectory(getCacheDir(), dstFile))
                    continue;
                File directory;
                if (ze.isDirectory()) {
                    directory = dstFile;
                } else {
                    directory = dstFile.getParentFile();
                }

                if (!directory.isDirectory() && !directory.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + directory.getAbsolutePath());

                if (!ze.getName().contains(".DS_Store") &&
                        !ze.getName().contains("__MACOSX/")) {
                    // directories: the root folder, then the pack uuid folder, then airport ICAO folders
                    if (ze.isDirectory()) {
                        String path = ze.getName();
                        // The first directory entry is skipped whatever its name, so packs are
                        // expected to list their root folder first.
                        if (rootFolder) {
                            rootFolder = false;
                            continue;
                        }
                        if (ze.getName().charAt(ze.getName().length() - 1) == '/')
                            path = path.substring(0, path.length() - 1);

                        // Keeps only the last path segment: "Pack/1b2c.../lszh/" becomes "lszh"
                        // after the trailing slash is removed.
                        path = path.substring(path.lastIndexOf(File.separator) + 1, path.length()).trim();
                        String originalPath = path;
                        if (uuidString != null) {
                            // Lookups are by uppercase ICAO, so folder names may be lowercase in
                            // the pack.
                            originalPath = originalPath.toUpperCase();
                            Cursor c = getContentResolver().query(AirportDbProvider.CONTENT_URI,
                                    AirportTable.SIMPLE_QUERY,
                                    "ICAOIdentifier=?",
                                    new String[]{originalPath},
                                    null);
                            if (c != null && c.moveToFirst()) {
                                airportIcao = c.getString(c.getColumnIndex("ICAOIdentifier"));
                                airportId = c.getInt(c.getColumnIndex("_id"));
                            } else {
                                // The airport state is cleared, so the files in an unknown airport
                                // folder are skipped instead of being filed under the previous
                                // airport.
                                BusProvider.getInstance().post(new GeneralErrorEvent(String.format("Airport with ICAO %s not found.", originalPath)));
                                airportIcao = null;
                                airportId = -1;
                            }
                            if (c != null && !c.isClosed())
                                c.close();
                        } else if (originalPath.matches(UUID_REGEX)) {
                            // Rows and files from an earlier import of the same pack are removed
                            // first, so re-importing replaces the pack rather than duplicating it.
                            deleteDocumentPackEntries(originalPath);
                            uuidString = originalPath;
                        }
                    } else {
                        // The count includes skipped files, so the progress event tracks the
                        // entries read, not the documents saved.
                        docCount++;
                        if (airportIcao != null && airportId >= 0) {
                            String docName = ze.getName().substring(ze.getName().lastIndexOf(File.separator) + 1, ze.getName().length());
                            String ext = docName.substring(docName.lastIndexOf("."));
                            docName = docName.replace(ext, "");
                            // Stored name pattern: base name, ".1.", pack title, ".", pack UUID,
                            // extension. The scan reads the base name and the UUID back from it,
                            // and deleteDocumentPackEntries matches the UUID.
                            String encodedFileName = FileUtils.encodeFileName(docName + ".1." + packTitle + "." + uuidString + ext);
                            String finalPath = FileUtils.getAttachmentFolderName(airportId, airportIcao) + encodedFileName;

                            ByteArrayOutputStream baos = null;
                            FileOutputStream out = null;
                            try {
                                baos = new ByteArrayOutputStream();
                                // The whole entry is buffered in memory before it is written to
                                // the extracted path in the cache dir.
                                while ((count = zis.read(buffer)) != -1)
                                    baos.write(buffer, 0, count);
                                out = new FileOutputStream(dstFile);
                                baos.writeTo(out);
                                // copyFileToStorage deletes dstFile once it is stored, so the
                                // extracted copy in the cache dir does not remain.
                                finalPath = copyFileToStorage(finalPath, dstFile);
                                if (finalPath != null) {
                                    Document document = new Document(
                                            airportId,
                                            finalPath,
                                            docName,
                                            Document.DOC_FROM_PACK);
                                    getContentResolver().insert(DocumentsDbProvider.CONTENT_URI_ALL, document.getContentValues());
                                }
                            } catch (Exception ignored) {
                            } finally {
                                if (baos != null) baos.close();
                                if (out != null) out.close();
                            }


                        }
                        // Posted for every counted file entry with the running total so the UI can
                        // show progress.
                        BusProvider.getInstance().post(new DocumentPackHandlingFileEvent(docCount));
                    }
                }
            }
        } catch (Exception e) {
            Utils.log(e.toString());
        } finally {
            if (zis != null)
                try {
                    zis.close();
                } catch (Exception ignored) {
                }
            if (is != null)
                try {
                    is.close();
                } catch (Exception ignored) {
                }
        }
        // Posted whether unpacking succeeded or threw, so the blocking progress UI is always
        // released.
        BusProvider.getInstance().post(new BlockingLoadingEvent(true));
    }

    /**
     * Checks whether a file lies within the given directory
     * @param base the directory
     * @param file the file
     * @return true if the file is the directory itself or below it
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Adding the separator stops a sibling such as "/cache2" from passing as inside "/cache".
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    /**
     * Removes all entries of a document package
     * @param uuidString the package id
     */
    private void deleteDocumentPackEntries(String uuidString) {
        // Only rows whose docType is 1 are checked, and a row is removed when its filePath
        // contains the UUID anywhere.
        Cursor c = getContentResolver().query(DocumentsDbProvider.CONTENT_URI_ALL, null, "docType = 1", null, null);
        if (c != null && c.moveToFirst()) {
            do {
                if (c.getString(c.getColumnIndex("filePath")).contains(uuidString)) {
                    int docId = c.getInt(c.getColumnIndex("_id"));
                    getContentResolver().delete(DocumentsDbProvider.CONTENT_URI_ALL, "_id=?",
                            new String[]{String.valueOf(docId)});
                    // The path is read from the cursor again after the row's delete; the cursor
                    // still holds the values it was queried with.
                    deleteDocumentFile(c.getString(c.getColumnIndex("filePath")));
                }
            }
            while (c.moveToNext());
        }
        if (c != null && !c.isClosed())
            c.close();
    }

    /**
     * Copies the file to the Dropbox cache folder or the files folder and deletes the source once
     * it is stored
     * @param filePath the file path
     * @param src the source file
     * @return the path written, or null if writing failed
     */
    private String copyFileToStorage(String filePath, File src) {
        boolean result = true;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            // The storage root depends on the user state when the call is made, the same test
            // deleteDocumentFile uses, so files land where a later delete looks for them.
            if (DataManager.getInstance().userAvailable()) {
                String folderPath = DataManager.getInstance().getDropboxCacheFolder();

                File f = new File(folderPath, filePath);
                // append "-1" before the extension until the name is free
                while (f.exists()) {
                    // Inserts "-1" before the extension on each clash: "12/doc.0.jpg" becomes
                    // "12/doc.0-1.jpg", then "12/doc.0-1-1.jpg". String.replace swaps every
                    // occurrence of the extension text, not only the last one.
                    filePath = filePath.replace(filePath.substring(filePath.lastIndexOf(".")), "-1" + filePath.substring(filePath.lastIndexOf(".")));
                    f = new File(folderPath, filePath);
                }
                File out = new File(folderPath, filePath);
                out.getParentFile().mkdirs();

                inStream = new FileInputStream(src);
                outStream = new FileOutputStream(out);
                inChannel = inStream.getChannel();
                outChannel = outStream.getChannel();
                try {
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    // A partial copy left in the Dropbox folder would be synced and listed later.
                    out.delete();
                } finally {
                    inStream.close();
                    outStream.close();
                }
            } else {
                // The local branch overwrites an existing file with the same name, since no clash
                // check is done here.
                FileInputStream is = null;
                try {
                    if (src.exists())
                        is = new FileInputStream(src);
                    // If src is missing, is stays null, writeStreamToDocs fails on the read and
                    // logs the error, and the result turns false.
                    result = writeStreamToDocs(is, filePath);
                } catch (Exception e) {
                    Utils.log(e.toString());
                    result = false;
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // A failed copy keeps the source, which may be the only copy, such as a camera photo.
            if (result)
                src.delete();
        }
        // Callers must store the returned path, not the one they passed, because it may differ
        // after renaming.
        return result ? filePath : null;
    }

    /**
     * Deletes the document file
     * @param filePath the file path
     */
    private void deleteDocumentFile(String filePath) {
        // Follows the same root choice as copyFileToStorage; a missing file makes delete return
        // false without throwing, and syncing then runs anyway.
        if (DataManager.getInstance().userAvailable()) {
            String folderPath = DataManager.getInstance().getDropboxCacheFolder();
            File in = new File(folderPath, filePath);
            in.delete();

            DataManager.getInstance().syncWithDropbox();
        } else {
            try {
                File file = new File(getFilesDir(), "docs/" + filePath);
                if (file.exists())
                    file.delete();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes stream to file
     * @param is the input stream
     * @param fileName the target file
     * @return false if the file could not be written
     */
    private boolean writeStreamToDocs(InputStream is, String fileName) {
        FileOutputStream fos = null;
        try {
            // Paths are relative to docs/ in the files dir, and missing parent folders are created
            // first.
            File file = new File(getFilesDir(), "docs/" + fileName);
            FileUtils.createParentDirectories(file);
            fos = new FileOutputStream(file);
            // Copies in 256-byte chunks until read returns -1; the given stream is always closed
            // here, so callers must not reuse it.
            byte[] buf = new byte[256];

            for (int len; (len = is.read(buf)) != -1; ) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            Utils.log(e.toString());
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Returns true only when the copy loop finished without an exception.
        return true;
    }

    /**
     * Rotates the photo
     * @param file the photo file
     * @param angle the angle to rotate
     */
    private void rotateImage(File file, int angle) {
        // The bitmap is decoded at reduced size, so a rotated photo is stored at lower resolution,
        // and it is re-encoded as JPEG, the form of the camera's and gallery's photos.
        Bitmap oldBitmap = PhotoUtils.decodeSampledBitmapFromResource(file.getAbsolutePath(), 1200, 1200);
        // If decoding returns null, createBitmap throws before the output stream is opened, so the
        // original file is kept unchanged.
        Bitmap newBitmap = null;
        FileOutputStream fos = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);

            // The matrix rotates the whole bitmap about the origin, and createBitmap sizes the
            // result to fit; a 90 or 270 degree turn swaps width and height, and filtering smooths
            // the resampling.
            newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap
                    .getWidth(), oldBitmap.getHeight(), matrix, true);

            // The source bitmap is freed as soon as the rotated copy exists, so both are held in
            // memory only briefly.
            oldBitmap.recycle();

            // Opening the stream truncates the original photo, which is then replaced by the
            // rotated JPEG at quality 100.
            fos = new FileOutputStream(file);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The rotated bitmap is recycled in every outcome once it was created, freeing its
            // pixel memory.
            if (newBitmap != null) {
                newBitmap.recycle();
            }
        }
    }
}
