package info.applicate.airportsapp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Produce;

import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.otto.BusProvider;
import info.applicate.airportsapp.data.otto.events.AirportAvailableEvent;
import info.applicate.airportsapp.data.otto.events.BlockingLoadingEvent;
import info.applicate.airportsapp.data.otto.events.DbxIsRefreshingEvent;
import info.applicate.airportsapp.data.otto.events.InitialSetupEvent;
import info.applicate.airportsapp.data.otto.events.UserAvailableEvent;
import info.applicate.airportsapp.data.otto.events.UserNeedsLoginScreenEvent;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.AirportsUser;
import info.applicate.airportsapp.services.DocumentService;
import info.applicate.airportsapp.services.DownloadDataService;
import info.applicate.airportsapp.services.UploadDataService;
import info.applicate.airportsapp.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide holder for the Dropbox session, the logged-in user and refresh state. It posts the
 * user, login and airport state on the Otto bus and runs a timestamp-based two-way file sync.
 */
public class DataManager {

    //region Fields
    public static final Gson GSON = new GsonBuilder().create();
    private final static String DROPBOX_PREF_NAME = "info.applicate.Airports.dropbox";
    private final static String DROPBOX_PREF_ACCESS_TOKEN = "accessToken";
    private final static String DROPBOX_PREF_CURSOR = "cursor";
    private final static String DROPBOX_PREF_PREVIOUS_SYNC_STATE = "previousSyncState";
    private final static String APP_NAME = "info.GATE.Airports";
    private final static int FORCE_REFRESH_SECONDS = 30;
    private final static int AUTO_REFRESH_MINUTES = 6;
    private static DataManager instance;
    //endregion

    //region Variables
    private Context context;              // Current Context
    private DbxClientV2 dropboxClient;    // The DbxClientV2 object we get when logged in
    private String dropboxCacheFolder;    // Folder where we save our cloud files
    private Airport chosenAirport;        // The current airport
    private Airport photoAirport;         // The airport for which we're taking a photo
    private Uri cameraFileUri;            // The photo path
    private AirportsUser user;            // The user we construct once logged in
    //endregion

    //region State Fields

    /**
     * Has the user already been asked to log in
     */
    private boolean askedForLogin = false;
    /**
     * Is this device a tablet?
     */
    public Boolean isTablet = false;
    /**
     * Is the overlay panel visible
     */
    public Boolean isOverlayVisible = false;
    /**
     * Set to true on initialize so that the first data download is always forced
     */
    private boolean forceDownload = false;
    /**
     * Timestamp of last refresh
     */
    private long refreshTimestamp = 0;
    /**
     * Are we refreshing the data now?
     */
    private boolean refreshing = false;

    //endregion

    //region Init Methods

    /**
     * Empty constructor - DataManager is a singleton
     */
    protected DataManager() {
    }

