/*
 * Shows note rows from a database cursor: newView inflates the given layout, and bindView fills
 * the title and text from the cursor's "Title" and "Text" columns. The overflow button in each row
 * passes its click to the NotesPopUpAdapterDelegate set through setDelegate.
 */
package info.applicate.airportsapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class NoteSimpleCursorAdapter extends SimpleCursorAdapter {

    private int layoutResource;
    private NotesPopUpAdapterDelegate delegate;

    public interface NotesPopUpAdapterDelegate {
        void showPopUp(View view);
    }

    public NoteSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.layoutResource = layout;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = ButterKnife.findById(view, R.id.title_field);
        TextView text = ButterKnife.findById(view, R.id.text_field);
        ImageButton mOverFlowButton = ButterKnife.findById(view, R.id.btn_popup_note);

        // Columns are looked up by name on every bind, so the cursor's query must include columns
        // named exactly Title and Text.
        title.setText(cursor.getString(cursor.getColumnIndex("Title")));
        text.setText(cursor.getString(cursor.getColumnIndex("Text")));
        mOverFlowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delegate is read when the click happens, so setting it later also covers
                // rows already on screen.
                if(delegate != null){
                    delegate.showPopUp(view);
                }
            }
        });
    }

    public void setDelegate(NotesPopUpAdapterDelegate delegate){
        this.delegate = delegate;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layoutResource, parent, false);
    }

}
