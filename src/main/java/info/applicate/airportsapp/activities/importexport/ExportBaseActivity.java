package info.applicate.airportsapp.activities.importexport;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.activities.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Base of the export and import screens: a list of items to tick, select all / none, and Up.
 */
public class ExportBaseActivity extends BaseActivity {

    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.export, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                checkAllListItems(true);
                return true;
            case R.id.action_select_none:
                checkAllListItems(false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void checkAllListItems(boolean select) {
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, select);
        }
    }

    /**
     * Sets up the import screen: the list of a received file's items and its import button.
     */
    protected void setUpImportList(int itemsLabel, View.OnClickListener importListener) {
        setContentView(R.layout.activity_import_list);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        listView = ButterKnife.findById(this, R.id.import_items_list);
        ButterKnife.findById(this, R.id.list_loading_progress).setVisibility(View.GONE);
        ButterKnife.findById(this, R.id.btn_import).setOnClickListener(importListener);
        TextView infoTextView = ButterKnife.findById(this, R.id.import_info_text);
        infoTextView.setText(String.format(getString(R.string.label_select_multiple_import), getString(itemsLabel)));
    }

    /**
     * Shows the items of the received file, all ticked.
     */
    protected void showImportItems(ListAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        checkAllListItems(true);
    }

    /**
     * Reads the gzip JSON file of the intent's data, from its path or through the content resolver.
     */
    protected JSONObject readImportFile() throws Exception {
        File file = new File(getIntent().getData().getPath());
        InputStream input = file.exists() ? new FileInputStream(file) : getContentResolver().openInputStream(getIntent().getData());
        BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(input), "UTF-8"));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
        }
        reader.close();
        return new JSONObject(out.toString());
    }
}
