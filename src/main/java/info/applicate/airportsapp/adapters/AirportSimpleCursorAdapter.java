/*
 * Shows airport rows straight from a database cursor, reading the City, Name and ATIS columns and
 * three identifier columns by name. newView inflates the layout given to the constructor, and
 * bindView fills it. bindView replaces the superclass's from/to column mapping with its own
 * lookups.
 */
package info.applicate.airportsapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class AirportSimpleCursorAdapter extends SimpleCursorAdapter {

    private int layoutId;

    public AirportSimpleCursorAdapter(Context context, int layout, Cursor c,
                                      String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        layoutId = layout;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The views are looked up again on every bind, because no holder is kept in the tag.
        TextView cityTextView = ButterKnife.findById(view, R.id.city);
        TextView nameTextView = ButterKnife.findById(view, R.id.name);
        TextView leftInfoTextView = ButterKnife.findById(view, R.id.left_info);
        TextView rightInfoTextView = ButterKnife.findById(view, R.id.right_info);

        cityTextView.setText(cursor.getString(cursor.getColumnIndex("City")));
        nameTextView.setText(cursor.getString(cursor.getColumnIndex("Name")));
        leftInfoTextView.setText(this.getLongIdentifierString(cursor));
        rightInfoTextView.setText(cursor.getString(cursor.getColumnIndex("ATIS")));
    }

    /**
     * Builds the identifier label. When ICAO is present and both other codes are empty, the label
     * is just the ICAO code. Otherwise ICAO is paired with IATA, or with the local code when IATA
     * is empty, and a local code that differs from IATA is added in brackets. For example, ICAO
     * ABCD, IATA ABC and local XYZ give ABCD / ABC (XYZ); ICAO ABCD, IATA empty and local XYZ give
     * ABCD / XYZ.
     */
    public String getLongIdentifierString(Cursor cursor) {
        String iataIdentifier = cursor.getString(cursor.getColumnIndex("IATAIdentifier"));
        String icaoIdentifier = cursor.getString(cursor.getColumnIndex("ICAOIdentifier"));
        String localIdentifier = cursor.getString(cursor.getColumnIndex("LocalIdentifier"));

        // An empty string counts as missing, just like null.
        boolean icaoMissing = (icaoIdentifier == null || icaoIdentifier.length() <= 0);
        boolean iataMissing = (iataIdentifier == null || iataIdentifier.length() <= 0);
        boolean localMissing = (localIdentifier == null || localIdentifier.length() <= 0);

        if (icaoMissing) {
            // without an ICAO identifier, fall back to the local one
            return localIdentifier;
        } else {
            if (iataMissing && localMissing) {
                return icaoIdentifier;
            } else {
                String identifier = String.format("%s / %s", icaoIdentifier, (!iataMissing) ? iataIdentifier : localIdentifier);
                if (!iataMissing && !localMissing && !iataIdentifier.equals(localIdentifier)) {
                    identifier = identifier + " (" + localIdentifier + ")";
                }
                return identifier;
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, parent, false);
        return view;
    }
}
