/*
 * Routes an incoming file to the import screen that matches its type. It reads the intent's MIME
 * type and data path, replacing the path with the attachment's display name for Gmail URIs, then
 * chooses among notes, backup, favorites, documents-pack and plain documents imports. The chosen
 * intent receives the original extras and data, is started, and this activity then finishes.
 */
package info.applicate.airportsapp.activities.importexport;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import info.applicate.airportsapp.activities.BaseActivity;

/**
 * Receiver-Activity for Airports-specific file-types. This Activity identifies the right content
 * to import and redirects to the matching import-activity along with the intent's data.
 */
public class ImportActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /* handle incoming intent*/
        Intent intent = getIntent();

        // Without an intent there is nothing to route, so the activity closes at once.
        if (intent == null) {

            finish();

            return;
        }

        // Empty defaults let the contains and matches checks below run without null checks.
        String mimeType = "";
        String fileName = "";

        //mime-type
        if (intent.getType() != null) {
            mimeType = intent.getType();
        }

        //filename
        if (intent.getData() != null && intent.getData().getPath() != null) {
            fileName = intent.getData().getPath();
        }

        // For URIs whose path or text contains "gmail", the name used below is taken from the
        // provider's display name instead of the path.
        if (fileName.contains("gmail") || (intent.getData() != null && !TextUtils.isEmpty(intent.getData().toString()) && intent.getData().toString().contains("gmail"))) {

            //email-intent
            try {

                if (intent.getData() != null) {

                    Uri uri = intent.getData();
                    //look up the attachment's display name
                    Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                    if (cursor != null) {
                        // If the cursor has no rows, the path-based fileName is kept.
                        boolean hasRow = cursor.moveToFirst();
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // A column index of -1 also keeps the path-based name.
                        if (hasRow && nameIndex >= 0) {
                            fileName = cursor.getString(nameIndex);
                        }

                        cursor.close();
                    }
                }

            } catch (Exception ignored) {
            }
        }

        Intent targetIntent;

        // The types and extensions decide first; the name substrings only when none of them matches.
        boolean known = mimeType.matches(".*(anex|abak|afex|adpk).*") || fileName.matches("(?s).*\\.(anex|abak|afex|adpk).*");
        // The first matching branch wins, so a type containing "anex" goes to notes even if it
        // also names another type. Example: "/x/my_notes.afex" is known through ".afex", so its
        // "notes" text is ignored and it reaches the favorites import; "/x/MyNotes.txt" is not
        // known and goes to notes through the lowercased check. Only the backup name check is
        // case-sensitive.
        if (mimeType.contains("anex") || fileName.contains(".anex") || (!known && fileName.toLowerCase().contains("notes"))) {

            //import notes
            targetIntent = new Intent(this, ImportNotesActivity.class);
        } else if (mimeType.contains("abak") || fileName.contains(".abak") || (!known && fileName.contains("backup"))) {

            //Import backup
            targetIntent = new Intent(this, BackUpImportActivity.class);
        } else if (mimeType.contains("afex") || fileName.contains(".afex") || (!known && fileName.toLowerCase().contains("favorites"))) {

            //Import favorites
            targetIntent = new Intent(this, ImportFavoritesActivity.class);
        } else if (mimeType.contains("adpk") || fileName.contains(".adpk")) {

            // Document packs pass the file name to the target activity's own intent factory.
            targetIntent = ImportDocumentsPackActivity.newIntent(this, fileName);

        } else {

            // Anything unmatched is treated as a plain document import.
            targetIntent = ImportDocumentsActivity.newIntent(this, fileName);

        }

        try {

            // Extras and data of the incoming intent are copied so the target works on the same
            // file.
            targetIntent.putExtras(getIntent());
            targetIntent.setData(getIntent().getData());

            startActivity(targetIntent);

            // Finishes after starting the target so this routing screen does not stay in the back
            // stack.
            finish();

        } catch (Exception ex) {

            // Any failure to start the target, such as no matching activity, shows a generic toast
            // and closes.
            Toast.makeText(getApplicationContext(), "Something went wrong...", Toast.LENGTH_SHORT).show();

            finish();
        }
    }
}