    /**
     * Singleton factory method
     */
    public static DataManager getInstance() {
        // This is lazy creation with no locking, so the first call decides the single instance for
        // the process.
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Initialises the state variables with the values we receive as parameters
     */
    public void initialize(Context context, boolean isTablet, boolean isOverlayVisible) {
        // Begin listening for app events
        BusProvider.getInstance().register(this);
        // Update tablet
        this.isTablet = isTablet;
        // Always force first download
        this.forceDownload = true;
        // Store overlay visibility
        this.isOverlayVisible = isOverlayVisible;
        // Need this for initialisations
        this.context = context;
        // Has the user already been asked to log in?
        askedForLogin = AirportsUserSettings.checkIfAskedForLogin(this.context);
        // Always try to produce login wanted event
        BusProvider.getInstance().post(produceUserWantsLoginEvent());
        // Re-initialise the Dropbox client
        setDropboxClient();
        // Load the user
        loadUser();
    }

    /**
     * Load the user on app start
     */
    private void loadUser() {
        user = AirportsUserSettings.getUser(this.context, GSON);
        BusProvider.getInstance().post(produceUser());
    }

    //endregion

    //region Dropbox Methods

    public void setDropboxClient() {
        Log.i("Airports", "setDropboxClient");
        // The token, list cursor and previous sync state all live in this private preferences
        // file. Removing the token alone leaves the cursor and sync state in place.
        SharedPreferences prefs = context.getSharedPreferences(DROPBOX_PREF_NAME, Context.MODE_PRIVATE);
        String dropboxAccessToken = prefs.getString(DROPBOX_PREF_ACCESS_TOKEN, null);
        if (dropboxAccessToken != null) {
            DbxRequestConfig requestConfig = new DbxRequestConfig(APP_NAME);
            dropboxClient = new DbxClientV2(requestConfig, dropboxAccessToken);
            String dropboxAccessTokenHash;
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // This gives the token's MD5 as 32 uppercase hex digits, zero-padded on the left
                // because of %032X. Each token therefore gets its own local cache folder.
                dropboxAccessTokenHash = String.format("%032X", new BigInteger(1, md5.digest(dropboxAccessToken.getBytes())));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // If MD5 is unavailable, the client is already set but the cache folder stays
                // null. Downloads and saves then skip, because they check that the folder is not
                // null.
                return;
            }

            dropboxCacheFolder = this.context.getFilesDir().toString();
            dropboxCacheFolder += "/DropboxCloudStorageProvider";
            dropboxCacheFolder += "/" + dropboxAccessTokenHash;
            dropboxCacheFolder += "/Files";
            File f = new File(dropboxCacheFolder);
            // A missing folder means a new token or a wiped cache. A stale cursor or sync state
            // would make the sync treat every remote file as locally deleted, so both are cleared
            // first.
            if (!f.exists()) {
                // We're starting from scratch so reset cursor and previous sync state
                setDropboxCursor(null);
                setPreviousSyncState(null);
            }
            f.mkdirs();
            Log.i("Airports", "mDropboxCacheFolder = " + dropboxCacheFolder);

        }
    }

