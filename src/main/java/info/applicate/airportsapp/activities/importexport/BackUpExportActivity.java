/*
 * Builds a backup of the checked data kinds (favorite groups, notes, alternates and visible VOLMET
 * stations) as one JSON object. It compresses the JSON, writes it to a cache file and offers it
 * through a share chooser. onCreate injects the views before wiring the button, so every field is
 * set before any click. exportBackup is the single export path: each checked box adds a section
 * under "_1" to "_4", and these sections are nested under "@Data" next to "@FileVersion". putNotes
 * and buildShareMessage are its helpers and read the same checkbox state.
 */
package info.applicate.airportsapp.activities.importexport;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.cache.AlternatesCache;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.dbproviders.NotesDbProvider;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.models.Note;
import info.applicate.airportsapp.utils.BackUpUtils;
import info.applicate.airportsapp.utils.FileUtils;
import info.applicate.airportsapp.utils.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackUpExportActivity
    extends ExportBaseActivity
    implements View.OnClickListener {

  @InjectView(R.id.checkbox_import_favorites)
  CheckBox mCheckBoxFavorites;

  @InjectView(R.id.checkbox_import_alternates)
  CheckBox mCheckBoxAlternates;

  @InjectView(R.id.checkbox_import_notes)
  CheckBox mCheckBoxNotes;

  @InjectView(R.id.checkbox_import_volmet)
  CheckBox mCheckBoxVolmet;

  @InjectView(R.id.btn_backup)
  Button mBtnExportAll;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_export_all);
    // Must run before the listener is set; until then every injected field is null.
    ButterKnife.inject(this);

    mBtnExportAll.setOnClickListener(this);

    setTitle("");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0);
        return true;
      case R.id.action_select_all:
        setAllChecked(true);
        return true;
      case R.id.action_select_none:
        setAllChecked(false);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void setAllChecked(boolean checked) {
    mCheckBoxFavorites.setChecked(checked);
    mCheckBoxAlternates.setChecked(checked);
    mCheckBoxNotes.setChecked(checked);
    mCheckBoxVolmet.setChecked(checked);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_backup:
        exportBackup();
    }
  }

  private void exportBackup() {
    if (mCheckBoxFavorites.isChecked() || mCheckBoxAlternates.isChecked() || mCheckBoxNotes.isChecked() || mCheckBoxVolmet.isChecked()) {
      // Disabled while exporting. It is enabled again after the chooser starts or on a
      // JSONException, but not after a failed file write.
      mBtnExportAll.setEnabled(false);
      try {
        JSONObject dataSet = new JSONObject();

        if (mCheckBoxFavorites.isChecked()) {
          final Cursor result = getContentResolver().query(FavoriteDbProvider.CONTENT_URI_ALL, null, null, null, null);
          ArrayList<FavoriteGroup> favorites = new ArrayList<>();
          if (result != null && result.moveToFirst()) {
            do {
              favorites.add(new FavoriteGroup(result));
            } while (result.moveToNext());
          }

          // Sort first
          // The order is null after an import or a Dropbox download cleared it.
          ArrayList<String> savedOrder = AirportsUserSettings.getFavoriteGroups(this);
          final ArrayList<String> favoriteOrder = savedOrder != null ? savedOrder : new ArrayList<String>();
          // Ids absent from the saved order get index -1 and sort first. For example, with order
          // ["5","2"] and ids 2, 5, 9, the result is 9, 5, 2. Collections.sort is stable, so
          // unlisted groups keep their query order.
          Collections.sort(favorites, new Comparator<FavoriteGroup>() {
            public int compare(final FavoriteGroup object1, final FavoriteGroup object2) {
              return favoriteOrder.indexOf(String.valueOf(object1.id)) - favoriteOrder.indexOf(String.valueOf(object2.id));
            }
          });

          if (result != null && !result.isClosed()) {
            result.close();
          }

          dataSet.put("_1", BackUpUtils.favoritesToJSON(favorites));
        }

        if (mCheckBoxNotes.isChecked()) {
          // Loop notes, push them in an array and send them to the JSONObject when they're per airport id
          int previousAirportId = -1;
          // Sorting by AirportId makes each airport's notes contiguous, which the grouping loop
          // below relies on.
          final Cursor result = getContentResolver().query(NotesDbProvider.CONTENT_URI_ALL, null, null, null, "AirportId ASC");
          if (result != null && result.moveToFirst()) {

            JSONObject airportsJSON = new JSONObject();
            ArrayList<Note> notes = new ArrayList<>();
            do {
              Note note = new Note(result);
              // Flushes the collected group when the airport id changes; the last group is
              // flushed after the loop. Ids of 0 or below never trigger a flush on change.
              if (previousAirportId != note.airportId && previousAirportId > 0) {
                putNotes(airportsJSON, previousAirportId, notes);
                notes = new ArrayList<>();
              }

              notes.add(note);
              previousAirportId = note.airportId;
            } while (result.moveToNext());
            // The last group is always flushed. Because a change away from an id of 0 or below
            // never flushes, notes with airport ids 0, 0, 3 all end up under "_3".
            putNotes(airportsJSON, previousAirportId, notes);

            // "_2" is only added when at least one note exists, while "_3" below is added whenever
            // its box is checked, even if it is empty.
            dataSet.put("_2", airportsJSON);
          }

          if (result != null && !result.isClosed()) {
            result.close();
          }
        }

        if (mCheckBoxAlternates.isChecked()) {
          JSONObject airportsJSON = new JSONObject();
          final Map<String, ?> alternateStations = AlternatesCache.getAllKeys(this);
          if (alternateStations != null) {
            JSONObject dataObject = new JSONObject();
            dataObject.put("^Class", "!Date");
            // Whole seconds, narrowed to int.
            dataObject.put("Data", (int) (System.currentTimeMillis() / 1000)); // Export time in seconds

            for (Map.Entry<String, ?> alternateStation : alternateStations.entrySet()) {
              // Entries stored as "empty" are skipped. The part of the key before the first "_"
              // becomes the airport key, so "123_x" gives "_123". A later key with the same prefix
              // replaces the earlier value.
              if (!alternateStation.getValue().toString().equals("empty")) {
                airportsJSON.put(
                    "_" + alternateStation.getKey().split("_")[0],
                    BackUpUtils.alternateToJSON(alternateStation.getValue().toString(), dataObject));
              }
            }
          }
          dataSet.put("_3", airportsJSON);
        }

        if (mCheckBoxVolmet.isChecked()) {
          dataSet.put("_4", BackUpUtils.volmetToJSON(AirportsUserSettings.getVisibleVOLMETStations(this)));
        }

        JSONObject exportJSON = new JSONObject();
        exportJSON.put("@Data", dataSet);
        exportJSON.put("@FileVersion", 1);

        // Write file and trigger send with chooser.
        File exportFile = new File(this.getCacheDir(), "backup/Backup.abak");

        // Compress data;
        byte[] compressedJSONString = IOUtils.compress(exportJSON.toString());

        FileUtils.createParentDirectories(exportFile);
        if (FileUtils.writeStringToFile(compressedJSONString, exportFile)) {
          // getUriForFile needs a FileProvider with this authority whose configured paths cover
          // the cache backup directory; otherwise it throws IllegalArgumentException.
          Uri attachmentData = FileProvider.getUriForFile(BackUpExportActivity.this, "info.applicate.airportsapp.fileprovider", exportFile);

          String mailTo = AirportsUserSettings.getDefaultRecipients(this);
          // Split only on a comma followed by a space. An empty setting gives null, which leaves
          // the To field unset.
          String[] recipients = mailTo.length() > 0 ? mailTo.split(", ") : null;

          // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI of the
          // attachment.
          startActivity(ShareCompat.IntentBuilder.from(this)
              .setType("application/x-airportsapp-abak")
              .setSubject(getString(R.string.title_mail_export_backup))
              .setStream(attachmentData)
              .setChooserTitle("Share")
              .setText(buildShareMessage())
              .setEmailTo(recipients)
              .createChooserIntent()
              .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
              .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));

          mBtnExportAll.setEnabled(true);
        } else {
          Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show();
        }
      } catch (JSONException e) {
        Toast.makeText(this, getString(R.string.alert_error), Toast.LENGTH_SHORT).show();
        mBtnExportAll.setEnabled(true);
        e.printStackTrace();
      }
    } else {
      Toast.makeText(this, getString(R.string.alert_no_items_selected), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Orders notes by the saved per-airport order, using the same rule as favorites, so ids missing
   * from the order come first. It then stores them Base64-encoded under the key "_" plus the
   * airport id.
   */
  private void putNotes(JSONObject airportsJSON, int airportId, ArrayList<Note> notes) throws JSONException {
    JSONObject thisAirport = new JSONObject();

    // Sort first
    final ArrayList<String> noteOrder = AirportsUserSettings.getNotesOrder(this, airportId);
    Collections.sort(notes, new Comparator<Note>() {
      public int compare(final Note object1, final Note object2) {
        return noteOrder.indexOf(String.valueOf(object1.id)) - noteOrder.indexOf(String.valueOf(object2.id));
      }
    });

    thisAirport.put("^Class", "!Base64");
    thisAirport.put("Data", Note.toBase64String(notes));

    airportsJSON.put("_" + airportId, thisAirport);
  }

  /**
   * Lists the checked kinds in a fixed order (favorites, notes, alternates, VOLMET), one per line,
   * followed by the shared footer.
   */
  private String buildShareMessage() {
    String mailMessage = "This message contains a backup of the following data:\n\n";
    if (mCheckBoxFavorites.isChecked()) {
      mailMessage += String.format("- %s\n", getString(R.string.menu_favorite));
    }

    if (mCheckBoxNotes.isChecked()) {
      mailMessage += String.format("- %s\n", getString(R.string.menu_notes));
    }

    if (mCheckBoxAlternates.isChecked()) {
      mailMessage += String.format("- %s\n", getString(R.string.menu_alternates));
    }

    if (mCheckBoxVolmet.isChecked()) {
      mailMessage += String.format("- %s\n", getString(R.string.menu_volmet));
    }

    return mailMessage + BackUpUtils.getMailFooter();
  }
}
