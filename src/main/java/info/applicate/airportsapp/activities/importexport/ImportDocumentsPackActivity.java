/*
 * Imports a zipped document pack opened from another app. onCreate parses a pack name and revision
 * from the argFileName extra and starts LoadFileTask, which copies the source into the cache as
 * cachedAirportsDocFile.zip, scans its entries, and returns their total size and file count. These
 * results build docInfo, a list holding the original file name, pack name, revision, size in MB
 * and file count at indices 0 to 4. showDocPackInfo displays that list and onSaveInstanceState
 * keeps it across recreation. Pressing import passes the cached zip and the original name to
 * DataManager.saveDocumentPack; DocumentPackHandlingFileEvent then updates a per-file progress
 * bar, and a finished BlockingLoadingEvent closes the activity.
 */
package info.applicate.airportsapp.activities.importexport;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.BaseActivity;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.data.otto.BusProvider;
import info.applicate.airportsapp.data.otto.events.BlockingLoadingEvent;
import info.applicate.airportsapp.data.otto.events.DocumentPackHandlingFileEvent;
import info.applicate.airportsapp.data.otto.events.GeneralErrorEvent;
import info.applicate.airportsapp.utils.FileUtils;
import info.applicate.airportsapp.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ImportDocumentsPackActivity extends BaseActivity implements View.OnClickListener {

    private String sourcePath;
    private String packFileName;
    private String revision;
    private ArrayList<String> docInfo;

    /**
     * Set once the first import tap goes through and never cleared, so further taps do nothing.
     */
    private boolean importInProgress = false;

    /**
     * Only the name is stored; onCreate also reads getIntent().getData(), so the caller must
     * supply a data URI as well.
     */
    public static Intent newIntent(Context context, String filename) {
        Intent intent = new Intent(context, ImportDocumentsPackActivity.class);
        intent.putExtra("argFileName", filename);
        return intent;
    }

    @InjectView(R.id.btn_import) Button mBtnImport;
    @InjectView(R.id.textview_doc_pack_title) TextView mDocPackTitle;
    @InjectView(R.id.textview_doc_pack_revision) TextView mDockPackRevision;
    @InjectView(R.id.textview_doc_pack_docs) TextView mDockPackAmount;
    @InjectView(R.id.textview_doc_pack_size) TextView mDockPackSize;
    @InjectView(R.id.list_loading_progress) ProgressBar mProgress;
    @InjectView(R.id.list_files_progress) ProgressBar mProgressFile;
    @InjectView(R.id.container_data) ViewGroup mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_doc_pack);

        ButterKnife.inject(this);

        mBtnImport.setOnClickListener(this);

        // Recreated while the pack was still loading (only its file name is known), it loads again.
        if (savedInstanceState == null || savedInstanceState.getStringArrayList("argDocInfo").size() < 5) {

            String filename = getIntent().getStringExtra("argFileName");
            // Example: "docs/Pack@@12.zip" splits on "@@" into "docs/Pack" and "12.zip", giving
            // pack name "Pack" and revision "12"; without "@@" the revision is "None".
            String[] split = filename.split("@@");

            sourcePath = getIntent().getData().getEncodedPath();
            packFileName = split[0].contains("/") ? split[0].substring(split[0].lastIndexOf("/") + 1) : split[0];
            revision = split.length > 1 ? split[1].trim().split("\\.")[0] : "None";

            showStep(0);

            // docInfo starts with only the original file name; LoadFileTask's onPostExecute
            // appends the other four entries.
            docInfo = new ArrayList<>();
            docInfo.add(filename);

            mBtnImport.setVisibility(View.GONE);

            new LoadFileTask(this).execute(sourcePath);

        } else {
            showStep(0);
            // A complete docInfo is reused as it is, so the pack is not copied or scanned again.
            docInfo = savedInstanceState.getStringArrayList("argDocInfo");
            showDocPackInfo();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_import:
                if(importInProgress) return;
                showStep(2);
                // docInfo.get(0) is the raw extra, still carrying any folder and "@@" revision
                // part.
                DataManager.getInstance().saveDocumentPack("cachedAirportsDocFile.zip", docInfo.get(0));
                importInProgress = true;
                break;
        }
    }

    @Subscribe
    public void onDocumentPackHandlingFileEvent(DocumentPackHandlingFileEvent event){
        showStep(2);
        // Progress is the handled file number over the pack's file count, so file 3 of 12 gives
        // 25; a count of 0 makes the float division give infinity or NaN instead of throwing.
        float progress = (float) event.fileNumber / Integer.valueOf(docInfo.get(4)) * 100.0F;
        mProgressFile.setProgress(Math.round(progress));
    }

    @Subscribe
    public void onImportExportErrorEvent(GeneralErrorEvent event){
        if(event.error != null) {
            Snackbar
                    .with(ImportDocumentsPackActivity.this)
                    .text(event.error)
                    .show(ImportDocumentsPackActivity.this);

        }
    }

    /**
     * Catch loading event
     */
    @Subscribe
    public void onLoadingEventDone(BlockingLoadingEvent event){
        if(event.isFinished) {
            Toast.makeText(ImportDocumentsPackActivity.this, getString(R.string.alert_import_succes_doc_pack), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // 0 = loading the pack, 1 = pack info shown, 2 = importing files
    private void showStep(int step){
        // Step 0, 1 or 2 makes exactly one of the three views visible; any other value hides all
        // three.
        if(mProgress != null) {
            mProgress.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        }
        if(mContainer != null) {
            mContainer.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        }
        if(mProgressFile != null) {
            mProgressFile.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads indices 1 to 4, so it only works once LoadFileTask has appended them; with fewer
     * entries get throws, the catch swallows the exception, and the screen stays on its current
     * step.
     */
    private void showDocPackInfo(){
        try {
            if (docInfo != null) {
                mDocPackTitle.setText(docInfo.get(1));
                mDockPackRevision.setText(docInfo.get(2));
                mDockPackSize.setText(docInfo.get(3) + " MB");
                mDockPackAmount.setText(docInfo.get(4));
                showStep(1);
                mBtnImport.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("argDocInfo", docInfo);
    }

    /**
     * Task to copy/load selected file in background
     */
    public class LoadFileTask extends AsyncTask<String, Void, String[]> {

        protected final WeakReference<Context> contextRef;

        public LoadFileTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... path) {

            String filePath = path[0];

            File file = new File(filePath);

            // copy file to internal storage
            InputStream input   = null;
            FileOutputStream output = null;

            ZipInputStream zis = null;
            ZipFile zipFile = null;

            try {

                // if no exists, read from URI
                if(file.exists()){
                    // The path is read as a local file if one exists there; otherwise the intent's
                    // data URI is opened through the content resolver.
                    input = new FileInputStream(filePath);
                } else {
                    input = getContentResolver().openInputStream(getIntent().getData());
                }

                // create file in the cache dir
                File internalFile = new File(ImportDocumentsPackActivity.this.getCacheDir(), "cachedAirportsDocFile.zip");
                FileUtils.createParentDirectories(internalFile);
                output = new FileOutputStream(internalFile);

                // The copy is written in 256-byte chunks and replaces any earlier cached zip; the
                // entries are then read from this copy through ZipFile.
                byte buffer[] = new byte[256];
                int read;

                while((read = input.read(buffer))!=-1) {
                    output.write(buffer, 0, read);
                }


                zis = new ZipInputStream(input);

                // read zip entries for file info
                int fileCount=0;
                float size=0;
                String[] info = new String[2];
                zipFile = new ZipFile(internalFile);
                // Canonical paths resolve "..", so an entry such as "../x" whose path ends up
                // outside the cache directory makes the scan throw, and the task returns null.
                String cacheDirPath = ImportDocumentsPackActivity.this.getCacheDir().getCanonicalPath();
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while(entries.hasMoreElements()){
                    ZipEntry entry = entries.nextElement();
                    if (entry != null) {
                        File entryFile = new File(ImportDocumentsPackActivity.this.getCacheDir(), entry.getName());
                        boolean isDirectory = false;
                        // Entries named .DS_Store or under __MACOSX/ are neither checked nor
                        // counted.
                        if (entry.getName().contains(".DS_Store")
                                || entry.getName().contains("__MACOSX/")) {
                            // skip macOS metadata entries
                        } else {
                            String entryPath = entryFile.getCanonicalPath();
                            if (!entryPath.equals(cacheDirPath)
                                    && !entryPath.startsWith(cacheDirPath + File.separator)) {
                                throw new IOException("Entry is outside of the target dir: " + entry.getName());
                            }

                            if (entry.isDirectory()) {
                                isDirectory = true;
                            } else {
                                // For a file entry the directory made is its parent, so the file
                                // itself is not created here; only the folder structure is
                                // prepared in the cache.
                                entryFile = entryFile.getParentFile();
                            }

                            if (!entryFile.isDirectory() && !entryFile.mkdirs()) {
                                throw new FileNotFoundException("Failed to ensure directory: " + entryFile.getAbsolutePath());
                            }

                            // Only file entries add to the count and size; getSize gives the
                            // uncompressed size in bytes.
                            if (!isDirectory) {
                                fileCount++;
                                size += entry.getSize();
                            }
                        }
                    }
                }
                // Bytes become megabytes: 5,767,168 bytes is 5.5, which is formatted as "5.50".
                size =  size / 1024 / 1024;

                info[0] = new DecimalFormat("0.00").format(size);
                info[1] = String.valueOf(fileCount);

                return info;

            } catch (Exception e) {
                // Any failure, including a path outside the cache or a directory that cannot be
                // made, is logged and yields null; close errors in finally are ignored.
                Utils.log(e.toString());
            } finally {
                if(zis != null) try {zis.close();} catch (Exception e) {}
                if(zipFile != null) try {zipFile.close();} catch (Exception e) {}
                if(input != null) try {input.close();} catch (Exception e) {}
                if(output != null) try {output.close();} catch (Exception e) {}
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] info) {
            super.onPostExecute(info);

            if(info == null){
                BusProvider.getInstance().post(new GeneralErrorEvent("Something went wrong..."));
            }

            else {
                // The order of these appends fixes docInfo indices 1 to 4 as pack name, revision,
                // size and count, the layout that showDocPackInfo and the progress handler read.
                showStep(1);
                docInfo.add(packFileName);
                docInfo.add(revision);
                docInfo.add(info[0]);
                docInfo.add(info[1]);

                showDocPackInfo();
            }
        }
    }

}