    /**
     * Initial setup when user adds a dropbox account
     */
    public void setUpInitialDropBox() {
        Log.i("Airports", "setUpInitialDropBox");
        try {
            BusProvider.getInstance().post(new InitialSetupEvent(false));
            int folderContentSize = 0;
            // This lists the whole account from the root, recursively. It is used only to count
            // entries and store the cursor.
            ListFolderResult result = dropboxClient.files().listFolderBuilder("").withIncludeDeleted(false).withRecursive(true).start();
            for(;;) {
                Log.i("Airports", "Dropbox list folder");
                // The cursor is saved on every page, so the cursor from the last page is the one
                // kept.
                setDropboxCursor(result.getCursor());

                // Increase folder size
                folderContentSize += result.getEntries().size();

                if(!result.getHasMore()) {
                    break;
                }

                result = dropboxClient.files().listFolderContinue(result.getCursor());
            }

            // Dropbox folder has contents
            if (folderContentSize > 0) {
                // Check on Dropbox for any existing files and download data and docs
                DownloadDataService.startActionImport(context);
            } else {
                // Dropbox folder is empty so upload data and docs
                UploadDataService.startActionFull(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Neither import nor upload follows, so the setup ends here.
            BusProvider.getInstance().post(new InitialSetupEvent(true));
        }
    }

    /**
     * Tears down the DbxClientV2 object
     */
    public void unlinkDropBox() {
        Log.i("Airports", "unlinkDropBox");
        SharedPreferences prefs = context.getSharedPreferences(DROPBOX_PREF_NAME, Context.MODE_PRIVATE);
        // The stored token is removed even when there is no live client, so a later
        // setDropboxClient will not rebuild the session.
        prefs.edit().remove(DROPBOX_PREF_ACCESS_TOKEN).apply();
        if (dropboxClient != null) {
            try {
                // This revokes the token on the server. On failure the local state is still torn
                // down below.
                dropboxClient.auth().tokenRevoke();
            } catch (DbxException e) {
                e.printStackTrace();
            }
            dropboxClient = null;
            user = null;
            dropboxCacheFolder = null;
        }
    }

    //endregion

    //region Data Import

    /**
     * Download data if necessary
     */
    public void downloadIfNecessary() {
        if (user != null && dropboxCacheFolder != null) {
            // A refresh runs when forced or when the last refresh is older than 6 minutes (360,000
            // ms). A timestamp of 0, meaning never refreshed, always qualifies.
            if (forceDownload || (System.currentTimeMillis() - getRefreshTimeStamp()) > (AUTO_REFRESH_MINUTES * 1000 * 60)) {
                downloadData();
            }
        }
    }

    /**
     * Manage timer and initiate the import process
     */
    public void downloadData() {
        // Only one refresh runs at a time. finishedRefreshing must be called to clear the
        // refreshing flag, or no further downloads start.
        if (!refreshing && user != null && dropboxCacheFolder != null && Utils.isOnline(context)) {
            // The 30-second throttle (30,000 ms) applies even to forced downloads. A forced call
            // inside that window does nothing and keeps forceDownload set.
            if ((System.currentTimeMillis() - getRefreshTimeStamp()) > (FORCE_REFRESH_SECONDS * 1000)) {
                Log.i("Airports", "downloadData");
                BusProvider.getInstance().post(new DbxIsRefreshingEvent(true));
                // The timestamp is stamped before the service starts, so repeated calls are
                // throttled even while the download is still running.
                updateRefreshTimestamp();
                refreshing = true;
                DownloadDataService.startActionUpdate(context, forceDownload);
                // The force flag is passed to the service first, then cleared, so only the first
                // successful trigger after initialize is forced.
                forceDownload = false;
            }
        }
    }

    /**
     * Write timestamp to our state
     */
    private void updateRefreshTimestamp() {
        refreshTimestamp = System.currentTimeMillis();
        AirportsUserSettings.setRefreshTimeStamp(context);
    }

    /**
     * Returns currently stored or saved timestamp for last refresh
     */
    private long getRefreshTimeStamp() {
        // Check memory first
        if (refreshTimestamp == 0) {
            // Not in memory so get from shared preferences
            refreshTimestamp = AirportsUserSettings.getRefreshTimeStamp(context);
        }
        return refreshTimestamp;
    }

    /**
     * We need these before we save the file
     */
    public void initPhotoIntent(Uri cameraFileUri, Airport photoAirport) {
        this.cameraFileUri = cameraFileUri;
        this.photoAirport = photoAirport;
    }

    /**
     * Getter
     */
    public Uri getCameraFileUri() {
        return cameraFileUri;
    }

    /**
     * Getter
     */
    public Airport getPhotoAirport() {
        return photoAirport;
    }

    //endregion

    //region Export

    public void saveFavorites() {
        if (user != null) {
            UploadDataService.startActionFavorites(context);
        }
    }

    public void saveAlternates() {
        if (user != null) {
            UploadDataService.startActionAlternates(context);
        }
    }

    public void saveNote(int airportID) {
        if (user != null) {
            UploadDataService.startActionNote(context, airportID);
        }
    }

    public void saveNotes() {
        if (user != null) {
            UploadDataService.startActionNotes(context);
        }
    }

    public void saveVOLMET() {
        if (user != null) {
            UploadDataService.startActionVolmet(context);
        }
    }

    /**
     * Starts saving a document pack
     */
    public void saveDocumentPack(String cachePath, String documentTitle) {
        DocumentService.startActionSaveDocumentPack(context, cachePath, documentTitle);
    }

    /**
     * Saves a downloaded file from the cache folder
     */
    public void saveDocument(int airportID, String cachePath, String documentPath, String documentName) {
        BusProvider.getInstance().post(new BlockingLoadingEvent(false));
        DocumentService.startActionSaveDocumentFromCache(context, airportID, cachePath, documentPath, documentName);
    }

    /**
     * Queue a delete document task for this airport
     */
    public void deleteDocument(int documentId) {
        DocumentService.startActionDeleteDocument(context, documentId);
    }

    /**
     * Queue a delete document task for the given uuid
     */
    public void deleteDocumentsByUuid(String uuid) {
        DocumentService.startActionDeleteDocument(context, uuid);
    }

    //endregion

    //region Setters / Getters / Producers / Event Listeners

    /**
     * Called once refresh is completed - posts the refresh finished events
     */
    public void finishedRefreshing(boolean reloadData) {
        // Clearing the flag re-enables downloadData. InitialSetupEvent(true) is posted after every
        // refresh, not only after the initial setup.
        refreshing = false;
        BusProvider.getInstance().post(new DbxIsRefreshingEvent(false));
        BusProvider.getInstance().post(new InitialSetupEvent(true));
    }

    /**
     * Sets the chosen airport - producer for airport
     */
    public void setChosenAirport(Airport airport) {
        chosenAirport = airport;
        BusProvider.getInstance().post(produceAirportAvailableEvent());
    }

    /**
     * Saves the logged in Dropbox account as user - producer for user
     */
    public void saveUser(boolean fromLogin) {
        Log.i("Airports", "saveUser");
        try {
            user = new AirportsUser();
            // This is a network call and throws if dropboxClient is null. On a DbxException the
            // new, empty user object remains in the field and is not saved.
            FullAccount account = dropboxClient.users().getCurrentAccount();
            user.id = account.getAccountId();
            user.name = account.getName().getDisplayName();
            AirportsUserSettings.saveUser(context, GSON, user);
            // Marks login as asked and persists it, so the login screen event turns false.
            setUserAskedForLogin(true);
            if (fromLogin) {
                BusProvider.getInstance().post(produceUser());
            }
        } catch (DbxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Log the current user out
     */
    public void logOut(boolean fromLogout) {
        // Unlinking needs the current client, so it runs before the user is cleared and null is
        // persisted.
        unlinkDropBox();
        AirportsUserSettings.saveUser(context, GSON, null);
        user = null;
        BusProvider.getInstance().post(produceUser());
        BusProvider.getInstance().post(new BlockingLoadingEvent(true));
    }

    /**
     * Starts the document restore on logout
     */
    public void setupLogout() {
        DocumentService.startActionRestore(context);
    }

    /**
     * Getter
     */
    public DbxClientV2 getDropboxClient() {
        if (dropboxClient == null) {
            setDropboxClient();
        }
        return dropboxClient;
    }

    /**
     * Getter
     */
    public String getDropboxCacheFolder() {
        if (dropboxCacheFolder == null) {
            setDropboxClient();
        }
        return dropboxCacheFolder;
    }

    /**
     * Producer for user available
     */
    @Produce
    public UserAvailableEvent produceUser() {
        return new UserAvailableEvent(user);
    }

    /**
     * Accessor to check user is available
     */
    public boolean userAvailable() {
        return user != null;
    }

    /**
     * Producer for user wants login - produce opposite Boolean
     */
    @Produce
    public UserNeedsLoginScreenEvent produceUserWantsLoginEvent() {
        // The value is inverted, so true means the user has not yet been asked and the login
        // screen should show.
        return new UserNeedsLoginScreenEvent(!askedForLogin);
    }

    /**
     * Producer for airport available
     */
    @Produce
    public AirportAvailableEvent produceAirportAvailableEvent() {
        return new AirportAvailableEvent(chosenAirport);
    }

    /**
     * Setter
     */
    public void setUserAskedForLogin(boolean newState) {
        askedForLogin = newState;
        if (newState) {
            AirportsUserSettings.setAskedForLogin(context);
        }
        // The event is built here but not posted, so subscribers are not notified by this call.
        produceUserWantsLoginEvent();
    }

    /**
     * Getter
     */
    public String getDropboxCursor() {
        SharedPreferences prefs = context.getSharedPreferences(DROPBOX_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(DROPBOX_PREF_CURSOR, null);
    }

    /**
     * Setters
     */
    public void setDropboxCursor(String cursor) {
        SharedPreferences prefs = context.getSharedPreferences(DROPBOX_PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(DROPBOX_PREF_CURSOR, cursor).apply();
    }

    /**
     * Getter
     */
    public Map<String, Date> getPreviousSyncState() {
        SharedPreferences prefs = context.getSharedPreferences(DROPBOX_PREF_NAME, Context.MODE_PRIVATE);
        String state = prefs.getString(DROPBOX_PREF_PREVIOUS_SYNC_STATE, null);
        // Gson writes a null map as the text "null", which is what setPreviousSyncState(null)
        // stores. Both that and a missing key mean there is no previous sync.
        if (state != null && !state.equals("null")) {
            // We have a previous sync state so return it
            return new Gson().fromJson(state, new TypeToken<HashMap<String, Date>>(){}.getType());
        } else {
            // No previous sync state
            return new HashMap<>();
        }
    }

    /**
     * Setters
     */
    public void setPreviousSyncState(Map<String, Date> previousSyncState) {
        SharedPreferences prefs = context.getSharedPreferences(DROPBOX_PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Type mapType = new TypeToken<HashMap<String, Date>>(){}.getType();
        String json = gson.toJson(previousSyncState, mapType);
        prefs.edit().putString(DROPBOX_PREF_PREVIOUS_SYNC_STATE, json).apply();
    }

    //endregion

    //region File Manipulation Methods

    /**
     * Logs the contents of the cache folder
     */
    public void logCacheFolderFileList() {
        File fileList = new File(dropboxCacheFolder);
        logCacheFolderFileList(fileList);
    }

    public void logCacheFolderFileList(File fileList) {
        // listFiles returns null for a missing folder, so a missing folder lists nothing.
        for (File file : fileList.isDirectory() ? fileList.listFiles() : new File[0]) {
            if (file.isDirectory()) {
                Log.i("Airports", "* Dir: " + file.getAbsolutePath());
                logCacheFolderFileList(file);
            } else {
                Log.i("Airports", "- File: " + file.getAbsolutePath());
            }
        }
    }

    public Map<String, Date> listFileTree(File folder) {
        Map<String, Date> fileTree = new HashMap<>();

        if (folder != null && folder.listFiles() != null) {
            for (File file : folder.listFiles()) {
                if (file.isFile()) {
                    // Keys are paths relative to the cache folder. For example,
                    // "<cache>/Files/a/b.pdf" with cache "<cache>/Files" gives "a/b.pdf", matching
                    // the remote keys.
                    fileTree.put(file.getAbsolutePath().substring(dropboxCacheFolder.length() + 1), new Date(file.lastModified()));
                } else {
                    // Anything that is not a file is recursed into. Empty folders contribute
                    // nothing.
                    fileTree.putAll(listFileTree(file));
                }
            }
            return fileTree;
        }
        return fileTree;
    }

    //endregion

    //region Sync Engine

    public void downloadDocumentFromDropbox(String path) {
        Log.i("Airports", "downloadDocumentFromDropbox: " + path);
        File localFile = new File(dropboxCacheFolder + "/" + path);
        try {
            // Create directory if it doesn't exist
            localFile.getParentFile().mkdirs();

            OutputStream outputStream = new FileOutputStream(localFile);
            // Dropbox paths are absolute, so the relative key gets a leading slash.
            FileMetadata metadata = dropboxClient.files().download("/"+path).download(outputStream);

            // Touch file with Dropbox timestamp
            long dropboxTimestamp = metadata.getClientModified().getTime();
            // The local modified time is set to Dropbox's client-modified time, so the next sync
            // sees equal dates and does nothing.
            localFile.setLastModified(dropboxTimestamp);
        } catch (DbxException e) {
            e.printStackTrace();
            // A partly written file would look newer than the remote one; without it the next
            // sync downloads the file again.
            localFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            localFile.delete();
        }
    }

    public boolean uploadDocumentToDropbox(String path) {
        Log.i("Airports", "uploadDocumentToDropbox: " + path);
        try {
            File localFile = new File(dropboxCacheFolder, path);
            InputStream inputStream = new FileInputStream(localFile);
            // Uploads overwrite and carry the local modified time as client-modified, so after an
            // upload both sides compare equal.
            dropboxClient.files().uploadBuilder("/"+path).withMode(WriteMode.OVERWRITE).withClientModified(new Date(localFile.lastModified())).withAutorename(false).withMute(true).uploadAndFinish(inputStream);
            return true;
        } catch (DbxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteDocumentFromDropbox(String path) {
        Log.i("Airports", "deleteDocumentFromDropbox: " + path);
        try {
            dropboxClient.files().deleteV2("/"+path);
        } catch (DbxException e) {
            e.printStackTrace();
        }
    }

    public void deleteLocalDocument(String path) {
        Log.i("Airports", "deleteLocalDocument: " + path);
        File file = new File(dropboxCacheFolder, path);
        // The delete result is ignored. A file that still exists reappears in the next local tree.
        file.delete();
    }

    public void syncWithDropbox() {
        Log.i("Airports", "syncWithDropbox");

        try {
            // Get local files
            Map<String, Date> localFiles = listFileTree(new File(dropboxCacheFolder));

            // Get remote files
            Map<String, Date> remoteFiles = new HashMap<>();
            ListFolderResult result = dropboxClient.files().listFolderBuilder("").withIncludeDeleted(false).withRecursive(true).start();
            while (true) {
                // Save result cursor
                setDropboxCursor(result.getCursor());

                for (Metadata metadata : result.getEntries()) {
                    // Check if metadata is file - we ignore folders
                    if (metadata.getClass() == FileMetadata.class) {
                        FileMetadata fileMetadata = (FileMetadata) metadata;

                        // Ignore 0 byte files
                        if (fileMetadata.getSize() > 0) {
                            // Strip beginning forward slash
                            remoteFiles.put(fileMetadata.getPathDisplay().substring(1), fileMetadata.getClientModified());
                        }
                    }
                }

                // Check if no more results we're done
                if(!result.getHasMore()) {
                    break;
                }
                // Else get next batch of results
                result = dropboxClient.files().listFolderContinue(result.getCursor());
            }

            // Get all unique paths (files in each array)
            Set<String> allPaths = new HashSet<>();
            allPaths.addAll(localFiles.keySet());
            allPaths.addAll(remoteFiles.keySet());

            // Get previous sync state
            Map<String, Date> previousSyncState = getPreviousSyncState();
            Set<String> failedUploads = new HashSet<>();

            // Decision per path: if both sides exist, the newer side wins and equal dates do
            // nothing. A file on only one side is deleted if it was in the last sync state, and
            // otherwise copied across.
            for (String path : allPaths) {
                // Get dates from each
                Date localDate = localFiles.get(path);
                Date remoteDate = remoteFiles.get(path);
                Date previousSyncDate = previousSyncState.get(path);

                // Local and remote files exist
                if (localDate != null && remoteDate != null) {
                    // Check if Dropbox needs updating
                    if (localDate.after(remoteDate)) {
                        uploadDocumentToDropbox(path);
                    // Check if local needs updating
                    } else if (remoteDate.after(localDate)) {
                        downloadDocumentFromDropbox(path);
                    }
                    // else both files are the same
                // Remote file exists but local file doesn't
                } else if (remoteDate != null && localDate == null) {
                    // If previous sync was done, then local file was deleted so delete from Dropbox
                    if (previousSyncDate != null) {
                        deleteDocumentFromDropbox(path);
                    } else {
                        // Else this file is new to us so download
                        downloadDocumentFromDropbox(path);
                    }
                }
                // Local file exists but remote file doesn't
                if (localDate != null && remoteDate == null) {
                    // If previous sync was done then this file was deleted on another device so delete locally
                    if (previousSyncDate != null) {
                        deleteLocalDocument(path);
                    } else if (!uploadDocumentToDropbox(path)) {
                        // Else this file is new to us so upload; one that fails stays new
                        failedUploads.add(path);
                    }
                }
            }
            // The new state is taken from the local tree after all actions. Remotely deleted files
            // drop out, and failed downloads and failed uploads of new files are not recorded.
            Map<String, Date> syncState = listFileTree(new File(dropboxCacheFolder));
            syncState.keySet().removeAll(failedUploads);
            setPreviousSyncState(syncState);
            
            logCacheFolderFileList();
        } catch (DbxException e) {
            e.printStackTrace();
        }
    }

    public void backgroundSyncWithDropbox() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                syncWithDropbox();
            }
        };
        // Each call starts its own thread, and nothing stops two syncs from running together.
        new Thread(runnable).start();
    }

    //endregion

}
