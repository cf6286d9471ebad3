/*
 * Lets the user import one document file, opened from another app, into an airport's attachments.
 * onCreate takes the file's extension and editable base name from the argFileName extra, hides the
 * import button, and starts LoadFileTask. That task copies the content behind the intent's data
 * into the cache as cachedAirportsDocFile.<extension>. Choosing an airport arrives as an
 * AirportAvailableEvent, which stores the airport's id and file identifier and reveals the button;
 * pressing it hands the cached file name, a built attachment path and the typed name to
 * DataManager.saveDocument. A finished BlockingLoadingEvent then shows a success toast and closes
 * the activity, while GeneralErrorEvent messages appear as snackbars.
 */
package info.applicate.airportsapp.activities.importexport;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import info.applicate.airportsapp.data.otto.events.AirportAvailableEvent;
import info.applicate.airportsapp.data.otto.events.BlockingLoadingEvent;
import info.applicate.airportsapp.data.otto.events.GeneralErrorEvent;
import info.applicate.airportsapp.utils.FileUtils;
import info.applicate.airportsapp.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImportDocumentsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only by onAirportAvailableEvent; the import button stays hidden until then, so onClick
     * cannot build a path from unset values.
     */
    private int     airportId;
    private String  airportIdentifier;
    private String  sourcePath;
    private String  attachmentPath;
    private String  fileExtension;
    /**
     * Only ever set to true, on the first import tap, so later taps are ignored for the rest of
     * this activity's life.
     */
    private boolean importInProgress = false;

    @InjectView(R.id.edittext_file_name) EditText mEditTextFileName;
    @InjectView(R.id.btn_import) Button mBtnImport;
    @InjectView(R.id.textview_select_airport) TextView mTextViewSelectAirport;
    @InjectView(R.id.list_loading_progress) ProgressBar mProgress;
    @InjectView(R.id.content_sub_width) ViewGroup mContainer;

    /**
     * Only the file name goes into the extra; onCreate also calls getIntent().getData(), so the
     * caller must set a data URI on the returned intent before starting it.
     */
    public static Intent newIntent(Context context, String filename) {
        Intent intent = new Intent(context, ImportDocumentsActivity.class);
        intent.putExtra("argFileName", filename);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_document);

        ButterKnife.inject(this);

        String filename = getIntent().getStringExtra("argFileName");

        if(filename.contains(".adpk")){
            Toast.makeText(this,"ADPK",Toast.LENGTH_SHORT).show();
        }

        // The extension is the text after the last dot: "report.v2.pdf" splits into [report, v2,
        // pdf], giving "pdf"; a name with no dot yields the whole name as its own extension.
        String[] split = filename.split("\\.");

        sourcePath = getIntent().getData().getEncodedPath();
        fileExtension = split[split.length - 1];

        // replace removes every occurrence of the dotted extension, so "report.v2.pdf" shows as
        // "report.v2" and "a.pdf.pdf" as "a".
        mEditTextFileName.setText(filename.replace("." + fileExtension, ""));

        mBtnImport.setVisibility(View.GONE);
        mBtnImport.setOnClickListener(this);

        mTextViewSelectAirport.setOnClickListener(this);


        // The copy's file name, cachedAirportsDocFile.<extension>, is the same name onClick later
        // passes to saveDocument.
        new LoadFileTask(this).execute(sourcePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_import:
                if(importInProgress){
                    return;
                }
                setLoading(true);
                importInProgress = true;
                // Example: identifier "X", typed name encoded to "Plan" and extension "pdf" give
                // "X.attachments/Plan.0.pdf"; the raw, unencoded text is passed separately as the
                // document's name.
                attachmentPath = airportIdentifier + ".attachments/" + FileUtils.encodeFileName(mEditTextFileName.getText().toString()) + ".0." + fileExtension;
                DataManager.getInstance().saveDocument(airportId,"cachedAirportsDocFile."+fileExtension,attachmentPath,mEditTextFileName.getText().toString());
                break;
            case R.id.textview_select_airport:
                handlePageRequest(30,null,false);
                break;
        }
    }

    @Subscribe
    public void onAirportAvailableEvent(AirportAvailableEvent event){
        if(event.airport != null){
            mTextViewSelectAirport.setText(event.airport.getNameString());
            mBtnImport.setVisibility(View.VISIBLE);
            airportIdentifier = FileUtils.getFileIdentifier(event.airport.id,event.airport.icaoIdentifier);
            airportId = event.airport.id;
            // The airport is cleared in DataManager only after its id and identifier have been
            // copied into this activity's fields.
            DataManager.getInstance().setChosenAirport(null);
        }
    }

    @Subscribe
    public void onImportExportErrorEvent(GeneralErrorEvent event){
        if(event.error != null) {
            Snackbar
                    .with(ImportDocumentsActivity.this)
                    .text(event.error)
                    .show(ImportDocumentsActivity.this);

        }
    }

    /**
     * Catch loading event
     */
    @Subscribe
    public void onLoadingEventDone(BlockingLoadingEvent event){
        // Events with isFinished false are ignored, so the activity stays open until the save
        // reports completion.
        if(event.isFinished) {
            Toast.makeText(ImportDocumentsActivity.this, getString(R.string.alert_import_succes), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The spinner and the form are shown alternately; the null checks cover fields cleared by the
     * view injector's reset.
     */
    private void setLoading(boolean isLoading){
        if(mProgress != null) {
            mProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        if(mContainer != null) {
            mContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Task to copy/load selected file in background
     */
    public class LoadFileTask extends AsyncTask<String, Void, String> {

        protected final WeakReference<Context> contextRef;

        public LoadFileTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... path) {

            String filePath = path[0];

            // The encoded path is tried as a local file first; if nothing exists there, the
            // intent's data URI is opened through the content resolver instead.
            File file = new File(filePath);

            // copy file to internal storage
            InputStream input   = null;
            FileOutputStream output = null;

            try {

                // if no exists, read from URI
                if(file.exists()){
                    input = new FileInputStream(filePath);
                } else {
                    input = getContentResolver().openInputStream(getIntent().getData());
                }

                // create file in the cache dir
                File internalFile = new File(ImportDocumentsActivity.this.getCacheDir(), "cachedAirportsDocFile." + fileExtension);
                FileUtils.createParentDirectories(internalFile);
                output = new FileOutputStream(internalFile);

                // Copies in 256-byte chunks until read returns -1, overwriting any earlier cached
                // file of the same name.
                byte buffer[] = new byte[256];
                int read;

                while((read = input.read(buffer))!=-1) {
                    output.write(buffer, 0, read);
                }

                return internalFile.getAbsolutePath();
            } catch (Exception e) {
                // Any failure, such as an unreadable source or a failed copy, is logged and turns
                // into a null result; close errors in finally are ignored.
                Utils.log(e.toString());
            } finally {
                if(input != null) try {input.close();} catch (Exception e) {}
                if(output != null) try {output.close();} catch (Exception e) {}
            }

            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);

            // Only a null result is acted on; a successful copy changes nothing on screen.
            if (path == null) {
                BusProvider.getInstance().post(new GeneralErrorEvent("Something went wrong..."));
            }
        }
    }

}
