/*
 * Shows runways in a single-layout list, one row per Runway. Each row shows the runway's
 * dimensions, identifier, surface type and a colored label. Rows are reused through a
 * RunwayGroupHolder kept as the view tag, and getView fills it from getItem. The count comes from
 * the runways list, and it is zero while that list is null.
 */
package info.applicate.airportsapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.models.Runway;
import info.applicate.airportsapp.utils.AirportUtilities;
import info.applicate.airportsapp.views.RoundedColoredRect;

import java.util.ArrayList;

/**
 * Keeps the runways list that ArrayAdapter stores too (the same list object): add and clear go
 * through ArrayAdapter, getView reads through getItem.
 */
public class RunwayArrayAdapter extends ArrayAdapter<Runway> {

    static class RunwayGroupHolder {
        @InjectView(R.id.runway_label) RoundedColoredRect runwayColor;
        @InjectView(R.id.runway_dimensions) TextView runwayDimension;
        @InjectView(R.id.runway_identifier) TextView runwayIdentifier;
        @InjectView(R.id.runway_type) TextView runwayType;

        public RunwayGroupHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private int layoutResId;

    private ArrayList<Runway> runways;

    public RunwayArrayAdapter(Context context, int layoutResId, ArrayList<Runway> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.runways = items;
    }

    /**
     * A null runways list yields zero rows, so getView is never asked for a position.
     */
    @Override
    public int getCount() {
        return (this.runways != null) ? this.runways.size() : 0;
    }

    @Override
    public void add(Runway object) {
        // ArrayAdapter stores it in this same list object, so it is added once.
        super.add(object);
    }

    @Override
    public void clear() {
        // Clears through ArrayAdapter first, then calls clear on the runways field as well.
        super.clear();
        this.runways.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RunwayGroupHolder holder;
        if (convertView == null) {
            // The context given to the constructor must be an Activity, because it is cast here to
            // get the inflater. Any other Context fails on the first new row.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new RunwayGroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RunwayGroupHolder) convertView.getTag();
        }
        Runway item = getItem(position);
        // Dimensions are formatted by AirportUtilities from the runway's length and width fields.
        // The color comes from a resource id for the surface type and is resolved through the
        // context's resources.
        holder.runwayDimension.setText(AirportUtilities.runwayDimensionStringForLengthInFeet(getContext(), item.lenght, item.width));
        holder.runwayIdentifier.setText(item.getIdentifier());
        holder.runwayType.setText(item.getTextForSurfaceType());
        holder.runwayColor.setColor(getContext().getResources().getColor(item.getRunwayColorForSurfaceType()));
        return convertView;
    }
}
