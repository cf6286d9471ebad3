package info.applicate.airportsapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.dbproviders.wrappers.FilterWrapper;

/**
 * Fills VOLMET station rows straight from cursor columns; in context mode each row shows its
 * checkbox.
 */
public class VolmetSimpleCursorAdapter extends SimpleCursorAdapter {

    private boolean inContextMode = false;

    public VolmetSimpleCursorAdapter(Context context, int layout, Cursor c,
                                     String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public void setInContextMode(boolean inContextMode) {
        this.inContextMode = inContextMode;
    }

    public FilterWrapper getFilterCursorWrapper() {
        return (FilterWrapper) getCursor();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView nameTextView = ButterKnife.findById(view, R.id.name);
        TextView frequencyTextView = ButterKnife.findById(view, R.id.frequency);

        nameTextView.setText(cursor.getString(cursor.getColumnIndex("Name")));
        frequencyTextView.setText(String.format(context.getString(
                cursor.getInt(cursor.getColumnIndex("IsHF")) == 1 ? R.string.volmet_frequency_hf : R.string.volmet_frequency),
                cursor.getString(cursor.getColumnIndex("Frequency"))));
        ButterKnife.findById(view, R.id.checkbox_item).setVisibility(inContextMode ? View.VISIBLE : View.GONE);
    }
}
