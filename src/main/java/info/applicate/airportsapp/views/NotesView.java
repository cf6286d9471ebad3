/*
 * Lays out an airport's notes and documents vertically. Each Note gets its own inflated overlay
 * card with title and text, while all other documents share one "documents" card that lists them
 * as bullet lines. The documents card is added after every note card, whatever order the list has.
 * setDocs, addDocs and removeNotes each rebuild the children, and the view hides itself when
 * nothing is left to show.
 */
package info.applicate.airportsapp.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.interfaces.AirportDocument;
import info.applicate.airportsapp.models.Note;

import java.util.ArrayList;

public class NotesView extends LinearLayout {
    private Context context;
    private ArrayList<AirportDocument> docs;
    /**
     * After setDocs this is the same list object as docs, so clearing one clears the other.
     */
    private ArrayList<AirportDocument> displayedDocs;
    private LayoutInflater inflater;

    public NotesView(Context context) {
        this(context, null);
    }

    public NotesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.displayedDocs = new ArrayList<AirportDocument>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // At this point the list is empty, so the view starts hidden.
        rebuildViews();

        if (this.isInEditMode()) { //Layout test
            Note note = new Note();
            note.title = "Test test";
            note.text = "Lorem ipsum dolor sit atem....";
            displayedDocs.add(note);
        }
    }


    public void setDocs(ArrayList<AirportDocument> docs) {
        this.docs = docs;
        // Shares the caller's list rather than copying it.
        displayedDocs = docs;
        rebuildViews();
    }

    public void addDocs(ArrayList<AirportDocument> docs) {
        // A fresh list, so adding the extra documents leaves the base docs untouched; docs must be
        // non-null.
        displayedDocs = new ArrayList<AirportDocument>();
        if (this.docs != null) displayedDocs.addAll(this.docs);
        displayedDocs.addAll(docs);
        rebuildViews();
    }

    public void removeNotes() {
        displayedDocs.clear();
        // The notes go too when addDocs had made displayedDocs a list of its own.
        this.docs = null;
        rebuildViews();
    }

    private void rebuildViews() {
        if (displayedDocs.size() == 0) {
            this.setVisibility(View.GONE);
            return;
        } else {
            this.setVisibility(View.VISIBLE);
        }

        this.removeAllViewsInLayout();

        TextView titleView = null, textView = null, docsTextView = null;

        boolean docsAdded = false;
        ViewGroup noteView = null, docsView = null;
        for (AirportDocument doc : displayedDocs) {
            // A new card is inflated for every note and for the first non-note document; later
            // documents reuse docsTextView instead.
            if (!docsAdded || doc instanceof Note) {
                noteView = (ViewGroup) inflater.inflate(R.layout.view_airport_note_overlay, this, false);
                titleView = ButterKnife.findById(noteView, R.id.note_title);
                textView = ButterKnife.findById(noteView, R.id.note_text);
            }

            if (doc instanceof Note) { //Each note gets its own view
                titleView.setText(doc.getTitle());
                textView.setText(doc.getText());
                this.addView(noteView);
            } else { //Documents are appended to a single documents view
                if (!docsAdded) {
                    titleView.setText(this.getResources().getString(R.string.title_documents));
                    // HTML is interpreted and each entry starts with a bullet (U+2022).
                    textView.setText(Html.fromHtml(" \u2022  " + doc.getText()));
                    docsView = noteView;
                    docsTextView = textView;
                } else {
                    // Adding a String to the Spanned from Html.fromHtml uses its toString, so
                    // styling is dropped and <br> becomes a newline: "• A" followed by document B
                    // gives "• A\n • B".
                    docsTextView.setText(docsTextView.getText().toString() + Html.fromHtml("<br> \u2022  " + doc.getText()));
                }
                docsAdded = true;
            }
        }
        // Added once after the loop, so the documents card always follows all notes.
        if (docsAdded) this.addView(docsView);
    }
}
